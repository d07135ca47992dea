/*
 * Defines the common base for video player back ends. Subclasses implement the abstract playback,
 * surface and data-source calls and keep playerState current. The base class answers state queries
 * from that field and holds the registered event listeners. Listener additions and removals are
 * queued on one single-thread executor, so they take effect in call order but after the calling
 * method has returned. The state checks compare PlayerState ordinals, so they depend on the order
 * in which that enum declares its constants.
 */
package com.talnovex.clean.module.video.player.mediaplayer;

import android.view.Surface;
import android.view.SurfaceView;

import com.talnovex.clean.utils.MyLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseMediaPlayer {
    private final String TAG = "BaseMediaPlayer";
    /**
     * These three codes carry the same values as the like-named info codes of
     * android.media.MediaPlayer.
     */
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /**
     * Taken as the current time in milliseconds modulo 1000, so the id lies in 0 to 999.
     */
    int playerId = (int) (System.currentTimeMillis() % 1000);

    /**
     * Wrapped with Collections.synchronizedList so single add or remove calls are synchronized;
     * iterating still requires holding the list's own lock, as removeEventListener does.
     */
    List<PlayerEventListener> eventListenerList = Collections.synchronizedList(new ArrayList<>());
    PlayerState playerState = PlayerState.Idle; //播放器状态

    protected boolean canTryError;//错误时，是否可以重新尝试播放
    protected long prepareSeekTime = 0;//初始播放位置,默认从头开始

    ExecutorService executor = Executors.newSingleThreadExecutor();

    public BaseMediaPlayer() {

    }

    public int getPlayerId() {
        return playerId;
    }

    /**
     * Returns the same list object the class uses, so callers that iterate it should synchronize
     * on it.
     */
    public List<PlayerEventListener> getEventListenerList() {
        return eventListenerList;
    }

    public void addEventListener(PlayerEventListener playerEventListener) {
        executor.execute(() -> {
            eventListenerList.add(playerEventListener);
            MyLog.d(TAG, "current listener num: " + eventListenerList.size());
        });
    }

    public void removeEventListener(PlayerEventListener playerEventListener) {
        // Once the executor has been shut down, removal is skipped silently instead of submitting
        // a task.
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }
        executor.execute(() -> {
            // Iterating a synchronized list requires holding its monitor; only the first listener
            // equal to the argument is removed, so a listener added twice stays registered once.
            synchronized (eventListenerList) {
                Iterator<PlayerEventListener> iterator = eventListenerList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().equals(playerEventListener)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        });
    }

    public abstract SurfaceView getSurfaceView();
    public abstract void setSurfaceView(SurfaceView surfaceView);

    public abstract Surface getSurface();

    public abstract void setSurface(Surface surface);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void start(long startPosition);

    public abstract void pause();

    public abstract void stop();

    public abstract void reset();

    public abstract void release();

    public abstract void releaseCore();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract void seekTo(long msec);

    public abstract void setLooping(boolean isLooping);

    public abstract boolean isPlaying();

    public abstract int getBufferedPercentage();

    public abstract void setDataSource(String videoUrl);

    public abstract String getDataSource();

    public abstract void setPlayMultiple(float multiple);

    public abstract void setDecodeFirstFrame(boolean decodeFirstFrame);

    public abstract boolean getDecodeFistFrame();

    public abstract void prepareAndStart(long startPosition);

    public abstract void prepareAndStart();

    public abstract boolean isPrepareAndStart();

    public abstract void setPreparedAndStart(boolean preparedAndStart);

    public abstract long getTcpSeed();

    public boolean canSeek() {
        // True only for Prepared, Started and Stopped: PlaybackCompleted and later states fail the
        // upper bound, and Paused is excluded explicitly.
        return playerState.ordinal() >= PlayerState.Prepared.ordinal() &&
                playerState.ordinal() < PlayerState.PlaybackCompleted.ordinal() &&
                playerState.ordinal() != PlayerState.Paused.ordinal();
    }

    public PlayerState getCurrentState() {
        return playerState;
    }

    public boolean isSafeStatus() {
        int currStatus = getCurrentState().ordinal();
        // Accepts Prepared through PlaybackCompleted; End and Error lie at or past the bound.
        if (currStatus >= PlayerState.Prepared.ordinal() &&
                currStatus < PlayerState.End.ordinal()) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isOverState() {
        if (playerState == PlayerState.End || playerState == PlayerState.Error) {
            return true;
        }
        return false;
    }
}
