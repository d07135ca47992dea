/*
 * Counts and toggles selections, restores entries and permanently deletes them. Restore and delete
 * run file and database work on a ThreadPoolUtils thread through RxJava and deliver results on the
 * main thread. Each walks a copy of the caller's list, acts only on selected beans, and then trims
 * the caller's list on the main thread to match. All subscriptions share one CompositeDisposable,
 * and onDestroy nulls the view so later results are dropped.
 */
package com.talnovex.CleanSpirit.module.recycleBin.presenter;

import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.recycleBin.RecycleView;
import com.talnovex.CleanSpirit.module.recycleBin.bean.RecycleBean;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.ImageUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecyclePresenter {
    private final String TAG = RecyclePresenter.class.getSimpleName();
    /**
     * Holds every restore and delete subscription so that onDestroy can dispose all of them at
     * once.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private RecycleView recyclerView;

    // 构造方法
    public RecyclePresenter(RecycleView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // 销毁操作
    public void onDestroy() {
        // Each callback checks this for null, so clearing it here silences results that arrive
        // after the screen is gone.
        recyclerView = null;
        compositeDisposable.clear();
    }

    // 计算被选中的项数
    public int countSelect(List<RecycleBean> beans) {
        // An empty list gives 0, which the activity treats as nothing selected.
        int selectNum = 0;
        for (RecycleBean bean : beans) {
            if (bean.isSelect()) {
                selectNum++;
            }
        }

        return selectNum;
    }

    // 更新所有项的状态
    public void updateAllStatus(List<RecycleBean> beans, boolean isSelect) {
        for (RecycleBean bean : beans) {
            bean.setSelect(isSelect);
        }
    }

    /**
     * 恢复
     */
    public void restore(List<RecycleBean> data) {
        // Runs on a pool thread over a copy of the list; restored beans are removed from the list
        // the activity shows on the main thread.
        List<RecycleBean> snapshot = new ArrayList<>(data);
        // For each selected entry it copies the file back to its old path, drops its recycle
        // record, re-adds it to the file and media tables, calls ImageUtils.broadcast, deletes the
        // recycled copy, and then emits the bean.
        Observable<RecycleBean> observable = Observable.create(
                e -> {
                    Iterator<RecycleBean> iterator = snapshot.iterator();
                    while (iterator.hasNext()) {
                        RecycleBean bean = iterator.next();
                        if (!bean.isSelect()) {
                            continue;
                        }

                        // The length is read after the copy below, so it is the restored file's
                        // size. Dividing by 1024 truncates to KB, e.g. 2500 bytes is stored as 2.
                        File file = new File(bean.getOldPath());

                        FileUtils.copyFile(bean.getNewPath(), bean.getOldPath());

                        // 删除回收记录
                        SqLiteProxy.instance().execSql("image_delete_record.db",
                                "delete from image_delete_record where newPath=?",
                                new Object[]{bean.getNewPath()});
                        SqLiteProxy.instance().commit("image_delete_record.db");

                        // 文件管理恢复
                        String oldPath = bean.getOldPath();
                        // The parent directory is the text before the last slash, e.g.
                        // /sdcard/DCIM/a.jpg gives /sdcard/DCIM.
                        String parentPath = oldPath.substring(0, bean.getOldPath().lastIndexOf("/")); // 父目录
                        SqLiteProxy.instance().execSql("file_model.db", "insert into file_model(level, parent, size, path) values(?, ?, ?, ?)",
                                new Object[]{1, parentPath, file.length() / 1024, bean.getOldPath()});

                        // 恢复媒体数据库
                        SqLiteProxy.instance().execSql("media.db", "insert into media(type, size, path) values(?,?,?)",
                                new Object[]{bean.getType().ordinal(), file.length() / 1024, bean.getOldPath()});
                        // The media row above stores the type as the FileType ordinal, so the
                        // enum's order is part of the stored data.
                        SqLiteProxy.instance().commit("media.db");

                        ImageUtils.broadcast(MyApplication.getContext(), bean.getOldPath());

                        // 删除回收站文件
                        new File(bean.getNewPath()).delete();

                        // Removes the bean from the local copy only; the caller's list changes
                        // later, in onNext on the main thread.
                        iterator.remove();

                        e.onNext(bean);
                    }

                    e.onComplete();
                });

        // The emitting body runs on the pool thread and the results on the main thread. Errors are
        // only logged, so onRecoverFinish runs only when every selected entry went through.
        compositeDisposable.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(
                        bean -> {
                            // The bean is the same object as in the caller's list, so remove finds
                            // it by identity because RecycleBean does not override equals.
                            data.remove(bean);
                            if (recyclerView != null) {
                                recyclerView.onRecoverOne();
                            }
                        },
                        throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable)),
                        () -> {
                            if (recyclerView != null) {
                                recyclerView.onRecoverFinish();
                            }
                        }
                ));
    }

    /**
     * 清理回收站
     */
    public void cleanDelete(List<RecycleBean> data) {
        // The worker walks and trims this copy rather than the list the adapter shows.
        List<RecycleBean> snapshot = new ArrayList<>(data);
        Observable<List<RecycleBean>> observable = Observable.create(e -> {
            Iterator<RecycleBean> iterator = snapshot.iterator();
            while (iterator.hasNext()) {
                RecycleBean bean = iterator.next();
                if (!bean.isSelect()) {
                    continue;
                }

                // Deletes the recycled file and then its record. Unselected beans stay in the
                // copy.
                new File(bean.getNewPath()).delete();

                // 删除回收记录
                SqLiteProxy.instance().execSql("image_delete_record.db", "delete from image_delete_record where newPath=?",
                        new Object[]{bean.getNewPath()});
                SqLiteProxy.instance().commit("image_delete_record.db");

                iterator.remove();
            }

            // Emits the surviving beans once; delete has no per-item progress.
            e.onNext(snapshot);
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        remaining -> {
                            // Keeps only the beans that survived, matched by identity, e.g. [A, B,
                            // C] with B selected becomes [A, C].
                            data.retainAll(remaining);
                            if (recyclerView != null) {
                                recyclerView.onDeleteFinish();
                            }
                        }, throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable))
                ));
    }
}
