package com.telmeLix.helpers.collage;

/**
 * Shared state of the collage mask while its slots are found: the mask size, its pixels and which
 * pixels were already visited (an opaque pixel or one already flood filled into a slot).
 */
public class CollageHelper {

    /**
     * Static fields, so only one mask can be scanned at a time.
     */
    public static int maskWidth;
    public static int maskHeight;
    public static int[] pixels;
    public static boolean[] pixelsChecked;
}
