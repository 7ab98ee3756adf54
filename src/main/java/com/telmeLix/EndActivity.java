/*
 * Shows the finished image from TelmeLix.finishBitmap with ads, and lets the user share it, save
 * it or start over. Six option views share one click listener. It first sets up the ShareManager
 * singleton with the bitmap and text resources, then hands off to it, or for the fifth option goes
 * through checkPermissionAndRun to an InitTask that calls saveImage off the main thread. The
 * taskExecute flag is set by InitTask and cleared when the task ends and in onResume; while it is
 * set, option clicks are ignored. Starting over finishes the editor and the other screens held in
 * TelmeLix, then resets its shared state.
 */
package com.telmeLix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.telmeLix.helpers.ScopedStorageHelper;
import com.telmeLix.helpers.SingleMediaScanner;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.helpers.share.ShareManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Implements ShareManager.IShareTaskStatus so that the outcome of a share comes back through
 * onShareTaskFinished.
 */
public class EndActivity extends AdsActivity implements ShareManager.IShareTaskStatus {
    /**
     * Shared by the runtime permission request and the settings screen launch, so that
     * onRequestPermissionsResult and onActivityResult can both tell when to resume saving.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Static, so it outlives any one instance of this class; set through setEditor and used only
     * to finish the editor when the user starts a new image.
     */
    static EditorActivity editorActivity;
    RelativeLayout Container;

    /**
     * Recycled and cleared in onStop, but only when the activity is finishing.
     */
    Bitmap bitmapForShare;
    Button buttonBack;
    Button buttonNew;
    ImageView finishImageView;
    File imageForShare;
    ImageView mainOption1;
    ImageView mainOption2;
    ImageView mainOption3;
    ImageView mainOption4;
    ImageView mainOption5;
    ImageView mainOption6;
    /**
     * An ImageView spun by InitTask as a busy indicator; hidden in initView until a save starts.
     */
    public ImageView progressBar;
    /**
     * Checked in onResume. onCreate switches it to READ_MEDIA_IMAGES on API 33 and up, where image
     * access uses that permission instead.
     */
    String read_permission = Manifest.permission.READ_EXTERNAL_STORAGE;

    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Clicks are dropped while an InitTask is running.
            if (!taskExecute) {
                // Re-initialised on every click, so each share uses the current finishBitmap and
                // the link, message and title resources.
                ShareManager.getInstance().initShareManager(EndActivity.this, TelmeLix.finishBitmap, getString(R.string.link), getString(R.string.message), getString(R.string.title));
                switch (view.getId()) {
                    case R.id.mainOption1:
                        // Options one to four each pass a fixed package name to aim the share at
                        // one app.
                        ShareManager.getInstance().shareViaSocialNetworks("com.google.android.apps.plus");
                        return;
                    case R.id.mainOption2:
                        ShareManager.getInstance().shareViaSocialNetworks("com.facebook.katana");
                        return;
                    case R.id.mainOption3:
                        ShareManager.getInstance().shareViaSocialNetworks("com.twitter.android");
                        return;
                    case R.id.mainOption4:
                        ShareManager.getInstance().shareViaSocialNetworks("com.instagram.android");
                        return;
                    case R.id.mainOption5:
                        // Saving needs the storage check first, so it does not go through
                        // ShareManager.
                        checkPermissionAndRun();
                        return;
                    case R.id.mainOption6:
                        // The sixth option calls the overload that takes no package name.
                        ShareManager.getInstance().shareViaSocialNetworks();
                        return;
                    default:
                        return;
                }
            }
        }
    };
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.buttonBack) {
                finish();
            } else if (view.getId() == R.id.buttonNew) {
                // Both dialog buttons use dialogClickListener, which acts only on the positive
                // button.
                new AlertDialog.Builder(EndActivity.this).setMessage(EndActivity.this.getString(R.string.CreateNewImageMessage)).setPositiveButton(EndActivity.this.getString(R.string.CreateNewImageYes), EndActivity.this.dialogClickListener).setNegativeButton(EndActivity.this.getString(R.string.CreateNewImageNo), EndActivity.this.dialogClickListener).show();
            }
        }
    };
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialogInterface, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // Null when setEditor was never called, so the editor step is skipped.
                if (EndActivity.editorActivity != null) {
                    EndActivity.editorActivity.stopSelf();
                    EndActivity.editorActivity.finish();
                }
                // Each screen reference kept in TelmeLix is stopped and finished if present. An
                // exception skips the remaining screens, but after it is logged, exit still runs.
                try {
                    if (TelmeLix.getInstance().mSwapFacesActivity != null) {
                        TelmeLix.getInstance().mSwapFacesActivity.stopSelf();
                        TelmeLix.getInstance().mSwapFacesActivity.finish();
                    }
                    if (TelmeLix.getInstance().mSelectFacesActivity != null) {
                        TelmeLix.getInstance().mSelectFacesActivity.stopSelf();
                        TelmeLix.getInstance().mSelectFacesActivity.finish();
                    }
                    if (TelmeLix.getInstance().mChoseCollageActivity != null) {
                        TelmeLix.getInstance().mChoseCollageActivity.stopSelf();
                        TelmeLix.getInstance().mChoseCollageActivity.finish();
                    }
                    if (TelmeLix.getInstance().mNewCollageGallery != null) {
                        TelmeLix.getInstance().mNewCollageGallery.stopSelf();
                        TelmeLix.getInstance().mNewCollageGallery.finish();
                    }
                    if (TelmeLix.getInstance().mBgdEraserGallery != null) {
                        TelmeLix.getInstance().mBgdEraserGallery.stopSelf();
                        TelmeLix.getInstance().mBgdEraserGallery.finish();
                    }
                    if (TelmeLix.getInstance().mNewGalleryEraserActivity != null) {
                        TelmeLix.getInstance().mNewGalleryEraserActivity.stopSelf();
                        TelmeLix.getInstance().mNewGalleryEraserActivity.finish();
                    }
                    if (TelmeLix.getInstance().mEraseBackgroundActivity != null) {
                        TelmeLix.getInstance().mEraseBackgroundActivity.stopSelf();
                        TelmeLix.getInstance().mEraseBackgroundActivity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EndActivity.this.exit();
            }
        }
    };
    boolean taskExecute = false;
    public boolean backFromShare = true;

    /**
     * The layout must be set before initView looks up views, and read_permission is chosen here
     * before onResume checks it.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_end);
        if (Build.VERSION.SDK_INT >= 33) {
            this.read_permission = Manifest.permission.READ_MEDIA_IMAGES;
        }
        // Ads are requested after the layout exists, because the loaded-ad callbacks below add
        // their views into containers of this layout.
        initView();
        initBanner();
        initNative();
    }

    public void onBannerLoaded(AdView adView) {
        ((RelativeLayout) findViewById(R.id.adView)).addView(adView);
    }

    /**
     * Wraps the loaded native ad in a view built by populateUnifiedNativeAdView and adds it to the
     * nativeAd container.
     */
    public void onNativeLoaded(NativeAd nativeAd) {
        ((RelativeLayout) findViewById(R.id.nativeAd)).addView(populateUnifiedNativeAdView(nativeAd, true));
    }

    public static void setEditor(EditorActivity editorActivity) {
        EndActivity.editorActivity = editorActivity;
    }

    public void initView() {
        // The background is looked up by name at run time. If no drawable called bg exists,
        // getIdentifier gives 0 and setBackgroundResource(0) clears the background.
        findViewById(R.id.rootLayout).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        this.progressBar = findViewById(R.id.progressBar);
        this.Container = findViewById(R.id.Container);
        this.progressBar.setVisibility(View.GONE);
        this.finishImageView = findViewById(R.id.finishImageView);
        // Shows the shared bitmap; saveImage later falls back to this ImageView's drawable when
        // finishBitmap is null.
        this.finishImageView.setImageBitmap(TelmeLix.finishBitmap);
        this.buttonNew = findViewById(R.id.buttonNew);
        this.buttonBack = findViewById(R.id.buttonBack);
        this.buttonNew.setOnClickListener(this.buttonClickListener);
        this.buttonBack.setOnClickListener(this.buttonClickListener);
        this.mainOption1 = findViewById(R.id.mainOption1);
        this.mainOption2 = findViewById(R.id.mainOption2);
        this.mainOption3 = findViewById(R.id.mainOption3);
        this.mainOption4 = findViewById(R.id.mainOption4);
        this.mainOption5 = findViewById(R.id.mainOption5);
        this.mainOption6 = findViewById(R.id.mainOption6);
        // Relies on getImageViewByNumber mapping 1 to 6 onto the fields assigned just above.
        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i).setOnClickListener(this.mainButtonClickListener);
        }
    }

    private void saveAs() {
        // Runs on the thread pool rather than the default serial executor. The null argument array
        // is never read, since doInBackground uses only id.
        new InitTask(R.id.mainOption5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    public void checkPermissionAndRun() {
        // On API 29 and up the save goes through scoped storage, so no write permission is asked
        // for. Below that it must be granted first, or the request is made and its answer arrives
        // in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 29 || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveAs();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored.
        if (grantResults.length > 0) {
            int grantResult = grantResults[0];
            // Only the first result is read; any value other than granted or denied does nothing.
            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                // A grant for any other request code is ignored.
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    saveAs();
                }
            } else if (grantResult != PackageManager.PERMISSION_DENIED) {
            } else {
                if (requestCode != REQUEST_EXTERNAL_STORAGE_CODE) {
                    return;
                }
                // Asks about the write permission requested in checkPermissionAndRun. If the
                // system still allows a rationale, the user is asked again; otherwise they are sent
                // to the app settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.permission_denied));
                    builder.setMessage(getString(R.string.permission_storage_gallery));
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                            ActivityCompat.requestPermissions(EndActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                        }
                    });
                    // Choosing no only closes the dialog; nothing is saved.
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int which) {
                        }
                    });
                    builder.show();
                    return;
                }
                // Reached when the system no longer offers a rationale, so only the app settings
                // page can grant the permission now.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.permission_denied));
                builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", EndActivity.this.getPackageName(), null));
                        // Starts with the storage request code so that onActivityResult tries
                        // to save again once the user returns from settings.
                        EndActivity.this.startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Clears the shared TelmeLix state before leaving. BasicActivity is opened again only in
     * single-derivative builds.
     */
    private void exit() {
        // Shared state is reset and the next screen started before the bitmaps are cleared and
        // this screen finishes.
        TelmeLix.resetToDefaults();
        if (!Resources.isMultiDerivats) {
            startActivity(new Intent(this, BasicActivity.class));
        }
        TelmeLix.getInstance().clearAllBitmaps();
        finish();
    }

    /**
     * Maps 1 to 6 onto the option fields; any other number gives null. For example, 5 returns
     * mainOption5 and 7 returns null.
     */
    public ImageView getImageViewByNumber(int number) {
        if (number == 1) {
            return this.mainOption1;
        }
        if (number == 2) {
            return this.mainOption2;
        }
        if (number == 3) {
            return this.mainOption3;
        }
        if (number == 4) {
            return this.mainOption4;
        }
        if (number == 5) {
            return this.mainOption5;
        }
        if (number != 6) {
            return null;
        }
        return this.mainOption6;
    }

    /**
     * Returns true when the image was written. forShare picks the file name; the storage path
     * depends on the API level. Missing bitmaps and write errors return false rather than
     * throwing.
     */
    public boolean saveImage(boolean forShare) {
        Bitmap bitmap;
        if (TelmeLix.finishBitmap != null) {
            // A mutable copy of the shared finishBitmap is saved, so for a moment both are held in
            // memory.
            bitmap = TelmeLix.finishBitmap.copy(TelmeLix.finishBitmap.getConfig(), true);
        } else {
            try {
                // Fallback when finishBitmap is null: the bitmap shown in the ImageView is used
                // directly. A null drawable or one that is not a BitmapDrawable throws here and
                // returns false.
                bitmap = ((BitmapDrawable) this.finishImageView.getDrawable()).getBitmap();
            } catch (Exception e) {
                return false;
            }
            if (bitmap == null) {
                return false;
            }
        }
        try {
            String fileName;
            // A share uses one fixed name, so each share replaces the last file. A normal save
            // uses the current time in milliseconds, so a save at time value 12345 becomes
            // 12345.png.
            if (forShare) {
                fileName = ".share.jpg";
            } else {
                fileName = "" + System.currentTimeMillis() + ".png";
            }
            // On API 29 and up the name and bitmap go to ScopedStorageHelper, and its result is
            // returned directly.
            if (Build.VERSION.SDK_INT >= 29) {
                return ScopedStorageHelper.INSTANCE.savePhotoToExternalStorage(fileName, bitmap);
            } else {
                // Below API 29 the file goes in a folder named after the app under the public
                // Pictures directory. If that folder is missing and cannot be created, the save
                // fails.
                File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
                if (!albumDir.exists() && !albumDir.mkdirs()) {
                    return false;
                }
                File imageFile = new File(albumDir, fileName);
                // try-with-resources closes the stream even if compress or flush throws. PNG is
                // lossless, so the quality value 100 has no effect.
                try (FileOutputStream fileOutputStream = new FileOutputStream(imageFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }
                // Only the pre-29 path builds a SingleMediaScanner for the written file; the
                // instance is not kept.
                new SingleMediaScanner(this, imageFile);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void onDestroy() {
        if (this.imageForShare != null) {
            this.imageForShare = null;
        }
        super.onDestroy();
    }

    public void onPause() {
        // Tells TelmeLix that the user has left the finish screen.
        TelmeLix.backFromFinish = true;
        super.onPause();
    }

    /**
     * Only failures reach the user, as a short toast with the given message.
     */
    public void onShareTaskFinished(boolean success, String message) {
        if (!success) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with REQUEST_SHARE_APP and 100 come back from sharing. They re-enable sharing
        // and turn off the face swap tutorial.
        if (requestCode == ShareManager.REQUEST_SHARE_APP || requestCode == 100) {
            this.backFromShare = true;
            FaceSwap.getInstance().showTutorial = false;
        }
        // Back from the settings page: the save runs, or the write permission is asked for again
        // while it is still missing.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            checkPermissionAndRun();
        }
        // The superclass sees the result only after both checks above have run.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        super.onResume();
        // If image read access is no longer granted, the screen closes instead of showing the
        // image.
        if (ContextCompat.checkSelfPermission(this, this.read_permission) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        // Whenever the screen comes back, flags left set by a share or an unfinished save are
        // reset here.
        this.backFromShare = true;
        this.taskExecute = false;
        ShareManager.getInstance().onResume();
    }

    protected void onStop() {
        super.onStop();
        // Recycling only while finishing keeps the bitmap when the screen is just stopped and may
        // come back.
        if (isFinishing() && this.bitmapForShare != null) {
            this.bitmapForShare.recycle();
            this.bitmapForShare = null;
        }
    }

    /**
     * Inner AsyncTask tied to this activity; id selects the work, and only mainOption5 does
     * anything. onPreExecute and onPostExecute run on the main thread around the save, showing the
     * spinning progress view and setting and clearing taskExecute.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        /**
         * Left empty when id matches no work, and then no toast is shown.
         */
        String textForToast = "";
        int id;

        /**
         * A cancelled task skips onPostExecute, so the flags are reset here instead.
         */
        protected void onCancelled() {
            EndActivity.this.taskExecute = false;
            EndActivity.this.backFromShare = true;
        }

        public InitTask(int id) {
            this.id = id;
        }

        protected Boolean doInBackground(Boolean... params) {
            if (this.id == R.id.mainOption5) {
                // A failed save shows its own message instead of the "saved" one.
                if (EndActivity.this.saveImage(false)) {
                    this.textForToast = EndActivity.this.getString(R.string.ImageSavedToGalleryMessage);
                } else {
                    this.textForToast = EndActivity.this.getString(R.string.ImageNotSavedMessage);
                }
            }
            // Always returns true; the outcome of the save is reported only through textForToast.
            return true;
        }

        protected void onPreExecute() {
            EndActivity.this.taskExecute = true;
            EndActivity.this.progressBar.setVisibility(View.VISIBLE);
            Animation rotation = AnimationUtils.loadAnimation(EndActivity.this, R.anim.rotate_picture);
            // A repeat count of 20 plays the rotation 21 times, after which it stops even if the
            // save is still running.
            rotation.setRepeatCount(20);
            EndActivity.this.progressBar.startAnimation(rotation);
            super.onPreExecute();
        }

        protected void onPostExecute(Boolean result) {
            EndActivity.this.progressBar.setVisibility(View.GONE);
            EndActivity.this.progressBar.clearAnimation();
            if (!this.textForToast.equals("")) {
                // The application context is used for the toast rather than the activity.
                Toast.makeText(EndActivity.this.getApplicationContext(), this.textForToast, Toast.LENGTH_SHORT).show();
            }
            // Cleared last, so option clicks are accepted again only after the progress view is
            // hidden and the toast is shown.
            EndActivity.this.taskExecute = false;
        }
    }
}
