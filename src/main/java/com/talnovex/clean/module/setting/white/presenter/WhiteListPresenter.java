/*
 * Builds the white-list screen's rows on a pool thread by reading every folder in white_folder.db
 * and skipping folders no longer on disk. Each remaining folder combines a cached size from
 * file_model.db, owning-app details from PathApp and a media contain type from SdCardUtils. The
 * finished list goes to WhiteListView on the main thread, or nowhere once onDestroy has nulled the
 * view.
 */
package com.talnovex.clean.module.setting.white.presenter;

import com.talnovex.clean.module.appPath.PathApp;
import com.talnovex.clean.module.appPath.bean.PathAppInfo;
import com.talnovex.clean.module.appPath.bean.PathStatus;
import com.talnovex.clean.module.setting.white.WhiteListView;
import com.talnovex.clean.module.setting.white.bean.WhiteModel;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.sqlite.bean.FileModel;
import com.talnovex.clean.sqlite.bean.WhiteFolder;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SdCardUtils;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WhiteListPresenter {

    private WhiteListView whiteListView;
    private final String TAG = WhiteListPresenter.class.getSimpleName();
    protected CompositeDisposable compositeDisposable;

    public WhiteListPresenter(WhiteListView whiteListView) {
        this.compositeDisposable = new CompositeDisposable();
        this.whiteListView = whiteListView;
    }

    public void onDestroy() {
        this.whiteListView = null;
    }

    /**
     * 初始化白名单列表
     */
    public void initWhiteList() {
        Observable<List<WhiteModel>> initWhiteListObservable = Observable.create(emitter -> {
            List<WhiteFolder> whiteFolders = SqLiteProxy.instance().query("white_folder.db", "select * from white_folder", null, WhiteFolder.class);
            List<WhiteModel> whiteModels = new ArrayList<>();
            for (WhiteFolder whiteFolder : whiteFolders) {
                if (!new File(whiteFolder.getPath()).exists()) {
                    continue;
                }
                long size = folderSize(whiteFolder.getPath());
                String rootPath = SdCardUtils.rootPath(whiteFolder.getPath());
                // Strips the storage root and the separator after it to get the relative path that
                // PathApp looks up. For example, if rootPath gives "/sd" for "/sd/DCIM/Camera",
                // the lookup key is "DCIM/Camera".
                final String path = whiteFolder.getPath().substring(rootPath.length() + 1);

                WhiteModel whiteModel = new WhiteModel();
                whiteModel.setSize(size);
                whiteModel.setPath(whiteFolder.getPath());
                whiteModel.setName(StringUtils.getPathFileName(whiteFolder.getPath()));

                PathAppInfo pathAppInfo = PathApp.instance().pathAppInfo2(path);
                if (pathAppInfo != null) {
                    if (!PathStatus.UNKNOWN.equals(pathAppInfo.getPathStatus())){
                        // A known status uses the app name list's toString, such as "[A, B]", and
                        // only an installed status also takes the first icon. An UNKNOWN status
                        // falls back to the description as the app name.
                        if (pathAppInfo.getAppNameList().size() > 0) {
                            whiteModel.setAppName(pathAppInfo.getAppNameList().toString());
                        }

                        if (PathStatus.INSTALL.equals(pathAppInfo.getPathStatus()) &&
                                pathAppInfo.getIconList().size() > 0) {

                            whiteModel.setAppIcon(pathAppInfo.getIconList().get(0));
                        }
                    }else {
                        whiteModel.setAppName(pathAppInfo.getDes());
                    }
                    // The contain type is read after retContainType. dealWithType2 runs on the
                    // full path only for folders over 1 MiB (1,048,576 bytes). Folders with no
                    // PathApp match keep the model's default contain type.
                    SdCardUtils.retContainType();
                    if (whiteModel.getSize() > 1024 * 1024) {
                        SdCardUtils.dealWithType2(whiteModel.getPath());
                    }
                    whiteModel.setContainType(SdCardUtils.containType());
                }
                whiteModels.add(whiteModel);
            }
            emitter.onNext(whiteModels);
        });

        // Placing observeOn before subscribeOn still runs the query on the pool thread and
        // delivers on the main thread, because the position of subscribeOn in the chain does not
        // matter.
        compositeDisposable.add(initWhiteListObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(list -> {
                    if (whiteListView != null) {
                        this.whiteListView.onWhiteList(list);
                    }
                }, e -> {
                    MyLog.d(TAG, "initUserInfo error !! " + e.getMessage());
                }));
    }

    /**
     * Sizes come from the file_model cache, not a directory walk: the first row for the exact path
     * is multiplied by 1024L so the result is a long. For example, a stored 2048 gives 2,097,152,
     * and a missing folder or no cached row gives 0.
     */
    private long folderSize(String path) {
        if (!new File(path).exists()) {
            return 0;
        }

        List<FileModel> fileModels = SqLiteProxy.instance().query("file_model.db", "select * from file_model where path=? limit 1", new String[]{path}, FileModel.class);
        if (fileModels.size() > 0) {
            return fileModels.get(0).getSize() * 1024L;
        }
        return 0;
    }
}
