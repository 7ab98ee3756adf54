package com.telmeLix.helpers.faceSwap;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Shared state of the face swap flow: the cut-out faces and their places (select screen), the photo,
 * and the swapped result handed to the editor.
 */
public class FaceSwap {

    /**
     * Made on the first getInstance call and kept for the whole process, so faces and bitmaps stay
     * until clearAllFaces or a reassignment.
     */
    private static FaceSwap instance;

    /**
     * Cut-out faces, upright, each trimmed to its opaque pixels.
     */
    public ArrayList<Bitmap> allFaces = new ArrayList<>();
    /**
     * Place of each marker; after the shuffle entry i is the place face i goes to.
     */
    public ArrayList<FaceProperties> faceProperties = new ArrayList<>();
    public Bitmap backgroundImage;
    public Bitmap finalImage;
    public boolean showTutorial = true;
    public boolean showZoomTutorial = false;
    /**
     * Set by getMaskBorder: top, left, bottom, right of the opaque pixels (bottom and right are
     * exclusive, so right - left is the width).
     */
    public int[] maskBounds = new int[4];

    public static FaceSwap getInstance() {
        if (instance == null) {
            instance = new FaceSwap();
        }
        return instance;
    }

    private FaceSwap() {
    }

    /**
     * Finds the box around the non-transparent pixels of the bitmap and stores it in
     * maskBounds as top, left, bottom, right. A fully transparent bitmap gives its whole size.
     */
    public void getMaskBorder(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // One int per pixel; a 1000x1000 face needs a 4 MB array for this one pass.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int top = h, left = w, bottom = 0, right = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The top byte is alpha; the unsigned shift keeps the sign bit out, so any alpha
                // above 0 counts as opaque.
                if ((pixels[y * w + x] >>> 24) != 0) {
                    if (y < top) top = y;
                    if (x < left) left = x;
                    // Stored one past the pixel: a lone opaque pixel at x = 9 gives left 9, right
                    // 10, width 1.
                    if (y + 1 > bottom) bottom = y + 1;
                    if (x + 1 > right) right = x + 1;
                }
            }
        }
        // Any opaque pixel makes right at least 1, so 0 here means none was found.
        if (right == 0) {
            top = 0;
            left = 0;
            bottom = h;
            right = w;
        }
        maskBounds[0] = top;
        maskBounds[1] = left;
        maskBounds[2] = bottom;
        maskBounds[3] = right;
    }

    /**
     * Recycles the cut-out faces and forgets their places.
     */
    public void clearAllFaces() {
        for (Bitmap face : allFaces) {
            // A recycled bitmap can no longer be drawn, so no screen may still show one of these
            // faces after this call.
            face.recycle();
        }
        allFaces.clear();
        faceProperties.clear();
    }
}
