/*
 * Editor that shows one photo through one of several mirror layouts. Layouts are numbered from 1
 * to the numOfMirrors string resource, and the current one is kept in the static
 * TelmeLix.CURRENT_MIRROR. firstInitWindow reads the first path, fits it into a 250-unit box
 * multiplied by scale and applies EXIF rotation on Android N and later. MirrorsController then
 * builds the chosen layout inside mirrorHolder. The tool bar's previous and next buttons step the
 * layout index and are dimmed at either end, and the filter button re-reads the photo and runs a
 * GPUImage filter over it. Each rebuild is skipped while MirrorsController.CHANGE_IN_PROGRESS is
 * set.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.mirror.MirrorsController;
import com.telmeLix.models.Constants;

import java.io.IOException;
import java.io.InputStream;

public class MirrorEditorActivity extends EditorActivity {

    /**
     * Index of the applied filter, with -1 meaning none. It is reset on every onCreate and set by
     * setImageWithFilter after a filter is applied.
     */
    public static int MIRROR_FILTER_POSITION = -1;
    RelativeLayout mirrorHolder;
    MirrorsController mirrorsController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the mirror layout is already chosen when the base
        // class starts.
        displayLayout = R.layout.activity_mirror_editor;
        super.onCreate(savedInstanceState);
        // Mirror tools are built only when the shared Constants report mirror mode.
        if (Constants.getInstance(getApplicationContext()).isMirror()) {
            initMirrorComponents();
            populateMirror();
        }
        MIRROR_FILTER_POSITION = -1;
    }


    @Override
    public void firstInitWindow() {
        mirrorHolder.setVisibility(View.VISIBLE);
        // The stream is used only for EXIF data, and the bitmap is decoded separately through the
        // content resolver; both come from the first selected path.
        try (InputStream input = getContentResolver().openInputStream(allPath.get(0))) {
            image = MediaStore.Images.Media.getBitmap(getContentResolver(), allPath.get(0));
            // Rounds the box edge: scale 2.0 gives 250 × 2.0 + 0.5 = 500.5, cast to 500 pixels on
            // each side.
            this.image = ImageHelper.scaleToFit(image, (int) (250.0f * scale + 0.5f), (int) (250.0f * scale + 0.5f));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ExifInterface ei = new ExifInterface(input);
                image = ExifUtil.rotateBitmap(ei, image);
            }
            if (image == null) {
                Toast.makeText(MirrorEditorActivity.this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
                MirrorEditorActivity.this.finish();
                return;
            }
            // Every first load starts at layout 1, which matches populateMirror dimming the
            // previous button.
            TelmeLix.CURRENT_MIRROR = 1;
            if (!MirrorsController.CHANGE_IN_PROGRESS) {
                mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
                // The touch listener is attached here only when no change was in progress; the
                // other rebuild paths keep whatever listener the holder has.
                mirrorHolder.setOnTouchListener(mirrorsController.mOnTouchListener);
                mirrorsController.refreshAll(mirrorHolder);
            }
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
        } catch (IOException e) {
            Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
            // An unreadable photo ends the activity with the same message as a missing one.
            Toast.makeText(MirrorEditorActivity.this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
            MirrorEditorActivity.this.finish();
        }
    }

    /**
     * Rebuilds the current layout, then sets the alpha of the six tool slots from their tags.
     * Previous is half transparent at layout 1, next is half transparent at the last layout, and
     * every other tagged slot is opaque. With numOfMirrors 10 and CURRENT_MIRROR 10, only next is
     * dimmed.
     */
    public void changeMirror() {
        if (!MirrorsController.CHANGE_IN_PROGRESS) {
            mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
            mirrorHolder.requestLayout();
            mirrorsController.refreshAll(mirrorHolder);
            for (int i = 0; i < 6; i++) {
                // Untagged slots keep their current alpha.
                if (getImageViewByNumber(i, false).getTag() != null)
                    if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_PREVIOUS) {
                        if (TelmeLix.CURRENT_MIRROR == 1)
                            getImageViewByNumber(i, false).setAlpha(0.5f);
                        else
                            getImageViewByNumber(i, false).setAlpha(1f);
                    } else if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_NEXT) {
                        // numOfMirrors is a string resource parsed on each use, so it must hold a
                        // plain integer or Integer.valueOf throws NumberFormatException.
                        if (TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors)))
                            getImageViewByNumber(i, false).setAlpha(0.5f);
                        else
                            getImageViewByNumber(i, false).setAlpha(1f);
                    } else {
                        getImageViewByNumber(i, false).setAlpha(1f);
                    }
            }
        }
    }

    @Override
    public void initMirrorComponents() {

    }

    @Override
    public void initView() {
        // The holder and the controller are created before super.initView() runs.
        mirrorHolder = findViewById(R.id.mirrorHolder);
        mirrorsController = new MirrorsController(getApplicationContext());
        if (Constants.getInstance(getApplicationContext()).isMirror())
            mirrorHolder.setVisibility(View.VISIBLE);

        super.initView();
    }

    @Override
    public void initStaticValues() {
        super.initStaticValues();
        // Resets the shared layout index to the first layout.
        TelmeLix.CURRENT_MIRROR = 1;
    }

    /**
     * Fills tool slots 1 to 4 with previous, next, layout chooser and filter buttons, and tags
     * each so clickedOnSomethingElse can route taps. It also highlights slot 0 as the selected
     * main button, and a weight sum of 4 spreads the buttons across the bar.
     */
    public void populateMirror() {
        toolMenuLayout.setVisibility(View.VISIBLE);
        currentMainType = TelmeLix.MIRROR;
        changeMainType(currentMainType);
        refreshAllOptions(TelmeLix.MIRROR);
        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);
        getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("previous_btn", "drawable", getPackageName()));
        getImageViewByNumber(1, false).setTag(TelmeLix.MIRROR_PREVIOUS);
        getImageViewByNumber(1, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_MIRROR == 1)
            getImageViewByNumber(1, false).setAlpha(0.5f);
        getImageViewByNumber(2, false).setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        getImageViewByNumber(2, false).setTag(TelmeLix.MIRROR_NEXT);
        getImageViewByNumber(2, false).setVisibility(View.VISIBLE);
        if (TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors)))
            getImageViewByNumber(2, false).setAlpha(0.5f);
        getImageViewByNumber(3, false).setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        getImageViewByNumber(3, false).setTag(TelmeLix.MIRROR_CHOSE);
        getImageViewByNumber(3, false).setVisibility(View.VISIBLE);
        getImageViewByNumber(4, false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
        getImageViewByNumber(4, false).setTag(TelmeLix.MIRROR_FILTER);
        getImageViewByNumber(4, false).setVisibility(View.VISIBLE);
        toolMenuLayout.setWeightSum(4f);
        getImageViewByNumber(0, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));

    }

    @Override
    public void clickedOnSomethingElse(View v, int tag) {
        ImageView iv = findViewById(v.getId());
        // The main mirror tab; pressing it again while already on it opens the layout chooser.
        if (tag == TelmeLix.MIRROR) {
            refreshAllOptions(tag);
            visibilityToGone();
            toolMenuLayout.setWeightSum(6f);
            iv.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            currentMainType = tag;
            changeMainType(currentMainType);
            if (previousMainType == currentMainType)
                openDialog(TelmeLix.MIRROR_CHOSE, false);
            populateMirror();
        } else if (tag == TelmeLix.MIRROR_CHOSE) {
            openDialog(TelmeLix.MIRROR_CHOSE, false);
        } else if (tag == TelmeLix.MIRROR_PREVIOUS) {
            // PREVIOUS_MIRROR is recorded before the bounds check, so it updates even when already
            // at layout 1.
            TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
            if (TelmeLix.CURRENT_MIRROR - 1 >= 1) {
                if (!MirrorsController.CHANGE_IN_PROGRESS) {
                    // The pre-decrement updates the shared index before the controller builds the
                    // view, for example from 3 to 2. A step back always leaves room to go forward,
                    // so the next button's alpha is restored to 1.
                    mirrorsController.setViewByMirrorType(mirrorHolder, --TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
                    mirrorHolder.requestLayout();
                    for (int i = 0; i < 6; i++) {
                        if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_NEXT) {
                            getImageViewByNumber(i, false).setAlpha(1f);
                            break;
                        }
                    }
                    mirrorsController.refreshAll(mirrorHolder);
                }
            }
            // currentImage is dimmed once layout 1 is reached, whether or not a step just
            // happened.
            if (TelmeLix.CURRENT_MIRROR == 1) {
                currentImage.setAlpha(0.5f);
            }
        } else if (tag == TelmeLix.MIRROR_NEXT) {
            // Steps forward only below the numOfMirrors limit, for example from 4 to 5 when the
            // limit is 10; PREVIOUS_MIRROR is recorded only when a step is allowed.
            if (TelmeLix.CURRENT_MIRROR + 1 <= Integer.valueOf(getString(R.string.numOfMirrors))) {
                TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
                if (!MirrorsController.CHANGE_IN_PROGRESS) {
                    mirrorsController.setViewByMirrorType(mirrorHolder, ++TelmeLix.CURRENT_MIRROR, image, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
                    mirrorHolder.requestLayout();
                    for (int i = 0; i < 6; i++) {
                        if ((int) getImageViewByNumber(i, false).getTag() == TelmeLix.MIRROR_PREVIOUS) {
                            getImageViewByNumber(i, false).setAlpha(1f);
                            break;
                        }
                    }
                    mirrorsController.refreshAll(mirrorHolder);
                }
            }
            if (TelmeLix.CURRENT_MIRROR == Integer.valueOf(getString(R.string.numOfMirrors))) {
                currentImage.setAlpha(0.5f);
            }
        } else if (tag == TelmeLix.MIRROR_FILTER) {
            // setImageWithFilter later reloads from TelmeLix.selectedPath, so the first photo's
            // path is stored before the filter dialog opens.
            TelmeLix.selectedPath = allPath.get(0);
            openDialog(TelmeLix.FILTER, false);
        }
    }

    @Override
    public void selectSpecificType() {
        populateMirror();
    }


    @Override
    public void changesInAspectRatio() {
        // Nothing is rebuilt before a photo is loaded. Layout sizes of zero or below, such as
        // MATCH_PARENT (-1) or WRAP_CONTENT (-2), are replaced by the measured size, so the
        // controller receives real pixel dimensions.
        if (image != null)
            if (!MirrorsController.CHANGE_IN_PROGRESS) {
                mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, image,
                        centerContainer.getLayoutParams().width <= 0 ? centerContainer.getWidth() : centerContainer.getLayoutParams().width,
                        centerContainer.getLayoutParams().height <= 0 ? centerContainer.getHeight() : centerContainer.getLayoutParams().height);
                mirrorsController.refreshAll(mirrorHolder);
            }
    }

    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int selectedItem) {
        // Each call decodes the photo again from selectedPath and filters that fresh copy, so a
        // second filter replaces the first instead of stacking on it.
        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
        try (InputStream input = getContentResolver().openInputStream(TelmeLix.selectedPath)) {
            Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), TelmeLix.selectedPath);
            image = ImageHelper.scaleToFit(image, (int) (250.0f * scale + 0.5f), (int) (250.0f * scale + 0.5f));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ExifInterface ei = new ExifInterface(input);
                image = ExifUtil.rotateBitmap(ei, image);
            }

            mGPUImage.setImage(image);
            mGPUImage.setFilter(filter);
            // The filtered bitmap becomes the activity's image, which layout steps and
            // aspect-ratio rebuilds reuse.
            this.image = mGPUImage.getBitmapWithFilterApplied();

            mirrorsController.setViewByMirrorType(mirrorHolder, TelmeLix.CURRENT_MIRROR, this.image, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
            mirrorHolder.requestLayout();
            mirrorsController.refreshAll(mirrorHolder);
            MIRROR_FILTER_POSITION = selectedItem;
            // This local image shadows the field. The scaled, unfiltered decode is recycled after
            // the filtered result has been produced and handed to the views.
            if (image != null)
                image.recycle();

        } catch (IOException e) {
            Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
            // On a read error, the current image and the filter position stay as they were and
            // only a toast is shown.
            Toast.makeText(MirrorEditorActivity.this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        // Returns true, after rebuilding the mirror tool bar, only in mirror mode with the mirror
        // tab active.
        if (Constants.getInstance(getApplicationContext()).isMirror())
            if (currentMainType == TelmeLix.MIRROR) {
                populateMirror();
                return true;
            }
        return false;
    }

    @Override
    public void openActivityToAddNewImage() {
        // Limits the gallery to one selection and waits for a result with request code 1.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent i = new Intent(MirrorEditorActivity.this, MirrorGallery.class);
        i.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(i, 1);
    }

    @Override
    public void openActivityOnFinish() {
        // Unlike openActivityToAddNewImage, this starts the gallery as a new flow without waiting
        // for a result.
        Intent intent = new Intent(MirrorEditorActivity.this, MirrorGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(intent);
    }

    @Override
    protected void stopSelf() {
        // The controller is stopped before base cleanup, and neither runs once memoryClean is
        // true.
        if (!memoryClean) {
            if (mirrorsController != null)
                mirrorsController.onStop();
            super.stopSelf();
        }
    }
}
