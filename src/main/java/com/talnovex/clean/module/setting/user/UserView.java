/*
 * onAvatarUpdated gets false both for a rejected reply and for any error.
 */
package com.talnovex.clean.module.setting.user;

/**
 * Callbacks UserService uses to report back to the profile screen, on the main thread.
 */
public interface UserView {
    void onDataCleared();

    void onAvatarUpdated(boolean isOk);
}
