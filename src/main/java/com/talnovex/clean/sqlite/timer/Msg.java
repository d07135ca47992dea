/*
 * TimerPresenter message kinds; their ordinals serve as Message.what codes.
 */
package com.talnovex.clean.sqlite.timer;

public enum Msg {
    COMMIT,
    RESET
}
