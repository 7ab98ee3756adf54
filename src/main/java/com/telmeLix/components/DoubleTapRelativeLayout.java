package com.telmeLix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holder of a face area. A double tap on a selected face zooms the drawing onto that face (the face
 * at the centre, twice as big) and the next one zooms back. Only the drawing is zoomed: touches
 * reach the face area unchanged, and SwapFaceArea maps them back while it is zoomed.
 */
public class DoubleTapRelativeLayout extends RelativeLayout implements SwapFaceArea.OnSelectInterface {

    /**
     * The zoom SwapFaceArea's hit test assumes: it shows the half-size window around the face.
     */
    static final float ZOOM = 2f;
    float zoomX, zoomY;
    boolean zoomed = false;

    public DoubleTapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSelectImage(int imageId) {
    }

    /**
     * Called on every double tap of the face area, which toggles its isZoomed: zoom in onto (x, y),
     * or back out.
     */
    @Override
    public void onDoubleTap(float x, float y, float scale) {
        zoomed = !zoomed;
        zoomX = x;
        zoomY = y;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (zoomed) {
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(ZOOM, ZOOM);
            canvas.translate(-zoomX, -zoomY);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
