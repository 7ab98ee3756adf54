package com.telmeLix.helpers.mirror;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Builds the mirrored picture of the mirror editor. One half of the holder shows the photo
 * (scaled to cover that half), the other half is its exact pixel mirror:
 * 1 left half mirrored to the right, 2 right half to the left, 3 top half to the bottom,
 * 4 bottom half to the top. A drag on the holder moves the photo under the mirror line.
 */
public class MirrorsController {

    /**
     * Never set: a picture is built at once, on the UI thread.
     */
    public static boolean CHANGE_IN_PROGRESS = false;

    private Context context;
    private ImageView mirrorView;
    private Bitmap source;
    private Bitmap result;
    private int mirrorType;
    private int width, height;
    /** Offset of the visible part inside the scaled photo, in pixels of the picture. */
    private float offsetX, offsetY;
    private boolean centre;
    private float lastX, lastY;

    /**
     * Drags the photo in the shown half; the mirrored half follows.
     */
    public View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only a move shifts the photo; every event, the down included, records the finger
            // position the next move is measured from.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Moving the finger right moves the photo right, so the window goes left (in
                // picture pixels: the view may be drawn scaled).
                offsetX -= (event.getX() - lastX) * width / v.getWidth();
                offsetY -= (event.getY() - lastY) * height / v.getHeight();
                // Every move event rebuilds the whole picture.
                refreshAll((RelativeLayout) v);
            }
            lastX = event.getX();
            lastY = event.getY();
            // Returning true from the down event is what makes the view deliver the moves that
            // follow.
            return true;
        }
    };

    public MirrorsController(Context context) {
        this.context = context;
    }

    /**
     * Sets the layout (1..numOfMirrors), the photo and the picture size, and puts the picture's
     * view into the holder. The photo starts centred.
     */
    public void setViewByMirrorType(RelativeLayout holder, int mirrorType, Bitmap image, int width, int height) {
        this.mirrorType = mirrorType;
        this.source = image;
        this.width = width;
        this.height = height;
        // Nothing is drawn here; refreshAll must follow and then centres the photo once.
        centre = true;
        // The view is made once; later calls reuse it and ignore the holder passed.
        if (mirrorView == null) {
            mirrorView = new ImageView(context);
            mirrorView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.addView(mirrorView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds the picture again from the current layout, photo and offset and shows it.
     */
    public void refreshAll(RelativeLayout holder) {
        // Any type other than 1 or 2 mirrors top and bottom; 3 and 4 differ only in which half
        // shows the photo.
        boolean horizontal = mirrorType == 1 || mirrorType == 2;
        // The shown half; with an odd size the middle line is its own mirror.
        int halfW = horizontal ? (width + 1) / 2 : width;
        // Width 5 gives halfW 3; column 2 maps to 5-1-2 = 2, itself.
        int halfH = horizontal ? height : (height + 1) / 2;

        // Scale the photo to cover the half, then keep the window inside the photo.
        float s = Math.max((float) halfW / source.getWidth(), (float) halfH / source.getHeight());
        float scaledW = source.getWidth() * s;
        float scaledH = source.getHeight() * s;
        if (centre) {
            offsetX = (scaledW - halfW) / 2f;
            offsetY = (scaledH - halfH) / 2f;
            centre = false;
        }
        // s makes the scaled photo at least as big as the half, so these ranges start at 0 and the
        // window never leaves the photo.
        offsetX = Math.max(0, Math.min(offsetX, scaledW - halfW));
        offsetY = Math.max(0, Math.min(offsetY, scaledH - halfH));

        Bitmap half = Bitmap.createBitmap(halfW, halfH, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.setScale(s, s);
        // Translated after scaling, so the offset is in pixels of the scaled photo.
        m.postTranslate(-offsetX, -offsetY);
        new Canvas(half).drawBitmap(source, m, new Paint(Paint.FILTER_BITMAP_FLAG));

        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        // Pixel x of the shown half lands on width-1-x in the other half (y likewise).
        Matrix flip = new Matrix();
        if (horizontal)
            flip.setScale(-1, 1, width / 2f, 0);
        else
            flip.setScale(1, -1, 0, height / 2f);
        // Layout 2 shows the photo in the right half, layout 4 in the bottom half.
        int left = mirrorType == 2 ? width - halfW : 0;
        int top = mirrorType == 4 ? height - halfH : 0;
        // The flipped copy drawn next overlaps this one only on the odd middle line, which mirrors
        // onto itself.
        canvas.drawBitmap(half, left, top, null);
        // The matrix applies only to draws made after it.
        canvas.setMatrix(flip);
        canvas.drawBitmap(half, left, top, null);
        half.recycle();

        mirrorView.setImageBitmap(picture);
        // The old picture is recycled only after the view holds the new one, so the view never
        // shows a recycled bitmap.
        if (result != null)
            result.recycle();
        result = picture;
        holder.invalidate();
    }

    /**
     * Releases the picture.
     */
    public void onStop() {
        if (mirrorView != null)
            mirrorView.setImageDrawable(null);
        if (result != null) {
            result.recycle();
            result = null;
        }
        // After this, setViewByMirrorType must run again before refreshAll.
        source = null;
    }
}
