// Stand-in for Play Services Vision (com.google.android.gms.vision.face.Landmark): only the members the app calls.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

/**
 * A point of interest on a face (eye, nose, ...).
 */
public class Landmark {
    private final PointF position;

    public Landmark(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }
}
