/*
 * Builds the video library grouped by source app and serves per-source lists and whole-group save
 * and delete actions to a VideoGroupView. getVideos reads video rows from media.db, drops rows
 * whose file is gone, fills in missing sources and stores the groups in videoMap.
 * getVideoBySource, save, delete and the EventBus handlers then read or change that map, so
 * getVideos must run first. currentSource, set by getVideoBySource or delete, tells the event
 * handlers which group to trim when a deletion event arrives. The presenter registers on the
 * default EventBus in its constructor and must be released with onDestroy.
 */
package com.talnovex.CleanSpirit.module.video.Presenter;

import android.text.TextUtils;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.app.bean.ProgressEvent;
import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.appPath.PathApp;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.clean.OnCleanFolderListener;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.clean.bean.SkipWhiteEvent;
import com.talnovex.CleanSpirit.module.video.VideoGroupView;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideoEvent;
import com.talnovex.CleanSpirit.module.video.bean.DeleteVideosEvent;
import com.talnovex.CleanSpirit.module.video.bean.VideoBean;
import com.talnovex.CleanSpirit.module.video.bean.VideoGroupBean;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.ImageUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.MediaFile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoGroupPresenter {
    private static final String TAG = "NewVideo - VideoGroupPresenter";
    /**
     * Set to null in onDestroy, and most callbacks check it before use.
     */
    VideoGroupView view;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Maps each source name to its videos. getVideos writes it on a pool thread, and the actions
     * and event handlers read or change it afterwards.
     */
    private final Map<String, List<VideoBean>> videoMap = new HashMap<>();
    /**
     * Resolved from the application context when the class loads, so MyApplication.getContext()
     * must already be usable by then.
     */
    private final static String DEFAULT_SOURCE = MyApplication.getContext().getString(R.string.other);
    /**
     * The group the screen last opened or deleted; the event handlers trim only this group.
     */
    private String currentSource;

    public VideoGroupPresenter(VideoGroupView view) {
        this.view = view;
        // Registering lets onEvent receive deletions posted elsewhere, such as the
        // DeleteVideosEvent from VideoGridPresenter.delete.
        EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        // Clearing view first lets pending callbacks that null-check it drop their results.
        view = null;
        EventBus.getDefault().unregister(this);
        compositeDisposable.clear();
    }


    public void getVideos() {
        final Observable<List<VideoGroupBean>> observable = Observable.create(e -> {
            // Rows come in descending path order, and that order is the order in which videos
            // enter each group list.
            final List<MediaFile> mediaFiles = SqLiteProxy.instance()
                    .query("media.db", "select * from media where type = 2 order by path desc", null, MediaFile.class);
            // videoMap is cleared first, so calling getVideos again rebuilds the groups from scratch.
            videoMap.clear();
            int index = 0;
            for (MediaFile file : mediaFiles) {
                final File f = new File(file.getPath());
                // A row whose file no longer exists is deleted from media.db, broadcast, and not
                // counted toward progress.
                if (!f.exists()) {
                    SqLiteProxy.instance().execSql("media.db", "delete from media where path = ?", new String[]{file.getPath()});
                    // 还没更新的先通知下相册变化
                    ImageUtils.broadcast(MyApplication.getContext(), file.getPath());
                    continue;
                }
                // 判断是否有source
                final String source = getSource(file);
                // 判断是否已经备份
                final boolean backup = AppStatusInfo.instance().isBackup(f.getPath());
                // Size and time come from the file on disk, not from the database row.
                final VideoBean vb = new VideoBean(
                        source,
                        file.getPath(),
                        f.length(),
                        f.lastModified(),
                        backup);

                // 添加视频进去
                if (videoMap.containsKey(source)) {
                    final List<VideoBean> videoList = videoMap.get(source);
                    if (videoList != null) {
                        videoList.add(vb);
                    }
                } else {
                    final List<VideoBean> videoList = new ArrayList<>();
                    videoList.add(vb);
                    videoMap.put(source, videoList);
                }
                // 发送进度
                index++;
                // Progress is the share of rows handled so far. The 3rd of 8 rows gives
                // (int)(0.375 * 100) = 37, and one ProgressEvent is posted for each kept row.
                final int progress = (int) (((float) index) / mediaFiles.size() * 100);
                EventBus.getDefault().post(new ProgressEvent(progress));
            }
            // media.db is committed once, after the loop has issued every delete and source
            // update.
            SqLiteProxy.instance().commit("media.db");

            final List<VideoGroupBean> videoGroupList = new ArrayList<>();
            for (String source : videoMap.keySet()) {
                // 构建视频组VideoGroupBean
                final List<VideoBean> videoList = videoMap.get(source);
                if (videoList == null || videoList.isEmpty()) {
                    continue;
                }
                // 计算文件大小
                final long size = countSize(videoList);
                final List<String> thumb = new ArrayList<>();
                // Thumbnails are the paths of up to six of the newest videos by modification time,
                // newest first.
                final List<VideoBean> max6 = max6(videoList);
                for (int i = 0; i < 6 && i < max6.size(); i++) {
                    thumb.add(max6.get(i).getPath());
                }
                final VideoGroupBean videoGroupBean = new VideoGroupBean(source, videoList.size(), thumb, size);
                videoGroupList.add(videoGroupBean);
            }
            // Groups are sorted by VideoGroupBean's own ordering before delivery.
            Collections.sort(videoGroupList);
            e.onNext(videoGroupList);
        });
        // The groups are delivered on the main thread; errors are only logged.
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoGroups -> view.onVideos(videoGroups),
                        e -> MyLog.d(TAG, "getVideos error " + e.getMessage())));
    }

    private String getSource(MediaFile file) {
        // A stored source is used as is. Otherwise PathApp resolves one from the path, falling
        // back to DEFAULT_SOURCE if it throws, and the result is written back so later scans read
        // it from the row.
        if (TextUtils.isEmpty(file.getSource())) {
            String source = DEFAULT_SOURCE;
            try {
                source = PathApp.instance().getPathSource(file.getPath());
            } catch (Exception e) {
                MyLog.d(TAG, "getPathSource error: " + MyLog.getStackTrace(e));
            }
            // 存入数据库
            SqLiteProxy.instance().execSql("media.db", "update media set source = ? where path = ?", new String[]{source, file.getPath()});
            return source;
        } else {
            return file.getSource();
        }
    }

    private List<VideoBean> max6(List<VideoBean> videoList) {
        // Keeps up to six videos in descending time order. Each video is inserted before the first
        // kept one that is strictly older, and the list is trimmed to six by dropping the last. A
        // video that is older than or equal to all of them is appended only while fewer than six
        // are kept. Times 5, 9, 7 give [5], then [9,5], then [9,7,5].
        final LinkedList<VideoBean> linkedList = new LinkedList<>();
        for (int i = 0; i < videoList.size(); i++) {
            if (linkedList.size() > 0) {
                final VideoBean videoBean = videoList.get(i);
                boolean insert = false;
                for (int j = 0; j < linkedList.size(); j++) {
                    final VideoBean last1 = linkedList.get(j);
                    if (last1.getTime() < videoBean.getTime()) {
                        // 插入到第一个时间比它早的元素前面
                        linkedList.add(j, videoBean);
                        insert = true;
                        if (linkedList.size() > 6) {
                            linkedList.pollLast();
                        }
                        break;
                    }
                }
                //如果没有插入,则把它添加到末尾
                if (linkedList.size() < 6 && !insert) {
                    linkedList.add(linkedList.size(), videoBean);
                }

            } else {
                // push adds at the head, which on an empty list is the same as appending.
                linkedList.push(videoList.get(i));
            }
        }
        return linkedList;
    }

    private long countSize(List<VideoBean> videoList) {
        // The sum is kept in a long, so group totals above 2 GB do not overflow.
        long size = 0;
        for (VideoBean videoBean : videoList) {
            size += videoBean.getSize();
        }
        return size;
    }

    public void getVideoBySource(String source) {
        // currentSource is set on the calling thread before the list is read, so later deletion
        // events target this group.
        currentSource = source;
        final Observable<List<VideoBean>> videoBeanObservable = Observable.create(e -> {
            final List<VideoBean> videoBeans = videoMap.get(source);
            if (videoBeans != null) {
                // Sorts the list stored in videoMap in place, so later saves and deletes of this
                // group walk it in the same order.
                Collections.sort(videoBeans);
            }
            e.onNext(videoBeans);
        });
        compositeDisposable.add(
                videoBeanObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(videoBeans -> {
                            if (view != null) {
                                view.onSourceVideo(videoBeans, source);
                            }
                        }, e -> {
                        }));
    }

    @Subscribe
    public void onEvent(DeleteVideosEvent event) {
        // Removes each reported path from the current group only; matching paths in other groups
        // stay in videoMap. The inner loop stops right after a removal, so the for-each iterator
        // is never advanced past a structural change.
        final List<VideoBean> videoBeans = videoMap.get(currentSource);
        if (videoBeans != null) {
            for (String path : event.getStringList()) {
                for (VideoBean videoBean : videoBeans) {
                    if (videoBean.getPath().equals(path)) {
                        videoBeans.remove(videoBean);
                        break;
                    }
                }
            }
        }
        final List<VideoBean> vb = videoMap.get(currentSource);
        //移除
        if (vb != null && vb.size() == 0) {
            // An emptied group is dropped from videoMap, so later lookups for that source find no
            // list.
            videoMap.remove(currentSource);
        }
    }

    @Subscribe
    public void onEvent(DeleteVideoEvent event) {
        // A single-path deletion trims the current group the same way.
        deleteSource(event.getPath());
        //移除
        final List<VideoBean> vb = videoMap.get(currentSource);
        if (vb != null && vb.size() == 0) {
            videoMap.remove(currentSource);
        }
    }

    /**
     * Gallery copies made by the latest save. The list is reassigned on the worker thread and read
     * in the completion callback on the main thread.
     */
    private ArrayList<String> mSavePaths;

    /**
     * Copies each video in the given group that is not already a camera file into the gallery. As
     * in the grid save, the stream emits the group size first and then one 0 per video, so the
     * view gets onSaveNum and then onSaveOne for each video. If the source has no list, only
     * completion is sent.
     */
    public void save(final String source) {
        final Observable<Integer> observable = Observable.create(e -> {
            final List<VideoBean> videoBeans = videoMap.get(source);
            if (videoBeans != null) {
                final int size = videoBeans.size();
                e.onNext(size);
                mSavePaths = new ArrayList<>(size);
                for (int i = 0; i < videoBeans.size(); i++) {
                    final String viewPath = videoBeans.get(i).getPath();
                    if (!AppStatusInfo.instance().inCamera(viewPath)) {
                        // 不是相机文件,复制到相机文件
                        final String copyPath = FileUtils.copyVideoToGallery(viewPath);
                        mSavePaths.add(copyPath);
                        final File file = new File(viewPath);
                        final Map<String, String> eventAttr = new HashMap<>();
                        eventAttr.put("source", file.getParent());
                        MyLog.d("NewVideo - VideoGroupPresenter", "save video viewPath: " + viewPath + "  to " + copyPath);
                    }
                    e.onNext(0);
                }
            }
            e.onComplete();
        });
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    if (count > 0) {
                        if (view != null) {
                            view.onSaveNum(count);
                        }
                    } else {
                        if (view != null) {
                            view.onSaveOne();
                        }
                    }
                }, e -> {
                    MyLog.d("NewVideo - VideoGroupPresenter", MyLog.getStackTrace(e));
                }, () -> {
                    if (view != null) {
                        // Broadcast errors are caught so onSaveOver is still called.
                        try {
                            for (String path : mSavePaths) {
                                // 发送广播,更新相册
                                ImageUtils.broadcast(MyApplication.getContext(), path);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        view.onSaveOver();
                    }
                }));
    }

    /**
     * Deletes every file in the named group on a pool thread and records that group as
     * currentSource. videoMap is not changed here. The view receives progress and the removed
     * paths through the cleaner's listener, and a SkipWhiteEvent is posted when the cleaner skips
     * any files.
     */
    public void delete(final String currentSource) {
        this.currentSource = currentSource;
        ThreadPoolUtils.getThread().execute(() -> {
            final List<VideoBean> videoBeans = videoMap.get(currentSource);
            final List<String> deleteList = new ArrayList<>();
            if (videoBeans != null) {
                for (VideoBean videoBean : videoBeans) {
                    if (videoBean != null) {
                        deleteList.add(videoBean.getPath());
                    }
                }
            }
            final CleanRet cleanRet = Cleaner.instance().deleteFile(deleteList, new OnCleanFolderListener() {
                @Override
                public void onProgress(int progress) {
                    if (view != null) {
                        view.onDeleteProgress(progress);
                    }
                }

                @Override
                public void onFinish(long size, List<String> successList) {
                    if (view != null) {
                        view.onDeleteOver(size, successList);
                    }
                }
            }, true);
            // 发送跳过事件
            if (cleanRet.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(), cleanRet.getSkipSize()));
            }
        });
    }

    /**
     * Removes the first video with the given path from the current group, breaking right after the
     * removal so the iterator is not used again.
     */
    private void deleteSource(final String path) {
        final List<VideoBean> videoBeans = videoMap.get(currentSource);
        if (videoBeans != null) {
            for (VideoBean videoBean : videoBeans) {
                if (videoBean.getPath().equals(path)) {
                    videoBeans.remove(videoBean);
                    break;
                }
            }
        }
    }
}
