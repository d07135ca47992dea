// Stands in for com.medivh.libjepgturbo.jepgcompress.CompressCore, a libjpeg-turbo JNI wrapper
// that no registry serves: a(src, dst, quality) recompresses a JPEG file, d(path, bitmap) writes a
// bitmap to a file. Here Android's own Bitmap encoder does both (JPEG, or PNG for a .png path).
package com.medivh.libjepgturbo.jepgcompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class CompressCore {

    private CompressCore() {
    }

    /** Recompresses the JPEG at src into dst (may be the same path) at quality 0..100; false when src can't be read. */
    public static boolean a(String src, String dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null) {
            return false;
        }
        return write(dst, bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    /** Writes the bitmap to path: PNG for a .png name, else JPEG at quality 100. */
    public static boolean d(String path, Bitmap bitmap) {
        boolean png = path.toLowerCase(java.util.Locale.ROOT).endsWith(".png");
        return write(path, bitmap, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);
    }

    private static boolean write(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (!bitmap.compress(format, Math.max(0, Math.min(100, quality)), bytes)) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            bytes.writeTo(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
