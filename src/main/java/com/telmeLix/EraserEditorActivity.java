package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

import java.io.IOException;

/**
 * Eraser editor: the cut-out from the eraser (EraserController.getMyInstance().erasedImage) over
 * the background chosen after it (EraserController.CURRENT_BGD_SELECTED: 0 color, 1 pattern,
 * 2 none, 3 the photo in allPath). The eraser tab's edit button goes back to the eraser, which
 * then returns here with a new cut-out.
 */
public class EraserEditorActivity extends EditorActivity {

    ImageView eraserEditorBackground;
    ImageView erasedImageView;
    /**
     * The background photo (CURRENT_BGD_SELECTED 3).
     */
    Bitmap backgroundPhoto;
    boolean firstInitDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base's onCreate already has this screen's layout.
        displayLayout = R.layout.activity_eraser_editor;
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because it fills toolMenuLayout and the tool slots, which must
        // exist by then.
        populateEraser();
    }

    @Override
    public void initView() {
        eraserEditorBackground = findViewById(R.id.eraserEditorBackground);
        erasedImageView = findViewById(R.id.erasedImageView);
        super.initView();
    }

    @Override
    public int getModeTab() {
        return TelmeLix.BGD_ERASER;
    }

    /**
     * The first call shows the background (a color, a tiled pattern, the photo cropped to fill, or
     * none) and the cut-out; later calls (photos returned by ADD) go to the base, which puts them
     * on the work area.
     */
    @Override
    public void firstInitWindow() {
        // The flag is set before any drawing, so the background and cut-out are shown once; every
        // later call goes straight to the base.
        if (firstInitDone) {
            super.firstInitWindow();
            return;
        }
        firstInitDone = true;
        // CURRENT_BGD_SELECTED 2 matches no branch, so the background view stays empty.
        if (EraserController.CURRENT_BGD_SELECTED == 0) {
            eraserEditorBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            eraserEditorBackground.setImageDrawable(new ColorDrawable(EraserController.CURRENT_BACKGROUND));
        } else if (EraserController.CURRENT_BGD_SELECTED == 1) {
            // Here CURRENT_BACKGROUND is a drawable resource id; in the branch above it is a
            // color.
            BitmapDrawable pattern = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), EraserController.CURRENT_BACKGROUND));
            // REPEAT tiles the pattern at its own size. FIT_XY gives the drawable the whole view
            // as bounds, so the tiles cover all of it.
            pattern.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            eraserEditorBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            eraserEditorBackground.setImageDrawable(pattern);
        } else if (EraserController.CURRENT_BGD_SELECTED == 3) {
            try {
                backgroundPhoto = loadPhoto(allPath.get(0));
            } catch (IOException e) {
                Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
            }
            eraserEditorBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            eraserEditorBackground.setImageBitmap(backgroundPhoto);
        }
        erasedImageView.setImageBitmap(EraserController.getMyInstance().erasedImage);
        // The progress bar is hidden only on this first call.
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    /**
     * Back from the eraser (edit): its new cut-out replaces the old one.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (EraserController.BACK_FROM_EDIT) {
            // Cleared before use, so a later resume without a new cut-out leaves the shown one
            // alone.
            EraserController.BACK_FROM_EDIT = false;
            erasedImageView.setImageBitmap(EraserController.getMyInstance().erasedImage);
        }
    }

    /**
     * Eraser tab: slot 1 goes back to the eraser to edit the cut-out.
     */
    public void populateEraser() {
        changeMainType(TelmeLix.BGD_ERASER);
        refreshAllOptions(TelmeLix.BGD_ERASER);
        notifyWhatIsSelectChange(TelmeLix.BGD_ERASER);
        setTool(1, R.drawable.icon_edit, TelmeLix.ERASER_FIRST);
        // A single slot with a weight sum of 1 takes the full width of the menu.
        toolMenuLayout.setWeightSum(1f);
    }

    @Override
    public void clickedOnSomethingElse(View v, int tag) {
        if (tag == TelmeLix.BGD_ERASER) {
            populateEraser();
        } else if (tag == TelmeLix.ERASER_FIRST) {
            // The eraser screen is still under this one; it is brought back and, seeing
            // CLICKED_ON_EDIT, returns here the same way.
            EraserController.CLICKED_ON_EDIT = true;
            Intent intent = new Intent(this, EraseBackgroundActivity.class);
            // REORDER_TO_FRONT brings the existing eraser screen forward instead of starting a new
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    @Override
    public void selectSpecificType() {
        populateEraser();
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        if (currentMainType == TelmeLix.BGD_ERASER) {
            populateEraser();
            return true;
        }
        return false;
    }

    @Override
    protected void stopSelf() {
        // Only the photo (case 3) is a bitmap owned here. The view lets go of it before it is
        // recycled, so nothing draws a recycled bitmap. Nulling it makes a second call do nothing.
        if (backgroundPhoto != null) {
            eraserEditorBackground.setImageDrawable(null);
            backgroundPhoto.recycle();
            backgroundPhoto = null;
        }
        super.stopSelf();
    }
}
