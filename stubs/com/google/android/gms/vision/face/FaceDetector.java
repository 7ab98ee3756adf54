// Stand-in for Play Services Vision (com.google.android.gms.vision.face.FaceDetector): only the members
// the app calls. The detection model is not on the device, so the detector is never operational
// and finds no faces.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    public static final int ALL_LANDMARKS = 1;
    public static final int ACCURATE_MODE = 1;

    private FaceDetector() {
    }

    /**
     * False: the face model has not been downloaded to this device.
     */
    public boolean isOperational() {
        return false;
    }

    public SparseArray<Face> detect(Frame frame) {
        return new SparseArray<>();
    }

    public void release() {
    }

    /**
     * Every setting is ignored here; the real builder applies them to the detector.
     */
    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setTrackingEnabled(boolean trackingEnabled) {
            return this;
        }

        public Builder setLandmarkType(int landmarkType) {
            return this;
        }

        public Builder setMode(int mode) {
            return this;
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
