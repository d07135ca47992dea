package com.talnovex.CleanSpirit.module.home.view;

import com.talnovex.CleanSpirit.module.home.bean.ProgressInfo;

import java.util.List;

//HomePresenter的回调逻辑接口
public interface HomeView {

    //消息功能提示，包括云盘、自动上传、小广告
    void onMsg(List<String> msgList);

    //用户身份
    void onUserType();

    //内存
    void onMemoryProgress(ProgressInfo info);

    //存储空间
    void onStorageProgress(ProgressInfo info);
}
