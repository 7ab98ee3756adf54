/*
 * Shows a photo picker screen: it closes itself at once unless image-read permission is granted,
 * then builds a grid gallery in single- or multi-pick mode, a camera button and a banner ad.
 * onCreate runs init and then initGalleryView to wire views and listeners; the banner and a
 * padding fix wait for the first window focus, when views have real sizes. The gallery reports
 * taps and loading through the item and progress callbacks, and finishing hands the selection on
 * through jobDone. State is shared with other screens through static fields in TelmeLix, Constants
 * and CURRENT_MAX_SELECT.
 */
package com.telmeLix.galleries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.views.CustomPickPhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.HomeActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.CameraHelper;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.ScopedStorageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewMainActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener,
        CustomPickPhotoView.IProgressSetter {
    /**
     * Static, so it is shared by every instance and read when the gallery is set up: a value of 1
     * or less selects single-pick mode, and 10 allows up to ten photos in multi-pick mode.
     */
    public static int CURRENT_MAX_SELECT = 10;
    /**
     * Request code for the camera intent; onActivityResult reacts only to results carrying it.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    Activity activity;
    Handler handler;
    RelativeLayout adView;
    AdView admobView;
    CustomPickPhotoView gridGallery;
    GalleryHelper mGalleryHelper;
    Button btnGalleryOk;
    Button btnCamera;
    protected Intent intent;
    /**
     * Layout resource used in place of activity_new_main when it is not -1; it must be set before
     * onCreate reaches setContentView.
     */
    protected int contentView = -1;
    int numberOfSelectedImages;
    public String pathFromShare;
    String read_permission = Manifest.permission.READ_EXTERNAL_STORAGE;
    CameraHelper cameraHelper;
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

        }
    };

    TextView privacyPolicyTextView;

    public ImageView progressBar;
    boolean firstIn = true;
    boolean alreadyClicked = false;

    View.OnClickListener mOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnGalleryOk) {
                jobDone();
            }
            else if (v.getId() == R.id.btnCamera) {
                // The static isCameraOn flag stops a second tap from launching the camera again;
                // onCreate and the camera result clear it.
                if(!TelmeLix.isCameraOn) {
                    TelmeLix.isCameraOn = true;
                    // From API 29 the photo goes to an app-specific file exposed through a
                    // FileProvider URI; older versions hand the capture to CameraHelper.
                    if (Build.VERSION.SDK_INT >= 29) {
                         // Scoped Storage
                        dispatchTakePictureIntent();
                    }
                    else{
                        cameraHelper.dispatchTakePictureIntent(REQUEST_IMAGE_CAPTURE);
                    }
                }
            }
        }
    };
    boolean alreadySelected = false;
    boolean startNewActivity = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears a camera flag that may have stayed set if an earlier capture never returned a
        // result.
        TelmeLix.isCameraOn = false;
        // From API 33 the media permission READ_MEDIA_IMAGES is checked in place of
        // READ_EXTERNAL_STORAGE, and onResume checks the same permission again.
        if (Build.VERSION.SDK_INT >= 33) {
            read_permission =  Manifest.permission.READ_MEDIA_IMAGES;
        }
        if (ContextCompat.checkSelfPermission(this, read_permission) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }
        if(!HomeActivity.STILL_ALIVE) {
            if(!TelmeLix.isBackFromFaceSelect) {
                String resourcesSettingsError;
                // checkSettingsConfiguration returns an empty string when the configuration is
                // fine; any other text is shown in a dialog whose only button is OK.
                if (!(resourcesSettingsError = new Resources().checkSettingsConfiguration(getApplicationContext())).equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(resourcesSettingsError).setNeutralButton("OK", dialogClickListener)
                            .show();
                }
            }

        }

        TelmeLix.isBackFromFaceSelect = false;
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (contentView != -1) {
            setContentView(contentView);
        } else {
            setContentView(R.layout.activity_new_main);
        }

        Intent launchIntent = getIntent();

        // startNewActivity defaults to true when the launching intent carries no such extra;
        // jobDone reads it later.
        setStartNewActivity(launchIntent.getBooleanExtra("startNewActivity", true));
        // A shared path, if any, is selected in the grid once the gallery first finishes loading
        // in stopProgressBar.
        pathFromShare = launchIntent.getStringExtra("path_share");
        this.activity = this;
        this.numberOfSelectedImages = 0;
        init();

        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String privacyURL = getString(R.string.privacyPolicyURL);
                // An empty URL string leaves the link inert, and a failure to open it, such as no
                // app able to view the URL, is swallowed.
                if (privacyURL.length()>0) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyURL));
                        startActivity(intent);
                    } catch (Exception ex) {
                    }
                }
            }
        });
    }

    @Override
    public void allSelected() {

    }

    @Override
    public void allSelectedFromGallery() {

    }

    @Override
    public void allSelectedFromResources() {

    }

    @Override
    public void dataReady() {

    }

    /**
     * Does nothing without the adView container or with an empty banner_id. Constants.BANNER_SIZE
     * starts at 0 and is filled with the measured banner height after the first load; later
     * screens then reserve that height before the ad arrives. For example, the first load leaves
     * the height unset, the layout listener records 150 px, and the next screen fixes adView at
     * 150 px and reveals its ad after 20 ms instead of 2000 ms.
     */
    public void addBanner(){
        if (adView != null) {
            if (getString(R.string.banner_id).length()>0) {
                // add progress bar
                final AVLoadingIndicatorView bannerProgress = new AVLoadingIndicatorView(this);
                // A pulsing loading indicator holds the banner area until the ad is shown.
                bannerProgress.setIndicatorColor(Color.parseColor("#119BFA"));
                bannerProgress.setIndicator("BallPulseIndicator");
                adView.setBackgroundColor(Color.BLACK);
                if (Constants.BANNER_SIZE > 0) {
                    ViewGroup.LayoutParams params = adView.getLayoutParams();
                    params.height = Constants.BANNER_SIZE;
                    adView.setLayoutParams(params);
                }
                // The indicator is 30 dp square, converted to pixels for this screen's density.
                RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams((int) (ImageHelper.convertDpToPixel(30, this)), (int) (ImageHelper.convertDpToPixel(30, this)));
                progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adView.addView(bannerProgress, progressBarParams);

                adView.setPadding(0, (int) (ImageHelper.convertDpToPixel(15, this)), 0, (int) (ImageHelper.convertDpToPixel(15, this)));
                admobView = new AdView(this);
                // Kept invisible until the delayed runnable below reveals it and removes the
                // indicator.
                admobView.setVisibility(View.INVISIBLE);
                admobView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (adView != null && admobView != null) {
                            // Detaching the listener makes the resizing and reveal run only for
                            // the first load.
                            admobView.setAdListener(null);
                            ViewGroup.LayoutParams params = adView.getLayoutParams();
                            // Lets the container take the ad's own height instead of any fixed
                            // BANNER_SIZE.
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            adView.setLayoutParams(params);
                            if (Constants.BANNER_SIZE == 0) {
                                final ViewTreeObserver observer = adView.getViewTreeObserver();
                                if (observer.isAlive()) {
                                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            if (adView != null) {
                                                // Removed at once so the height is recorded from the
                                                // first layout pass only.
                                                adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                Constants.BANNER_SIZE = adView.getHeight();
                                            }
                                        }
                                    });
                                }
                            }
                            new Handler().postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    // The activity may be finishing by the time the delay ends, so
                                    // the views are left alone then.
                                    if (!isFinishing()) {
                                        if (admobView != null && adView != null) {
                                            admobView.setVisibility(View.VISIBLE);
                                            adView.removeView(bannerProgress);
                                        }
                                    }
                                }
                            }, Constants.BANNER_SIZE == 0?2000:20);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                admobView.setAdSize(AdSize.SMART_BANNER);
                admobView.setAdUnitId(getString(R.string.banner_id));
                AdRequest adRequest = new AdRequest.Builder().build();
                admobView.loadAd(adRequest);
                adView.addView(admobView);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
       super.onWindowFocusChanged(hasFocus);
        // firstIn makes the banner and padding setup run only on the first focus gain; later focus
        // changes, such as after a dialog closes, skip it.
        if(firstIn){
            adView = findViewById(R.id.adView);
            addBanner();
            // align gallery height and text
            if (Constants.getInstance(this.getApplicationContext()).isBlender()) {
                // In blender mode the grid gets bottom padding equal to the measured info text
                // height; the height is known here because layout has already run.
                gridGallery.setPadding(0,0,0,findViewById(R.id.infoTextView).getHeight());
            }
            firstIn = false;
        }
    }

    private void startAnimationOfProgress(){
        progressBar.setVisibility(View.VISIBLE);
        // Load the animation like this
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        // The rotation repeats 20 times after its first run and then stops unless cleared earlier.
        rotation.setRepeatCount(20);
        progressBar.startAnimation(rotation);

    }

    /**
     * Must run after setContentView, since it looks up views by id; the gallery is set up before
     * the buttons get their listener.
     */
    private void init() {
        cameraHelper = new CameraHelper(this);
        initGalleryView();

        final View mainLayout = findViewById(R.id.content);
        // The background drawable is looked up by its name, bg, at run time.
        mainLayout.setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));

        handler = new Handler();
        btnGalleryOk = findViewById(R.id.btnGalleryOk);
        btnGalleryOk.setOnClickListener(mOkClickListener);
        btnCamera = findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(mOkClickListener);

        mGalleryHelper = new GalleryHelper();
    }

    private void initGalleryView() {
        progressBar = findViewById(R.id.progressBar);
        gridGallery = findViewById(R.id.gridGallery);
        if (gridGallery != null) {
            gridGallery.setProgressSetter(this);
        }
        // Both drawables are resolved by name at run time and passed to the gallery for empty and
        // selected thumbnails.
        final int no_pic = getResources().getIdentifier(
                "no_picture", "drawable", getPackageName());
        final int thumb_pic = getResources().getIdentifier(
                "picture_thumb_selected", "drawable", getPackageName());
        boolean singleMode;
        if (CURRENT_MAX_SELECT <= 1) {
            singleMode = true;
        }
        else{
            singleMode = false;
        }
        // The pick mode and the maximum come from CURRENT_MAX_SELECT, so changing that static
        // before this screen opens changes how many photos can be picked.
        gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES
                , null, R.layout.custom_item_pickphoto_view, 4,
                singleMode ? PickConfig.MODE_SINGLE_PICK : PickConfig.MODE_MULTIP_PICK,
                CURRENT_MAX_SELECT, true, no_pic, thumb_pic, 0, 7, 2);
        // Native ads in the grid use the native_id string resource.
        gridGallery.refreshNativeAds(true, getString(R.string.native_id));
    }

    /**
     * Hides and stops the spinner before asking the grid to reload every item.
     */
    public void refreshGallery() {
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        gridGallery.refreshAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // Cleared on any camera result so the camera button works again.
            TelmeLix.isCameraOn = false;
            if (resultCode == Activity.RESULT_OK) {
                progressBar.setVisibility(View.VISIBLE);
                // Load the animation like this
                Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
                rotation.setRepeatCount(20);
                progressBar.startAnimation(rotation);
                // On API 29 and later the photo is read back from the FileProvider URI and saved
                // under the prefix kept in filename; if decoding throws, the stack trace is
                // printed and a null bitmap is passed on.
                if (Build.VERSION.SDK_INT >= 29) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), cameraCapturedImageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ScopedStorageHelper.INSTANCE.savePhotoToExternalStorage(filename, bitmap);
                }
                cameraHelper.handleBigCameraPhoto();
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the file made for the capture is deleted, since the camera wrote
                // nothing to it.
                if (cameraHelper.output != null) {
                    cameraHelper.output.delete();
                }
            }
        }
    }


    @Override
    protected void onPause() {
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
        // Clears any pending path so stopProgressBar does not select a stale photo after the
        // pause.
        newPath = null;
    }

    @Override
    protected void onDestroy() {
        if (admobView != null) {
            admobView.destroy();
        }
        super.onDestroy();
    }

    String newPath = null;
    boolean firstTime = true;
    @Override
    public void onResume() {
        // Resets the guard in itemSelected so returning to this screen allows one more automatic
        // finish.
        alreadySelected = false;
        super.onResume();
        if (admobView != null) {
            admobView.resume();
        }

        // Permission may have been revoked while the screen was in the background, so it is
        // checked again on each resume.
        if (ContextCompat.checkSelfPermission(this, read_permission) != PackageManager.PERMISSION_GRANTED) {
            finish();
            return;
        }

        if(TelmeLix.backFromEditor || TelmeLix.backFromFinish){
            TelmeLix.backFromEditor = false;
            TelmeLix.backFromFinish = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Tells other screens the user left with Back; the selected count is reset unless the user
        // is adding more images.
        TelmeLix.backFromMain = true;
        if(!TelmeLix.WANT_TO_ADD_NEW_IMAGES){
            TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        }
        finish();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // The captured bitmap, URI, file name prefix and output file are saved so a camera result
        // that arrives after the activity is recreated can still find its photo.
        outState.putParcelable("viewbitmap", cameraHelper.mImageBitmap);
        outState.putBoolean("imageviewvisibility", cameraHelper.mImageBitmap != null);
        // The capture in progress is carried too, so its result still finds the photo.
        outState.putParcelable("cameraCapturedImageUri", cameraCapturedImageUri);
        outState.putString("filename", filename);
        outState.putSerializable("output", cameraHelper.output);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so cameraHelper already exists when these values are put back.
        cameraHelper.mImageBitmap = savedInstanceState.getParcelable("viewbitmap");
        cameraCapturedImageUri = savedInstanceState.getParcelable("cameraCapturedImageUri");
        filename = savedInstanceState.getString("filename");
        cameraHelper.output = (File) savedInstanceState.getSerializable("output");
    }


    /**
     * Set by stopSelf so the gallery is stopped at most once.
     */
    protected boolean memoryClean = false;

    public boolean isStartNewActivity() {
        return startNewActivity;
    }

    public void setStartNewActivity(boolean startNewActivity) {
        this.startNewActivity = startNewActivity;
    }

    /**
     * If intent is null, no result is set and the activity only finishes; otherwise the bundle
     * goes back as an OK result and, when startNewActivity is true, also launches that intent.
     */
    protected void jobDone() {
        // The selection is stored in the shared TelmeLix.allPaths and in the result bundle, so
        // either route can reach the next screen.
        TelmeLix.allPaths = gridGallery.getSelectedImages();
        Bundle bundle = new Bundle();
        bundle.putSerializable("all_path", TelmeLix.allPaths);
        if (intent != null) {
            intent.putExtra("extra", bundle);
            setResult(RESULT_OK, intent);
            if (isStartNewActivity()) {
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    public void itemClick(Object item) {

    }

    @Override
    public void itemSelected(Object item) {
        // In free-edit single-photo mode the first selection finishes the screen at once;
        // alreadySelected stops later callbacks from calling jobDone again before the next resume.
        if(Constants.getInstance(getApplicationContext()).isFreeEdit() && Constants.getInstance(getApplicationContext()).isSinglePhoto() && !alreadySelected){
            alreadySelected = true;
            jobDone();
        }
        // The OK button appears only when more than one photo may be picked and blender mode is
        // off.
        if (CURRENT_MAX_SELECT != 1 && !Constants.getInstance(getApplicationContext()).isBlender()) {
            btnGalleryOk.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void itemMaxReached(Object item) {

    }

    @Override
    public void itemDeselected(Object item) {
        // The OK button hides again once the last selection is removed.
        if (gridGallery.getSelectedImages().size() == 0) {
            btnGalleryOk.setVisibility(View.GONE);
        }
    }

    @Override
    public void itemSingleClicked(Object item) {
        // Single-pick taps finish right away, so no OK button is needed in that mode.
        jobDone();
        findViewById(R.id.infoTextView).setVisibility(View.GONE);
    }

    @Override
    public void itemNumOverflow(Object item) {
        Toast.makeText(getApplicationContext(), getString(R.string.MoreThenXPhotosSelectedMessage), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // Load the animation like this
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
        rotation.setRepeatCount(20);
        progressBar.startAnimation(rotation);

    }

    /**
     * firstTime makes the shared path get selected only after the first load, not after later
     * refreshes; an empty or null path selects nothing.
     */
    @Override
    public void stopProgressBar() {
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        if (firstTime) {
            firstTime = false;
            if (pathFromShare != null) {
                if (!pathFromShare.equals("")) {
                    gridGallery.select(pathFromShare);
                }
            }
        }
        // Selects newPath when it holds a non-empty path; onPause clears it.
        if (newPath != null) {
            if (!newPath.equals("")) {
                gridGallery.select(newPath);
            }
        }
    }

    public static String getApplicationName(Context context) {
        // Reads the label resource id from the application info, so it depends on the label being
        // declared as a string resource.
        return context.getString(context.getApplicationInfo().labelRes);
    }

    @Override
    protected void onStop() {
        // Gallery resources are released only when the activity is really finishing, not when it
        // is merely hidden.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    public void stopSelf() {
        if (!memoryClean) {
            // stop photo picker gallery and clean memory
            if (gridGallery != null) {
                gridGallery.stop();
            }
            if (progressBar != null) {
                progressBar.clearAnimation();
            }
            memoryClean = true;
        }
    }

    private Uri cameraCapturedImageUri;
    /**
     * Does nothing if no app can handle the capture intent or the target file cannot be made;
     * otherwise the URI is kept so onActivityResult can read the photo back.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus .provider and must match a FileProvider
                // declared with that authority.
                Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                cameraCapturedImageUri = photoURI;
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Holds only the prefix given to createTempFile, not the full name of the file made.
     */
    private String filename = "";
    private File createImageFile() {
        // Create an image file name
        try {
            // The prefix uses the pattern yyyyMMdd_HHmmss in the default locale and time zone;
            // createTempFile then adds a random part before .jpg, so two captures in the same
            // second still get different files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            filename = "JPEG_" + timeStamp + "_";
            // getExternalFilesDir gives the app-specific Pictures folder, which needs no storage
            // permission.
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile(
                    filename,  /* prefix */
                    ".jpg",         /* suffix */
                    storageDir      /* directory */
            );
            // Stored so a cancelled capture can delete this file and the saved state can restore
            // it.
            cameraHelper.output = image;
            return image;
        }
        catch (Exception ex) {
            // Any failure returns null, which makes dispatchTakePictureIntent skip launching the
            // camera.
            return null;
        }
    }
}
