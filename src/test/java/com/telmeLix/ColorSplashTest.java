/*
 * Robolectric tests of the color splash feature, which shows a photo in gray and brings its color
 * back where the user paints. One test deletes the picked file before the editor opens and expects
 * an error toast and a finishing screen. The other drives a whole job from the home screen:
 * tutorial, brush, eraser, undo and redo with their icon states, a filter, a sticker, a drawing
 * and the save to the finish screen. The helpers share the editor in e and its picture size in w
 * and h, which a test must set before it calls shot or drag.
 */
package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.gallery.views.CustomPickPhotoView;
import com.telmeLix.components.ScratchView;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ColorSplashTest {

    /**
     * Set by each test before any helper runs; w and h hold the picture area's size once it is
     * laid out.
     */
    private ColorSplashActivity e;
    private int w, h;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the user sees in the picture area. */
    private Bitmap shot() {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        e.centerContainer.draw(new Canvas(b));
        return b;
    }

    private static void gray(String what, int c) {
        // A pixel counts as gray only when its red, green and blue channels are exactly equal.
        assertTrue(what + String.format(": %08x not gray", c), Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c));
    }

    private static void near(String what, int expected, int actual) {
        // Allows 8 per channel and ignores alpha, because painted and filtered pixels can land a
        // few steps off the pure color.
        assertTrue(what + String.format(": expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 8 && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    /** A finger drag over the picture area. */
    private void drag(float x0, float y0, float x1, float y1) {
        // Sends DOWN, five MOVE events at i/5 of the way, then UP. From w/8 to 7w/8 each move adds
        // 3w/20, and event times run from t to t+6 ms.
        View v = e.centerContainer;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, x1, y1, 0));
        idle();
    }

    private void tap(int tag) {
        e.getImageViewByTypeInTag(tag, false).performClick();
        idle();
    }

    /** Picks the cell at position in the choice screen just opened and hands the result back. */
    private void choose(int position) {
        // Takes the intent that the last tap started for a result, builds the choice screen from
        // it and clicks the cell with a null view.
        Intent request = shadowOf(e).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request).setup().get();
        ((GridView) dialog.findViewById(R.id.dialogGrid)).performItemClick(null, position, position);
        // Robolectric does not link the two activities, so the result is delivered to the editor
        // by hand.
        shadowOf(e).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    private void icons(int undo, int redo) {
        // Compares the resource ids the undo and redo drawables were made from, which tells the
        // lit icon from the dimmed one.
        assertEquals(undo, shadowOf(e.getImageViewByTypeInTag(TelmeLix.SPLASH_UNDO, false).getDrawable()).getCreatedFromResId());
        assertEquals(redo, shadowOf(e.getImageViewByTypeInTag(TelmeLix.SPLASH_REDO, false).getDrawable()).getCreatedFromResId());
    }

    /** From the launcher to the splash gallery, where the photo is picked. */
    private static ColorSplashGallery pick(Uri uri) {
        OldHomeActivity home = TestMedia.next(Robolectric.buildActivity(BasicActivity.class).setup().get(), OldHomeActivity.class);
        home.findViewById(R.id.splash).performClick();
        ColorSplashGallery gallery = TestMedia.next(home, ColorSplashGallery.class);
        ((CustomPickPhotoView) gallery.findViewById(R.id.gridGallery)).select(uri.toString());
        idle();
        return gallery;
    }

    @Test
    public void photoRemovedAfterPickingClosesTheScreenWithAMessage() throws Exception {
        TestMedia.install();
        ColorSplashGallery gallery = pick(TestMedia.addPhoto(TestMedia.solid(20, 20, Color.RED)));
        // The file is deleted after the pick, so the editor cannot load the photo it was handed.
        assertTrue(TestMedia.files.get(0).delete());
        e = TestMedia.next(gallery, ColorSplashActivity.class);
        assertEquals(e.getString(R.string.error_photos), ShadowToast.getTextOfLatestToast());
        assertTrue(e.isFinishing());
    }

    @Test
    public void splashJobFromHomeToFinish() throws Exception {
        TestMedia.install();
        Bitmap photo = TestMedia.solid(200, 200, Color.BLUE);
        // The left half is red and the right half blue, so the two halves can be told apart after
        // painting.
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 100; x++) photo.setPixel(x, y, Color.RED);
        }
        Uri uri = TestMedia.addPhoto(photo);
        // Forces the tutorial overlay, which the first tap must hide.
        TelmeLix.DISPLAY_COLOR_SPLASH_TUTORIAL = true;
        e = TestMedia.next(pick(uri), ColorSplashActivity.class);
        w = e.centerContainer.getWidth();
        h = e.centerContainer.getHeight();
        // Sample points at a quarter and three quarters of the width, at half the height.
        int left = w / 4, right = 3 * w / 4, mid = h / 2;

        View tutorial = e.findViewById(R.id.tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        tutorial.performClick();
        assertEquals(View.GONE, tutorial.getVisibility());

        Bitmap b = shot();
        int grayLeft = b.getPixel(left, mid);
        gray("start left", grayLeft);
        gray("start right", b.getPixel(right, mid));
        // Both halves start gray, and red and blue must map to different grays.
        assertTrue(grayLeft != b.getPixel(right, mid));
        icons(R.drawable.icon_undo_button_disabled, R.drawable.icon_redo_button_disabled);

        // Draw width 50 (position 4), then a stroke across the middle.
        tap(TelmeLix.SPLASH_DRAW);
        choose(4);
        drag(w / 8f, mid, 7 * w / 8f, mid);
        b = shot();
        near("painted left", Color.RED, b.getPixel(left, mid));
        near("painted right", Color.BLUE, b.getPixel(right, mid));
        // Width 50 reaches 25 px on each side of the line, so 20 px off is painted and 40 px off
        // is not.
        near("20px off the line, inside width 50", Color.RED, b.getPixel(left, mid + 20));
        assertEquals("outside the stroke", grayLeft, b.getPixel(left, mid + 40));
        assertEquals("outside the stroke", grayLeft, b.getPixel(left, h / 5));
        icons(R.drawable.icon_undo_button, R.drawable.icon_redo_button_disabled);

        // Erase width 5 (position 0) across the painted line at `left`.
        tap(TelmeLix.SPLASH_ERASE);
        choose(0);
        drag(left, mid - 30, left, mid + 30);
        b = shot();
        assertEquals("erased", grayLeft, b.getPixel(left, mid));
        // The width 5 eraser reaches about 2.5 px to each side, so 10 px beside it keeps the red.
        near("beside the thin eraser", Color.RED, b.getPixel(left + 10, mid));

        // The first undo reverts the erase, which lights redo; the second reverts the stroke,
        // which dims undo.
        tap(TelmeLix.SPLASH_UNDO);
        near("erase undone", Color.RED, shot().getPixel(left, mid));
        icons(R.drawable.icon_undo_button, R.drawable.icon_redo_button);
        tap(TelmeLix.SPLASH_UNDO);
        assertEquals("stroke undone", grayLeft, shot().getPixel(left, mid));
        icons(R.drawable.icon_undo_button_disabled, R.drawable.icon_redo_button);
        tap(TelmeLix.SPLASH_REDO);
        near("stroke redone", Color.RED, shot().getPixel(left, mid));
        icons(R.drawable.icon_undo_button, R.drawable.icon_redo_button);
        tap(TelmeLix.SPLASH_REDO);
        assertEquals("erase redone", grayLeft, shot().getPixel(left, mid));
        icons(R.drawable.icon_undo_button, R.drawable.icon_redo_button_disabled);

        // Filter "Invert" (position 3) recolors only the painted part.
        tap(TelmeLix.SPLASH_FILTER);
        choose(3);
        b = shot();
        // Sampled 10 px right of left because the redone erase left that exact point gray.
        near("inverted red", Color.CYAN, b.getPixel(left + 10, mid));
        near("inverted blue", Color.YELLOW, b.getPixel(right, mid));
        // Unpainted areas keep the gray of the start.
        assertEquals("unpainted stays gray", grayLeft, b.getPixel(left, h / 5));

        // A sticker and a drawing go over the splash; back on the splash tab the brush paints again.
        ScratchView scratch = e.findViewById(R.id.scratchArea);
        e.getImageViewByTypeInTag(TelmeLix.STICKERS, true).performClick();
        choose(0);
        e.getImageViewByTypeInTag(TelmeLix.DRAW, true).performClick();
        drag(left, h / 5f, right, h / 5f);
        assertEquals(1, e.workArea.paths.size());
        // The drawing adds a path to workArea; scratch still holds two paths here and gains a
        // third only from the next brush stroke.
        assertEquals(2, scratch.paths.size());
        e.getImageViewByTypeInTag(TelmeLix.SPLASH, true).performClick();
        tap(TelmeLix.SPLASH_DRAW);
        choose(4);
        // A short brush stroke near the bottom edge from w/10 to w/5, away from the earlier
        // strokes.
        drag(w / 10f, h - 10, w / 5f, h - 10);
        assertEquals(3, scratch.paths.size());

        e.findViewById(R.id.save).performClick();
        idle();
        EndActivity end = TestMedia.next(e, EndActivity.class);
        Bitmap saved = TelmeLix.finishBitmap;
        assertSame(saved, ((BitmapDrawable) ((ImageView) end.findViewById(R.id.finishImageView)).getDrawable()).getBitmap());
        // w/7 is about 0.14 w, inside the 0.1..0.2 stroke, and it saves as cyan because the Invert
        // filter is still on.
        near("saved painted", Color.CYAN, saved.getPixel(w / 7, h - 10));
        assertEquals("saved unpainted", grayLeft, saved.getPixel(w / 7, 2 * h / 5));
        // The saved center must match pixel (48,48) of the sticker_1 drawable decoded directly.
        near("saved sticker", BitmapFactory.decodeResource(e.getResources(), R.drawable.sticker_1).getPixel(48, 48), saved.getPixel(w / 2, h / 2));
    }
}
