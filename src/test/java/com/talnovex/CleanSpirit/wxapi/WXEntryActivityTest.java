/*
 * Robolectric tests of signing in with WeChat from the My tab, against a local BackendServer.
 * pressSignIn starts the server, registers a WeChat package, opens MainActivity, taps sign-in and
 * confirms, then checks that the SendAuth intent went to WeChat. Each test then builds
 * WXEntryActivity from a response intent made by answerFromWeChat, and uses waitFor until the
 * screens reach the expected signed-in or signed-out state. After each test, signOut deletes the
 * stored open_id, stops the server and clears the cleaner.server and cleaner.rsaKey properties, so
 * one test's sign-in does not carry into the next.
 */
package com.talnovex.CleanSpirit.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.Formatter;
import com.talnovex.clean.utils.SPUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Set by pressSignIn and stopped in signOut after each test.
     */
    private BackendServer server;

    /**
     * Plays an installed WeChat: its package, signed with the certificate the SDK checks for, naming
     * the pay entry the SDK sends a PayReq to.
     */
    public static void installWeChat() throws IOException {
        // ISO-8859-1 maps each byte to exactly one char, so the regex can scan the raw class file
        // as text.
        String sdk = new String(IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(),
                StandardCharsets.ISO_8859_1);
        // The first hex run that matches becomes the package's signature. If nothing matches, the
        // assert below fails the test.
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        assertTrue(cert.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Signature(String) takes the hex text form of the certificate bytes.
        weChat.signatures = new Signature[]{new Signature(cert.group())};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        // Registered with the shadow package manager, so the SDK's lookup of the WeChat package
        // finds it with this signature and meta-data.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The SDK's response intent to one of the app's wxapi activities, as WeChat sends it back. */
    public static Intent answerFromWeChat(BaseResp resp, Class<?> entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // Writes the response's fields, such as errCode, code and state, into the bundle the SDK
        // reads on the receiving side.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Cleared first, so that getNextStartedActivity returns the intent this send starts and
        // not one left over.
        shadowOf(app).clearNextStartedActivities();
        // MMessageActV2 starts the activity named by targetPkgName and targetClassName.
        // Robolectric records that start instead of running it, and the test builds the entry
        // activity from the recorded intent.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Polls for up to 8000 ms. Each round idles the main looper, so posted main-thread work runs,
     * then sleeps 10 ms so the background threads can move on.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a condition still false at the deadline fails the
        // test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Main screen, My tab, "Sign in with WeChat", confirmed: the SendAuth request goes to WeChat. */
    private MainActivity pressSignIn() throws Exception {
        // Port 0 is passed to start. signOut later clears the system properties this run depends
        // on.
        server = BackendServer.start(0).useInThisProcess();
        installWeChat();
        // app_setting as BackupService creates it at start
        SqLiteProxy.instance().execSql("app_setting.db", "create table if not exists app_setting(key text primary key, value text)");
        // setup() takes the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_my);
        // Runs the work the tab switch posted, so the My tab's views exist before they are found.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) main.findViewById(R.id.user_name).getParent()).findViewById(R.id.login).performClick();
        // Cleared before the confirm, so the next started activity is the one the confirm button
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // snsapi_userinfo is the scope the sign-in request must carry in its SendAuth extra.
        assertEquals("snsapi_userinfo", toWeChat.getStringExtra("_wxapi_sendauth_req_scope"));
        return main;
    }

    /**
     * A successful auth response. It carries the given code and the state "login".
     */
    private static SendAuth.Resp authResp(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "login";
        return resp;
    }

    /**
     * Reads open_id from app_setting, where a completed sign-in stores it. The tests treat an
     * empty value as signed out.
     */
    private static String openId() {
        return SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
    }

    @After
    public void signOut() {
        // Removes the sign-in so the next test starts signed out.
        SqLiteProxy.instance().execSql("app_setting.db", "delete from app_setting where key = ?", new Object[]{"open_id"});
        server.stop();
        System.clearProperty("cleaner.server");
        System.clearProperty("cleaner.rsaKey");
    }

    @Test
    public void signInFromTheMyTab() throws Exception {
        MainActivity main = pressSignIn();
        // the WeChat user agrees: WeChat's side gives a code for the account
        JSONObject account = JSONObject.parseObject("{openid:'wx-open-7', nickname:'Lin', headimgurl:'http://media.example/a/lin.jpg', city:'Hangzhou', sex:2}");
        // The server's store issues a code tied to this account. Only a code obtained this way is
        // accepted in the token exchange.
        String code = (String) server.store().wechatAuthorize(account).get("data");
        Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(authResp(code), WXEntryActivity.class)).setup();

        View login = ((View) main.findViewById(R.id.user_name).getParent()).findViewById(R.id.login);
        // The login button goes GONE once the app has finished the sign-in in the background.
        waitFor(() -> login.getVisibility() == View.GONE);
        assertEquals("wx-open-7", openId());
        assertEquals("Lin", SPUtils.get(main, "nick_name", ""));
        assertEquals("http://media.example/a/lin.jpg", SPUtils.get(main, "HEAD_PATH", ""));
        JSONObject users = server.store().snapshot().getJSONObject("users");
        // The one user the sign-in created. The snapshot's users map has no other entry here.
        JSONObject user = users.getJSONObject(users.keySet().iterator().next());
        assertEquals("Lin", user.getString("nickname"));
        // The name line shows the used and total cloud space, formatted as signed_in_space
        // expects.
        assertEquals(main.getString(R.string.signed_in_space, Formatter.format(user.getLongValue("usedSize")),
                Formatter.format(user.getLongValue("totalSize"))), ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // the Cloud tab opens signed in too
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.tab_cloud);
        // Runs the tab switch's posted work before the Cloud tab's login view is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ((View) main.findViewById(R.id.cloud_state).getParent()).findViewById(R.id.login).getVisibility());
    }

    @Test
    public void aRefusedCodeLeavesTheUserSignedOut() throws Exception {
        MainActivity main = pressSignIn();
        // The store never issued "no-such-code", so the token exchange is refused.
        Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(authResp("no-such-code"), WXEntryActivity.class)).setup();

        String failed = main.getString(R.string.bind_fail);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TextUtils.isEmpty(openId()));
        // A refused code must create no user on the server.
        assertTrue(server.store().snapshot().getJSONObject("users").isEmpty());
        TextView userName = main.findViewById(R.id.user_name);
        assertEquals(main.getString(R.string.not_signed_in), userName.getText().toString());
        // isShown also requires the parents to be visible, so the login entry really is shown on
        // the My tab.
        assertTrue(((View) userName.getParent()).findViewById(R.id.login).isShown());
    }

    @Test
    public void aCancelledOrUnansweredSignInEndsSignedOutAndClosesTheEntry() throws Exception {
        MainActivity main = pressSignIn();
        String failed = main.getString(R.string.bind_fail);
        // A null code with ERR_USER_CANCEL is what a cancelled sign-in returns.
        SendAuth.Resp cancelled = authResp(null);
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(cancelled, WXEntryActivity.class)).setup().get();
        // The entry activity must show bind_fail and also finish itself.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()) && entry.isFinishing());

        // agreed in WeChat, but the token exchange gets no answer
        ((View) main.findViewById(R.id.user_name).getParent()).findViewById(R.id.login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The bind_fail toast from the cancel is still the latest one. Counting the toasts here
        // makes the wait below require a new toast.
        int toasts = ShadowToast.shownToastCount();
        // With the server stopped, the token exchange for any code gets no answer.
        server.stop();
        WXEntryActivity unanswered = Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(authResp("any"), WXEntryActivity.class)).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() > toasts && failed.equals(ShadowToast.getTextOfLatestToast()) && unanswered.isFinishing());
        // A failed exchange must leave no open_id behind.
        assertTrue(TextUtils.isEmpty(openId()));
    }
}
