package com.telmeLix.helpers.floodFill;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.telmeLix.helpers.collage.CollageHelper;
import com.telmeLix.helpers.eraser.EraserView;

/**
 * Fills the 4-connected region around a seed pixel into a target bitmap: the region painted
 * fillColor, every other pixel transparent. Iterative (each pixel is pushed on a stack at most once).
 * <p>
 * Collage (last argument true): the constructor itself fills the transparent pixels of
 * {@link CollageHelper#pixels} around the seed, marks them in {@link CollageHelper#pixelsChecked}
 * and counts them in {@link #pixelCount}.
 * <p>
 * Eraser: the region is the pixels of the source picture of about the seed's color (regionColor);
 * {@link #start()} runs the fill and then tells the view on the UI thread.
 */
public class FloodFillThread extends Thread {

    /**
     * How far each channel (0..255) of a pixel may be from the seed's color and still belong to
     * its region.
     */
    public static int TOLERANCE = 40;

    /**
     * Number of pixels in the region.
     */
    public int pixelCount = 0;

    private EraserView view;
    private Bitmap target;
    private Point seed;
    private int fillColor, regionColor;
    private int[] buffer;
    private boolean collage;
    private boolean[] checked;
    private int width, height;

    /**
     * @param view    the eraser view told when the fill is done (null for the collage)
     * @param source  the picture whose colors make the region (null for the collage)
     * @param target  receives the region painted fillColor, the rest transparent
     * @param seed    the pixel the region grows from
     * @param fillColor   the color of the region in target
     * @param regionColor the color the region is made of (eraser; the collage fills transparent pixels)
     * @param buffer  width * height ints to work in (the eraser copies the source pixels into it)
     * @param collage true to fill CollageHelper's mask at once in this constructor
     */
    public FloodFillThread(EraserView view, Bitmap source, Bitmap target, Point seed, int fillColor, int regionColor, int[] buffer, boolean collage) {
        this.view = view;
        this.target = target;
        this.seed = seed;
        this.fillColor = fillColor;
        this.regionColor = regionColor;
        this.buffer = buffer;
        this.collage = collage;
        if (collage) {
            width = CollageHelper.maskWidth;
            height = CollageHelper.maskHeight;
            // A collage fill is complete when the constructor returns; run() reads checked, which
            // only the eraser path creates.
            fill();
            target.setPixels(buffer, 0, width, 0, 0, width, height);
        } else {
            width = source.getWidth();
            height = source.getHeight();
            // Read here, on the caller's thread, so the picture may change while the fill runs.
            source.getPixels(buffer, 0, width, 0, 0, width, height);
            // Kept apart from buffer because buffer still holds the colors that matches() compares
            // against.
            checked = new boolean[width * height];
        }
    }

    @Override
    public void run() {
        fill();
        // Colors are overwritten only after the fill ends; doing it during the fill would change
        // what later pixels are compared to.
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = checked[i] ? fillColor : Color.TRANSPARENT;
        }
        // target is written before the post, so the view sees the finished region when
        // onFloodFillDone runs.
        target.setPixels(buffer, 0, width, 0, 0, width, height);
        final int count = pixelCount;
        view.post(new Runnable() {
            @Override
            public void run() {
                view.onFloodFillDone(count);
            }
        });
    }

    /**
     * True when the color is visible and each of its channels is within TOLERANCE of seedColor.
     */
    public static boolean isSimilar(int color, int seedColor) {
        // A transparent pixel never matches, even for a transparent seed. With TOLERANCE 40 a seed
        // red of 200 accepts 160..240.
        return Color.alpha(color) != 0
                && Math.abs(Color.red(color) - Color.red(seedColor)) <= TOLERANCE
                && Math.abs(Color.green(color) - Color.green(seedColor)) <= TOLERANCE
                && Math.abs(Color.blue(color) - Color.blue(seedColor)) <= TOLERANCE;
    }

    private void fill() {
        // Every pixel is marked before it is pushed and marked pixels never match again, so at
        // most width * height pushes fit here.
        int[] stack = new int[width * height];
        int top = 0;
        // The seed must lie inside width x height; it is not checked.
        int start = seed.y * width + seed.x;
        // A seed that does not match leaves the region empty and pixelCount at 0.
        if (matches(start)) {
            mark(start);
            stack[top++] = start;
        }
        while (top > 0) {
            int p = stack[--top];
            // Guards against stepping across a row edge: with width 100, p = 200 is x = 0 and p -
            // 1 = 199 is the end of the row above.
            int x = p % width;
            if (x > 0 && matches(p - 1)) {
                mark(p - 1);
                stack[top++] = p - 1;
            }
            if (x < width - 1 && matches(p + 1)) {
                mark(p + 1);
                stack[top++] = p + 1;
            }
            // p < width is the top row, which has nothing above.
            if (p >= width && matches(p - width)) {
                mark(p - width);
                stack[top++] = p - width;
            }
            if (p + width < width * height && matches(p + width)) {
                mark(p + width);
                stack[top++] = p + width;
            }
        }
    }

    private boolean matches(int i) {
        if (collage) {
            // pixelsChecked is shared across fills, so a second fill in an area already filled
            // finds nothing.
            return !CollageHelper.pixelsChecked[i] && (CollageHelper.pixels[i] >>> 24) == 0;
        }
        return !checked[i] && isSimilar(buffer[i], regionColor);
    }

    private void mark(int i) {
        if (collage) {
            CollageHelper.pixelsChecked[i] = true;
            buffer[i] = fillColor;
        } else {
            checked[i] = true;
        }
        // Each pixel is marked only once, so this equals the region's size.
        pixelCount++;
    }
}
