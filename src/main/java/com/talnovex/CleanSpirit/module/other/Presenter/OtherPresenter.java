/*
 * Drives the screen behind OtherActivityView: it loads document-type media entries from a SQLite
 * database into sorted OtherData lists, flips the select flag on a whole list, and deletes the
 * selected files. Loading and select updates run on a pool thread from ThreadPoolUtils and hand
 * their results to the main thread through RxJava, with each subscription kept in
 * compositeDisposable; deletion runs as a plain task on the same pool. Every callback checks mView
 * first, so once onDestroy has nulled the view and cleared the subscriptions, late results are
 * dropped rather than delivered.
 */
package com.talnovex.CleanSpirit.module.other.Presenter;

import com.talnovex.CleanSpirit.cache.AppStatusInfo;
import com.talnovex.CleanSpirit.module.clean.Cleaner;
import com.talnovex.CleanSpirit.module.clean.OnCleanFolderListener;
import com.talnovex.CleanSpirit.module.clean.bean.CleanRet;
import com.talnovex.CleanSpirit.module.clean.bean.SkipWhiteEvent;
import com.talnovex.CleanSpirit.module.other.OtherActivityView;
import com.talnovex.CleanSpirit.module.other.bean.OtherData;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.MediaFile;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class OtherPresenter
{
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    private static final String TAG = "OtherPresenter";
    private OtherActivityView mView;
    public OtherPresenter(OtherActivityView mView){
        this.mView = mView;
    }
    /**
     * Call when the view goes away; clearing disposes pending load and select subscriptions, but a
     * delete task already submitted keeps running and only its view callbacks are skipped.
     */
    public void  onDestroy(){
        this.mView = null;
        compositeDisposable.clear();
    }

    /**
     * Does nothing once the presenter has been destroyed; otherwise the progress indicator stays
     * up until getDataFromDB delivers its list.
     */
    public void scanOtherPath(String path) {
        if(mView != null){
            mView.showProgress();
            getDataFromDB(path);
        }
    }

    /**
     * The flags are changed on the pool thread and the view is told to refresh only afterwards, on
     * the main thread; the emitted 0 is just a signal with no meaning of its own.
     */
    public  void updateAllSelectStatus(List<OtherData> data, boolean selectStatus){
        Observable<Object> objectObservable = Observable.create(
                new ObservableOnSubscribe<Object>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<Object> e) throws Exception
                    {
                        for(OtherData childData : data){
                            childData.setSelect(selectStatus);
                        }
                        e.onNext(0);
                    }
                });
        compositeDisposable.add(objectObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Consumer<Object>()
                {
                    @Override
                    public void accept(Object o) throws Exception
                    {
                        if(mView != null){
                            mView.refreshList();
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        MyLog.d(TAG, "updateAllSelectStatus: " + MyLog.getStackTrace(throwable));
                    }
                }));
    }

    private void  getDataFromDB(final String path){

        Observable<List<OtherData>> listObservable = Observable.create(
                new ObservableOnSubscribe<List<OtherData>>()
                {
                    @Override
                    public void subscribe(ObservableEmitter<List<OtherData>> e) throws Exception
                    {
                        // Selects rows with type 4 through 7 whose path contains the given string
                        // anywhere; the surrounding % signs make this a substring match, and any %
                        // or _ inside path also acts as a LIKE wildcard.
                        List<MediaFile> mediaFiles = SqLiteProxy.instance().query(
                                "media.db",
                                "select * from media where type between 4 and 7 and path like ?",
                                new String[]{"%"+path+"%"},
                                MediaFile.class);

                        // Buckets the row count: 21 or more gives ">20", 6 to 20 gives "5", and 5
                        // or fewer gives "0".
                        Map map = new HashMap<String, String>();
                        if(mediaFiles.size() > 20){
                            map.put("num", ">20");
                        }else if(mediaFiles.size() > 5){
                            map.put("num", "5");
                        }else {
                            map.put("num", "0");
                        }


                        List<OtherData> list = new ArrayList<>();
                        for(MediaFile file : mediaFiles){
                            // Size and type come from the database row, while the modification
                            // time and display name are read from the file itself;
                            // File.lastModified gives 0 for a file that no longer exists.
                            boolean backup = AppStatusInfo.instance().isBackup(file.getPath());
                            File file1 = new File(file.getPath());
                            list.add(new OtherData(file.getType(),file.getSize(),file.getPath(), file1.lastModified(), file1.getName(),backup));
                        }

                        // OtherData.compareTo puts the newest modification time first.
                        Collections.sort(list);
                        e.onNext(list);
                    }

                });

        compositeDisposable.add(listObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Consumer<List<OtherData>>()
        {
            @Override
            public void accept(List<OtherData> otherDatas) throws Exception
            {
                if(mView != null){
                    mView.hideProgress();
                    mView.showVideoList(otherDatas);
                }
            }
        }, new Consumer<Throwable>()
        {
            @Override
            public void accept(Throwable throwable) throws Exception
            {
                MyLog.d(TAG, "updateAllSelectStatus: " + MyLog.getStackTrace(throwable));
            }
        }));

    }

    /**
     * Only entries whose select flag is set are passed to Cleaner; this task is not tracked in
     * compositeDisposable.
     */
    public void delete(final List<OtherData> childList){
         ThreadPoolUtils.getThread().submit(new Runnable()
         {
             @Override
             public void run()
             {
                 List<String> paths = new ArrayList<>();
                 for(OtherData childData : childList){
                     if(childData.isSelect()){
                         paths.add(childData.getPath());
                     }
                 }

                 CleanRet ret = Cleaner.instance().deleteFile(paths, new OnCleanFolderListener()
                 {
                     @Override
                     public void onProgress(int progress)
                     {
                         if(mView != null){
                             mView.onDeleteProgress(progress);
                         }


                     }
                     @Override
                     public void onFinish(long size, List<String> list)
                     {
                         // Removes from the caller's list, in place, every entry whose path
                         // appears in the list reported on finish, so the shared list matches what
                         // is left before the view is told the deletion is over.
                         for(Iterator<OtherData> iterator = childList.iterator(); iterator.hasNext();){
                             OtherData data = iterator.next();
                             if(list.contains(data.getPath())){
                                 iterator.remove();
                             }
                         }

                         if(mView != null){
                             mView.onDeleteOver(size, list);
                         }
                     }

                 }, true);

                 // After deleteFile returns, skipped files are reported by posting one
                 // SkipWhiteEvent with their count and total size through the default EventBus;
                 // nothing is posted when none were skipped.
                 if(ret.getSkipNum() > 0){
                      EventBus.getDefault().post(new SkipWhiteEvent(ret.getSkipNum(), ret.getSkipSize()));
                 }
             }
         });
    }
}
