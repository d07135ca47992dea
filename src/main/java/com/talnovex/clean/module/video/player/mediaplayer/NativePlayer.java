/*
 * Wraps Android's MediaPlayer behind the BaseMediaPlayer interface and keeps its own copy of the
 * player state in playerState. Public calls and MediaPlayer callbacks do little on the calling
 * thread besides an isOverState check. The MediaPlayer work, the state change and the listener
 * notifications run as tasks on the inherited executor, and most of those tasks re-check
 * playerState before acting. onPrepared either starts playback at once (prepareAndStart, with an
 * optional pending seek) or, in first-frame mode, starts it until onInfo reports rendering start,
 * after which MyHandler pauses it again. MyHandler also polls the position once a second into a
 * cached field, and releaseCore ends everything by releasing the player, clearing listeners and
 * shutting the executor down.
 */
package com.talnovex.clean.module.video.player.mediaplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceView;

import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.utils.ServerUrl;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

/**
 * Function:系统播放器
 */
public class NativePlayer extends BaseMediaPlayer
        implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {
    private static final String TAG = "NativePlayer";

    /**
     * Created in the constructor's executor task, so it stays null until that task has run; every
     * later use of it is also inside an executor task.
     */
    private MediaPlayer player;

    /**
     * Milliseconds from MediaPlayer.getDuration(), read in onPrepared; getDuration() returns 0
     * until the first preparation finishes.
     */
    private int duration = 0;
    /**
     * Cached by updateCurrentPos about once a second, so getCurrentPosition() can lag the real
     * position by up to that interval and reads 0 before the first poll.
     */
    private long currentPosition = 0;
    /**
     * Last percent passed to onBufferingUpdate; read by getBufferedPercentage() and by the
     * listener notification.
     */
    private int bufferedPercent = 0;
    /**
     * Kept only for getDataSource(). It is stored before the executor task runs, so it holds the
     * new value even if that task later finds the player not Idle and skips it.
     */
    private String dataSource;
    /**
     * Last surface handed to setSurface, returned by getSurface().
     */
    private Surface surface;
    /**
     * 是否准备开始播放
     */
    private boolean isPrepareAndStart = false;
    /**
     * 是否首帧视频解码模式
     */
    private boolean decodeFirstFrameTag = false;
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread constructing
     * this player, so its messages run there, not on the executor. The WeakReference keeps pending
     * delayed messages from holding the player alive.
     */
    private NativePlayer.MyHandler myHandler = new NativePlayer.MyHandler(new WeakReference<>(this));

    /**
     * Queues MediaPlayer creation and listener registration on the executor; the state starts as
     * Idle, and listeners registered by the time this task runs are told.
     */
    public NativePlayer() {
        executor.execute(() -> {
            player = new MediaPlayer();

            player.setOnPreparedListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnVideoSizeChangedListener(this);

            playerState = PlayerState.Idle;
            for (PlayerEventListener listener : eventListenerList) {
                listener.onPlayerState(playerState);
            }

            MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
        });
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Reports the size read from player inside the task to each listener.
        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    int videoWidth = player.getVideoWidth();
                    int videoHeight = player.getVideoHeight();
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onVideoSizeChanged(videoWidth, videoHeight);
                    }
                });
            } catch (Exception e) {
                MyLog.d(TAG, "Exception");
            }
        }
    }

    @Override
    public void setDecodeFirstFrame(boolean b) {
        // Turning first-frame mode off also cancels a pending PAUSE_FOR_FIRST_FRAME message, so a
        // rendering-start event that already fired cannot pause playback afterwards; turning it on
        // is read later by onPrepared and by MyHandler.
        decodeFirstFrameTag = b;
        MyLog.d(TAG, "playerId: " + playerId + " call setDecodeFirstFrame");
        if (!decodeFirstFrameTag) {
            myHandler.removeMessages(MyHandler.PAUSE_FOR_FIRST_FRAME);
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        // No use
        return null;
    }

    /**
     * Only logs; output for this player goes through setSurface.
     */
    @Override
    public void setSurfaceView(SurfaceView surfaceView) {
        MyLog.d(TAG, "playerId: " + playerId + " No support setSurfaceView ");
    }

    @Override
    public void setSurface(Surface surface) {
        MyLog.d(TAG, "playerId: " + playerId + " call setSurface");
        // Like the other public calls, it first asks isOverState on the calling thread and returns
        // without queuing anything when that holds.
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " setSurface in over state");
            return;
        }
        // Stored before queuing so getSurface() reflects it at once.
        this.surface = surface;

        // Tasks are queued only while the executor still accepts them; after releaseCore has shut
        // it down the call does nothing, and a RejectedExecutionException from a shutdown racing
        // this check is only logged.
        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Resetting before attaching the surface drops any data source already set and
                    // returns the state to Idle, so setDataSource and preparation must follow
                    // setSurface, not precede it.
                    player.reset();
                    playerState = PlayerState.Idle;
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onPlayerState(playerState);
                    }

                    player.setSurface(surface);

                    MyLog.d(TAG, "playerId: " + playerId + " setSurface");
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public void setDataSource(String dataSource) {
        MyLog.d(TAG, "playerId: " + playerId + " call setDataSource");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " setDataSource in over state");
            return;
        }

        // An empty source (per StringUtils.isEmpty) is reported as an error without touching the
        // player or storing the value.
        if (StringUtils.isEmpty(dataSource)) {
            if (!executor.isTerminated() && !executor.isShutdown()) {
                try {
                    executor.execute(() -> {
                        // Even this early rejection delivers the Error state and onError from the
                        // executor.
                        playerState = PlayerState.Error;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
                        }
                        for (PlayerEventListener listener : eventListenerList) {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    });
                } catch (RejectedExecutionException e) {
                    MyLog.d(TAG, "RejectedExecutionException");
                }
            }
            return;
        }

        this.dataSource = dataSource;

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Only an Idle player accepts a source; in any other state the request is
                    // logged and dropped, so reset() or setSurface() must run first when changing
                    // sources.
                    if (playerState == PlayerState.Idle) {
                        MyLog.d(TAG, "playerId: " + playerId + " setDataSource  current state: " + playerState);
                        try {
                            // 设置播放源
                            player.setDataSource(ServerUrl.resolve(dataSource));

                            playerState = PlayerState.Initialized;
                            for (PlayerEventListener listener : eventListenerList) {
                                listener.onPlayerState(playerState);
                            }
                            MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            playerState = PlayerState.Error;
                            for (PlayerEventListener listener : eventListenerList) {
                                listener.onPlayerState(playerState);
                            }
                            for (PlayerEventListener listener : eventListenerList) {
                                if (listener != null) {
                                    listener.onError();
                                }
                            }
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
    }

    @Override
    public void prepareAsync() {
        MyLog.d(TAG, "playerId: " + playerId + " call prepareAsync");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " prepareAsync in over state");
            return;
        }

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Preparation is accepted from Initialized or Stopped only; Stopped covers
                    // preparing again after stop().
                    if (playerState == PlayerState.Initialized || playerState == PlayerState.Stopped) {
                        MyLog.d(TAG, "playerId: " + playerId + " prepareAsync  current state: " + playerState);
                        try {
                            // 异步准备
                            player.prepareAsync();
                        } catch (IllegalStateException ise) {
                            MyLog.d(TAG, "playerId: " + playerId + " prepareAsync IllegalStateException error: " + MyLog.getStackTrace(ise));
                            release();
                            return;
                        }
                        // Preparing is set after the call returns; onPrepared later moves it to
                        // Prepared.
                        playerState = PlayerState.Preparing;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
                        }
                    } else {
                        MyLog.d(TAG, "playerId: " + playerId + " call prepareAsync state error: " + playerState);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    /**
     * 在异步准备完成后立即开始
     */
    @Override
    public void prepareAndStart() {
        MyLog.d(TAG, "playerId: " + playerId + " call prepareAndStart");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " prepareAndStart in over state");
            return;
        }

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    if (playerState == PlayerState.Initialized || playerState == PlayerState.Stopped) {
                        MyLog.d(TAG, "playerId: " + playerId + " prepareAndStart  current state: " + playerState);
                        // isPrepareAndStart tells onPrepared to start playback, and clearing
                        // decodeFirstFrameTag keeps the first-frame pause from stopping that
                        // playback.
                        isPrepareAndStart = true;
                        decodeFirstFrameTag = false;

                        try {
                            // 异步准备
                            player.prepareAsync();
                        } catch (IllegalStateException ise) {
                            MyLog.d(TAG, "playerId: " + playerId + " prepareAsync IllegalStateException error: " + MyLog.getStackTrace(ise));
                            release();
                            return;
                        }

                        // Drops any first-frame pause still queued on the handler from an earlier
                        // preparation.
                        myHandler.removeMessages(MyHandler.PAUSE_FOR_FIRST_FRAME);
                        playerState = PlayerState.Preparing;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
                        }
                    } else {
                        MyLog.d(TAG, "playerId: " + playerId + " call prepareAndStart state error: " + playerState);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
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
        // onPrepared consumes prepareSeekTime after starting playback, and only if it is above 0
        // and canSeek() allows. For example, prepareAndStart(15000) starts, queues seekTo(15000),
        // then resets the field to 0. If the state check in prepareAndStart() rejects the call,
        // the value stays set for a later preparation.
        prepareSeekTime = seekTime;
        prepareAndStart();
    }

    @Override
    public void setPreparedAndStart(boolean b) {
        MyLog.d(TAG, "playerId: " + playerId + " call setPreparedAndStart");
        // Setting false before onPrepared runs makes it stop at Prepared instead of starting;
        // setting true after onPrepared has run has no effect until the next preparation.
        isPrepareAndStart = b;
    }

    @Override
    public void start() {
        MyLog.d(TAG, "playerId: " + playerId + " call start");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " start in over state");
            return;
        }

        // The pending first-frame pause is removed here and again inside the task, because onInfo
        // may post it while this task waits in the executor queue.
        myHandler.removeMessages(MyHandler.PAUSE_FOR_FIRST_FRAME);

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Start is accepted from Prepared, Paused or PlaybackCompleted; in any other
                    // state, including Preparing, it only logs, which is why prepareAndStart
                    // exists for starting straight after preparation.
                    if (playerState == PlayerState.Prepared || playerState == PlayerState.Paused || playerState == PlayerState.PlaybackCompleted) {
                        MyLog.d(TAG, "playerId: " + playerId + " start  current state: " + playerState);
                        myHandler.removeMessages(MyHandler.PAUSE_FOR_FIRST_FRAME);
                        decodeFirstFrameTag = false;
                        player.start();
                        playerState = PlayerState.Started;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
                        }
                    } else {
                        MyLog.d(TAG, "playerId: " + playerId + " call start state error: " + playerState);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public void start(long seekTime) {
        MyLog.d(TAG, "playerId: " + playerId + " call start seek time : " + seekTime);
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " start seek in over state");
            return;
        }
        // Queues the start task and then the seek task; the seek is checked against canSeek() only
        // when its own task runs.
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

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Only a Started player pauses. A pause during Preparing is dropped, so it
                    // does not cancel a pending prepareAndStart.
                    if (playerState == PlayerState.Started) {
                        MyLog.d(TAG, "playerId: " + playerId + " pause  current state: " + playerState);
                        // 暂停播放
                        player.pause();
                        playerState = PlayerState.Paused;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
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
    }

    /**
     * Pause used by MyHandler after the first frame renders; it moves the state to Paused without
     * notifying listeners, so the last state they received is still Started.
     */
    private void pauseForFirstFrame() {
        MyLog.d(TAG, "playerId: " + playerId + " call pauseForFirstFrame ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " pauseForFirstFrame in over state");
            return;
        }

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    if (playerState == PlayerState.Started) {
                        MyLog.d(TAG, "playerId: " + playerId + " pauseForFirstFrame  current state: " + playerState);
                        // 暂停播放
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
    }

    @Override
    public void stop() {
        MyLog.d(TAG, "playerId: " + playerId + " call stop ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " stop in over state");
            return;
        }

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Stop is accepted from Started, PlaybackCompleted, Paused or Prepared; from
                    // Stopped, the next step is prepareAsync or prepareAndStart.
                    if (playerState == PlayerState.Started ||
                            playerState == PlayerState.PlaybackCompleted ||
                            playerState == PlayerState.Paused ||
                            playerState == PlayerState.Prepared) {
                        MyLog.d(TAG, "playerId: " + playerId + " stop  current state: " + playerState);
                        // 停止播放
                        player.stop();
                        playerState = PlayerState.Stopped;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
                        }
                    } else {
                        MyLog.d(TAG, "playerId: " + playerId + " call stop state error: " + playerState);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public void reset() {
        MyLog.d(TAG, "playerId: " + playerId + " call reset ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " reset in over state");
            return;
        }

        // Cleared on the caller thread, so an onPrepared task already queued ahead of the reset
        // task does not auto-start.
        isPrepareAndStart = false;

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    MyLog.d(TAG, "playerId: " + playerId + " reset  current state: " + playerState);
                    // 将播放组件重置到初始化状态
                    player.reset();
                    playerState = PlayerState.Idle;
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onPlayerState(playerState);
                    }
                    MyLog.d(TAG, "playerId: " + playerId + " reset player ");
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public void setLooping(boolean b) {
        MyLog.d(TAG, "playerId: " + playerId + " call setLooping ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " setLooping in over state");
            return;
        }

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Looping is applied in every state except End and Error.
                    if (playerState != PlayerState.End && playerState != PlayerState.Error) {
                        MyLog.d(TAG, "playerId: " + playerId + " setLooping  current state: " + playerState);
                        // 设置循环播放
                        player.setLooping(b);
                    } else {
                        MyLog.d(TAG, "playerId: " + playerId + " call setLooping state error: " + playerState);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public void release() {
        MyLog.d(TAG, "playerId: " + playerId + " call release ");
        // release and releaseCore do the same work in this class.
        releaseCore();
    }

    @Override
    public void releaseCore() {
        MyLog.d(TAG, "playerId: " + playerId + " call releaseCore ");
        // There is no isOverState check, so release can be requested from any state while the
        // executor still accepts tasks.
        if (!executor.isShutdown() && !executor.isTerminated()) {
            try {
                executor.execute(() -> {
                    MyLog.d(TAG, "playerId: " + playerId + " releaseCore  current state: " + playerState);
                    // 释放播放器组件
                    player.release();

                    // Listeners are told End before the list is cleared below, so this is the last
                    // state they receive.
                    playerState = PlayerState.End;
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onPlayerState(playerState);
                    }
                    // Removing all handler messages ends the once-a-second UPDATE_CURRENT_POS loop
                    // and any pending first-frame pause.
                    myHandler.removeCallbacksAndMessages(null);
                    eventListenerList.clear();
                    MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
                    // Shutting down from inside its own task lets already queued tasks still run,
                    // but every later call fails its isShutdown check and does nothing.
                    executor.shutdown();
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // Reads the cached state, so it turns true only once the start task or onPrepared has run,
        // not when start() is called.
        return playerState.equals(PlayerState.Started);
    }

    @Override
    public void seekTo(long l) {
        MyLog.d(TAG, "playerId: " + playerId + " call seekTo ");
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " seekTo in over state");
            return;
        }

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    if (canSeek()) {
                        MyLog.d(TAG, "playerId: " + playerId + " seekTo  current state: " + playerState);
                        // 调整播放进度（单位：毫秒）
                        player.seekTo((int) l);
                    } else {
                        MyLog.d(TAG, "playerId: " + playerId + " call seekTo state error: " + playerState);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public long getCurrentPosition() {
        return currentPosition;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public boolean getDecodeFistFrame() {
        // No use
        return false;
    }

    @Override
    public void setPlayMultiple(float multiple) {
        // Playback speed is not applied; the call only logs.
        MyLog.d(TAG, "NO support getBufferedPercentage");
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercent;
    }

    @Override
    public long getTcpSeed() {
        // No use
        return 0;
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
        // Arrives as a MediaPlayer callback; the work moves onto the executor like the public
        // commands.
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " onPrepared in over state");
            return;
        }

        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Starts the position poll: the first UPDATE_CURRENT_POS fires after 1000 ms,
                    // and MyHandler reschedules it every 1000 ms until releaseCore removes it.
                    myHandler.sendEmptyMessageDelayed(MyHandler.UPDATE_CURRENT_POS, 1000);

                    MyLog.d(TAG, "playerId: " + playerId + " getDuration  current state: " + playerState);
                    duration = player.getDuration();

                    playerState = PlayerState.Prepared;
                    MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState + " isPrepareAndStart: " + isPrepareAndStart);
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onPlayerState(playerState);
                    }

                    // Listeners get the Prepared state and onPrepared before the branch below
                    // decides whether to start.
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onPrepared();
                    }

                    // 在异步准备完成后立即开始
                    if (isPrepareAndStart) {
                        // prepareAndStart path: start at once, clear both flags so the next
                        // preparation waits for an explicit request, then apply any pending seek.
                        MyLog.d(TAG, "playerId: " + playerId + " isPrepareAndStart start  current state: " + playerState);
                        player.start();

                        playerState = PlayerState.Started;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
                        }

                        isPrepareAndStart = false;
                        decodeFirstFrameTag = false;
                        // seekTo queues a separate task, so the seek runs after this task
                        // finishes.
                        if (prepareSeekTime > 0 && canSeek()) {
                            seekTo(prepareSeekTime);
                            prepareSeekTime = 0;
                        }
                    } else if (decodeFirstFrameTag) {
                        // First-frame path: playback starts only so a frame is rendered, and
                        // onInfo's rendering-start event then posts the pause that stops it.
                        // decodeFirstFrameTag stays set until MyHandler handles that pause.
                        MyLog.d(TAG, "playerId: " + playerId + " start for decode first frame current state: " + playerState);
                        player.start();

                        playerState = PlayerState.Started;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
                        }
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The percent is stored on the callback thread; the task reads the field when it runs, so
        // listeners get the latest value at that time.
        bufferedPercent = percent;
        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onBufferedPercentage(bufferedPercent);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onInfo(what, extra);
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }

        MyLog.d(TAG, "playerId: " + playerId + " onInfo: " + what + " " + extra);
        // Rendering start triggers the first-frame pause. It is posted with a 2 ms delay, and
        // MyHandler acts on it only if decodeFirstFrameTag is still set, so start() or
        // setDecodeFirstFrame(false) in between cancels it.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            myHandler.sendEmptyMessageDelayed(MyHandler.PAUSE_FOR_FIRST_FRAME, 2);
        }

        // Returning true marks every info event as handled.
        return true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        MyLog.d(TAG, "onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (!executor.isTerminated() && !executor.isShutdown()) {
            try {
                executor.execute(() -> {
                    // Here the over-state check runs inside the task, when the completion is
                    // handled, not when the callback arrives.
                    if (isOverState()) {
                        MyLog.d(TAG, "playerId: " + playerId + " onCompletion in over state");
                        return;
                    }
                    playerState = PlayerState.PlaybackCompleted;
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onPlayerState(playerState);
                    }
                    for (PlayerEventListener listener : eventListenerList) {
                        listener.onCompletion();
                    }
                });
            } catch (RejectedExecutionException e) {
                MyLog.d(TAG, "RejectedExecutionException");
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true here and in the branches below tells MediaPlayer the error was handled;
        // the false at the end lets MediaPlayer go on to call onCompletion.
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " onError in over state");
            return true;
        }
        MyLog.d(TAG, "playerId: " + playerId + " onPlayerError: " + what + " : " + extra);
        MyLog.d(TAG, "playerId: " + playerId + " onPlayerError current playerState: " + playerState);
        // what == -2 is only logged and then falls through to the generic error handling below.
        if (what == -2) {
            MyLog.d(TAG, "No player !!!");
        } else if (what == -38) {
            // 通知监听者重试
            if (!executor.isTerminated() && !executor.isShutdown()) {
                // what == -38 leaves the state unchanged: each listener is asked to retry, and the
                // error is reported as handled.
                try {
                    executor.execute(() -> {
                        for (PlayerEventListener listener : eventListenerList) {
                            if (listener != null) {
                                listener.onRetry();
                            }
                        }
                    });
                } catch (RejectedExecutionException e) {
                    MyLog.d(TAG, "RejectedExecutionException");
                }
            }
            return true;
        }

        // A player already in Error or End does not report again, so listeners get onError once
        // per failure.
        if (playerState != PlayerState.Error && playerState != PlayerState.End) {
            MyLog.d(TAG, "playerId: " + playerId + " PlayerState: " + playerState);
            if (!executor.isTerminated() && !executor.isShutdown()) {
                try {
                    executor.execute(() -> {
                        playerState = PlayerState.Error;
                        for (PlayerEventListener listener : eventListenerList) {
                            listener.onPlayerState(playerState);
                        }
                        for (PlayerEventListener listener : eventListenerList) {
                            if (listener != null) {
                                listener.onError();
                            }
                        }
                    });
                } catch (RejectedExecutionException e) {
                    MyLog.d(TAG, "RejectedExecutionException");
                }
            }
        } else {
            MyLog.d(TAG, "playerId: " + playerId + " repeat call onError");
            return true;
        }

        return false;
    }

    /**
     * Called from MyHandler on its looper. The read of player happens on the executor and only
     * when isSafeStatus() allows it; otherwise currentPosition keeps its last value.
     */
    private void updateCurrentPos() {
        if (isOverState()) {
            MyLog.d(TAG, "playerId: " + playerId + " updateCurrentPos in over state");
            return;
        }

        if (!executor.isTerminated() && !executor.isShutdown()) {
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
    }

    /**
     * Runs on the Looper of the thread that created the NativePlayer and drives the two timed
     * actions, the first-frame pause and the position poll.
     */
    private static class MyHandler extends Handler {
        /**
         * SurfaceTexture
         * 首帧解码展示暂停
         */
        static final int PAUSE_FOR_FIRST_FRAME = 0;
        /**
         * 更新当前播放位置
         */
        static final int UPDATE_CURRENT_POS = 1;
        private WeakReference<NativePlayer> weakReference;

        MyHandler(WeakReference<NativePlayer> reference) {
            weakReference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // A collected player just drops the message, and the position loop stops because
                // nothing reschedules it.
                NativePlayer nativePlayer = weakReference.get();
                if (nativePlayer != null) {
                    if (msg.what == PAUSE_FOR_FIRST_FRAME) {
                        // The flag is re-checked at delivery time; clearing it right after pausing
                        // means a later rendering-start event does not pause again.
                        if (nativePlayer.decodeFirstFrameTag) {
                            MyLog.d(TAG, "playerId: " + weakReference.get().playerId + " PAUSE_FOR_FIRST_FRAME ");
                            nativePlayer.pauseForFirstFrame();
                            nativePlayer.decodeFirstFrameTag = false;
                        }
                    } else if (msg.what == UPDATE_CURRENT_POS) {
                        nativePlayer.updateCurrentPos();
                        // Rescheduling after each poll keeps a 1000 ms cycle going until
                        // releaseCore removes all messages.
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
}
