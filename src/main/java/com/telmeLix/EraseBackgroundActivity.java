/*
 * Lets the user erase, restore, flood-fill or color-fill the background of a chosen image, then
 * passes the result on. onCreate binds the views, tool listeners and seek bars and reads a list of
 * image Uris from the "extra" bundle. The first window focus loads the first Uri, fits it to the
 * eraser view and hands the bitmaps to EraserView. EraserView reports strokes and fills through
 * the EraseInterface callbacks, which push type tags that the undo and redo buttons replay against
 * the view. Next captures the view into the shared EraserController and opens either the gallery
 * or the editor, depending on the static CLICKED_ON_EDIT flag, which each exit path resets to
 * false.
 */
package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implementing EraserView.EraseInterface is how touchStart, touchUp, successFlood and
 * successColorFill reach this activity once setListener(this) has run in onCreate.
 */
public class EraseBackgroundActivity extends AdsActivity implements EraserView.EraseInterface {

    /**
     * Static, so every instance and any other reader shares it; setScale overwrites it with a
     * tenth of the screen width minus 10 px, so a 1080 px wide screen gives 98.
     */
    public static int MARGIN = 100;
    /**
     * Container that holds the loading spinner and, once created, the ad view stored in admobView.
     */
    private RelativeLayout adView;
    private AdView admobView;

    /**
     * ************* Views **********************
     */
    private ImageView eraserBackground;
    private EraserView eraserView;
    private ImageView back, next;
    private LinearLayout seekBarsContainer,
            seekBarWidth, seekBarOffset;
    private ImageView widthTextView, offsetTextView;
    private SeekBar widthSeekBar, offsetSeekBar;
    private LinearLayout footer;
    /**
     * Only one of erase, reverseErase, floodFill and colorFill is given the selected background by
     * a click; the click handler clears the other three.
     */
    private ImageView erase, reverseErase, floodFill, colorFill, undo, redo;
    /**
     * ************ Variables ***********************
     */
    public ArrayList<Uri> allPath;
    /**
     * Handles the header buttons next and back; both decide where to go from
     * EraserController.CLICKED_ON_EDIT.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.next:
                    // Brush circles are switched off and a redraw is requested before the capture,
                    // so the snapshot is built with circles disabled.
                    eraserView.enableDrawCircles = false;
                    eraserView.invalidate();
                    EraserController.getMyInstance().erasedImage = getViewBitmap(eraserView);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;

                    Intent intent = new Intent(EraseBackgroundActivity.this, NewGalleryEraserActivity.class);
                    // When not coming from the editor, the gallery opens. Otherwise the editor is
                    // started with FLAG_ACTIVITY_REORDER_TO_FRONT, so an existing instance is
                    // brought forward instead of a new one being stacked, and BACK_FROM_EDIT is
                    // raised for it to read. Both branches store this activity in the TelmeLix
                    // singleton first.
                    if (!EraserController.CLICKED_ON_EDIT) {
                        TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
                        startActivity(intent);
                    } else {
                        TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
                        intent = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
                        setResult(RESULT_OK, intent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        EraserController.BACK_FROM_EDIT = true;
                    }
                    // Cleared after either branch, so a later entry goes to the gallery unless the
                    // flag is raised again.
                    EraserController.CLICKED_ON_EDIT = false;
                    break;
                case R.id.back:
                    // Mirrors next without capturing a bitmap: a plain finish outside edit mode,
                    // otherwise a return to the editor.
                    if (!EraserController.CLICKED_ON_EDIT) {
                        finish();
                    } else {
                        TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
                        intent = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
                        setResult(RESULT_OK, intent);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                        EraserController.BACK_FROM_EDIT = true;
                    }
                    EraserController.CLICKED_ON_EDIT = false;
                    break;
            }
        }
    };
    /**
     * Display density, raised 1.5x or 2x on large screens by setScale; it stays 0 until the first
     * window focus.
     */
    public float scale = 0;
    /**
     * Guards the one-time image load in onWindowFocusChanged. At that point eraserView has been
     * laid out, so its width and height can be read.
     */
    boolean firstInit = true;
    /**
     * Handles the four tool buttons and undo/redo. Brush tools turn on circles and clear both fill
     * flags; fill tools set their own flag and turn circles off.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.erase:
                    eraserView.setDraw();
                    erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.floodFill = false;
                    eraserView.colorFill = false;
                    eraserView.enableDrawCircles = true;
                    break;
                case R.id.reverseErase:
                    eraserView.setErase();
                    reverseErase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.floodFill = false;
                    eraserView.colorFill = false;
                    eraserView.enableDrawCircles = true;
                    break;
                case R.id.floodFill:
                    eraserView.floodFill = true;
                    eraserView.colorFill = false;
                    floodFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    colorFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.enableDrawCircles = false;
                    break;
                case R.id.colorFill:
                    eraserView.floodFill = false;
                    eraserView.colorFill = true;
                    colorFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    erase.setBackgroundColor(Color.TRANSPARENT);
                    reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    floodFill.setBackgroundColor(Color.TRANSPARENT);
                    eraserView.enableDrawCircles = false;
                    break;
                case R.id.undo:
                    // Undo pops the newest tag, calls the matching EraserView undo for its type
                    // and moves the tag to the redo list. Half alpha only greys the button; an
                    // empty list makes the click a no-op because of the size check.
                    if (undoComponents.size() > 0) {
                        UndoRedoComponent undoredo = undoComponents.remove(undoComponents.size() - 1);
                        switch (undoredo.type) {
                            case UndoRedoComponent.PATH:
                                eraserView.onClickUndo();
                                break;
                            case UndoRedoComponent.FLOOD:
                                eraserView.requestUndoFloodFill();
                                break;
                            case UndoRedoComponent.COLOR:
                                eraserView.requestUndoColorFill();
                                break;
                        }
                        redoComponents.add(undoredo);
                        if (redoComponents.size() > 0) {
                            redo.setAlpha(1f);
                        }
                        if (undoComponents.size() == 0) {
                            undo.setAlpha(0.5f);
                        }
                    }
                    break;
                case R.id.redo:
                    // Redo pops the newest undone tag and calls the EraserView redo method for its
                    // type.
                    if (redoComponents.size() > 0) {
                        UndoRedoComponent undoredo = redoComponents.remove(redoComponents.size() - 1);
                        switch (undoredo.type) {
                            case UndoRedoComponent.PATH:
                                eraserView.onClickRedo();
                                undoComponents.add(undoredo);
                                break;
                            case UndoRedoComponent.FLOOD:
                                eraserView.requestRedoFloodFill();
                                break;
                            case UndoRedoComponent.COLOR:
                                eraserView.requestRedoColorFill();
                                break;
                        }
                        undo.setAlpha(1f);
                        if (redoComponents.size() == 0) {
                            redo.setAlpha(0.5f);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * These lists hold only type tags. The stroke and fill data stay inside EraserView; the order
     * of the tags decides which view method each undo or redo click calls.
     */
    public ArrayList<UndoRedoComponent> undoComponents = new ArrayList<UndoRedoComponent>();
    public ArrayList<UndoRedoComponent> redoComponents = new ArrayList<UndoRedoComponent>();
    /**
     * Set by stopSelf, so bitmaps are released at most once even if onStop runs with isFinishing
     * true more than once.
     */
    protected boolean memoryClean = false;

    /**
     * Binds every field to its view in activity_erase_background; it must run before initDrawables
     * and setSeekBars, which dereference these fields.
     */
    private void findViews() {
        adView = findViewById(R.id.adView);
        eraserBackground = findViewById(R.id.eraserBackground);
        eraserView = findViewById(R.id.eraserView);
        back = findViewById(R.id.back);
        next = findViewById(R.id.next);
        seekBarsContainer = findViewById(R.id.seekBarsContainer);
        seekBarWidth = findViewById(R.id.seekBarWidth);
        widthTextView = findViewById(R.id.widthTextView);
        widthSeekBar = findViewById(R.id.widthSeekBar);
        seekBarOffset = findViewById(R.id.seekBarOffset);
        offsetTextView = findViewById(R.id.offsetTextView);
        offsetSeekBar = findViewById(R.id.offsetSeekBar);
        footer = findViewById(R.id.footer);
        erase = findViewById(R.id.erase);
        reverseErase = findViewById(R.id.reverseErase);
        floodFill = findViewById(R.id.floodFill);
        colorFill = findViewById(R.id.colorFill);
        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);
    }

    /**
     * Images are looked up by resource name at runtime through getIdentifier, which returns 0 for
     * a name that does not exist. Undo and redo start at half alpha because both lists are empty.
     */
    private void initDrawables() {
        erase.setImageResource(getResources().getIdentifier("icon_bg_eraser", "drawable", getPackageName()));
        erase.setOnClickListener(mOnClickListener);
        reverseErase.setImageResource(getResources().getIdentifier("icon_undo_eraser", "drawable", getPackageName()));
        reverseErase.setOnClickListener(mOnClickListener);
        floodFill.setImageResource(getResources().getIdentifier("icon_select_area", "drawable", getPackageName()));
        floodFill.setOnClickListener(mOnClickListener);
        colorFill.setImageResource(getResources().getIdentifier("icon_select_color", "drawable", getPackageName()));
        colorFill.setOnClickListener(mOnClickListener);
        undo.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        undo.setOnClickListener(mOnClickListener);
        redo.setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        redo.setOnClickListener(mOnClickListener);
        redo.setAlpha(0.5f);
        undo.setAlpha(0.5f);

        eraserBackground.setImageResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
        widthTextView.setImageResource(getResources().getIdentifier("width", "drawable", getPackageName()));
        offsetTextView.setImageResource(getResources().getIdentifier("offset", "drawable", getPackageName()));
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        next.setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));
        next.setOnClickListener(clickListener);
        back.setOnClickListener(clickListener);
    }


    /**
     * Same routing as the back button: normal back navigation outside edit mode, otherwise a
     * reorder back to the editor, and the flag is cleared in both cases.
     */
    @Override
    public void onBackPressed() {
        if (!EraserController.CLICKED_ON_EDIT) {
            super.onBackPressed();
        } else {
            TelmeLix.getInstance().mEraseBackgroundActivity = this;
            Intent intent = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
            setResult(RESULT_OK, intent);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            EraserController.BACK_FROM_EDIT = true;
        }
        EraserController.CLICKED_ON_EDIT = false;
    }

    /**
     * The image is not loaded here because the eraser view has no size yet; loading waits for the
     * first window focus. allPath is read from the "extra" bundle's "all_path" entry.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_erase_background);
        findViews();

        adView = findViewById(R.id.adView);
        addBanner();

        eraserView.setListener(this);
        initDrawables();
        setSeekBars();
        allPath = (ArrayList<Uri>)
                this.getIntent().getBundleExtra("extra").getSerializable("all_path");

    }

    /**
     * Skipped when the container is missing or the banner id string is empty. While the ad loads,
     * a 30 dp spinner sits centred in a black container padded 15 dp top and bottom. If a banner
     * height was measured earlier, that height is reserved up front.
     */
    public void addBanner() {
        if (adView != null && getString(R.string.banner_id).length() > 0) {
            final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
            progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
            progressBar.setIndicator("BallPulseIndicator");
            adView.setBackgroundColor(Color.BLACK);

            if (Constants.BANNER_SIZE > 0) {
                ViewGroup.LayoutParams ps = adView.getLayoutParams();
                ps.height = Constants.BANNER_SIZE;
                adView.setLayoutParams(ps);
            }

            RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, this), (int) ImageHelper.convertDpToPixel(30, this));
            progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, progressBarParams);
            adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, this), 0, (int) ImageHelper.convertDpToPixel(15, this));


            admobView = new AdView(this);
            admobView.setVisibility(View.INVISIBLE);
            // The ad starts INVISIBLE and is shown only by the delayed runnable in onAdLoaded.
            admobView.setAdListener(new AdListener() {

                // Runs once, because the listener is removed on entry. The container switches to
                // wrap_content. On the first load anywhere, BANNER_SIZE is still 0, so the height
                // is measured on the next layout pass and saved in the static for later screens.
                // The reveal waits 2000 ms in that case and 20 ms otherwise, and is skipped if the
                // activity is finishing.
                @Override
                public void onAdLoaded() {
                    if (adView == null || admobView == null)
                        return;

                    admobView.setAdListener(null);

                    ViewGroup.LayoutParams ps = adView.getLayoutParams();
                    ps.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    adView.setLayoutParams(ps);

                    if (Constants.BANNER_SIZE == 0) {
                        ViewTreeObserver adTreeObserver = adView.getViewTreeObserver();
                        if (adTreeObserver.isAlive()) {
                            adTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    if (adView != null) {
                                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                        Constants.BANNER_SIZE = adView.getHeight();
                                    }
                                }
                            });
                        }
                    }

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

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }
            });
            // SMART_BANNER lets the ad library pick the banner size for the screen width; the unit
            // id comes from the same string resource checked above.
            admobView.setAdSize(AdSize.SMART_BANNER);
            admobView.setAdUnitId(getString(R.string.banner_id));

            admobView.loadAd(new AdRequest.Builder()
                    .build());
            adView.addView(admobView);
        }
    }

    /**
     * Estimates the diagonal in inches from pixels and densityDpi. Example: 1080x1920 at 480 dpi
     * gives about 2203/480 = 4.6 in, so scale stays at density 3.0. A 1600x2560 screen at 320 dpi
     * gives about 9.4 in, so scale becomes 2.0 * 2 = 4.0.
     */
    public void setScale() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        double screenWidth = metrics.widthPixels;
        double screenHeight = metrics.heightPixels;

        double screenInches = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / metrics.densityDpi;
        scale = metrics.density;
        if (screenInches > 9) {
            scale *= 2;
        } else if (screenInches > 6) {
            scale *= 1.5;
        }
        MARGIN = (metrics.widthPixels / 10) - 10;
    }

    /**
     * Runs its body only on the first focus change. allPath is re-read in case onCreate left it
     * null.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            setScale();
            firstInit = false;

            if (allPath == null) {
                allPath = (ArrayList<Uri>)
                        this.getIntent().getBundleExtra("extra").getSerializable("all_path");
            }

            // The stream is opened only for EXIF reading and is closed by try-with-resources. The
            // bitmap is decoded separately through MediaStore from the same Uri.
            try (InputStream inputStream = getContentResolver().openInputStream(allPath.get(0))) {
                startBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), allPath.get(0));

                // Bounds are 125 * scale rounded to nearest: with scale 3.0 that is 375.5,
                // truncated to 375 by 375.
                startBitmap = ImageHelper.scaleToFit(startBitmap, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));

                // The rest of the setup runs only when a bitmap was returned.
                if (startBitmap != null) {

                    // The ExifInterface constructor taking an InputStream exists only from API 24,
                    // so older devices keep the unrotated bitmap.
                    if (Build.VERSION.SDK_INT >= 24) {
                        ExifInterface ei = new ExifInterface(inputStream);
                        startBitmap = ExifUtil.rotateBitmap(ei, startBitmap);
                    }

                    if (startBitmap != null) {
                        // Fit the bitmap inside the eraser view, keeping its aspect ratio
                        int width = startBitmap.getWidth();
                        int height = startBitmap.getHeight();
                        int scrHeight = eraserView.getHeight();
                        int scrWidth = eraserView.getWidth();
                        float fitScale = 1;
                        // The side that hits the view edge first decides the factor. Example: a
                        // 400x300 image in a 1000x1000 view gives 1.333 > 1.0, so fitScale = 2.5
                        // and the result is 1000x750.
                        if ((float) width / height > (float) scrWidth / scrHeight) {
                            fitScale = (float) scrWidth / width;
                        } else {
                            fitScale = (float) scrHeight / height;
                        }
                        // The view and the background receive the same centred layout params,
                        // sized to the scaled bitmap, so both cover exactly the image area.
                        startBitmap = Bitmap.createScaledBitmap(startBitmap, (int) (width * fitScale), (int) (height * fitScale), true);
                        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams((int) (width * fitScale), (int) (height * fitScale));
                        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        eraserView.setLayoutParams(relativeLayoutParams);
                        eraserBackground.setLayoutParams(relativeLayoutParams);

                        // Every working bitmap is created at the fitted bitmap's size: a mutable
                        // copy in tmpBitmap, a blank ARGB_4444 bitmap with its canvas c, and a
                        // fully transparent ARGB_8888 colorFlood.
                        eraserView.tmpBitmap = startBitmap.copy(startBitmap.getConfig(), true);
                        eraserView.bmpForCanvas = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
                        eraserView.c = new Canvas(eraserView.bmpForCanvas);
                        eraserView.startBitmap = startBitmap;
                        // The stroke width comes from a static, so a width chosen on an earlier
                        // screen carries over.
                        eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);

                        eraserView.colorFlood = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        eraserView.colorFlood.eraseColor(Color.TRANSPARENT);

                        // Erase is shown as the default selection; only the erase and reverseErase
                        // backgrounds are touched here.
                        refreshEraserIfExist(null);
                        erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                        reverseErase.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            } catch (IOException ex) {
                Log.i("TAGTEST", "loadPhotoFromUri" + ex.toString());
                Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Sets drawAll, applies the current static stroke width and requests a redraw; the view
     * argument is not read.
     */
    public void refreshEraserIfExist(View view) {
        eraserView.drawAll = true;
        if (!eraserView.eraser) {
            eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
        } else {
            eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);

        }
        selectDrawOrErase();
        eraserView.invalidate();
    }


    private void selectDrawOrErase() {


    }

    /**
     * Both bars run from 0 to 100. The offset bar starts at 50, which maps to zero offset. That
     * setProgress happens before its listener is attached, so it does not write OFFSET.
     */
    private void setSeekBars() {
        widthSeekBar.setMax(100);
        offsetSeekBar.setMax(100);
        offsetSeekBar.setProgress(offsetSeekBar.getMax() / 2);
        widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is used directly as the stroke width and saved in the static for reuse.
                TelmeLix.CURRENT_BGD_ERASE_STROKE = progress;
                eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Offset is (progress - 50) * 4 * eraserView.scale, truncated to int. With a view
                // scale of 2, progress 75 gives 200 and progress 0 gives -400.
                TelmeLix.BGD_ERASER_OFFSET = (int) ((offsetSeekBar.getProgress() - offsetSeekBar.getMax() / 2) * 4 * eraserView.scale);
                eraserView.OFFSET = TelmeLix.BGD_ERASER_OFFSET;
                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Adds each ancestor's left edge while walking up the parents until it reaches a direct child
     * of the root view. The result is the x position relative to the root, and the view must sit
     * below the root, not be the root itself.
     */
    private int getRelativeLeft(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft, summing top edges to give the y position relative to the root
     * view.
     */
    private int getRelativeTop(View myView) {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Tag for one undoable action. PATH, FLOOD and COLOR select which EraserView undo or redo
     * method the buttons call.
     */
    public class UndoRedoComponent {
        public static final int COLOR = 2;
        public static final int FLOOD = 1;
        public static final int PATH = 0;
        public int type;

        public UndoRedoComponent(int type) {
            this.type = type;

        }
    }

    /**
     * Starting a new stroke discards any redo history.
     */
    @Override
    public void touchStart(float x, float y) {
        redoComponents.clear();
    }

    @Override
    public void touchUp() {
        // A finished stroke is recorded as PATH. Undo is enabled and redo is greyed, since its
        // list was just cleared.
        undoComponents.add(new UndoRedoComponent(UndoRedoComponent.PATH));
        undo.setAlpha(1f);
        redoComponents.clear();
        redo.setAlpha(0.5f);
    }

    /**
     * A flood fill that took effect (nothingChanged false) is recorded as undoable and any redo
     * history is dropped.
     */
    @Override
    public void successFlood(boolean nothingChanged) {
        if (!nothingChanged) {
            undoComponents.add(new UndoRedoComponent(UndoRedoComponent.FLOOD));
            undo.setAlpha(1f);
            redoComponents.clear();
            redo.setAlpha(0.5f);
        }
    }


    /**
     * Same convention as successFlood: nothingChanged false records a color fill that took effect
     * and clears redo history.
     */
    @Override
    public void successColorFill(boolean nothingChanged) {
        if (!nothingChanged) {
            undoComponents.add(new UndoRedoComponent(UndoRedoComponent.COLOR));
            undo.setAlpha(1f);
            redoComponents.clear();
            redo.setAlpha(0.5f);
        }
    }

    /**
     * Captures the view through its drawing cache. Caching is forced on and the cache background
     * is set to 0 (transparent) so erased areas stay transparent. A cache built with another
     * background is discarded first so it is rebuilt. Returns null if no cache could be built.
     */
    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);

        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        // Reset the drawing cache background color to fully transparent
        // for the duration of this operation
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);

        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }

        // The result is taken from the cache before destroyDrawingCache. The view's caching flag
        // and background colour are then put back.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore the view
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);

        return bitmap;

    }

    /**
     * Memory is released only when the activity is finishing, so moving to the background keeps
     * the loaded image.
     */
    @Override
    protected void onStop() {
        if (isFinishing()) {
            stopSelf();
        }

        super.onStop();
    }

    /**
     * eraserView.startBitmap refers to the same object recycled here, so the view must not draw it
     * after this runs.
     */
    protected void stopSelf() {
        if (!memoryClean) {
            if (startBitmap != null) {
                startBitmap.recycle();
                startBitmap = null;
            }
            if (eraserView != null) {
                eraserView.onStop();
            }

            memoryClean = true;
        }
    }

    /**
     * Ad lifecycle is forwarded only when addBanner created admobView; it stays null when no
     * banner was added.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (admobView != null)
            admobView.resume();
    }

    @Override
    protected void onPause() {
        if (admobView != null)
            admobView.pause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (admobView != null)
            admobView.destroy();
        super.onDestroy();
    }
    /**
     * The fitted and, on API 24 and above, EXIF-rotated image. It is set on first focus and set to
     * null by stopSelf.
     */
    Bitmap startBitmap;
}
