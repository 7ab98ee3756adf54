package com.telmeLix.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The face area of the select screen: the photo's face markers (SwapFaceArea) fed by the face
 * detection of FaceOverlayView. Its Img is SwapFaceArea.Img.
 */
public class FaceArea extends SwapFaceArea {

    public FaceArea(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after the SwapFaceArea constructor, and hands this view to setFaceArea as its own
        // face area.
        setFaceArea(this);
    }
}
