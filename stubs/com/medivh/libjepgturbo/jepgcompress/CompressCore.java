package com.medivh.libjepgturbo.jepgcompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stands in for the libjpeg-turbo wrapper (native, not served): the two calls the program makes,
 * done with Android's own JPEG encoder.
 */
public final class CompressCore {
    private CompressCore() {
    }

    /** Compresses the image at {@code src} to a JPEG of {@code quality} at {@code dst} (may be src). */
    public static boolean a(String src, String dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        return bitmap != null && write(dst, bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    /** Saves the bitmap to {@code path}: PNG for a .png path, else JPEG at full quality. */
    public static boolean d(String path, Bitmap bitmap) {
        boolean png = path.toLowerCase().endsWith(".png");
        return bitmap != null && write(path, bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
    }

    private static boolean write(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
