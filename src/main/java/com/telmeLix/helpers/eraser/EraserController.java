package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;

/**
 * State of the background eraser flow shared by its screens: the chosen background, the edit
 * round trip between the eraser editor and the eraser, and the cut-out picture.
 */
public class EraserController {

    /**
     * Background under the cut-out: 0 color, 1 pattern, 2 none, 3 photo (set by the background choice).
     */
    public static int CURRENT_BGD_SELECTED = 0;
    /**
     * The chosen color (CURRENT_BGD_SELECTED 0) or pattern drawable id (1).
     */
    public static int CURRENT_BACKGROUND;
    /**
     * True while the eraser is open from the eraser editor's edit button.
     */
    public static boolean CLICKED_ON_EDIT = false;
    /**
     * Set by the eraser when it returns to the editor; the editor then shows the new cut-out.
     */
    public static boolean BACK_FROM_EDIT = false;

    private static EraserController myInstance;

    /**
     * The cut-out: the picture with its erased pixels transparent.
     */
    public Bitmap erasedImage;

    /**
     * Created on first use and not synchronized. erasedImage lasts across screens for as long as
     * the process lives.
     */
    public static EraserController getMyInstance() {
        if (myInstance == null) {
            myInstance = new EraserController();
        }
        return myInstance;
    }

    /**
     * Private, so getMyInstance is the only way to get one.
     */
    private EraserController() {
    }
}
