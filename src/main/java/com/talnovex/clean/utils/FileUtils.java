/*
 * Sorts files into FileType values by extension, and by their first bytes when the name says
 * nothing. It copies files for the recycle bin, the gallery and in-place replacement, all through
 * copyFile. It opens a file in another app through a content URI. For the backup it makes JPEG
 * thumbnails and XORs bytes with a key. imageThumbPath and videoThumbPath only produce a Bitmap
 * and leave scaling, XOR and storage to saveThumb. encryptFile and xor apply the same byte XOR, so
 * a thumbnail and a backup file made with one key are both undone by XORing again with that key.
 */
package com.talnovex.clean.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.sqlite.SqLiteProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: type detection (by name and by content), copies into the recycle bin and the
 * gallery, opening a file in another app, thumbnails and the byte-XOR encryption of backups.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * Has to match a FileProvider authority the app declares, since FileProvider.getUriForFile
     * fails for an authority with no matching provider.
     */
    private static final String FILE_PROVIDER = "com.talnovex.CleanSpirit.fileprovider";
    /** Longest side of a backup thumbnail, in pixels. */
    private static final int THUMB_SIZE = 320;

    private FileUtils() {
    }

    // ---------------------------------------------------------------- type detection

    public static FileType getFileType(File file) {
        if (file == null) {
            return FileType.OTHER;
        }
        // Folders are answered before the name is looked at, since getFileType(String) never
        // returns FOLDER.
        if (file.isDirectory()) {
            return FileType.FOLDER;
        }
        return getFileType(file.getName());
    }

    /**
     * Type from the extension of the name or path; OTHER when it is unknown.
     */
    public static FileType getFileType(String path) {
        if (path == null) {
            return FileType.OTHER;
        }
        // Lowercased with Locale.ROOT, so "a.MP4" matches ".mp4" and gives VIDEO under any device
        // locale; a name without an extension gives "" and falls to OTHER.
        String ext = getExtension(path).toLowerCase(Locale.ROOT);
        switch (ext) {
            case ".jpg":
            case ".jpeg":
            case ".png":
            case ".gif":
            case ".bmp":
            case ".webp":
            case ".heic":
            case ".heif":
                return FileType.IMAGE;
            case ".mp4":
            case ".3gp":
            case ".mkv":
            case ".avi":
            case ".mov":
            case ".wmv":
            case ".flv":
            case ".rmvb":
            case ".rm":
            case ".ts":
            case ".m4v":
            case ".webm":
                return FileType.VIDEO;
            case ".mp3":
            case ".wav":
            case ".aac":
            case ".flac":
            case ".ogg":
            case ".m4a":
            case ".amr":
            case ".wma":
            case ".ape":
                return FileType.MUSIC;
            case ".doc":
            case ".docx":
                return FileType.WORD;
            case ".ppt":
            case ".pptx":
                return FileType.PPT;
            case ".pdf":
                return FileType.PDF;
            case ".xls":
            case ".xlsx":
                return FileType.XLS;
            case ".txt":
                return FileType.TXT;
            case ".apk":
                return FileType.APK;
            case ".zip":
            case ".rar":
            case ".7z":
            case ".tar":
            case ".gz":
                return FileType.ZIP;
            default:
                return FileType.OTHER;
        }
    }

    public static FileType detectByName(String path) {
        return getFileType(path);
    }

    /**
     * Type from the first bytes of the file (images, videos, audio, pdf, zip, apk and the old
     * Office format); OTHER when the file is unreadable or its header is not recognised.
     */
    public static FileType detectByContent(String path) {
        // At most 16 bytes are read in one call that may return fewer, and n counts what arrived,
        // so the checks that look past byte 4 test n first.
        byte[] head = new byte[16];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            n = in.read(head);
        } catch (IOException e) {
            return FileType.OTHER;
        }
        // Fewer than 4 bytes is too short for any signature; this includes an empty file, where
        // read returns -1.
        if (n < 4) {
            return FileType.OTHER;
        }
        if (startsWith(head, 0xFF, 0xD8, 0xFF)
                || startsWith(head, 0x89, 'P', 'N', 'G')
                || startsWith(head, 'G', 'I', 'F', '8')
                || startsWith(head, 'B', 'M')) {
            return FileType.IMAGE;
        }
        // A RIFF container names its kind in bytes 8 to 11, and an unknown kind falls through to
        // the checks below.
        if (startsWith(head, 'R', 'I', 'F', 'F') && n >= 12) {
            String kind = new String(head, 8, 4);
            if ("WEBP".equals(kind)) {
                return FileType.IMAGE;
            }
            if ("AVI ".equals(kind)) {
                return FileType.VIDEO;
            }
            if ("WAVE".equals(kind)) {
                return FileType.MUSIC;
            }
        }
        // When bytes 4 to 7 spell ftyp, the brand in bytes 8 to 11 picks image or audio, and every
        // other brand counts as video.
        if (n >= 12 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            String brand = new String(head, 8, 4);
            if (brand.startsWith("heic") || brand.startsWith("heix") || brand.startsWith("mif1")) {
                return FileType.IMAGE;
            }
            if (brand.startsWith("M4A")) {
                return FileType.MUSIC;
            }
            return FileType.VIDEO;
        }
        if (startsWith(head, 0x1A, 0x45, 0xDF, 0xA3) || startsWith(head, 'F', 'L', 'V')) {
            return FileType.VIDEO;
        }
        if (startsWith(head, 'I', 'D', '3') || startsWith(head, 'f', 'L', 'a', 'C')
                || startsWith(head, 'O', 'g', 'g', 'S') || startsWith(head, 0xFF, 0xFB)) {
            return FileType.MUSIC;
        }
        if (startsWith(head, '%', 'P', 'D', 'F')) {
            return FileType.PDF;
        }
        if (startsWith(head, 'P', 'K', 0x03, 0x04)) {
            // The zip header alone can't tell an APK from an archive, so the name decides:
            // "app.APK" gives APK and "app.zip" gives ZIP.
            return path.toLowerCase(Locale.ROOT).endsWith(".apk") ? FileType.APK : FileType.ZIP;
        }
        if (startsWith(head, 0xD0, 0xCF, 0x11, 0xE0)) {
            return FileType.WORD;
        }
        return FileType.OTHER;
    }

    /**
     * By name first, by content when the name says nothing.
     */
    public static FileType detectType(String path) {
        // Content is read only when the extension is unknown, so a file named "x.jpg" that holds a
        // video still counts as IMAGE.
        FileType type = detectByName(path);
        if (type == FileType.OTHER) {
            type = detectByContent(path);
        }
        return type;
    }

    /**
     * Whether the cloud backup takes this type besides images and videos: the office documents.
     */
    public static boolean isBackupable(FileType type) {
        // TXT, ZIP, APK, MUSIC and OTHER are not taken, and images and videos are decided by the
        // callers.
        return type == FileType.WORD || type == FileType.PPT || type == FileType.PDF
                || type == FileType.XLS;
    }

    /**
     * Extension with its leading dot (".jpg"), or "" when the name has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // The dot has to come after the last slash, not directly after it, and not at the end.
        // "dir.v2/readme" gives "" because the dot is before the slash. ".nomedia" gives ""
        // because the dot is at 0 = -1 + 1. "photo." gives "". "a/b.tar.gz" gives ".gz".
        if (dot <= slash + 1 || dot == path.length() - 1) {
            return "";
        }
        return path.substring(dot);
    }

    public static long getLength(String path) {
        // A missing file reports length 0 through File.length, so an absent path and null look the
        // same.
        return path == null ? 0L : new File(path).length();
    }

    private static boolean startsWith(byte[] data, int... prefix) {
        // Both the bytes and the signature values are masked to 0..255, so a signed byte of -1
        // matches 0xFF and chars compare by their codes.
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if ((data[i] & 0xFF) != (prefix[i] & 0xFF)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- copies

    /**
     * Copies src to dst, replacing dst; the parent folder is created. False on any failure.
     */
    public static boolean copyFile(String src, String dst) {
        File in = new File(src);
        File out = new File(dst);
        // Only a regular file is copied; a folder or a missing source gives false before dst is
        // touched.
        if (!in.isFile()) {
            return false;
        }
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream empties an existing dst, which is how dst gets replaced; after a
        // failure midway, dst may hold part of the data.
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return true;
        } catch (IOException e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
            return false;
        }
    }

    /**
     * Puts src in place of dst (a finished compress replacing the original) and removes src.
     */
    public static boolean replace(String src, String dst) {
        File in = new File(src);
        File out = new File(dst);
        // The rename is tried only once dst is gone. If renaming fails (File.renameTo can fail,
        // for example across storage volumes), the bytes are copied instead. src is deleted only
        // after a full copy, so a failed copy leaves src where it was.
        if (out.delete() || !out.exists()) {
            if (in.renameTo(out)) {
                return true;
            }
        }
        boolean ok = copyFile(src, dst);
        if (ok) {
            in.delete();
        }
        return ok;
    }

    /**
     * Keeps a copy of a file about to be deleted in the recycle bin (a private folder) and records
     * it in image_delete_record, from where the recycle bin restores or drops it. The caller
     * deletes the original.
     */
    public static String moveToTrash(Context context, String path, String name) {
        File trash = new File(context.getFilesDir(), "recycle");
        if (!trash.exists()) {
            trash.mkdirs();
        }
        long now = System.currentTimeMillis();
        // The millisecond prefix keeps two deleted files of the same name apart, and deleteDate
        // stores that same value, so the file name and the record agree.
        File target = new File(trash, now + "_" + name);
        if (!copyFile(path, target.getAbsolutePath())) {
            // A failed copy returns null before the insert, so the table never lists a file the
            // bin does not hold.
            return null;
        }
        SqLiteProxy.instance().execSql("image_delete_record.db",
                "insert into image_delete_record(newPath, oldPath, deleteDate) values(?, ?, ?)",
                new Object[]{target.getAbsolutePath(), path, now});
        SqLiteProxy.instance().commit("image_delete_record.db");
        return target.getAbsolutePath();
    }

    public static String copyImageToGallery(String src) {
        return copyToGallery(src);
    }

    public static String copyVideoToGallery(String src) {
        return copyToGallery(src);
    }

    /**
     * Copies into the camera folder under a name not yet taken there; the new path, or null.
     */
    private static String copyToGallery(String src) {
        if (src == null) {
            return null;
        }
        // Copies always land in DCIM/Camera under the path SdCardUtils gives.
        File dir = new File(SdCardUtils.getSDCardPath() + "/DCIM/Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = new File(src).getName();
        String ext = getExtension(name);
        String base = name.substring(0, name.length() - ext.length());
        File target = new File(dir, name);
        // Numbering starts at 1 and goes on until a name is free. With IMG.jpg and IMG(1).jpg
        // taken, the copy becomes IMG(2).jpg. A name without an extension gets the number at its
        // end.
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, base + "(" + i + ")" + ext);
        }
        return copyFile(src, target.getAbsolutePath()) ? target.getAbsolutePath() : null;
    }

    // ---------------------------------------------------------------- open

    /**
     * Shows the file in the app the system picks for its type.
     */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, FILE_PROVIDER, file);
        } else {
            uri = Uri.fromFile(file);
        }
        String ext = getExtension(path);
        String mime = ext.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an Activity start the viewer, and the read grant
        // lets that app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, mime == null ? "*/*" : mime);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyLog.d(TAG, "no app opens " + path);
        }
    }

    // ---------------------------------------------------------------- backup thumbnails and encryption

    /**
     * Writes a small JPEG of the image to the cache folder, XOR-encrypted with key (0 leaves it
     * plain), named after the user's id suffix; its path, or "" when the image can't be decoded.
     */
    public static String imageThumbPath(String path, String openId, int key) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both sides still reach 320 after halving again. For 4000x3000
        // it goes 2, 4, 8 and stops there, because 4000/16 = 250. The decode is then about
        // 500x375, and saveThumb shrinks it further.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        // An image BitmapFactory cannot decode comes back null, and saveThumb turns that into "".
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return saveThumb(bitmap, path, openId, key);
    }

    /**
     * Like imageThumbPath, from a frame of the video.
     */
    public static String videoThumbPath(String path, String openId, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(path);
            // With no time given, the retriever chooses the frame. A video that can't be opened
            // leaves bitmap null and ends in "".
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
        } finally {
            try {
                // release runs on every path, and its own errors are dropped so they cannot
                // replace the result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return saveThumb(bitmap, path, openId, key);
    }

    private static String saveThumb(Bitmap bitmap, String path, String openId, int key) {
        if (bitmap == null) {
            return "";
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Only shrinks: 500x375 gets 320/500 = 0.64 and becomes 320x240, while a 200x150 bitmap
        // keeps scale 1 and its size.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(w, h));
        if (scale < 1f) {
            // Math.max(1, ...) keeps a very thin image from getting a zero side, which
            // createScaledBitmap rejects.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
        // The XOR runs on the finished JPEG bytes, so the cache file is not a readable image
        // unless key is 0.
        byte[] data = xor(bytes.toByteArray(), key);
        File dir = MyApplication.getContext().getCacheDir();
        // The name joins openId, the time and the source's file name. ".jpg" is added when
        // missing, so "clip.mp4" becomes "<openId>_<time>_clip.mp4.jpg". A null openId makes the
        // name start with "_".
        String name = (openId == null ? "" : openId) + "_" + System.currentTimeMillis() + "_"
                + StringUtils.getPathFileName(path);
        if (!name.toLowerCase(Locale.ROOT).endsWith(".jpg")) {
            name = name + ".jpg";
        }
        File out = new File(dir, name);
        try (OutputStream os = new FileOutputStream(out)) {
            os.write(data);
            return out.getAbsolutePath();
        } catch (IOException e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
            return "";
        }
    }

    /**
     * Writes src to dst with every byte XORed with key (1..254 for backups); the same call with the
     * same key decrypts.
     */
    public static void encryptFile(String src, String dst, int key) throws IOException {
        // dst is opened, and emptied, after src, so src and dst have to be different files. Unlike
        // copyFile, errors are thrown to the caller.
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                for (int i = 0; i < len; i++) {
                    // Only the key's low 8 bits reach the byte, and a second XOR restores it: 0x41
                    // ^ 7 = 0x46 and 0x46 ^ 7 = 0x41.
                    buffer[i] = (byte) (buffer[i] ^ key);
                }
                os.write(buffer, 0, len);
            }
        }
    }

    private static byte[] xor(byte[] data, int key) {
        // Changes the given array in place and returns it; key 0 skips the loop, since XOR with 0
        // changes nothing.
        if (key != 0) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ key);
            }
        }
        return data;
    }
}
