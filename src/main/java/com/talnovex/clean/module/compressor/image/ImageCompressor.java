/*
 * Produces a target file from a JPEG through CompressCore.a, carries the original's Exif tags over
 * to it, and marks it with a user comment that hasCompressed later checks for. compress reads the
 * original's tag maps before that call, then copies each tag, stamps the marker, saves, and asks
 * ImageUtils to scan the target. Any exception along that path makes compress return false and
 * skips the scan.
 */
package com.talnovex.clean.module.compressor.image;

import android.media.ExifInterface;

import com.medivh.libjepgturbo.jepgcompress.CompressCore;
import com.talnovex.clean.app.MyApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ImageUtils;

public class ImageCompressor {
        private static final String TAG = "ImageCompressor";
        public static final float COMPRESS_FACTOR = 0.6f;

        public static boolean compress(String originalFilePath, String targetFilePath, int quality) {
            // Only these two exact suffixes pass, so a name like photo.Jpg or a .jpeg file returns
            // false before any file is opened.
            if (!originalFilePath.endsWith(".jpg") && !originalFilePath.endsWith(".JPG"))
                return false;

            try {
                ExifInterface originalExif = new ExifInterface(originalFilePath);
                // Read the private attribute maps so every original tag can be copied over
                Field mAttributesField = ExifInterface.class.getDeclaredField("mAttributes");
                mAttributesField.setAccessible(true);
                @SuppressWarnings("unchecked")
                HashMap<String, ?>[] mAttributes = (HashMap<String, ?>[])mAttributesField.get(originalExif);

                CompressCore.a(originalFilePath, targetFilePath, quality);

                // The target's Exif is opened only after CompressCore.a has run on targetFilePath.
                ExifInterface targetExif = new ExifInterface(targetFilePath);
                for (int i = 0; i < mAttributes.length; i++) {
                    // Empty maps are skipped. For each key in a non-empty map, the value comes
                    // from the original's getAttribute, not from the map entry.
                    if (!mAttributes[i].isEmpty()) {
                        for (Map.Entry entry : mAttributes[i].entrySet()) {
                            targetExif.setAttribute( (String) entry.getKey(),
                                    originalExif.getAttribute((String) entry.getKey()));
                        }
                    }
                }
                // This is written after the copy loop, so it replaces any user comment copied from
                // the original.
                targetExif.setAttribute(ExifInterface.TAG_USER_COMMENT, "compressed");
                targetExif.saveAttributes();
            } catch (Exception e) {
                MyLog.error(TAG, "Fix exif file fail" , e);
                return false;
            }

            // Reached only when every step in the try block succeeded.
            ImageUtils.scanFile(MyApplication.getContext(), targetFilePath);
            return true;
        }

        public static boolean hasCompressed(String indication) {
            try {
                ExifInterface exif = new ExifInterface(indication);
                // Returns true only for the exact value "compressed". Only IOException is caught
                // and logged here, which yields false.
                return "compressed".equals(exif.getAttribute(ExifInterface.TAG_USER_COMMENT));
            } catch (IOException e) {
                MyLog.error(TAG, "Get hasCompressed fail", e);
            }
            return false;
        }
}
