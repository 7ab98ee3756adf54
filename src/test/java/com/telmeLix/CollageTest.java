/*
 * Robolectric tests that drive the collage feature end to end: launcher, home, mask chooser,
 * slot-filling gallery, collage editor and finish screen, with pixels of the rendered bitmaps
 * checked at each stage. A second test builds the gallery directly, with a shadow supplying a
 * hand-made mask, to check how transparent regions become slots. The helpers below let the main
 * looper run and layout finish, tap bound RecyclerView rows, and sample pixels at fractional
 * positions. The tests share static state on TestMedia, TelmeLix and NewCollageGallery, so each
 * test installs TestMedia before it adds photos or opens any screen.
 */
package com.telmeLix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallery.views.CustomPickPhotoView;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    /**
     * Pixel asserts compare against these exact values, so any tint or blending in a slot makes
     * them fail.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE;

    @Test
    public void collageFromHomeToFinishScreen() throws Exception {
        TestMedia.install();
        // A landscape red photo and a portrait blue one; the red Uri is kept to check later that
        // it leaves the selection.
        Uri red = TestMedia.addPhoto(TestMedia.solid(120, 90, RED));
        TestMedia.addPhoto(TestMedia.solid(90, 120, BLUE));
        BasicActivity launcher = Robolectric.buildActivity(BasicActivity.class).setup().get();
        OldHomeActivity home = TestMedia.next(launcher, OldHomeActivity.class);
        home.findViewById(R.id.collage).performClick();
        ChoseCollageActivity chooser = TestMedia.next(home, ChoseCollageActivity.class);

        RecyclerView masks = chooser.findViewById(R.id.collageGridView);
        TreeSet<String> files = new TreeSet<>();
        // Counts distinct collages_ drawables across every drawable folder, such as density
        // variants, by keeping the name up to its first dot in a TreeSet. The chooser must offer
        // exactly that many masks. The relative path means the test must run from the module
        // directory.
        for (File dir : new File("src/main/res").listFiles())
            for (String name : dir.getName().startsWith("drawable") ? dir.list() : new String[0])
                if (name.startsWith("collages_")) files.add(name.substring(0, name.indexOf('.')));
        assertEquals(files.size(), masks.getAdapter().getItemCount());
        // The position comes from the chooser's own resources list, so the test does not depend on
        // mask order.
        tap(masks, chooser.resources.indexOf(R.drawable.collages_1));
        NewCollageGallery gallery = TestMedia.next(chooser, NewCollageGallery.class);

        // collages_1: two slots side by side (left x 20..189, right 210..379 of 400), frame between.
        RecyclerView indicators = gallery.findViewById(R.id.indicatorsListView);
        assertEquals(2, indicators.getAdapter().getItemCount());
        RecyclerView photos = (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0);
        View ok = gallery.findViewById(R.id.btnGalleryOk);
        tap(photos, 1); // red (the grid lists the newest first)
        settle(gallery);
        // Point (100,200) lies inside the left slot (x 20..189), so the first pick fills slot 0;
        // OK stays hidden while any slot is empty.
        assertEquals(RED, indicator(indicators, 0).getPixel(100, 200));
        assertEquals(View.GONE, ok.getVisibility());
        tap(photos, 0); // blue
        settle(gallery);
        // the photo is scaled to fit 400x400 and drawn from the origin: the portrait one covers x < 300
        assertEquals(BLUE, indicator(indicators, 1).getPixel(250, 200));
        assertEquals(View.VISIBLE, ok.getVisibility());

        // Tapping a filled indicator empties it: the slot falls back to its mask shape, red leaves
        // the gallery's selection and OK hides again.
        tap(indicators, 0);
        settle(gallery);
        assertEquals(Color.BLACK, indicator(indicators, 0).getPixel(100, 200)); // the empty slot shape
        assertTrue(!((CustomPickPhotoView) gallery.findViewById(R.id.gridGallery)).getSelectedImages().contains(red));
        assertEquals(View.GONE, ok.getVisibility());
        tap(photos, 1); // red again: it was deselected, so this picks it into the empty slot
        settle(gallery);
        assertEquals(RED, indicator(indicators, 0).getPixel(100, 200));
        assertEquals(View.VISIBLE, ok.getVisibility());

        ok.performClick();
        CollageEditorActivity editor = TestMedia.next(gallery, CollageEditorActivity.class);
        // The editor's center: left slot red at a quarter width, right slot blue at three
        // quarters, and the frame between them white at the center.
        Bitmap shown = shot(editor.centerContainer);
        assertEquals(RED, at(shown, 0.25f, 0.5f));
        assertEquals(BLUE, at(shown, 0.75f, 0.5f));
        assertEquals(Color.WHITE, at(shown, 0.5f, 0.5f));

        editor.toolOption1.performClick(); // collage tab: frame colors
        // The tab opens a choice screen that is not run; the test builds it from the captured
        // intent, whose type extra must be COLLAGE_BACKGROUND.
        Intent asked = shadowOf(editor).getNextStartedActivity();
        assertEquals(TelmeLix.COLLAGE_BACKGROUND, asked.getIntExtra("type", 0));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, asked).setup().get();
        GridView choices = dialog.findViewById(R.id.dialogGrid);
        // The grid has no children until it is laid out, so getChildAt(6) needs the settle first.
        settle(dialog);
        View green = choices.getChildAt(6);
        // Reading the cell's own color keeps the test free of the palette's values.
        int color = ((ColorDrawable) green.getBackground()).getColor();
        choices.performItemClick(green, 6, 6);
        // Built activities are not linked, so the dialog's result is handed back to the editor by
        // hand.
        shadowOf(editor).receiveResult(asked, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        settle(editor);
        shown = shot(editor.centerContainer);
        assertEquals(color, at(shown, 0.5f, 0.5f));
        // After the FORMAT tab is clicked, the lookups for BACKGROUND and ASPECT with false must
        // return null.
        editor.getImageViewByTypeInTag(TelmeLix.FORMAT, true).performClick();
        assertNull(editor.getImageViewByTypeInTag(TelmeLix.BACKGROUND, false));
        assertNull(editor.getImageViewByTypeInTag(TelmeLix.ASPECT, false));

        editor.findViewById(R.id.save).performClick();
        EndActivity end = TestMedia.next(editor, EndActivity.class);
        Bitmap finish = ((BitmapDrawable) ((ImageView) end.findViewById(R.id.finishImageView)).getDrawable()).getBitmap();
        // The finish screen must show the same bitmap the app stored in TelmeLix.finishBitmap, and
        // the saved image keeps both the frame color and the blue slot.
        assertEquals(TelmeLix.finishBitmap, finish);
        assertEquals(color, at(finish, 0.5f, 0.5f));
        assertEquals(BLUE, at(finish, 0.75f, 0.5f));
    }

    /** Hands NewCollageGallery a mask built here in place of the chosen drawable. */
    @Implements(com.telmeLix.helpers.appHelpers.Resources.class)
    public static class MaskShadow {
        /**
         * Static so the static shadow method can return it; a test sets it before the gallery is
         * built.
         */
        static Bitmap mask;

        @Implementation
        public static Bitmap decodeSampledBitmapFromResource(android.content.res.Resources res, int id, int w, int h) {
            // Ignores every argument, so each decode in the shadowed class returns this one mask.
            return mask;
        }
    }

    @Test
    @Config(shadows = MaskShadow.class, instrumentedPackages = "com.telmeLix.helpers.appHelpers")
    public void specksOfTenPixelsOrLessAreNoSlots() {
        TestMedia.install();
        Bitmap mask = TestMedia.solid(100, 60, Color.WHITE);
        // Columns 1..5 by rows 1..2 make 5 x 2 = 10 transparent pixels.
        clear(mask, 1, 1, 6, 3);     // speck of 10 pixels, met first by the row-by-row search
        clear(mask, 10, 10, 40, 50); // slot 1
        clear(mask, 55, 10, 90, 50); // slot 2
        MaskShadow.mask = mask;
        // Set to 4 first, so the later check for 2 shows the gallery wrote its slot count here.
        NewMainActivity.CURRENT_MAX_SELECT = 4;
        // Built directly with window focus, skipping home and chooser, so only the shadowed mask
        // decides the slots.
        NewCollageGallery gallery = Robolectric.buildActivity(NewCollageGallery.class).setup().windowFocusChanged(true).get();
        settle(gallery);
        RecyclerView indicators = gallery.findViewById(R.id.indicatorsListView);
        assertEquals(2, indicators.getAdapter().getItemCount());
        assertEquals(2, NewMainActivity.CURRENT_MAX_SELECT);
        Bitmap first = NewCollageGallery.bitmaps.get(0), second = NewCollageGallery.bitmaps.get(1);
        // (20,30) lies in slot 1 (x 10..39) and (70,30) in slot 2 (x 55..89); each slot bitmap
        // must be opaque only over its own region.
        assertTrue(Color.alpha(first.getPixel(20, 30)) != 0 && Color.alpha(first.getPixel(70, 30)) == 0);
        assertTrue(Color.alpha(second.getPixel(70, 30)) != 0 && Color.alpha(second.getPixel(20, 30)) == 0);
        // (2,1) is inside the speck, and it must not be opaque in the first slot bitmap either.
        assertEquals(0, Color.alpha(first.getPixel(2, 1)));
    }

    /**
     * Half-open bounds: x runs l..r-1 and y t..bottom-1, so clear(b, 1, 1, 6, 3) clears 5 x 2
     * pixels.
     */
    private static void clear(Bitmap b, int l, int t, int r, int bottom) {
        for (int y = t; y < bottom; y++)
            for (int x = l; x < r; x++)
                b.setPixel(x, y, Color.TRANSPARENT);
    }

    /**
     * Runs posted work, re-measures and lays out the decor view at its current size so new views
     * get bounds, then runs work that layout posted.
     */
    private static void settle(android.app.Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(RecyclerView list, int position) {
        // The row must already be bound; an unbound position gives null and this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Bitmap indicator(RecyclerView list, int position) {
        ImageView cell = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.indicatorImageView);
        // Assumes the indicator's drawable is a BitmapDrawable; any other kind fails the cast.
        return ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    private static Bitmap shot(View v) {
        // Renders the view as drawn now; a view not yet laid out has zero size, and createBitmap
        // rejects that.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int at(Bitmap b, float fx, float fy) {
        // Fractions are truncated: 0.75 of a width of 400 gives x = 300. A fraction of 1 would
        // fall outside the bitmap.
        return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
    }
}
