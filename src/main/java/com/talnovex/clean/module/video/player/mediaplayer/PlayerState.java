package com.talnovex.clean.module.video.player.mediaplayer;

/**
 * 播放状态
 */
public enum PlayerState {
    /**
     * Order matters: BaseMediaPlayer compares ordinals, so reordering or inserting entries changes
     * canSeek and isSafeStatus.
     */
    Idle,//初始状态
    Initialized,//初始化过状态
    Preparing,//准备中
    Prepared,//准备好状态
    Started,//视频播放中
    Paused,//暂停状态
    Stopped,//停止状态
    PlaybackCompleted,//播放完成状态
    End,//播放生命周期结束
    Error,//播放错误
}
