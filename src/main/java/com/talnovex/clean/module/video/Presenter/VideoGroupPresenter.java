/*
 * Loads video records from the media database into groups keyed by source, and serves those groups
 * to a view for listing, saving to the gallery and deleting. getVideos fills the shared videoMap
 * on a pool thread, and the other calls and the delete events read or trim it, so it must run
 * before they find anything. currentSource, set by getVideoBySource and delete, picks the group
 * that the EventBus delete handlers edit. RxJava hands results to the view on the main thread, and
 * onDestroy unregisters from EventBus and cancels pending work.
 */
package com.talnovex.clean.module.video.Presenter;

import android.text.TextUtils;

import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.app.bean.ProgressEvent;
import com.talnovex.clean.cache.AppStatusInfo;
import com.talnovex.clean.module.appPath.PathApp;
import com.talnovex.clean.module.clean.Cleaner;
import com.talnovex.clean.module.clean.OnCleanFolderListener;
import com.talnovex.clean.module.clean.bean.CleanRet;
import com.talnovex.clean.module.clean.bean.SkipWhiteEvent;
import com.talnovex.clean.module.video.VideoGroupView;
import com.talnovex.clean.module.video.bean.DeleteVideoEvent;
import com.talnovex.clean.module.video.bean.DeleteVideosEvent;
import com.talnovex.clean.module.video.bean.VideoBean;
import com.talnovex.clean.module.video.bean.VideoGroupBean;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.MediaFile;
import com.talnovex.clean.utils.FileUtils;
import com.talnovex.clean.utils.ImageUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.ThreadPoolUtils;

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

public class VideoGroupPresenter{
    private final static String TAG = "NewVideo - VideoGroupPresenter";
    /**
     * Fallback group name, read from app resources when the class loads, used when a record has no
     * stored source and the path lookup throws.
     */
    private final static String DEFAULT_SOURCE = MyApplication.getContext().getString(R.string.other);

    private VideoGroupView view;
    private String currentSource;
    /**
     * Maps a source name to its videos. getVideos fills it on a worker thread, and the delete
     * event handlers and the sort in getVideoBySource change it in place.
     */
    private final Map<String, List<VideoBean>> videoMap = new HashMap<>();
    /**
     * Gallery paths written by the latest save, read by its completion callback to broadcast them.
     */
    private ArrayList<String> mSavePaths;
    /**
     * Holds each RxJava subscription so onDestroy can cancel results still in flight.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Registers for EventBus delete events at once, so each instance must later get onDestroy to
     * be unregistered.
     */
    public VideoGroupPresenter(VideoGroupView view){
        this.view = view;
        EventBus.getDefault().register(this);
    }

    /**
     * Nulling view makes the save, delete and source callbacks skip their view updates, and clear
     * disposes the pending RxJava chains.
     */
    public void onDestroy(){
        this.view = null;
        EventBus.getDefault().unregister(this);
        compositeDisposable.clear();
    }

    public void getVideos(){
        Observable<List<VideoGroupBean>> observable = Observable.create((subscribe) -> {
            // type = 2 selects the video rows, and descending path order fixes the order in which
            // videos are appended within each group.
            List<MediaFile> files = SqLiteProxy.instance()
                    .query("media.db", "select * from media where type = 2 order by path desc", null, MediaFile.class);
            int i = 0;
            videoMap.clear();
            for(MediaFile file : files){
                File videoFile = new File(file.getPath());
                // When a row's file is gone, the row is deleted from the database and the path is
                // broadcast. Such rows count toward neither the groups nor the progress numerator.
                if(!videoFile.exists()){
                    SqLiteProxy.instance().execSql("media.db", "delete from media where path = ?", new String[]{file.getPath()});
                    ImageUtils.broadcast(MyApplication.getContext(), file.getPath());
                    continue;
                }
                String source = getSource(file);
                boolean backup = AppStatusInfo.instance().isBackup(videoFile.getPath());
                VideoBean itemBean = new VideoBean(source, file.getPath(), videoFile.length(), videoFile.lastModified(), backup);
                // videoMap is cleared before the scan, so calling this again rebuilds the groups
                // instead of adding the same videos twice.
                if(videoMap.containsKey(source)){
                    List<VideoBean> beans = videoMap.get(source);
                    if(beans != null){
                        beans.add(itemBean);
                    }
                }else {
                    List<VideoBean> beans = new ArrayList<>();
                    beans.add(itemBean);
                    videoMap.put(source, beans);
                }
                ++i;
                // Progress is a percentage of all rows. For example, the 3rd kept file of 8 rows
                // gives (int)(3/8f*100) = 37. The float division keeps the result from truncating
                // to 0.
                int progress = (int) ((i / (float)files.size()) * 100);
                EventBus.getDefault().post(new ProgressEvent(progress));
            }
            // Commits the deletes and the source updates that getSource made during the loop.
            SqLiteProxy.instance().commit("media.db");
            List<VideoGroupBean> videoList = new ArrayList<>();
            for(String source : videoMap.keySet()){
                List<VideoBean> beans = videoMap.get(source);
                if(beans == null || beans.isEmpty()){
                    continue;
                }
                // Each group gets its total byte size, its count and up to six thumbnail paths,
                // newest first, taken from max6.
                long size = countSize(beans);
                List<String> paths = new ArrayList<>();
                List<VideoBean> lists = max6(beans);
                for(int j = 0; j < 6 && j < lists.size(); ++j){
                    paths.add(lists.get(j).getPath());
                }
                videoList.add(new VideoGroupBean(source, beans.size(), paths, size));
            }
            // The order of the groups comes from VideoGroupBean's own compareTo.
            Collections.sort(videoList);
            subscribe.onNext(videoList);
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list) -> {
                    view.onVideos(list);
                }, (e) -> {
                    MyLog.d(TAG, "getVideos error " + e.getMessage());
                }));
    }

    /**
     * Returns the stored source when there is one. When it is empty, it resolves one from the path
     * via PathApp and falls back to DEFAULT_SOURCE if that throws. It then writes the result back,
     * so the next scan reads it directly.
     */
    private String getSource(MediaFile file){
        String source;
        if(TextUtils.isEmpty(file.getSource())){
            source = DEFAULT_SOURCE;
            try {
                source = PathApp.instance().getPathSource(file.getPath());
            }catch(Exception e){
                MyLog.d(TAG, "getPathSource error: " + MyLog.getStackTrace(e));
            }
            SqLiteProxy.instance().execSql("media.db", "update media set source = ? where path = ?", new String[]{source, file.getPath()});
        }else {
            source = file.getSource();
        }
        return source;
    }

    /**
     * Keeps the six newest videos by time in a list sorted newest first. Each bean is inserted
     * before the first older entry, and the last entry is dropped once the list passes six. If no
     * entry is older and there is room, the bean is appended. For times 5, 9, 3 the list goes [5],
     * then [9, 5], then [9, 5, 3]. A bean older than all six is dropped, and a bean with an equal
     * time goes after the existing entry.
     */
    private List<VideoBean> max6(List<VideoBean> list){
        //按时间降序排序的链表
        LinkedList<VideoBean> videoQueue = new LinkedList<>();
        for(int i = 0; i < list.size(); ++i){
            if(videoQueue.size() > 0){
                VideoBean bean = list.get(i);
                boolean inQueue = false;
                for(int j = 0; j < videoQueue.size(); ++j){
                    long item = videoQueue.get(j).getTime();
                    if(item < bean.getTime()){
                        videoQueue.add(j, bean);
                        inQueue = true;
                        if(videoQueue.size() > 6){
                            videoQueue.pollLast();
                        }
                        break;
                    }
                }
                if(videoQueue.size() < 6 && !inQueue){
                    videoQueue.add(videoQueue.size(), bean);
                }
            }else {
                videoQueue.push(list.get(i));
            }
        }
        return videoQueue;
    }

    /**
     * Sums the byte sizes of the group's videos; an empty list gives 0.
     */
    private long countSize(List<VideoBean> list){
        long size = 0;
        for(VideoBean bean : list){
            size += bean.getSize();
        }
        return size;
    }

    public void getVideoBySource(String source){
        // Recorded so the delete event handlers act on the group now shown.
        this.currentSource = source;
        Observable<List<VideoBean>> observable = Observable.create((subscribe) -> {
            List<VideoBean> videoBeans = videoMap.get(source);
            if(videoBeans != null) {
                // Sorts the shared group list in place by VideoBean's compareTo, so the delete
                // handlers later see that order.
                Collections.sort(videoBeans);
            }
            subscribe.onNext(videoBeans);
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((list)->{
                    if(view != null){
                        view.onSourceVideo(list, source);
                    }
                }, (e) -> {
                }));
    }

    /**
     * EventBus calls this on the posting thread. For each path it removes the first matching bean
     * in the current group.
     */
    @Subscribe
    public void onEvent(DeleteVideosEvent event){
        List<VideoBean> list = videoMap.get(currentSource);
        if(list != null){
            for(String path : event.getStringList()){
                for(VideoBean bean : list){
                    if(bean.getPath().equals(path)){
                        // Breaking right after remove stops the for-each before its iterator sees
                        // the changed list and throws ConcurrentModificationException.
                        list.remove(bean);
                        break;
                    }
                }
            }
        }
        List<VideoBean> videoBeans = videoMap.get(currentSource);
        // An emptied group is dropped from the map, so save and delete find nothing for it.
        if(videoBeans != null && videoBeans.size() == 0){
            videoMap.remove(currentSource);
        }
    }
    @Subscribe
    public void onEvent(DeleteVideoEvent event){
        // Does the same as the batch handler, for one path.
        deleteSource(event.getPath());
        List<VideoBean> videoBeans = videoMap.get(currentSource);
        if(videoBeans != null && videoBeans.size() == 0){
            videoMap.remove(currentSource);
        }
    }

    /**
     * Removes only the first bean with this path from the current group. A path not in the group
     * leaves it unchanged.
     */
    private void deleteSource(String path){
        List<VideoBean> list = videoMap.get(currentSource);
        if(list != null){
            for(VideoBean bean : list){
                if(bean.getPath().equals(path)){
                    list.remove(bean);
                    break;
                }
            }
        }
    }

    /**
     * Emits the group size first and then one 0 per video, so the subscriber can tell the total
     * (delta > 0) from per-video ticks. An empty group's size of 0 is handled as a tick. Videos
     * that the camera check matches are not copied, but they still tick.
     */
    public void save(String source){
        Observable<Integer> observable = Observable.create((subscribe) -> {
            List<VideoBean> videoBeans = videoMap.get(source);
            if(videoBeans != null){
                subscribe.onNext(videoBeans.size());
                mSavePaths = new ArrayList<>(videoBeans.size());
                for(int i = 0; i < videoBeans.size(); ++i){
                    String viewPath = videoBeans.get(i).getPath();
                    if(!AppStatusInfo.instance().inCamera(viewPath)){
                        // The gallery path returned by the copy is collected for the broadcast
                        // after completion.
                        String record = FileUtils.copyVideoToGallery(viewPath);
                        mSavePaths.add(record);
                        File file = new File(viewPath);
                        Map<String, String> map = new HashMap<>();
                        map.put("source", file.getParent());
                        MyLog.d(TAG, "save video viewPath: " + viewPath + "  to " + record);
                    }
                    subscribe.onNext(0);
                }
            }
            // Completes even when the source has no group, so onSaveOver still runs.
            subscribe.onComplete();
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((delta) -> {
                    if(delta > 0){
                        if(view != null){
                            view.onSaveNum(delta);
                        }
                    }else {
                        if(view != null){
                            view.onSaveOne();
                        }
                    }
                }, (e) -> {
                    MyLog.d(TAG, MyLog.getStackTrace(e));
                }, () -> {
                    if(view != null){
                        // The try keeps a failing broadcast, or a null mSavePaths when no group
                        // was ever found, from skipping onSaveOver.
                        try{
                            for(String record : mSavePaths){
                                ImageUtils.broadcast(MyApplication.getContext(), record);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                        view.onSaveOver();
                    }
                }));
    }

    public void delete(String source){
        // Recorded so the delete event handlers trim this group.
        this.currentSource = source;

        // Runs directly on the pool thread rather than through RxJava, so compositeDisposable
        // cannot cancel it, and the listener callbacks are not moved to the main thread here.
        ThreadPoolUtils.getThread().execute(() -> {
            List<VideoBean> videoBeans = videoMap.get(source);
            List<String> videoPaths = new ArrayList<>();
            if(videoBeans != null){
                for(VideoBean bean : videoBeans){
                    // Null beans are skipped, and a missing group gives Cleaner an empty path
                    // list.
                    if(bean != null){
                        videoPaths.add(bean.getPath());
                    }
                }
            }
            // deleteFile reports progress and the final size and content through the listener, and
            // returns a CleanRet holding the skip count and size.
            CleanRet ret = Cleaner.instance().deleteFile(videoPaths, new OnCleanFolderListener() {
                        @Override
                        public void onProgress(int progress) {
                            if(view != null){
                                view.onDeleteProgress(progress);
                            }
                        }

                        @Override
                        public void onFinish(long deleteSize, List<String> content) {
                            if(view != null){
                                view.onDeleteOver(deleteSize, content);
                            }
                        }
                    }, true);

            // The skip count and size are posted only when at least one file was skipped.
            if(ret.getSkipNum() > 0){
                EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
            }
        });
    }

}
