/*
 * Drives the image group list, the per-group grid and the full-screen viewer under Robolectric,
 * over media files written by ScannedTree and recorded in media.db. The helpers build that data
 * and read or click the screens: media writes a file and its row, groups reads the list rows, open
 * clicks a row and builds the activity it started, and cells, tap and sizes work on the grid. The
 * long test walks from the group list into one group's grid, sorts it, then deletes and uploads a
 * selection. It also deletes a photo from the viewer and checks that the grid and counter follow.
 * The short test recreates a grid and expects its photos back.
 */
package com.talnovex.clean.module.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.backup.BackupTest;
import com.talnovex.clean.module.clean.ScannedTree;
import com.talnovex.clean.module.fileBrowse.FileBrowseActivityTest;
import com.talnovex.clean.module.grid.bean.GridBean;
import com.talnovex.clean.module.setting.SignedIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ImageGroupActivityTest {
    /**
     * Stays null unless a test starts a backend, which the rotation test never does.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        SignedIn.out();
        if (server != null) server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    /** A media file of kb KB, type 1 image or 2 video, modified at minute; source null leaves it to PathApp. */
    public static String media(ScannedTree t, String rel, int kb, int type, String source, int minute) throws Exception {
        String path = t.file(rel, kb, 0);
        // Later minutes are newer: minute 3 gives 1_600_000_180_000 ms, newer than minute 1 at
        // 1_600_000_060_000 ms, and the grid's default order puts newest first.
        new File(path).setLastModified(1_600_000_000_000L + minute * 60_000L);
        // The row stores the source as given; a null source stays null here, and the app fills it
        // in (the long test expects 'Other').
        t.db.execSql("media.db", "insert into media(type, size, path, source) values(?, ?, ?, ?)", new Object[]{type, kb, path, source});
        return path;
    }

    /** The group rows' "source:num" as the list shows them. */
    public static List<String> groups(ListView list) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row each time, so the rows can be read
            // without the list ever being laid out.
            View row = list.getAdapter().getView(i, null, list);
            shown.add(((TextView) row.findViewById(R.id.source)).getText() + ":" + ((TextView) row.findViewById(R.id.num)).getText());
        }
        return shown;
    }

    /** Opens group row i and starts the screen the group screen asked for. */
    public static <T extends Activity> T open(Activity groups, ListView list, int i, Class<T> next) throws Exception {
        list.getAdapter().getView(i, null, list).findViewById(R.id.root_layout).performClick();
        Intent[] intent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the first one
        // found and later polls don't overwrite it.
        ScannedTree.await(() -> intent[0] != null || (intent[0] = shadowOf(groups).getNextStartedActivity()) != null);
        // Checks which screen was asked for before building it, so a wrong target fails here
        // rather than with a cast error.
        assertEquals(next.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(next, intent[0]).setup().get();
    }

    /** The grid's cells in order (header rows and fillers left out). */
    public static List<GridBean> cells(GridView grid) {
        List<GridBean> beans = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            // Skips items that are not GridBean, such as header rows and fillers, so the result
            // holds only photos.
            if (item instanceof GridBean) beans.add((GridBean) item);
        }
        return beans;
    }

    /**
     * Clicks the first cell whose id equals the given id (the tests pass file paths). It fails
     * with an AssertionError when no cell matches.
     */
    public static void tap(GridView grid, String id) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof GridBean && ((GridBean) item).getId().equals(id)) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no cell " + id);
    }

    public static List<Long> sizes(GridView grid) {
        List<Long> sizes = new ArrayList<>();
        // Converts bytes to whole KB by integer division, for example 30720 bytes becomes 30.
        for (GridBean bean : cells(grid)) sizes.add(bean.getSize() / 1024);
        return sizes;
    }

    public static boolean backedUp(BackendServer server, String path) {
        // The store may have no "backups" array yet; the loop condition then returns false instead
        // of throwing.
        JSONArray backups = server.store().snapshot().getJSONArray("backups");
        for (int i = 0; backups != null && i < backups.size(); i++) {
            if (path.equals(backups.getJSONObject(i).getString("localPath"))) return true;
        }
        return false;
    }

    /** Clean tab → HomeActivity's image card → groups by app → grid: sort, delete, upload. */
    @Test
    public void groupsByAppSortsBySizeDeletesASelectionAndQueuesOneForUpload() throws Exception {
        ScannedTree t = new ScannedTree();
        // Three WeChat photos of 30, 10 and 20 KB at minutes 1, 3 and 2, plus one photo with no
        // source.
        String big = media(t, "WeChat/w1.jpg", 30, 1, "WeChat", 1);
        String small = media(t, "WeChat/w2.jpg", 10, 1, "WeChat", 3);
        String queued = media(t, "WeChat/w3.jpg", 20, 1, "WeChat", 2);
        String other = media(t, "Pictures/p1.jpg", 5, 1, null, 4);

        AppStatusInfo.instance().initBackup(); // as HomeActivity does when it starts
        ImageGroupActivity groups = Robolectric.buildActivity(ImageGroupActivity.class, new Intent()).setup().get();
        ListView list = groups.findViewById(R.id.list);
        ScannedTree.await(() -> list.getAdapter().getCount() == 2);
        // The app's own source comes first with its count of three, and the sourceless file falls
        // into the "other" group with one.
        assertEquals(List.of("WeChat:3", groups.getString(R.string.other) + ":1"), groups(list));
        // Grouping wrote the source 'Other' back into the sourceless file's row.
        assertEquals(1, t.count("media", "source = 'Other' and path = ?", other));

        ImageBaseGridActivity grid = open(groups, list, 0, ImageBaseGridActivity.class);
        GridView cells = grid.findViewById(R.id.grid_view);
        ScannedTree.await(() -> cells.getAdapter() != null && cells(cells).size() == 3);
        // Minutes 3, 2 and 1 put the 10, 20 and 30 KB files in that order.
        assertEquals(List.of(10L, 20L, 30L), sizes(cells)); // newest first
        grid.findViewById(R.id.sort_layout).performClick();
        FileBrowseActivityTest.pick(2); // largest first
        ScannedTree.await(() -> sizes(cells).equals(List.of(30L, 20L, 10L)));

        // one of the two is waiting in the upload queue (BackupService's table): it is kept
        t.db.execSql("wait_backup2.db", "insert into wait_backup2(path, name, size, state) values(?, ?, ?, 0)", new Object[]{queued, "w3.jpg", 20 * 1024});
        // Switches the grid into selection mode so that the taps which follow select cells instead
        // of opening them.
        grid.findViewById(R.id.menu_layout).performClick();
        tap(cells, small);
        tap(cells, queued);
        grid.findViewById(R.id.delete_layout).performClick();
        // Waits until both the cell and the file on disk are gone for the unqueued photo.
        ScannedTree.await(() -> cells(cells).size() == 2 && !new File(small).exists());
        assertEquals(0, t.count("media", "path = ?", small));
        assertTrue(new File(queued).exists());
        // The toast starts with the count of photos kept back, here the one in the upload queue.
        assertTrue(ShadowToast.showedToast("1" + groups.getString(R.string.clean_skip_image)));
        // Takes the photo back out of the queue so nothing is left pending for the upload that
        // follows.
        t.db.execSql("wait_backup2.db", "delete from wait_backup2 where path = ?", new Object[]{queued});
        // The deleted 10 KB photo is gone and the rest keep the largest-first order.
        assertEquals(List.of(30L, 20L), sizes(cells));

        // signed out, the upload asks for the sign-in first
        grid.findViewById(R.id.menu_layout).performClick();
        tap(cells, big);
        grid.findViewById(R.id.upload_layout).performClick();
        // While signed out, upload only opens the sign-in dialog and marks nothing as backed up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppStatusInfo.instance().isBackup(big));
        ShadowDialog.getLatestDialog().dismiss();

        server = BackendServer.start(0).useInThisProcess();
        SignedIn.as(server, "wx-images");
        BackupTest.registerService();
        // The large photo is still selected from before the dialog, so this upload sends just that
        // one.
        grid.findViewById(R.id.upload_layout).performClick();
        ScannedTree.await(() -> backedUp(server, big));
        assertTrue(AppStatusInfo.instance().isBackup(big));
        // The file that was never selected stays off the server.
        assertFalse(backedUp(server, other));

        // the viewer on the tapped image deletes it
        String middle = cells(cells).get(1).getId();
        tap(cells, middle);
        Intent view = shadowOf(grid).getNextStartedActivity();
        assertEquals(1, view.getIntExtra("position", -1));
        FullScreenImageActivity viewer = Robolectric.buildActivity(FullScreenImageActivity.class, view).setup().get();
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.position)).getText().toString());
        viewer.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // a layout pass while the file is deleted off the main thread finds the pager's list unchanged
        for (int i = 0; i < 500 && new File(middle).exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        // Forces a measure pass on the pager at 320 by 480 while the deletion settles; it has to
        // get through with the pager's list as it was.
        viewer.findViewById(R.id.vp).measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        ScannedTree.await(() -> cells(cells).size() == 1);
        assertEquals(0, t.count("media", "path = ?", middle));
        // Only the 30 KB photo is left, so the viewer now shows it as 1 of 1.
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.position)).getText().toString()); // the next photo
    }

    @Test
    public void aRotatedGridKeepsItsPhotos() throws Exception {
        ScannedTree t = new ScannedTree();
        media(t, "WeChat/r1.jpg", 30, 1, "WeChat", 1);
        media(t, "WeChat/r2.jpg", 10, 1, "WeChat", 2);
        ImageGroupActivity groups = Robolectric.buildActivity(ImageGroupActivity.class, new Intent()).setup().get();
        ListView list = groups.findViewById(R.id.list);
        ScannedTree.await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.root_layout).performClick();
        Intent[] intent = new Intent[1];
        ScannedTree.await(() -> intent[0] != null || (intent[0] = shadowOf(groups).getNextStartedActivity()) != null);
        ActivityController<ImageBaseGridActivity> grid = Robolectric.buildActivity(ImageBaseGridActivity.class, intent[0]).setup();
        grid.recreate();
        GridView cells = grid.get().findViewById(R.id.grid_view);
        ScannedTree.await(() -> cells.getAdapter() != null && cells(cells).size() == 2);
    }
}
