package com.telmeLix.helpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.telmeLix.galleries.NewMainActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a photo with the camera app for the photo picker and adds it to the device's photos.
 */
public class CameraHelper {

    private final NewMainActivity activity;
    /** The file the camera app writes the photo into. */
    public File output;
    /** A preview of the last capture carried across recreation (none is made here). */
    public Bitmap mImageBitmap;

    public CameraHelper(NewMainActivity activity) {
        this.activity = activity;
    }

    /**
     * Starts the camera app, writing into a new file of the app's Pictures folder, shared through
     * the FileProvider. The result comes back to the activity with this request code.
     */
    public void dispatchTakePictureIntent(int requestCode) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app to take the intent, nothing starts and output keeps its earlier
        // value.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) == null) {
            return;
        }
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // createTempFile adds a random part between prefix and suffix, so two captures in the
            // same second still get different files.
            output = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg",
                    activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (Exception e) {
            // Without a file to write into, the camera app is not started.
            return;
        }
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", output);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        activity.startActivityForResult(takePictureIntent, requestCode);
    }

    /**
     * After a capture: below SDK 29 the photo is copied into the device's photos here (from 29 on
     * the activity has saved it already); the captured file is then deleted and the picker's grid
     * refreshed so it shows the new photo.
     */
    public void handleBigCameraPhoto() {
        // With no capture pending (output null), only the grid is refreshed.
        if (output != null) {
            if (Build.VERSION.SDK_INT < 29) {
                Bitmap photo = BitmapFactory.decodeFile(output.getAbsolutePath());
                ScopedStorageHelper.INSTANCE.savePhotoToExternalStorage(output.getName(), photo);
                if (photo != null) {
                    // The decoded copy is only needed for saving, so its memory is freed at once.
                    photo.recycle();
                }
            }
            // The file is deleted whether or not saving succeeded, because the boolean result is
            // not checked.
            output.delete();
            output = null;
        }
        activity.refreshGallery();
    }
}
