package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Collage editor: each picked photo fills its slot of the chosen collage mask (slot i of
 * NewCollageGallery.bitmaps holds photo i), and the mask's opaque frame is drawn over them in the
 * chosen background color or pattern.
 */
public class CollageEditorActivity extends EditorActivity {

    /**
     * Tool tags of the collage tab (not TelmeLix menu ids, so the base passes them on).
     */
    static final int COLLAGE_COLOR = 70;
    static final int COLLAGE_PATTERN = 71;

    ImageView collageImageView;
    ArrayList<Bitmap> photos;
    /**
     * The frame stays white until a color is chosen.
     */
    int frameColor = Color.WHITE;
    /**
     * Pattern drawable id of the frame; 0 means the frame is drawn in frameColor.
     */
    int framePattern = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        displayLayout = R.layout.activity_collage_editor;
        super.onCreate(savedInstanceState);
        populateCollage();
    }

    @Override
    public void initView() {
        collageImageView = findViewById(R.id.collageImageView);
        super.initView();
    }

    @Override
    public int getModeTab() {
        return TelmeLix.COLLAGE;
    }

    /**
     * The first call builds the collage from allPath; later calls (photos returned by ADD) go to
     * the base, which puts them on the work area.
     */
    @Override
    public void firstInitWindow() {
        // photos is null only before the first build.
        if (photos != null) {
            super.firstInitWindow();
            return;
        }
        photos = new ArrayList<Bitmap>();
        for (Uri uri : allPath) {
            try {
                photos.add(loadPhoto(uri, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height));
            } catch (IOException e) {
                Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
            }
        }
        changesInAspectRatio();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    /**
     * Draws the collage at the container's size: every photo scaled to cover its slot's bounding
     * box and kept only inside the slot (SRC_IN), then the mask's opaque pixels in the frame
     * color or pattern on top.
     */
    @Override
    public void changesInAspectRatio() {
        int w = centerContainer.getLayoutParams().width;
        int h = centerContainer.getLayoutParams().height;
        Rect whole = new Rect(0, 0, w, h);
        Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);
        Paint srcIn = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        srcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        for (int i = 0; i < photos.size(); i++) {
            // NewCollageGallery.bitmaps must hold at least as many slot masks as there are photos.
            Bitmap slot = NewCollageGallery.bitmaps.get(i);
            RectF box = slotBox(slot, w, h);
            Bitmap photo = photos.get(i);
            // This is a cover scale. For example, a 300x200 box and a 1200x600 photo give s =
            // max(0.25, 0.333) = 0.333, so the photo becomes 400x200 and the slot cuts the extra
            // 100 px.
            float s = Math.max(box.width() / photo.getWidth(), box.height() / photo.getHeight());
            float pw = photo.getWidth() * s / 2f;
            float ph = photo.getHeight() * s / 2f;
            // Each slot gets its own layer so SRC_IN sees only this slot's alpha, not photos drawn
            // before it.
            canvas.saveLayer(null, null);
            // The slot is stretched over the whole canvas, the same mapping slotBox scales to.
            canvas.drawBitmap(slot, null, whole, filter);
            canvas.drawBitmap(photo, null, new RectF(box.centerX() - pw, box.centerY() - ph, box.centerX() + pw, box.centerY() + ph), srcIn);
            canvas.restore();
        }

        if (framePattern != 0) {
            Bitmap pattern = BitmapFactory.decodeResource(getResources(), framePattern);
            // The shader overrides the paint color. Tiles start at the canvas origin.
            srcIn.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            // srcIn is created fresh on every render, so no pattern shader lingers after switching
            // back to a color.
            srcIn.setColor(frameColor);
        }
        canvas.saveLayer(null, null);
        canvas.drawBitmap(BitmapFactory.decodeResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE), null, whole, filter);
        // SRC_IN paints the frame color or pattern only where the collage mask is opaque.
        canvas.drawRect(whole, srcIn);
        canvas.restore();
        collageImageView.setImageBitmap(result);
    }

    /**
     * Bounding box of the slot's painted pixels, scaled from the mask's size to w x h.
     */
    RectF slotBox(Bitmap slot, int w, int h) {
        int sw = slot.getWidth();
        int sh = slot.getHeight();
        // One int per mask pixel: a 1000x1000 slot takes a 4 MB array.
        int[] px = new int[sw * sh];
        slot.getPixels(px, 0, sw, 0, 0, sw, sh);
        int left = sw, top = sh, right = 0, bottom = 0;
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                // Any nonzero alpha counts as painted.
                if ((px[y * sw + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    // right and bottom are exclusive. A slot with no painted pixel leaves left =
                    // sw and right = 0, an inverted box.
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        // For example, a 500 px wide mask on a 1000 px canvas gives fx = 2, so slot x 0..250 maps
        // to 0..500.
        float fx = w / (float) sw;
        float fy = h / (float) sh;
        return new RectF(left * fx, top * fy, right * fx, bottom * fy);
    }

    /**
     * Collage tab: slot 1 opens the frame colors, slot 2 the frame patterns.
     */
    public void populateCollage() {
        changeMainType(TelmeLix.COLLAGE);
        refreshAllOptions(TelmeLix.COLLAGE);
        notifyWhatIsSelectChange(TelmeLix.COLLAGE);
        setTool(1, R.drawable.icon_collage_color, COLLAGE_COLOR);
        setTool(2, R.drawable.icon_collage_pattern, COLLAGE_PATTERN);
        // The two tools sit in slots 1 and 2 and share the row.
        toolMenuLayout.setWeightSum(2f);
    }

    @Override
    public void clickedOnSomethingElse(View v, int tag) {
        if (tag == TelmeLix.COLLAGE) {
            populateCollage();
        } else if (tag == COLLAGE_COLOR || tag == COLLAGE_PATTERN) {
            // 0 means color and 1 means pattern; onActivityResult reads this back to decide how
            // the choice is used.
            EraserController.CURRENT_BGD_SELECTED = tag == COLLAGE_COLOR ? 0 : 1;
            openDialog(TelmeLix.COLLAGE_BACKGROUND, false);
        }
    }

    @Override
    public void selectSpecificType() {
        populateCollage();
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        if (currentMainType == TelmeLix.COLLAGE) {
            populateCollage();
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A background choice (type -6) becomes the frame's color or pattern before the base
        // re-renders through changesInAspectRatio.
        if (resultCode == RESULT_OK && data.getIntExtra("type", 0) == TelmeLix.COLLAGE_BACKGROUND) {
            // CURRENT_BACKGROUND holds a drawable id for a pattern and a color value otherwise.
            if (EraserController.CURRENT_BGD_SELECTED == 1) {
                framePattern = TelmeLix.CURRENT_BACKGROUND;
            } else {
                framePattern = 0;
                frameColor = TelmeLix.CURRENT_BACKGROUND;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void stopSelf() {
        if (photos != null) {
            // collageImageView shows the rendered result, not these bitmaps, so recycling them
            // leaves the display intact.
            for (Bitmap photo : photos)
                photo.recycle();
            photos.clear();
        }
        super.stopSelf();
    }
}
