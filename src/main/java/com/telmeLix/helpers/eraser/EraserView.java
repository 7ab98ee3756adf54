package com.telmeLix.helpers.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.helpers.floodFill.FloodFillThread;

import java.util.ArrayList;

/**
 * Background eraser area. Every step (a brush stroke, a flood fill, a color fill) is drawn through
 * {@link #c} onto the mask {@link #bmpForCanvas}, opaque where the picture is erased; the restore
 * brush clears the mask again, so the pixels of {@link #startBitmap} come back.
 * {@link #tmpBitmap} is the picture as shown: startBitmap without the masked pixels.
 * All bitmaps have the same size; touches are mapped from view to bitmap pixels.
 * Steps are undone by replaying the others on a cleared mask.
 */
public class EraserView extends View {

    /**
     * Told about strokes and fills, which the screen keeps on its undo stack. A fill that took
     * effect (also a redone one) is reported with nothingChanged false.
     */
    public interface EraseInterface {
        void touchStart(float x, float y);

        void touchUp();

        void successFlood(boolean nothingChanged);

        void successColorFill(boolean nothingChanged);
    }

    /** The picture as loaded; restoring brings its pixels back. */
    public Bitmap startBitmap;
    /** The picture as shown, with the erased pixels transparent. */
    public Bitmap tmpBitmap;
    /** The mask, opaque where the picture is erased, and its canvas. */
    public Bitmap bmpForCanvas;
    public Canvas c;
    /** A fill paints its region here before it goes onto the mask. */
    public Bitmap colorFlood;

    /** Shows the brush circle. */
    public boolean enableDrawCircles = true;
    /** A tap clears the region around the tapped pixel of about its color. */
    public boolean floodFill = false;
    /** A tap clears every pixel of about the tapped color. */
    public boolean colorFill = false;
    /** True while restoring (setErase), false while erasing (setDraw). */
    public boolean eraser = false;
    /** Set by the screen to redraw; every step already shows as it is made. */
    public boolean drawAll = true;
    /** Display density; the brush width is in dp. */
    public float scale;
    /** The brush works OFFSET view pixels above the finger. */
    public int OFFSET = 0;

    /** The flood fill running now, or null. */
    public FloodFillThread floodFillThread;

    private EraseInterface listener;
    /**
     * Order matters: undo replays these from first to last on a cleared mask.
     */
    private final ArrayList<Step> steps = new ArrayList<>();
    /**
     * Cleared by every new stroke or fill.
     */
    private final ArrayList<Step> undoneSteps = new ArrayList<>();
    private Step currentStep;
    private float scratchWidth = 10;
    private float lastX, lastY;
    private float circleX, circleY;
    private final Paint dstOut = new Paint();
    private final Paint regionPaint = new Paint();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * One undoable step: a stroke (path and paint) or a fill (region, an alpha bitmap).
     */
    private static class Step {
        Path path;
        Paint paint;
        Bitmap region;
    }

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scale = context.getResources().getDisplayMetrics().density;
        // DST_OUT keeps the destination only where the source is transparent, so drawing the mask
        // through it removes the picture wherever the mask is opaque.
        dstOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // Opaque black, because an alpha-only region bitmap is drawn in the paint's colour. Each
        // region pixel's alpha then becomes mask alpha.
        regionPaint.setColor(Color.BLACK);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * scale);
        circlePaint.setColor(0xFF119BFA);
    }

    public void setListener(EraseInterface listener) {
        this.listener = listener;
    }

    /**
     * Brush width in dp.
     */
    public void setScratchWidth(float width) {
        scratchWidth = width;
    }

    /**
     * The brush erases.
     */
    public void setDraw() {
        eraser = false;
    }

    /**
     * The brush restores the original pixels.
     */
    public void setErase() {
        eraser = true;
    }

    public void onClickUndo() {
        if (steps.size() > 0) {
            // Strokes and fills share one history, so undo removes whichever came last.
            undoneSteps.add(steps.remove(steps.size() - 1));
            // The mask is cleared and the other steps replayed.
            bmpForCanvas.eraseColor(Color.TRANSPARENT);
            for (Step step : steps) {
                drawStep(step);
            }
            compose();
            invalidate();
        }
    }

    public void requestUndoFloodFill() {
        // A fill is a step just like a stroke, so undoing it is a plain undo.
        onClickUndo();
    }

    public void requestUndoColorFill() {
        onClickUndo();
    }

    /**
     * Redoes the last undone step; false when there is none.
     */
    public boolean onClickRedo() {
        if (undoneSteps.size() > 0) {
            apply(undoneSteps.remove(undoneSteps.size() - 1));
            return true;
        }
        return false;
    }

    /**
     * The redone fill is reported like a new one; the screen then drops its redo history, and so
     * does this view.
     */
    public void requestRedoFloodFill() {
        if (onClickRedo()) {
            undoneSteps.clear();
            listener.successFlood(false);
        }
    }

    public void requestRedoColorFill() {
        if (onClickRedo()) {
            undoneSteps.clear();
            listener.successColorFill(false);
        }
    }

    /**
     * Adds the step and draws it onto the mask and the shown picture.
     */
    private void apply(Step step) {
        steps.add(step);
        drawStep(step);
        compose();
        invalidate();
    }

    private void drawStep(Step step) {
        if (step.region != null) {
            c.drawBitmap(step.region, 0, 0, regionPaint);
        } else {
            c.drawPath(step.path, step.paint);
        }
    }

    /**
     * tmpBitmap = startBitmap with the masked pixels cleared.
     */
    private void compose() {
        // Without alpha the cleared pixels could not show as transparent.
        tmpBitmap.setHasAlpha(true);
        // Cleared first so that pixels restored since the last compose come from startBitmap and
        // do not keep old content.
        tmpBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(tmpBitmap);
        canvas.drawBitmap(startBitmap, 0, 0, null);
        canvas.drawBitmap(bmpForCanvas, 0, 0, dstOut);
    }

    /**
     * A fill that took effect: its region (in colorFlood) becomes a step on the mask.
     */
    private void addFill() {
        Step step = new Step();
        // extractAlpha makes a new bitmap holding only the shape, so colorFlood can be reused by
        // the next fill.
        step.region = colorFlood.extractAlpha();
        // A new fill ends the redo history, as a new stroke does.
        undoneSteps.clear();
        apply(step);
    }

    private void startFloodFill(int x, int y) {
        int w = tmpBitmap.getWidth();
        int h = tmpBitmap.getHeight();
        // Cleared so the previous fill's region is not added again.
        colorFlood.eraseColor(Color.TRANSPARENT);
        floodFillThread = new FloodFillThread(this, tmpBitmap, colorFlood, new Point(x, y),
                Color.BLACK, tmpBitmap.getPixel(x, y), new int[w * h], false);
        // floodFillThread stays set until onFloodFillDone, and taps are ignored during that time.
        floodFillThread.start();
    }

    /**
     * Called on the UI thread when the flood fill has put its region (count pixels) in colorFlood.
     */
    public void onFloodFillDone(int count) {
        floodFillThread = null;
        // The view was stopped while the fill ran and its bitmaps are released, so the result is
        // dropped.
        if (c == null) {
            return;
        }
        // An empty region adds no step and is reported as nothing changed.
        if (count > 0) {
            addFill();
            listener.successFlood(false);
        } else {
            listener.successFlood(true);
        }
    }

    private void fillColor(int x, int y) {
        int w = tmpBitmap.getWidth();
        int h = tmpBitmap.getHeight();
        int[] pixels = new int[w * h];
        tmpBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int seedColor = pixels[y * w + x];
        if (Color.alpha(seedColor) == 0) {
            // Already erased: nothing to clear.
            listener.successColorFill(true);
            return;
        }
        // Every pixel is tested, whether connected to the tap or not. Matches become opaque black
        // in the region and everything else becomes transparent.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = FloodFillThread.isSimilar(pixels[i], seedColor) ? Color.BLACK : Color.TRANSPARENT;
        }
        // colorFlood must be w x h, the size of tmpBitmap, or setPixels throws.
        colorFlood.setPixels(pixels, 0, w, 0, 0, w, h);
        addFill();
        listener.successColorFill(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The brush circle starts in the middle.
        circleX = w / 2f;
        circleY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the screen has set the bitmaps.
        if (tmpBitmap == null) {
            return;
        }
        // The bitmap is stretched over the whole view; touches are mapped back with the same
        // ratios.
        canvas.drawBitmap(tmpBitmap, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        if (enableDrawCircles) {
            // The radius is half the brush width in view pixels: 20 dp at density 2 gives a 20 px
            // radius.
            canvas.drawCircle(circleX, circleY, scratchWidth * scale / 2, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Bitmaps not set yet or already released: the touch is not taken.
        if (c == null) {
            return false;
        }
        // Example: a 1000 px wide bitmap in a 500 px wide view gives toBitmapX 2, so a touch at
        // 100 hits pixel 200.
        float toBitmapX = (float) bmpForCanvas.getWidth() / getWidth();
        float toBitmapY = (float) bmpForCanvas.getHeight() / getHeight();

        if (floodFill || colorFill) {
            // A tap on the pixel under the finger; taps during a running flood fill are ignored.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN && floodFillThread == null) {
                int x = (int) (event.getX() * toBitmapX);
                int y = (int) (event.getY() * toBitmapY);
                if (floodFill) {
                    startFloodFill(x, y);
                } else {
                    fillColor(x, y);
                }
            }
            // In fill mode moves and other actions are still consumed, so no stroke starts.
            return true;
        }

        // The brush is OFFSET above the finger.
        circleX = event.getX();
        circleY = event.getY() - OFFSET;
        float x = circleX * toBitmapX;
        float y = circleY * toBitmapY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStep = new Step();
                currentStep.path = new Path();
                currentStep.path.moveTo(x, y);
                // A dot even when the finger does not move.
                currentStep.path.lineTo(x + 0.1f, y);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setStrokeCap(Paint.Cap.ROUND);
                // dp to view pixels, then to bitmap pixels with the x ratio. Example: 20 dp at
                // density 2 with toBitmapX 2 gives 80 px.
                paint.setStrokeWidth(scratchWidth * scale * toBitmapX);
                paint.setColor(Color.BLACK);
                if (eraser) {
                    // CLEAR wipes the mask under the stroke, so the picture's own pixels come
                    // back.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                currentStep.paint = paint;
                // A new stroke ends the redo history.
                undoneSteps.clear();
                // Drawn at once so a simple tap shows right away.
                c.drawPath(currentStep.path, paint);
                compose();
                listener.touchStart(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // The last point is the control point and the midpoint to the new point is the
                // end, which smooths the line.
                currentStep.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                c.drawPath(currentStep.path, currentStep.paint);
                compose();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                currentStep.path.lineTo(x, y);
                c.drawPath(currentStep.path, currentStep.paint);
                // Only a finished stroke joins the history; undo and redo work on finished steps.
                steps.add(currentStep);
                currentStep = null;
                compose();
                listener.touchUp();
                break;
        }
        // Kept in bitmap pixels for the next quadTo.
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }

    /**
     * Releases the bitmaps.
     */
    public void onStop() {
        // A null tmpBitmap means the bitmaps were never set or are already released, so a second
        // call does nothing. When tmpBitmap is set, the other three must be set too.
        if (tmpBitmap != null) {
            tmpBitmap.recycle();
            startBitmap.recycle();
            bmpForCanvas.recycle();
            colorFlood.recycle();
        }
        tmpBitmap = null;
        // A null c makes touches and a late flood-fill result do nothing.
        c = null;
    }
}
