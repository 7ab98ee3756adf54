// Stand-in for Play Services Vision (com.google.android.gms.vision.Frame): only the members the app calls.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * An image handed to a detector (the stand-in detector never looks at it).
 */
public class Frame {

    public static class Builder {
        /**
         * The bitmap is ignored here; the real builder keeps it for the detector.
         */
        public Builder setBitmap(Bitmap image) {
            return this;
        }

        public Frame build() {
            return new Frame();
        }
    }
}
