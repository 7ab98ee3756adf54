/*
 * Checks the galleries that each home tool opens: selecting, the selection limit and the screen
 * each gallery starts next. The eraser's background tiles and a camera photo added while the
 * gallery is recreated are checked too. home puts photos of distinct colours on the device, and
 * photos maps each colour to its Uri. tap reads a cell's thumbnail centre pixel, finds the Uri
 * through that map and then clicks the cell, which lets assertNext compare the started intent's
 * all_path with what was tapped. open resets settings and the home's clicked flag, so one home can
 * open several tools in turn.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.galleries.*;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.models.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowMediaImages.class)
public class GalleryTest {

    private OldHomeActivity home;
    /** Each test photo by its color, as the grid's thumbnails show it. */
    private final Map<Integer, Uri> photos = new HashMap<>();

    @Test
    public void freeEditSelectDeselectOverflowAndOk() throws Exception {
        int max = TelmeLix.MAX_PHOTOS;
        // One photo more than the limit, so one cell is left over to overflow the selection.
        home(max + 1);
        NewMainActivity gallery = open(R.id.freeEdit, EditorGallery.class);
        assertEquals(max + 1, grid(gallery).getChildCount());
        View ok = gallery.findViewById(R.id.btnGalleryOk);
        assertEquals(View.GONE, ok.getVisibility());
        cell(gallery, 2).performClick();
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.VISIBLE, mark(cell(gallery, 2)));
        // Tapping again deselects the cell, which hides both its mark and OK, so the loop below
        // starts from no selection.
        cell(gallery, 2).performClick();
        assertEquals(View.GONE, ok.getVisibility());
        assertEquals(View.GONE, mark(cell(gallery, 2)));

        ArrayList<Uri> picked = new ArrayList<>();
        for (int i = 0; i < max; i++) {
            // Steps of 3 modulo max + 1 visit distinct cells as long as max + 1 is not a multiple
            // of 3. With max 4, they pick 0, 3, 1 and 4.
            picked.add(tap(gallery, i * 3 % (max + 1)));
        }
        // This is the one position the loop did not visit; with max 4 it is 12 % 5 = 2.
        int left = max * 3 % (max + 1);
        cell(gallery, left).performClick();
        assertEquals(gallery.getString(R.string.MoreThenXPhotosSelectedMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, mark(cell(gallery, left)));
        ok.performClick();
        assertNext(gallery, EditorActivity.class, picked);
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void singlePickToolsGoOnAtOneTapBlenderAtTheSecond() throws Exception {
        // Each row gives the home button, the gallery it must open and the screen one tap must
        // start.
        Object[][] tools = {{R.id.mirror, MirrorGallery.class, MirrorEditorActivity.class},
                {R.id.splash, ColorSplashGallery.class, ColorSplashActivity.class},
                {R.id.faceSwap, FaceSwapGallery.class, SelectFacesActivity.class},
                {R.id.pip, EditorGallery.class, PipEditorActivity.class}};
        home(3);
        for (Object[] tool : tools) {
            @SuppressWarnings("unchecked")
            NewMainActivity gallery = open((Integer) tool[0], (Class<NewMainActivity>) tool[1]);
            assertNext(gallery, (Class<?>) tool[2], Collections.singletonList(tap(gallery, 1)));
        }
        NewMainActivity blender = open(R.id.blender, EditorGallery.class);
        assertEquals(blender.getString(R.string.gallery_info_blender),
                ((TextView) blender.findViewById(R.id.infoTextView)).getText().toString());
        // The first blender tap starts nothing and keeps OK hidden; the second tap starts the
        // editor with both photos in tap order.
        Uri first = tap(blender, 2);
        assertEquals(View.GONE, blender.findViewById(R.id.btnGalleryOk).getVisibility());
        assertNull(shadowOf(blender).getNextStartedActivity());
        assertNext(blender, BlenderEditorActivity.class, Arrays.asList(first, tap(blender, 0)));
    }

    @Test
    public void eraserBackgroundTilesThenPhotos() throws Exception {
        // The static flag is reset so this test does not depend on earlier tests.
        EraserController.CLICKED_ON_EDIT = false;
        home(2);
        NewMainActivity pick = open(R.id.backgroundEraser, BgdEraserGallery.class);
        Uri cut = tap(pick, 1);
        EraseBackgroundActivity eraser = TestMedia.next(pick, EraseBackgroundActivity.class);
        assertEquals(Collections.singletonList(cut), eraser.allPath);

        NewGalleryEraserActivity bgd = backgrounds(eraser);
        // Five cells: the three background tiles and the two photos.
        assertEquals(5, grid(bgd).getChildCount());
        String[] tiles = {"no_bgd", "color_bgd", "patterns_bgd"};
        for (int i = 0; i < 3; i++) {
            ImageView thumb = cell(bgd, i).findViewById(R.id.thumbImage);
            assertEquals(bgd.getResources().getIdentifier(tiles[i], "drawable", bgd.getPackageName()),
                    shadowOf(thumb.getDrawable()).getCreatedFromResId());
        }
        // Tiles 1 and 2 each open a DialogActivity for a result and set the selected background to
        // tile - 1. Only tile 2's dialog is answered with RESULT_OK.
        for (int tile = 1; tile <= 2; tile++) {
            cell(bgd, tile).performClick();
            IntentForResult dialog = shadowOf(bgd).getNextStartedActivityForResult();
            assertEquals(DialogActivity.class.getName(), dialog.intent.getComponent().getClassName());
            assertEquals(-6, dialog.intent.getIntExtra("type", 0));
            assertEquals(tile - 1, EraserController.CURRENT_BGD_SELECTED);
            if (tile == 2) {
                shadowOf(bgd).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent());
            }
        }
        assertNext(bgd, EraserEditorActivity.class, null);
        assertTrue(bgd.isFinishing());

        bgd = backgrounds(eraser);
        cell(bgd, 0).performClick();
        // The first tile sets the selected background to 2 and goes on to the editor without a
        // dialog.
        assertEquals(2, EraserController.CURRENT_BGD_SELECTED);
        assertNext(bgd, EraserEditorActivity.class, null);
        assertTrue(bgd.isFinishing());

        bgd = backgrounds(eraser);
        // Position 3 is the first photo after the three tiles, and the editor receives it as the
        // only path.
        Uri photo = tap(bgd, 3);
        assertEquals(3, EraserController.CURRENT_BGD_SELECTED);
        assertNext(bgd, EraserEditorActivity.class, Collections.singletonList(photo));
    }

    @Test
    public void cameraPhotoIsSavedAndJoinsTheGrid() throws Exception {
        home(2);
        Constants.resetSettings();
        home.findViewById(R.id.freeEdit).performClick();
        ActivityController<EditorGallery> screen = Robolectric.buildActivity(EditorGallery.class, shadowOf(home).getNextStartedActivity()).setup();
        NewMainActivity gallery = screen.get();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = camera.activityInfo.name = "com.camera";
        // A resolve entry for ACTION_IMAGE_CAPTURE gives the camera button an app to start.
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        gallery.findViewById(R.id.btnCamera).performClick();
        IntentForResult shot = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is played by writing a 64x48 red JPEG to the requested output Uri.
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            TestMedia.solid(64, 48, Color.RED).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The system recreates the gallery while the camera is in front.
        gallery = screen.recreate().get();
        shadowOf(gallery).receiveResult(shot.intent, Activity.RESULT_OK, null);

        // Three files: the two photos plus the saved camera shot.
        assertEquals(3, TestMedia.files.size());
        int newest = color(cell(gallery, 0));
        assertEquals(3, grid(gallery).getChildCount());
        // The check on red is loose because the JPEG has gone through lossy compression.
        assertTrue(Integer.toHexString(newest), Color.red(newest) > 230 && Color.green(newest) < 25);
        // No file named after the output Uri's last segment remains in the app's external pictures
        // folder.
        assertFalse(new File(gallery.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).exists());
    }

    /** Puts n photos of distinct colors on the device and opens the home. */
    private void home(int n) throws Exception {
        TestMedia.install();
        for (int i = 0; i < n; i++) {
            // For i up to 12 each channel stays within 0..255, and each i gives a different red
            // and green value.
            int color = Color.rgb(20 * i, 200 - 15 * i, 90);
            photos.put(color, TestMedia.addPhoto(TestMedia.solid(40, 30, color)));
        }
        home = TestMedia.next(Robolectric.buildActivity(BasicActivity.class).setup().get(), OldHomeActivity.class);
    }

    /** Back at the home as a new user: taps the tool and opens the gallery it starts. */
    private <T extends NewMainActivity> T open(int tool, Class<T> expected) {
        Constants.resetSettings();
        // The same home is reused for several tools, so its clicked flag is cleared before each
        // tap.
        home.clicked = false;
        home.findViewById(tool).performClick();
        return TestMedia.next(home, expected);
    }

    private static NewGalleryEraserActivity backgrounds(EraseBackgroundActivity eraser) {
        eraser.findViewById(R.id.next).performClick();
        return TestMedia.next(eraser, NewGalleryEraserActivity.class);
    }

    private static RecyclerView grid(NewMainActivity gallery) {
        return (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0);
    }

    /** The cell at this position once the grid has laid out its latest change. */
    private static View cell(NewMainActivity gallery, int position) {
        // The 50 ms idle lets the grid lay out after a change; without it the holder could be
        // missing and itemView would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return grid(gallery).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int mark(View cell) {
        return cell.findViewById(R.id.thumbSelected).getVisibility();
    }

    private static int color(View cell) {
        // The centre pixel of the thumbnail is taken so scaled edges do not change the colour that
        // is read.
        Bitmap thumb = ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.thumbImage)).getDrawable()).getBitmap();
        return thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
    }

    /** Taps the cell and returns the Uri of the photo it shows. */
    private Uri tap(NewMainActivity gallery, int position) {
        View cell = cell(gallery, position);
        Uri uri = photos.get(color(cell));
        assertNotNull(uri);
        cell.performClick();
        return uri;
    }

    private static void assertNext(NewMainActivity gallery, Class<?> screen, List<Uri> uris) {
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Bundle extra = next.getBundleExtra("extra");
        // When no "extra" bundle is sent, uris must be null.
        assertEquals(uris, extra == null ? null : extra.getSerializable("all_path"));
    }
}
