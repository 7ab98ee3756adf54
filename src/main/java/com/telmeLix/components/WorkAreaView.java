package com.telmeLix.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.helpers.MultiTouchControllerForFace;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * The editor's work area: photos, stickers and texts (items) that are moved, scaled and rotated
 * by touch, a drawing layer over them, and an optional frame over everything. Items are drawn in
 * list order, the selected one with an outline. In DRAW_MODE touches draw or erase strokes on
 * the drawing layer instead.
 */
public class WorkAreaView extends View implements MultiTouchControllerForFace.MultiTouchObjectCanvas<WorkAreaView.Img> {

    /**
     * Static, so these flags are shared by every instance and outlive the view.
     */
    public static boolean lookAtLastValues, firstCanvasInit = true, DRAW_MODE, isImageSelected, isFirstText = true;
    /** Placement of the next added item when lookAtLastValues is set; lastAngle in radians. */
    public static float lastX, lastY, lastScaleX = 1, lastScaleY = 1, lastAngle;

    /**
     * Items are drawn in list order, so the last one is on top. itemAt checks the items from the
     * end, so a touch hits the topmost item first.
     */
    public ArrayList<Img> images = new ArrayList<>();

    /** Drawing layer: a transparent bitmap of the view size, and the strokes drawn on it. */
    public Canvas mCanvas;
    private Bitmap layer;
    /**
     * paths and paints, like undonePaths and undonePaints, are parallel lists: index i of one goes
     * with index i of the other.
     */
    public ArrayList<Path> paths = new ArrayList<>();
    public ArrayList<Path> undonePaths = new ArrayList<>();
    public ArrayList<Paint> paints = new ArrayList<>();
    public ArrayList<Paint> undonePaints = new ArrayList<>();
    private boolean erase;
    private float touchX, touchY;

    private Bitmap frame;
    private Img selected;
    private OnSelectListener listener;
    /**
     * The controller reads and writes items through getDraggableObjectAtPoint,
     * getPositionAndScale, setPositionAndScale and selectObject below.
     */
    private final MultiTouchControllerForFace<Img> multiTouchController = new MultiTouchControllerForFace<>(this);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Turns dp into pixels: a 2 dp outline, a 20 dp offset for copies and 40 dp text.
     */
    private final float density;

    public WorkAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * density);
        outlinePaint.setColor(Color.CYAN);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Adds an item (resourceType 0 sticker, 1 photo, 2 text) and selects it. It goes at the
     * last* values when lookAtLastValues is set (the flag is then cleared), else at the centre,
     * fitted into half the view. The id is not used.
     */
    public void addImage(Bitmap bitmap, int resourceType, int id) {
        add(new Img(bitmap, resourceType));
    }

    /** Adds a text item drawn with the current TelmeLix font, colour and outline. */
    public void addText(String text) {
        Img img = new Img(renderText(text), 2);
        img.text = text;
        add(img);
    }

    private void add(Img img) {
        // The last values are used once: the flag is cleared, so only the next item takes them.
        if (lookAtLastValues) {
            img.x = lastX;
            img.y = lastY;
            img.scaleX = lastScaleX;
            img.scaleY = lastScaleY;
            img.angle = lastAngle;
            lookAtLastValues = false;
        } else {
            place(img);
        }
        images.add(img);
        // The listener hears of this only when the selection really changes.
        select(img, false);
    }

    public int getNumOfImages() {
        return images.size();
    }

    /** Selects the last item of the given type, if there is one. */
    public void selectLastImageByType(int resourceType) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).resourceType == resourceType) {
                select(images.get(i), false);
                return;
            }
        }
    }

    public Img getSelected() {
        return selected;
    }

    /** Clears the selection (e.g. before the work area is saved, so no outline is drawn). */
    public void nothingSelected() {
        select(null, false);
    }

    /** Replaces the selected item's picture (a filter result), keeping its size on screen. */
    public void setSelectedBitmap(Bitmap bitmap) {
        // A selection is required. For example, a 1000 px wide picture at scale 0.5 replaced by a
        // 500 px one gets scale 1.0, and stays 500 px wide on screen.
        selected.scaleX *= (float) selected.bitmap.getWidth() / bitmap.getWidth();
        selected.scaleY *= (float) selected.bitmap.getHeight() / bitmap.getHeight();
        selected.bitmap = bitmap;
        invalidate();
    }

    /** Mirrors the selected item's picture left-right (horizontal) or top-bottom. */
    public void flipSelected(boolean horizontal) {
        if (selected == null) return;
        Matrix m = new Matrix();
        // A scale of -1 on one axis. createBitmap moves the mirrored result back to (0, 0) in a
        // bitmap of the same size.
        m.setScale(horizontal ? -1 : 1, horizontal ? 1 : -1);
        Bitmap b = selected.bitmap;
        // The old picture is left as it is, since a duplicate may still share it.
        selected.bitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, false);
        invalidate();
    }

    /** Adds a copy of the selected item a little below and right of it, and selects the copy. */
    public void duplicateSelected() {
        if (selected == null) return;
        // The copy shares the bitmap object with the original. Flip, filter and text refresh
        // replace the reference, so they change only one of the two.
        Img copy = new Img(selected.bitmap, selected.resourceType);
        copy.text = selected.text;
        copy.x = selected.x + 20 * density;
        copy.y = selected.y + 20 * density;
        copy.scaleX = selected.scaleX;
        copy.scaleY = selected.scaleY;
        copy.angle = selected.angle;
        images.add(copy);
        select(copy, false);
    }

    public void removeSelected() {
        // With nothing selected the list is unchanged. The listener gets -1 only if something was
        // selected before.
        images.remove(selected);
        select(null, false);
    }

    public void removeAllImages() {
        images.clear();
        select(null, false);
    }

    /** Draws the selected text item again from TelmeLix.CURRENT_TEXT and the current style. */
    public void refreshSelectedText() {
        // Applies only to text items.
        if (selected == null || selected.resourceType != 2) return;
        selected.text = TelmeLix.CURRENT_TEXT;
        selected.bitmap = renderText(selected.text);
        invalidate();
    }

    /** Frame drawn over everything, stretched to the view; null for none. */
    public void setFrame(Bitmap frame) {
        this.frame = frame;
        invalidate();
    }

    /** Next strokes draw in TelmeLix.CURRENT_DRAW_COLOR. */
    public void setDraw() {
        erase = false;
    }

    /** Next strokes erase the drawing layer. */
    public void setErase() {
        erase = true;
    }

    public void onClickUndo() {
        if (paths.isEmpty()) return;
        undonePaths.add(paths.remove(paths.size() - 1));
        undonePaints.add(paints.remove(paints.size() - 1));
        redrawLayer();
    }

    public void onClickRedo() {
        if (undonePaths.isEmpty()) return;
        paths.add(undonePaths.remove(undonePaths.size() - 1));
        paints.add(undonePaints.remove(undonePaints.size() - 1));
        redrawLayer();
    }

    public void clearDrawing() {
        paths.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
        redrawLayer();
    }

    /**
     * Needs mCanvas, which exists only after the view has had a non-zero size.
     */
    private void redrawLayer() {
        // CLEAR wipes the whole layer to transparent before the kept strokes are replayed.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for (int i = 0; i < paths.size(); i++) {
            mCanvas.drawPath(paths.get(i), paints.get(i));
        }
        invalidate();
    }

    private void select(Img img, boolean alwaysNotify) {
        // A reference comparison, so selecting a duplicate counts as a change.
        boolean changed = img != selected;
        selected = img;
        if (img != null && img.resourceType == 2) {
            // The text dialog and refreshSelectedText work on the selected text.
            TelmeLix.CURRENT_TEXT = img.text;
        }
        // alwaysNotify makes a touch on the item that is already selected notify the listener
        // anyway.
        if ((changed || alwaysNotify) && listener != null) {
            listener.onSelected(img == null ? -1 : img.resourceType);
        }
        invalidate();
    }

    /** Centre of the view, fitted into half of it (texts are not enlarged). */
    private void place(Img img) {
        // For example, a 400x300 picture in a 1080x1920 view gets min(540/400, 960/300) = 1.35. A
        // text item is capped at 1.
        float scale = Math.min(getWidth() / 2f / img.bitmap.getWidth(), getHeight() / 2f / img.bitmap.getHeight());
        if (img.resourceType == 2) scale = Math.min(scale, 1);
        img.x = getWidth() / 2f;
        img.y = getHeight() / 2f;
        img.scaleX = img.scaleY = scale;
        img.angle = 0;
    }

    private Bitmap renderText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface(getContext(), TelmeLix.CURRENT_FONT));
        paint.setTextSize(40 * density);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        // Room for the outer half of the outline stroke plus 2 px.
        float pad = TelmeLix.CURRENT_OUTLINE_WIDTH + 2;
        // split drops trailing empty lines. A text of only newlines gives no lines, and then a
        // blank bitmap of the padding size.
        String[] lines = text.split("\n");
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // For example, a width of 200.3 with pad 5 gives ceil(210.3) + 1 = 212 px.
        Bitmap b = Bitmap.createBitmap((int) Math.ceil(width + 2 * pad) + 1, (int) Math.ceil(lines.length * lineHeight + 2 * pad) + 1,
                Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (int i = 0; i < lines.length; i++) {
            float y = pad - fm.ascent + i * lineHeight;
            // The outline is a stroke twice its width under the fill, so its outer half shows.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * TelmeLix.CURRENT_OUTLINE_WIDTH);
            paint.setColor(TelmeLix.CURRENT_OUTLINE_COLOR);
            c.drawText(lines[i], pad, y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(TelmeLix.CURRENT_TEXT_COLOR);
            c.drawText(lines[i], pad, y, paint);
        }
        return b;
    }

    /** A font name ending in .ttf is a file in assets/fonts/, any other a system family. */
    public static Typeface typeface(Context context, String font) {
        // Asset fonts are loaded from the fonts/ folder.
        return font.endsWith(".ttf") ? Typeface.createFromAsset(context.getAssets(), "fonts/" + font)
                : Typeface.create(font, Typeface.NORMAL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // createBitmap throws on a zero width or height, so such sizes are skipped.
        if (w == 0 || h == 0) return;
        // A new layer for the new size; strokes kept from before are drawn on it again.
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(layer);
        redrawLayer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Order: items, then the drawing layer, then the frame, then the outline on top, so the
        // frame never hides the selection.
        for (Img img : images) {
            canvas.drawBitmap(img.bitmap, img.matrix(), bitmapPaint);
        }
        if (layer != null) {
            canvas.drawBitmap(layer, 0, 0, null);
        }
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        }
        if (selected != null) {
            // The four corners go through the item's matrix, so the outline follows rotation and
            // scale.
            float w = selected.bitmap.getWidth(), h = selected.bitmap.getHeight();
            float[] pts = {0, 0, w, 0, w, h, 0, h};
            selected.matrix().mapPoints(pts);
            Path outline = new Path();
            outline.moveTo(pts[0], pts[1]);
            outline.lineTo(pts[2], pts[3]);
            outline.lineTo(pts[4], pts[5]);
            outline.lineTo(pts[6], pts[7]);
            outline.close();
            canvas.drawPath(outline, outlinePaint);
        }
    }

    /**
     * In DRAW_MODE a drag draws a stroke. Otherwise a touch that starts on no item clears the
     * selection and is not taken, so views under the work area get it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DRAW_MODE) {
            drawTouch(event);
            return true;
        }
        // Returning false on ACTION_DOWN means this view gets no further events of that gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && itemAt(event.getX(), event.getY()) == null) {
            nothingSelected();
            return false;
        }
        return multiTouchController.onTouchEvent(event);
    }

    private void drawTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            if (erase) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                paint.setStrokeWidth(TelmeLix.CURRENT_ERASE_STROKE);
            } else {
                paint.setColor(TelmeLix.CURRENT_DRAW_COLOR);
                paint.setStrokeWidth(TelmeLix.CURRENT_BRUSH_STROKE);
            }
            Path path = new Path();
            path.moveTo(x, y);
            // A zero-length segment, so a tap still leaves a round-capped dot.
            path.lineTo(x, y);
            paths.add(path);
            paints.add(paint);
            // A new stroke ends the redo history.
            undonePaths.clear();
            undonePaints.clear();
            mCanvas.drawPath(path, paint);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
            Paint paint = paints.get(paints.size() - 1);
            paths.get(paths.size() - 1).lineTo(x, y);
            // Only the new piece is drawn; with round caps the pieces join like the whole path.
            mCanvas.drawLine(touchX, touchY, x, y, paint);
        }
        // This point is the start of the next segment drawn on ACTION_MOVE.
        touchX = x;
        touchY = y;
        invalidate();
    }

    private Img itemAt(float x, float y) {
        for (int i = images.size() - 1; i >= 0; i--) {
            if (images.get(i).contains(x, y)) {
                return images.get(i);
            }
        }
        return null;
    }

    public Img getDraggableObjectAtPoint(MultiTouchControllerForFace.PointInfo touchPoint) {
        return itemAt(touchPoint.getX(), touchPoint.getY());
    }

    public void getPositionAndScale(Img img, MultiTouchControllerForFace.PositionAndScale objPosAndScaleOut) {
        // Uniform scale from scaleX; scaleY keeps its ratio to it.
        objPosAndScaleOut.set(img.x, img.y, true, img.scaleX, false, img.scaleX, img.scaleY, true, img.angle);
    }

    public boolean setPositionAndScale(Img img, MultiTouchControllerForFace.PositionAndScale newImgPosAndScale, MultiTouchControllerForFace.PointInfo touchPoint) {
        img.x = newImgPosAndScale.getXOff();
        img.y = newImgPosAndScale.getYOff();
        // Keeps the ratio of scaleY to scaleX. For example, with scaleX 0.5 and scaleY 1, a pinch
        // to scale 1.0 gives scaleY 1 * 1.0 / 0.5 = 2.
        img.scaleY = newImgPosAndScale.getScaleY() * newImgPosAndScale.getScale() / newImgPosAndScale.getScaleX();
        img.scaleX = newImgPosAndScale.getScale();
        img.angle = newImgPosAndScale.getAngle();
        invalidate();
        return true;
    }

    /** Selects the item a touch starts on; null (end of a gesture) keeps the selection. */
    public void selectObject(Img img, MultiTouchControllerForFace.PointInfo touchPoint) {
        if (img != null) {
            select(img, true);
        }
    }

    /**
     * An item: its picture, centre, scales and angle (radians). Texts keep their text.
     */
    public class Img {
        /** 0 sticker, 1 photo, 2 text. */
        public int resourceType;
        public Bitmap bitmap;
        public String text;
        float x, y, scaleX = 1, scaleY = 1, angle;
        /**
         * The matrix is reused: every matrix() call overwrites it, so a caller must not hold it
         * across changes to the item.
         */
        private final Matrix matrix = new Matrix();

        Img(Bitmap bitmap, int resourceType) {
            this.bitmap = bitmap;
            this.resourceType = resourceType;
        }

        /** Bitmap pixels to view pixels. */
        Matrix matrix() {
            // The picture's centre goes to the origin, then it is scaled, rotated about that
            // centre and moved to (x, y). For example, a 200x100 picture at scale 1, angle 0 and
            // (500, 400) has its corner (0, 0) at (400, 350).
            matrix.setTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
            matrix.postScale(scaleX, scaleY);
            matrix.postRotate((float) Math.toDegrees(angle));
            matrix.postTranslate(x, y);
            return matrix;
        }

        /** Whether the view point lies on the (rotated) picture. */
        boolean contains(float px, float py) {
            Matrix inverse = new Matrix();
            // A zero scale makes the matrix singular, and then the item is never hit.
            if (!matrix().invert(inverse)) return false;
            float[] p = {px, py};
            inverse.mapPoints(p);
            // The edges count as inside.
            return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
        }
    }

    public interface OnSelectListener {
        /** resourceType of the selected item, -1 when nothing is selected. */
        void onSelected(int resourceType);
    }
}
