/*
 * Holds process-wide editing state for the app's screens: one lazily created instance carries
 * activity references and a collage value, while most data sits in static fields that any class
 * can read or change directly. The statics hold current selections, counters, on/off flags and
 * integer menu identifiers. resetToDefaults puts a chosen subset of these back to starting values
 * and also resets several static flags on WorkAreaView. clearAllBitmaps frees the pixel memory of
 * the shared myBitmap.
 */
package com.telmeLix.helpers.appHelpers;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.telmeLix.ChoseCollageActivity;
import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.SwapFacesActivity;
import com.telmeLix.components.WorkAreaView;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.helpers.Frame;

import java.util.ArrayList;

/**
 * Every static field below is shared across the whole process, so a value set on one screen is
 * still there when another screen reads it.
 */
public class TelmeLix {

    /**
     * These instance fields start null and can only be reached through getInstance, so a caller
     * must store a reference here before another class can use it.
     */
    public NewGalleryEraserActivity mNewGalleryEraserActivity;
    public BgdEraserGallery mBgdEraserGallery;
    public SwapFacesActivity mSwapFacesActivity;
    public SelectFacesActivity mSelectFacesActivity;
    public ChoseCollageActivity mChoseCollageActivity;
    public NewCollageGallery mNewCollageGallery;
    public EraseBackgroundActivity mEraseBackgroundActivity;
    public int numberOfNativeAds;

    /**
     * These static fields start null or false and stay that way until some caller assigns them.
     * resetToDefaults does not clear them.
     */
    public static Uri selectedPath;
    public static Bitmap myBitmap;
    public static Frame lastSelectedFrame;
    public static boolean backFromSwapFaces;
    public static Bitmap finishBitmap;

    private static TelmeLix ourInstance;

    /**
     * Creates the instance on the first call and returns that same object afterwards. The null
     * check and the assignment run without a lock, so this expects its first call to come from a
     * single thread.
     */
    public static TelmeLix getInstance() {
        if (ourInstance == null) {
            ourInstance = new TelmeLix();
        }
        return ourInstance;
    }
    /**
     * Private, so getInstance is the only way to get an object of this class.
     */
    private TelmeLix() {
    }

    //Empty variables
    public static ArrayList<Uri> allPaths = new ArrayList<>();
    public static int NUM_OF_SELECTED_IMAGES = 0;
    public static int NUM_OF_STICKERS = 0;
    public static int NUM_OF_FRAMES = 0;
    public static int NUM_OF_TEXT = 0;
    //Currents
    public static String CURRENT_ASPECT;
    public static int CURRENT_COLLAGE_TEXTURE;
    /**
     * -1 is the starting value for these frame fields, and resetToDefaults restores the same -1.
     */
    public static int CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
    public static int CURRENT_FRAME2_COLOR = -1;
    public static int CURRENT_FRAME2_RESOURCE = -1;
    public static int CURRENT_FRAME_RESOURCE = -1;
    public static float CURRENT_OUTLINE_WIDTH = 1;
    public static int CURRENT_OUTLINE_COLOR;
    public static int CURRENT_KEYBOARD_TOP;
    public static int CURRENT_MIRROR = 1;
    public static int PREVIOUS_MIRROR = 1;
    public static String PREVIOUS_BLENDER;
    public static String CURRENT_BLENDER;
    public static int CURRENT_BACKGROUND ;
    public static String CURRENT_FILTER;
    public static String CURRENT_TEXT = "Sample Text";
    public static int CURRENT_TEXT_COLOR = Color.WHITE;
    public static String CURRENT_FONT = "BradBunR.ttf";
    public static String DEFAULT_FONT = "BradBunR.ttf";
    public static int CURRENT_FONT_POSITION = -1;
    public static int CURRENT_DRAW_COLOR = Color.BLACK;
    public static int CURRENT_PIP = 1;
    public static String CURRENT_STICKER;
    /**
     * Unlike its neighbours this field is not static, so it must be read through
     * getInstance().CURRENT_COLLAGE.
     */
    public int CURRENT_COLLAGE;
    public static int SELECTED_FRAME_RESOURCE = -1;
    public static boolean IS_TEXTURE_SELECT;
    public static boolean IS_COLLAGE_TEXTURE_SELECT;
    public static boolean IS_IMG_FROM_SWAP;
    public static boolean WANT_TO_ADD_NEW_IMAGES;


    //Menu ids: negative values are the main modes, positive values are buttons.
    public static int MIRROR = -2;
    public static int PIP = -3;
    public static int SPLASH = -4;
    public static int COLLAGE = -5;
    public static int BGD_ERASER = -6;
    public static final int COLLAGE_BACKGROUND = -6;

    public static int FORMAT = 1;
    public static int PHOTO = 2;
    public static int STICKERS = 3;
    public static int TEXT = 4;
    public static int DRAW = 5;
    public static int ASPECT = 6;
    public static int BACKGROUND = 7;
    public static int FRAME = 8;
    public static int ADD = 9;
    //#blender.
    public static int BLENDER_SELECT_FIRST_IMAGE = 29;
    public static int BLENDER_SELECT_SECOND_IMAGE = 30;
    public static int BLENDER_SELECT_BLENDER = 31;
    public static int BLENDER_CHANGE_IMAGES = 32;
    public static int BLENDER_PREVIOUS = 33;
    public static int BLENDER_NEXT = 34;
    //#mirror.
    public static int MIRROR_CHOSE = 35;
    public static int MIRROR_PREVIOUS = 36;
    public static int MIRROR_NEXT = 37;
    public static int MIRROR_FILTER = 38;
    //#pip.
    public static int PIP_CHOSE = 39;
    public static int PIP_BACKGROUND = 40;
    public static int PIP_CHANGE_BACKGROUND = 41;
    public static int PIP_PIP = 42;
    public static int PIP_CHANGE_PIP = 43;
    public static int PIP_PREVIOUS = 44;
    public static int PIP_NEXT = 45;
    //#splash.
    public static int SPLASH_DRAW = 46;
    public static int SPLASH_ERASE = 47;
    public static int SPLASH_FILTER = 48;
    public static int SPLASH_UNDO = 49;
    public static int SPLASH_REDO = 50;

    public static int ERASER_FIRST = 51;
    public static int ERASER_SECOND = 52;

    public static int FILTER = 10;
    public static int EDIT = 11;
    public static int FLIPX = 12;
    public static int FLIPY = 13;
    public static int DUPLICATE = 14;
    public static int TRASH = 15;
    public static int EDIT_TEXT = 16;
    public static int FONT = 17;
    public static int COLOR = 18;
    public static int OUTLINE = 19;
    public static int DOWN_BUTTON = 20;
    public static int BRUSH = 21;
    public static int DRAW_COLOR = 22;
    public static int ERASE = 23;
    public static int UNDO = 24;
    public static int REDO = 25;
    public static int CLEAR = 26;
    public static int FRAME2 = 27;
    public static int BLENDER_CHOSE = 28;
    /**
     * Has no initializer, so it holds 0 until it is assigned.
     */
    public static int BLENDER;

    //Others
    public static boolean LOADING_HIDE;
    public static int MAX_PHOTOS = 10;
    public static boolean isStartedFromEditor = false;
    public static boolean isBackFromFaceSelect = false;
    public static int KEYBOARD_MAX = 100;
    public static int SELECTED_DRAW_COLOR = Color.BLACK;
    public static int BGD_ERASER_OFFSET = 0;

    public static float DEFAULT_OUTLINE_WIDTH = 1;
    public static int DEFAULT_OUTLINE_COLOR;
    public static boolean isDialogUp = false;
    public static boolean isDialogFrameUp = false;
    public static boolean isCameraOn = false;
    public static boolean dontDrawText = false;
    public static boolean changeAspect = false;
    public static float CURRENT_ERASE_STROKE = 10;
    public static float CURRENT_BRUSH_STROKE = 10;
    //Bgd eraser
    public static float CURRENT_BGD_ERASE_STROKE = 10;

    //FACE SWAP
    public static int FACE_SWAP_IMG = 99;
    public static boolean backFromEditor;
    public static boolean backFromMain = false;
    public static boolean backFromFinish;

    //tutorials
    public static boolean DISPLAY_BLENDER_TUTORIAL = true;
    public static boolean DISPLAY_COLOR_SPLASH_TUTORIAL = true;

    /**
     * Recycles only myBitmap and leaves the field pointing at the recycled object, so callers must
     * not draw it again until a new bitmap is assigned.
     */
    public void clearAllBitmaps() {
        clearBitmap(myBitmap);
    }

    /**
     * A null argument is skipped. After recycle() the bitmap's pixels are released, and drawing it
     * later throws an exception.
     */
    public void clearBitmap(Bitmap bitmap){
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Resets only the fields named below. Values such as CURRENT_FONT, CURRENT_MIRROR,
     * CURRENT_PIP, CURRENT_BGD_ERASE_STROKE and allPaths keep whatever they held.
     */
    public static void resetToDefaults() {
        // A chained assignment runs from right to left, so -1 goes into CURRENT_FRAME_RESOURCE
        // first and is then copied through to CURRENT_FRAME2_TEXTURE_RESOURCE. All five fields end
        // up as -1.
        CURRENT_FRAME2_TEXTURE_RESOURCE = CURRENT_FRAME2_COLOR = CURRENT_FRAME2_RESOURCE = SELECTED_FRAME_RESOURCE = CURRENT_FRAME_RESOURCE = -1;
        // The int-free literal 1 widens to 1.0f for both float fields.
        DEFAULT_OUTLINE_WIDTH = CURRENT_OUTLINE_WIDTH = 1;
        CURRENT_ERASE_STROKE = CURRENT_BRUSH_STROKE = 10;
        // Every field in this chain ends up as 0. That sets the three colour fields to ARGB value
        // 0 and the four counters back to zero.
        DEFAULT_OUTLINE_COLOR = CURRENT_OUTLINE_COLOR = CURRENT_TEXT_COLOR = NUM_OF_TEXT = NUM_OF_FRAMES = NUM_OF_STICKERS = NUM_OF_SELECTED_IMAGES = 0;
        IS_TEXTURE_SELECT = false;
        isStartedFromEditor = false;

        // These WorkAreaView statics are shared too, so the reset also affects every WorkAreaView
        // in the process.
        WorkAreaView.firstCanvasInit = true;
        WorkAreaView.DRAW_MODE = false;
        WorkAreaView.isImageSelected = false;
        WorkAreaView.lookAtLastValues = false;
        WorkAreaView.isFirstText = true;
    }
}
