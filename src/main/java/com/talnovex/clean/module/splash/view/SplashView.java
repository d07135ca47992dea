/*
 * Callback for a splash screen to receive whether the network is connected.
 */
package com.talnovex.clean.module.splash.view;

public interface SplashView {

    /**
     * 查询网络连接状态
     */
    void onCheckNetWork(boolean isConnect);
}
