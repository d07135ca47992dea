/*
 * Builds the white list shown on screen. initWhiteList reads every row of the white_folder table,
 * skips folders that no longer exist on disk, and turns each remaining one into a WhiteModel with
 * name, size, app details and content-type flags. The work runs on a pool thread, and the finished
 * list reaches WhiteListView on the main thread. folderSize takes sizes from the file_model table
 * instead of walking the folder. onDestroy only detaches the view, so a load that finishes later
 * is discarded.
 */
package com.talnovex.CleanSpirit.module.setting.white.presenter;

import com.talnovex.CleanSpirit.module.appPath.PathApp;
import com.talnovex.CleanSpirit.module.appPath.bean.PathAppInfo;
import com.talnovex.CleanSpirit.module.appPath.bean.PathStatus;
import com.talnovex.CleanSpirit.module.setting.white.WhiteListView;
import com.talnovex.CleanSpirit.module.setting.white.bean.WhiteModel;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.SdCardUtils;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;
import com.talnovex.clean.sqlite.bean.WhiteFolder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhiteListPresenter {
    private final String TAG = WhiteListPresenter.class.getSimpleName();

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    private WhiteListView whiteListView;

    public WhiteListPresenter(WhiteListView settingView) {
        whiteListView = settingView;
    }

    public void onDestroy(){
        whiteListView = null;
    }

    public void initWhiteList(){
        // The whole create block runs on the pool thread chosen by subscribeOn; observeOn moves
        // only the emitted list to the main thread.
        Observable<List<WhiteModel>> observable = Observable.create(new ObservableOnSubscribe<List<WhiteModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<WhiteModel>> emitter) throws Exception {
                List<WhiteFolder> whiteFolders = SqLiteProxy.instance().query("white_folder.db", "select * from white_folder", null, WhiteFolder.class);
                List<WhiteModel> whiteModels = new ArrayList<>();
                for (WhiteFolder whiteFolder : whiteFolders) {
                    if (!new File(whiteFolder.getPath()).exists()){
                        continue;
                    }
                    long size = folderSize(whiteFolder.getPath());
                    String rootPath = SdCardUtils.rootPath(whiteFolder.getPath());
                    // Strips the root path plus one more character, so root /storage/emulated/0
                    // with path /storage/emulated/0/DCIM/Cam gives DCIM/Cam, which is the key
                    // passed to pathAppInfo2.
                    String pathSpecial = whiteFolder.getPath().substring(rootPath.length() + 1);
                    WhiteModel whiteModel = new WhiteModel();
                    whiteModel.setSize(size);
                    whiteModel.setPath(whiteFolder.getPath());
                    whiteModel.setName(StringUtils.getPathFileName(whiteFolder.getPath()));
                    PathAppInfo pathAppInfo = PathApp.instance().pathAppInfo2(pathSpecial);
                    if (pathAppInfo != null) {
                        // With UNKNOWN status the description is used as the app name. Otherwise
                        // the app names are joined by the list's toString, and an icon is set only
                        // for INSTALL status when at least one icon exists.
                        if (PathStatus.UNKNOWN.equals(pathAppInfo.getPathStatus())){
                            whiteModel.setAppName(pathAppInfo.getDes());
                        }else{
                            if (pathAppInfo.getAppNameList().size() > 0) {
                                whiteModel.setAppName(pathAppInfo.getAppNameList().toString());
                            }

                            if (PathStatus.INSTALL.equals(pathAppInfo.getPathStatus()) && pathAppInfo.getIconList().size() > 0){
                                whiteModel.setAppIcon(pathAppInfo.getIconList().get(0));
                            }
                        }
                        //get data type
                        SdCardUtils.retContainType();
                        // Content kinds are gathered only when an app entry was found. The
                        // SdCardUtils calls run in order and containType is read last;
                        // dealWithType2 runs on the path only for sizes above 1024 * 1024 =
                        // 1048576.
                        if (whiteModel.getSize() > 1024 * 1024) {
                            SdCardUtils.dealWithType2(whiteModel.getPath());
                        }
                        whiteModel.setContainType(SdCardUtils.containType());
                    }
                    // Entries with no app match are still listed, just without an app name, icon
                    // or content type set here.
                    whiteModels.add(whiteModel);
                }
                emitter.onNext(whiteModels);
            }
        });
        compositeDisposable.add(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(new Consumer<List<WhiteModel>>() {
                    @Override
                    public void accept(List<WhiteModel> whiteModels) throws Exception {
                        if (whiteListView != null){
                            whiteListView.onWhiteList(whiteModels);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, and the view is not called.
                        MyLog.d(TAG, "initUserInfo error !! " + throwable.getMessage());
                    }
                }));
    }

    private long folderSize(String path) {
        long size = 0;
        // Returns the size of the first file_model row with exactly this path times 1024L, kept in
        // long arithmetic. A missing folder or no matching row gives 0, and a stored 2048 gives
        // 2097152, which is enough to run the content-type scan.
        if (new File(path).exists()){
            List<FileModel> files = SqLiteProxy.instance().query("file_model.db",
                    "select * from file_model where path=? limit 1", new String[]{path}, FileModel.class);
            if (files.size() > 0){
                size = files.get(0).getSize() * 1024L;
            }
        }
        return size;
    }
}
