package com.telmeLix.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * Surface view handed to {@link com.telmeLix.gpuimage.GPUImage}; filters run on the CPU, so it
 * never renders anything.
 */
public class GPUImageGLSurfaceView extends GLSurfaceView {

    public GPUImageGLSurfaceView(Context context) {
        // Only the Context constructor exists, so this view cannot be inflated from layout XML.
        super(context);
    }
}
