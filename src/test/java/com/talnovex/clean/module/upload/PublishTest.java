/*
 * Exercises the publish screen opened from MainActivity's Moments tab: picking media, posting,
 * saving and restoring a draft, length and count limits, re-preview, and camera video. The helpers
 * act as the other screens. started() takes the next launched intent, sheet() taps the grid's last
 * cell and a sheet entry, and answer() feeds a result code and data back into UploadActivity and
 * then runs the main looper. A post is checked in three places: the server store, the Room tables
 * UploadDynamic and SnsFile through rows(), and the feed list. The user, tab, posts, await and row
 * helpers and the server field come from MomentsCase.
 */
package com.talnovex.clean.module.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.widgets.dynamic.MomentsCase;
import com.talnovex.clean.repository.local.DpDatabase;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Publishing a post from the Moments tab: media through COS to the stand-in, Room rows, drafts, re-preview, camera. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends MomentsCase {

    static Intent started() {
        // The application shadow is read rather than one activity, so intents started by
        // MainActivity or UploadActivity are both seen. Each call consumes one intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The publish screen as the Moments tab's publish button opens it. */
    static UploadActivity openFromMoments(MainActivity main) {
        main.findViewById(R.id.publish).performClick();
        // The publish screen is built from the intent MainActivity actually started, so it gets
        // the extras the tab sends.
        return Robolectric.buildActivity(UploadActivity.class, started()).setup().get();
    }

    static String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // The file holds "jpeg " plus its name, not a decodable picture. For example,
        // image("b.jpg") writes the bytes "jpeg b.jpg", which lets uploaded content be matched to
        // its source file.
        Files.write(file.toPath(), ("jpeg " + name).getBytes());
        return file.getPath();
    }

    /** A screen's answer delivered to the publish screen's launcher. */
    static void answer(UploadActivity upload, Intent request, int code, Intent data) {
        shadowOf(upload).receiveResult(request, code, data);
        // The idle lets the main-thread work triggered by the result finish before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The add button opens the sheet; its entry (album or camera) is tapped and the request returned. */
    static Intent sheet(UploadActivity upload, int entry) throws Exception {
        RecyclerView grid = upload.findViewById(R.id.image_recycler);
        // The add cell is always the grid's last item. The test waits until it is laid out before
        // clicking it.
        await(upload, () -> grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null);
        row(grid, grid.getAdapter().getItemCount() - 1).performClick();
        // The latest dialog is the add sheet. The entry id picks album or camera, and the intent
        // that entry starts is returned.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        return started();
    }

    /** The album (the picker) answers 100 with the paths. */
    static Intent pick(UploadActivity upload, String... paths) throws Exception {
        Intent request = sheet(upload, R.id.album);
        // The album's answer is code 100 with the chosen paths under image_path_list.
        answer(upload, request, 100, new Intent().putStringArrayListExtra("image_path_list", new ArrayList<>(List.of(paths))));
        return request;
    }

    static int rows(String sql, Object... args) {
        // Reads column 0 of the first row, which suits COUNT queries since they always return one
        // row. An empty result would make getInt throw.
        try (Cursor c = DpDatabase.Companion.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query(sql, args)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void aPostWithTextAndTwoImagesReachesTheStandInRoomAndTheFeed() throws Exception {
        int me = user("wx-me", true);
        MainActivity main = tab(R.id.tab_sns);
        UploadActivity upload = openFromMoments(main);
        Intent picker = pick(upload, image("a.jpg"), image("b.jpg"));
        // With no images in the post yet, the picker may return up to 9.
        assertEquals(9, picker.getIntExtra("MaxSelectImgNum", 0));
        ((EditText) upload.findViewById(R.id.publish_edit)).setText("hello moments");
        upload.findViewById(R.id.publish_btn).performClick();
        await(upload, upload::isFinishing);

        // The first post gets id "1", which is also the dynamicId the Room queries below use.
        JSONObject post = posts().getJSONObject("1");
        assertEquals("hello moments", post.getString("content"));
        assertEquals(me, post.getIntValue("snsUserId"));
        JSONArray files = post.getJSONArray("snsFileList");
        assertEquals(2, files.size());
        // The second file entry stores b.jpg's bytes in the "sns" media, so the picking order is
        // kept.
        assertArrayEquals("jpeg b.jpg".getBytes(), server.store().readMedia("sns", files.getJSONObject(1).getString("cloudPath")));
        assertEquals(1, rows("SELECT COUNT(*) FROM UploadDynamic WHERE dynamicId = ?", 1));
        assertEquals(2, rows("SELECT COUNT(*) FROM SnsFile WHERE dynamicId = ?", 1));

        RecyclerView list = main.findViewById(R.id.recycle_view);
        await(main, () -> list.findViewHolderForAdapterPosition(0) != null
                && "hello moments".equals(((TextView) row(list, 0).findViewById(R.id.content)).getText().toString()));
    }

    @Test
    public void leavingKeepsADraftThatTheNextOpenRestores() throws Exception {
        user("wx-me", true);
        MainActivity main = tab(R.id.tab_sns);
        UploadActivity upload = openFromMoments(main);
        pick(upload, image("a.jpg"));
        ((EditText) upload.findViewById(R.id.publish_edit)).setText("draft text");
        upload.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.save_draft).performClick();
        assertTrue(upload.isFinishing());
        // Saving the draft finishes the screen and stores a string under upload_media_key in MMKV
        // that contains the typed text.
        assertTrue(MMKV.defaultMMKV().decodeString("upload_media_key").contains("draft text"));

        UploadActivity again = openFromMoments(main);
        assertEquals("draft text", ((EditText) again.findViewById(R.id.publish_edit)).getText().toString());
        RecyclerView grid = again.findViewById(R.id.image_recycler);
        // The restored grid has two items: the one draft image plus the add cell.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Restoring removes the draft key, so a draft is restored only once.
        assertFalse(MMKV.defaultMMKV().containsKey("upload_media_key"));
    }

    @Test
    public void anEmptyPostIsRefusedAndTheLimitsHold() throws Exception {
        user("wx-me", true);
        UploadActivity upload = openFromMoments(tab(R.id.tab_sns));
        upload.findViewById(R.id.publish_btn).performClick();
        // The test waits for both the empty-content toast and the button being enabled again.
        // Checking the toast alone could pass while the button is still locked.
        await(upload, () -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()) && upload.findViewById(R.id.publish_btn).isEnabled());
        assertFalse(upload.isFinishing());
        assertTrue(posts().isEmpty());

        // typing past 140 characters is undone; the counter stays at 140
        EditText edit = upload.findViewById(R.id.publish_edit);
        edit.setText("x".repeat(140));
        edit.setSelection(140);
        // Inserting one character at position 140 is reverted, so the length stays at 140.
        edit.getText().insert(140, "y");
        assertEquals(140, edit.getText().length());
        assertEquals("140/140", ((TextView) upload.findViewById(R.id.text_count)).getText().toString());

        // five images leave room for four; at nine the add button is gone
        pick(upload, image("1.jpg"), image("2.jpg"), image("3.jpg"), image("4.jpg"), image("5.jpg"));
        Intent picker = pick(upload, image("6.jpg"), image("7.jpg"), image("8.jpg"), image("9.jpg"));
        // After five images, 9 - 5 = 4 may still be picked. The second request also asks for
        // images only.
        assertEquals(4, picker.getIntExtra("MaxSelectImgNum", 0));
        assertTrue(picker.getBooleanExtra("OnlySelectImage", false));
        // With nine images the add cell is gone, so the adapter holds exactly the nine images.
        assertEquals(9, ((RecyclerView) upload.findViewById(R.id.image_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void theRePreviewRemovesAnImageAndTheVideoPreviewRemovesTheVideo() throws Exception {
        user("wx-me", true);
        UploadActivity upload = openFromMoments(tab(R.id.tab_sns));
        String a = image("a.jpg"), b = image("b.jpg");
        pick(upload, a, b);
        RecyclerView grid = upload.findViewById(R.id.image_recycler);
        await(upload, () -> grid.findViewHolderForAdapterPosition(0) != null);
        row(grid, 0).performClick();
        Intent request = started();
        // Tapping the first image opens the preview with all picked paths, in order, under
        // IMAGE_LIST.
        assertEquals(List.of(a, b), request.getStringArrayListExtra("IMAGE_LIST"));
        Activity preview = Robolectric.buildActivity(com.talnovex.clean.module.picker.ImagePreviewActivity.class, request).setup().get();
        await(preview, () -> preview.findViewById(R.id.checkbox) != null);
        preview.findViewById(R.id.checkbox).performClick();
        preview.findViewById(R.id.finishBtn).performClick();
        // Unticking the shown image and tapping finish makes the preview answer 101 with its
        // result data.
        assertEquals(101, shadowOf(preview).getResultCode());
        answer(upload, request, 101, shadowOf(preview).getResultIntent());
        // After the preview's answer, the grid holds one remaining image plus the add cell.
        assertEquals(2, grid.getAdapter().getItemCount());
        await(upload, () -> grid.findViewHolderForAdapterPosition(0) != null);

        String video = image("v.mp4");
        // An album answer of 201 with video_path puts a video in the post. The file's content is
        // not a real video.
        answer(upload, sheet(upload, R.id.album), 201, new Intent().putExtra("video_path", video));
        assertEquals(View.VISIBLE, upload.findViewById(R.id.video_layout).getVisibility());
        upload.findViewById(R.id.video_cover).performClick();
        request = started();
        Activity player = Robolectric.buildActivity(VideoPreviewActivity.class, request).setup().get();
        player.findViewById(R.id.btn_done).performClick();
        // The video preview's done button answers 602. Once delivered, the video layout hides and
        // the image grid shows again.
        assertEquals(602, shadowOf(player).getResultCode());
        answer(upload, request, 602, shadowOf(player).getResultIntent());
        assertEquals(View.GONE, upload.findViewById(R.id.video_layout).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    /**
     * The camera from the sheet: its video comes back to the post. No camera device is here, so
     * the recorded video is handed to the camera view's listeners as CameraView does after a
     * recording. (A photo's preview stops at ImageView.setImageURI: Robolectric's legacy graphics
     * at SDK 35 cannot decode a file.)
     */
    @Test
    public void theCamerasVideoComesBackToThePost() throws Exception {
        // Both permissions are granted up front so the camera screen does not stop to request
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        user("wx-me", true);
        UploadActivity upload = openFromMoments(tab(R.id.tab_sns));
        Intent request = sheet(upload, R.id.camera);
        // The sheet's camera entry asks for support_type 0.
        assertEquals(0, request.getIntExtra("support_type", -1));
        Activity camera = Robolectric.buildActivity(com.talnovex.clean.module.camera.CameraActivity.class, request).setup().get();
        await(camera, () -> camera.findViewById(R.id.camera) != null);

        // The VideoResult.Stub and VideoResult constructors are not public, so the test builds the
        // recording through reflection around a file written by image().
        java.lang.reflect.Constructor<VideoResult.Stub> stub = VideoResult.Stub.class.getDeclaredConstructor();
        stub.setAccessible(true);
        VideoResult.Stub recorded = stub.newInstance();
        recorded.file = new File(image("VID_1.mp4"));
        java.lang.reflect.Constructor<VideoResult> result = VideoResult.class.getDeclaredConstructor(VideoResult.Stub.class);
        result.setAccessible(true);
        // CameraView keeps its listeners in the private field mListeners. Each one receives
        // onVideoTaken, which is how a finished recording reaches the camera screen here.
        java.lang.reflect.Field listeners = CameraView.class.getDeclaredField("mListeners");
        listeners.setAccessible(true);
        for (Object l : (List<?>) listeners.get(camera.findViewById(R.id.camera))) {
            ((CameraListener) l).onVideoTaken(result.newInstance(recorded));
        }
        await(camera, () -> camera.findViewById(R.id.confirm_button) != null);
        camera.findViewById(R.id.confirm_button).performClick();
        // Confirming answers 201, the same code the album uses for a video. The post then shows
        // the video layout and hides the image grid.
        assertEquals(201, shadowOf(camera).getResultCode());
        answer(upload, request, 201, shadowOf(camera).getResultIntent());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.video_layout).getVisibility());
        assertEquals(View.GONE, upload.findViewById(R.id.image_recycler).getVisibility());
    }
}
