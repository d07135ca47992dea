/*
 * Callback the settings presenter uses to report invite status to the screen.
 */
package com.talnovex.CleanSpirit.module.setting;

public interface SettingView {
    void onHasInvited(boolean hasInvited);
}
