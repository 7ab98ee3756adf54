package com.telmeLix.helpers;

/**
 * Gallery helper kept by the photo picker screen (NewMainActivity.mGalleryHelper). The picker
 * itself (com.gallery.views.CustomPickPhotoView) lists and picks the photos, so it holds nothing.
 */
public class GalleryHelper {

    public GalleryHelper() {
    }
}
