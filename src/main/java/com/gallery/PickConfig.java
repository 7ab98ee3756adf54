package com.gallery;

/**
 * Pick modes of the photo picker (CustomPickPhotoView.setup).
 */
public class PickConfig {
    /** A tap picks one photo and reports it at once (itemSingleClicked). */
    public static final int MODE_SINGLE_PICK = 1;
    /** Taps select and deselect photos, up to the maximum. */
    public static final int MODE_MULTIP_PICK = 2;
}
