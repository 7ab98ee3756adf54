/*
 * Serves as the device's MediaStore during tests: install() registers it under the media
 * authority, and photos added as PNG temp files get ids equal to their 1-based place in the shared
 * files list. query, openFile and insert all read or extend that list, so every Uri handed out
 * points back at one of its files. next() turns the last intent an activity started into the
 * running activity, the way the system would, and fails when no screen or a different one was
 * started.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' device photos: a small `media` provider over real image files (Robolectric has none),
 * and helpers to walk from one screen to the next as the app starts them.
 */
public class TestMedia extends ContentProvider {

    /**
     * Static and shared by all tests in the run; the file at index i has id i + 1, and install()
     * empties it.
     */
    static final List<File> files = new ArrayList<>();
    /** A full or unavailable storage: no new photo is taken. */
    static boolean refuse;

    /**
     * Registers the provider with no photos and grants the permissions a user would. FileProvider
     * keeps the folders of the first test that used it; they are dropped for this test's folders.
     */
    static void install() {
        files.clear();
        refuse = false;
        try {
            // A renamed or missing field fails the test with an AssertionError instead of leaving
            // old folders in place.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // MediaStore Uris use the authority media, so the app's queries and file opens reach this
        // provider.
        Robolectric.setupContentProvider(TestMedia.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Puts a photo on the device and returns its MediaStore Uri. */
    static Uri addPhoto(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        files.add(file);
        // The id is the list size after the add, so the first photo gets id 1 under the external
        // images Uri.
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Starts the activity that `from` started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the looper is idled both
        // before and after window focus is given, so work posted in either step has run before the
        // activity is returned.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        controller.windowFocusChanged(true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(columns);
        // Rows go newest first, and DATE_ADDED equals the id, so a photo added later always counts
        // as newer.
        for (int id = files.size(); id >= 1; id--) {
            if (uri.getPathSegments().size() > 4 && ContentUris.parseId(uri) != id) continue;
            File file = files.get(id - 1);
            cursor.addRow(new Object[]{(long) id, file.getPath(), (long) id, file.getName(), "image/png"});
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // An id of 0 or above the number of files throws IndexOutOfBoundsException rather than
        // FileNotFoundException.
        File file = files.get((int) ContentUris.parseId(uri) - 1);
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A null Uri tells the app that no new photo could be stored.
        if (refuse) return null;
        try {
            // The new file is empty; its id is returned so the app can open it for writing through
            // openFile.
            files.add(File.createTempFile("saved", ".png"));
        } catch (IOException e) {
            return null;
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Nothing is removed, and 0 rows are reported.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Reports one changed row without storing anything.
        return 1;
    }
}
