package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.EditorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.io.IOException;
import java.util.Collections;

/**
 * Blender editor: the second photo of allPath blended over the first through a gradient mask
 * (TelmeLix.CURRENT_BLENDER, drawables blender_1..blender_4). The mask's alpha at a pixel is the
 * second photo's share there. The photos can be swapped, and either one picked again.
 */
public class BlenderEditorActivity extends EditorActivity {

    /**
     * Masks blender_1..NUM_OF_BLENDERS, as DialogActivity offers them.
     */
    static final int NUM_OF_BLENDERS = 4;
    ImageView blenderView;
    /**
     * The second photo; image is the first.
     */
    Bitmap second;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        displayLayout = R.layout.activity_blender_editor;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because populateBlender needs toolMenuLayout and the tool
        // views.
        populateBlender();
    }

    @Override
    public void initView() {
        blenderView = findViewById(R.id.blenderView);
        // Shown once; a tap hides it for the rest of the process.
        if (TelmeLix.DISPLAY_BLENDER_TUTORIAL) {
            ImageView tutorial = findViewById(R.id.tutorial);
            tutorial.setVisibility(View.VISIBLE);
            tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    TelmeLix.DISPLAY_BLENDER_TUTORIAL = false;
                }
            });
        }
        super.initView();
    }

    @Override
    public void initStaticValues() {
        super.initStaticValues();
        // Every editor session starts at the first mask.
        TelmeLix.CURRENT_BLENDER = "blender_1";
    }

    @Override
    public int getModeTab() {
        return TelmeLix.BLENDER_SELECT_BLENDER;
    }

    /**
     * Loads both photos (again, after a pick) and draws the blend.
     */
    @Override
    public void firstInitWindow() {
        try {
            // allPath must hold at least two Uris, or this throws IndexOutOfBoundsException.
            image = loadPhoto(allPath.get(0));
            second = loadPhoto(allPath.get(1));
        } catch (IOException e) {
            Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
        }
        changesInAspectRatio();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    /**
     * Draws the blend at the container's size with the current mask: the first photo, and over
     * it the second kept in the mask's proportion (both cropped to fill).
     */
    @Override
    public void changesInAspectRatio() {
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        // The mask is looked up by name, so CURRENT_BLENDER must name a drawable of the form
        // blender_N.
        Bitmap mask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(TelmeLix.CURRENT_BLENDER, "drawable", getPackageName()));
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The container's layout params must already hold positive pixel sizes; createBitmap
        // throws on 0 or on -1.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // extractThumbnail center-crops to exactly width x height, so both photos line up pixel
        // for pixel.
        canvas.drawBitmap(ThumbnailUtils.extractThumbnail(image, width, height), 0, 0, null);
        // The separate layer makes DST_IN cut only the second photo; without it, the first photo
        // would be masked too.
        canvas.saveLayer(null, null);
        canvas.drawBitmap(ThumbnailUtils.extractThumbnail(second, width, height), 0, 0, null);
        // The mask is stretched to the full size whatever its aspect ratio.
        canvas.drawBitmap(mask, null, new Rect(0, 0, width, height), maskPaint);
        canvas.restore();
        blenderView.setImageBitmap(result);
        refreshArrows();
    }

    /**
     * N of the current mask blender_N.
     */
    int blenderNumber() {
        // For example, "blender_3" gives 3; a name not of this form throws NumberFormatException.
        return Integer.parseInt(TelmeLix.CURRENT_BLENDER.substring("blender_".length()));
    }

    /**
     * Previous is dimmed at the first mask, next at the last.
     */
    void refreshArrows() {
        ImageView previous = getImageViewByTypeInTag(TelmeLix.BLENDER_PREVIOUS, false);
        ImageView next = getImageViewByTypeInTag(TelmeLix.BLENDER_NEXT, false);
        if (previous != null)
            previous.setAlpha(blenderNumber() == 1 ? 0.5f : 1f);
        if (next != null)
            next.setAlpha(blenderNumber() == NUM_OF_BLENDERS ? 0.5f : 1f);
    }

    /**
     * Blender tab: previous, next, choose the mask, swap the photos, pick the first or second again.
     */
    public void populateBlender() {
        currentMainType = TelmeLix.BLENDER_SELECT_BLENDER;
        changeMainType(currentMainType);
        refreshAllOptions(currentMainType);
        notifyWhatIsSelectChange(TelmeLix.BLENDER_SELECT_BLENDER);
        setTool(0, R.drawable.previous_btn, TelmeLix.BLENDER_PREVIOUS);
        setTool(1, R.drawable.next_btn, TelmeLix.BLENDER_NEXT);
        setTool(2, R.drawable.icon_edit, TelmeLix.BLENDER_CHOSE);
        setTool(3, R.drawable.icon_swap, TelmeLix.BLENDER_CHANGE_IMAGES);
        setTool(4, R.drawable.icon_image_1, TelmeLix.BLENDER_SELECT_FIRST_IMAGE);
        setTool(5, R.drawable.icon_image_2, TelmeLix.BLENDER_SELECT_SECOND_IMAGE);
        // Six tools share the row equally.
        toolMenuLayout.setWeightSum(6f);
        refreshArrows();
    }

    @Override
    public void clickedOnSomethingElse(View v, int tag) {
        if (tag == TelmeLix.BLENDER_SELECT_BLENDER) {
            // Tapping the open tab again opens the mask choice.
            if (currentMainType == tag)
                openDialog(TelmeLix.BLENDER_CHOSE, false);
            populateBlender();
        } else if (tag == TelmeLix.BLENDER_CHOSE) {
            openDialog(TelmeLix.BLENDER_CHOSE, false);
        } else if (tag == TelmeLix.BLENDER_PREVIOUS || tag == TelmeLix.BLENDER_NEXT) {
            // For example, next at mask 4 gives 5, which is out of range, so nothing changes.
            int number = blenderNumber() + (tag == TelmeLix.BLENDER_NEXT ? 1 : -1);
            if (number >= 1 && number <= NUM_OF_BLENDERS) {
                TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
                TelmeLix.CURRENT_BLENDER = "blender_" + number;
                changesInAspectRatio();
            }
        } else if (tag == TelmeLix.BLENDER_CHANGE_IMAGES) {
            // image and second follow allPath order, so both are reloaded after the swap.
            Collections.swap(allPath, 0, 1);
            firstInitWindow();
        } else if (tag == TelmeLix.BLENDER_SELECT_FIRST_IMAGE || tag == TelmeLix.BLENDER_SELECT_SECOND_IMAGE) {
            replacing = tag == TelmeLix.BLENDER_SELECT_FIRST_IMAGE ? 0 : 1;
            openActivityToAddNewImage();
        }
    }

    @Override
    public void selectSpecificType() {
        populateBlender();
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        if (currentMainType == TelmeLix.BLENDER_SELECT_BLENDER) {
            populateBlender();
            return true;
        }
        return false;
    }

    @Override
    public void openActivityToAddNewImage() {
        super.openActivityToAddNewImage();
        // Read when the gallery starts.
        NewMainActivity.CURRENT_MAX_SELECT = replacing < 0 ? 2 : 1;
    }

    @Override
    public void openActivityOnFinish() {
        Intent intent = new Intent(BlenderEditorActivity.this, EditorGallery.class);
        intent.putExtra("startNewActivity", true);
        startActivity(intent);
    }
}
