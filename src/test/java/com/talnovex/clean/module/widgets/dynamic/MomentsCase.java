/*
 * Base for the feed tests. Before each test a BackendServer starts for this process; after it, the
 * phone is signed out, the feed user is reset and the server stops. Static helpers make users and
 * posts in the server's store, read its posts, lay screens out while polling, and open
 * MainActivity on a tab. Other test classes import these helpers statically, which is why server
 * is static; it is only valid between start and stop.
 */
package com.talnovex.clean.module.widgets.dynamic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.module.main.MainActivity;
import com.talnovex.clean.module.setting.SignedIn;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.List;

import standin.BackendServer;

/** Base of the Moments tests: a stand-in with posts made through it, a user signed in as the app stores it. */
public abstract class MomentsCase {

    public static BackendServer server;

    @Before
    public void start() throws Exception {
        server = BackendServer.start(0).useInThisProcess();
    }

    @After
    public void stop() {
        // Sign-out comes before the server stops. sns_user_id goes back to -1, the default the
        // tests read it with.
        SignedIn.out();
        MMKV.defaultMMKV().encode("sns_user_id", -1);
        server.stop();
        // The cleaner.server property is removed so it does not carry into the next test.
        System.clearProperty("cleaner.server");
    }

    /** A user of the stand-in; signed in on the phone (feed user too) when asked. */
    public static int user(String openId, boolean signIn) {
        // When signing in, the id is also stored as sns_user_id, the feed user. Otherwise the
        // account is only made in the store through cloudLogin, and its userId is returned.
        if (signIn) {
            int id = SignedIn.as(server, openId);
            MMKV.defaultMMKV().encode("sns_user_id", id);
            return id;
        }
        // openId is spliced into JSON text, so it must not contain a single quote.
        return ((JSONObject) JSONObject.toJSON(server.store().cloudLogin(JSONObject.parseObject("{openId:'" + openId + "'}")).get("data"))).getIntValue("userId");
    }

    /** A post made on the stand-in; with a media path, its one file. */
    public static int post(int author, int type, String content, String media) {
        // type is set on the post and again on its file entry.
        JSONObject body = JSONObject.parseObject("{type:" + type + "}");
        body.put("snsUserId", author);
        body.put("content", content);
        if (media != null) {
            // For media "p/a.jpg", the entry gets cloudPath p/a.jpg and thumb p/a.jpg.jpg. The
            // returned id is the store's data.
            body.put("snsFileList", new JSONArray(List.of(JSONObject.parseObject(
                    "{cloudPath:'" + media + "', thumb:'" + media + ".jpg', uploadState:1, type:" + type + "}"))));
        }
        return (Integer) server.store().publishDynamic(body).get("data");
    }

    public static JSONObject posts() {
        // Posts are keyed by their id as a string, and each holds a likes array.
        return server.store().snapshot().getJSONObject("sns").getJSONObject("posts");
    }

    /** Lays the screen out (lists bind their rows) and runs the main looper until the condition holds. */
    public static void await(Activity activity, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // SignedIn.await returns false when time runs out, and the test then fails here.
        assertTrue(SignedIn.await(() -> {
            View root = activity.getWindow().getDecorView();
            // The window is sized to exactly 1080 by 5000 pixels on every poll, so lists bind many
            // rows and newly loaded rows are bound before the condition is checked.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 5000);
            return condition.getAsBoolean();
        }));
    }

    public static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound holder, so await the holder
        // first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A view under root that shows the text. */
    public static boolean shown(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // findViewsWithText collects views whose text contains the given text. isShown then also
        // needs every ancestor to be visible.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(View::isShown);
    }

    public static MainActivity tab(int tab) {
        // Idling the main looper after the selection runs the posted work that shows the tab's
        // content.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(tab);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }
}
