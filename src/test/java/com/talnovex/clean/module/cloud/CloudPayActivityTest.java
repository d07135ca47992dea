/*
 * Drives the cloud-space purchase screen end to end against a backend server running in this
 * process. It signs a user in, buys the third product and checks the order the backend records
 * before and after WeChat answers. The WeChat side is played by pay, which starts
 * WXPayEntryActivity with a PayResp the test builds, so both a cancel and a success can be sent.
 * Backend state is read through snapshot, and the test marks the order paid itself before the
 * success answer arrives.
 */
package com.talnovex.clean.module.cloud;

import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.answerFromWeChat;
import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.installWeChat;
import static com.talnovex.CleanSpirit.wxapi.WXEntryActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.BackendStore;

@RunWith(RobolectricTestRunner.class)
public class CloudPayActivityTest {

    /**
     * Delivers a WeChat pay result to the app. answerFromWeChat wraps the PayResp in an intent for
     * WXPayEntryActivity, and the activity is set up from it. Idling the main looper then runs the
     * work the result posted, such as toasts and finishing the pay screen, before the caller
     * asserts.
     */
    private static void pay(int errCode, String prepayId) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = prepayId;
        Robolectric.buildActivity(WXPayEntryActivity.class, answerFromWeChat(resp, WXPayEntryActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingMakesAnUnpaidOrderThatOnlyATestPays() throws Exception {
        // Port 0 lets the server take any free port.
        BackendServer server = BackendServer.start(0).useInThisProcess();
        SqLiteProxy db = SqLiteProxy.instance();
        try {
            installWeChat();
            // signed in: the stand-in knows the user, app_setting holds its open id
            server.store().cloudLogin(JSONObject.parseObject("{openId:'wx-pay-1'}"));
            // Creating the table only if it is missing lets the insert work on a fresh database;
            // cleanup later deletes only the open_id row.
            db.execSql("app_setting.db", "create table if not exists app_setting(key text primary key, value text)");
            db.execSql("app_setting.db", "insert into app_setting(key, value) values(?, ?)", new Object[]{"open_id", "wx-pay-1"});
            CloudPayActivity screen = Robolectric.buildActivity(CloudPayActivity.class).setup().get();
            Button largest = screen.findViewById(R.id.btn_3);
            // The button labels are filled asynchronously from the backend's product list, so the
            // test waits for text before comparing btn_3 with the product at index 2.
            waitFor(() -> largest.getText().length() > 0);
            JSONObject product = server.store().snapshot().getJSONArray("products").getJSONObject(2);
            assertEquals(product.getString("productName"), largest.getText().toString());

            largest.performClick();
            // Drops the activities started so far, so the next started activity read below is the
            // one launched for payment.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            screen.findViewById(R.id.reward_btn).performClick();
            Intent[] toWeChat = new Intent[1];
            // The lambda keeps the first intent it finds in the array, so later polls do not
            // consume another started activity.
            waitFor(() -> toWeChat[0] != null || (toWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            // Exactly one order must exist: product 3 at amount 12.0, still unpaid. It is keyed by
            // its prepay id, which the lookup after the cancel relies on.
            JSONObject orders = server.store().snapshot().getJSONObject("orders");
            assertEquals(1, orders.size());
            JSONObject order = orders.getJSONObject(orders.keySet().iterator().next());
            assertEquals(3, order.getIntValue("productId"));
            assertEquals("12.0", order.getString("amount"));
            assertFalse(order.getBooleanValue("paid"));
            assertEquals(order.getString("prepayId"), toWeChat[0].getStringExtra("_wxapi_payreq_prepayid"));

            // cancelled in WeChat: the order stays unpaid, the space as it was, the screen open
            pay(BaseResp.ErrCode.ERR_USER_CANCEL, order.getString("prepayId"));
            assertEquals(screen.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
            assertFalse(screen.isFinishing());
            JSONObject state = server.store().snapshot();
            assertFalse(state.getJSONObject("orders").getJSONObject(order.getString("prepayId")).getBooleanValue("paid"));
            // The users map is keyed by id, and "1" is read as the signed-in user's record; it
            // must still hold BackendStore.DEFAULT_TOTAL_SIZE.
            assertEquals(BackendStore.DEFAULT_TOTAL_SIZE, state.getJSONObject("users").getJSONObject("1").getLongValue("totalSize"));

            // the test's own payment, then WeChat's answer
            server.store().payOrder(order.getString("prepayId"));
            // After the store has marked the order paid, the success answer shows the success
            // toast and finishes the screen. The total grows by exactly the product's space.
            pay(BaseResp.ErrCode.ERR_OK, order.getString("prepayId"));
            assertEquals(screen.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
            assertTrue(screen.isFinishing());
            assertEquals(BackendStore.DEFAULT_TOTAL_SIZE + product.getLongValue("space"),
                    server.store().snapshot().getJSONObject("users").getJSONObject("1").getLongValue("totalSize"));
        } finally {
            // Cleanup runs even when an assertion fails, so the app_setting row and the
            // cleaner.server and cleaner.rsaKey system properties do not carry into other tests.
            db.execSql("app_setting.db", "delete from app_setting where key = ?", new Object[]{"open_id"});
            server.stop();
            System.clearProperty("cleaner.server");
            System.clearProperty("cleaner.rsaKey");
        }
    }
}
