/*
 * Carries out the recycle-bin actions the UI asks for: counting or toggling selection, restoring
 * selected files, and deleting them for good. Both file actions work on a copy of the caller's
 * list on a pool thread. They update the SQLite records through SqLiteProxy, then prune the
 * caller's list and notify the view on the main thread. onDestroy must run when the view goes
 * away, to drop the view and dispose pending work.
 */
package com.talnovex.clean.module.recycleBin.presenter;

import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.recycleBin.RecycleView;
import com.talnovex.clean.module.recycleBin.bean.RecycleBean;
import com.talnovex.clean.sqlite.SqLiteProxy;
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
import java.util.Iterator;
import java.util.List;

public class RecyclePresenter {

    private final String TAG = "RecyclePresenter";
    private RecycleView recyclerView;
    /**
     * Collects both file-action subscriptions so onDestroy can dispose them together.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    public RecyclePresenter(RecycleView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Nulling the view first means any main-thread result still queued finds no view to call back.
     */
    public void onDestroy() {
        recyclerView = null;
        compositeDisposable.clear();
    }

    /**
     * Returns how many entries have their flag set; an empty list gives 0.
     */
    public int countSelect(List<RecycleBean> selectFileList) {
        int i = 0;
        for (RecycleBean m : selectFileList) {
            if (m.isSelect()) {
                i++;
            }
        }
        return i;
    }

    public void updateAllStatus(List<RecycleBean> selectFileList, boolean isSelectAll) {
        for (RecycleBean m : selectFileList) {
            m.setSelect(isSelectAll);
        }
    }

    /**
     * Restores every selected entry on a pool thread, over a copy of the given list; the restored
     * entries leave the given list on the main thread when all are done.
     */
    public void restore(List<RecycleBean> selectFileList) {
        // Snapshot keeps the worker from iterating the same list the UI may change meanwhile;
        // selected entries are removed from the snapshot only.
        List<RecycleBean> snapshot = new ArrayList<>(selectFileList);
        Observable<Integer> observable = Observable.create(emitter -> {
            Iterator<RecycleBean> iterator = snapshot.iterator();
            while (iterator.hasNext()) {
                RecycleBean m = iterator.next();
                // Unselected entries stay in the snapshot, which is what lets retainAll below keep
                // them in the caller's list.
                if (!m.isSelect()) {
                    continue;
                }
                File recoverFile = new File(m.getOldPath());
                // The file is copied back first; the trash copy at newPath is deleted only after
                // all records are updated.
                FileUtils.copyFile(m.getNewPath(), m.getOldPath());

                SqLiteProxy.instance().execSql("image_delete_record.db",
                        "delete from image_delete_record where newPath=?", new Object[]
                                {m.getNewPath()});
                SqLiteProxy.instance().commit("image_delete_record.db");

                // oldPath must contain a slash, else substring(0, -1) throws and the stream ends
                // in the error handler; for example, /sdcard/DCIM/a.jpg gives parent /sdcard/DCIM.
                String parent = m.getOldPath().substring(0, m.getOldPath().lastIndexOf("/"));

                // Size is stored in whole KiB by integer division: 1536 bytes gives 1, and
                // anything under 1024 gives 0.
                SqLiteProxy.instance().execSql("file_model.db",
                        "insert into file_model(level, parent, size, path) values(?, ?, ?, ?)", new Object[]
                                {1, parent, recoverFile.length() / 1024L, m.getOldPath()});

                SqLiteProxy.instance().execSql("media.db",
                        "insert into media(type, size, path) values(?,?,?)", new Object[]
                                {m.getType().ordinal(), recoverFile.length() / 1024L, m.getOldPath()});

                SqLiteProxy.instance().commit("media.db");
                ImageUtils.broadcast(MyApplication.getContext(), m.getOldPath());

                new File(m.getNewPath()).delete();
                iterator.remove();
                // One item per restored file, so the view can count progress with onRecoverOne.
                emitter.onNext(1);
            }
            emitter.onComplete();
        });

        compositeDisposable.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(integer -> {
                    if (recyclerView != null) recyclerView.onRecoverOne();
                }, e -> MyLog.d(TAG, MyLog.getStackTrace(e)),
                        () -> {
                            // Drops from the caller's list every entry no longer in the snapshot,
                            // which is exactly the ones restored; equality is whatever RecycleBean
                            // inherits.
                            selectFileList.retainAll(snapshot);
                            if (recyclerView != null) recyclerView.onRecoverFinish();
                        }));
    }

    /**
     * Permanently deletes selected entries on a pool thread, over a copy of the list, and removes
     * them from the list on the main thread; exactly one value (the entries left) is emitted after
     * the loop and no completion is sent.
     */
    public void cleanDelete(List<RecycleBean> selectFileList) {
        // Same snapshot pattern as restore; the entries left after the loop are the unselected
        // ones.
        List<RecycleBean> snapshot = new ArrayList<>(selectFileList);
        Observable<List<RecycleBean>> observable = Observable.create(emitter -> {
            Iterator<RecycleBean> iterator = snapshot.iterator();
            while (iterator.hasNext()) {
                RecycleBean m = iterator.next();
                if (!m.isSelect()) {
                    continue;
                }
                new File(m.getNewPath()).delete();
                SqLiteProxy.instance().execSql("image_delete_record.db",
                        "delete from image_delete_record where newPath=?", new Object[]
                                {m.getNewPath()});
                SqLiteProxy.instance().commit("image_delete_record.db");
                // Removal happens even if File.delete returned false, since its result is not
                // checked.
                iterator.remove();
            }
            emitter.onNext(snapshot);
        });

        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(remaining -> {
                            // Keeps only the survivors, so deleted entries vanish from the
                            // caller's list before the view is told.
                            selectFileList.retainAll(remaining);
                            if (recyclerView != null) recyclerView.onDeleteFinish();
                        },
                        e -> MyLog.d(TAG, MyLog.getStackTrace(e))));
    }
}
