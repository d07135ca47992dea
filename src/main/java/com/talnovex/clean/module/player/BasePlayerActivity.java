/*
 * Plays a single video, given as a path or URL in the VIDEO_URL extra, in a VideoView with an
 * overlay holding a play/pause button, a seek bar, a time label and a menu button. Tapping the
 * video or the page reveals the overlay, and MyHandler hides it again four seconds later. From
 * onPrepared onward, MyHandler also refreshes the seek bar and time label once a second. Pausing
 * and completion leave the overlay showing. onDestroy and playback errors drop all pending handler
 * messages. Subclasses hook in through onMore and onError.
 */
package com.talnovex.clean.module.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.StringUtils;
import com.talnovex.clean.widget.BaseActivity.BaseActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BasePlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final String TAG = "BasePlayerActivity";
    public static final String HIDE_MENU = "HIDE_MENU";
    public static final String VIDEO_URL = "video_url";
    private VideoView videoView;
    private RelativeLayout controlLayout;
    private TextView timeTxt;
    private SeekBar seekBar;
    protected String videourl;
    private Button playBtn;
    /**
     * The handler is bound to the thread that builds the activity. The weak reference keeps
     * delayed messages from holding the activity alive.
     */
    private MyHandler myHandler = new MyHandler(new WeakReference<>(this));
    private MKLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_player);
        videourl = getIntent().getStringExtra(VIDEO_URL);
        // An empty or missing URL ends the screen before any view is looked up.
        if (StringUtils.isEmpty(videourl)) {
            Toast.makeText(this, getString(R.string.video_file_bad), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        videoView = findViewById(R.id.video_view);
        seekBar = findViewById(R.id.seek_bar);
        videoView.setVideoPath(videourl);
        timeTxt = findViewById(R.id.time);
        controlLayout = findViewById(R.id.controller);
        loader = findViewById(R.id.app_loading);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                MyLog.d(TAG, "onProgressChanged: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seek bar units are milliseconds, because onPrepared sets its max to the
                // duration. Releasing a drag while paused moves the thumb but not the playback
                // position.
                if (videoView.isPlaying()) {
                    videoView.seekTo(seekBar.getProgress());
                }
            }
        });
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // VideoView defers the start until the player is prepared, so it can be called right after
        // the path is set.
        videoView.start();

        videoView.setOnClickListener((view) -> {
            int duration = videoView.getDuration();
            MyLog.d(TAG, "setOnClickListener " + duration);
            // getDuration is not positive until the video is prepared, so earlier taps do nothing.
            // A tap only reveals the overlay and never hides it.
            if (duration > 0 && controlLayout.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
                LayoutAnimationController controller = new LayoutAnimationController(animation);
                controlLayout.setLayoutAnimation(controller);
                controlLayout.setVisibility(View.VISIBLE);
                myHandler.sendEmptyMessageDelayed(MyHandler.HIDE_CONTROL, 4000);
            }
        });

        findViewById(R.id.root_layout).setOnClickListener((view) -> {
            int duration = videoView.getDuration();
            MyLog.d(TAG, "setOnClickListener " + duration);
           if (duration > 0 && controlLayout.getVisibility() == View.GONE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
                LayoutAnimationController controller = new LayoutAnimationController(animation);
                controlLayout.setLayoutAnimation(controller);
                controlLayout.setVisibility(View.VISIBLE);
                myHandler.sendEmptyMessageDelayed(MyHandler.HIDE_CONTROL, 4000);
            }
        });

        playBtn = findViewById(R.id.play_btn);
        playBtn.setBackgroundResource(R.mipmap.biz_video_play);
        playBtn.setOnClickListener((view) -> {
            MyLog.d(TAG, "onClick");
            // Pausing cancels the pending auto-hide, so the overlay stays up. Resuming schedules a
            // fresh four-second hide.
            if (videoView.isPlaying()) {
                playBtn.setBackgroundResource(R.mipmap.biz_video_play);
                videoView.pause();
                myHandler.removeMessages(MyHandler.HIDE_CONTROL);
            } else {
                playBtn.setBackgroundResource(R.mipmap.biz_video_pause);
                videoView.start();
                myHandler.sendEmptyMessageDelayed(MyHandler.HIDE_CONTROL, 4000);
            }
        });

        View more = findViewById(R.id.more);
        // HIDE_MENU only hides the button. Its click handler is still set.
        if (getIntent().getBooleanExtra(HIDE_MENU, false)) {
            more.setVisibility(View.GONE);
        }
        more.setOnClickListener((view) -> {
            MyLog.d(TAG, "more");
            onMore();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused here. The overlay is left showing, with no auto-hide
        // pending.
        if (videoView.isPlaying()) {
            playBtn.setBackgroundResource(R.mipmap.biz_video_play);
            videoView.pause();
            controlLayout.setVisibility(View.VISIBLE);
            myHandler.removeMessages(MyHandler.HIDE_CONTROL);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop and any pending hide, so no message runs against a finished
        // activity.
        myHandler.removeCallbacksAndMessages(null);
        // the views are not set up when onCreate finished early without a video url
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPress() {
        // Delegates to the standard Activity back handling.
        super.onBackPressed();
    }

    private void updateSeekBar() {
        int currentPosition = videoView.getCurrentPosition();
        seekBar.setProgress(currentPosition);
        timeTxt.setText(getPlayTime(currentPosition, videoView.getDuration()));
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MyLog.d(TAG, "onPrepared");
        int duration = videoView.getDuration();
        seekBar.setMax(duration);
        timeTxt.setText(getPlayTime(0, duration));
        // Starts the once-a-second refresh loop. MyHandler re-sends the message after each update.
        myHandler.sendEmptyMessageDelayed(MyHandler.UPDATE_SEEK_BAR, 1000);
        playBtn.setBackgroundResource(R.mipmap.biz_video_pause);
        loader.setVisibility(View.GONE);
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                MyLog.d(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                MyLog.d(TAG, "MEDIA_INFO_NOT_SEEKABLE");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                MyLog.d(TAG, "MEDIA_INFO_BUFFERING_START");
                loader.setVisibility(View.VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                MyLog.d(TAG, "MEDIA_INFO_BUFFERING_END");
                loader.setVisibility(View.GONE);
                break;
        }
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        MyLog.d(TAG, "onCompletion");
        int duration = videoView.getDuration();
        seekBar.setMax(duration);
        playBtn.setBackgroundResource(R.mipmap.biz_video_play);
        // The overlay is shown at the end with the play icon, and the refresh loop keeps its
        // schedule.
        controlLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        MyLog.d(TAG, "onCompletion");
        videoView.stopPlayback();
        myHandler.removeCallbacksAndMessages(null);
        onError();
        // Returning true marks the error as handled, so MediaPlayer does not then call the
        // completion listener.
        return true;
    }

    private String formatPlayTime(long milliseconds) {
        // Hours appear only from one hour up. For example, 65000 ms gives 01:05 and 3725000 ms
        // gives 1:02:05.
        SimpleDateFormat format = new SimpleDateFormat(milliseconds >= 3600000 ? "H:mm:ss" : "mm:ss");
        // a duration, not a wall-clock time, so no zone offset may be applied
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(milliseconds));
    }

    private String getPlayTime(int current, int duration) {
        // Zero or negative values show as 00:00. For example, current 0 and duration 65000 give
        // 00:00/01:05.
        return (current > 0 ? formatPlayTime(current) : "00:00") + "/" + (duration > 0 ? formatPlayTime(duration) : "00:00");
    }

    /**
     * Called after playback has been stopped because of an error. It is empty here so that
     * subclasses can override it.
     */
    public void onError() {

    }

    /**
     * Called when the menu button is tapped. It is empty here.
     */
    public void onMore() {

    }

    private static class MyHandler extends Handler {
        private static final int UPDATE_SEEK_BAR = 100;
        /**
         * Defined from UPDATE_SEEK_BAR so that the two message codes stay distinct.
         */
        private static final int HIDE_CONTROL = UPDATE_SEEK_BAR + 1;
        private WeakReference<BasePlayerActivity> activityWeakReference;

        private MyHandler(WeakReference<BasePlayerActivity> activity) {
            this.activityWeakReference = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, get() returns null and the resulting exception
            // is caught here. For UPDATE_SEEK_BAR, the re-send is then skipped, which ends the
            // refresh loop.
            try {
                switch (msg.what) {
                    case HIDE_CONTROL:
                        activityWeakReference.get().controlLayout.setVisibility(View.GONE);
                        break;
                    case UPDATE_SEEK_BAR:
                        activityWeakReference.get().updateSeekBar();
                        sendEmptyMessageDelayed(UPDATE_SEEK_BAR, 1000);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    }
}
