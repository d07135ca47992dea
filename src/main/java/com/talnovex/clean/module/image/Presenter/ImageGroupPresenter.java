package com.talnovex.clean.module.image.Presenter;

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
import com.talnovex.clean.module.image.ImageGroupView;
import com.talnovex.clean.module.image.bean.DeleteImageEvent;
import com.talnovex.clean.module.image.bean.DeleteImagesEvent;
import com.talnovex.clean.module.image.bean.ImageBean;
import com.talnovex.clean.module.image.bean.ImageGroupBean;
import com.talnovex.clean.module.image.bean.UploadListEvent;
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

/**
 * Groups image records from the media database by source and serves them to a weakly held view.
 * The instance registers with EventBus on construction, so onDestroy must be called to unregister
 * it. Deletes are applied to the group named by currentSource, which is the last source passed to
 * getImageBySource or delete.
 */
public class ImageGroupPresenter {
    private static final String TAG = "ImageGroupPresenter";
    private static final String DEFAULT_SOURCE = MyApplication.getContext().getString(R.string.other);

    private WeakReference<ImageGroupView> view;

    /**
     * Maps each source name to its images. It is filled once by getImages and then trimmed in
     * place by the delete events. Entries are added from a pool thread and removed from event
     * threads with no locking.
     */
    private final Map<String, List<ImageBean>> imageMap = new HashMap<>(8);

    private String currentSource;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public ImageGroupPresenter(WeakReference<ImageGroupView> view) {
        this.view = view;
        EventBus.getDefault().register(this);
    }

    /**
     * activity destroy
     */
    public void onDestroy() {
        // The view is cleared and nulled first, so any result that arrives later finds view ==
        // null and is dropped.
        view.clear();
        view = null;
        MyLog.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        // Disposing pending streams stops onImages, onSourceImages and save callbacks from
        // reaching a destroyed view.
        compositeDisposable.clear();
    }

    /**
     * load images
     */
    public void getImages() {
        // Runs on a pool thread. If the query returns null it ends without emitting, so onImages
        // is never called.
        Observable<Object> observable = Observable.create(e -> {
            MyLog.d(TAG, "begin getImages");
            List<MediaFile> mediaFiles = SqLiteProxy.instance().query("media.db", "select * from media where type = 1 order by path desc", null, MediaFile.class);
            MyLog.d(TAG, "end getImages");
            if (mediaFiles == null) {
                return;
            }
            imageMap.clear();
            int length = mediaFiles.size();
            int num = 0;
            for (MediaFile mediaFile : mediaFiles) {
                File f = new File(mediaFile.getPath());
                // A row whose file is gone is deleted from the table and broadcast for that path.
                // It is also left out of both the progress count and the groups.
                if (!f.exists()) {
                    SqLiteProxy.instance().execSql("media.db", "delete from media where path = ?", new String[]{mediaFile.getPath()});
                    ImageUtils.broadcast(MyApplication.getContext(), mediaFile.getPath());
                    continue;
                }
                String source = getSource(mediaFile);
                boolean isBackup = AppStatusInfo.instance().isBackup(f.getPath());
                ImageBean imageBean = new ImageBean(source, mediaFile.getPath(), f.length(), f.lastModified(), isBackup);
                ImageBean originBean = imageBean;
                if (imageMap.containsKey(source)) {
                    List<ImageBean> children = imageMap.get(source);
                    if (children != null) {
                        children.add(originBean);
                    } else {
                        children = new ArrayList<>();
                        children.add(originBean);
                        imageMap.put(source, children);
                    }
                } else {
                    List<ImageBean> list = new ArrayList<>();
                    list.add(originBean);
                    imageMap.put(source, list);
                }
                num++;
                // Progress counts only files that still exist against the total row count. With 4
                // rows and 1 missing file the last event is 75, not 100.
                int progress = (int) (num / (float) length * 100);
                EventBus.getDefault().post(new ProgressEvent(progress));
            }
            MyLog.d(TAG, "end source");
            // Commits the deletes and source updates written during the loop by execSql and
            // getSource.
            SqLiteProxy.instance().commit("media.db");
            MyLog.d(TAG, "end commit");

            List<ImageGroupBean> imageGroupBeans = new ArrayList<>();
            Set<String> keySet = imageMap.keySet();
            for (String key : keySet) {
                List<ImageBean> imageBeans = imageMap.get(key);
                if (imageBeans == null) {
                    continue;
                }
                long size = countSize(imageBeans);
                // Thumbnails are the six newest images of the group by time. The loop bound of 6
                // keeps the list capped even if max6 ever returned more.
                List<ImageBean> max6 = max6(imageBeans);
                List<String> thumbs = new ArrayList<>();
                for (int i = 0; i < 6 && i < max6.size(); i++) {
                    thumbs.add(max6.get(i).getPath());
                }
                ImageGroupBean imageGroupBean = new ImageGroupBean(key, imageBeans.size(), thumbs, size);
                imageGroupBeans.add(imageGroupBean);
            }
            // Groups are ordered by ImageGroupBean's own compareTo.
            Collections.sort(imageGroupBeans);
            e.onNext(imageGroupBeans);
        });
        compositeDisposable.add(
                observable
                        .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(objects -> {
                            // view.get() can still return null after the activity is collected
                            // even though view itself is non-null.
                            if (view != null) {
                                ((ImageGroupView)view.get()).onImages((List<ImageGroupBean>) objects);
                            }
                        }, throwable -> {
                            MyLog.d(TAG, "getImages throwable " + throwable.getMessage());
                        })
        );
    }

    /**
     * Uses the stored source when it is present. Otherwise it resolves the source from the path,
     * falls back to DEFAULT_SOURCE if resolution throws, and writes the result back so the next
     * load reads it from the row.
     */
    private String getSource(MediaFile mediaFile) {
        if (TextUtils.isEmpty(mediaFile.getSource())) {
            String source = DEFAULT_SOURCE;
            try {
                source = PathApp.instance().getPathSource(mediaFile.getPath());
            } catch (Exception e) {
                MyLog.d(TAG, "getPathSource error: " + MyLog.getStackTrace(e));
            }
            SqLiteProxy.instance().execSql("media.db", "update media set source = ? where path = ?",
                    new String[]{source, mediaFile.getPath()});
            return source;
        } else {
            return mediaFile.getSource();
        }
    }

    /**
     * Returns at most six images in descending time order, using an insertion pass. Equal times
     * keep their input order, because a new item is only placed before a strictly older one.
     */
    private List<ImageBean> max6(List<ImageBean> infoList) {
        LinkedList<ImageBean> max = new LinkedList<>();
        for (int i = 0; i < infoList.size(); i++) {
            if (max.size() > 0) {
                ImageBean info = infoList.get(i);
                boolean inserted = false;
                int j = 0;
                while (j < max.size()) {
                    if (max.get(j).getTime() < info.getTime()) {
                        max.add(j, info);
                        inserted = true;
                        if (max.size() > 6) {
                            max.pollLast();
                        }
                        break;
                    }
                    j++;
                }
                // An item older than all kept items is appended only while fewer than six are
                // held. Otherwise it is dropped.
                if (max.size() < 6 && !inserted) {
                    max.add(max.size(), info);
                }
            } else {
                max.push(infoList.get(i));
            }
        }
        return max;
    }

    /**
     * Sums the byte sizes as a long, so large groups do not overflow an int.
     */
    private long countSize(List<ImageBean> imageBeans) {
        long result = 0;
        for (ImageBean imageBean : imageBeans) {
            result += imageBean.getSize();
        }
        return result;
    }

    /**
     * load images by source
     * @param source source
     */
    public void getImageBySource(String source) {
        // Recorded before the async work starts, so the delete events act on this source.
        currentSource = source;
        io.reactivex.Observable observable = io.reactivex.Observable.create(e -> {
            List<ImageBean> imageBeans = imageMap.get(source);
            if (imageBeans != null) {
                // Sorts the shared list in place, which changes the order later seen by save and
                // delete.
                Collections.sort(imageBeans);
                e.onNext(imageBeans);
            }
        });
        compositeDisposable.add(
                observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(objects -> {
                            if (view != null) {
                                ((ImageGroupView)view.get()).onSourceImages((List<ImageBean>) objects, source);
                            }
                        }, throwable -> {
                        })
        );
    }

    @Subscribe
    public void onEvent(DeleteImagesEvent event) {
        // Only the current source's list is touched. Paths missing from it are ignored, and at
        // most one entry is removed per path.
        List<ImageBean> imageBeans = imageMap.get(currentSource);
        if (imageBeans != null) {
            List<String> list = event.getList();
            for (String path : list) {
                for (ImageBean imageBean : imageBeans) {
                    if (imageBean.getPath().equals(path)) {
                        // The break right after remove avoids a ConcurrentModificationException
                        // from continuing the for-each loop.
                        imageBeans.remove(imageBean);
                        break;
                    }
                }
            }
        }
        // Drops an empty or missing group, so the map never keeps an empty source.
        if (imageBeans == null || imageBeans.size() == 0) {
            imageMap.remove(currentSource);
        }
    }

    @Subscribe
    public void onEvent(DeleteImageEvent event) {
        deleteSource(event.getPath());
        List<ImageBean> imageBeans = imageMap.get(currentSource);
        if (imageBeans == null || imageBeans.size() == 0) {
            imageMap.remove(currentSource);
        }
    }

    /**
     * Runs on the main thread and marks each uploaded path in the current source as backed up.
     * Every matching entry is updated, not just the first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UploadListEvent event) {
        List<String> uploadedFilePaths = event.getList();
        for (String path : uploadedFilePaths) {
            List<ImageBean> imageBeans = imageMap.get(currentSource);
            if (imageBeans != null) {
                for (ImageBean imageBean : imageBeans) {
                    if (imageBean.getPath().equals(path)) {
                        imageBean.setBackup(true);
                    }
                }
            }
        }
    }

    private ArrayList<String> mSavePaths;
    /**
     * 保存
     */
    public void save(String currentSource) {
        // Emissions encode progress. A positive value is the total count and comes first, 0 means
        // one file was copied, and -1 means finished. An unknown source emits only -1.
        Observable<Object> observable = Observable.create(e -> {
            List<ImageBean> imageBeans = imageMap.get(currentSource);
            if (imageBeans != null) {
                int length = imageBeans.size();
                e.onNext(length);
                // Built on the pool thread and read on the main thread after -1 arrives. Calling
                // save again overwrites it.
                mSavePaths = new ArrayList<>(length);
                for (int i = 0; i < imageBeans.size(); i++) {
                    ImageBean imageInfo = imageBeans.get(i);
                    String path = imageInfo.getPath();
                    String savePath = FileUtils.copyImageToGallery(path);
                    mSavePaths.add(savePath);
                    MyLog.d(TAG, "save video viewPath: " + path + "  to " + savePath);
                    e.onNext(0);
                }
            }
            e.onNext(-1);
        });
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(objects -> {
                    if (view != null) {
                        if ((int) objects > 0) {
                            ((ImageGroupView) view.get()).onSaveNum((int) objects);
                        } else if ((int) objects == 0) {
                            ((ImageGroupView) view.get()).onSaveOne();
                        } else {
                            // Media-scan broadcasts go out only after every copy is done.
                            for (String mSavePath : mSavePaths) {
                                ImageUtils.broadcast(MyApplication.getContext(), mSavePath);
                            }
                            ((ImageGroupView) view.get()).onSaveOver();
                        }
                    }
                }, throwable -> {
                    MyLog.d(TAG, MyLog.getStackTrace(throwable));
                }));
    }

    /**
     * delete images by source
     * @param source source
     */
    public void delete(String source) {
        // Sets the group that later DeleteImageEvent and DeleteImagesEvent apply to.
        currentSource = source;
        ThreadPoolUtils.getThread().execute(() -> {
            List<ImageBean> imageBeans = imageMap.get(source);
            List<String> list = new ArrayList<>();
            if (imageBeans != null) {
                for (ImageBean imageBean : imageBeans) {
                    list.add(imageBean.getPath());
                }
            }
            // The listener callbacks run on whichever thread Cleaner calls them from, which is not
            // switched to the main thread here.
            CleanRet cleanRet = Cleaner.instance().deleteFile(list, new OnCleanFolderListener() {
                @Override
                public void onProgress(int progress) {
                    if (view != null) {
                        ((ImageGroupView) view.get()).onDeleteProgress(progress);
                    }
                }

                @Override
                public void onFinish(long cleanSize, List<String> singleList) {
                    if (view != null) {
                        ((ImageGroupView) view.get()).onDeleteOver(cleanSize, singleList);
                    }
                }
            }, true);
            // A SkipWhiteEvent is posted only when some files were skipped.
            if (cleanRet.getSkipNum() > 0) {
                EventBus.getDefault().post(new SkipWhiteEvent(cleanRet.getSkipNum(), cleanRet.getSkipSize()));
            }
        });
    }

    private void deleteSource(String path) {
        List<ImageBean> imageBeans = imageMap.get(currentSource);
        if (imageBeans != null) {
            for (ImageBean imageBean : imageBeans) {
                if (imageBean.getPath().equals(path)) {
                    imageBeans.remove(imageBean);
                    break;
                }
            }
        }
    }

}
