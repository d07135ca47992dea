/*
 * Callbacks reporting database setup completion and current network availability.
 */
package com.talnovex.CleanSpirit.module.splash.view;

public interface SplashView {

    void onInitDatabaseFinish();

    void onCheckNetWork(boolean isAvailable);
}
