/*
 * Drives the compress screens end to end under Robolectric. Each test writes media under external
 * storage, opens the image or video screen from the Clean tab, selects all and presses compress,
 * then runs the CompressService the screen asked to start. It then checks the files, their
 * compress rows in the database, the trial counts kept in MMKV and what the screens show. The
 * database is emptied before each test and always read off the test thread through a single-thread
 * executor. The queue test binds the service by hand and holds it inside a progress callback, so
 * pause, removal and resume happen at a known point.
 */
package com.talnovex.clean.module.compress;

import static com.talnovex.clean.module.deduplicate.DeduplicateActivityTest.openFromCleanTab;
import static com.talnovex.clean.module.setting.SignedIn.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.compress.image.ImageCompressActivity;
import com.talnovex.clean.module.compress.list.CompressAdapter;
import com.talnovex.clean.module.compress.list.CompressListActivity;
import com.talnovex.clean.module.compress.video.VideoCompressActivity;
import com.talnovex.clean.module.compressor.image.ImageCompressor;
import com.talnovex.clean.module.compressor.service.CompressListener;
import com.talnovex.clean.module.compressor.service.CompressService;
import com.talnovex.clean.module.player.LocalMediaPlayerActivity;
import com.talnovex.clean.repository.local.DpDatabase;
import com.talnovex.clean.repository.local.compress.CompressFile;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CompressActivityTest {
    /**
     * A fake video whose lastModified is still OLD has not been rewritten; a later value shows the
     * service wrote its result back.
     */
    private static final long OLD = 946684800000L;

    private static <T> T db(Callable<T> query) throws Exception {
        // Submits the query to a fresh single-thread executor and blocks for its result, so the
        // database is not touched from the test thread; a failing query surfaces as an
        // ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    private static CompressFile row(File file) throws Exception {
        // Looks the row up by full path; the tests read a null result as the file having left the
        // compress queue.
        return db(() -> DpDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).compressDao().getByPath(file.getPath()));
    }

    @Before
    public void emptyTables() throws Exception {
        // Every table is cleared before each test, so rows and statuses from an earlier test
        // cannot reach the service.
        db(() -> {
            DpDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
    }

    /** A noisy photo written as a JPEG at quality 100 with a camera make in its EXIF. */
    private static File photo(String path) throws Exception {
        // A fixed seed gives the same noise, and so the same file size, on every run; noise at
        // quality 100 leaves a large file, so a real compression shows up as a smaller one.
        Random random = new Random(7);
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // 0x1000000 is the exclusive bound, so each pixel gets any 24-bit RGB value.
        for (int y = 0; y < 240; y++) for (int x = 0; x < 320; x++) image.setRGB(x, y, random.nextInt(0x1000000));
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        // 1f is the highest JPEG quality the writer accepts.
        param.setCompressionQuality(1f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
        }
        // The make tag is added after the JPEG is written, so the test can later check that
        // compression keeps EXIF data.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCam");
        exif.saveAttributes();
        return file;
    }

    /** A "video" of 1 MB of random bytes, last modified long ago. */
    private static File video(String path, long seed) throws Exception {
        // 1 << 20 is 1,048,576 bytes.
        byte[] bytes = new byte[1 << 20];
        new Random(seed).nextBytes(bytes);
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // If the timestamp cannot be set, the test stops here instead of later misreading an
        // unchanged file as rewritten.
        assertTrue(file.setLastModified(OLD));
        return file;
    }

    /** Opens the screen from the Clean tab and waits until its search has ended with count items. */
    private static <T extends Activity> T open(int entry, Class<T> screen, int count) throws Exception {
        T activity = openFromCleanTab(entry, screen);
        RecyclerView list = activity.findViewById(R.id.content_recycler);
        // All three must hold together: the item count alone can already match while the search is
        // still running and the progress bar is up.
        assertTrue(await(() -> list.getAdapter().getItemCount() == count
                && activity.findViewById(R.id.top_progress).getVisibility() == View.GONE
                && activity.findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE));
        return activity;
    }

    /** Selects all, presses compress and returns the service start the screen asked for. */
    private static Intent compressAll(Activity screen, int selectAll) throws Exception {
        // The select-all id differs by screen: select_all_check on images, select_all on videos.
        screen.findViewById(selectAll).performClick();
        screen.findViewById(R.id.compress_button).performClick();
        // A one-slot array lets the lambda keep the first started service it sees; once found,
        // getNextStartedService is not asked again.
        Intent[] started = new Intent[1];
        assertTrue(await(() -> started[0] != null
                || (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null));
        assertEquals(CompressService.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void aPhotoIsCompressedInPlaceAndTheTrialCountGoesDown() throws Exception {
        File photo = photo("DCIM/p1.jpg");
        long before = photo.length();
        ImageCompressActivity screen = open(R.id.compress_img_entry, ImageCompressActivity.class, 1);
        RecyclerView grid = screen.findViewById(R.id.content_recycler);
        // Tapping a thumbnail opens the media player instead of selecting the item.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumb_image).performClick();
        assertEquals(LocalMediaPlayerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Intent start = compressAll(screen, R.id.select_all_check);
        // The service is built from the very intent the screen asked for and started with flags 0
        // and start id 1.
        ServiceController<CompressService> service = Robolectric.buildService(CompressService.class, start).create().startCommand(0, 1);
        try {
            assertTrue(await(() -> ImageCompressor.hasCompressed(photo.getPath())));
            // The message carries both sizes in case the file did not shrink.
            assertTrue(photo.length() + " < " + before, photo.length() < before);
            assertEquals("TestCam", new ExifInterface(photo.getPath()).getAttribute(ExifInterface.TAG_MAKE));
            assertTrue(await(() -> {
                try {
                    return row(photo).getStatus() == CompressFile.DONE;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }));
            // The count defaults to 10 when unset, so 9 means one photo took one trial.
            assertEquals(9, MMKV.defaultMMKV().getInt("compress_img_try_count", 10));
            // The compressed photo is no longer offered on the grid.
            assertEquals(0, grid.getAdapter().getItemCount());
            // The title text now carries the remaining count of 9.
            assertEquals("可试压缩9张照片", ((TextView) screen.findViewById(R.id.title2)).getText().toString());
        } finally {
            service.destroy();
        }
    }

    @Test
    public void atTrialCountZeroNothingIsCompressedAndTheVipDialogShows() throws Exception {
        File photo = photo("DCIM/p2.jpg");
        long before = photo.length();
        // Set before the screen opens, so its title already shows the no-quota text.
        MMKV.defaultMMKV().encode("compress_img_try_count", 0);
        ImageCompressActivity screen = open(R.id.compress_img_entry, ImageCompressActivity.class, 1);
        assertEquals("已没有试用额度", ((TextView) screen.findViewById(R.id.title2)).getText().toString());
        screen.findViewById(R.id.select_all_check).performClick();
        screen.findViewById(R.id.compress_button).performClick();
        // Used only for its waiting: the condition never holds, and the result is ignored.
        await(() -> false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("试用额度已用完"));
        // Nothing else happened: no service start, no row, an unchanged file size, no compressed
        // mark and a count still at 0.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(row(photo));
        assertEquals(before, photo.length());
        assertFalse(ImageCompressor.hasCompressed(photo.getPath()));
        assertEquals(0, MMKV.defaultMMKV().getInt("compress_img_try_count", 10));
    }

    @Test
    public void aVideoGoesThroughTheReEncoderAndIsReplaced() throws Exception {
        File video = video("DCIM/v1.mp4", 1);
        byte[] original = Files.readAllBytes(video.toPath());
        VideoCompressActivity screen = open(R.id.compress_video_entry, VideoCompressActivity.class, 1);
        Intent start = compressAll(screen, R.id.select_all);
        ServiceController<CompressService> service = Robolectric.buildService(CompressService.class, start).create().startCommand(0, 1);
        try {
            // The timestamp moves past OLD once the service writes the result back over the video.
            assertTrue(await(() -> video.lastModified() > OLD));
            // The re-encoder's temporary output in the cache directory must be gone after the
            // replace.
            File tmp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "compress_tmp.mp4");
            assertTrue(await(() -> ShadowMediaScannerConnection.getSavedPaths().contains(video.getPath())));
            assertFalse(tmp.exists());
            // The bytes come back unchanged, while the new timestamp and the media scan show that
            // the replace path still ran end to end.
            assertArrayEquals(original, Files.readAllBytes(video.toPath()));
            assertEquals(CompressFile.DONE, row(video).getStatus());
            // Videos use their own trial key, which also starts from 10.
            assertEquals(9, MMKV.defaultMMKV().getInt("compress_video_try_count", 10));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aVideoThatCannotBeReadLeavesTheQueueAndThePhotoAfterItIsCompressed() throws Exception {
        // This file is never created, so its queued row points at nothing readable.
        File gone = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.mp4");
        File photo = photo("DCIM/p3.jpg");
        db(() -> {
            // The rows are inserted directly, and the service is started with no intent, so it
            // works only from what is already queued: a 1 << 20-byte video row for the missing
            // file and an image row for the photo.
            DpDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).compressDao().insert(new CompressFile(gone.getPath(), 1 << 20, MediaType.VIDEO.ordinal()));
            DpDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).compressDao().insert(new CompressFile(photo.getPath(), photo.length(), MediaType.IMAGE.ordinal()));
            return null;
        });
        ServiceController<CompressService> service = Robolectric.buildService(CompressService.class).create().startCommand(0, 1);
        try {
            // The photo is compressed even though the row beside it cannot be read, and the
            // unreadable row is removed instead of left in the queue.
            assertTrue(await(() -> ImageCompressor.hasCompressed(photo.getPath())));
            assertNull(row(gone));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void theQueueIsPausedResumedAndOneFileRemoved() throws Exception {
        // Different seeds give the two videos different content.
        File v1 = video("DCIM/q1.mp4", 2), v2 = video("DCIM/q2.mp4", 3);
        VideoCompressActivity screen = open(R.id.compress_video_entry, VideoCompressActivity.class, 2);
        Intent start = compressAll(screen, R.id.select_all);
        // The toast's action opens the compress list screen.
        screen.findViewById(R.id.toast_action).performClick();
        Intent listIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(CompressListActivity.class.getName(), listIntent.getComponent().getClassName());

        // The system's part: the service the screens start and bind.
        ServiceController<CompressService> service = Robolectric.buildService(CompressService.class, start);
        // onBind is called on the service before it is created, and the binder is registered with
        // the shadow application, so the list screen's bindService receives this same binder.
        IBinder binder = service.get().onBind(start);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CompressService.class), binder);
        // reached opens at the first progress callback, and go holds that callback, and so the
        // compressing thread, for at most 10 seconds while the test pauses and removes a row.
        CountDownLatch reached = new CountDownLatch(1), go = new CountDownLatch(1);
        int[] progress = new int[1];
        ((CompressService.LocalBinder) binder).addListener(new CompressListener() {
            public void onCompressCountChanged(int count) { }
            public void onCompressFinished() { }
            public void onCompressPaused() { }
            public void onCompressFile(String filePath) { }
            public void onCompressFileEnd(String filePath) { }
            // Records the latest percentage and blocks the calling thread on go until the test
            // releases it.
            public void onCompressProgress(String filePath, int value) {
                progress[0] = value;
                reached.countDown();
                try {
                    go.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The list screen is set up before service.create, so it is already bound and showing both
        // rows when work begins.
        CompressListActivity list = Robolectric.buildActivity(CompressListActivity.class, listIntent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2));
        // Only create is called, with no startCommand; the service starts compressing from the
        // queued rows here.
        service.create();
        try {
            assertTrue(reached.await(10, TimeUnit.SECONDS));
            CompressAdapter.ViewHolder first = (CompressAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(0);
            // The controller button appears only once the first row is shown as compressing.
            assertTrue(await(() -> first.getBinding().controllerBtn.getVisibility() == View.VISIBLE));
            first.getBinding().controllerBtn.performClick();
            // the pause is shared by the queue: every row now offers to resume
            CompressAdapter.ViewHolder second = (CompressAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(1);
            // The second row's button turning to resume shows that the pause covers the whole
            // queue, not only the row that was clicked.
            assertTrue(await(() -> second.getBinding().controllerBtn.getText().toString().equals(list.getString(R.string.compress_resume))));
            // Deleting the second row removes v2's compress row from the database.
            second.getBinding().deleteBtn.performClick();
            assertTrue(await(() -> {
                try {
                    return row(v2) == null;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }));
            // The held callback is released, then 300 ms pass; an unchanged value means no
            // progress came while paused.
            int paused = progress[0];
            go.countDown();
            Thread.sleep(300);
            assertEquals(paused, progress[0]);
            // v1 was paused before its result could be written back.
            assertEquals(OLD, v1.lastModified());

            // The same first-row button now resumes the queue.
            first.getBinding().controllerBtn.performClick();
            assertTrue(await(() -> v1.lastModified() > OLD && rows.getAdapter().getItemCount() == 0));
            // The last reported percentage is 100, so v1 ran to the end.
            assertEquals(100, progress[0]);
            assertEquals(CompressFile.DONE, row(v1).getStatus());
            // v2 was never rewritten after its removal.
            assertEquals(OLD, v2.lastModified());
            // The count stands two below the default of 10, although only v1 was rewritten.
            assertEquals(8, MMKV.defaultMMKV().getInt("compress_video_try_count", 10));
        } finally {
            // Releases the held thread even if an assertion failed, so it is not left waiting when
            // the service is destroyed.
            go.countDown();
            service.destroy();
        }
    }
}
