/*
 * Robolectric tests of the background eraser, run at fixed screen qualifiers so view sizes and the
 * pixel math stay the same on each run. The first test picks a photo from home, erases and
 * restores parts, then once for each of four background cells goes to the editor and checks the
 * pixel behind an erased spot. It then goes back to the eraser through the edit button and returns
 * with a new stroke, starting and stopping the two screens by hand, and saves. The second test
 * walks a table of stroke, flood fill, color fill, undo and redo steps and checks the probe states
 * and icons after each one. Every coordinate is given in the 200x200 photo's own space, and the
 * helpers map it to the view or bitmap scale.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EraserTest {

    @Test
    public void eraseFromHomeOverEachBackgroundEditAndSave() throws Exception {
        TestMedia.install();
        // Cleared first, so the later assert shows that the edit button set it.
        EraserController.CLICKED_ON_EDIT = false;
        TestMedia.addPhoto(ringPhoto());
        // Added last, so the blue photo is listed first and the ring photo sits at cell 1.
        TestMedia.addPhoto(TestMedia.solid(200, 200, Color.BLUE));
        OldHomeActivity home = TestMedia.next(Robolectric.buildActivity(BasicActivity.class).setup().get(), OldHomeActivity.class);
        home.findViewById(R.id.backgroundEraser).performClick();
        BgdEraserGallery photos = TestMedia.next(home, BgdEraserGallery.class);
        cell(photos, 1).performClick();
        ActivityController<EraseBackgroundActivity> eraserScreen = next(photos, EraseBackgroundActivity.class);
        EraseBackgroundActivity eraser = eraserScreen.get();
        EraserView v = eraser.findViewById(R.id.eraserView);
        // probes: top white left, top white middle, the red, a hole
        int[] p = {20, 15, 100, 15, 40, 100, 70, 100};
        ((SeekBar) eraser.findViewById(R.id.widthSeekBar)).setProgress(30);
        // The stroke along y = 15 clears both top probes; the red probe and the hole probe, which
        // are not on it, stay shown.
        stroke(v, 10, 15, 190, 15);
        assertEquals("0011", state(v, p));
        // In reverse mode, a tap at (100,15) brings back the top-middle pixel.
        eraser.findViewById(R.id.reverseErase).performClick();
        stroke(v, 100, 15, 100, 15);
        assertEquals("0111", state(v, p));

        // tiles: 0 clear, 1 color (dialog cell 6), 2 pattern (cell 0: pattern_1); cell 3 the blue photo
        Bitmap pattern = BitmapFactory.decodeResource(eraser.getResources(), R.drawable.pattern_1);
        ActivityController<EraserEditorActivity> editorScreen = null;
        for (int tile = 0; tile < 4; tile++) {
            eraser.findViewById(R.id.next).performClick();
            NewGalleryEraserActivity backgrounds = TestMedia.next(eraser, NewGalleryEraserActivity.class);
            cell(backgrounds, tile).performClick();
            idle();
            // Cells 1 and 2 open a choice screen first: cell 6 of it for the color and cell 0 for
            // the pattern; cells 0 and 3 finish at once.
            if (tile == 1 || tile == 2) {
                DialogActivity dialog = next(backgrounds, DialogActivity.class).get();
                GridView grid = dialog.findViewById(R.id.dialogGrid);
                grid.performItemClick(null, tile == 1 ? 6 : 0, 0);
                shadowOf(backgrounds).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
            }
            assertTrue(backgrounds.isFinishing());
            editorScreen = next(backgrounds, EraserEditorActivity.class);
            EraserEditorActivity editor = editorScreen.get();
            int[] erased = at(editor, 20, 15);
            // One expected color per background cell: transparent, a fixed color, the pattern's
            // pixel and the blue photo.
            int[] expected = {Color.TRANSPARENT, 0xFF4CAF50,
                    pattern.getPixel(erased[0] % pattern.getWidth(), erased[1] % pattern.getHeight()), Color.BLUE};
            assertEquals("tile " + tile, expected[tile], erased[2]);
            // (100,50) is on the red ring, which no stroke touched, so it stays red over every
            // background.
            assertEquals(Color.RED, at(editor, 100, 50)[2]);
        }

        // edit: the eraser comes back with its strokes; a new one goes back to the editor
        EraserEditorActivity editor = editorScreen.get();
        editor.getImageViewByNumber(1, false).performClick();
        // The edit button must reorder the existing eraser to the front instead of starting a new
        // one.
        assertTrue((started(editor, EraseBackgroundActivity.class).getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(EraserController.CLICKED_ON_EDIT);
        editorScreen.pause().stop();
        // Plays out the reorder by hand: the editor stops and the same eraser instance restarts,
        // so its earlier strokes must still show.
        eraserScreen.pause().stop().restart().start().resume().windowFocusChanged(true);
        assertEquals("0111", state(v, p));
        eraser.findViewById(R.id.erase).performClick();
        // (100,185) lies below the red ring (y 30..170), in white that is still shown, so this tap
        // erases it.
        stroke(v, 100, 185, 100, 185);
        eraser.findViewById(R.id.next).performClick();
        assertTrue((started(eraser, EraserEditorActivity.class).getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        eraserScreen.pause().stop();
        // The editor restarts as the same instance, and the new hole shows the blue photo behind
        // it.
        editorScreen.restart().start().resume();
        // Both points are kept as coordinates for checking the saved bitmap.
        int[] spot = at(editor, 100, 185), red = at(editor, 100, 50);
        assertEquals(Color.BLUE, spot[2]);

        editor.findViewById(R.id.save).performClick();
        EndActivity end = TestMedia.next(editor, EndActivity.class);
        Bitmap result = ((BitmapDrawable) ((ImageView) end.findViewById(R.id.finishImageView)).getDrawable()).getBitmap();
        assertSame(TelmeLix.finishBitmap, result);
        assertEquals(Color.BLUE, result.getPixel(spot[0], spot[1]));
        assertEquals(Color.RED, result.getPixel(red[0], red[1]));
    }

    @Test
    public void floodAndColorFillThenUndoRedoOverAllThree() throws Exception {
        TestMedia.install();
        TestMedia.addPhoto(ringPhoto());
        BgdEraserGallery photos = Robolectric.buildActivity(BgdEraserGallery.class).setup().get();
        cell(photos, 0).performClick();
        EraseBackgroundActivity a = next(photos, EraseBackgroundActivity.class).get();
        EraserView v = a.findViewById(R.id.eraserView);
        // a dot on the red, outer white (two corners), hole A, hole B, the red; undo/redo lit (U R) or dimmed
        int[] p = {100, 50, 10, 10, 190, 190, 70, 100, 130, 100, 40, 100};
        // The stroke clears the dot and the flood at (10,10) clears the connected outer white. The
        // color fill at hole A also clears hole B, which is not connected but is the same white.
        // The repeat flood changes nothing and adds no undo step, as the undos show.
        String[][] steps = {{"", "111111 ur"}, {"stroke", "011111 Ur"}, {"flood", "000111 Ur"}, {"flood", "000111 Ur"},
                {"color", "000001 Ur"}, {"undo", "000111 UR"}, {"redo", "000001 Ur"}, {"undo", "000111 UR"},
                {"undo", "011111 UR"}, {"undo", "111111 uR"}, {"redo", "011111 UR"},
                // a redone fill counts as a new one (first commit): the rest of the redo history goes
                {"redo", "000111 Ur"}, {"redo", "000111 Ur"}, {"undo", "011111 UR"}};
        for (String[] step : steps) {
            if (step[0].equals("stroke")) {
                stroke(v, 100, 50, 100, 50);
            } else if (step[0].equals("flood") || step[0].equals("color")) {
                a.findViewById(step[0].equals("flood") ? R.id.floodFill : R.id.colorFill).performClick();
                boolean flood = step[0].equals("flood");
                touch(v, MotionEvent.ACTION_DOWN, flood ? 10 : 70, flood ? 10 : 100);
                // The fill runs on its own thread, so the test waits for it before letting the
                // main looper apply the result.
                if (v.floodFillThread != null) v.floodFillThread.join();
                idle();
            } else if (!step[0].isEmpty()) {
                a.findViewById(step[0].equals("undo") ? R.id.undo : R.id.redo).performClick();
            }
            // An icon counts as lit only at exactly full alpha; any other alpha counts as dimmed.
            String icons = " " + (a.findViewById(R.id.undo).getAlpha() == 1f ? "U" : "u")
                    + (a.findViewById(R.id.redo).getAlpha() == 1f ? "R" : "r");
            assertEquals(step[0], step[1], state(v, p) + icons);
        }
    }

    /** White 200x200 with a red square holding two white holes, joined to nothing else. */
    private static Bitmap ringPhoto() {
        Bitmap b = TestMedia.solid(200, 200, Color.WHITE);
        Canvas c = new Canvas(b);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        c.drawRect(30, 30, 170, 170, paint);
        paint.setColor(Color.WHITE);
        c.drawRect(50, 80, 90, 120, paint);
        c.drawRect(110, 80, 150, 120, paint);
        return b;
    }

    /** Per photo point: 1 when the eraser shows the photo's pixel, 0 when it is transparent. */
    private static String state(EraserView v, int[] points) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < points.length; i += 2) {
            // Scales photo space to the view's bitmap, e.g. x 100 of 200 lands at half its width.
            // A pixel that is opaque but differs from the start bitmap gives '?'.
            int x = points[i] * v.tmpBitmap.getWidth() / 200, y = points[i + 1] * v.tmpBitmap.getHeight() / 200;
            int shown = v.tmpBitmap.getPixel(x, y);
            s.append(Color.alpha(shown) == 0 ? '0' : shown == v.startBitmap.getPixel(x, y) ? '1' : '?');
        }
        return s.toString();
    }

    /** A finger moving over the eraser from photo point (x0, y0) to (x1, y1). */
    private static void stroke(EraserView v, float x0, float y0, float x1, float y1) {
        // With equal start and end points this makes a dot, since the single move lands on the
        // same spot.
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        touch(v, MotionEvent.ACTION_MOVE, x1, y1);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(EraserView v, int action, float x, float y) {
        // Maps photo space to the view's size; both event times are 0, and the event is recycled
        // after dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x * v.getWidth() / 200f, y * v.getHeight() / 200f, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /** {x, y, color} of the editor's picture where the cut-out's photo point (x, y) lands. */
    private static int[] at(EraserEditorActivity editor, float x, float y) {
        ImageView cut = editor.findViewById(R.id.erasedImageView);
        Bitmap b = ((BitmapDrawable) cut.getDrawable()).getBitmap();
        float[] p = {x * b.getWidth() / 200f, y * b.getHeight() / 200f};
        // Maps through the image view's matrix, then adds the view's offset inside its parent to
        // sample the container snapshot.
        cut.getImageMatrix().mapPoints(p);
        View c = editor.centerContainer;
        Bitmap shot = Bitmap.createBitmap(c.getWidth(), c.getHeight(), Bitmap.Config.ARGB_8888);
        c.draw(new Canvas(shot));
        int px = (int) p[0] + cut.getLeft(), py = (int) p[1] + cut.getTop();
        return new int[]{px, py, shot.getPixel(px, py)};
    }

    private static View cell(Activity gallery, int position) {
        // Runs looper work due within 100 ms so the grid rows are bound before a holder is looked
        // up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid = (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Like TestMedia.next, keeping the controller for the screen's later lifecycle. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
        // Builds the screen from the intent the previous one started, runs its posted work, gives
        // it window focus and runs what that posts.
        ActivityController<T> controller = Robolectric.buildActivity(expected, started(from, expected)).setup();
        idle();
        controller.windowFocusChanged(true);
        idle();
        return controller;
    }

    private static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the last started screen is not the expected class.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
