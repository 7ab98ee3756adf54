package com.telmeLix.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.telmeLix.R;

import java.io.OutputStream;

/**
 * Saves pictures into the shared photo collection (MediaStore), under Pictures/&lt;app name&gt;.
 * A single instance, {@link #INSTANCE}, like a Kotlin object.
 */
public class ScopedStorageHelper {

    public static final ScopedStorageHelper INSTANCE = new ScopedStorageHelper();

    private ScopedStorageHelper() {
    }

    /**
     * Adds the bitmap to the photo collection: PNG when the name ends in ".png", JPEG otherwise.
     * A null bitmap saves nothing. Returns whether the picture was written.
     */
    public boolean savePhotoToExternalStorage(String fileName, Bitmap bmp) {
        if (bmp == null) {
            return false;
        }
        try {
            // The callers hand no Context: the app's Application is taken from the ActivityThread.
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            // Only the file extension decides the format: "a.PNG" is saved as PNG, while "a.jpg"
            // or a name with no extension is saved as JPEG.
            boolean png = fileName.toLowerCase().endsWith(".png");
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
            // RELATIVE_PATH exists only from SDK 29 on. Below that the column is not set and
            // MediaStore chooses the folder.
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name));
            }
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Quality 100 applies to JPEG; PNG is lossless and ignores it.
                return bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
