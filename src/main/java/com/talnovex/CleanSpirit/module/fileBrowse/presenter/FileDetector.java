/*
 * Detects a file's MIME type by opening the file and passing its path and stream to one shared
 * MimeTypeDetector. The Holder class creates that detector on the first detect call. detect
 * returns an empty string when the file cannot be opened or read, and it closes any stream it
 * opened.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import com.ddidda.detect.LogUtils;
import com.ddidda.detect.MimeTypeDetector;
import com.talnovex.CleanSpirit.app.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDetector {
    private static final String TAG = FileDetector.class.toString();

    private FileDetector() {
    }

    private static class Holder {
        private static final MimeTypeDetector MIME_TYPE_DETECTOR = new MimeTypeDetector(MyApplication.getContext());
    }

    public static String detect(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(new File(path));
            return Holder.MIME_TYPE_DETECTOR.myDetect(path, in);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d(TAG, LogUtils.getStackTrace(e));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException has been logged.
        return "";
    }
}
