/*
 * Drives CleanPresenter through a CleanView implementation against a local BackendServer and a
 * NettyCleanServer that names two paths. The Card records presenter callbacks in volatile fields,
 * and the test thread polls them with await. await idles the main looper between checks so posted
 * callbacks can run. The flow has three stages: customClean without VIP yields an order; paying it
 * posts a PayResultEvent over EventBus, and the card marks the user VIP and retries customClean,
 * which reports the named size; clean then deletes those paths. Finally, with the Netty server
 * stopped, customClean reports -1.
 */
package com.talnovex.clean.module.home.presenter;

import static com.talnovex.clean.module.deduplicate.DeduplicateActivityTest.pay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity;
import com.talnovex.CleanSpirit.wxapi.bean.PayResultEvent;
import com.talnovex.clean.app.bean.OrderBean;
import com.talnovex.clean.module.home.view.CleanView;
import com.talnovex.clean.module.nettyclient.NettyClient;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.NettyCleanServer;

@RunWith(RobolectricTestRunner.class)
public class CleanPresenterTest {

    /** The clean card as the home screen drives it: a paid custom-clean order makes the user VIP and starts the custom clean. */
    public static class Card implements CleanView {
        /**
         * Built in the field initializer with this card as its view, so the presenter exists
         * before the test registers the card on EventBus.
         */
        final CleanPresenter presenter = new CleanPresenter(this);
        /**
         * Volatile because the presenter's callbacks write these fields while the test thread
         * reads them inside await.
         */
        volatile OrderBean order;
        volatile Long customSize;
        volatile boolean cleaned;

        public void onProgress(int progress) {
        }

        public void onScanSize(long size) {
        }

        public void onScanFinish(long garbageSize) {
        }

        public void onCleanFinish() {
            cleaned = true;
        }

        public void onCustomFinish(long size) {
            customSize = size;
        }

        public void onOrder(OrderBean orderBean) {
            order = orderBean;
            // Tags the next payment as a custom-clean one, which onEvent checks before acting.
            WXPayEntryActivity.paySource = RuntimeEnvironment.getApplication().getString(R.string.custom_clean);
        }

        @Subscribe
        public void onEvent(PayResultEvent event) {
            // Acts only on a successful payment whose source is the custom-clean tag set in
            // onOrder; any other payment result is ignored.
            if (event.isOk && RuntimeEnvironment.getApplication().getString(R.string.custom_clean).equals(WXPayEntryActivity.paySource)) {
                // userType 1 is stored before retrying. The test relies on this to get past the
                // refusal that produced the order.
                SPUtils.put(RuntimeEnvironment.getApplication(), "userType", 1);
                presenter.customClean();
            }
        }
    }

    /**
     * Writes size zero bytes under external storage, creating missing parent folders first.
     */
    private static File file(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    /**
     * Polls until the condition holds or ms runs out, idling the main looper and sleeping 20 ms
     * each round. The last check runs after the loop, so a condition met right at the deadline
     * still counts.
     */
    private static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void customCleanDeletesWhatTheServerNamesOnceVipAndReportsARefusedConnection() throws Exception {
        File temp = file("tencent/cache/a.tmp", 3000);
        File folder = file("Download/old/b.log", 2000).getParentFile();
        File kept = file("Download/keep.txt", 1000);
        BackendServer server = BackendServer.start(0).useInThisProcess();
        // Only temp and the folder are named to the Netty server; kept is not, which is why it
        // must survive the clean.
        NettyCleanServer netty = NettyCleanServer.start(0, List.of(temp.getPath(), folder.getPath())).useInThisProcess();
        Card card = new Card();
        EventBus.getDefault().register(card);
        try {
            SignedIn.as(server, "wx-custom");
            // Not VIP: the custom clean is refused, a VIP order is made instead; nothing connects.
            card.presenter.customClean();
            assertTrue(await(() -> card.order != null, 10_000));
            assertTrue(netty.received().isEmpty());
            assertEquals(null, card.customSize);

            pay(server, card.order.getData().getPrepay_id());
            assertTrue(await(() -> card.customSize != null, 10_000));
            // 5000 is 3000 bytes of a.tmp plus the 2000 bytes of b.log inside the named folder.
            assertEquals(5000L, (long) card.customSize);
            JSONObject first = netty.received().get(0);
            assertEquals("heartbeat", first.getString("msgType"));
            assertTrue(await(() -> netty.received().stream().filter(m -> "ackMsg".equals(m.getString("msgType"))).count() == 2, 5000));
            // The custom clean only measures and reports; nothing is deleted until clean runs.
            assertTrue(temp.exists() && folder.exists());

            // The card's one-key clean deletes what the server named.
            card.presenter.clean();
            assertTrue(await(() -> card.cleaned && !temp.exists() && !folder.exists(), 10_000));
            assertTrue(kept.exists());
            // Shuts the client down so the next customClean has to connect again and meets the
            // stopped server.
            NettyClient.instance().shutdown();

            // The server is gone: the client retries and reports the failure (-1) as the code says.
            netty.stop();
            // Cleared so the await below waits for the new report rather than the earlier 5000.
            card.customSize = null;
            card.presenter.customClean();
            assertTrue(await(() -> card.customSize != null, 30_000));
            assertEquals(-1L, (long) card.customSize);
        } finally {
            // Client shutdown comes before the presenter and EventBus teardown. The cleaner.*
            // properties are cleared last, so later tests in this process don't inherit these
            // servers.
            NettyClient.instance().shutdown();
            card.presenter.onDestroy();
            EventBus.getDefault().unregister(card);
            SignedIn.out();
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
            System.clearProperty("cleaner.netty");
        }
    }
}
