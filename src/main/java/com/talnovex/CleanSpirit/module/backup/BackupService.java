/*
 * Runs a bound background service that uploads queued local files (images, videos, documents) and
 * records each finished backup. Binder calls from a UI add files to a shared queue and persist
 * them in the wait_backup table, so onCreate can reload unfinished work. One pool thread started
 * by startUploadFile takes the queue head, uploads an optional thumbnail and then the file, and
 * blocks on a lock until the upload callback or a failure path sets uploadSuccess. After the
 * upload, uploadInfo posts metadata to the server, which moves the path from pending to the
 * backuped table. Progress, remaining count and failures are pushed back through the registered
 * ICallbackUI.
 */
package com.talnovex.CleanSpirit.module.backup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.backup.bean.BackupFile;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.home.HomeActivity;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.MultipartUploadHelper;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.WaitBackupFile;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Android Service whose only public surface to clients is the IBackupControl binder returned by
 * onBind.
 */
public class BackupService extends Service {
    private static final String TAG = "BackupService";
    private static final int NOTIFICATION_ID = 1001;

    /**
     * The single registered UI callback; a new registration replaces the old one, and null means
     * results are only logged. Readers copy it to a local before use so a concurrent unregister
     * cannot null it between the check and the call.
     */
    private ICallbackUI callbackUI;
    /**
     * Pending uploads shared by binder threads and the upload thread; the head stays in the queue
     * while it uploads, so size() counts it as remaining. The queue object is also the monitor the
     * upload loop waits on when idle.
     */
    private final ConcurrentLinkedQueue<BackupFile> queue = new ConcurrentLinkedQueue<>();
    /**
     * Holds the network subscriptions from updateThumbnail and uploadInfo.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Binder implementation handed to bound clients; its methods run on binder threads, so heavy
     * work is either queued or submitted to the thread pool.
     */
    private final IBackupControl.Stub backupControl = new IBackupControl.Stub() {

        @Override
        public void registerCallbackUI(ICallbackUI iCallbackUI) throws RemoteException {
            callbackUI = iCallbackUI;
        }

        @Override
        public void unregisterCallbackUI() throws RemoteException {
            callbackUI = null;
        }

        // Persists the path in wait_backup before queueing it, so a restart reloads it in
        // onCreate; if the file name cannot be resolved, nothing is stored or queued.
        @Override
        public void backupFile(String filePath, int type) throws RemoteException {
            BackupFile backupFile = new BackupFile(filePath, type);
            MyLog.d(TAG, "backup: " + backupFile.getLocalPath());
            String fileName;
            try {
                fileName = CommonUtils.getFileName(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.d(TAG, "backup error : " + MyLog.getStackTrace(e));
                return;
            }
            SqLiteProxy.instance().execSql("wait_backup.db", "insert into wait_backup(path, name, size) values(?, ?, ?)",
                    new Object[]{filePath, fileName, new File(filePath).length()});
            // Adding first and then notifying under the queue monitor means the upload loop, which
            // checks isEmpty under the same monitor before waiting, cannot miss this file.
            queue.add(backupFile);
            updateLastNum();
            synchronized (queue) {
                queue.notify();
            }
        }

        // Delivers the count through the callback rather than as a return value, and does nothing
        // when no UI is registered.
        @Override
        public void getLastNum() throws RemoteException {
            if (callbackUI != null) {
                callbackUI.onLastNum(queue.size());
            }
        }

        @Override
        public void cancel() {

        }

        // Generates a video thumbnail off the binder thread, uploads it, removes the local
        // temporary copy and tells the server the new thumbnail name for the record with this id.
        @Override
        public void initVideoThumbnail(final long id, String filePath) {
            // The prefix is read lazily from the stored open_id, so it stays empty until that
            // setting exists.
            if (StringUtils.isEmpty(thumbnailPrefix)) {
                initThumbnailPrefix();
            }
            ThreadPoolUtils.getThread().submit(() -> {
                String thumbPath = FileUtils.getThumbPath(filePath, thumbnailPrefix);
                if (!StringUtils.isEmpty(thumbPath)) {
                    String thumbnail = uploadThumbnail(thumbPath);
                    new File(thumbPath).delete();
                    updateThumbnail(id, thumbnail);
                    MyLog.d(TAG, "update " + id + " " + thumbnail);
                }
            });
        }

        @Override
        public void initImageThumbnail(final long id, String filePath) {
            if (StringUtils.isEmpty(thumbnailPrefix)) {
                initThumbnailPrefix();
            }
            // Paths starting with "http" are skipped, since no local image exists to build a
            // thumbnail from.
            if (filePath.startsWith("http")) {
                return;
            }
            MyLog.d(TAG, "initImageThumbnail: " + filePath);
            ThreadPoolUtils.getThread().submit(() -> {
                String imageThumbPath = FileUtils.getImageThumbPath(filePath, thumbnailPrefix);
                if (!StringUtils.isEmpty(imageThumbPath)) {
                    String thumbnail = uploadThumbnail(imageThumbPath);
                    new File(imageThumbPath).delete();
                    updateThumbnail(id, thumbnail);
                    MyLog.d(TAG, "update " + id + " " + thumbnail);
                }
            });
        }

        // Unlike the other thumbnail methods, the given file itself is uploaded and then deleted,
        // so callers must pass a disposable copy.
        @Override
        public void initImageThumbnail2(final long id, String filePath) {
            if (StringUtils.isEmpty(filePath)) {
                return;
            }
            ThreadPoolUtils.getThread().submit(() -> {
                String thumbnail = uploadThumbnail(filePath);
                new File(filePath).delete();
                updateThumbnail(id, thumbnail);
                MyLog.d(TAG, "update " + id + " " + thumbnail);
            });
        }
    };

    /**
     * Last four characters of open_id, passed to the thumbnail builders; empty until
     * initThumbnailPrefix finds an open_id longer than five characters.
     */
    private String thumbnailPrefix = "";
    /**
     * Counts files dropped since the last report; the upload loop reports it to the UI and resets
     * it once the queue drains.
     */
    private int uploadFailNum = 0;

    /**
     * Databases are created before the pending-file query runs, because that query needs the
     * wait_backup table.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.d(TAG, "onCreate");
        initDatabase();
        MyLog.init(this);
        List<WaitBackupFile> list = SqLiteProxy.instance().query("wait_backup.db", "select * from wait_backup", null, WaitBackupFile.class);
        MyLog.d(TAG, "initUserInfo wait backup file: " + list.size());
        for (WaitBackupFile waitBackupFile : list) {
            if (isContain(waitBackupFile)) {
                continue;
            }
            FileType fileType = FileUtils.getFileType(waitBackupFile.getPath());
            // backup type: 1 image (default), 2 video, 3 document
            int type = 3;
            // The type starts as 3 (document) and only WORD, PPT, PDF and XLS keep it; VIDEO
            // becomes 2 and every other file type becomes 1, e.g. an mp4 gives 2 and an unknown
            // extension gives 1.
            switch (fileType) {
                case VIDEO:
                    type = 2;
                    break;
                case WORD:
                case PPT:
                case PDF:
                case XLS:
                    break;
                default:
                    type = 1;
                    break;
            }
            queue.add(new BackupFile(waitBackupFile.getPath(), type));
        }
        // Wakes a loop that may already be waiting; startUploadFile also checks the queue itself,
        // so the reload is picked up either way.
        synchronized (queue) {
            queue.notify();
        }
        startUploadFile();
    }

    /**
     * Builds the foreground notification showing the remaining queue size, which is read at build
     * time.
     */
    private Notification createForegroundNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from API 26, so older devices use the channel id in the builder
        // without creating it; lights and vibration are turned off despite the pattern being set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(
                    "notification_channel_id_01",
                    "Foreground Service Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            chan.setDescription("Channel description");
            chan.enableLights(false);
            chan.setLightColor(Color.RED);
            chan.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            chan.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(chan);
            }
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "notification_channel_id_01");

        notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
        notificationBuilder.setContentTitle("正在上传文件");
        notificationBuilder.setContentText("还有" + queue.size() + "待上传");
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Tapping the notification opens HomeActivity; FLAG_UPDATE_CURRENT reuses request code 1
        // and refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        return notificationBuilder.build();
    }

    /**
     * Keeps the service in the foreground only while files are pending, and removes the
     * notification once the queue is empty; any exception is logged and swallowed.
     */
    public void updateNotify() {
        try {
            if (queue.size() > 0) {
                startForeground(NOTIFICATION_ID, createForegroundNotification());
            } else {
                stopForeground(true);
            }
        } catch (Exception e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
        }
    }

    /**
     * Linear scan comparing stored paths with queued local paths, used to skip reloading a file
     * that is already queued.
     */
    private boolean isContain(WaitBackupFile waitBackupFile) {
        for (BackupFile backupFile : queue) {
            if (backupFile.getLocalPath().equals(waitBackupFile.getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates three single-table databases if missing: backuped holds finished paths, wait_backup
     * holds pending ones, and app_setting is a key/value store read for open_id and
     * upload_setting.
     */
    private void initDatabase() {
        SqLiteProxy.instance().initDatabase(this, "backuped.db", false);
        SqLiteProxy.instance().execSql("backuped.db", "create table if not exists backuped(" +
                "localPath varchar(256) primary key not null);");
        SqLiteProxy.instance().initDatabase(this, "wait_backup.db", false);
        SqLiteProxy.instance().execSql("wait_backup.db", "create table if not exists wait_backup(" +
                "path varchar(256) primary key not null, \n" +
                "name varchar(64) not null, \n" +
                "size BIGINT not null);");
        SqLiteProxy.instance().initDatabase(this, "app_setting.db", false);
        SqLiteProxy.instance().execSql("app_setting.db", "create table if not exists app_setting(" +
                "key varchar(32) primary key not null, " +
                "value varchar(64) not null);");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.d(TAG, "onDestroy");
        // The flag is set before waking both monitors, so the loop sees it whether it was idle on
        // the queue or waiting for an upload to finish.
        destroyed = true;
        synchronized (queue) {
            queue.notifyAll();
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return backupControl;
    }

    /**
     * Posts the thumbnail name for a server-side record asynchronously; only the result code or
     * the error is logged.
     */
    private void updateThumbnail(long id, String thumbnail) {
        Map map = new HashMap();
        map.put("id", id);
        map.put("thumbnail", thumbnail);
        Observable observable = RsaNetworkUtils.rsaPost("http://www.cleaner-backend.example/cleaner-app/cloud/updateThumbnail",
                JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribe((Consumer<BaseRet>) ret -> MyLog.d(TAG, "baseRet: " + ret.getCode()),
                (Consumer<Throwable>) throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable))));
    }

    /**
     * Monitor the upload loop waits on until the current file's upload ends.
     */
    private final Object lock = new Object();
    /**
     * Reset to false before each file; set to true by the completion callback, by an upload
     * exception, or by checkFile when the file is missing.
     */
    private final AtomicBoolean uploadSuccess = new AtomicBoolean(false);
    /**
     * Volatile so the upload thread sees the flag set by onDestroy.
     */
    private volatile boolean destroyed = false;

    /**
     * Starts the long-running upload loop on a pool thread; it is called once from onCreate.
     */
    public void startUploadFile() {
        MyLog.d(TAG, "startUploadFile");
        if (StringUtils.isEmpty(thumbnailPrefix)) {
            initThumbnailPrefix();
        }
        ThreadPoolUtils.getThread().execute(() -> {
            // With no UI bound yet but work pending, it waits five seconds before pushing the
            // count, so a UI that registers in that window gets it.
            if (callbackUI == null && queue.size() > 0) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                updateLastNum();
            }
            // The loop runs until onDestroy, so the pool thread stays busy for the service's lifetime.
            while (!destroyed) {
                if (queue.isEmpty()) {
                    MyLog.d(TAG, "queue.isEmpty()");
                    try {
                        // Failures are reported only when the queue drains, as one total for the
                        // batch, e.g. two missing files produce onUploadFail(2).
                        if (uploadFailNum > 0) {
                            ICallbackUI ui = callbackUI;
                            if (ui != null) {
                                try {
                                    ui.onUploadFail(uploadFailNum);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            uploadFailNum = 0;
                        }
                        synchronized (queue) {
                            // Rechecking under the monitor closes the gap between the unlocked
                            // isEmpty test and wait(), so a notify from backupFile or onDestroy is
                            // never lost.
                            if (queue.isEmpty() && !destroyed) {
                                queue.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Peek rather than poll keeps the file in the queue, and in the reported
                    // count, until its upload ends.
                    BackupFile backupFile = queue.peek();
                    MyLog.d(TAG, "queue. NO Empty():  " + backupFile.toString());
                    uploadSuccess.set(false);
                    updateLastNum();
                    // A type other than 1, 2 or 3 starts no upload, so uploadSuccess stays false
                    // and the loop then waits on the lock.
                    switch (backupFile.getType()) {
                        case 1:
                            uploadImage(backupFile);
                            break;
                        case 2:
                            uploadVideo(backupFile);
                            break;
                        case 3:
                            uploadDoc(backupFile);
                            break;
                    }
                    // block until the upload callback reports the file as done
                    if (!uploadSuccess.get()) {
                        synchronized (lock) {
                            // Checked again under the lock because the callback may already have
                            // set the flag and notified between the outer check and acquiring the
                            // lock.
                            if (!uploadSuccess.get()) {
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    MyLog.d(TAG, MyLog.getStackTrace(e));
                                }
                            }
                        }
                    }
                    // Removes the head only after the upload ends, successful or not, so each file
                    // is attempted once per run.
                    queue.poll();
                    updateLastNum();
                }
            }
        });
    }

    /**
     * Returns true only when the upload_setting value is exactly "open"; a missing row or any
     * other value gives false.
     */
    public boolean deleteFile() {
        String uploadSetting = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"upload_setting"});
        MyLog.d(TAG, "uploadSetting: " + uploadSetting);
        return "open".equals(uploadSetting);
    }

    /**
     * Example: open_id "abcdef1234" has length 10, so substring(6) gives "1234"; an open_id of
     * five or fewer characters leaves the prefix empty.
     */
    private void initThumbnailPrefix() {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        if (null != openId && openId.length() > 5) {
            thumbnailPrefix = openId.substring(openId.length() - 4);
        }
    }

    private void updateLastNum() {
        // Local copy so an unregister on a binder thread cannot null the callback between the
        // check and the calls.
        ICallbackUI ui = callbackUI;
        if (ui == null) {
            MyLog.d(TAG, "updateLastNum iCallbackUI == null");
            return;
        }
        try {
            MyLog.d(TAG, "onLastNum");
            ui.onLastNum(queue.size());
            // An empty queue also signals onUploadOver, so every size update that reaches zero
            // reports completion.
            if (queue.size() == 0) {
                ui.onUploadOver();
            }
        } catch (RemoteException e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
        }
    }

    /**
     * A missing file returns early; otherwise the image thumbnail is uploaded first and its
     * temporary file deleted, then the original is committed with that thumbnail name.
     */
    private void uploadImage(BackupFile backupFile) {
        String localPath = checkFile(backupFile.getLocalPath());
        if (localPath == null) {
            return;
        }
        String imageThumbPath = FileUtils.getImageThumbPath(localPath, thumbnailPrefix);
        String thumbnail = "";
        if (!StringUtils.isEmpty(imageThumbPath)) {
            thumbnail = uploadThumbnail(imageThumbPath);
            new File(imageThumbPath).delete();
        }
        commitFile(thumbnail, localPath, backupFile.getType());
    }

    /**
     * Same flow as uploadImage but with a video thumbnail; an empty thumbnail path sends an empty
     * thumbnail name.
     */
    private void uploadVideo(BackupFile backupFile) {
        String localPath = checkFile(backupFile.getLocalPath());
        if (localPath == null) {
            return;
        }
        String path = FileUtils.getThumbPath(localPath, thumbnailPrefix);
        String thumbnail = "";
        if (!StringUtils.isEmpty(path)) {
            thumbnail = uploadThumbnail(path);
            new File(path).delete();
        }
        commitFile(thumbnail, localPath, backupFile.getType());
    }

    /**
     * Documents get no thumbnail, so an empty name is committed.
     */
    private void uploadDoc(BackupFile backupFile) {
        String localPath = checkFile(backupFile.getLocalPath());
        if (localPath == null) {
            return;
        }
        MyLog.d(TAG, "uploadDoc begin: " + backupFile.getLocalPath());
        commitFile("", localPath, backupFile.getType());
    }

    private String checkFile(String localPath) {
        String originalPath = localPath;
        localPath = localPath.replace("file://", "");

        if (!new File(localPath).exists()) {
            MyLog.d(TAG, "Upload fail: file no exists !");
            SqLiteProxy.instance().execSql("wait_backup.db", "delete from wait_backup where path = ?", new String[]{originalPath});
            SqLiteProxy.instance().commit("wait_backup.db");
            uploadFailNum++;
            // nothing will be uploaded, so let the upload loop move on
            uploadSuccess.set(true);
            return null;
        }
        return localPath;
    }

    /**
     * Uploads under the file's own name and returns that name, whether or not start throws.
     */
    private String uploadThumbnail(String filePath) {
        MultipartUploadHelper multipartUploadHelper = new MultipartUploadHelper();
        String cloudName = StringUtils.getPathFileName(filePath);
        MyLog.d(TAG, "cloudName: " + cloudName + "  " + new File(filePath).length());
        try {
            multipartUploadHelper.start(filePath, cloudName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cloudName;
    }

    /**
     * Uploads the file and, on completion, records it and releases the waiting upload loop; on an
     * exception it only releases the loop, so the file is dropped without a server record.
     */
    private void commitFile(String thumbnail, String localPath, int type) {
        MultipartUploadHelper multipartUploadHelper = new MultipartUploadHelper();
        // A millisecond timestamp prefix keeps cloud names distinct for files sharing a name, e.g.
        // "123_photo.jpg" if the clock read 123.
        String cloudName = System.currentTimeMillis() + "_" + StringUtils.getPathFileName(localPath);
        MyLog.d(TAG, "cloudName: " + cloudName + "  " + new File(localPath).length());
        try {
            multipartUploadHelper.start(localPath, cloudName, (progressSize, totalSize) -> {
                // Completion is detected when progress equals total. The upload is then recorded
                // and the waiting loop is woken last.
                if (totalSize == progressSize) {
                    MyLog.d(TAG, "upload success  file: " + localPath);
                    uploadInfo(localPath, cloudName, thumbnail, type);
                    synchronized (lock) {
                        MyLog.d(TAG, "");
                        uploadSuccess.set(true);
                        lock.notifyAll();
                    }
                } else {
                    // Float division avoids integer truncation to zero: 512 of 2048 bytes gives
                    // 0.25 × 100 = 25 percent.
                    int progress = (int) (((float) progressSize / totalSize) * 100);
                    String name = StringUtils.getPathFileName(localPath);
                    ICallbackUI ui = callbackUI;
                    if (ui != null) {
                        try {
                            ui.onProgress(name, progress);
                        } catch (RemoteException e) {
                            MyLog.d(TAG, MyLog.getStackTrace(e));
                        }
                    }
                }
            });
        } catch (Exception e) {
            MyLog.d(TAG, MyLog.getStackTrace(e));
            synchronized (lock) {
                uploadSuccess.set(true);
                lock.notifyAll();
            }
        }
    }

    /**
     * Without a stored open_id the server cannot be told, so the pending row is dropped and
     * counted as a failure instead.
     */
    private void uploadInfo(String localPath, String cloudPath, String thumbnail, int type) {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        if (StringUtils.isEmpty(openId)) {
            SqLiteProxy.instance().execSql("wait_backup.db", "delete from wait_backup where path = ? or path = ?", new String[]{localPath, "file://" + localPath});
            SqLiteProxy.instance().commit("wait_backup.db");
            uploadFailNum++;
            return;
        }
        Map map = new HashMap();
        map.put("openId", openId);
        map.put("localPath", localPath);
        map.put("thumbnail", thumbnail);
        map.put("cloudPath", cloudPath);
        map.put("type", type);
        map.put("size", new File(localPath).length());
        // The post runs asynchronously. Once the server has answered, the file is marked as backed
        // up and images and videos may be deleted locally (documents are kept).
        Observable observable = RsaNetworkUtils.rsaPost("http://www.cleaner-backend.example/cleaner-app/cloud/backup",
                JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribe((Consumer<BaseRet>) ret -> {
                    MyLog.d(TAG, "baseRet: " + ret.getCode());
                    SqLiteProxy.instance().execSql("backuped.db", "insert into backuped(localPath) values(?)", new Object[]{localPath});
                    // Only images (1) and videos (2) are deleted locally, and only when the upload
                    // setting is "open".
                    if (deleteFile() && (type == 1 || type == 2)) {
                        Cleaner.instance().deletePath(Collections.singletonList(localPath), null, false);
                    }
                },
                (Consumer<Throwable>) throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable))));
        // Removed from pending right away, without waiting for the server's reply.
        SqLiteProxy.instance().execSql("wait_backup.db", "delete from wait_backup where path = ? or path = ?", new String[]{localPath, "file://" + localPath});
        SqLiteProxy.instance().commit("wait_backup.db");
    }

}
