/*
 * Shows the face-swap result in the shared editor work area and handles its yes/no dialog. On the
 * first window focus change it sets WorkAreaView's static last-position values so the result lands
 * at the container centre with scale 1 and no rotation. It then adds a mutable copy of FaceSwap's
 * finalImage and hides the progress bar. The dialog listener uses yesNoChooseMeaning to choose
 * between closing the editor after resetting shared TelmeLix state and wiping every drawn path.
 */
package com.telmeLix;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;

import com.telmeLix.components.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

public class FaceSwapEditorActivity extends EditorActivity {

    /**
     * Guards the one-time placement, so later focus changes do not add the image again.
     */
    boolean faceSwapFirstInit = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (faceSwapFirstInit) {
            WorkAreaView.lookAtLastValues = true;
            // Centre of the container's layout size; a 1080 by 1080 container gives lastX 540 and
            // lastY 540.
            WorkAreaView.lastX = centerContainer.getLayoutParams().width / 2;
            WorkAreaView.lastY = centerContainer.getLayoutParams().height / 2;
            WorkAreaView.lastScaleX = 1;
            WorkAreaView.lastScaleY = 1;
            WorkAreaView.lastAngle = 0;
            // A mutable copy is added, so the work area can change its bitmap without touching the
            // singleton's finalImage. With no result nothing is added, but the progress bar is
            // still hidden.
            if (FaceSwap.getInstance().finalImage != null)
                workArea.addImage(FaceSwap.getInstance().finalImage.copy(FaceSwap.getInstance().finalImage.getConfig(), true), 1, TelmeLix.FACE_SWAP_IMG);
            workArea.invalidate();
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            faceSwapFirstInit = false;
        }
    }

    @Override
    public void setDialogClickListener() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        switch (yesNoChooseMeaning) {
                            case 0: //MEANS ON CLOSE ACTIVITY
                                TelmeLix.isStartedFromEditor = false;
                                TelmeLix.resetToDefaults();
                                workArea.removeAllImages();
                                finish();
                                break;
                            case 1:
                                // Clears the drawing canvas to transparent and empties the path
                                // and undo/redo lists, then disables undo and redo. Once both
                                // lists are empty, the trash icon in the slot at index
                                // drawResIDs.size() is disabled too.
                                workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                workArea.paths.clear();
                                workArea.paints.clear();
                                workArea.undonePaints.clear();
                                workArea.undonePaths.clear();
                                toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                                toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
                                workArea.setDraw();
                                workArea.invalidate();
                                if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0)
                                    getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                break;
                        }
                        break;
                }
            }
        };

    }

    @Override
    protected void stopSelf() {
        // Base cleanup runs only while memoryClean is false.
        if (!memoryClean)
            super.stopSelf();
    }

}
