/*
 * Plays one video inside a TextureView and drives a progress bar, a loading spinner and centred
 * scaling from the player's events. start() is the entry point. A URL with the cloud prefix first
 * goes through a server expiry query. That query either hands off to setDataSource() or shows
 * wakeTip and queries again every 5 seconds. Any other URL goes straight to setDataSource().
 * Player callbacks post what/arg messages to MyHandler, which calls back into the fragment through
 * a weak reference. initUrl() must run before start(), and onPause() releases the player, so a
 * later start() builds a fresh one.
 */
package com.talnovex.CleanSpirit.module.video.player;

import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.module.video.player.mediaplayer.NativePlayer;
import com.talnovex.CleanSpirit.module.video.player.mediaplayer.PlayerEventListener;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Registers itself both as the texture listener and as the player's event listener, so surface and
 * playback callbacks arrive on this one instance.
 */
public class VideoFragment extends Fragment implements TextureView.SurfaceTextureListener,
        PlayerEventListener {

    private static final String TAG = VideoFragment.class.getSimpleName();

    private NativePlayer nativePlayer;
    private ProgressBar progressBar;

    private TextView wakeTip;

    private String url;

    private TextureView textureView;
    /**
     * Null until onSurfaceTextureAvailable; setDataSource() keeps rescheduling itself until this
     * is set.
     */
    private SurfaceTexture surface;

    private MKLoader loader;

    private MyHandler myHandler;

    /**
     * The part of url after the cloud prefix, kept so that a RETRY message can repeat the expiry
     * query without recomputing it.
     */
    private String cloudPath;

    /**
     * Built with the no-argument Handler constructor in onCreateView, so it is bound to the main
     * looper and every case below runs on the main thread. Holding the fragment weakly stops
     * delayed messages from keeping it alive. If the reference has been cleared, get() returns
     * null and the catch block absorbs the resulting exception.
     */
    public static class MyHandler extends Handler {

        static final int UPDATE_VIDEO_SIZE = 1;
        static final int UPDATE_PROGRESS = 2;
        static final int SET_PROGRESS_MAX = 3;
        static final int START_LOADING = 4;
        static final int END_LOADING = 5;
        static final int RETRY = 6;
        static final int SET_DATA_SOURCE = 7;

        private WeakReference<VideoFragment> fragment;

        MyHandler(WeakReference<VideoFragment> videoFragment) {
            fragment = videoFragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == UPDATE_VIDEO_SIZE) {
                    fragment.get().updateTextureViewSizeCenter(msg.arg1, msg.arg2);
                } else if (msg.what == SET_PROGRESS_MAX) {
                    fragment.get().setProgressBarMax();
                } else if (msg.what == UPDATE_PROGRESS) {
                    // Reschedules itself every second. Removing any queued tick first keeps
                    // exactly one pending, so a second setDataSource() cannot double the refresh
                    // rate.
                    fragment.get().updateProgress();
                    removeMessages(UPDATE_PROGRESS);
                    sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
                } else if (msg.what == START_LOADING) {
                    fragment.get().updateLoading(View.VISIBLE);
                } else if (msg.what == END_LOADING) {
                    fragment.get().updateLoading(View.GONE);
                } else if (msg.what == RETRY) {
                    MyLog.d(TAG, "retry video");
                    fragment.get().isExpired(fragment.get().cloudPath);
                } else if (msg.what == SET_DATA_SOURCE) {
                    fragment.get().setDataSource();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * start() calls startsWith on url, so this must have been called with a non-null value
     * beforehand.
     */
    public void initUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateView ");
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // A new handler for each view. The lifecycle methods below clear its queue, which stops
        // the progress loop, the expiry polling and the surface-wait retries together.
        myHandler = new MyHandler(new WeakReference<>(this));
        textureView = view.findViewById(R.id.texture_view);
        textureView.setSurfaceTextureListener(this);
        loader = view.findViewById(R.id.app_loading);
        wakeTip = view.findViewById(R.id.wake_tip);
        progressBar = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MyLog.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.d(TAG, "onPause");
        // Releasing the player and nulling the field here means the next start() always constructs
        // a new NativePlayer. Clearing the handler afterwards stops ticks that would otherwise
        // read the released player.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (nativePlayer != null) {
            nativePlayer.release();
            nativePlayer = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    public void updateLoading(int visible) {
        loader.setVisibility(visible);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
        // Cancels an in-flight expiry query so its subscriber never touches views after they are
        // gone; clear() leaves the container usable for a later start().
        compositeDisposable.clear();
        MyLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        MyLog.d(TAG, "onSurfaceTextureAvailable");
        // onSurfaceTextureDestroyed returns false, which under the TextureView contract leaves
        // this texture to be released by the listener rather than by the view.
        this.surface = surface;
    }

    public void start() {
        // Cloud-backed videos are checked for expiry before playback
        if (url.startsWith("http://backup-cloud.files.example/")) {
            cloudPath = url.substring("http://backup-cloud.files.example/".length());
            isExpired(cloudPath);
        } else {
            setDataSource();
        }
    }

    private void setDataSource() {
        MyLog.d(TAG, "Set data source: " + url);
        // If start() runs before the texture exists, this retries every 500 ms until
        // onSurfaceTextureAvailable stores it or the handler queue is cleared.
        if (surface == null) {
            MyLog.d(TAG, "surface == null");
            if (myHandler != null) {
                myHandler.sendEmptyMessageDelayed(MyHandler.SET_DATA_SOURCE, 500);
            } else {
                MyLog.d(TAG, "myHandler == null");
            }
            return;
        } else {
            // A detached fragment has no view to render into, so playback is abandoned rather than
            // retried.
            if (isDetached()) {
                MyLog.d(TAG, "is Detached !!!!!1");
                return;
            }
        }
        nativePlayer = new NativePlayer();
        nativePlayer.setSurface(new Surface(surface));
        nativePlayer.addEventListener(this);
        nativePlayer.setDecodeFirstFrame(false);
        nativePlayer.setDataSource(url);
        MyLog.d(TAG, "prepareAndStart " + url);
        // Playback itself begins later, in onPrepared. The progress loop is started one second
        // from now and keeps itself going from then on.
        nativePlayer.prepareAndStart();
        if (myHandler != null) {
            myHandler.removeMessages(MyHandler.UPDATE_PROGRESS);
            myHandler.sendEmptyMessageDelayed(MyHandler.UPDATE_PROGRESS, 1000);
        }
    }

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Reads open_id from the local settings database and posts it with cloudPath; the reply
     * arrives on the main thread. Code 0 with data false starts playback. Code 0 with data true
     * shows wakeTip and the spinner and schedules RETRY, which calls this method again, so polling
     * continues every 5 s until the server reports the file as not expired. Code 0 with a
     * non-Boolean payload does nothing. Any other code shows a toast, and network errors are
     * dropped silently.
     */
    private void isExpired(String cloudPath) {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openId);
        map.put("cloudPath", cloudPath);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost(
                "http://www.app-host.example/cleaner-app/cloud/isExpired", JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(baseRet -> {
                    if (baseRet.getCode() == 0) {
                        if (baseRet.getData() instanceof Boolean) {
                            if (!(boolean) baseRet.getData()) {
                                MyLog.d(TAG, "File no expired !");
                                setDataSource();
                                // The spinner stays visible until onPrepared sends END_LOADING.
                                myHandler.sendEmptyMessage(MyHandler.START_LOADING);
                                wakeTip.setVisibility(View.GONE);
                            } else {
                                if (myHandler != null) {
                                    MyLog.d(TAG, "File is expired !");
                                    myHandler.sendEmptyMessage(MyHandler.START_LOADING);
                                    wakeTip.setVisibility(View.VISIBLE);
                                    myHandler.sendEmptyMessageDelayed(MyHandler.RETRY, 5000);
                                }
                            }
                        }
                    } else {
                        Toasty.error(MyApplication.getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
                    }
                }, (Throwable throwable) -> {

                }));
    }

    @Override
    public void onVideoSizeChanged(int videoWidth, int videoHeight) {
        // Width and height travel in arg1 and arg2 so the resize runs on the handler's main-thread
        // queue.
        Message msg = Message.obtain();
        msg.what = MyHandler.UPDATE_VIDEO_SIZE;
        msg.arg1 = videoWidth;
        msg.arg2 = videoHeight;
        if (myHandler != null) {
            myHandler.sendMessage(msg);
        }
    }

    /**
     * By default a TextureView stretches the frame to fill the view. The preScale undoes that
     * stretch, the preTranslate centres the frame at its natural size, and the postScale fits it
     * by the smaller ratio around the view centre. Example: a 1080x1920 view with a 1920x1080
     * video gives rateWidth 0.5625 and rateHeight about 1.78. The scale is 0.5625, so the image is
     * 1080x607.5, centred with bars above and below.
     */
    private void updateTextureViewSizeCenter(int mVideoWidth, int mVideoHeight) {
        int containerWidth = textureView.getWidth();
        int containerHeight = textureView.getHeight();

        float rateWidth = 1.0f * containerWidth / mVideoWidth;
        float rateHeight = 1.0f * containerHeight / mVideoHeight;

        Matrix transformMatrix = new Matrix();

        transformMatrix.preTranslate(((containerWidth - mVideoWidth) / 2.0f), ((containerHeight - mVideoHeight) / 2.0f));

        transformMatrix.preScale(mVideoWidth / (float) textureView.getWidth(), mVideoHeight / (float) containerHeight);

        if (rateWidth >= rateHeight) {

            transformMatrix.postScale(rateHeight, rateHeight, 1.0f * containerWidth / 2, 1.0f * containerHeight / 2);

        } else {
            transformMatrix.postScale(rateWidth, rateWidth, 1.0f * containerWidth / 2, 1.0f * containerHeight / 2);

        }
        // Called from the handler on the main thread, so this Handler also posts to the main
        // looper and applies the transform on the next message cycle.
        new Handler().post(() -> {
            textureView.setTransform(transformMatrix);
            textureView.postInvalidate();
        });
    }

    private void setProgressBarMax() {
        if (nativePlayer.isSafeStatus()) {
            // The cast applies to getDuration() before the division, so the result is whole
            // seconds; 95500 ms becomes 95.
            int max = (int) nativePlayer.getDuration() / 1000;
            MyLog.d(TAG, "progressBar.setMax:  " + max);
            progressBar.setMax(max);
        } else {
            MyLog.d(TAG, "call setProgressBarMax on un safe status");
        }

    }

    /**
     * Does anything only when isSafeStatus() reports true, and otherwise just logs the player
     * state. The maximum is reset on every tick, so a duration that becomes known late is still
     * picked up.
     */
    private void updateProgress() {
        if (nativePlayer.isSafeStatus()) {
            int totalDuration = (int) nativePlayer.getDuration() / 1000;
            int currentPosition = (int) nativePlayer.getCurrentPosition() / 1000;
            int percentage = nativePlayer.getBufferedPercentage();
            // The secondary bar is the buffered share of the total in seconds; 40% of 95 s gives
            // 38.
            int secondProgress = (int) ((percentage / 100.0f) * totalDuration);
            progressBar.setMax(totalDuration);
            progressBar.setProgress(currentPosition);
            progressBar.setSecondaryProgress(secondProgress);
        } else {
            MyLog.d(TAG, "updateProgress FAIL " + nativePlayer.getCurrentState());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onBufferedPercentage(int percentage) {

    }

    @Override
    public void onPrepared() {
        // Hides the spinner that start() or isExpired() showed, then starts the prepared player.
        if (myHandler != null) {
            myHandler.sendEmptyMessage(MyHandler.END_LOADING);
        }
        nativePlayer.start();
    }

    @Override
    public void onInfo(int code, int extra) {
        // 701: buffering started, 702: buffering ended
        if (code == 701) {
            // Routed through the handler like every other view change, so spinner updates run on
            // the main thread.
            myHandler.sendEmptyMessage(MyHandler.START_LOADING);
        } else if (code == 702) {
            myHandler.sendEmptyMessage(MyHandler.END_LOADING);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onCompletion() {
        // Restarting from position 0 on completion makes the video loop endlessly while the
        // fragment is active.
        nativePlayer.start(0L);
    }

    @Override
    public void onRetry() {

    }
}
