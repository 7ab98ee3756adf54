/*
 * Turns a bitmap upright from its EXIF orientation tag, which counts as normal when it is missing.
 * rotateBitmap builds a matrix that undoes the tagged rotation or mirroring and draws a new bitmap
 * through it. A null bitmap returns null, and a normal or unknown tag returns the same bitmap
 * object uncopied.
 */
package com.telmeLix.helpers;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * Turns a photo upright according to its EXIF orientation tag.
 */
public class ExifUtil {

    public static Bitmap rotateBitmap(ExifInterface exif, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // postScale runs after the rotation, so the picture is turned 90 degrees and then
                // mirrored left to right.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // A 90 or 270 degree turn swaps the sides, so a 4000x3000 picture comes back as 3000x4000;
        // filtering smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
