package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.galleries.EditorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.io.IOException;

/**
 * Picture in picture editor: a photo inside a frame's window over a blurred photo filling the
 * picture. Frames pip_1..pip_4 (TelmeLix.CURRENT_PIP) are drawn on top; their fully transparent
 * pixels are the window. allPath holds the window photo, then the background photo (at first the
 * same one); either can be picked again.
 */
public class PipEditorActivity extends EditorActivity {

    /**
     * Frames pip_1..NUM_OF_PIPS, as DialogActivity offers them.
     */
    static final int NUM_OF_PIPS = 4;
    ImageView pipView;
    /**
     * The photo under the blur; image is the one in the window.
     */
    Bitmap background;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        displayLayout = R.layout.activity_pip_editor;
        super.onCreate(savedInstanceState);
        populatePip();
    }

    @Override
    public void initView() {
        pipView = findViewById(R.id.pipView);
        super.initView();
    }

    @Override
    public void initStaticValues() {
        super.initStaticValues();
        // Each editor starts at frame 1.
        TelmeLix.CURRENT_PIP = 1;
    }

    @Override
    public int getModeTab() {
        return TelmeLix.PIP;
    }

    /**
     * Loads both photos (again, after a pick) and draws the picture.
     */
    @Override
    public void firstInitWindow() {
        // With a single photo, it is used for both the window and the background until one of them
        // is picked again.
        if (allPath.size() == 1)
            allPath.add(allPath.get(0));
        try {
            // Both photos are reloaded each time, because a pick replaces only one allPath entry.
            image = loadPhoto(allPath.get(0));
            background = loadPhoto(allPath.get(1));
        } catch (IOException e) {
            Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
        }
        changesInAspectRatio();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    /**
     * Draws the picture at the container's size with the current frame: the blurred background,
     * the sharp photo where the frame is fully transparent, and the frame over both (photos
     * cropped to fill).
     */
    @Override
    public void changesInAspectRatio() {
        // These must be pixel sizes. MATCH_PARENT or WRAP_CONTENT are negative and would give
        // negative array sizes below.
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        // Halved four times (each halving averages 2x2 pixels), then stretched back.
        Bitmap blurred = ThumbnailUtils.extractThumbnail(background, width, height);
        // Needs width and height of at least 16, or a halving reaches 0 and createScaledBitmap
        // throws. For example, 1080 becomes 540, 270, 135, then 67, and is then stretched back to
        // 1080.
        for (int i = 0; i < 4; i++)
            blurred = Bitmap.createScaledBitmap(blurred, blurred.getWidth() / 2, blurred.getHeight() / 2, true);
        blurred = Bitmap.createScaledBitmap(blurred, width, height, true);
        // extractThumbnail crops to fill and returns exactly width x height, so all three pixel
        // arrays line up.
        Bitmap sharp = ThumbnailUtils.extractThumbnail(image, width, height);
        // The frame is found by the name pip_N, so CURRENT_PIP must stay in 1..NUM_OF_PIPS for the
        // resource to exist.
        Bitmap frame = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("pip_" + TelmeLix.CURRENT_PIP, "drawable", getPackageName()));
        // The frame is stretched, not cropped, so its window sits at the same pixels as the
        // photos.
        frame = Bitmap.createScaledBitmap(frame, width, height, true);
        int[] pixels = new int[width * height];
        int[] sharpPixels = new int[width * height];
        int[] framePixels = new int[width * height];
        blurred.getPixels(pixels, 0, width, 0, 0, width, height);
        sharp.getPixels(sharpPixels, 0, width, 0, 0, width, height);
        frame.getPixels(framePixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Only fully transparent frame pixels take the sharp photo. Partly transparent edges
            // keep the blur, and the frame drawn below blends over it.
            if (Color.alpha(framePixels[i]) == 0)
                pixels[i] = sharpPixels[i];
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        new Canvas(result).drawBitmap(frame, 0, 0, null);
        pipView.setImageBitmap(result);
        refreshArrows();
    }

    /**
     * Previous is dimmed at the first frame, next at the last.
     */
    void refreshArrows() {
        ImageView previous = getImageViewByTypeInTag(TelmeLix.PIP_PREVIOUS, false);
        ImageView next = getImageViewByTypeInTag(TelmeLix.PIP_NEXT, false);
        if (previous != null)
            previous.setAlpha(TelmeLix.CURRENT_PIP == 1 ? 0.5f : 1f);
        if (next != null)
            next.setAlpha(TelmeLix.CURRENT_PIP == NUM_OF_PIPS ? 0.5f : 1f);
    }

    /**
     * Pip tab: previous, next, choose the frame, pick another background or window photo.
     */
    public void populatePip() {
        // This sets currentMainType, so the "open tab tapped again" check in
        // clickedOnSomethingElse must come before populatePip to see the earlier tab.
        currentMainType = TelmeLix.PIP;
        changeMainType(currentMainType);
        refreshAllOptions(currentMainType);
        notifyWhatIsSelectChange(TelmeLix.PIP);
        setTool(0, R.drawable.previous_btn, TelmeLix.PIP_PREVIOUS);
        setTool(1, R.drawable.next_btn, TelmeLix.PIP_NEXT);
        setTool(2, R.drawable.icon_edit, TelmeLix.PIP_CHOSE);
        setTool(3, R.drawable.icon_pip_background, TelmeLix.PIP_CHANGE_BACKGROUND);
        setTool(4, R.drawable.icon_pip_photo, TelmeLix.PIP_CHANGE_PIP);
        // Five slots, each with equal weight.
        toolMenuLayout.setWeightSum(5f);
        refreshArrows();
    }

    @Override
    public void clickedOnSomethingElse(View v, int tag) {
        if (tag == TelmeLix.PIP) {
            // Tapping the open tab again opens the frame choice.
            if (currentMainType == tag)
                openDialog(TelmeLix.PIP_CHOSE, false);
            populatePip();
        } else if (tag == TelmeLix.PIP_CHOSE) {
            openDialog(TelmeLix.PIP_CHOSE, false);
        } else if (tag == TelmeLix.PIP_PREVIOUS || tag == TelmeLix.PIP_NEXT) {
            // Stepping past the first or last frame is ignored with no redraw, which keeps
            // CURRENT_PIP in 1..NUM_OF_PIPS.
            int number = TelmeLix.CURRENT_PIP + (tag == TelmeLix.PIP_NEXT ? 1 : -1);
            if (number >= 1 && number <= NUM_OF_PIPS) {
                TelmeLix.CURRENT_PIP = number;
                changesInAspectRatio();
            }
        } else if (tag == TelmeLix.PIP_CHANGE_PIP || tag == TelmeLix.PIP_CHANGE_BACKGROUND) {
            // The index of the allPath entry the next pick replaces: 0 is the window photo, 1 is
            // the background.
            replacing = tag == TelmeLix.PIP_CHANGE_PIP ? 0 : 1;
            openActivityToAddNewImage();
        }
    }

    @Override
    public void selectSpecificType() {
        populatePip();
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        if (currentMainType == TelmeLix.PIP) {
            populatePip();
            return true;
        }
        return false;
    }

    @Override
    public void openActivityToAddNewImage() {
        super.openActivityToAddNewImage();
        // Read when the gallery starts.
        NewMainActivity.CURRENT_MAX_SELECT = 1;
    }

    @Override
    public void openActivityOnFinish() {
        Intent intent = new Intent(PipEditorActivity.this, EditorGallery.class);
        intent.putExtra("startNewActivity", true);
        startActivity(intent);
    }
}
