/*
 * Drives one whole mirror job through the real screens: launcher, home, mirror gallery, mirror
 * editor and end screen, on two fake photos whose halves are solid colours. Because each half is
 * one colour, single pixels show which part of the photo lands where, and mirrored() checks the
 * symmetry of the whole picture after each step. The editor opens its choice screens and the
 * gallery for a result; choose() and the ADD step play those screens with Robolectric and hand
 * their results back through receiveResult. The TelmeLix static fields give the current layout and
 * the saved bitmap.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallery.views.CustomPickPhotoView;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirrorTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A photo whose left half is `left` and right half `right`. */
    private static Bitmap halves(int left, int right) {
        // Fills the whole 300x200 bitmap with `right`, then overwrites columns 0 to 149 with
        // `left`; column 149 is the last `left` pixel and column 150 the first `right` one.
        Bitmap b = TestMedia.solid(300, 200, right);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 150; x++) b.setPixel(x, y, left);
        }
        return b;
    }

    private static Bitmap picture(MirrorEditorActivity e) {
        RelativeLayout holder = e.findViewById(R.id.mirrorHolder);
        // Throws ClassCastException if the first child is not an ImageView or its drawable is not
        // a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) holder.getChildAt(0)).getDrawable()).getBitmap();
    }

    /** Every pixel equals its mirror across the vertical (horizontal) or horizontal middle line. */
    private static void mirrored(String what, Bitmap b, boolean horizontal) {
        int w = b.getWidth(), h = b.getHeight();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Horizontal compares each pixel with the one in the same row counted from the
                // right edge (x 0 with x 299 when w is 300); otherwise with the one in the same
                // column counted from the bottom. Pixels must match exactly, with no tolerance.
                int q = horizontal ? b.getPixel(w - 1 - x, y) : b.getPixel(x, h - 1 - y);
                if (b.getPixel(x, y) != q) fail(what + ": not mirrored at " + x + "," + y);
            }
        }
    }

    private static void near(String what, int expected, int actual) {
        // Each of red, green and blue may differ by up to 8 and alpha is ignored, so 0xFFF70000
        // passes for Color.RED (255 - 247 = 8) but 0xFFF60000 fails.
        assertTrue(what + String.format(": expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 8 && Math.abs(Color.green(expected) - Color.green(actual)) <= 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 8);
    }

    private static void tap(MirrorEditorActivity e, int tag) {
        e.getImageViewByTypeInTag(tag, false).performClick();
        idle();
    }

    /** Picks the cell at position in the choice screen the editor just opened, and hands the result back. */
    private static void choose(Activity e, int position) {
        // Takes and removes the pending for-result intent, so each choose() answers one request;
        // the dialog is built from that intent, its grid cell clicked, and its result code and
        // intent delivered back before idling.
        Intent request = shadowOf(e).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request).setup().get();
        ((GridView) dialog.findViewById(R.id.dialogGrid)).performItemClick(null, position, position);
        shadowOf(e).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    @Test
    public void mirrorJobFromHomeToFinish() throws Exception {
        TestMedia.install();
        // Each added photo gets the next id, so `photo` is id 1 and `other` id 2.
        Uri photo = TestMedia.addPhoto(halves(Color.RED, Color.BLUE));
        Uri other = TestMedia.addPhoto(halves(Color.GREEN, Color.YELLOW));
        BasicActivity launcher = Robolectric.buildActivity(BasicActivity.class).setup().get();
        OldHomeActivity home = TestMedia.next(launcher, OldHomeActivity.class);
        home.findViewById(R.id.mirror).performClick();
        MirrorGallery gallery = TestMedia.next(home, MirrorGallery.class);
        ((CustomPickPhotoView) gallery.findViewById(R.id.gridGallery)).select(photo.toString());
        idle();
        MirrorEditorActivity e = TestMedia.next(gallery, MirrorEditorActivity.class);

        // Layout 1: the left half is the photo's middle (red then blue), the right half its mirror.
        Bitmap b = picture(e);
        int w = b.getWidth(), h = b.getHeight();
        // The picture's bitmap is as large as the centre container, so later pixel positions are
        // computed from the picture itself.
        assertEquals(e.centerContainer.getLayoutParams().width, w);
        assertEquals(e.centerContainer.getLayoutParams().height, h);
        mirrored("layout 1", b, true);
        near("layout 1 left edge", Color.RED, b.getPixel(1, h / 2));
        // w / 2 - 2 sits just left of the mirror seam, where the photo's blue half ends.
        near("layout 1 left of middle", Color.BLUE, b.getPixel(w / 2 - 2, h / 2));
        ImageView previous = e.getImageViewByTypeInTag(TelmeLix.MIRROR_PREVIOUS, false);
        ImageView next = e.getImageViewByTypeInTag(TelmeLix.MIRROR_NEXT, false);
        // The previous button is dimmed to half alpha on the first layout and the next button on
        // the last.
        assertEquals(0.5f, previous.getAlpha(), 0f);
        assertEquals(1f, next.getAlpha(), 0f);

        // Layout 2 shows the photo in the right half.
        tap(e, TelmeLix.MIRROR_NEXT);
        assertEquals(2, TelmeLix.CURRENT_MIRROR);
        mirrored("layout 2", picture(e), true);
        near("layout 2 left edge", Color.BLUE, picture(e).getPixel(1, h / 2));
        assertEquals(1f, previous.getAlpha(), 0f);
        // Three more taps from layout 2 reach layout 4, where the next button is dimmed, and
        // layout 4 mirrors top to bottom instead.
        for (int i = 0; i < 3; i++) tap(e, TelmeLix.MIRROR_NEXT);
        assertEquals(4, TelmeLix.CURRENT_MIRROR);
        mirrored("layout 4", picture(e), false);
        assertEquals(0.5f, next.getAlpha(), 0f);

        // The chooser jumps straight back to layout 1 and the dimming follows.
        tap(e, TelmeLix.MIRROR_CHOSE);
        // Cell 0 of the layout chooser is layout 1.
        choose(e, 0);
        assertEquals(1, TelmeLix.CURRENT_MIRROR);
        mirrored("chosen layout 1", picture(e), true);
        assertEquals(0.5f, previous.getAlpha(), 0f);
        assertEquals(1f, next.getAlpha(), 0f);

        // Filter "Grayscale" (position 1).
        tap(e, TelmeLix.MIRROR_FILTER);
        choose(e, 1);
        int gray = picture(e).getPixel(1, h / 2);
        // Equal channels mean gray, and a red channel above 0 rules out a black picture.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray) && Color.red(gray) > 0);
        mirrored("filtered", picture(e), true);

        // Aspect 16:9 from the format tab rebuilds the picture at the new size.
        e.getImageViewByTypeInTag(TelmeLix.FORMAT, true).performClick();
        // After the format button is clicked, no PHOTO button is found in the same lookup.
        assertNull(e.getImageViewByTypeInTag(TelmeLix.PHOTO, true));
        tap(e, TelmeLix.ASPECT);
        choose(e, 3);
        b = picture(e);
        assertEquals(e.centerContainer.getLayoutParams().height, b.getHeight());
        // Height must be width times 9/16 within one pixel, for example 360 for a width of 640.
        assertEquals(Math.round(b.getWidth() * 9f / 16f), b.getHeight(), 1);
        mirrored("16:9", b, true);

        // ADD: the gallery's pick replaces the photo.
        e.getImageViewByTypeInTag(TelmeLix.ADD, true).performClick();
        // ADD starts the gallery for a result, so the gallery is built from that request here
        // instead of through TestMedia.next.
        Intent request = shadowOf(e).getNextStartedActivityForResult().intent;
        assertEquals(MirrorGallery.class.getName(), request.getComponent().getClassName());
        MirrorGallery add = Robolectric.buildActivity(MirrorGallery.class, request).setup().get();
        ((CustomPickPhotoView) add.findViewById(R.id.gridGallery)).select(other.toString());
        idle();
        shadowOf(e).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        idle();
        b = picture(e);
        // The green left half of the second photo now starts the picture.
        near("new photo", Color.GREEN, b.getPixel(1, b.getHeight() / 2));
        mirrored("new photo", b, true);

        e.findViewById(R.id.save).performClick();
        idle();
        EndActivity end = TestMedia.next(e, EndActivity.class);
        // The end screen must show this very bitmap instance, not a copy.
        Bitmap saved = TelmeLix.finishBitmap;
        assertSame(saved, ((BitmapDrawable) ((ImageView) end.findViewById(R.id.finishImageView)).getDrawable()).getBitmap());
        assertEquals(b.getWidth(), saved.getWidth());
        mirrored("saved", saved, true);
        near("saved left edge", Color.GREEN, saved.getPixel(1, saved.getHeight() / 2));
        // Yellow, the second photo's right half, sits just left of the seam, as blue did for the
        // first photo.
        near("saved left of middle", Color.YELLOW, saved.getPixel(saved.getWidth() / 2 - 2, saved.getHeight() / 2));
    }
}
