package com.gallery.model;

import android.net.Uri;

/**
 * One photo of the device's gallery, as handed to the picker's listeners.
 */
public class Photo {
    /**
     * Photo has no equals override: two Photo objects with the same Uri are different picks.
     */
    private final Uri uri;

    public Photo(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
