package com.talnovex.clean.module.nettyclient;

/**
 * 连接状态回调
 */
public interface ConnectListener {

    /**
     * 连接成功回调
     */
    void onConnectSuccess();

    /**
     * 连接失败回调
     */
    void onConnectFail();
}
