package com.telmeLix.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Adds one saved file to the media index so it shows up in the gallery. The work starts in the
 * constructor.
 */
public class SingleMediaScanner {

    public SingleMediaScanner(Context context, File file) {
        // A null MIME type lets the scanner go by the extension. There is no callback, so nobody
        // hears when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
