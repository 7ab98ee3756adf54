/*
 * Lets the user place face markers over a photo, then cuts each marked region out of it and hands
 * the faces to the shared FaceSwap singleton before opening SwapFacesActivity. onCreate reads the
 * photo Uris from the launching intent and wires the views. The first window-focus event loads the
 * full photo, rotates it from EXIF data on newer API levels, and resizes the container to the
 * photo's aspect ratio. Add and delete buttons change the marker count, and at least two markers
 * are needed to continue. A banner ad loads into adView behind a loading indicator. Bitmaps are
 * released once, when the activity stops while finishing.
 */
package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.telmeLix.components.DoubleTapRelativeLayout;
import com.telmeLix.components.FaceArea;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceProperties;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public class SelectFacesActivity extends AdsActivity {

    /**
     * back, next, addFace and deleteFace all share the single onClick listener, which dispatches
     * on the view id.
     */
    public ImageView back, next, addFace, deleteFace;
    LinearLayout footer;
    DoubleTapRelativeLayout container;
    /**
     * Starts as a thumbnail from onCreate and is replaced on first focus by the full, possibly
     * rotated photo that drawBitmap paints and FaceSwap receives as backgroundImage.
     */
    Bitmap bitmap;
    FaceArea faceArea;
    /**
     * Read from the "all_path" entry of the intent's "extra" bundle; only the element at index 0
     * is used here.
     */
    public ArrayList<Uri> allPath;
    FaceArea.Img image;
    Canvas c;
    Paint p;
    Matrix maskMatrix;
    /**
     * Density multiplier set by setScale, raised on screens with a larger diagonal.
     */
    float scale;
    /**
     * onWindowFocusChanged fires on every focus gain and loss, so this flag limits photo loading
     * and layout to the first call.
     */
    boolean firstIn = true;
    /**
     * With the mask already on the canvas, SRC_ATOP keeps the photo only where the mask has opaque
     * pixels; DST_ATOP gives the result the photo's coverage with the mask composited over it.
     */
    Xfermode srcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
    Xfermode dstAtop = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    /**
     * alreadyClicked blocks a second start of SwapFacesActivity until onResume clears it;
     * showToast limits the two-face warning to a single toast per activity instance.
     */
    boolean alreadyClicked = false, showToast = true;
    RelativeLayout adView;
    com.google.android.gms.ads.AdView admobView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_faces);
        adView = findViewById(R.id.adView);
        addBanner();
        setScale();
        init();
        // The launching intent must carry an "extra" bundle whose "all_path" list has at least one
        // Uri.
        Bundle b = getIntent().getBundleExtra("extra");
        allPath = (ArrayList<Uri>) b.getSerializable("all_path");
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), allPath.get(0));
            // The bound per side is (int)(125 * scale + 0.5); with scale 2.0 that is 250.5,
            // truncated to 250 pixels.
            bitmap = ImageHelper.scaleToFit(bitmap, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
        } catch (IOException e) {
            Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
        }

    }

    public void addBanner() {
        // The banner is built only when the layout has adView and the banner_id string is
        // non-empty.
        if (adView != null && getString(R.string.banner_id).length() > 0) {

            final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
            progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
            progressBar.setIndicator("BallPulseIndicator");
            adView.setBackgroundColor(Color.BLACK);
            // BANNER_SIZE is static, so a height measured on an earlier screen reserves the slot
            // before this ad arrives.
            if (Constants.BANNER_SIZE > 0) {
                ViewGroup.LayoutParams params = adView.getLayoutParams();
                params.height = Constants.BANNER_SIZE;
                adView.setLayoutParams(params);
            }

            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, this), (int) ImageHelper.convertDpToPixel(30, this));
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, progressBarParams);
            adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, this), 0, (int) ImageHelper.convertDpToPixel(15, this));

            admobView = new com.google.android.gms.ads.AdView(this);
            // The ad stays invisible while the pulse indicator shows; the delayed runnable below
            // swaps them.
            admobView.setVisibility(View.INVISIBLE);
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adView != null && admobView != null) {
                        // The listener is cleared on the first load, so later refreshes do not
                        // rerun this setup.
                        admobView.setAdListener(null);
                        ViewGroup.LayoutParams params = adView.getLayoutParams();
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adView.setLayoutParams(params);
                        // When no height has been measured yet, one global-layout pass records the
                        // rendered height in BANNER_SIZE, and the listener then removes itself.
                        if (Constants.BANNER_SIZE == 0) {
                            ViewTreeObserver vto = adView.getViewTreeObserver();
                            if (vto.isAlive()) {
                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (adView != null) {
                                            ViewTreeObserver vto = adView.getViewTreeObserver();
                                            vto.removeOnGlobalLayoutListener(this);
                                            Constants.BANNER_SIZE = adView.getHeight();
                                        }
                                    }
                                });
                            }
                        }
                        // Waits 2000 ms when the height was unknown and 20 ms when it was known,
                        // and skips the swap if the activity is finishing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing() && admobView != null && adView != null) {
                                    admobView.setVisibility(View.VISIBLE);
                                    adView.removeView(progressBar);
                                }
                            }
                        }, Constants.BANNER_SIZE == 0 ? 2000 : 20);
                    }
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                }
            });
            admobView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            admobView.setAdUnitId(getString(R.string.banner_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            admobView.loadAd(adRequest);
            adView.addView(admobView);
        }
    }

    /**
     * Example: 1600x2560 at 320 dpi gives 5 and 8 inches, sqrt(25 + 64) ≈ 9.43 > 9, so scale = 2.0
     * * 2 = 4.0; 1080x1920 at 480 dpi gives about 4.59 inches and keeps scale = 3.0.
     */
    public void setScale() {
        DisplayMetrics displayMetrics = getResources()
                .getDisplayMetrics();

        // Screen diagonal in inches
        double x = Math.pow((double) displayMetrics.widthPixels / displayMetrics.densityDpi, 2);
        double y = Math.pow((double) displayMetrics.heightPixels / displayMetrics.densityDpi, 2);

        double screenInches = Math.sqrt(x + y);
        scale = displayMetrics.density;
        if (screenInches > 9) {
            scale = displayMetrics.density * 2;
        } else if (screenInches > 6) {
            scale = (float) (displayMetrics.density * 1.5);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (firstIn) {
            // The stream exists only for ExifInterface and is closed by try-with-resources;
            // getBitmap reads the Uri on its own.
            try (InputStream in = getContentResolver().openInputStream(allPath.get(0))) {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), allPath.get(0));
                // The ExifInterface(InputStream) constructor needs API 24, so older devices keep
                // the unrotated bitmap.
                if (Build.VERSION.SDK_INT > 23)
                    bitmap = ExifUtil.rotateBitmap(new ExifInterface(in), bitmap);
            } catch (IOException e) {
                Log.i("TAGTEST", "loadPhotoFromUri" + e.toString());
            }
            if (bitmap != null) {
                // Fits the photo inside the container with its aspect kept: a 1080x1500 container
                // and a 3000x4000 photo give min(0.36, 0.375) = 0.36, so 1080x1440, centred.
                float width_r = ((float) container.getWidth()) / bitmap.getWidth();
                float height_r = ((float) container.getHeight()) / bitmap.getHeight();
                float ratio = Math.min(width_r, height_r);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio));
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                container.setLayoutParams(params);
                faceArea.invalidate();
                container.invalidate();
                // faceArea gets the same bitmap both for its own use and as its background
                // drawable.
                faceArea.setBitmap(bitmap);
                faceArea.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
                super.onWindowFocusChanged(hasFocus);
            } else {
                // If the photo cannot be decoded, the screen shows an error and closes.
                Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        firstIn = false;
    }

    public void init() {
        container = findViewById(R.id.container);
        faceArea = findViewById(R.id.faceArea);
        faceArea.setListener(container);

        back = findViewById(R.id.back);
        // Drawables are found by name at runtime with getIdentifier, which returns 0 for a name
        // that does not exist.
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        back.setOnClickListener(onClick);

        next = findViewById(R.id.next);
        next.setImageResource(getResources().getIdentifier("save_and_continue", "drawable", getPackageName()));
        next.setOnClickListener(onClick);

        addFace = findViewById(R.id.addFace);
        addFace.setImageResource(getResources().getIdentifier("icon_add", "drawable", getPackageName()));
        addFace.setOnClickListener(onClick);

        deleteFace = findViewById(R.id.deleteFace);
        deleteFace.setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
        deleteFace.setOnClickListener(onClick);

        footer = findViewById(R.id.footer);
        footer.setBackgroundResource(getResources().getIdentifier("main_footer", "drawable", getPackageName()));
        // The tutorial overlay hides on tap, and showZoomTutorial is set on the shared FaceSwap
        // for later screens.
        if (FaceSwap.getInstance().showTutorial) {
            ImageView tutorial = findViewById(R.id.tutorial);
            tutorial.setImageResource(getResources().getIdentifier("tutorial_faces1", "drawable", getPackageName()));
            findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            FaceSwap.getInstance().showZoomTutorial = true;
        }
    }

    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Same steps as onBackPressed: resets TelmeLix state, sets CURRENT_MAX_SELECT to 1
                // and reopens FaceSwapGallery before finishing.
                case R.id.back:
                    TelmeLix.isStartedFromEditor = false;
                    TelmeLix.resetToDefaults();
                    Intent intent = new Intent(SelectFacesActivity.this, FaceSwapGallery.class);
                    intent.putExtra("startNewActivity", true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    TelmeLix.isBackFromFaceSelect = true;
                    startActivity(intent);
                    finish();
                    break;
                case R.id.next:
                    // While zoomed in, next only undoes the zoom, so faces are never cut from a
                    // zoomed view.
                    if (faceArea.isZoomed) {
                        faceArea.doubleTapped();
                    } else {
                        if (faceArea.getNumOfImages() >= 2) {
                            // alreadyClicked stays true until onResume, so repeated taps start
                            // SwapFacesActivity only once.
                            if (!alreadyClicked) {
                                alreadyClicked = true;
                                getAllCroppedFaces();
                                intent = new Intent(SelectFacesActivity.this, SwapFacesActivity.class);
                                startActivity(intent);
                                TelmeLix.getInstance().mSelectFacesActivity = SelectFacesActivity.this;
                            }
                        } else {
                            if (showToast)
                                Toast.makeText(SelectFacesActivity.this, getString(R.string.min2FacesMessage), Toast.LENGTH_SHORT).show();
                            showToast = false;
                        }
                    }
                    break;
                case R.id.addFace:
                    // Adds a marker built from the face_select drawable; next stays clickable
                    // either way, and alpha 255 versus 127 only signals whether two markers exist.
                    faceArea.addImage(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("face_select", "drawable", getPackageName())), null);
                    if (faceArea.getNumOfImages() >= 2) {
                        next.setAlpha(255);
                    } else {
                        next.setAlpha(127);
                    }
                    break;
                case R.id.deleteFace:
                    // Redraws after removal, then recomputes the next button's alpha the same way
                    // as adding.
                    faceArea.removeSelected();
                    faceArea.invalidate();
                    if (faceArea.getNumOfImages() >= 2) {
                        next.setAlpha(255);
                    } else {
                        next.setAlpha(127);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Draws bitmap from the canvas's top-left corner, scaled to fit with its aspect kept, and
     * returns the scale; a 500x500 canvas and a 1000x800 bitmap give min(0.5, 0.625) = 0.5 and a
     * 500x400 destination.
     */
    public double drawBitmap(Canvas c, Paint p) {
        int canvasWidth = c.getWidth();
        int canvasHeight = c.getHeight();
        double bitmapWidth = bitmap.getWidth();
        double bitmapHeight = bitmap.getHeight();

        double ratio = Math.min(canvasWidth / bitmapWidth, canvasHeight / bitmapHeight);
        canvasWidth = (int) (bitmapWidth * ratio);
        canvasHeight = (int) (bitmapHeight * ratio);
        Rect dst = new Rect(0, 0, canvasWidth, canvasHeight);
        c.drawBitmap(bitmap, null, dst, p);
        return ratio;
    }

    /**
     * Shared by getAllCroppedFaces, setBackgroundBitmapForNextScreen and stopSelf.
     */
    Bitmap mask = null, maskedPhoto = null, maskForBackgroundOfNextScreen = null;

    public void getAllCroppedFaces() {
        // Earlier results are cleared so pressing next again after returning does not stack old
        // faces.
        FaceSwap.getInstance().allFaces.clear();
        FaceSwap.getInstance().faceProperties.clear();
        int numOfImg = faceArea.getNumOfImages();
        Log.i("TAG", "Broj lica je " + numOfImg);
        Bitmap croppedBitmap;
        for (int i = 0; i < numOfImg; i++) {
            mask = faceArea.getBitmapMaskForImg(i);
            // Each pass replaces mask and maskedPhoto, and only the last pair is recycled after the
            // loop.
            maskedPhoto = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
            c = new Canvas(maskedPhoto);
            p = new Paint();
            maskMatrix = new Matrix();
            p.setFilterBitmap(true);
            p.setDither(false);
            // The mask goes down first, so the SRC_ATOP photo drawn next survives only inside the
            // mask's opaque area, aligned by drawBitmap at the top-left.
            c.drawBitmap(mask, maskMatrix, p);
            p.setXfermode(srcAtop);
            drawBitmap(c, p);
            // cropOnlyFace receives a mutable copy, leaving maskedPhoto itself untouched.
            croppedBitmap = faceArea.cropOnlyFace(maskedPhoto.copy(maskedPhoto.getConfig(), true), i);
            // A null crop skips that marker, so allFaces and faceProperties stay the same length,
            // though possibly shorter than numOfImg; the last argument records the marker index i.
            if (croppedBitmap != null) {
                FaceSwap.getInstance().allFaces.add(croppedBitmap);
                image = faceArea.getImage(i);
                FaceSwap.getInstance().faceProperties.add(new FaceProperties(image.getWidth(), image.getHeight(), image.getCenterX(), image.getCenterY(), image.getScaleX(), image.getScaleY(), image.getAngle(), image.getMinX(), image.getMaxX(), image.getMinY(), image.getMaxY(), i));
            }
        }

        // With exactly two faces, the only arrangement that moves both is a swap, so it is done
        // directly instead of by random reshuffling.
        // A single face left after skipped crops has nowhere to move, so it is not shuffled.
        if (FaceSwap.getInstance().faceProperties.size() == 2) {
            FaceProperties temp = FaceSwap.getInstance().faceProperties.get(0);
            FaceSwap.getInstance().faceProperties.set(0, FaceSwap.getInstance().faceProperties.get(1));
            FaceSwap.getInstance().faceProperties.set(1, temp);
        } else if (FaceSwap.getInstance().faceProperties.size() > 2)
            shuffleElements();
        // The same bitmap object is handed over, not a copy.
        FaceSwap.getInstance().backgroundImage = bitmap;
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (maskedPhoto != null) {
            maskedPhoto.recycle();
            maskedPhoto = null;
        }
    }

    // Reshuffles until no face stays at its original position
    private void shuffleElements() {
        // Repeats the whole shuffle until no element's realPosition equals its list index; with
        // three faces only two of the six orders qualify, so each try succeeds with probability
        // 1/3.
        Collections.shuffle(FaceSwap.getInstance().faceProperties);
        for (int i = 0; i < FaceSwap.getInstance().faceProperties.size(); i++) {
            if (FaceSwap.getInstance().faceProperties.get(i).realPosition == i) {
                shuffleElements();
                return;
            }
        }

    }

    public void setBackgroundBitmapForNextScreen() {
        // The bitmap is created once, sized from mask, and reused on later calls; mask must
        // already be set.
        if (maskForBackgroundOfNextScreen == null)
            maskForBackgroundOfNextScreen = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(maskForBackgroundOfNextScreen);
        Paint p = new Paint();
        Matrix matrix = new Matrix();
        p.setFilterBitmap(true);
        p.setDither(false);
        c.drawBitmap(mask, matrix, p);
        // Mask first, then the photo with DST_ATOP.
        p.setXfermode(dstAtop);
        drawBitmap(c, p);
    }

    /**
     * Mirrors the back button; super.onBackPressed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        TelmeLix.isStartedFromEditor = false;
        TelmeLix.resetToDefaults();
        Intent intent = new Intent(SelectFacesActivity.this, FaceSwapGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        TelmeLix.isBackFromFaceSelect = true;
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Re-enables next after returning from SwapFacesActivity, and clears the backFromSwapFaces
        // flag if set.
        alreadyClicked = false;
        if (TelmeLix.backFromSwapFaces) {
            TelmeLix.backFromSwapFaces = false;
        }
        super.onResume();
        // The AdView is paused, resumed and destroyed along with the activity lifecycle.
        if (admobView != null)
            admobView.resume();
    }

    @Override
    protected void onDestroy() {
        if (admobView != null)
            admobView.destroy();
        super.onDestroy();
    }

    /**
     * Makes stopSelf do its work only once.
     */
    protected boolean memoryClean = false;

    @Override
    protected void onStop() {
        // Bitmaps are released only when finishing, so stopping for SwapFacesActivity keeps faces
        // and photo.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    public void stopSelf() {
        if (!memoryClean) {
            if (faceArea != null) {
                faceArea.unloadImages();
            }
            // Clears the faces held on the shared FaceSwap singleton as well as this activity's
            // own bitmaps.
            FaceSwap.getInstance().clearAllFaces();
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (mask != null) {
                mask.recycle();
                mask = null;
            }
            if (maskedPhoto != null) {
                maskedPhoto.recycle();
                maskedPhoto = null;
            }

            if (maskForBackgroundOfNextScreen != null) {
                maskForBackgroundOfNextScreen.recycle();
                maskForBackgroundOfNextScreen = null;
            }
            memoryClean = true;
        }
    }

    @Override
    protected void onPause() {
        if (admobView != null)
            admobView.pause();
        super.onPause();
    }

}
