package com.telmeLix.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holder of a face area. A double tap on a selected face zooms the drawing onto that face (the face
 * at the centre, twice as big, the zoom SwapFaceArea's hit test assumes) and the next one zooms
 * back. Touches reach the face area unchanged.
 */
public class DoubleTapRelativeLayout extends RelativeLayout implements SwapFaceArea.OnSelectInterface {

    float zoomX, zoomY;
    boolean zoomed = false;

    public DoubleTapRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onSelectImage(int imageId) {
    }

    /**
     * Called on every double tap of the face area, which toggles its isZoomed likewise.
     */
    @Override
    public void onDoubleTap(float x, float y, float scale) {
        // Each double tap flips the state, so the taps alternate between zoom in and zoom out. The
        // scale argument is not used.
        zoomed = !zoomed;
        zoomX = x;
        zoomY = y;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        if (zoomed) {
            // Centres the tapped point at double size. For example, a tap at (100, 50) in a
            // 400x300 view is drawn at (200, 150), and every other point is drawn twice as far
            // from it.
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            canvas.scale(2, 2);
            canvas.translate(-zoomX, -zoomY);
        }
        super.dispatchDraw(canvas);
        // This restore matches the save above, so the zoom applies only to the children drawn in
        // between.
        canvas.restore();
    }
}
