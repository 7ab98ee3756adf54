package com.telmeLix.helpers.faceSwap;

/**
 * Place and turn of one face marker on the select screen, and the index of that marker
 * (realPosition). The swap screen puts another face at this place.
 */
public class FaceProperties {
    public float centerX, centerY;
    public float angle;
    public int realPosition;

    /**
     * Takes every measure of the marker; the swap screen needs only its centre and turn.
     */
    public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY, float angle,
                          float minX, float maxX, float minY, float maxY, int realPosition) {
        // Width, height, scale and the min/max bounds are accepted but not kept; only the centre,
        // the turn and the index are stored.
        this.centerX = centerX;
        this.centerY = centerY;
        this.angle = angle;
        this.realPosition = realPosition;
    }
}
