/*
 * Detects a file's MIME type by opening the file and passing its stream to one lazily created
 * MimeTypeDetector. On any IOException, including a missing file, it logs the error and returns an
 * empty string.
 */
package com.talnovex.clean.module.fileBrowse.presenter;

import com.ddidda.detect.LogUtils;
import com.ddidda.detect.MimeTypeDetector;
import com.talnovex.clean.app.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDetector {
    private final static String TAG = FileDetector.class.toString();

    private FileDetector() {

    }

    /**
     * The holder defers building the detector, and reading the application context, until detect
     * first runs, and class initialization creates it once.
     */
    private static class Holder {
        private static final MimeTypeDetector MIME_TYPE_DETECTOR = new MimeTypeDetector(MyApplication.getContext());
    }


    public static String detect(final String path) {
        InputStream is = null;
        try {
            is = new FileInputStream(new File(path));
            return Holder.MIME_TYPE_DETECTOR.myDetect(path, is);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.d(TAG, LogUtils.getStackTrace(e));
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
