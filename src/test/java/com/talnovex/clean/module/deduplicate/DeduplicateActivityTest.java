/*
 * Tests the duplicate-photo screen end to end under Robolectric. Grey-block PNGs are written to
 * external storage, Scanner scans them, and the screen is opened from MainActivity's Clean tab.
 * Grouping is checked both in LocalThumbAdapter and in the DeduplicateImg table, and deletion is
 * checked before and after a VIP payment. The public static helpers photo, openFromCleanTab,
 * refusedWithoutVip and pay are shared with other tests. refusedWithoutVip must run before pay,
 * because pay looks up the order that the refused delete created.
 */
package com.talnovex.clean.module.deduplicate;

import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.answerFromWeChat;
import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.installWeChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.scan.scanner.Scanner;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.repository.local.DpDatabase;
import com.talnovex.clean.repository.local.bean.ImageInfo;
import com.talnovex.clean.utils.SPUtils;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DeduplicateActivityTest {

    /** A photo of random grey blocks (seed), scale pixels per block, noise added per pixel, box-blurred by blur pixels. */
    public static File photo(String path, long seed, int scale, int noise, int blur) throws Exception {
        // Noise gets its own generator, so the block grey levels depend only on seed. Two calls
        // with the same seed but different noise therefore share the same block layout.
        Random random = new Random(seed), jitter = new Random(seed + 99);
        // The grid is always 20 by 15 blocks: scale 8 gives 160x120 pixels, and scale 16 gives
        // 320x240 with the same pattern.
        int w = 20 * scale, h = 15 * scale;
        int[][] g = new int[h][w];
        int[][] blocks = new int[15][20];
        for (int[] row : blocks) for (int x = 0; x < 20; x++) row[x] = random.nextInt(256);
        // Each pixel copies its block's grey level. With scale 8, pixel y=17, x=40 takes
        // blocks[2][5].
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) g[y][x] = blocks[y / scale][x / scale];
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sum = 0, n = 0;
                // This is a box blur of radius blur, averaging a (2*blur+1) square window. With
                // blur 0 the window is the pixel alone (n = 1), so the value is unchanged.
                for (int dy = -blur; dy <= blur; dy++) for (int dx = -blur; dx <= blur; dx++) {
                    // Out-of-image neighbours are clamped to the nearest edge pixel, so every
                    // window always holds (2*blur+1)^2 samples.
                    int yy = Math.min(h - 1, Math.max(0, y + dy)), xx = Math.min(w - 1, Math.max(0, x + dx));
                    sum += g[yy][xx];
                    n++;
                }
                // Noise adds a uniform integer in [-noise, noise], for example nextInt(13) - 6
                // when noise is 6. The result is clamped to 0..255 so the shifts below stay inside
                // one byte. When noise is 0, jitter is never drawn.
                int v = Math.min(255, Math.max(0, sum / n + (noise > 0 ? jitter.nextInt(2 * noise + 1) - noise : 0)));
                // The same value goes into red, green and blue, so every pixel is grey.
                image.setRGB(x, y, v << 16 | v << 8 | v);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // ImageIO.write returns false when no PNG writer is found, and the assert turns that into
        // a failure instead of a missing file.
        assertTrue(ImageIO.write(image, "png", file));
        return file;
    }

    /** Scans the storage, then opens the Clean tab's entry and returns the screen it starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openFromCleanTab(int entry, Class<T> screen) {
        // The scan starts before MainActivity is built, so the opened screen works on files
        // already on storage. Callers wait for the results themselves.
        Scanner.getInstance().start(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The intent fired by the entry's click must target the expected screen. That same intent
        // then builds the screen, so its extras reach it.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Delete pressed by a signed-in user who is not VIP: an unpaid VIP order goes to WeChat, nothing is deleted yet. Returns its prepay id. */
    public static String refusedWithoutVip(BackendServer server, Activity screen, File... kept) throws Exception {
        // WeChat is installed and the user is signed in without VIP, so a delete press should turn
        // into a WeChat pay request instead of a deletion.
        installWeChat();
        SignedIn.as(server, "wx-finder");
        // Earlier started activities are cleared so that the first one found afterwards is the pay
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(R.id.delete_button).performClick();
        Intent[] toWeChat = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found. The short-circuit stops
        // polling once the slot is set, because each getNextStartedActivity call takes the intent
        // off the queue.
        assertTrue(SignedIn.await(() -> toWeChat[0] != null
                || (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null));
        for (File file : kept) {
            assertTrue(file.exists());
        }
        // userType is still 0 here, and pay expects it to be 1 afterwards.
        assertEquals(0, (int) SPUtils.INSTANCE.get(screen, "userType", 0));
        return toWeChat[0].getStringExtra("_wxapi_payreq_prepayid");
    }

    /** The test's own payment of the order, then WeChat's answer: the screen's user becomes VIP. */
    public static void pay(BackendServer server, String prepayId) {
        // The order must exist in the server store under this prepay id and be unpaid. Otherwise
        // the test fails before anything is paid.
        JSONObject order = server.store().snapshot().getJSONObject("orders").getJSONObject(prepayId);
        assertFalse(order.getBooleanValue("paid"));
        // The store marks the order paid before the answer arrives, so the app finds it paid when
        // it reacts to errCode 0.
        server.store().payOrder(prepayId);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = prepayId;
        // The PayResp is delivered the way WeChat would deliver it: by starting WXPayEntryActivity
        // with the answer intent.
        Robolectric.buildActivity(WXPayEntryActivity.class, answerFromWeChat(resp, WXPayEntryActivity.class)).setup();
        assertEquals(1, (int) SPUtils.INSTANCE.get(RuntimeEnvironment.getApplication(), "userType", 0));
    }

    /**
     * Runs raw SQL on the app's Room database. Each row becomes the file name from column 0, a
     * space, then column 1, in the order the SQL gives.
     */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = DpDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) rows.add(new File(c.getString(0)).getName() + " " + c.getString(1));
        }
        return rows;
    }

    @Test
    public void nearCopiesGroupAroundTheLargestAndDeleteAfterAPaidVip() throws Exception {
        // a and copy share seed 1 and scale 8, with copy carrying noise. big has the same blocks
        // at double size, and other uses seed 2 for a different pattern.
        File a = photo("DCIM/a.png", 1, 8, 0, 0);
        File copy = photo("DCIM/a_copy.png", 1, 8, 6, 0);
        File big = photo("DCIM/a_big.png", 1, 16, 0, 0);
        File other = photo("DCIM/b.png", 2, 8, 0, 0);
        // Port 0 picks any free port. The finally block clears the cleaner.server and
        // cleaner.rsaKey properties so later tests do not reach this server.
        BackendServer server = BackendServer.start(0).useInThisProcess();
        try {
            DeduplicateActivity screen = openFromCleanTab(R.id.deduplicate_entry, DeduplicateActivity.class);
            // The delete bar becomes visible only once grouping has produced something to delete.
            assertTrue(SignedIn.await(() -> screen.findViewById(R.id.delete_layout).getVisibility() == View.VISIBLE));
            LocalThumbAdapter adapter = (LocalThumbAdapter) ((RecyclerView) screen.findViewById(R.id.content_recycler)).getAdapter();
            List<String> shown = new ArrayList<>();
            // An entry with an empty path is the group header. The others are shown by file name,
            // and the largest photo is flagged best.
            for (ImageInfo info : adapter.getDataList()) shown.add(info.getPath().isEmpty() ? "header" : info.getFile().getName() + (info.getBest() ? " best" : ""));
            // There is one group, in path order, with a_big.png as best. b.png is absent because
            // nothing resembles it.
            assertEquals(List.of("header", "a.png", "a_big.png best", "a_copy.png"), shown);
            assertEquals(List.of("a.png 1", "a_big.png 1", "a_copy.png 1"), rows("select path, groupId from DeduplicateImg order by path"));

            // Auto-select takes every member except the best one, which here is a.png and
            // a_copy.png.
            screen.findViewById(R.id.auto_select).performClick();
            assertEquals(2, adapter.getSelectCount());
            assertTrue(screen.findViewById(R.id.delete_button).isEnabled());

            String prepayId = refusedWithoutVip(server, screen, a, copy);
            pay(server, prepayId);
            // After the payment, the deletion goes ahead without a second press.
            assertTrue(SignedIn.await(() -> !a.exists() && !copy.exists()));
            assertTrue(big.exists() && other.exists());
            assertEquals(List.of("header", "a_big.png"), List.of(adapter.getDataList().get(0).getPath().isEmpty() ? "header" : "?",
                    adapter.getDataList().get(1).getFile().getName()));
            // The table keeps only a_big.png, still marked best.
            assertTrue(SignedIn.await(() -> rows("select path, best from DeduplicateImg").equals(List.of("a_big.png 1"))));
        } finally {
            SignedIn.out();
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
        }
    }
}
