/*
 * broadcast sends a scan-file intent holding the path as a file URI, and scanFile asks
 * MediaScannerConnection to scan the path. Both do nothing for a null context or path.
 */
package com.talnovex.clean.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Tells the system media index that a file was added, changed or removed.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Media-scan broadcast for one path, so the gallery adds a new file or drops a deleted one.
     */
    public static void broadcast(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The URI is built from the path alone, so a file that no longer exists is announced in
        // the same way.
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    /**
     * Asks the media scanner to (re)read one file, e.g. after it was compressed in place.
     */
    public static void scanFile(Context context, String path) {
        if (context == null || path == null) {
            return;
        }
        // With null MIME types the scanner works out the type itself, and with a null callback the
        // caller is not told when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
