package com.telmeLix.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * A colour filter given as a ColorMatrix and applied on the CPU. The plain filter is the
 * identity: the picture comes back unchanged.
 */
public class GPUImageFilter {

    /**
     * Read at every apply, so a change to this matrix shows in the next apply.
     */
    protected final ColorMatrix matrix;

    public GPUImageFilter() {
        this(new ColorMatrix());
    }

    public GPUImageFilter(ColorMatrix matrix) {
        this.matrix = matrix;
    }

    /** Returns a new ARGB_8888 bitmap: the source drawn through the colour matrix. */
    public Bitmap apply(Bitmap source) {
        // Always ARGB_8888 whatever the source config, so alpha is kept.
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        // Drawn at (0, 0) at the same size, so pixels map one to one.
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
