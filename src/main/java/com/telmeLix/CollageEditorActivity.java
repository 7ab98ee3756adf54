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
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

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
    public static final int COLLAGE_COLOR = 70;
    public static final int COLLAGE_PATTERN = 71;

    ImageView collageImageView;
    ArrayList<Bitmap> photos;
    Bitmap collage;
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
        collageImageView = (ImageView) findViewById(R.id.collageImageView);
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
        if (photos != null) {
            super.firstInitWindow();
            return;
        }
        photos = new ArrayList<Bitmap>();
        int w = centerContainer.getLayoutParams().width;
        int h = centerContainer.getLayoutParams().height;
        for (Uri uri : allPath) {
            try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                photo = ImageHelper.decodeSampledBitmapFromResource(photo, w, h);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    photo = ExifUtil.rotateBitmap(new ExifInterface(getContentResolver().openInputStream(uri)), photo);
                photos.add(photo);
            } catch (Exception e) {
                Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
            }
        }
        renderCollage();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    /**
     * Draws the collage at the container's size: every photo scaled to cover its slot's bounding
     * box and kept only inside the slot (SRC_IN), then the mask's opaque pixels in the frame
     * color or pattern on top.
     */
    public void renderCollage() {
        int w = centerContainer.getLayoutParams().width <= 0 ? centerContainer.getWidth() : centerContainer.getLayoutParams().width;
        int h = centerContainer.getLayoutParams().height <= 0 ? centerContainer.getHeight() : centerContainer.getLayoutParams().height;
        Rect whole = new Rect(0, 0, w, h);
        Paint filter = new Paint(Paint.FILTER_BITMAP_FLAG);
        Paint srcIn = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        srcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        ArrayList<Bitmap> slots = NewCollageGallery.bitmaps;
        for (int i = 0; slots != null && i < slots.size() && i < photos.size(); i++) {
            Bitmap slot = slots.get(i);
            Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas layerCanvas = new Canvas(layer);
            layerCanvas.drawBitmap(slot, null, whole, filter);
            RectF box = slotBox(slot, w, h);
            Bitmap photo = photos.get(i);
            float s = Math.max(box.width() / photo.getWidth(), box.height() / photo.getHeight());
            float pw = photo.getWidth() * s / 2f;
            float ph = photo.getHeight() * s / 2f;
            layerCanvas.drawBitmap(photo, null, new RectF(box.centerX() - pw, box.centerY() - ph, box.centerX() + pw, box.centerY() + ph), srcIn);
            canvas.drawBitmap(layer, 0, 0, null);
            layer.recycle();
        }

        Bitmap mask = BitmapFactory.decodeResource(getResources(), TelmeLix.getInstance().CURRENT_COLLAGE);
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas frameCanvas = new Canvas(frame);
        frameCanvas.drawBitmap(mask, null, whole, filter);
        mask.recycle();
        if (framePattern != 0) {
            Bitmap pattern = BitmapFactory.decodeResource(getResources(), framePattern);
            srcIn.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        } else {
            srcIn.setColor(frameColor);
        }
        frameCanvas.drawRect(whole, srcIn);
        canvas.drawBitmap(frame, 0, 0, null);
        frame.recycle();

        collageImageView.setImageBitmap(result);
        if (collage != null)
            collage.recycle();
        collage = result;
    }

    /**
     * Bounding box of the slot's painted pixels, scaled from the mask's size to w x h.
     */
    RectF slotBox(Bitmap slot, int w, int h) {
        int sw = slot.getWidth();
        int sh = slot.getHeight();
        int[] px = new int[sw * sh];
        slot.getPixels(px, 0, sw, 0, 0, sw, sh);
        int left = sw, top = sh, right = 0, bottom = 0;
        for (int y = 0; y < sh; y++) {
            for (int x = 0; x < sw; x++) {
                if ((px[y * sw + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        float fx = w / (float) sw;
        float fy = h / (float) sh;
        return new RectF(left * fx, top * fy, right * fx, bottom * fy);
    }

    /**
     * Collage tab: slot 1 opens the frame colors, slot 2 the frame patterns.
     */
    public void populateCollage() {
        refreshAlloptions(TelmeLix.COLLAGE);
        currentMainType = TelmeLix.COLLAGE;
        changeMainType(currentMainType);
        WHAT_IS_SELECTED = TelmeLix.COLLAGE;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_collage_color", "drawable", getPackageName()));
        getImageViewByNumber(1, false).setTag(COLLAGE_COLOR);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("icon_collage_pattern", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(COLLAGE_PATTERN);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        toolMenuLayout.setWeightSum(2f);
    }

    @Override
    public void clickedOnSomethingElse(View v, int TAG) {
        if (TAG == TelmeLix.COLLAGE) {
            populateCollage();
        } else if (TAG == COLLAGE_COLOR) {
            EraserController.CURRENT_BGD_SELECTED = 0;
            openDialog(TelmeLix.COLLAGE_BACKGROUND, false);
        } else if (TAG == COLLAGE_PATTERN) {
            EraserController.CURRENT_BGD_SELECTED = 1;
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
        if (resultCode == RESULT_OK && data != null && data.getIntExtra("type", 0) == TelmeLix.COLLAGE_BACKGROUND) {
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
    public void changesInAspectRatio() {
        if (photos != null)
            renderCollage();
    }

    /**
     * The collage gallery stays open under this editor, so closing it simply returns there.
     */
    @Override
    public void openActivityOnFinish() {
    }

    @Override
    protected void stopSelf() {
        if (!memoryClean) {
            if (photos != null) {
                for (Bitmap photo : photos)
                    photo.recycle();
                photos.clear();
            }
            if (collage != null) {
                collageImageView.setImageBitmap(null);
                collage.recycle();
                collage = null;
            }
            super.stopSelf();
        }
    }
}
