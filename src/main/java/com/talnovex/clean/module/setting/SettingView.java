/*
 * Callbacks that SettingActivity implements to receive invite, rollback, avatar and nickname
 * results.
 */
package com.talnovex.clean.module.setting;

public interface SettingView {
    void onHasInvited(boolean invited);
    void onRollUserInfo();
    void onUpdateAvatar(boolean success);
    void onUpdateNickName(boolean success);
}
