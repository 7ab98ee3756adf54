package com.telmeLix.helpers;

/**
 * Kept by the photo picker screen (NewMainActivity.mGalleryHelper); the picker itself lists and
 * picks the photos, so it holds nothing.
 */
public class GalleryHelper {
}
