/*
 * Robolectric tests that drive the blender and PiP editors through the real launcher, home,
 * gallery and editor activities. They read colours from the bitmap the editor shows, and after
 * save from TelmeLix.finishBitmap. Each test builds its own photos, opens the editor with open(),
 * steps it with tap() and checks pixels with near() or spread(). tap, open and save idle the main
 * looper, so posted work finishes before any assertion reads the static TelmeLix state.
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

import com.gallery.views.CustomPickPhotoView;
import com.telmeLix.galleries.EditorGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlenderPipTest {

    /**
     * Runs the tasks queued on the paused Robolectric main looper; without it, work posted by a
     * click would not have run when the test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home → tool button → EditorGallery → pick each photo → the editor it opens. */
    private static <T extends Activity> T open(int tool, Class<T> editor, Uri... photos) {
        BasicActivity launcher = Robolectric.buildActivity(BasicActivity.class).setup().get();
        OldHomeActivity home = TestMedia.next(launcher, OldHomeActivity.class);
        home.findViewById(tool).performClick();
        EditorGallery gallery = TestMedia.next(home, EditorGallery.class);
        // Photos are selected in argument order; the blender test relies on the first photo being
        // the left side of blender_1.
        for (Uri photo : photos) {
            ((CustomPickPhotoView) gallery.findViewById(R.id.gridGallery)).select(photo.toString());
        }
        idle();
        return TestMedia.next(gallery, editor);
    }

    private static void tap(EditorActivity editor, int tag) {
        editor.getImageViewByTypeInTag(tag, false).performClick();
        idle();
    }

    /**
     * Expects a BitmapDrawable in the view; any other drawable makes the cast throw
     * ClassCastException.
     */
    private static Bitmap shown(Activity editor, int id) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Alpha is not compared; each RGB channel may differ by up to 14, so expecting rgb(192, 0, 63)
     * accepts red 178..206 and blue 49..77.
     */
    private static void near(String what, int expected, int actual) {
        assertTrue(what + String.format(": expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 14 && Math.abs(Color.green(expected) - Color.green(actual)) <= 14
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 14);
    }

    /** Spread of red in a 10x10 box: high where the checker is sharp. */
    private static int spread(Bitmap b, int x, int y) {
        // The box covers x-5..x+4 and y-5..y+4, so the point must lie at least 5 pixels inside
        // every edge or getPixel throws. Red is 255 in RED and 0 in BLUE, so a box with both
        // checker colours unblurred gives 255, and an even purple gives near 0.
        int min = 255, max = 0;
        for (int j = y - 5; j < y + 5; j++) {
            for (int i = x - 5; i < x + 5; i++) {
                min = Math.min(min, Color.red(b.getPixel(i, j)));
                max = Math.max(max, Color.red(b.getPixel(i, j)));
            }
        }
        return max - min;
    }

    /**
     * The save click must lead to EndActivity; callers then read the saved image from
     * TelmeLix.finishBitmap.
     */
    private static EndActivity save(Activity editor) {
        editor.findViewById(R.id.save).performClick();
        idle();
        return TestMedia.next(editor, EndActivity.class);
    }

    @Test
    public void blenderBlendsTwoPhotosThroughTheMaskAndSaves() throws Exception {
        TestMedia.install();
        Uri red = TestMedia.addPhoto(TestMedia.solid(300, 200, Color.RED));
        Uri blue = TestMedia.addPhoto(TestMedia.solid(200, 300, Color.BLUE));
        BlenderEditorActivity editor = open(R.id.blender, BlenderEditorActivity.class, red, blue);
        Bitmap b = shown(editor, R.id.blenderView);
        int w = b.getWidth(), h = b.getHeight();
        // The shown bitmap is as wide as the centre container, so the pixel positions below are
        // container positions.
        assertEquals(editor.centerContainer.getLayoutParams().width, w);
        // blender_1 runs left (first photo) to right (second photo).
        near("left edge", Color.RED, b.getPixel(1, h / 2));
        // At a quarter of the width the first photo weighs about three quarters, giving red about
        // 255 × 0.75 and blue about 255 × 0.25. At the middle each weighs a half.
        near("quarter", Color.rgb(192, 0, 63), b.getPixel(w / 4, h / 2));
        near("middle", Color.rgb(128, 0, 127), b.getPixel(w / 2, h / 2));
        near("right edge", Color.BLUE, b.getPixel(w - 2, h / 2));

        tap(editor, TelmeLix.BLENDER_NEXT);
        b = shown(editor, R.id.blenderView);
        near("next mask: top", Color.RED, b.getPixel(1, 1));
        near("next mask: bottom left", Color.BLUE, b.getPixel(1, h - 2));

        // The real choice screen: third mask (radial, second photo in the middle).
        tap(editor, TelmeLix.BLENDER_CHOSE);
        // The chooser is a real DialogActivity built from the intent the editor started, and its
        // result is handed back with receiveResult as the system would on return.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request).setup().get();
        ((GridView) dialog.findViewById(R.id.dialogGrid)).performItemClick(null, 2, 2);
        shadowOf(editor).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
        b = shown(editor, R.id.blenderView);
        near("chosen mask: centre", Color.BLUE, b.getPixel(w / 2, h / 2));
        near("chosen mask: corner", Color.RED, b.getPixel(1, 1));

        // Changing images exchanges the two photos, so the chosen mask's centre turns red and its
        // corner blue.
        tap(editor, TelmeLix.BLENDER_CHANGE_IMAGES);
        b = shown(editor, R.id.blenderView);
        near("swapped: centre", Color.RED, b.getPixel(w / 2, h / 2));
        near("swapped: corner", Color.BLUE, b.getPixel(1, 1));
        // The blend covers the container and the photo tools don't reach it.
        editor.getImageViewByTypeInTag(TelmeLix.FORMAT, true).performClick();
        assertNull(editor.getImageViewByTypeInTag(TelmeLix.BACKGROUND, false));
        assertNull(editor.getImageViewByTypeInTag(TelmeLix.PHOTO, true));

        save(editor);
        // The saved image keeps the shown width w and the swapped colours.
        Bitmap saved = TelmeLix.finishBitmap;
        assertEquals(w, saved.getWidth());
        near("saved centre", Color.RED, saved.getPixel(w / 2, h / 2));
        near("saved corner", Color.BLUE, saved.getPixel(1, 1));
    }

    @Test
    public void pipShowsThePhotoInTheFrameOverItsBlurredCopyAndSaves() throws Exception {
        TestMedia.install();
        // Red and blue squares 6 pixels wide: (0,0) is red and (6,0) blue, so a 10-pixel box at
        // this scale always spans both colours.
        Bitmap checker = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                checker.setPixel(x, y, (x / 6 + y / 6) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        PipEditorActivity editor = open(R.id.pip, PipEditorActivity.class, TestMedia.addPhoto(checker));
        Bitmap b = shown(editor, R.id.pipView);
        int w = b.getWidth(), h = b.getHeight();
        // For PiP the shown bitmap matches the container's height.
        assertEquals(editor.centerContainer.getLayoutParams().height, h);
        assertTrue("window is sharp", spread(b, w / 2, h / 2) > 200);
        // A point 23% in from the top left lies inside the first frame's window; it is expected
        // blurred once PIP_NEXT gives the round window. Above 200 means both checker colours
        // survive, and below 30 means they are averaged.
        assertTrue("window corner is sharp", spread(b, w * 23 / 100, h * 23 / 100) > 200);
        assertTrue("outside is blurred", spread(b, 10, 10) < 30);
        // The same photo averaged to purple, under the frame's dark tint.
        near("outside colour", Color.rgb(88, 0, 88), b.getPixel(10, 10));

        tap(editor, TelmeLix.PIP_NEXT);
        b = shown(editor, R.id.pipView);
        assertTrue("round window still sharp", spread(b, w / 2, h / 2) > 200);
        assertTrue("old window corner now blurred", spread(b, w * 23 / 100, h * 23 / 100) < 30);

        save(editor);
        assertTrue("saved window sharp", spread(TelmeLix.finishBitmap, w / 2, h / 2) > 200);
        assertTrue("saved outside blurred", spread(TelmeLix.finishBitmap, 10, 10) < 30);
    }

    @Test
    public void previousAndNextStopAndDimAtTheEnds() throws Exception {
        TestMedia.install();
        Uri red = TestMedia.addPhoto(TestMedia.solid(100, 100, Color.RED));
        Uri blue = TestMedia.addPhoto(TestMedia.solid(100, 100, Color.BLUE));
        BlenderEditorActivity editor = open(R.id.blender, BlenderEditorActivity.class, red, blue);
        ImageView previous = editor.getImageViewByTypeInTag(TelmeLix.BLENDER_PREVIOUS, false);
        ImageView next = editor.getImageViewByTypeInTag(TelmeLix.BLENDER_NEXT, false);
        // On the first mask previous starts at alpha 0.5 and next at 1, and tapping previous there
        // leaves CURRENT_BLENDER at blender_1.
        assertEquals(0.5f, previous.getAlpha(), 0f);
        assertEquals(1f, next.getAlpha(), 0f);
        tap(editor, TelmeLix.BLENDER_PREVIOUS);
        assertEquals("blender_1", TelmeLix.CURRENT_BLENDER);

        // Four taps from blender_1 would pass blender_4 if next did not stop; the assertions
        // expect blender_4, with next dimmed and previous undimmed.
        for (int i = 0; i < 4; i++) {
            tap(editor, TelmeLix.BLENDER_NEXT);
        }
        assertEquals("blender_4", TelmeLix.CURRENT_BLENDER);
        assertEquals(1f, previous.getAlpha(), 0f);
        assertEquals(0.5f, next.getAlpha(), 0f);
        // Stepping back from the end undims next.
        tap(editor, TelmeLix.BLENDER_PREVIOUS);
        assertEquals("blender_3", TelmeLix.CURRENT_BLENDER);
        assertEquals(1f, next.getAlpha(), 0f);
    }
}
