/*
 * Loads image records from the media database on a pool thread, groups the files that still exist
 * by source, and hands the view one summary per source. It then serves, saves, deletes and updates
 * images within those groups. imageMap is the shared state: getImages rebuilds it,
 * getImageBySource, save and delete read it, and the EventBus handlers remove or mark entries in
 * the group named by currentSource. currentSource is set by getImageBySource and delete, so the
 * delete handlers act on whichever group was opened or deleted last. Results reach the view on the
 * main thread, and onDestroy must be called to unregister from EventBus and dispose pending work.
 */
package com.talnovex.CleanSpirit.module.image.Presenter;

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
import com.talnovex.CleanSpirit.module.image.ImageGroupView;
import com.talnovex.CleanSpirit.module.image.bean.DeleteImageEvent;
import com.talnovex.CleanSpirit.module.image.bean.DeleteImagesEvent;
import com.talnovex.CleanSpirit.module.image.bean.ImageBean;
import com.talnovex.CleanSpirit.module.image.bean.ImageGroupBean;
import com.talnovex.CleanSpirit.module.image.bean.UploadListEvent;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageGroupPresenter {

    private static final String TAG = "ImageGroupPresenter";
    /**
     * Resolved once from app resources when the class loads; it is the fallback used when the path
     * lookup for a source throws.
     */
    private static final String DEFAULT_SOURCE = MyApplication.getContext().getString(R.string.other);

    /**
     * Keyed by source name; each list holds every image for that source. It is only filled by
     * getImages and is cleared before each refill.
     */
    private final Map<String, List<ImageBean>> imageMap = new HashMap<>(8);
    /**
     * Cleared and set to null in onDestroy; every callback checks it against null before calling
     * get().
     */
    WeakReference<ImageGroupView> view;

    /**
     * Holds the subscriptions of getImages, getImageBySource and save so onDestroy can dispose
     * them; delete runs as a plain pool task and is not tracked here.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    // 当前来源
    private String currentSource;

    /**
     * Registers with EventBus at once, so delete and upload events can arrive before any image is
     * loaded; every instance needs a matching onDestroy.
     */
    public ImageGroupPresenter(WeakReference<ImageGroupView> view) {
        this.view = view;
        EventBus.getDefault().register(this);
    }

    /**
     * Drops the view first so late callbacks see null, then unregisters and disposes the pending
     * Rx work.
     */
    public void onDestroy() {
        view.clear();
        view = null;
        MyLog.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        // 取消RxJava线程
        compositeDisposable.clear();
    }

    /**
     * Runs the query, grouping and summary on a pool thread and delivers the sorted summaries to
     * onImages on the main thread; nothing is emitted when the query returns null.
     */
    public void getImages() {
        Observable<List<ImageGroupBean>> observable = Observable.create(emitter -> {
            MyLog.d(TAG, "begin getImages");

            List<MediaFile> mediaList = SqLiteProxy.instance()
                    .query("media.db", "select * from media where type = 1 order by path desc", null, MediaFile.class);
            MyLog.d(TAG, "end getImages");
            if (mediaList == null) {
                return;
            }

            // Cleared only after a non-null query result, so a null result leaves the previous
            // groups in place.
            imageMap.clear();
            int index = 0;
            for (MediaFile bean : mediaList) {
                File f = new File(bean.getPath());
                // Rows whose files are gone from disk are deleted from the table, broadcast by
                // path, and left out of the groups.
                if (!f.exists()) {
                    SqLiteProxy.instance().execSql("media.db", "delete from media where path = ?", new String[]{bean.getPath()});
                    ImageUtils.broadcast(MyApplication.getContext(), bean.getPath());
                    continue;
                }

                String source = getSource(bean);
                boolean isBackup = AppStatusInfo.instance().isBackup(f.getPath());
                ImageBean videoBean = new ImageBean(source, bean.getPath(), f.length(), f.lastModified(), isBackup);
                // Appends to the source's list, creating a new list when the key is missing or
                // maps to null.
                if (imageMap.containsKey(source)) {
                    List<ImageBean> list = imageMap.get(source);
                    if (list != null) {
                        list.add(videoBean);
                    } else {
                        List<ImageBean> beans = new ArrayList<>();
                        beans.add(videoBean);
                        imageMap.put(source, beans);
                    }
                } else {
                    List<ImageBean> beans = new ArrayList<>();
                    beans.add(videoBean);
                    imageMap.put(source, beans);
                }
                // Only existing files advance index. With 200 rows, the 150th kept file posts
                // (150/200)*100 = 75, and the last value stays below 100 when any row was dropped.
                index++;
                int progress = (int) (((float) index / mediaList.size()) * 100f);
                EventBus.getDefault().post(new ProgressEvent(progress));
            }
            MyLog.d(TAG, "end source");
            // Called once, after all the deletes and source updates issued in the loop.
            SqLiteProxy.instance().commit("media.db");
            MyLog.d(TAG, "end commit");
            List<ImageGroupBean> imageBeans = new ArrayList<>();
            Set<String> keys = imageMap.keySet();
            for (String key : keys) {
                List<ImageBean> images = imageMap.get(key);
                if (images != null) {
                    // Each summary holds the group's full count and total byte size, but only up
                    // to six preview paths from max6, newest first.
                    long size = countSize(images);
                    List<ImageBean> beans = max6(images);
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < 6; i++) {
                        if (i < beans.size()) {
                            paths.add(beans.get(i).getPath());
                        }
                    }
                    imageBeans.add(new ImageGroupBean(key, images.size(), paths, size));
                }
            }

            // Ordered by ImageGroupBean's natural ordering before delivery.
            Collections.sort(imageBeans);
            emitter.onNext(imageBeans);
        });
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (view != null) {
                        view.get().onImages(list);
                    }
                }, throwable -> {
                    MyLog.d(TAG, "getImages throwable " + throwable.getMessage());
                }));
    }

    /**
     * Returns the stored source when it is non-empty. Otherwise it asks PathApp for the path's
     * source, falls back to DEFAULT_SOURCE if that throws, and writes the result back so later
     * loads skip the lookup.
     */
    private String getSource(MediaFile bean) {
        if (TextUtils.isEmpty(bean.getSource())) {
            String source = DEFAULT_SOURCE;
            try {
                source = PathApp.instance().getPathSource(bean.getPath());
            } catch (Exception e) {
                MyLog.d(TAG, "getPathSource error: " + MyLog.getStackTrace(e));
            }
            SqLiteProxy.instance().execSql("media.db", "update media set source = ? where path = ?", new String[]{source, bean.getPath()});
            return source;
        } else {
            return bean.getSource();
        }
    }

    // 按时间降序，取最新的6张
    private List<ImageBean> max6(List<ImageBean> list) {
        // Keeps at most six entries, newest first. Each bean is inserted before the first kept
        // entry with a strictly older time, and the tail is dropped past six; if no kept entry is
        // older, the bean is appended only while fewer than six are kept. For example, times 5, 9,
        // 3 give [5], then [9, 5], then [9, 5, 3], and an equal time goes after the existing
        // entry.
        LinkedList<ImageBean> maxList = new LinkedList<>();
        for (int i = 0; i < list.size(); i++) {
            if (maxList.size() > 0) {
                ImageBean bean = list.get(i);
                boolean insert = false;
                for (int j = 0; j < maxList.size(); j++) {
                    if (maxList.get(j).getTime() < bean.getTime()) {
                        maxList.add(j, bean);
                        insert = true;
                        if (maxList.size() > 6) {
                            maxList.pollLast();
                        }
                        break;
                    }
                }
                if (maxList.size() < 6 && !insert) {
                    maxList.add(maxList.size(), bean);
                }
            } else {
                maxList.push(list.get(i));
            }
        }
        return maxList;
    }

    /**
     * Sums the byte sizes recorded when the beans were built; an empty list gives 0.
     */
    private long countSize(List<ImageBean> list) {
        long size = 0;
        for (ImageBean bean : list) {
            size += bean.getSize();
        }
        return size;
    }

    /**
     * Records the source as currentSource at once, before the async lookup, so the delete handlers
     * target this group.
     */
    public void getImageBySource(String source) {
        this.currentSource = source;
        Observable<List<ImageBean>> observable = Observable.create(emitter -> {
            List<ImageBean> beans = imageMap.get(source);
            if (beans != null) {
                // Sorts the list stored in imageMap in place, so later reads of this group see the
                // same order; a source with no list emits nothing.
                Collections.sort(beans);
                emitter.onNext(beans);
            }
        });
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (view != null) {
                        view.get().onSourceImages(list, source);
                    }
                }, throwable -> {
                }));
    }

    /**
     * Runs on the posting thread. For each path it removes the first matching bean from the
     * current group and stops that scan right after the removal. The group key is dropped once its
     * list is empty or absent.
     */
    @Subscribe
    public void onEvent(DeleteImagesEvent event) {
        List<ImageBean> list = imageMap.get(currentSource);
        if (list != null) {
            for (String path : event.getList()) {
                for (ImageBean bean : list) {
                    if (bean.getPath().equals(path)) {
                        list.remove(bean);
                        break;
                    }
                }
            }
        }
        if (list == null || list.size() == 0) {
            imageMap.remove(currentSource);
        }
    }

    /**
     * Removes one path from the current group through deleteSource, then drops the group key if
     * nothing is left.
     */
    @Subscribe
    public void onEvent(DeleteImageEvent event) {
        deleteSource(event.getPath()); // 删除指定来源内的指定路径的对象
        List<ImageBean> list = imageMap.get(currentSource);
        if (list == null || list.size() == 0) {
            imageMap.remove(currentSource);
        }
    }

    /**
     * Delivered on the main thread; marks every bean in the current group whose path is listed as
     * backed up, so the group shows the new state without a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadListEvent event) {
        for (String path : event.getList()) {
            List<ImageBean> list = imageMap.get(currentSource);
            if (list != null) {
                for (ImageBean bean : list) {
                    if (bean.getPath().equals(path)) {
                        bean.setBackup(true);
                    }
                }
            }
        }
    }

    /**
     * Paths of the gallery copies made by the latest save; filled on the pool thread and read on
     * the main thread once -1 arrives.
     */
    private ArrayList<String> mSavePaths;

    /**
     * Emits a coded stream: first the group size, then 0 after each copy, then -1 at the end. For
     * 3 images the view gets onSaveNum(3), then onSaveOne three times, then onSaveOver after the
     * copies are broadcast; a source with no list yields only -1.
     */
    public void save(String source) {
        Observable<Integer> observable = Observable.create(emitter -> {
            List<ImageBean> beans = imageMap.get(source);
            if (beans != null) {
                int size = beans.size();
                emitter.onNext(size);
                mSavePaths = new ArrayList<>(size);
                for (int i = 0; i < beans.size(); i++) {
                    String path = beans.get(i).getPath();
                    String newPath = FileUtils.copyImageToGallery(path);
                    mSavePaths.add(newPath);
                    MyLog.d(TAG, "save video viewPath: " + path + "  to " + newPath);
                    emitter.onNext(0);
                }
            }
            emitter.onNext(-1);
        });
        compositeDisposable.add(observable
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(saveNum -> {
                    if (view != null) {
                        if (saveNum > 0) {
                            view.get().onSaveNum(saveNum);
                        } else if (saveNum == 0) {
                            view.get().onSaveOne();
                        } else {
                            for (String path : mSavePaths) {
                                ImageUtils.broadcast(MyApplication.getContext(), path);
                            }
                            view.get().onSaveOver();
                        }
                    }
                }, throwable -> {
                    MyLog.d(TAG, MyLog.getStackTrace(throwable));
                }));
    }

    /*
     * 删除来源
     * @param source 来源
     */
    public void delete(String source) {
        // Sets currentSource so later delete events act on this group, then gathers its paths and
        // deletes them on a pool thread; a source with no list passes an empty list.
        this.currentSource = source;
        ThreadPoolUtils.getThread().execute(() -> {
            List<ImageBean> list = imageMap.get(source);
            List<String> paths = new ArrayList<>();
            if (list != null) {
                for (ImageBean bean : list) {
                    paths.add(bean.getPath());
                }
            }
            // The listener forwards progress and the final size and deleted paths to the view.
            CleanRet ret = Cleaner.instance().deleteFile(paths, new OnCleanFolderListener() {
                @Override
                public void onProgress(int progress) {
                    if (view != null) {
                        view.get().onDeleteProgress(progress);
                    }
                }

                @Override
                public void onFinish(long size, List<String> deleteFiles) {
                    if (view != null) {
                        view.get().onDeleteOver(size, deleteFiles);
                    }
                }
            }, true);

            // Files the cleaner skipped are reported, with their count and size, through
            // SkipWhiteEvent only when at least one was skipped.
            if (ret.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
            }
        });
    }

    // 删除指定来源内的指定路径的对象
    private void deleteSource(String path) {
        // Removes only the first bean with that path and returns at once, so the list is not
        // iterated again after the removal.
        List<ImageBean> beans = imageMap.get(currentSource);
        if (beans != null) {
            for (ImageBean bean : beans) {
                if (bean.getPath().equals(path)) {
                    beans.remove(bean);
                    return;
                }
            }
        }
    }
}
