/*
 * scan and clean each run one task on the ThreadPoolUtils pool and post every view call through
 * the main Handler. scan replaces junkList only when it ends, and clean works on copies taken when
 * it is called. customClean resets the custom list, registers for EventBus and connects; each
 * CustomFileEvent adds paths and their size, CustomEndEvent reports the total, and the next clean
 * deletes them. Both lists are CopyOnWriteArrayList because pool threads and event threads both
 * touch them. onDestroy must be called to unregister and to drop view calls still queued.
 */
package com.talnovex.clean.module.home.presenter;

import android.os.Handler;
import android.os.Looper;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.app.bean.OrderBean;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.appPath.PathApp;
import com.talnovex.clean.module.appPath.bean.PathAppInfo;
import com.talnovex.clean.module.appPath.bean.PathStatus;
import com.talnovex.clean.module.clean.Cleaner;
import com.talnovex.clean.module.clean.OnCleanFolderListener;
import com.talnovex.clean.module.home.event.CustomEndEvent;
import com.talnovex.clean.module.home.event.CustomFileEvent;
import com.talnovex.clean.module.home.view.CleanView;
import com.talnovex.clean.module.nettyclient.ConnectListener;
import com.talnovex.clean.module.nettyclient.NettyClient;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.AppPath;
import com.talnovex.clean.utils.HttpClient;
import com.talnovex.clean.utils.JsonUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.UserUtils;
import com.talnovex.clean.utils.WeChatApi;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The clean card's presenter. scan() finds the junk: the folders (app_path) of apps that are no
 * longer installed, white-listed folders left out; clean() deletes it with the Cleaner. The custom
 * (VIP) clean: the custom-clean server (NettyClient; host and port from the setting cleaner.netty,
 * "host:port") names the files to delete (custom_clean) and ends (custom_end); the view gets their
 * size, and the next clean() deletes them. All CleanView calls run on the main thread.
 */
public class CleanPresenter {

    private static final String TAG = "CleanPresenter";

    /** The project id this app gives the custom-clean server. */
    private static final int PROJECT_ID = 1;

    private final CleanView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Folders found by the last finished scan; clean removes the ones it handled.
     */
    private final List<String> junkList = new CopyOnWriteArrayList<>();
    /**
     * Paths the server named since the last customClean; a duplicate never gets in.
     */
    private final List<String> customList = new CopyOnWriteArrayList<>();
    /**
     * Bytes in customList, added as events arrive and reset by customClean.
     */
    private long customSize;

    public CleanPresenter(CleanView view) {
        this.view = view;
    }

    public void scan() {
        ThreadPoolUtils.getThread().execute(() -> {
            // Loaded before the loop so that isJunk can look up each path's app status.
            PathApp.instance().init();
            List<AppPath> appPaths = SqLiteProxy.instance().query("app_path.db", "select * from app_path", null, AppPath.class);
            // A failed query counts as no paths: the loop is skipped, so the division below never
            // meets zero.
            int count = appPaths == null ? 0 : appPaths.size();
            String root = SdCardUtils.getSDCardPath();
            List<String> found = new ArrayList<>();
            long total = 0;
            for (int i = 0; i < count; i++) {
                String relative = appPaths.get(i).getPath();
                // app_path rows hold paths relative to the SD card root.
                String path = root + "/" + relative;
                if (isJunk(found, relative, path)) {
                    found.add(path);
                    // The folder's size is looked up in file_model by exact path and multiplied by
                    // 1024 into the running total.
                    total += SqLiteProxy.instance().queryLong("file_model.db", "select size from file_model where path = ?",
                            new String[]{path}) * 1024L;
                    // Copied to a final local because the lambda cannot capture the changing
                    // total; each find reports the running total.
                    long size = total;
                    main.post(() -> view.onScanSize(size));
                }
                // Percent of rows checked: with 200 rows, row 0 gives 0 and row 199 gives 100,
                // because integer division rounds down.
                int progress = (i + 1) * 100 / count;
                main.post(() -> view.onProgress(progress));
            }
            // Replaced only at the end, so a clean during the scan still uses the previous scan's
            // list.
            junkList.clear();
            junkList.addAll(found);
            long size = total;
            main.post(() -> view.onScanFinish(size));
        });
    }

    private boolean isJunk(List<String> found, String relative, String path) {
        for (String folder : found) {
            // The trailing slash keeps siblings apart: with a/b found, a/b/c is skipped but a/bc
            // is still checked.
            if (path.equals(folder) || path.startsWith(folder + "/")) {
                return false;
            }
        }
        // Missing folders, plain files and white-listed paths never count as junk.
        if (!new File(path).isDirectory() || AppStatusInfo.instance().inWhitePath(path)) {
            return false;
        }
        PathAppInfo info = PathApp.instance().pathAppInfo(relative);
        // Only a folder whose app PathApp reports as uninstalled counts; a path with no info
        // (null) does not.
        return info != null && info.getPathStatus() == PathStatus.UNINSTALL;
    }

    public void clean() {
        // What was found when the clean is asked: a scan that ends before the task runs keeps its finds.
        List<String> junk = new ArrayList<>(junkList);
        List<String> custom = new ArrayList<>(customList);
        ThreadPoolUtils.getThread().execute(() -> {
            Cleaner.instance().deleteFolder(junk, new OnCleanFolderListener() {
                @Override
                public void onProgress(int progress) {
                    main.post(() -> view.onProgress(progress));
                }

                // Only progress is reported here; the finish is posted after both deletes below.
                @Override
                public void onFinish(long cleanSize, List<String> cleaned) {
                }
            });
            // Only the paths this task took are removed from the shared list.
            junkList.removeAll(junk);
            if (!custom.isEmpty()) {
                Cleaner.instance().deletePath(custom, null, true);
                // Paths a CustomFileEvent added while this ran stay in the list for the next
                // clean.
                customList.removeAll(custom);
            }
            main.post(view::onCleanFinish);
        });
    }

    /** Not VIP: orders the VIP instead. VIP: asks the custom-clean server what to delete. */
    public void customClean() {
        // A user who is not VIP gets nothing deleted; the order request runs instead.
        if (!UserUtils.isVip()) {
            getOrder();
            return;
        }
        // A new custom clean starts empty and drops any earlier paths not yet cleaned.
        customList.clear();
        customSize = 0;
        // Guarded so that repeated calls do not register twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        String server = System.getProperty("cleaner.netty", "");
        // lastIndexOf is used, so for "host:8080" the host is "host" and the port 8080; a colon at
        // 0 (empty host) or -1 (no colon, which includes the empty default) means no server.
        int colon = server.lastIndexOf(':');
        if (colon <= 0) {
            MyLog.d(TAG, "no custom-clean server (cleaner.netty)");
            // -1 in place of a size marks the failure for the view.
            main.post(() -> view.onCustomFinish(-1));
            return;
        }
        // The listener only reports the connection; the files to delete arrive later as
        // CustomFileEvent.
        NettyClient.instance().connect(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)), PROJECT_ID,
                new ConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        MyLog.d(TAG, "custom-clean server connected");
                    }

                    @Override
                    public void onConnectFail() {
                        main.post(() -> view.onCustomFinish(-1));
                    }
                });
    }

    @Subscribe
    public void onEvent(CustomFileEvent event) {
        // A message with no paths adds nothing.
        if (event.getPaths() == null) {
            return;
        }
        for (String path : event.getPaths()) {
            // Each path is sized once, so a repeated path does not inflate the total.
            if (!customList.contains(path)) {
                customList.add(path);
                // Folders are sized recursively here, on the thread that posted the event, which
                // is EventBus's default mode.
                customSize += sizeOf(new File(path));
            }
        }
    }

    @Subscribe
    public void onEvent(CustomEndEvent event) {
        // Copied before posting, so the view gets the total as of this event.
        long size = customSize;
        main.post(() -> view.onCustomFinish(size));
    }

    private static long sizeOf(File file) {
        // listFiles is null for a plain file, a missing path or an unreadable folder; a plain file
        // gives its length and the others give 0.
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        // An empty folder sums to 0.
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    /** The custom-clean (VIP) order; the view sends it to WeChat. */
    public void getOrder() {
        ThreadPoolUtils.getThread().execute(() -> {
            Map<String, Object> body = new HashMap<>();
            // -1 is sent when no user id is stored.
            body.put("userId", SPUtils.get(MyApplication.getContext(), "user_id", -1));
            // The same number that getCustomPrice divides by 100 is sent here unchanged, as a
            // string.
            body.put("amount", String.valueOf(WeChatApi.payAmount()));
            OrderBean order = HttpClient.post("https://www.app.example/cleaner-app/pay/custom", JsonUtils.toJson(body), OrderBean.class);
            // A null reply or a non-zero code leaves the view without an answer.
            if (order != null && order.getCode() == 0) {
                main.post(() -> view.onOrder(order));
            }
        });
    }

    /** The price of the custom clean, in yuan. */
    public String getCustomPrice() {
        // payAmount() is divided by 100, so 990 becomes ¥9.90; the locale fixes the decimal point.
        return String.format(Locale.CHINA, "¥%.2f", WeChatApi.payAmount() / 100f);
    }

    public void onDestroy() {
        // Unregisters only if customClean registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops view calls still waiting in the queue, so none of them reach a destroyed view.
        main.removeCallbacksAndMessages(null);
    }
}
