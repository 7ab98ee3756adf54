package com.telmeLix.helpers.faceSwap;

/**
 * Place, size and turn of one face marker on the select screen, and the index of that marker
 * (realPosition). The swap screen puts another face at this place.
 */
public class FaceProperties {
    public int width, height;
    public float centerX, centerY;
    public float scaleX, scaleY;
    public float angle;
    public float minX, maxX, minY, maxY;
    public int realPosition;

    public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY, float angle,
                          float minX, float maxX, float minY, float maxY, int realPosition) {
        this.width = width;
        this.height = height;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.realPosition = realPosition;
    }
}
