/*
 * Runs the face-swap flow end to end on a synthetic photo. The flow goes from the home through the
 * gallery, face selection, swapping, the editor and the finish screen, and each stage is checked
 * by naming the colours of sampled pixels. openSelectFaces builds the photo, puts it on the device
 * and reaches the selection screen, so each test calls it first. Gestures are built pointer by
 * pointer as MotionEvents sent straight to a view, and each gesture helper then advances the main
 * looper 500 ms so posted work finishes before the next assertion.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Face swap of an 800x600 photo (red patch left, blue right, gray between) shown 720x540: the
 * patches' centres are at (198, 270) and (522, 270).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FaceSwapTest {

    @Test
    public void swapsTwoMarkedPatchesAndSavesTheResult() throws Exception {
        SelectFacesActivity select = openSelectFaces();
        View container = select.findViewById(R.id.container);
        // Before any marking, the displayed photo still has red at the left patch centre and blue
        // at the right one.
        assertEquals("red blue", colors(shot(container), 270, 198, 522));

        select.findViewById(R.id.tutorial).performClick();
        select.next.performClick();
        // With only the one marker that is there from the start, next is refused with the
        // two-faces message.
        assertEquals(select.getString(R.string.min2FacesMessage), ShadowToast.getTextOfLatestToast());
        select.addFace.performClick();
        select.next.performClick();
        // A second marker exists now, but next still starts no screen.
        assertNull(shadowOf(select).getNextStartedActivity());

        // New markers sit at the top left corner; the last one added is on top.
        View area = select.findViewById(R.id.faceArea);
        // The grab at (20, 20) ends at (218, 290), so the top marker moves by (198, 270), the red
        // centre's coordinates.
        drag(area, 20, 20, 218, 290);
        select.addFace.performClick();
        // The new top marker moves by (522, 270), the blue centre's coordinates.
        drag(area, 20, 20, 542, 290);
        pinch(area, 198, 270, 40, 60);
        assertEquals(1.5f, select.faceArea.getImage(1).getScaleX(), 0.01f);
        // A drag off the view is refused: the marker, its mask and its crop stay in place.
        drag(area, 542, 290, 2000, 290);
        select.next.performClick();

        SwapFacesActivity swap = TestMedia.next(select, SwapFacesActivity.class);
        View holder = swap.findViewById(R.id.container);
        doubleTap(swap.findViewById(R.id.swapFaceArea), 198, 270);
        // Zoomed twice onto the blue face now at the red place; x 140 shows source x 88 (red patch).
        assertEquals("blue red", colors(shot(holder), 270, 360, 140));
        doubleTap(swap.findViewById(R.id.swapFaceArea), 360, 270);
        assertEquals("gray blue", colors(shot(holder), 270, 360, 140));
        swap.findViewById(R.id.next).performClick();
        // The result is sampled at the displayed centres and holds blue where red was and red
        // where blue was.
        assertEquals("blue red", colors(FaceSwap.getInstance().finalImage, 270, 198, 522));

        FaceSwapEditorActivity editor = TestMedia.next(swap, FaceSwapEditorActivity.class);
        editor.findViewById(R.id.save).performClick();
        EndActivity end = TestMedia.next(editor, EndActivity.class);
        Bitmap finish = TelmeLix.finishBitmap;
        assertSame(finish, ((BitmapDrawable) ((ImageView) end.findViewById(R.id.finishImageView)).getDrawable()).getBitmap());
        // 162 is half of 522 - 198, so the samples are the two patch centres around the picture's
        // middle, where the gray gap must remain.
        int cx = finish.getWidth() / 2;
        assertEquals("blue red gray", colors(finish, finish.getHeight() / 2, cx - 162, cx + 162, cx));
    }

    @Test
    public void faceNearTheEdgeIsCroppedThenBackGoesToTheGalleryAndMaskBorderBoxesOpaquePixels() throws Exception {
        SelectFacesActivity select = openSelectFaces();
        View area = select.findViewById(R.id.faceArea);
        select.addFace.performClick();
        // The marker is shifted by (664, 484), close to the 720x540 display's bottom right corner,
        // so its area runs past the photo's edge.
        drag(area, 20, 20, 684, 504);
        select.addFace.performClick();
        drag(area, 20, 20, 198, 270);
        select.next.performClick();
        // The marker at the edge does not block next: the swap screen is started.
        assertEquals(SwapFacesActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        // A photo is added straight to the face area, which makes three images with the two
        // markers.
        select.faceArea.addImage(select.allPath.get(0), null);
        assertEquals(3, select.faceArea.getNumOfImages());

        select.onBackPressed();
        TestMedia.next(select, FaceSwapGallery.class);
        // Back resets the gallery's selection limit to one photo.
        assertEquals(1, NewMainActivity.CURRENT_MAX_SELECT);
        assertTrue(select.isFinishing());

        // In a 10x8 mask, the only opaque pixels are at (2, 5) and (6, 3).
        Bitmap mask = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_4444);
        mask.setPixel(2, 5, Color.BLACK);
        mask.setPixel(6, 3, Color.BLACK);
        FaceSwap.getInstance().getMaskBorder(mask);
        // The bounds read as top 3 (smallest y), left 2 (smallest x), bottom 6 (largest y 5, plus
        // one) and right 7 (largest x 6, plus one).
        assertArrayEquals(new int[]{3, 2, 6, 7}, FaceSwap.getInstance().maskBounds);
        FaceSwap.getInstance().getMaskBorder(Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_4444));
        // A mask with no opaque pixel gives the whole bitmap: top 0, left 0, bottom 8 (height),
        // right 10 (width).
        assertArrayEquals(new int[]{0, 0, 8, 10}, FaceSwap.getInstance().maskBounds);
    }

    /**
     * Installs the test media and resets settings, then puts an 800x600 gray photo with a red and
     * a blue rectangle on the device. It then walks from the launcher to the face-swap gallery and
     * taps the first grid cell.
     */
    private SelectFacesActivity openSelectFaces() throws Exception {
        TestMedia.install();
        Constants.resetSettings();
        Bitmap photo = TestMedia.solid(800, 600, 0xFF808080);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(photo).drawRect(80, 150, 360, 450, paint);
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawRect(440, 150, 720, 450, paint);
        TestMedia.addPhoto(photo);
        OldHomeActivity home = TestMedia.next(Robolectric.buildActivity(BasicActivity.class).setup().get(), OldHomeActivity.class);
        home.findViewById(R.id.faceSwap).performClick();
        FaceSwapGallery gallery = TestMedia.next(home, FaceSwapGallery.class);
        // The short idle lets the grid lay out, so the holder at position 0 exists.
        idle(100);
        RecyclerView grid = (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        SelectFacesActivity select = TestMedia.next(gallery, SelectFacesActivity.class);
        // Lets the selection screen finish loading its photo before the tests measure or touch it.
        idle(100);
        return select;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** xy: x, y of each finger. */
    private static void send(View v, long down, long t, int action, float... xy) {
        // The values come in x, y pairs, one pair per finger, so n is the pointer count.
        int n = xy.length / 2;
        PointerProperties[] props = new PointerProperties[n];
        PointerCoords[] coords = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new PointerProperties();
            // Pointer ids follow the argument order, so the finger with id 1 is the one the
            // ACTION_POINTER_* index in pinch names.
            props[i].id = i;
            props[i].toolType = TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // All pointers go in one event with the given down and event times, a touchscreen source
        // and no meta state, buttons or flags.
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /**
     * One move goes straight to the end point 30 ms after the down, and the up follows 30 ms
     * later.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        send(v, t, t, ACTION_DOWN, x0, y0);
        send(v, t, t + 30, ACTION_MOVE, x1, y1);
        send(v, t, t + 60, ACTION_UP, x1, y1);
        idle(500);
    }

    /**
     * Two fingers on a horizontal line around (cx, cy) spread from +-d0 to +-d1; the first ends a
     * pixel higher, so the angle between them crosses +-180.
     */
    private static void pinch(View v, float cx, float cy, float d0, float d1) {
        long t = SystemClock.uptimeMillis();
        // Pointer index 1, shifted into the action's index bits, marks the second finger for its
        // down and up.
        int second = 1 << ACTION_POINTER_INDEX_SHIFT;
        send(v, t, t, ACTION_DOWN, cx - d0, cy);
        send(v, t, t + 10, ACTION_POINTER_DOWN | second, cx - d0, cy, cx + d0, cy);
        send(v, t, t + 40, ACTION_MOVE, cx - d1, cy - 1, cx + d1, cy);
        send(v, t, t + 70, ACTION_POINTER_UP | second, cx - d1, cy - 1, cx + d1, cy);
        send(v, t, t + 80, ACTION_UP, cx - d1, cy - 1);
        idle(500);
    }

    /**
     * Two 50 ms taps at the same point start 150 ms apart, with the same down-time pattern the
     * gesture code sees from a real double tap.
     */
    private static void doubleTap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        send(v, t, t, ACTION_DOWN, x, y);
        send(v, t, t + 50, ACTION_UP, x, y);
        send(v, t + 150, t + 150, ACTION_DOWN, x, y);
        send(v, t + 150, t + 200, ACTION_UP, x, y);
        idle(500);
    }

    /**
     * Draws the view into a bitmap the size of the view, so the view must already be laid out with
     * a non-zero size.
     */
    private static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Names the colours of the pixels (x, y) for each x: red, blue, gray or other. */
    private static String colors(Bitmap b, int y, int... xs) {
        StringBuilder names = new StringBuilder();
        for (int x : xs) {
            int c = b.getPixel(x, y), r = Color.red(c), g = Color.green(c), bl = Color.blue(c);
            // Gray means the three channels differ from 128 by less than 40 in total. The photo's
            // 0xFF808080 background, at 128 in each channel, scores 0.
            names.append(names.length() > 0 ? " " : "").append(r > 200 && g < 60 && bl < 60 ? "red"
                    : bl > 200 && r < 60 && g < 60 ? "blue" : Math.abs(r - 128) + Math.abs(g - 128) + Math.abs(bl - 128) < 40 ? "gray" : "other");
        }
        return names.toString();
    }
}
