/*
 * Tests the Points screen reached from the My tab. It extends MomentsCase for the server,
 * signed-in users, tabs and await. started consumes the next intent the application started,
 * points opens the screen and waits for three bound products, and task presses the first product
 * and picks a row in the dialog it opens. The tests cover spending the balance down across three
 * exchanges, two daily tasks that each add points once, and a products request against a port
 * where nothing listens.
 */
package com.talnovex.clean.module.integral;

import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.answerFromWeChat;
import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.installWeChat;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.await;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.server;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.tab;
import static com.talnovex.clean.module.widgets.dynamic.MomentsCase.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.dialog.widget.NormalListDialog;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.wxapi.WXEntryActivity;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.setting.SignedIn;
import com.talnovex.clean.module.upload.UploadActivity;
import com.talnovex.clean.module.widgets.dynamic.MomentsCase;
import com.talnovex.clean.utils.Formatter;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendStore;

/** Points from the My tab: the products and the balance from the stand-in; an exchange spends points, one beyond them asks for tasks. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeIntegralActivityTest extends MomentsCase {

    /**
     * Consumes the intent it returns; null when nothing further was started, which the last task
     * check relies on.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The Points screen as the My tab opens it, its products shown. */
    static ExchangeIntegralActivity points(MainActivity main) throws Exception {
        main.findViewById(R.id.points).performClick();
        ExchangeIntegralActivity screen = Robolectric.buildActivity(ExchangeIntegralActivity.class, started()).setup().get();
        RecyclerView products = screen.findViewById(R.id.product_list);
        // A holder at position 2 means at least three products are bound.
        await(screen, () -> products.getAdapter() != null && products.findViewHolderForAdapterPosition(2) != null);
        return screen;
    }

    /** The first product (beyond the balance) pressed, then the task at the position in the dialog it opens. */
    static void task(ExchangeIntegralActivity screen, int position) throws Exception {
        ((RecyclerView) screen.findViewById(R.id.product_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        await(screen, () -> ShadowDialog.getLatestDialog() instanceof NormalListDialog && ShadowDialog.getLatestDialog().isShowing());
        // The dialog's list is taken by position: the second child of the content view's first
        // child.
        ViewGroup root = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Clears earlier starts so started() after the click sees only what the chosen task
        // launched.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((ListView) root.getChildAt(1)).performItemClick(null, position, 0);
    }

    @Test
    public void anExchangeGivesWhatItNamesAndOneBeyondTheBalanceOffersTasks() throws Exception {
        int me = user("wx-me", true);
        // The balance is set directly on the server store before the screen loads it.
        server.store().user(me).integral = 180;
        ExchangeIntegralActivity screen = points(tab(R.id.tab_my));
        RecyclerView products = screen.findViewById(R.id.product_list);
        TextView balance = screen.findViewById(R.id.integral_text);
        // The balance text must show 180 before any press, so later values come from exchanges.
        await(screen, () -> balance.getText().toString().equals("我的积分: 180"));
        assertEquals("50积分", ((TextView) products.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.score)).getText().toString());

        // VIP 7 days, 1 GB cloud space, VIP 1 day: the stand-in's sign-in answers them, the My tab shows the space
        long start = System.currentTimeMillis();
        products.findViewHolderForAdapterPosition(0).itemView.performClick();
        // 180 − 100 = 80 after the first product.
        await(screen, () -> balance.getText().toString().equals("我的积分: 80"));
        products.findViewHolderForAdapterPosition(1).itemView.performClick();
        // 80 − 50 = 30, matching the 50 shown on product 1.
        await(screen, () -> balance.getText().toString().equals("我的积分: 30"));
        products.findViewHolderForAdapterPosition(2).itemView.performClick();
        // 30 − 20 = 10 after the third product.
        await(screen, () -> balance.getText().toString().equals("我的积分: 10"));
        assertEquals(10, server.store().user(me).integral);
        assertEquals(1, server.store().userType(me).get("data"));
        // The 7-day and 1-day VIP products stack to at least 8 days from the start.
        assertTrue(server.store().user(me).vipUntil >= start + 8 * 86_400_000L);
        TextView space = tab(R.id.tab_my).findViewById(R.id.user_name);
        // The expected total is the default total plus 1 << 30 bytes from the cloud-space product.
        String total = Formatter.format(BackendStore.DEFAULT_TOTAL_SIZE + (1L << 30));
        assertTrue(SignedIn.await(() -> space.getText().toString().endsWith(" of " + total)));

        // With 10 points left, the 20-point product opens the task dialog and the balance stays
        // 10.
        products.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(screen, () -> ShadowDialog.getLatestDialog() instanceof NormalListDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(10, server.store().user(me).integral);
    }

    @Test
    public void theTasksPostAndShareEachAddFivePointsOnceADay() throws Exception {
        // Installs WeChat first so the share task has an app to start.
        installWeChat();
        int me = user("wx-me", true);
        MainActivity main = tab(R.id.tab_my);
        ExchangeIntegralActivity screen = points(main);

        // the share: WeChat answers the request with success
        task(screen, 1);
        // The request is rebuilt from the started intent to copy its transaction, so the response
        // matches it.
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        share.fromBundle(started().getExtras());
        SendMessageToWX.Resp ok = new SendMessageToWX.Resp();
        ok.transaction = share.transaction;
        Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(ok, WXEntryActivity.class)).setup();
        assertTrue(SignedIn.await(() -> "任务完成，当前积分：5".equals(ShadowToast.getTextOfLatestToast())));

        // the post: the publish screen the task opens
        task(screen, 0);
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, started()).setup().get();
        ((EditText) upload.findViewById(R.id.publish_edit)).setText("today's post");
        upload.findViewById(R.id.publish_btn).performClick();
        // The post adds another 5 on top of the share's 5, giving 10.
        assertTrue(SignedIn.await(() -> server.store().user(me).integral == 10));

        // both done today: the dialog says so and starts neither again
        task(screen, 1);
        assertEquals("今天已经完成此任务了，明天再来吧！", ShadowToast.getTextOfLatestToast());
        task(screen, 0);
        // The post task started nothing the second time.
        assertNull(started());
    }

    @Test
    public void withTheServerDownTheProductsFailWithAMessage() throws Exception {
        user("wx-me", true);
        MainActivity main = tab(R.id.tab_my);
        // Points the client at port 1 on loopback, where nothing listens, after the My tab has
        // loaded, so only the products request fails.
        System.setProperty("cleaner.server", "http://127.0.0.1:1");
        main.findViewById(R.id.points).performClick();
        ExchangeIntegralActivity screen = Robolectric.buildActivity(ExchangeIntegralActivity.class, started()).setup().get();
        await(screen, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取列表出错"));
    }
}
