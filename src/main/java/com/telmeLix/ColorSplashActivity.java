/*
 * Shows one picture for color-splash editing and loads it from the first selected URI in
 * firstInitWindow. It scales and rotates the picture, makes a grayscale copy, and gives both
 * bitmaps plus a blank ARGB_4444 canvas to the scratch view. Footer slots 1 to 5 are filled with
 * draw, erase, filter, undo and redo buttons, each tagged with its type constant. Clicks are
 * routed through clickedOnSomethingElse, and the undo and redo icons follow the sizes of the
 * view's path lists. Filters always start from the unfiltered startBitmap, and onActivityFinish
 * recycles every bitmap and clears the stroke history.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.telmeLix.components.ScratchView;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageGrayscaleFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

import java.io.InputStream;

public class ColorSplashActivity extends EditorActivity {

    /**
     * Static, so it is shared by every instance; onCreate resets it and setImageWithFilter records
     * the last chosen filter position.
     */
    public static int SPLASH_FILTER_POSITION;
    ScratchView scratchArea;
    ImageView tutorial;
    /**
     * Color picture already sized to the center container, and never reassigned after loading, so
     * each filter starts from this unfiltered copy.
     */
    Bitmap startBitmap;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place when the base class
        // runs.
        displayLayout = R.layout.activity_color_splash;
        super.onCreate(savedInstanceState);
        // populateSplash reads scratchArea.paths, so scratchArea must already be assigned when
        // this line runs.
        populateSplash();
        SPLASH_FILTER_POSITION = 38;
    }

    @Override
    public void initView() {

        // The tutorial overlay shows only while this static flag is true; one tap hides it and
        // clears the flag, so later screens skip it.
        if(TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL){
            tutorial = findViewById(R.id.tutorial);
            tutorial.setImageResource(getResources().getIdentifier("color_splash_tutorial", "drawable", getPackageName()));

            tutorial.setVisibility(View.VISIBLE);

            tutorial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL = false;
                }
            });
        }

        // Looked up before super.initView, so the view exists before the base setup continues.
        scratchArea =  findViewById(R.id.scratchArea);
        super.initView();
    }

    @Override
    public void firstInitWindow() {
        // The stream is opened only to read EXIF orientation, while the pixels are decoded
        // separately from the same URI; try-with-resources closes the stream on every path.
        try (InputStream inputStream = this.getContentResolver().openInputStream(allPath.get(0))) {
            startBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), allPath.get(0));
            // The bounds add 0.5 before truncating, which rounds to the nearest pixel: a scale of
            // 1.5 gives (int)(187.5 + 0.5) = 188.
            startBitmap = ImageHelper.scaleToFit(startBitmap, (int)(125* scale+ 0.5f),(int)(125* scale+ 0.5f));

            // ExifInterface can be built from an InputStream only from API 24 (N), so on older
            // devices the picture stays unrotated.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                startBitmap = ExifUtil.rotateBitmap( new ExifInterface(inputStream), startBitmap);

            if(startBitmap == null){
                Toast.makeText(this , getString(R.string.error_photos) , Toast.LENGTH_SHORT).show();
                this.finish();
                return;
            }

            // Stretched to the container's exact layout width and height, so
            // scratchArea.startBitmap and the canvas bitmap below share those dimensions.
            startBitmap = Bitmap.createScaledBitmap(startBitmap, centerContainer.getLayoutParams ().width , centerContainer.getLayoutParams ().height , true);
            // GPUImage runs on its own off-screen surface view here only to produce a filtered
            // bitmap.
            GPUImage mGPUImage = new GPUImage(this);
            mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(this));

            mGPUImage.setImage(startBitmap);

            mGPUImage.setFilter(new GPUImageGrayscaleFilter());

            // tmpBitmap gets the grayscale copy, bmpForCanvas a blank bitmap of the same size
            // drawn through c, and startBitmap the color picture.
            scratchArea.tmpBitmap = mGPUImage.getBitmapWithFilterApplied();
            scratchArea.bmpForCanvas = Bitmap.createBitmap(startBitmap.getWidth(),  startBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            scratchArea.c = new Canvas(scratchArea.bmpForCanvas);
            scratchArea.startBitmap = startBitmap;
            scratchArea.setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);

            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            // A stored aspect ratio, if any, is applied and made current, then the view is redrawn
            // at the stroke width for the active mode.
            if(realAspectForColorSplash!= null &&  !realAspectForColorSplash .equals("")){
                setAspectRatio(realAspectForColorSplash);
                TelmeLix.CURRENT_ASPECT = realAspectForColorSplash;
                refreshColorSplashIfExist(null);
            }

        }catch (Exception e){
            Log.i("TAGTEST", e.toString() );
            // An unreadable photo ends the screen with the same message as a missing one.
            Toast.makeText(this , getString(R.string.error_photos) , Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    /**
     * Rebuilds the splash footer: slot 0 gets the main highlight, and slots 1 to 5 get icons and
     * tags, the tags letting getImageViewByTypeInTag find a slot later.
     */
    public void populateSplash(){
        refreshAllOptions(TelmeLix.SPLASH);
        getImageViewByNumber(0, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
        toolMenuLayout.setVisibility(View.VISIBLE);

        currentMainType = TelmeLix.SPLASH;

        changeMainType(currentMainType);

        WHAT_IS_SELECTED = TelmeLix.SPLASH;
        notifyWhatIsSelectChange(WHAT_IS_SELECTED);

        getImageViewByNumber(1,false).setImageResource(getResources().getIdentifier("icon_draw", "drawable", getPackageName()));
        getImageViewByNumber(1,false).setTag(TelmeLix.SPLASH_DRAW);
        getImageViewByNumber(1,false).setVisibility(View.VISIBLE);

        getImageViewByNumber(2,false).setImageResource(getResources().getIdentifier("icon_eraser", "drawable", getPackageName()));
        getImageViewByNumber(2,false).setTag(TelmeLix.SPLASH_ERASE);
        getImageViewByNumber(2,false).setVisibility(View.VISIBLE);

        selectDrawOrErase();

        getImageViewByNumber(3,false).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
        getImageViewByNumber(3,false).setTag(TelmeLix.SPLASH_FILTER);
        getImageViewByNumber(3,false).setVisibility(View.VISIBLE);

        // The undo icon is enabled only when strokes exist, and the redo icon further down only
        // when undone strokes exist.
        if(scratchArea.paths.size()>0){
            getImageViewByNumber(4,false).setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        }else{
            getImageViewByNumber(4,false).setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
        }
        getImageViewByNumber(4,false).setTag(TelmeLix.SPLASH_UNDO);
        getImageViewByNumber(4,false).setVisibility(View.VISIBLE);

        if(scratchArea.undonePaths.size()>0){
            getImageViewByNumber(5,false).setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        }else{
            getImageViewByNumber(5,false).setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
        }

        getImageViewByNumber(5,false).setTag(TelmeLix.SPLASH_REDO);
        getImageViewByNumber(5,false).setVisibility(View.VISIBLE);
        // Exactly one of draw or erase is highlighted; the other is cleared, matching the view's
        // eraser flag.
        if(scratchArea !=null && !scratchArea.eraser) {
            getImageViewByNumber(2,false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(1,false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        }else{
            getImageViewByNumber(1,false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(2,false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        }

    }

    @Override
    public void checkWhatToSelect(int resourceType){
        if(Constants.getInstance(getApplicationContext()).isSplash()){
            try{
                // se verifica ce tip va slecta din colorSplash
                int checkWhatShouldSelect = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;
                if(currentMainType == TelmeLix.SPLASH){
                    // Resets slots 0 to 6: each is hidden, its backgrounds cleared and its alpha
                    // set to 255 (fully opaque) before populateSplash shows the ones it needs.
                    for (int i = 0; i <= 6; i++) {
                        getImageViewByNumber(i, false).setVisibility(View.GONE);
                        getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setAlpha(255);
                    }
                    populateSplash();
                }
                // This check follows the splash rebuild, so in SPLASH mode with a last image of
                // type 0 or 2 the footer is rebuilt first and then replaced by the text or sticker
                // footer.
                if((currentMainType == TelmeLix.DRAW)){
                    populateDraw();
                }
                else if(checkWhatShouldSelect == 2  && resourceType!= 2 ){
                    workArea.selectLastImageByType(2);
                    populateTextFooter();
                }
                else if(checkWhatShouldSelect == 0  && resourceType!= 0 ){
                    workArea.selectLastImageByType(0);
                    populateStickerFooter();
                }
                else{

                    for (int i = 0; i <= 6; i++) {
                        getImageViewByNumber(i, false).setVisibility(View.GONE);
                        getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                        getImageViewByNumber(i, false).setAlpha(255);
                    }
                    populateSplash();
                }
            }catch (Exception e) {
                e.printStackTrace();
                for (int i = 0; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                    getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
                    getImageViewByNumber(i, false).setAlpha(255);
                }
                populateSplash();
            }
        }else{
            super.checkWhatToSelect(resourceType);
        }
    }

    @Override
    public void selectSpecificType() {
        // Same reset of slots 0 to 6 as checkWhatToSelect, followed by the splash footer.
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setAlpha(255);
        }
        populateSplash();
    }

    @Override
    public void clickedOnSomethingElse(View view, int whatWasClicked){
        // Slot 1 is cleared only outside draw and splash modes, and slot 2 stays highlighted only
        // in splash mode while the eraser is active.
        if(currentMainType != TelmeLix.DRAW && currentMainType!= TelmeLix.SPLASH){
            getImageViewByNumber(1,false).setBackgroundColor(Color.TRANSPARENT);
        }
        if(currentMainType == TelmeLix.SPLASH && (scratchArea==null || !scratchArea.eraser)) {
            getImageViewByNumber(2,false).setBackgroundColor(Color.TRANSPARENT);
        }else if(currentMainType != TelmeLix.SPLASH){
            getImageViewByNumber(2,false).setBackgroundColor(Color.TRANSPARENT);
        }

        ImageView imgView = findViewById(view.getId());
        // The main container button; it switches the footer back to six splash slots.
        if(whatWasClicked == TelmeLix.SPLASH){
            // daca dai in container pui colorsplash engine;
            refreshAllOptions(whatWasClicked);
            // Six weight units, one for each of footer slots 0 to 5 filled by populateSplash.
            toolMenuLayout.setWeightSum(6);
            imgView.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            currentMainType = whatWasClicked;

            changeMainType(currentMainType);
            populateSplash();
        }else if(whatWasClicked == TelmeLix.SPLASH_DRAW ) {
            // Each of draw and erase sets the view's mode, highlights its own button and clears
            // the other before opening its dialog.
            scratchArea.setDraw();
            imgView.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
            getImageViewByNumber(2,false).setBackgroundColor(Color.TRANSPARENT);
            openDialog(TelmeLix.SPLASH_DRAW, false);

        }else if(whatWasClicked == TelmeLix.SPLASH_ERASE) {
            scratchArea.setErase();
            imgView.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
            getImageViewByNumber(1,false).setBackgroundColor(Color.TRANSPARENT);
            openDialog(TelmeLix.SPLASH_ERASE, false);
        }else if(whatWasClicked == TelmeLix.SPLASH_FILTER) {
            // The filter dialog works on TelmeLix.selectedPath, so the first image's URI is stored
            // before the dialog opens.
            TelmeLix.selectedPath = allPath.get(0);
            openDialog(TelmeLix.FILTER, false);
        }else if(whatWasClicked == TelmeLix.SPLASH_UNDO ) {
            // After undo, the undo icon is disabled once no strokes remain, and redo is enabled as
            // soon as an undone stroke exists; redo below mirrors this.
            scratchArea.onClickUndo();
            if(scratchArea.paths.size() == 0){
                imgView.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
            }
            if(scratchArea.undonePaths.size() > 0){
                getImageViewByTypeInTag( TelmeLix.SPLASH_REDO, false).setImageResource(getResources().getIdentifier("icon_redo_button","drawable", getPackageName()));
            }
            selectDrawOrErase();
        }else if(whatWasClicked == TelmeLix.SPLASH_REDO ) {
            scratchArea.onClickRedo();
            if(scratchArea.undonePaths.size() == 0){
                imgView.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
            }
            if(scratchArea.paths.size() > 0){
                getImageViewByTypeInTag( TelmeLix.SPLASH_UNDO, false).setImageResource(getResources().getIdentifier("icon_undo_button","drawable", getPackageName()));
            }
            selectDrawOrErase();
        }else{
            // Any other click forces the scratch view to redraw every stroke.
            scratchArea.drawAll = true;
            scratchArea.invalidate();
        }
    }

    @Override
    protected void stopSelf(){
        // Skipped entirely when memoryClean is already set; otherwise the scratch view stops and
        // the source bitmap is recycled before the base cleanup.
        if(!memoryClean){
            if(scratchArea !=null){
                scratchArea.onStop();
            }
            if(startBitmap!= null) {
                startBitmap.recycle();
                startBitmap = null;
            }
            super.stopSelf();
        }
    }
    @Override
    public void refreshColorSplashIfExist(View view){
        // Forces a full redraw using the brush width in draw mode or the eraser width in erase
        // mode.
        scratchArea.drawAll = true;
        if(!scratchArea.eraser){
            scratchArea.setScratchWidth(TelmeLix.CURRENT_BRUSH_STROKE);
        }else{
            scratchArea.setScratchWidth(TelmeLix.CURRENT_ERASE_STROKE);
        }
        if(currentMainType == TelmeLix.SPLASH){
            selectDrawOrErase();
        }
        scratchArea.invalidate();
    }
    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int position){
        // firstSizeChanged is set so the view treats the next layout as a new size;
        // setAspectRatio sets it before super for the same reason.
        scratchArea.firstSizeChanged = true;

        GPUImage mGPUImage = new GPUImage(context);
        mGPUImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));

        // The unfiltered source is scaled to the current view bitmap's size, so a new filter
        // replaces the previous one instead of stacking on it.
        mGPUImage.setImage(Bitmap.createScaledBitmap(startBitmap, scratchArea.startBitmap.getWidth(), scratchArea.startBitmap.getHeight(), true));// this loads image on the current thread, should be run in a thread
        mGPUImage.setFilter(filter);

        // Only the view's color bitmap changes; the grayscale tmpBitmap and the drawn strokes stay
        // as they are.
        scratchArea.startBitmap = mGPUImage.getBitmapWithFilterApplied();
        scratchArea.drawAll = true;
        scratchArea.invalidate();

        SPLASH_FILTER_POSITION = position;
        selectDrawOrErase();
    }

    /**
     * Only sets a highlight; it never clears the other button, so callers clear backgrounds first
     * when needed.
     */
    private void selectDrawOrErase(){

        if(scratchArea.eraser) {
            getImageViewByNumber(2,false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        }else{
            getImageViewByNumber(1,false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        }

    }

    @Override
    public boolean checkIfSpecificTypeIsSelect() {
        // Returns true and rebuilds the footer only in splash mode while SPLASH is the main type;
        // otherwise the caller keeps its own handling.
        if(Constants.getInstance(getApplicationContext()).isSplash() && currentMainType == TelmeLix.SPLASH){
            populateSplash();
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void setAspectRatio(String aspect){
        scratchArea.firstSizeChanged = true;
        super.setAspectRatio(aspect);
    }

    @Override
    public void onActivityFinish()
    {
        // Every bitmap held by the view and the activity is recycled, then every reference is
        // nulled and the stroke and paint lists are emptied, discarding the undo and redo history.
        if (scratchArea.tmpBitmap != null) {
            scratchArea.tmpBitmap.recycle();
        }
        if (scratchArea.startBitmap != null) {
            scratchArea.startBitmap.recycle();
        }

        if (scratchArea.mFillCache != null) {
            scratchArea.mFillCache.recycle();
        }

        if (startBitmap != null) {
            startBitmap.recycle();
        }

        startBitmap = null;
        scratchArea.mFillCache = null;
        scratchArea.startBitmap = null;
        scratchArea.tmpBitmap = null;
        scratchArea.paths.clear();
        scratchArea.undonePaths .clear();
        scratchArea.undonePaints .clear();
        scratchArea.paints.clear();
        scratchArea.c = null;
        scratchArea.mFillCanvas = null;
    }

    @Override
    public void openActivityToAddNewImage(){
        // Opens the gallery for a result with request code 1, limited to one picture, with
        // startNewActivity false.
        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent i = new Intent(this, ColorSplashGallery.class);
        i.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(i, 1);
    }

    @Override
    public void openActivityOnFinish(){
        // Opens the same one-picture gallery without waiting for a result, with startNewActivity
        // true.
        Intent i = new Intent(this, ColorSplashGallery.class);
        i.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivity(i);
    }

}
