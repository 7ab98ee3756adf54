package com.telmeLix.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.telmeLix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the finished image: to one app by its package name, or through the system chooser
 * (request codes 8000 and 100). The host activity hears about failures through IShareTaskStatus.
 */
public class ShareManager {
    /** Request code of a share sent to one app. */
    public static final int REQUEST_SHARE_APP = 8000;

    /**
     * initShareManager must run before either share call; the fields keep the last activity and
     * bitmap until the next one.
     */
    private static ShareManager instance;

    Activity activity;
    IShareTaskStatus listener;
    Bitmap bitmap;
    String link;
    String message;
    String title;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean success, String message);
    }

    public static ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * The activity must implement IShareTaskStatus; it starts the share and receives its result.
     */
    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        // An activity that does not implement IShareTaskStatus makes this cast throw.
        this.listener = (IShareTaskStatus) activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    /**
     * Shares to the app with this package name, or reports a failure when it is not installed.
     */
    public void shareViaSocialNetworks(String packageName) {
        try {
            // Throws NameNotFoundException when no package of this name is installed.
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onShareTaskFinished(false, activity.getString(R.string.share_app_not_installed));
            return;
        }
        Intent intent = buildShareIntent();
        if (intent == null) {
            return;
        }
        intent.setPackage(packageName);
        activity.startActivityForResult(intent, REQUEST_SHARE_APP);
    }

    /**
     * Lets the user pick the app in the system chooser.
     */
    public void shareViaSocialNetworks() {
        Intent intent = buildShareIntent();
        if (intent == null) {
            return;
        }
        // Request code 100 marks a share through the chooser.
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.share_choose_app)), 100);
    }

    /**
     * Called by the host when it is shown again. A finished share needs no message.
     */
    public void onResume() {
    }

    /**
     * Writes the bitmap to the share file and builds the ACTION_SEND intent for it. Returns null
     * (after reporting the failure) when the file cannot be written.
     */
    private Intent buildShareIntent() {
        Uri uri;
        try {
            // file_paths.xml shares the cache's "share" folder.
            File folder = new File(activity.getCacheDir(), "share");
            // mkdirs gives false when the folder already exists; a folder that cannot be made
            // shows up as an IOException on write.
            folder.mkdirs();
            // A fixed name, so each share overwrites the previous file.
            File file = new File(folder, "share.png");
            // The stream is closed before the URI is handed out, so the receiving app reads a
            // complete file.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The authority must equal the one the manifest gives the FileProvider.
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        } catch (IOException e) {
            e.printStackTrace();
            listener.onShareTaskFinished(false, activity.getString(R.string.share_failed));
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // A null message or link appears in the text as the word "null".
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Without this grant the receiving app cannot open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
