package com.telmeLix.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Applies a {@link GPUImageFilter} to a picture. The work is done on the CPU, so the surface view
 * handed over is not used.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter;

    /**
     * The context is not kept, since nothing here needs it.
     */
    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap; the picture given to setImage is left as it was. */
    public Bitmap getBitmapWithFilterApplied() {
        // setFilter and setImage must be called first, since there is no default filter or
        // picture.
        return filter.apply(image);
    }
}
