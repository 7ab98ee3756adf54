package com.telmeLix.gpuimage;

/**
 * Gray picture: the colour matrix with saturation 0.
 */
public class GPUImageGrayscaleFilter extends GPUImageFilter {

    public GPUImageGrayscaleFilter() {
        // Saturation 0 keeps only the brightness of each pixel, so every colour turns into a gray.
        matrix.setSaturation(0);
    }
}
