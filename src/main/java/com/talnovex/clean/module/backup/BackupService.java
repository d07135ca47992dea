/*
 * Backs up local images, videos and documents to cloud storage one file at a time, keeping the
 * pending list in the wait_backup2 table so it outlives the process. Tasks come from that table in
 * onCreate or through BackupBinder into taskQueue. A single loop thread peeks the head, dispatches
 * it by type, then blocks on lock until finishCurrentFile marks the file done, and only then
 * removes it. Images and videos first upload a thumbnail built with its own random key, then
 * upload the source, which may be compressed and is always encrypted into a cache copy. A fully
 * uploaded source posts a record to the backend and releases the loop. Pause, resume and cancel
 * act on the shared current and uploader fields, and progress and remaining counts go to both the
 * in-process and the remote callback.
 */
package com.talnovex.clean.module.backup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.medivh.libjepgturbo.jepgcompress.CompressCore;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.mmkv.MMKV;
import com.vincent.videocompressor.VideoCompress;
import com.talnovex.clean.repository.remote.bean.BaseRet;
import com.talnovex.clean.utils.ApiClient;
import com.talnovex.clean.sqlite.bean.WaitBackupFile;

import com.talnovex.clean.sqlite.DatabaseHelper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import com.talnovex.clean.utils.ThreadPoolUtils;

import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.StringUtils;

import com.talnovex.clean.module.fileBrowse.bean.FileType;
import com.talnovex.clean.utils.JsonUtils;
import io.reactivex.schedulers.Schedulers;
import com.talnovex.clean.module.clean.CloudFileManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

public class BackupService extends Service {

    private static final String TAG = "BBackupService";

    /**
     * Holds the subscriptions of the backend posts made after a thumbnail or source upload
     * completes.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Pending tasks in upload order. The head stays queued while it uploads and is polled only
     * after its turn ends, so size() includes the file in progress.
     */
    private final ConcurrentLinkedQueue<BackupTask> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * Uploader of the file the loop is serving. The loop replaces it at the start of each file;
     * pause, resume and cancel read it, and uploadSourceFile captures it for its delayed state
     * check.
     */
    private CosUploader uploader;

    /**
     * In-process listener set through BackupBinder.setCallback; may be null at any time and is
     * read without locking.
     */
    private BackupCallback uiCallback;
    /**
     * Remote listener registered through IBackupControl; null until registered and after
     * unregisterCallbackUI.
     */
    private ICallbackUI callbackUI;
    /**
     * Task the loop last took from the head; null until the first file starts and not cleared
     * after that file finishes.
     */
    private BackupTask current;
    private final Random random = new Random();
    /**
     * Last four characters of the stored open_id, filled lazily by initOpenId and passed into
     * every thumbnail path.
     */
    private String openId = "";

    /**
     * Monitor for both waits of the loop, an empty queue and an unfinished file; any notifyAll on
     * it wakes whichever wait is active.
     */
    private final Object lock = new Object();
    /**
     * Reset to false before each dispatch and set true by finishCurrentFile; checked before and
     * again inside the lock so a completion that lands before the wait is not missed.
     */
    private final AtomicBoolean isFinshUploadCurrentFile = new AtomicBoolean(false);
    /**
     * Volatile so the loop thread sees the flag onDestroy sets.
     */
    private volatile boolean destroyed;

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder; all of them act on this service's shared queue and
        // fields.
        return new BackupBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MyLog.log(TAG, "onCreate");

        // All three databases are opened and their tables created if absent before anything below
        // queries them. wait_backup2 is keyed by path, and its state starts at 0.
        DatabaseHelper.getInstance().openDatabase(this, "backuped.db", false);
        DatabaseHelper.getInstance().execSql("backuped.db", "create table if not exists backuped(localPath varchar(256) primary key not null);");

        DatabaseHelper.getInstance().openDatabase(this, "wait_backup2.db", false);
        DatabaseHelper.getInstance().execSql("wait_backup2.db", "create table if not exists wait_backup2(path varchar(256) primary key not null, \n" +
                "name varchar(64) not null, \n" +
                "size BIGINT not null, \n" +
                "state int not null default 0);");

        DatabaseHelper.getInstance().openDatabase(this, "app_setting.db", false);
        DatabaseHelper.getInstance().execSql("app_setting.db", "create table if not exists app_setting(key varchar(32) primary key not null, " +
                "value varchar(64) not null);");

        MyLog.init(this);

        // Every pending row is reloaded whatever its state, so files that were uploading or paused
        // when the process ended are queued again.
        List<WaitBackupFile> waitBackupFiles = DatabaseHelper.getInstance().queryList("wait_backup2.db",
                "select * from wait_backup2", null, WaitBackupFile.class);
        MyLog.log(TAG, "initUserInfo wait backup file: " + waitBackupFiles.size());
        for (WaitBackupFile waitBackupFile : waitBackupFiles) {
            if (isQueued(waitBackupFile)) {
                continue;
            }

            // Codes 1, 2 and 3 are the values the loop's switch dispatches on. Any detected type
            // not listed falls into default and is treated as an image.
            FileType fileType = FileUtils.detectType(waitBackupFile.getPath());
            int type;
            switch (fileType) {
                // Image.
                case IMAGE:
                default:
                    type = 1;
                    break;
                case VIDEO:
                    type = 2;
                    break;

                // Document.
                case WORD:
                case PPT:
                case PDF:
                case XLS:
                    type = 3;
                    break;
            }

            // Tasks are added before the loop starts, so it finds them without needing a notify.
            taskQueue.add(new BackupTask(waitBackupFile.getPath(), type));
        }
        startUploadFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLog.log(TAG, "onDestroy");
        destroyed = true;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    private boolean isQueued(WaitBackupFile waitBackupFile) {
        for (BackupTask task : taskQueue) {
            if (task.getPath().equals(waitBackupFile.getPath())) {
                return true;
            }
        }
        return false;
    }

    public void startUploadFile() {
        MyLog.log(TAG, "startUploadFile");
        // Loads openId before the loop starts so thumbnail paths built later include it.
        if (StringUtils.isEmpty(openId)) {
            initOpenId();
        }
        // One pool thread serves the whole queue for the service's life and handles only one file
        // at a time.
        ThreadPoolUtils.get().execute(() -> {

            while (!destroyed) {
                // The empty check outside the lock is a fast path. The check inside also tests
                // destroyed, so a task added or an onDestroy run just before the wait does not
                // leave the thread blocked.
                if (taskQueue.isEmpty()) {
                    MyLog.log(TAG, "queue.isEmpty()");
                    try {
                        synchronized (lock) {
                            if (taskQueue.isEmpty() && !destroyed) {
                                lock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Re-evaluates destroyed and the queue after waking, also after an interrupt.
                    continue;
                }

                // peek rather than poll keeps the file in the queue while it uploads, so counts
                // include it and isQueued still sees it.
                current = taskQueue.peek();
                if (current == null) {
                    continue;
                }
                // The file's own uploader from its start: a pause or resume in the upload list reaches it.
                uploader = new CosUploader();

                // State 1 marks the row as uploading. pauseTask later sets 2 and resumeTask sets
                // it back to 1.
                DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "update wait_backup2 set state = 1 where path = ?", new Object[]{current.getPath()});

                MyLog.log(TAG, "queue. NO Empty():  " + current);
                // Must be reset before dispatch, because the upload methods can finish
                // synchronously, for example on a missing file, and set it true before the wait
                // below.
                isFinshUploadCurrentFile.set(false);
                updateLastNum();
                if (uiCallback != null) {
                    uiCallback.onUploadStart(current.getPath());
                }

                MyLog.log(TAG, "queue. NO Empty():  " + current);
                int type = current.getType();
                // A type other than 1, 2 or 3 starts no upload. The wait below then lasts until
                // another notifyAll on lock, such as onDestroy's.
                switch (type) {
                    case 1:
                        uploadImage(current);
                        break;

                    case 2:
                        uploadVideo(current);
                        break;

                    case 3:
                        uploadDocument(current);
                        break;
                }

                // The current upload has not finished yet, wait for it.
                if (!isFinshUploadCurrentFile.get()) {
                    synchronized (lock) {
                        // The upload may have completed in the meantime.
                        if (!isFinshUploadCurrentFile.get()) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                MyLog.log(TAG, MyLog.getStackTrace(e));
                            }
                        }
                    }
                }
                // Only this poll removes a task; the upload methods never touch the queue.
                taskQueue.poll();
                updateLastNum();
            }
        });
    }


    /**
     * Documents skip the thumbnail and compression and go straight to uploadSourceFile with an
     * empty thumbnail name and a thumbnail key of 0.
     */
    private void uploadDocument(BackupTask backupTask) {
        String localPath = backupTask.getPath().replace("file://", "");

        if (!new File(localPath).exists()) {
            MyLog.log(TAG, "Upload fail: file no exists !");
            DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "delete from wait_backup2 where path = ?", new String[]{localPath});
            DatabaseHelper.getInstance().closeDatabase("wait_backup2.db");
            // Every exit that starts no upload must release the loop, or it waits on lock
            // indefinitely.
            finishCurrentFile();
            return;
        }

        MyLog.log(TAG, "uploadDoc begin: " + backupTask.getPath());
        uploadSourceFile("", localPath, null, backupTask.getType(), 0);
    }

    private void uploadImage(BackupTask backupTask) {
        String localPath = backupTask.getPath().replace("file://", "");

        if (!new File(localPath).exists()) {
            MyLog.log(TAG, "Upload fail: file no exists !");
            DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "delete from wait_backup2 where path = ?", new String[]{localPath});
            DatabaseHelper.getInstance().closeDatabase("wait_backup2.db");
            finishCurrentFile();
            return;
        }

        // This key is used for the thumbnail and is later recorded as thumbEncryptKey; the source
        // gets its own key in uploadSourceFile.
        int encryptKey = randomEncryptKey();
        String thumbnailPath = FileUtils.imageThumbPath(localPath, openId, encryptKey);
        // An empty thumbnail path ends the file's turn without uploading. Its row stays at state 1
        // and is queued again at the next onCreate.
        if (!StringUtils.isEmpty(thumbnailPath)) {
            createThumbnailAndUpload(thumbnailPath, localPath, backupTask.getType(), encryptKey);
        } else {
            finishCurrentFile();
        }
    }

    /**
     * The cloud name is the current millis, an underscore and toCloudName's result; at millis 1234
     * it starts with "1234_". The encrypted copy comes from the compressed file when one is given,
     * otherwise from the original. The original path is still what gets reported and recorded.
     */
    private void uploadSourceFile(String cloudThumbPath, String file, String compressFile, int type, int thumbEncryptKey) {
        String string = System.currentTimeMillis() + "_" + StringUtils.toCloudName(file);
        MyLog.log(TAG, "uploadSourceFile cloudName: " + string + "  " + new File(file).length());

        try {
            // Fresh key in the range 1..254 for the source, independent of thumbEncryptKey.
            int encryptKey = randomEncryptKey();
            File clearFile;
            if (compressFile == null) {
                MyLog.log(TAG, "file: " + file + " encryptKey: " + encryptKey);
                // The encrypted copy goes into the external cache under the source's file name;
                // onUploadProgress deletes it after success.
                clearFile = new File(getExternalCacheDir(), new File(file).getName());
                FileUtils.encryptFile(file, clearFile.getPath(), encryptKey);
            } else {
                MyLog.log(TAG, "file: " + compressFile + " encryptKey: " + encryptKey);
                clearFile = new File(getExternalCacheDir(), new File(compressFile).getName());
                FileUtils.encryptFile(compressFile, clearFile.getPath(), encryptKey);
            }

            MyLog.log(TAG, "begin uploadSourceFile  file: " + (compressFile == null ? file : compressFile));
            // Captured now so the delayed check acts on this file's uploader even if the loop has
            // replaced the field by then.
            CosUploader fileUploader = uploader;

            // The check runs once, about a second after the upload starts: a pause or delete
            // recorded by then stops this upload, while later ones rely on pauseTask or
            // cancelTask.
            ThreadPoolUtils.get().execute(() -> {
                // Wait one second before checking the task state.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Check whether the task was paused or deleted in the meantime.
                cancelUpload(file, fileUploader);

            });

            uploader.upload(clearFile.getPath(), string, new UploadListener(this, file, string, cloudThumbPath, type, encryptKey, thumbEncryptKey, clearFile, compressFile));
        } catch (Exception e) {
            MyLog.log(TAG, MyLog.getStackTrace(e));
            if (uiCallback != null) {
                uiCallback.onUploadFail(file);
            }
            if (callbackUI != null) {
                try {
                    callbackUI.onUploadFail(taskQueue.size());
                } catch (RemoteException ex) {
                    MyLog.log(TAG, MyLog.getStackTrace(ex));
                }
            }
            finishCurrentFile();
        }
    }

    /**
     * If the pause or delete event is triggered in time, pause or cancel the file's upload (not
     * the next file's, which may be running by then).
     */
    private void cancelUpload(String file, CosUploader uploader) {
        // The row is looked up by the original path; a row with state 0 or 1 leaves the upload
        // running.
        List<WaitBackupFile> waitBackupFiles = DatabaseHelper.getInstance().queryList("wait_backup2.db",
                "select * from wait_backup2 where path = ?", new String[]{file}, WaitBackupFile.class);
        MyLog.log(TAG, "waitBackupFiles " + waitBackupFiles.size());
        if (waitBackupFiles.size() > 0) {
            // State 2 means paused.
            if (waitBackupFiles.get(0).getState() == 2) {
                uploader.pause();
                return;
            }
        } else {
            // No record left means the task was deleted.
            uploader.cancel(new CosXmlResultListener() {
                @Override
                public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                    MyLog.log(TAG, "Cancel success");
                }

                @Override
                public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    MyLog.log(TAG, "Cancel fail");
                }
            });
        }
    }

    /**
     * Mirrors uploadImage but builds a video thumbnail, and it logs when the thumbnail path comes
     * back empty.
     */
    private void uploadVideo(BackupTask backupTask) {
        MyLog.log(TAG, "Begin checkFile uploadVideo");

        String fileName;
        String localPath = backupTask.getPath();

        fileName = localPath.replace("file://", "");
        if (!new File(fileName).exists()) {
            MyLog.log(TAG, "Upload fail: file no exists !");
            DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "delete from wait_backup2 where path = ?", new String[]{fileName});
            DatabaseHelper.getInstance().closeDatabase("wait_backup2.db");
            finishCurrentFile();
            return;
        }
        int encryptKey = randomEncryptKey();
        String thumbnailPath = FileUtils.videoThumbPath(fileName, openId, encryptKey);
        MyLog.log(TAG, "Begin uploadVideo");
        if (!StringUtils.isEmpty(thumbnailPath)) {
            createThumbnailAndUpload(thumbnailPath, fileName, backupTask.getType(), encryptKey);
        } else {
            MyLog.log(TAG, "Upload video error, thumbnail create fail !");
            finishCurrentFile();
        }
    }

    /**
     * The thumbnail goes through its own local uploader, so pause, resume and cancel on the shared
     * field never reach it. The source upload starts without waiting for the thumbnail to finish.
     */
    private void createThumbnailAndUpload(String thumbPath, String originPath, int type, int encryptKey) {
        String cloudName;
        cloudName = StringUtils.toCloudName(thumbPath);
        MyLog.log(TAG, "uploadThumbnail cloudName: " + cloudName + "  " + new File(thumbPath).length());

        try {
            CosUploader uploader = new CosUploader();
            // Thumbnail progress only deletes the local thumbnail when done; its outcome never
            // releases or blocks the loop.
            uploader.uploadThumb("thumb", thumbPath, cloudName, (curr, total) -> onThumbnailProgress(originPath, thumbPath, curr, total));

            // backup_quality 0, which is also the value when it is unset, takes the compression
            // path; any other value uploads the original.
            int backup_quality = MMKV.defaultMMKV().decodeInt("backup_quality", 0);
            if (backup_quality == 0) {
                compressAndUpload(originPath, type, encryptKey, cloudName);
            } else {
                uploadSourceFile(cloudName, originPath, null, type, encryptKey);
            }

        } catch (Exception e) {
            e.printStackTrace();
            finishCurrentFile();
        }
    }

    /**
     * The type is compared against FileType ordinals. Image-like and other files end in
     * uploadSourceFile right away; large videos upload only after the compressor reports back.
     */
    private void compressAndUpload(String localPath, int type, int encryptKey, String cloudName) {
        String compressPath = null;
        if (type == FileType.IMAGE.ordinal()) {
            // Compress images larger than 1M.
            if (localPath.endsWith("jpg") && new File(localPath).length() > 1024 * 1024) {
                compressPath = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                CompressCore.a(localPath, compressPath, 60);
                MyLog.log(TAG, "compress image: " + localPath);
            }

            uploadSourceFile(cloudName, localPath, compressPath, type, encryptKey);
        } else if (type == FileType.VIDEO.ordinal() && FileUtils.getLength(localPath) > 3500000L) {
            // Compress videos larger than 3.5M.
            String suffix = FileUtils.getExtension(localPath);
            if (suffix.isEmpty()) {
                // Default suffix is mp4.
                suffix = ".mp4";
            }
            String dst = getCacheDir().getAbsolutePath() + "/" + System.currentTimeMillis() + suffix;
            VideoCompress.compressVideoLow(localPath, dst, new VideoCompress.CompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    ThreadPoolUtils.get().execute(() -> uploadSourceFile(cloudName, localPath, dst, type, encryptKey));
                }

                @Override
                public void onProgress(float progress) {
                    MyLog.log(TAG, "Compress video progress: " + progress);
                    // Copies the field once so a clearCallback between the check and the call
                    // cannot leave a null.
                    BackupCallback callback = uiCallback;
                    if (callback != null) {
                        callback.onCompressProgress(localPath, (int) progress);
                    }
                }

                @Override
                public void onFail() {
                    ThreadPoolUtils.get().execute(() -> uploadSourceFile(cloudName, localPath, null, type, encryptKey));
                }
            });
        } else {
            // Small videos and other types upload the original.
            uploadSourceFile(cloudName, localPath, null, type, encryptKey);
        }
    }


    private void updateLastNum() {
        // Local copies so callbacks cleared concurrently cannot become null between check and use.
        ICallbackUI callbackUI = this.callbackUI;
        BackupCallback uiCallback = this.uiCallback;
        if (callbackUI != null) {
            try {
                // The count includes the file in progress. With one file uploading it reports 1;
                // after its poll it reports 0, which also signals that all uploads are over.
                callbackUI.onLastNum(taskQueue.size());
                if (taskQueue.size() == 0) {
                    callbackUI.onUploadOver();
                }
            } catch (RemoteException e) {
                MyLog.log(TAG, MyLog.getStackTrace(e));
            }
        }
        if (uiCallback == null) {
            MyLog.log(TAG, "updateLastNum iCallbackUI == null");
        } else {
            MyLog.log(TAG, "onLastNum");
            uiCallback.onLastNum(taskQueue.size());
            if (taskQueue.size() == 0) {
                uiCallback.onAllUploaded();
            }
        }
    }


    /**
     * Adds a backup task. When it is the only task in the queue,
     * wakes up the waiting upload thread.
     */
    private void midline1(String path, int type) {

        // The task is built first but queued only after the name and row succeed.
        BackupTask backupTask = new BackupTask(path, type);
        MyLog.log(TAG, "backup: " + backupTask.getPath());

        String name;
        try {
            // A failing name aborts before the row insert and queue add, so nothing is recorded
            // for this path.
            name = StringUtils.buildFileName(path);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.log(TAG, "backup error : " + MyLog.getStackTrace(e));
            return;
        }

        // The row starts at state 0 and path is the table's primary key.
        DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "insert into wait_backup2(path, name, size, state) values(?, ?, ?, ?)",
                new Object[]{path, name, new File(path).length(), 0});

        taskQueue.add(backupTask);
        updateLastNum();

        // A size of 1 means the queue was empty before, the only case where the loop can be
        // waiting for a task. With more entries the loop is busy and will reach this one in order.
        if (taskQueue.size() == 1) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }


    /**
     * Keeps the last four characters only when the stored value is longer than five: "abcdef12"
     * gives "ef12", while a null or five-character value leaves openId unchanged.
     */
    private void initOpenId() {
        String openId0 = DatabaseHelper.getInstance().queryString("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        if (openId0 != null && openId0.length() > 5) {
            openId = openId0.substring(openId0.length() - 4);
        }
    }

    /**
     * True only for the exact stored value "open"; a missing row gives false.
     */
    public boolean isUploadSettingOpen() {
        String value = DatabaseHelper.getInstance().queryString("app_setting.db", "select value from app_setting where key = ?", new String[]{"upload_setting"});
        MyLog.log(TAG, "uploadSetting: " + value);
        return "open".equals(value);
    }

    /**
     * nextInt(254) returns 0..253, so the key is always in 1..254 and never 0.
     */
    private int randomEncryptKey() {
        return random.nextInt(254) + 1;
    }

    /**
     * Setting the flag and notifying under the same lock means the loop either sees true before it
     * waits or is already waiting and gets woken.
     */
    private void finishCurrentFile() {
        synchronized (lock) {
            isFinshUploadCurrentFile.set(true);
            lock.notifyAll();
        }
    }

    /**
     * curr equal to total counts as complete, including 0 of 0.
     */
    private void onThumbnailProgress(String originPath, String thumbPath, long curr, long total) {
        MyLog.log(TAG, "uploadThumbnail curr: " + curr + " total: " + total);
        if (total == curr) {
            MyLog.log(TAG, "uploadThumbnail success: " + originPath);
            new File(thumbPath).delete();
        }
    }

    /**
     * Serves both binder thumbnail paths: it uploads a thumbnail for an existing backend record
     * and, once complete, reports its cloud name under that record's id.
     */
    private void uploadVideoThumbnail(String thumbnailPath, long id) {

        String cloudName = StringUtils.toCloudName(thumbnailPath);
        MyLog.log(TAG, "cloudName: " + cloudName + "  " + new File(thumbnailPath).length());
        try {
            CosUploader uploader = new CosUploader();
            uploader.uploadThumb("thumb", thumbnailPath, cloudName, (curr, total) -> {
                onThumbnailUpdated(id, cloudName, thumbnailPath, curr, total);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onThumbnailUpdated(long id, String cloudName, String thumbnailPath, long curr, long total) {
        // On completion the backend is told first, then the local thumbnail is deleted.
        if (total == curr) {
            // upload success.
            uploadSuccess2Backend(id, cloudName);
            new File(thumbnailPath).delete();
            MyLog.log(TAG, "update " + id + " " + cloudName);
        }
    }

    /**
     * Posts a JSON object with the record id and the thumbnail cloud name. The response is handled
     * on the pool, and both results and errors are only logged.
     */
    private void uploadSuccess2Backend(long id, String cloudPath) {
        Map map = new HashMap();
        map.put("id", id);
        map.put("thumbnail", cloudPath);
        String content = JsonUtils.toJson(map);

        Observable<BaseRet> observable = ApiClient.post("https://www.backup-host.example/cleaner-app/cloud/updateThumbnail/v2", content, BaseRet.class);
        compositeDisposable.add(observable.observeOn(Schedulers.from(ThreadPoolUtils.get())).subscribe(baseRet -> {
            baseRet(baseRet);
        }, e -> {
            exception(e);
        }));
    }

    /**
     * Static entry point that lets code holding the service reach onUploadProgress.
     */
    public static void notifyUploadProgress(BackupService service, String originPath, String cloudName, String cloudUrl, int type, int encryptKey, int thumbEncryptKey, File clearFile, String compressPath, long curr, long total) {
        service.onUploadProgress(originPath, cloudName, cloudUrl, type, encryptKey, thumbEncryptKey, clearFile, compressPath, curr, total);
    }

    /**
     * curr equal to total is success: the record is saved, the success callback runs, the cache
     * copies are deleted and the loop is released. Anything else is forwarded as a percentage.
     */
    private void onUploadProgress(String originPath, String cloudName, String cloudUrl, int type, int encryptKey, int thumbEncryptKey, File clearFile, String compressPath, long curr, long total) {
        if (total == curr) {
            MyLog.log(TAG, "uploadSourceFile success  file: " + originPath);
            // upload success.
            saveUploadRecord2Backend(originPath, cloudName, cloudUrl, type, encryptKey, thumbEncryptKey);

            if (uiCallback != null) {
                uiCallback.onUploadSuccess(originPath);
            }
            clearFile.delete();
            if (compressPath != null) {
                new File(compressPath).delete();
            }

            // Mark the uploading task as completed and wake the upload loop.
            finishCurrentFile();

        } else {
            // Float division avoids integer truncation to 0. 250 of 1000 gives 25, and 999 of 1000
            // gives 99.9, cast down to 99.
            int uploadProgress = (int) ((float) curr / total * 100);
            MyLog.log(TAG, "upload per: " + uploadProgress);
            if (uiCallback != null) {
                uiCallback.onUploadProgress(originPath, uploadProgress);
            }
            if (callbackUI != null) {
                try {
                    callbackUI.onProgress(originPath, uploadProgress);
                } catch (RemoteException e) {
                    MyLog.log(TAG, MyLog.getStackTrace(e));
                }
            }
        }
    }

    /**
     * Reads the full stored open_id, which the local variable shadows over the four-character
     * field. Without it the row is deleted and nothing is posted, so the file is neither recorded
     * nor marked backuped.
     */
    private void saveUploadRecord2Backend(String originPath, String cloudName, String cloudPath, int type, int encryptKey, int thumbnailKey) {
        String openId = DatabaseHelper.getInstance().queryString("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        if (StringUtils.isEmpty(openId)) {
            DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "delete from wait_backup2 where path = ?", new String[]{originPath});
        } else {
            String url;
            Map<String, Object> record = new HashMap<>();
            record.put("openId", openId);
            record.put("localPath", originPath);
            // The parameter cloudPath carries the thumbnail's cloud name and cloudName the
            // source's, matching the keys they fill.
            record.put("thumbnail", cloudPath);
            record.put("cloudPath", cloudName);
            record.put("type", type);
            record.put("encryptKey", encryptKey);
            record.put("thumbEncryptKey", thumbnailKey);
            record.put("size", new File(originPath).length());

            url = "https://www.backup-host.example/cleaner-app/cloud/backup4";

            String content = JsonUtils.toJson(record);

            Observable<BaseRet> observable = ApiClient.post(url, content, BaseRet.class);
            // The backuped insert and the optional local deletion run only after a successful
            // response; a failure is only logged.
            compositeDisposable.add(observable.observeOn(Schedulers.from(ThreadPoolUtils.get())).subscribe(baseRet -> {
                uploadInfo(originPath, baseRet);
                DatabaseHelper.getInstance().execUpdate("backuped.db", "insert into backuped(localPath) values(?)", new Object[]{originPath});
                // Local files are deleted only when upload_setting is "open" and only for types 1
                // and 2, so documents always stay.
                if (isUploadSettingOpen()) {
                    // Delete the local image or video once its record is saved.
                    if (type == 1 || type == 2) {
                        CloudFileManager.getInstance().deleteFiles(Collections.singletonList(originPath), null, false);
                    }
                }
            }, e -> {
                failure(e);
            }));

            // The row is deleted right away, before the response arrives, so a failed post is not
            // retried from wait_backup2.
            DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "delete from wait_backup2 where path = ?", new String[]{originPath});
        }

        DatabaseHelper.getInstance().closeDatabase("wait_backup2.db");
    }

    private void failure(Throwable e) {
        MyLog.log(TAG, MyLog.getStackTrace(e));
    }

    private void uploadInfo(String path, BaseRet baseRet) {
        MyLog.log(TAG, " upload info " + path + "baseRet: " + baseRet.getCode());
    }

    private void exception(Throwable throwable) {
        MyLog.log(TAG, MyLog.getStackTrace(throwable));
    }

    private void baseRet(BaseRet baseRet) {
        MyLog.log(TAG, "baseRet: " + baseRet.getCode());
    }

    /**
     * The binder onBind returns: ServiceProxy reaches it as IBackupControl, the upload list
     * through its own members.
     */
    public class BackupBinder extends IBackupControl.Stub {

        @Override
        public void backupFile(String path, int type) {
            addBackupTask(path, type);
        }

        @Override
        public void registerCallbackUI(ICallbackUI callbackUI) {
            // Replaces any earlier remote callback; only one is kept.
            BackupService.this.callbackUI = callbackUI;
        }

        @Override
        public void unregisterCallbackUI() {
            BackupService.this.callbackUI = null;
        }

        @Override
        public void getLastNum() {
            // Delivers the count through the registered callbacks rather than returning it.
            updateLastNum();
        }


        public BackupTask getCurrent() {
            // After a file finishes this still returns that finished task until the loop takes the
            // next one.
            return current;
        }

        public int getQueueSize() {
            return taskQueue.size();
        }

        public void pause() {
            // Pause, resume and cancel do their database work on the pool, off the caller's
            // thread.
            ThreadPoolUtils.get().submit(this::pauseTask);
        }

        private void pauseTask() {
            MyLog.log(TAG, "pause " + current.getPath());
            // State 2 is what the delayed check in uploadSourceFile reads. A paused row is still
            // queued again by onCreate.
            DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "update wait_backup2 set state = 2 where path = ?",
                    new Object[]{current.getPath()});
            DatabaseHelper.getInstance().closeDatabase("wait_backup2.db");

            // While paused no completion arrives, so the loop keeps waiting on this file.
            uploader.pause();
        }

        public void resume() {
            ThreadPoolUtils.get().submit(this::resumeTask);
        }

        private void resumeTask() {
            MyLog.log(TAG, "resume " + current.getPath());
            // Restores state 1 before resuming the shared uploader.
            DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "update wait_backup2 set state = 1 where path = ?",
                    new Object[]{current.getPath()});
            DatabaseHelper.getInstance().closeDatabase("wait_backup2.db");

            uploader.resume();
        }

        public void cancel(String path) {
            ThreadPoolUtils.get().submit(()-> cancelTask(path));
        }

        private void cancelTask(String path) {
            // For the file in progress, the row is deleted and the loop released only once the
            // cancel succeeds; a failed cancel leaves both as they were.
            if (current != null && current.getPath().equals(path)) {
                uploader.cancel(new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "delete from wait_backup2 where path = ?", new String[]{path});
                        DatabaseHelper.getInstance().closeDatabase("wait_backup2.db");

                        // Mark the uploading task as completed and wake the upload loop.
                        finishCurrentFile();
                    }

                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                    }
                });
            } else {
                // For any other path, only the row goes. The task stays in taskQueue, and when its
                // turn comes, the check a second after its source upload starts finds no row and
                // cancels it.
                DatabaseHelper.getInstance().execUpdate("wait_backup2.db", "delete from wait_backup2 where path = ?", new String[]{path});
                DatabaseHelper.getInstance().closeDatabase("wait_backup2.db");
            }
        }

        public void addBackupTask(String path, int type) {
            midline1(path, type);
        }

        public void setCallback(BackupCallback uiCallback) {
            BackupService.this.uiCallback = uiCallback;
        }

        public void clearCallback() {
            BackupService.this.uiCallback = null;
        }

        @Override
        public void initImageThumbnail(long id, String path) {
            if (StringUtils.isEmpty(openId)) {
                initOpenId();
            }

            // Paths starting with "http" are skipped, so only local files get a thumbnail.
            if (path.startsWith("http")) {
                return;
            }

            MyLog.log(TAG, "initImageThumbnail: " + path);

            ThreadPoolUtils.get().submit(() -> {
                // Thumbnail key 0 here, unlike backups, which use a random key.
                String thumbnailPath = FileUtils.imageThumbPath(path, openId, 0);
                if (!StringUtils.isEmpty(thumbnailPath)) {
                    uploadVideoThumbnail(thumbnailPath, id);
                }
            });
        }

        @Override
        public void initVideoThumbnail(long id, String path) {
            if (StringUtils.isEmpty(openId)) {
                initOpenId();
            }
            // Unlike the image variant, no "http" check is made before the work is queued.
            ThreadPoolUtils.get().submit(()-> initImageThumbnail2(path, id));
        }

        private void initImageThumbnail2(String path, long id) {

            // Builds a video thumbnail path with key 0 and uploads it for the given record id.
            String thumbnailPath = FileUtils.videoThumbPath(path, openId, 0);
            if (!StringUtils.isEmpty(thumbnailPath)) {
                uploadVideoThumbnail(thumbnailPath, id);
            }
        }
    }

}
