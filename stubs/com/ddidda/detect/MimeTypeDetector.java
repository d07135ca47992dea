package com.ddidda.detect;

import android.content.Context;

import org.apache.tika.Tika;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stands in for the MIME type detector of com.ddidda.detect (not published): the members the
 * program calls, handing the work to Apache Tika's content detection (magic bytes first, the
 * file name only where the content says nothing).
 */
public class MimeTypeDetector {
    private final Tika tika = new Tika();

    public MimeTypeDetector(Context context) {
    }

    /**
     * The MIME type of the stream's content, e.g. "image/jpeg"; the path's name refines it.
     */
    public String myDetect(String path, InputStream is) throws IOException {
        return tika.detect(is, path);
    }
}
