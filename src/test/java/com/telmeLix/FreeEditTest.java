/*
 * Drives the free editor through photos, stickers, text and drawing on a work area sampled from
 * screen snapshots. open walks from the launcher through the gallery into the editor and stores
 * the editor in a field. Every helper after it uses that field, so open must come first in each
 * test. tap presses a footer tool. choose then answers the DialogActivity that the tool started by
 * building it from the started intent and feeding its result back to the editor. Each action idles
 * the main looper so the screen is redrawn before px samples it.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.gallery.views.CustomPickPhotoView;
import com.telmeLix.components.WorkAreaView;
import com.telmeLix.galleries.EditorGallery;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Free edit from the home, on a 360x360 work area (1:1 at mdpi) until FORMAT changes it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowMediaImages.class)
public class FreeEditTest {

    static final int RED = Color.RED, BLUE = Color.BLUE, GREEN = Color.GREEN, SWATCH_GREEN = 0xFF4CAF50;
    private EditorActivity editor;

    @Test
    public void photosAreMovedFilteredFlippedAndSavedOnTheChosenFormat() throws Exception {
        TestMedia.install();
        // Photo A is 200x100 red.
        Uri a = TestMedia.addPhoto(TestMedia.solid(200, 100, RED));
        // B: blue top-left quarter, green elsewhere; shown 90x180 at x 135..225, y 90..270.
        Bitmap b = TestMedia.solid(100, 200, GREEN);
        for (int y = 0; y < 100; y++) for (int x = 0; x < 50; x++) b.setPixel(x, y, BLUE);
        // B is added last, so it is drawn over A where they overlap.
        open(a, TestMedia.addPhoto(b));
        assertEquals(360, editor.workArea.getHeight());
        // (100, 180) lies in A, which spans x 90..270 and y 135..225, but left of B.
        assertEquals(RED, px(100, 180));
        // The blue source quarter, 50x100, is shown 45x90 at x 135..180 and y 90..180.
        assertEquals(BLUE, px(150, 110));

        // Grabbing B inside its area and moving 100 px puts its blue part at x 235..280 and
        // uncovers A at x 150.
        drag(180, 110, 280, 110); // B 100 px right: x 235..325
        assertEquals(BLUE, px(250, 110));
        assertEquals(RED, px(150, 180));
        assertEquals(TelmeLix.PHOTO, editor.currentMainType);
        // Flipping horizontally moves blue to B's right half, x 280..325.
        tap(TelmeLix.FLIPX, false);
        assertEquals(BLUE, px(310, 110));
        // Flipping vertically moves blue to the bottom half, y 180..270, and leaves green at the
        // top.
        tap(TelmeLix.FLIPY, false);
        assertEquals(BLUE, px(310, 250));
        assertEquals(GREEN, px(310, 110));

        // Two fingers across A (red, 180x90 at the centre): turned a quarter and 1.5 times larger.
        touch(MotionEvent.ACTION_DOWN, 100, 180);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 180, 260, 180);
        touch(MotionEvent.ACTION_MOVE, 180, 60, 180, 300);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 180, 60, 180, 300);
        touch(MotionEvent.ACTION_UP, 180, 60);
        // A turned and scaled spans about x 112..248 and y 45..315, so (120, 60) is red and (100,
        // 180) now lies outside it.
        assertEquals(RED, px(120, 60));
        assertNotEquals(RED, px(100, 180));

        tap(TelmeLix.PHOTO, true);
        tap(TelmeLix.FILTER, false);
        choose(1); // grayscale, on the selected A only
        int gray = px(120, 60);
        // Gray means equal red and blue channels in a dark band, 40 to 70; B's blue is untouched.
        assertTrue(Integer.toHexString(gray), Color.red(gray) == Color.blue(gray) && Color.red(gray) > 40 && Color.red(gray) < 70);
        assertEquals(BLUE, px(310, 250));
        tap(TelmeLix.DUPLICATE, false);
        // Duplicating the selected photo makes three images, and the trash brings the count back
        // to two.
        assertEquals(3, editor.workArea.getNumOfImages());
        tap(TelmeLix.TRASH, false);
        assertEquals(2, editor.workArea.getNumOfImages());

        tap(TelmeLix.FORMAT, true);
        tap(TelmeLix.ASPECT, false);
        choose(3); // 16:9
        assertEquals(360, editor.centerContainer.getLayoutParams().width);
        // A 16:9 area that is 360 wide is 360 * 9 / 16 = 202.5 high, so 203 within 1.
        assertEquals(203, editor.centerContainer.getLayoutParams().height, 1);
        tap(TelmeLix.BACKGROUND, false);
        choose(6);
        assertEquals(SWATCH_GREEN, px(54, 30));
        tap(TelmeLix.FRAME, false);
        choose(1); // white border, 8% wide
        // (3, 3) falls inside the white border, while (54, 30) still shows the background.
        assertEquals(Color.WHITE, px(3, 3));
        assertEquals(SWATCH_GREEN, px(54, 30));

        Uri third = TestMedia.addPhoto(TestMedia.solid(60, 60, Color.MAGENTA));
        tap(TelmeLix.ADD, true);
        // The ADD tool starts the gallery; its intent is used to build the gallery, and the
        // gallery's result is fed back to the editor.
        Intent add = shadowOf(editor).getNextStartedActivity();
        EditorGallery gallery = Robolectric.buildActivity(EditorGallery.class, add).setup().get();
        pick(gallery, third);
        shadowOf(editor).receiveResult(add, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        idle();
        assertEquals(3, editor.workArea.getNumOfImages());
        // (180, 101) is about the centre of the 360x203 area, where the new photo appears.
        assertEquals(Color.MAGENTA, px(180, 101));

        editor.findViewById(R.id.back).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.editor_close_message), shadowOf(ask).getMessage().toString());
        // The negative answer keeps the editor open.
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());

        editor.findViewById(R.id.save).performClick();
        EndActivity end = TestMedia.next(editor, EndActivity.class);
        Bitmap shown = ((BitmapDrawable) ((ImageView) end.findViewById(R.id.finishImageView)).getDrawable()).getBitmap();
        // The saved picture matches the container snapshot at the same coordinates, including the
        // gray value sampled earlier.
        assertEquals(Color.WHITE, shown.getPixel(3, 3));
        assertEquals(SWATCH_GREEN, shown.getPixel(54, 30));
        assertEquals(Color.MAGENTA, shown.getPixel(180, 101));
        assertEquals(gray, shown.getPixel(120, 60));
    }

    @Test
    public void stickerTextAndDrawing() throws Exception {
        TestMedia.install();
        open(TestMedia.addPhoto(TestMedia.solid(100, 100, RED)));
        tap(TelmeLix.STICKERS, true); // no sticker yet: straight to the choice
        choose(0);
        // With no sticker on the area, the STICKERS tool opens the choice at once; the chosen
        // sticker becomes the selection and the tool row offers FLIPX.
        assertEquals(0, editor.workArea.getSelected().resourceType);
        assertNotNull(editor.getImageViewByTypeInTag(TelmeLix.FLIPX, false));

        tap(TelmeLix.TEXT, true);
        choose("Hello");
        assertEquals("Hello", editor.workArea.getSelected().text);
        assertNotNull(editor.getImageViewByTypeInTag(TelmeLix.FONT, false));
        tap(TelmeLix.EDIT_TEXT, false);
        choose("Hello you");
        WorkAreaView.Img text = editor.workArea.getSelected();
        assertEquals("Hello you", text.text);
        // The text bitmap's width is recorded so the font change can be seen to change it.
        int width = text.bitmap.getWidth();
        tap(TelmeLix.FONT, false);
        choose(2);
        assertNotEquals(width, text.bitmap.getWidth());
        tap(TelmeLix.COLOR, false);
        choose(8);
        tap(TelmeLix.OUTLINE, false);
        choose(2);
        // Both the chosen text colour and the black outline must each cover more than 100 pixels.
        assertTrue(count(text.bitmap, 0xFF2196F3) > 100 && count(text.bitmap, Color.BLACK) > 100);

        tap(TelmeLix.DRAW, true);
        tap(TelmeLix.DRAW_COLOR, false);
        choose(6);
        tap(TelmeLix.BRUSH, false);
        choose(2); // 20 px
        // A horizontal stroke along y 330 from x 40 to 320.
        drag(40, 330, 320, 330);
        assertEquals(SWATCH_GREEN, px(180, 330));
        // With a 20 px brush, y 338 lies 8 px from the stroke's centre, inside its 10 px half
        // width, and y 344 lies 14 px away, outside it.
        assertEquals(SWATCH_GREEN, px(180, 338));
        assertNotEquals(SWATCH_GREEN, px(180, 344));
        tap(TelmeLix.UNDO, false);
        assertNotEquals(SWATCH_GREEN, px(180, 330));
        tap(TelmeLix.REDO, false);
        assertEquals(SWATCH_GREEN, px(180, 330));
        tap(TelmeLix.ERASE, false);
        choose(4); // 50 px
        // A 50 px eraser stroke down x 180 clears the drawing there, while x 60 keeps it.
        drag(180, 300, 180, 359);
        assertNotEquals(SWATCH_GREEN, px(180, 330));
        assertEquals(SWATCH_GREEN, px(60, 330));
        // The photo, the sticker and the text make three images; the strokes do not add to the
        // count.
        assertEquals(3, editor.workArea.getNumOfImages());

        tap(TelmeLix.CLEAR, false);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(editor.getString(R.string.editor_clear_message), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the clear is confirmed, the stroke is gone at x 60 as well.
        assertNotEquals(SWATCH_GREEN, px(60, 330));
    }

    /** Home → free edit → EditorGallery → pick → OK → the editor. */
    private void open(Uri... photos) {
        // Settings are reset before the launcher starts, so every test opens the editor from the
        // same settings.
        Constants.resetSettings();
        BasicActivity launcher = Robolectric.buildActivity(BasicActivity.class).setup().get();
        OldHomeActivity home = TestMedia.next(launcher, OldHomeActivity.class);
        home.findViewById(R.id.freeEdit).performClick();
        EditorGallery gallery = TestMedia.next(home, EditorGallery.class);
        pick(gallery, photos);
        editor = TestMedia.next(gallery, EditorActivity.class);
    }

    /**
     * Selects each photo in the grid by its Uri string and then confirms with OK, idling so the
     * selection and the start of the next screen both run.
     */
    private static void pick(EditorGallery gallery, Uri... photos) {
        for (Uri photo : photos) {
            ((CustomPickPhotoView) gallery.findViewById(R.id.gridGallery)).select(photo.toString());
        }
        idle();
        gallery.findViewById(R.id.btnGalleryOk).performClick();
        idle();
    }

    /** Clicks the footer view (main row or tool row) tagged with this menu id. */
    private void tap(int tag, boolean main) {
        // main picks between the footer's main row and its tool row.
        editor.getImageViewByTypeInTag(tag, main).performClick();
        idle();
    }

    /** Answers the choice screen the editor just opened: the cell at position, or the text typed. */
    private void choose(Object answer) {
        // The editor must have just started the choice screen, since its started intent is what
        // the DialogActivity is built from.
        Intent asked = shadowOf(editor).getNextStartedActivity();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, asked).setup().get();
        if (answer instanceof String) {
            ((EditText) dialog.findViewById(R.id.dialogText)).setText((String) answer);
            dialog.findViewById(R.id.dialogOk).performClick();
        } else {
            ((GridView) dialog.findViewById(R.id.dialogGrid)).performItemClick(null, (Integer) answer, 0);
        }
        // The dialog's result code and intent are delivered to the editor as the result of that
        // request.
        shadowOf(editor).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    /** One finger from (x0, y0) to (x1, y1) on the work area. */
    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // A midway move comes before the end point, so the gesture sees motion in two steps.
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    private void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event times are 0 and no source is set; each event is dispatched to the work
        // area on its own.
        editor.workArea.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }

    /** The pixel at (x, y) of the picture as the work area's container shows it. */
    private int px(int x, int y) {
        // A fresh snapshot of the whole container is drawn on each call, so the sample shows the
        // latest state, in container coordinates.
        Bitmap shot = Bitmap.createBitmap(editor.centerContainer.getWidth(), editor.centerContainer.getHeight(), Bitmap.Config.ARGB_8888);
        editor.centerContainer.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        // Only exact ARGB matches are counted, so blended edge pixels are not included.
        for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
