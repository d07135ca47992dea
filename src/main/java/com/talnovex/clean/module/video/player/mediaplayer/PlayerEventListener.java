/*
 * Declares the callbacks a player reports to its listeners; only onPlayerState has an empty
 * default, so implementers must supply every other method.
 */
package com.talnovex.clean.module.video.player.mediaplayer;

public interface PlayerEventListener {

    default void onPlayerState(PlayerState playerState) {}

    void onPrepared();

    void onCompletion();

    void onError();

    void onRetry();

    void onBufferedPercentage(int percent);

    void onVideoSizeChanged(int width, int height);

    void onInfo(int mediaListenerCode, int buffingStart);
}
