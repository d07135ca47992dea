/*
 * Plays one video, whose path arrives in the VIDEO_URL extra, in a VideoView under an overlay of a
 * play/pause button, a seek bar, a time text and a loading spinner. The MediaPlayer listener
 * callbacks drive the overlay: preparation sets the seek bar range and starts a once-a-second
 * position refresh, buffering toggles the spinner, and completion or pause shows the controls.
 * MyHandler carries the timed work, both the refresh loop and hiding the controls four seconds
 * after they are shown or play resumes. Subclasses can override onMore and onError, which are
 * empty here.
 */
package com.talnovex.CleanSpirit.module.player;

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
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.StringUtils;
import com.talnovex.CleanSpirit.widget.BaseActivity.BaseActivity;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BasePlayerActivity extends BaseActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private final String TAG = BasePlayerActivity.class.getSimpleName();
    public final static String VIDEO_URL = "video_url";
    /**
     * When the intent's boolean extra of this name is true, the more button is hidden.
     */
    public final static String HIDE_MENU = "HIDE_MENU";
    private VideoView videoView;
    private SeekBar seekBar;
    protected String videourl;
    private MKLoader loader;
    private Button playBtn;
    private RelativeLayout controlLayout;
    private TextView timeTxt;
    /**
     * The handler reaches the activity only through a weak reference, so delayed messages queued
     * on it do not hold the activity itself.
     */
    private MyHandler myHandler = new MyHandler(new WeakReference<>(this));

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_base_player);
        videourl = getIntent().getStringExtra(VIDEO_URL);
        // Without a video path there is nothing to play, so the activity shows a toast and
        // finishes before any view field is set.
        if(StringUtils.isEmpty(videourl)){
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

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                MyLog.d(TAG, "onProgressChanged: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            // Progress is in milliseconds because the max is set to the duration in onPrepared; a
            // drag ends in a seek only while playing, so a drag made while paused is not applied.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if(videoView.isPlaying()){
                    videoView.seekTo(seekBar.getProgress());
                }

            }
        });
        videoView.setOnPreparedListener(this);
        videoView.setOnInfoListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        // VideoView keeps this request and begins playing once the player is prepared.
        videoView.start();
        // A tap shows the controls only after the player reports a positive duration and only
        // while they are hidden; each such tap queues a HIDE_CONTROL message for four seconds
        // later, and taps while they are visible do nothing.
        videoView.setOnClickListener(v ->
        {
                int duration = videoView.getDuration();
                MyLog.d(TAG, "setOnClickListener " + duration);
                if (duration > 0)
                {
                    if (controlLayout.getVisibility() == View.GONE)
                    {
                        Animation mShowAction = AnimationUtils.loadAnimation(BasePlayerActivity.this, R.anim.bottom_in);
                        LayoutAnimationController controller = new LayoutAnimationController(mShowAction);
                        controlLayout.setLayoutAnimation(controller);
                        controlLayout.setVisibility(View.VISIBLE);
                        myHandler.sendEmptyMessageDelayed(MyHandler.HIDE_CONTROL, 4 * 1000);
                    }
                }
            });


        // Tapping outside the video behaves the same way as tapping the video.
        findViewById(R.id.root_layout).setOnClickListener(v -> {
            int duration = videoView.getDuration();
            MyLog.d(TAG, "setOnClickListener " + duration);
            if (duration > 0)
            {
                if (controlLayout.getVisibility() == View.GONE)
                {
                    Animation mShowAction = AnimationUtils.loadAnimation(BasePlayerActivity.this, R.anim.bottom_in);
                    LayoutAnimationController controller = new LayoutAnimationController(mShowAction);
                    controlLayout.setLayoutAnimation(controller);
                    controlLayout.setVisibility(View.VISIBLE);
                    myHandler.sendEmptyMessageDelayed(MyHandler.HIDE_CONTROL, 4 * 1000);
                }
            }
        });

        playBtn = findViewById(R.id.play_btn);
        playBtn.setBackgroundResource(R.mipmap.biz_video_play);
        playBtn.setOnClickListener(v ->
                {
                    MyLog.d(TAG, "onClick");
                    // Pausing cancels the pending hide so the controls stay up while stopped;
                    // resuming schedules a new hide four seconds on.
                    if (videoView.isPlaying())
                    {
                        playBtn.setBackgroundResource(R.mipmap.biz_video_play);
                        videoView.pause();
                        myHandler.removeMessages(MyHandler.HIDE_CONTROL);
                    } else
                    {
                        playBtn.setBackgroundResource(R.mipmap.biz_video_pause);
                        videoView.start();
                        myHandler.sendEmptyMessageDelayed(MyHandler.HIDE_CONTROL, 4 * 1000);
                    }
                });


        View moreView = findViewById(R.id.more);
        boolean hideMenu = getIntent().getBooleanExtra(HIDE_MENU, false);
        if(hideMenu){
            moreView.setVisibility(View.GONE);
        }
        moreView.setOnClickListener(v -> {
                MyLog.d(TAG, "more");
                onMore();
            });
    }

    public void onMore(){

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen pauses a playing video and leaves the controls visible with no hide
        // pending, so they show the paused state on return.
        if (videoView.isPlaying())
        {
            playBtn.setBackgroundResource(R.mipmap.biz_video_play);
            videoView.pause();
            controlLayout.setVisibility(View.VISIBLE);
            myHandler.removeMessages(MyHandler.HIDE_CONTROL);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removing every message ends the self-reposting seek bar loop as well as any pending
        // hide.
        myHandler.removeCallbacksAndMessages(null);
        // videoView is never set when onCreate finished early without a video url
        if (videoView != null)
        {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onBackPress()
    {
        super.onBackPressed();
    }

    private void updateSeekBar()
    {
        // Called once a second from MyHandler; position and duration are milliseconds, the same
        // unit as the seek bar range.
        int position = videoView.getCurrentPosition();
        seekBar.setProgress(position);
        timeTxt.setText(getPlayTime(position, videoView.getDuration()));
    }


    /**
     * Runs the timed UI work on the looper of the thread that created it, which for this field
     * initializer is the activity's main thread. UPDATE_SEEK_BAR refreshes the position and
     * reposts itself every second until removed; HIDE_CONTROL hides the overlay once.
     */
    private static class MyHandler extends Handler
    {
        private final static int UPDATE_SEEK_BAR = 100;
        private final static int HIDE_CONTROL = 101;
        private WeakReference<BasePlayerActivity> activityWeakReference;

        private MyHandler(WeakReference<BasePlayerActivity> activityWeakReference)
        {
            this.activityWeakReference = activityWeakReference;
        }

        /**
         * Any exception while handling, such as from a cleared activity reference, is printed and
         * not rethrown; an UPDATE_SEEK_BAR that fails this way is not reposted, which ends the
         * loop.
         */
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {
                    case UPDATE_SEEK_BAR:
                        activityWeakReference.get().updateSeekBar();
                        MyHandler.this.sendEmptyMessageDelayed(UPDATE_SEEK_BAR, 1000);
                        break;
                    case HIDE_CONTROL:
                        activityWeakReference.get().controlLayout.setVisibility(View.GONE);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            super.handleMessage(msg);
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp)
    {
        MyLog.d(TAG, "onPrepared");
        int duration = videoView.getDuration();
        seekBar.setMax(duration);
        timeTxt.setText(getPlayTime(0, duration));
        myHandler.sendEmptyMessageDelayed(MyHandler.UPDATE_SEEK_BAR, 1000);
        playBtn.setBackgroundResource(R.mipmap.biz_video_pause);
        loader.setVisibility(View.GONE);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
        switch (what)
        {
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
        // Returning false reports these info events as not handled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        MyLog.d(TAG, "onCompletion");
        // The refresh loop keeps running after completion; only the button and the controls change
        // here.
        int duration = videoView.getDuration();
        seekBar.setMax(duration);
        playBtn.setBackgroundResource(R.mipmap.biz_video_play);
        controlLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
        MyLog.d(TAG, "onCompletion");
        videoView.stopPlayback();
        myHandler.removeCallbacksAndMessages(null);
        onError();
        // Returning true marks the error as handled, so the player does not go on to call
        // onCompletion; all queued messages, including the refresh loop, are removed first and the
        // onError hook then runs for subclasses.
        return true;
    }

    public void onError(){

    }

    private String formatPlayTime(long seconds)
    {
        // Positions are milliseconds from the player; hours are shown only when present, so
        // 3,725,000 ms shows as 1:02:05.
        long totalSeconds = seconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long secs = totalSeconds % 60;
        String bar = hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%02d:%02d", minutes, secs);
        return bar;
    }

    /**
     * Non-positive values show as 00:00; for example position 65,000 and duration 3,725,000 give
     * "01:05/1:02:05", since 65 seconds has no hour part and formatPlayTime pads minutes and
     * seconds to two digits.
     */
    private String getPlayTime(int position, int duration)
    {
        String playTime = position > 0 ? formatPlayTime(position) : "00:00";
        String durationTime = duration > 0 ? formatPlayTime(duration) : "00:00";
        return playTime + "/" + durationTime;
    }

}
