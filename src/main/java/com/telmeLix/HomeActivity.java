/*
 * Entry screen that launches other activities only once image-read permission is held.
 * startNewActivity records the target class and a finish-after flag, then checkPermissionAndRun
 * either starts the target at once or asks for read_permission. A denial shows one of two dialogs:
 * a rationale dialog that can ask again, or one that leads to the app's settings page. A grant, or
 * a return from settings with the permission now held, reaches startNextActivity. The launch
 * passes a startNewActivity flag and any pending shared path, and may close this screen.
 */
package com.telmeLix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

public class HomeActivity extends AdsActivity {

    ImageView freeEdit, blender, mirror, pip, faceSwap, splash, collage, backgroundEraser;
    TextView privacyPolicyTextView;
    final int FREE_EDIT = 0;
    final int BLENDER = 1;
    final int MIRROR = 2;
    final int PIP = 3;
    final int FACE_SWAP = 4;
    final int SPLASH = 5;
    final int COLLAGE = 6;
    final int BACKGROUND_ERASER = 7;
    boolean clicked = false;
    boolean isFreeEdit;
    boolean isBlender;
    boolean isMirror;
    boolean isPip;
    boolean isFaceSwap;
    boolean isSplash;
    boolean isCollage;
    boolean isBackgroundEraser;
    int numberOfEnabled;
    LinearLayout optionHolder;
    boolean finishAfter = false;
    /**
     * Static flag set back to true on every creation and whenever the activity resumes from the
     * main, editor or finish screens.
     */
    public static boolean STILL_ALIVE = true;
    String pathFromShare;

    /**
     * Permission checked before any launch; onCreate replaces it with READ_MEDIA_IMAGES on API 33
     * and later.
     */
    String read_permission = Manifest.permission.READ_EXTERNAL_STORAGE;

    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    /**
     * No-op listener; clicks routed to it do nothing here.
     */
    public DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };
    boolean initDone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 33)
            read_permission = Manifest.permission.READ_MEDIA_IMAGES;
        Constants.resetSettings();
        Constants.getInstance(getApplicationContext());
        STILL_ALIVE = true;
    }

    public void init() {
        initDone = true;
    }

    @Override
    public void onResume() {
        // Only a return from the main, editor or finish screens resets settings and re-enables
        // clicks, and only backFromMain is cleared here.
        if (TelmeLix.backFromMain || TelmeLix.backFromEditor || TelmeLix.backFromFinish) {
            STILL_ALIVE = true;
            Constants.resetSettings();
            TelmeLix.backFromMain = false;
            clicked = false;
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, and clears LOADING_HIDE.
        finish();
        TelmeLix.LOADING_HIDE = false;
    }

    /**
     * Stores the target class and whether to close this screen afterwards. Both may be read later,
     * after the permission dialog returns, so they must be set before checkPermissionAndRun runs.
     */
    protected void startNewActivity(Class<?> openActivity, boolean finish) {
        finishAfter = finish;
        activityToStart = openActivity;
        checkPermissionAndRun();
    }

    /**
     * Target chosen by startNewActivity. The immediate grant, the permission result and the return
     * from settings all start this class.
     */
    Class<?> activityToStart;

    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this, read_permission) != PackageManager.PERMISSION_GRANTED) {
            // The launch is deferred, and onRequestPermissionsResult starts activityToStart if the
            // user grants.
            ActivityCompat.requestPermissions(this, new String[]{read_permission}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            startNextActivity(activityToStart);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_CODE:
                // Only the first result is read because a single permission is requested. An empty
                // array, as from an interrupted request, does nothing.
                if (grantResults.length > 0) {
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_DENIED:
                            clicked = false;
                            // A rationale dialog is shown when the system says one should be.
                            // Otherwise, as after a permanent denial, the user is sent to the app
                            // settings page, since a new request would show no prompt.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, read_permission)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                builder.setTitle(getString(R.string.permission_denied));
                                builder.setMessage(getString(R.string.permission_storage_gallery));
                                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ActivityCompat.requestPermissions(HomeActivity.this, new String[]{read_permission}, REQUEST_EXTERNAL_STORAGE_CODE);
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining closes the home screen unless
                                        // Resources.isMultiDerivats is set.
                                        if (!Resources.isMultiDerivats)
                                            finish();
                                    }
                                });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling (back or a tap outside) counts as declining;
                                        // the buttons above do not cancel the dialog.
                                        if (!Resources.isMultiDerivats)
                                            finish();
                                    }
                                });
                                builder.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
                                builder.setTitle(getString(R.string.permission_denied));
                                builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                                builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        // Reuses the same request code, so onActivityResult
                                        // rechecks the permission when the user comes back from
                                        // settings.
                                        startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!Resources.isMultiDerivats)
                                            finish();
                                    }
                                });
                                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (!Resources.isMultiDerivats)
                                            finish();
                                    }
                                });
                                builder.show();
                            }
                            break;

                        case PackageManager.PERMISSION_GRANTED:
                            // The inner switch repeats the outer request-code check, so a grant
                            // here always launches the stored target.
                            switch (requestCode) {
                                case REQUEST_EXTERNAL_STORAGE_CODE:
                                    startNextActivity(activityToStart);
                                    break;
                            }
                            break;
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE_CODE:
                // The settings screen returns no grant result, so the permission is queried again.
                // If it is still missing nothing happens, and clicked stays false from the denial.
                if (ContextCompat.checkSelfPermission(this, read_permission) == PackageManager.PERMISSION_GRANTED) {
                    startNextActivity(activityToStart);
                }
                break;
        }
    }

    private void startNextActivity(Class<?> activityToStart) {
        // Every launch carries startNewActivity set to true. path_share is attached only when a
        // shared path was set, and it is cleared afterwards so it reaches one launch only.
        Intent intent = new Intent(this, activityToStart);
        intent.putExtra("startNewActivity", true);
        if (pathFromShare != null)
            intent.putExtra("path_share", pathFromShare);
        pathFromShare = null;
        startActivity(intent);
        // finish runs after startActivity, so the new screen is already requested when this one
        // closes.
        if (finishAfter)
            finish();
    }

}
