/*
 * Drives an Android MediaPlayer behind the BaseMediaPlayer interface, tracking its life cycle in
 * the inherited playerState and reporting state changes to the registered listeners. Most public
 * calls and MediaPlayer callbacks first check isOverState and whether the executor is still open,
 * then queue a task that checks the current state, calls MediaPlayer and notifies listeners, so
 * the caller's thread never touches the native player directly. The usual path is setSurface
 * (which resets to Idle), setDataSource (Idle to Initialized), prepareAsync or prepareAndStart (to
 * Preparing), then onPrepared (to Prepared and possibly Started), with start, pause, stop, seekTo
 * and reset in between. releaseCore ends in End and shuts the executor down. A Handler on the
 * constructing thread's looper polls the position once a second and times the brief
 * play-then-pause that shows a first frame.
 */
package com.talnovex.CleanSpirit.module.video.player.mediaplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceView;

import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.StringUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * The MediaPlayer callbacks implemented here do not change state on the callback thread; apart
 * from a few cached fields, they hand their work to the same executor that the public calls use.
 */
public class NativePlayer extends BaseMediaPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = NativePlayer.class.getSimpleName();

    private MediaPlayer player;
    private Surface surface;
    private String dataSource;
    /**
     * When true, onPrepared starts playback right after preparing and then clears the flag;
     * prepareAndStart sets it, and reset or setPreparedAndStart can clear it.
     */
    private boolean isPrepareAndStart = false;
    /**
     * Asks onPrepared to start playback so a frame renders; the PAUSE_FOR_FIRST_FRAME message then
     * pauses it again while this flag is still true. Any path that clears it cancels that pause.
     */
    private boolean decodeFirstFrameTag = false;
    private int bufferedPercent = 0;
    private int duration = 0;
    /**
     * Cached copy refreshed by the one-second polling loop, so getCurrentPosition can lag playback
     * by up to about a second.
     */
    private long currentPosition = 0;
    private MyHandler myHandler;

    public NativePlayer() {
        // The Handler is created on the calling thread, so that thread must have a Looper; the
        // WeakReference lets pending delayed messages run without keeping this player reachable.
        this.myHandler = new MyHandler(new WeakReference<NativePlayer>(this));
        // The MediaPlayer is built inside an executor task rather than here, so the player field
        // stays null until that task has run; listener notification for Idle happens there too.
        executor.execute(() -> {
            player = new MediaPlayer();
            player.setOnPreparedListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnVideoSizeChangedListener(this);
            playerState = PlayerState.Idle;
            for (PlayerEventListener l : eventListenerList) {
                l.onPlayerState(playerState);
            }
            MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
        });
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // This guard and the RejectedExecutionException catch recur throughout: the check skips
        // submission once releaseCore has shut the executor down, and the catch covers a shutdown
        // that lands between the check and execute.
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                // The width and height are read back from the player inside the task instead of
                // using the callback's arguments.
                int width1 = player.getVideoWidth();
                int height1 = player.getVideoHeight();
                for (PlayerEventListener l : eventListenerList) {
                    l.onVideoSizeChanged(width1, height1);
                }
            });
        } catch (Exception e) {
            MyLog.d(TAG, "Exception");
        }
    }

    @Override
    public void setDecodeFirstFrame(boolean isDecodeFirst) {
        // Clearing the flag also drops any queued first-frame pause, so a rendering start already
        // seen will not pause playback.
        decodeFirstFrameTag = isDecodeFirst;
        MyLog.d(TAG, "playerId: " + playerId + " call setDecodeFirstFrame");
        if (!decodeFirstFrameTag) {
            myHandler.removeMessages(MyHandler.PAUSE_FOR_FIRST_FRAME);
        }
    }

    @Override
    public void setSurfaceView(SurfaceView view) {
        MyLog.d(TAG, "playerId: " + playerId + " No support setSurfaceView ");
    }

    @Override
    public void setSurface(Surface surface) {
        MyLog.d(TAG, "playerId: " + playerId + " call setSurface");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " setSurface in over state");
            return;
        }
        // The surface is stored before the executor check, so getSurface returns it even when no
        // task is queued.
        this.surface = surface;
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            // MediaPlayer is reset before the surface is attached, which drops any data source and
            // preparation already done; setDataSource and a prepare call must follow setSurface,
            // since setDataSource only acts from Idle.
            executor.execute(() -> {
                player.reset();
                playerState = PlayerState.Idle;
                for (PlayerEventListener l : eventListenerList) {
                    l.onPlayerState(playerState);
                }
                player.setSurface(surface);
                MyLog.d(TAG, "playerId: " + playerId + " setSurface");
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void setDataSource(String dataSource) {
        MyLog.d(TAG, "playerId: " + playerId + " call setDataSource");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " setDataSource in over state");
            return;
        }
        // An empty source is not passed to MediaPlayer; listeners get Error and onError through
        // the queue, and dataSource keeps its previous value.
        if (StringUtils.isEmpty(dataSource)) {
            if (executor.isTerminated() || executor.isShutdown()) {
                return;
            }
            try {
                executor.execute(() -> {
                    playerState = PlayerState.Error;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                    for (PlayerEventListener l : eventListenerList) {
                        if (l != null) {
                            l.onError();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
            return;
        }
        this.dataSource = dataSource;
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                // MediaPlayer accepts a data source only in Idle, so any other state only logs;
                // call reset or setSurface first to return to Idle.
                if (playerState == PlayerState.Idle) {
                    MyLog.d(TAG, "playerId: " + playerId + " setDataSource  current state: " + playerState);
                    try {
                        player.setDataSource(dataSource);
                        playerState = PlayerState.Initialized;
                        for (PlayerEventListener l : eventListenerList) {
                            l.onPlayerState(playerState);
                        }
                        MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
                    } catch (IOException e) {
                        e.printStackTrace();
                        playerState = PlayerState.Error;
                        for (PlayerEventListener l : eventListenerList) {
                            l.onPlayerState(playerState);
                        }
                        for (PlayerEventListener l : eventListenerList) {
                            if (l != null) {
                                l.onError();
                            }
                        }
                        // On an IOException the native player is released inside this task without
                        // going through releaseCore, so playerState stays Error and the executor
                        // stays open.
                        player.release();
                        MyLog.d(TAG, "playerId: " + playerId + " etDataSource error ");
                    }
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " call setDataSource state error: " + playerState);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void prepareAsync() {
        MyLog.d(TAG, "playerId: " + playerId + " call prepareAsync");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " prepareAsync in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                // Preparing is allowed from Initialized, or from Stopped after stop; the state
                // only becomes Prepared later, when onPrepared's task runs.
                if (playerState == PlayerState.Initialized || playerState == PlayerState.Stopped) {
                    MyLog.d(TAG, "playerId: " + playerId + " prepareAsync  current state: " + playerState);
                    try {
                        player.prepareAsync();
                    } catch (IllegalStateException e) {
                        MyLog.d(TAG, "playerId: " + playerId + " prepareAsync IllegalStateException error: " + MyLog.getStackTrace(e));
                        // release only queues the releaseCore task behind this one, so teardown
                        // happens after this task returns.
                        release();
                        return;
                    }
                    playerState = PlayerState.Preparing;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " call prepareAsync state error: " + playerState);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void prepareAndStart() {
        MyLog.d(TAG, "playerId: " + playerId + " call prepareAndStart");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " prepareAndStart in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                if (playerState == PlayerState.Initialized || playerState == PlayerState.Stopped) {
                    MyLog.d(TAG, "playerId: " + playerId + " prepareAndStart  current state: " + playerState);
                    // Setting isPrepareAndStart and clearing decodeFirstFrameTag makes onPrepared
                    // take its auto-start branch instead of the first-frame branch.
                    isPrepareAndStart = true;
                    decodeFirstFrameTag = false;
                    try {
                        player.prepareAsync();
                    } catch (IllegalStateException e) {
                        MyLog.d(TAG, "playerId: " + playerId + " prepareAsync IllegalStateException error: " + MyLog.getStackTrace(e));
                        release();
                        return;
                    }
                    // Dropping a pending first-frame pause keeps a rendering-start message from an
                    // earlier playback from pausing the new one.
                    myHandler.removeMessages(MyHandler.PAUSE_FOR_FIRST_FRAME);
                    playerState = PlayerState.Preparing;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " call prepareAndStart state error: " + playerState);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void prepareAndStart(long seekTime) {
        MyLog.d(TAG, "playerId: " + playerId + " call prepareAndStart seek time: " + seekTime);
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " prepareAndStart in over state");
            return;
        }
        MyLog.d(TAG, "playerId: " + playerId + " prepareAndStart seek to " + seekTime);
        // The seek time is kept in the inherited prepareSeekTime and applied by onPrepared after
        // it starts playback; if prepareAndStart's state check fails, the value stays stored for a
        // later prepare.
        this.prepareSeekTime = seekTime;
        prepareAndStart();
    }

    @Override
    public void setPreparedAndStart(boolean isPreparedAndStart) {
        MyLog.d(TAG, "playerId: " + playerId + " call setPreparedAndStart");
        // Only flips the flag on the caller's thread; it takes effect if it is still set when
        // onPrepared's task runs.
        isPrepareAndStart = isPreparedAndStart;
    }

    @Override
    public void start() {
        MyLog.d(TAG, "playerId: " + playerId + " call start");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " start in over state");
            return;
        }
        // The pending first-frame pause is removed here on the caller's thread and again inside
        // the task, so one posted in between is also dropped.
        myHandler.removeMessages(MyHandler.PAUSE_FOR_FIRST_FRAME);
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                // Starting is allowed from Prepared, Paused or PlaybackCompleted; from
                // PlaybackCompleted MediaPlayer plays again from the beginning.
                if (playerState == PlayerState.Prepared || playerState == PlayerState.Paused || playerState == PlayerState.PlaybackCompleted) {
                    MyLog.d(TAG, "playerId: " + playerId + " start  current state: " + playerState);
                    myHandler.removeMessages(MyHandler.PAUSE_FOR_FIRST_FRAME);
                    decodeFirstFrameTag = false;
                    player.start();
                    playerState = PlayerState.Started;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " call start state error: " + playerState);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void start(long seekTime) {
        MyLog.d(TAG, "playerId: " + playerId + " call start seek time : " + seekTime);
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " start seek in over state");
            return;
        }
        // Both calls only queue tasks: start first, then the seek, whose canSeek check is made
        // when its task runs, not now.
        start();
        seekTo(seekTime);
    }

    @Override
    public void pause() {
        MyLog.d(TAG, "playerId: " + playerId + " call pause ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " pause in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                if (playerState == PlayerState.Started) {
                    MyLog.d(TAG, "playerId: " + playerId + " pause  current state: " + playerState);
                    player.pause();
                    playerState = PlayerState.Paused;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                    MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " call pause state error: " + playerState);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    /**
     * Unlike pause, this changes playerState to Paused without notifying listeners, so listeners
     * keep Started as the last reported state.
     */
    private void pauseForFirstFrame() {
        MyLog.d(TAG, "playerId: " + playerId + " call pauseForFirstFrame ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " pauseForFirstFrame in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                if (playerState == PlayerState.Started) {
                    MyLog.d(TAG, "playerId: " + playerId + " pauseForFirstFrame  current state: " + playerState);
                    player.pause();
                    playerState = PlayerState.Paused;
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " call pauseForFirstFrame state error: " + playerState);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void stop() {
        MyLog.d(TAG, "playerId: " + playerId + " call stop ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " stop in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                // Stop is accepted from any state in which MediaPlayer has prepared media; from
                // Stopped the player must be prepared again before it can start.
                if (playerState == PlayerState.Started  ||
                        playerState == PlayerState.PlaybackCompleted ||
                        playerState == PlayerState.Paused || playerState == PlayerState.Prepared) {
                    MyLog.d(TAG, "playerId: " + playerId + " stop  current state: " + playerState);
                    player.stop();
                    playerState = PlayerState.Stopped;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " call stop state error: " + playerState);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void reset() {
        MyLog.d(TAG, "playerId: " + playerId + " call reset ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " reset in over state");
            return;
        }
        // Cleared on the caller's thread so that a queued onPrepared task does not auto-start
        // media this reset discards.
        isPrepareAndStart = false;
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            // Reset runs from any state that passed isOverState, with no check of playerState, and
            // always reports Idle.
            executor.execute(() -> {
                MyLog.d(TAG, "playerId: " + playerId + " reset  current state: " + playerState);
                player.reset();
                playerState = PlayerState.Idle;
                for (PlayerEventListener l : eventListenerList) {
                    l.onPlayerState(playerState);
                }
                MyLog.d(TAG, "playerId: " + playerId + " reset player ");
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        MyLog.d(TAG, "playerId: " + playerId + " call setLooping ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " setLooping in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                // Looping may be set in every state except End and Error.
                if (playerState == PlayerState.End || playerState == PlayerState.Error) {
                    MyLog.d(TAG, "playerId: " + playerId + " call setLooping state error: " + playerState);
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " setLooping  current state: " + playerState);
                    player.setLooping(isLooping);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void release() {
        MyLog.d(TAG, "playerId: " + playerId + " call release ");
        releaseCore();
    }

    @Override
    public void releaseCore() {
        MyLog.d(TAG, "playerId: " + playerId + " call releaseCore ");
        // There is no isOverState check here, so release works in every state as long as the
        // executor is still open.
        if (!executor.isShutdown() && !executor.isTerminated()) {
            try {
                executor.execute(() -> {
                    MyLog.d(TAG, "playerId: " + playerId + " releaseCore  current state: " + playerState);
                    // Order matters: listeners hear End before they are removed, removing all
                    // handler messages stops the one-second polling loop and any pending
                    // first-frame pause, and shutdown is last, so later calls see a shut-down
                    // executor and return early.
                    player.release();
                    playerState = PlayerState.End;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                    myHandler.removeCallbacksAndMessages(null);
                    eventListenerList.clear();
                    MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
                    executor.shutdown();
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // Reads the state most recently written by an executor task; it does not query
        // MediaPlayer.
        return playerState.equals(PlayerState.Started);
    }

    @Override
    public void seekTo(long position) {
        MyLog.d(TAG, "playerId: " + playerId + " call seekTo ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " seekTo in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                if (canSeek()) {
                    MyLog.d(TAG, "playerId: " + playerId + " seekTo  current state: " + playerState);
                    // MediaPlayer.seekTo takes milliseconds as an int, so the narrowing cast wraps
                    // values above Integer.MAX_VALUE: 2147483648 becomes -2147483648.
                    player.seekTo((int) position);
                } else {
                    MyLog.d(TAG, "playerId: " + playerId + " call seekTo state error: " + playerState);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public long getDuration() {
        // Zero until onPrepared's task stores the duration MediaPlayer reports.
        return duration;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public void setPlayMultiple(float speed) {
        // Playback speed is not changed; the call only logs.
        MyLog.d(TAG, "NO support getBufferedPercentage");
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public boolean isPrepareAndStart() {
        return isPrepareAndStart;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " onPrepared in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                // Starts the position polling loop; MyHandler re-posts the message every 1000 ms
                // until releaseCore removes all messages.
                myHandler.sendEmptyMessageDelayed(MyHandler.UPDATE_CURRENT_POS, 1000);
                MyLog.d(TAG, "playerId: " + playerId + " getDuration  current state: " + playerState);
                duration = player.getDuration();
                playerState = PlayerState.Prepared;
                MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState + " isPrepareAndStart: " + isPrepareAndStart);
                for (PlayerEventListener l : eventListenerList) {
                    l.onPlayerState(playerState);
                }
                // Listeners hear Prepared and onPrepared before any automatic start, so they see
                // Started as a separate later notification.
                for (PlayerEventListener l : eventListenerList) {
                    l.onPrepared();
                }
                if (isPrepareAndStart) {
                    MyLog.d(TAG, "playerId: " + playerId + " isPrepareAndStart start  current state: " + playerState);
                    player.start();
                    playerState = PlayerState.Started;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                    isPrepareAndStart = false;
                    decodeFirstFrameTag = false;
                    // seekTo called here queues another task that checks canSeek again when it
                    // runs; prepareSeekTime is cleared only when the seek is queued. For example,
                    // after prepareAndStart(5000) the player starts, then seeks to 5000 ms.
                    if (prepareSeekTime > 0 && canSeek()) {
                        seekTo(prepareSeekTime);
                        prepareSeekTime = 0;
                    }
                } else if (decodeFirstFrameTag) {
                    MyLog.d(TAG, "playerId: " + playerId + " start for decode first frame current state: " + playerState);
                    player.start();
                    playerState = PlayerState.Started;
                    for (PlayerEventListener l : eventListenerList) {
                        l.onPlayerState(playerState);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percentage is stored on the callback thread before the guard, so
        // getBufferedPercentage updates even after shutdown.
        bufferedPercent = percent;
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                for (PlayerEventListener l : eventListenerList) {
                    l.onBufferedPercentage(bufferedPercent);
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Every info event goes to the listeners; the first-frame handling below runs whether or
        // not the executor is still open.
        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    for (PlayerEventListener l : eventListenerList) {
                        l.onInfo(what, extra);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
        MyLog.d(TAG, "playerId: " + playerId + " onInfo: " + what + " " + extra);
        if (what == MediaPlayer.MEDIA_INFO_RENDERING_START) {
            // Schedules the first-frame pause 2 ms after rendering starts; MyHandler acts on it
            // only if decodeFirstFrameTag is still true then, so start and prepareAndStart can
            // cancel it by clearing the flag.
            myHandler.sendEmptyMessageDelayed(MyHandler.PAUSE_FOR_FIRST_FRAME, 2);
        }
        // Returning true marks the info event as handled.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        MyLog.d(TAG, "onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                // PlaybackCompleted is a state from which start, stop and seekTo remain usable.
                playerState = PlayerState.PlaybackCompleted;
                for (PlayerEventListener l : eventListenerList) {
                    l.onPlayerState(playerState);
                }
                for (PlayerEventListener l : eventListenerList) {
                    l.onCompletion();
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " onError in over state");
            return true;
        }
        MyLog.d(TAG, "playerId: " + playerId + " onPlayerError: " + what + " : " + extra);
        MyLog.d(TAG, "playerId: " + playerId + " onPlayerError current playerState: " + playerState);
        // Code -2 is only logged here and then falls through to the normal error path below; code
        // -38 is treated separately.
        if (what == -2) {
            MyLog.d(TAG, "No player !!!");
        } else  if (what == -38) {
            // For -38 listeners get onRetry instead of an Error state, and the method returns
            // without changing playerState.
            if (executor.isTerminated() || executor.isShutdown()) {
                return true;
            }
            try {
                executor.execute(() -> {
                    for (PlayerEventListener l : eventListenerList) {
                        if (l != null) {
                            l.onRetry();
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
            return true;
        }
        // A second error while already in Error or End is ignored, so listeners get onError at
        // most once until the state leaves Error.
        if (playerState == PlayerState.Error || playerState == PlayerState.End) {
            MyLog.d(TAG, "playerId: " + playerId + " repeat call onError");
            return true;
        }
        MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
        if (executor.isTerminated() || executor.isShutdown()) {
            // With the executor gone, false is returned and no listener is notified.
            return false;
        }
        try {
            executor.execute(() -> {
                playerState = PlayerState.Error;
                for (PlayerEventListener l : eventListenerList) {
                    l.onPlayerState(playerState);
                }
                for (PlayerEventListener l : eventListenerList) {
                    if (l != null) {
                        l.onError();
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion and listeners do not see PlaybackCompleted after Error.
        return true;
    }

    /**
     * Runs from MyHandler's polling; the read happens in an executor task, and only when the
     * inherited isSafeStatus check passes, so currentPosition keeps its last value otherwise.
     */
    private void updateCurrentPos() {
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " updateCurrentPos in over state");
            return;
        }
        if (executor.isTerminated() || executor.isShutdown()) {
            return;
        }
        try {
            executor.execute(() -> {
                if (isSafeStatus()) {
                    currentPosition = player.getCurrentPosition();
                }
            });
        } catch (RejectedExecutionException e) {
            MyLog.d(TAG, "RejectedExecutionException");
        }
    }

    /**
     * Static with a WeakReference so queued messages do not hold the player; both message kinds
     * only queue work back onto the player's executor.
     */
    private static class MyHandler extends Handler {
        static final int PAUSE_FOR_FIRST_FRAME = 0;
        static final int UPDATE_CURRENT_POS = 1;


        private WeakReference<NativePlayer> weakReference;

        MyHandler(WeakReference<NativePlayer> reference) {
            weakReference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                NativePlayer player = weakReference.get();
                if (player != null) {
                    // The flag is cleared right after queuing the pause, so a second
                    // rendering-start message in the same playback does nothing.
                    if (msg.what == PAUSE_FOR_FIRST_FRAME) {
                        if (player.decodeFirstFrameTag) {
                            MyLog.d(TAG, "playerId: " + weakReference.get().playerId + " PAUSE_FOR_FIRST_FRAME ");
                            player.pauseForFirstFrame();
                            player.decodeFirstFrameTag = false;
                        }
                    } else if (msg.what == UPDATE_CURRENT_POS) {
                        player.updateCurrentPos();
                        // Re-posting after each update keeps the one-second poll running; only
                        // removeCallbacksAndMessages in releaseCore ends it.
                        sendEmptyMessageDelayed(UPDATE_CURRENT_POS, 1000);
                    }
                } else {
                    MyLog.d(TAG, "exoPlayer is null !");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean getDecodeFistFrame() {
        // Always reports false, whatever decodeFirstFrameTag holds.
        return false;
    }

    @Override
    public SurfaceView getSurfaceView() {
        // No SurfaceView is kept, since setSurfaceView only logs; callers get null.
        return null;
    }

    @Override
    public long getTcpSeed() {
        // Always returns 0.
        return 0;
    }
}
