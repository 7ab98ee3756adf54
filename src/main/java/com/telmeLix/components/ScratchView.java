package com.telmeLix.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * Color splash area: shows the gray {@link #tmpBitmap} stretched over the view; where the user
 * paints, the colour {@link #startBitmap} comes back. Strokes are drawn through {@link #c} onto
 * the mask {@link #bmpForCanvas}; the eraser clears the mask again, so gray comes back.
 * All bitmaps have the same size; touches are mapped from view to bitmap pixels.
 */
public class ScratchView extends View {

    /** Gray picture shown where nothing is painted. */
    public Bitmap tmpBitmap;
    /** Colour picture shown where the mask is painted. */
    public Bitmap startBitmap;
    /** The mask the strokes are drawn on, and its canvas. */
    public Bitmap bmpForCanvas;
    /**
     * Canvas on bmpForCanvas. While it is null, onDraw draws nothing and touches are not taken.
     */
    public Canvas c;
    /** The composed picture (gray, with colour through the mask), and its canvas. */
    public Bitmap mFillCache;
    public Canvas mFillCanvas;

    /**
     * paths and paints are parallel lists: the paint at index i draws the path at index i. The
     * same holds for the undone lists, and every add or remove changes both lists of a pair.
     */
    public ArrayList<Path> paths = new ArrayList<>();
    public ArrayList<Paint> paints = new ArrayList<>();
    public ArrayList<Path> undonePaths = new ArrayList<>();
    public ArrayList<Paint> undonePaints = new ArrayList<>();

    /** True while erasing (gray is painted back). */
    public boolean eraser = false;
    /** When true the next draw clears the mask and replays every stroke. */
    public boolean drawAll = true;
    /** Set by the activity on a new size; the view reads its size on every draw. */
    public boolean firstSizeChanged = true;

    /**
     * Stays 10 until setDraw, setErase or setScratchWidth sets another width.
     */
    private float scratchWidth = 10;
    private Path mPath;
    private Paint mPaint;
    private float lastX, lastY;
    /** The mask the strokes were last replayed on. */
    private Bitmap drawnMask;
    private final Paint srcIn = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public ScratchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        srcIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setScratchWidth(float width) {
        scratchWidth = width;
    }

    public void setDraw() {
        eraser = false;
        scratchWidth = TelmeLix.CURRENT_BRUSH_STROKE;
    }

    public void setErase() {
        eraser = true;
        scratchWidth = TelmeLix.CURRENT_ERASE_STROKE;
    }

    public void onClickUndo() {
        if (paths.size() > 0) {
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            drawAll = true;
            invalidate();
        }
    }

    public void onClickRedo() {
        if (undonePaths.size() > 0) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            drawAll = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is composed until both pictures and the mask canvas are set.
        if (tmpBitmap == null || startBitmap == null || c == null)
            return;
        // A new picture (another photo) gets a cache of its size and the strokes replayed on it.
        if (mFillCache == null || mFillCache.getWidth() != tmpBitmap.getWidth() || mFillCache.getHeight() != tmpBitmap.getHeight()) {
            // The old cache is recycled before it is replaced.
            if (mFillCache != null)
                mFillCache.recycle();
            mFillCache = Bitmap.createBitmap(tmpBitmap.getWidth(), tmpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mFillCanvas = new Canvas(mFillCache);
        }
        // Replays on undo or redo, and when bmpForCanvas was swapped, since strokes drawn on the
        // old mask are not on the new one.
        if (drawAll || bmpForCanvas != drawnMask) {
            drawnMask = bmpForCanvas;
            bmpForCanvas.eraseColor(Color.TRANSPARENT);
            for (int i = 0; i < paths.size(); i++)
                c.drawPath(paths.get(i), paints.get(i));
            drawAll = false;
        }
        // Gray first, then the colour picture kept only where the mask is painted.
        mFillCanvas.drawBitmap(tmpBitmap, 0, 0, null);
        // Inside this layer SRC_IN keeps the colour picture only where the mask has alpha. The
        // gray picture below the layer is left as it was.
        int layer = mFillCanvas.saveLayer(null, null);
        mFillCanvas.drawBitmap(bmpForCanvas, 0, 0, null);
        // Stretched to the cache size, so a colour picture of another size still lines up with the
        // gray one.
        mFillCanvas.drawBitmap(startBitmap, null, new Rect(0, 0, mFillCache.getWidth(), mFillCache.getHeight()), srcIn);
        mFillCanvas.restoreToCount(layer);
        canvas.drawBitmap(mFillCache, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (c == null)
            return false;
        // View pixels to bitmap pixels.
        float x = event.getX() * bmpForCanvas.getWidth() / getWidth();
        float y = event.getY() * bmpForCanvas.getHeight() / getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath = new Path();
                mPath.moveTo(x, y);
                // A dot even when the finger does not move.
                mPath.lineTo(x + 0.1f, y);
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(scratchWidth);
                mPaint.setColor(Color.BLACK);
                if (eraser)
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // A new stroke ends the redo history.
                undonePaths.clear();
                undonePaints.clear();
                paths.add(mPath);
                paints.add(mPaint);
                // Drawn straight onto the mask, so the stroke shows without replaying every path.
                c.drawPath(mPath, mPaint);
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves through the previous point to the midpoint between it and the new one,
                // which smooths the line. lineTo on ACTION_UP adds the last half segment.
                mPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                c.drawPath(mPath, mPaint);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                c.drawPath(mPath, mPaint);
                // Lets the splash footer show the undo/redo state of the new stroke.
                ((EditorActivity) getContext()).checkIfSpecificTypeIsSelect();
                break;
        }
        // The point kept here is the control point of the next quadTo.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Releases the bitmaps and the strokes.
     */
    public void onStop() {
        // After this the view draws nothing and ignores touches until new bitmaps and a new c are
        // set.
        for (Bitmap b : new Bitmap[]{tmpBitmap, startBitmap, bmpForCanvas, mFillCache})
            if (b != null)
                b.recycle();
        tmpBitmap = startBitmap = bmpForCanvas = mFillCache = null;
        c = null;
        paths.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
    }
}
