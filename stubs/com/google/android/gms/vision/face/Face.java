// Stand-in for Play Services Vision (com.google.android.gms.vision.face.Face): only the members the app calls.
package com.google.android.gms.vision.face;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * A detected face: top-left position and size in bitmap pixels.
 */
public class Face {
    private final PointF position;
    private final float width, height;
    private final List<Landmark> landmarks = new ArrayList<>();

    public Face(PointF position, float width, float height) {
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public PointF getPosition() {
        return position;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public List<Landmark> getLandmarks() {
        return landmarks;
    }

    /**
     * Always -1, which the real class returns only when this probability was not computed; the eye
     * getters do the same here.
     */
    public float getIsSmilingProbability() {
        return -1;
    }

    public float getIsLeftEyeOpenProbability() {
        return -1;
    }

    public float getIsRightEyeOpenProbability() {
        return -1;
    }

    public float getEulerY() {
        return 0;
    }

    public float getEulerZ() {
        return 0;
    }
}
