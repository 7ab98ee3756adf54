package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap sizing helpers shared by the editors, galleries and face screens.
 */
public class ImageHelper {

    /**
     * Scales the bitmap to fit inside reqWidth x reqHeight, keeping its aspect ratio. Null stays
     * null.
     */
    public static Bitmap scaleToFit(Bitmap bitmap, int reqWidth, int reqHeight) {
        if (bitmap == null || reqWidth <= 0 || reqHeight <= 0) {
            return bitmap;
        }
        // Example: 200x100 into 100x100 gives ratio min(0.5, 1) = 0.5, so the result is 100x50.
        float ratio = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        // Sizes are kept at 1 or more: a 1000x1 bitmap into 10x10 has ratio 0.01 and would round
        // its height to 0.
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Decodes a drawable with the largest power-of-two sample size that keeps it at least
     * reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the size; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        // Example: 4000x3000 with a request of 1000x700. Size 2 gives 2000x1500, size 4 gives
        // 1000x750, and size 8 would give 500 wide, which is too small, so 4 is used.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // Example: 10 dp at density 3 is 30 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
