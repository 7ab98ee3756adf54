// Stand-in for Play Services Vision (com.google.android.gms.vision.Frame): only the members the app calls.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * An image handed to a detector.
 */
public class Frame {
    private Bitmap bitmap;

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap image) {
            frame.bitmap = image;
            return this;
        }

        public Frame build() {
            return frame;
        }
    }
}
