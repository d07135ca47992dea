/*
 * Plays one video inside a page: the owner calls initUrl and then start. start either hands the
 * url straight to a NativePlayer or, for cloud-prefixed urls, first asks the backup server whether
 * the stored file has expired, playing it or retrying every 5 seconds. The player can only be
 * built once the TextureView's SurfaceTexture has been captured, so setDataSource polls every 500
 * ms until the surface exists. MyHandler carries UI work back onto the main looper: loader
 * visibility, the once-per-second progress refresh, video resizing, expiry retries and deferred
 * setup. onPause releases the player, cancels requests and drops every queued handler message.
 */
package com.talnovex.clean.module.video.player;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.tuyenmonkey.mkloader.MKLoader;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.module.video.player.mediaplayer.NativePlayer;
import com.talnovex.clean.module.video.player.mediaplayer.PlayerEventListener;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoFragment extends Fragment implements
        TextureView.SurfaceTextureListener, PlayerEventListener {
    private static final String TAG = VideoFragment.class.getSimpleName();

    // Videos under this prefix are cloud backups and are checked for expiry before playback
    private static final String CLOUD_URL_PREFIX = "http://media-bucket.example/";

    /**
     * Null until setDataSource builds it, and set back to null after onPause releases it.
     */
    private NativePlayer nativePlayer;
    private String url;
    /**
     * The part of url after the cloud prefix; sent to the expiry check and reused by the RETRY
     * message and by onResume.
     */
    private String cloudPath;
    /** The key a cloud file is stored with (0: none). */
    private int key;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Subscription of the latest expiry request, held apart from the composite so onPause can tell
     * whether it is still running.
     */
    private Disposable expiryDisposable;
    /**
     * Set in onPause when an expiry request was cancelled before it finished, so onResume sends it
     * again.
     */
    private boolean expiryCheckPending;

    private TextureView textureView;
    private MKLoader loader;
    private ProgressBar progressBar;
    private TextView wakeTip;
    private MyHandler myHandler;
    /**
     * Captured in onSurfaceTextureAvailable; setDataSource waits until this is non-null.
     */
    private SurfaceTexture surface;

    /**
     * Leaves key unchanged, so a fresh fragment set up this way plays with key 0. Must be called
     * before start, which reads url without a null check.
     */
    public void initUrl(String url) {
        this.url = url;
    }

    public void initUrl(String url, int key) {
        this.url = url;
        this.key = key;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MyLog.d(TAG, "onCreateView ");

        View view = inflater.inflate(R.layout.fragment_video, container, false);
        // The handler holds the fragment only weakly, so delayed messages do not keep it alive. It
        // binds to the main looper because onCreateView runs on the main thread.
        myHandler = new MyHandler(new WeakReference<>(this));

        textureView = view.findViewById(R.id.texture_view);
        // Registering the listener here is what makes onSurfaceTextureAvailable deliver the
        // surface that setDataSource needs.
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
        // Reissues the expiry check that onPause cancelled, using the cloudPath saved by start.
        if (expiryCheckPending) {
            expiryCheckPending = false;
            isExpired(cloudPath);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MyLog.d(TAG, "onPause");
        // Must be read before clear(), because clearing disposes expiryDisposable and it would
        // then look finished.
        expiryCheckPending = expiryDisposable != null && !expiryDisposable.isDisposed();
        compositeDisposable.clear();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if(nativePlayer != null) {
            nativePlayer.release();
            nativePlayer = null;
        }

        // Removing every message stops the self-rescheduling progress loop and any pending RETRY
        // or SET_DATA_SOURCE, which would otherwise keep running while paused.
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

    /**
     * Takes a View visibility constant; MyHandler calls it for START_LOADING and END_LOADING.
     */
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
        MyLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        MyLog.d(TAG, "onSurfaceTextureAvailable");

        this.surface = surface;
    }

    /**
     * Example: a url made of the cloud prefix followed by videos/a.mp4 gives cloudPath
     * videos/a.mp4, and it plays only after the server reports it unexpired. Any other url plays
     * at once. A null url throws here.
     */
    public void start() {
        if (!url.startsWith(CLOUD_URL_PREFIX)) {
            setDataSource();
        } else {
            cloudPath = url.substring(CLOUD_URL_PREFIX.length());
            isExpired(cloudPath);
        }
    }

    private void setDataSource() {
        MyLog.d(TAG, "Set data source: " + url);

        // 为了小概率情况下surface为null
        if (surface == null) {
            MyLog.d(TAG, "surface == null");
            if (myHandler != null) {
                // Polling: each SET_DATA_SOURCE message re-enters this method, so it repeats every
                // 500 ms until the surface arrives or onPause clears the queue.
                myHandler.sendEmptyMessageDelayed(MyHandler.SET_DATA_SOURCE, 500);
            } else {
                MyLog.d(TAG, "myHandler == null");
            }
            return;
        }
        // Player creation is skipped once the fragment is detached.
        if (VideoFragment.this.isDetached()) {
            MyLog.d(TAG, "is Detached !!!!!1");
            return;
        }
        nativePlayer = new NativePlayer();
        nativePlayer.setSurface(new Surface(surface));
        nativePlayer.addEventListener(VideoFragment.this);
        nativePlayer.setDecodeFirstFrame(false);
        // The player receives the url returned by CloudUrlHelper for url and key, not the raw url.
        nativePlayer.setDataSource(CloudUrlHelper.getInstance().getDecryptUrl(url, key));
        MyLog.d(TAG, "prepareAndStart " + url);
        nativePlayer.prepareAndStart();

        if (myHandler != null) {
            // Removing first keeps a single progress loop even when setDataSource runs more than
            // once.
            myHandler.removeMessages(MyHandler.UPDATE_PROGRESS);
            myHandler.sendEmptyMessageDelayed(MyHandler.UPDATE_PROGRESS, 1000);
        }
    }

    private void isExpired(final String path) {
        // Clearing cancels an earlier expiry request, and anything else in the composite, so only
        // the newest answer is acted on.
        compositeDisposable.clear();
        // The stored open_id setting is sent to the server together with the cloud path.
        String openid = SqLiteProxy.instance().queryString2(
                "app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        Map<String, Object> map = new HashMap<>();
        map.put("openId", openid);
        map.put("cloudPath", path);
        String json = JSON.toJSONString(map);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost(
                "https://www.cloud-backup.example/cleaner-app/cloud/isExpired",
                json,
                BaseRet.class
        );
        // The request runs on the app thread pool and the answer is handled on the main thread,
        // where the views may be touched.
        compositeDisposable.add(expiryDisposable = observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                            // A non-zero code shows the download-failure toast; a zero code whose
                            // data is not a Boolean does nothing.
                            if (ret.getCode() == 0) {
                                if (ret.getData() instanceof Boolean) {
                                    boolean expired = (boolean) ret.getData();
                                    // Unexpired: start playback now and show the loader until
                                    // onPrepared hides it.
                                    if (!expired) {
                                        MyLog.d(TAG, "File no expired !");
                                        setDataSource();
                                        myHandler.sendEmptyMessage(MyHandler.START_LOADING);
                                        wakeTip.setVisibility(View.GONE);
                                    } else {
                                        // Expired: keep the loader and the wake tip visible, and
                                        // ask again in 5 seconds through RETRY, which calls this
                                        // method with the same cloudPath.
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
                        },
                        throwable -> {
                        })
        );
    }

    @Override
    public void onVideoSizeChanged(int w, int h) {
        // Width and height travel in arg1 and arg2, so the resize runs on the handler's main
        // looper rather than on the caller's thread.
        Message message = Message.obtain();
        message.what = MyHandler.UPDATE_VIDEO_SIZE;
        message.arg1 = w;
        message.arg2 = h;

        if (myHandler != null) {
            myHandler.sendMessage(message);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Fits the video inside the view at its own aspect ratio, centred. Example with a 1080x1920
     * view and a 1920x1080 video: scaleX is 0.5625 and scaleY about 1.78. The pre steps turn the
     * stretched frame back into a 1920x1080 area centred on the view. postScale then applies the
     * smaller factor, 0.5625, around the view centre, which gives 1080x607.5 with bands above and
     * below.
     */
    private void updateTextureViewSizeCenter(int videoWidth, int videoHeight) {
        int width = textureView.getWidth();
        int height = textureView.getHeight();

        float scaleX = (float) width / (float) videoWidth;
        float scaleY = (float) height / (float) videoHeight;

        Matrix matrix = new Matrix();
        //第1步:把视频区移动到View区,使两者中心点重合.
        matrix.preTranslate((width - videoWidth) / 2f, (height - videoHeight) / 2f);
        //第2步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来.
        matrix.preScale(videoWidth / (float) textureView.getWidth(), videoHeight / (float) height);
        //第3步,等比例放大或缩小,直到视频区的一边和View一边相等.如果另一边和view的一边不相等，则留下空隙
        if (scaleX >= scaleY) {
            matrix.postScale(scaleY, scaleY, width / 2f, height / 2f);
        } else {
            matrix.postScale(scaleX, scaleX, width / 2f, height / 2f);
        }
        // Posting defers applying the matrix to a later turn of this thread's looper.
        new Handler().post(() -> {
            textureView.setTransform(matrix);
            textureView.postInvalidate();
        });
    }

    /**
     * Sets the bar's maximum to the player duration divided by 1000, only while the player reports
     * a safe state.
     */
    private void setProgressBarMax() {
        if (nativePlayer.isSafeStatus()) {
            // The int cast happens before the division, so a duration of 90500 gives a maximum of
            // 90.
            int totalMs = (int) nativePlayer.getDuration() / 1000;
            MyLog.d(TAG, "progressBar.setMax:  " + totalMs);

            progressBar.setMax(totalMs);
        } else {
            MyLog.d(TAG, "call setProgressBarMax on un safe status");
        }
    }

    /**
     * Called every second by the UPDATE_PROGRESS loop. Duration, position and buffer all use one
     * unit, the player's value divided by 1000.
     */
    private void updateProgress() {
        if (nativePlayer.isSafeStatus()) {
            int totalMs = (int) nativePlayer.getDuration() / 1000;
            int progressMs = (int) nativePlayer.getCurrentPosition() / 1000;
            // The buffered amount is scaled onto the same range: 40 percent of a 90-unit duration
            // gives 36 as secondary progress.
            int bufferMs = (int) (nativePlayer.getBufferedPercentage() / 100F * totalMs);

            progressBar.setMax(totalMs);
            progressBar.setProgress(progressMs);
            progressBar.setSecondaryProgress(bufferMs);
        } else {
            MyLog.d(TAG, "updateProgress FAIL " + nativePlayer.getCurrentState());
        }
    }

    @Override
    public void onPrepared() {
        if (myHandler != null) {
            myHandler.sendEmptyMessage(MyHandler.END_LOADING);
        }
        // 开始播放
        nativePlayer.start();
    }

    @Override
    public void onInfo(int what, int extra) {
        // Code 701 shows the loader and 702 hides it; every other code is ignored.
        if(what == 701) {
            myHandler.sendEmptyMessage(MyHandler.START_LOADING);
        } else if(what == 702) {
            myHandler.sendEmptyMessage(MyHandler.END_LOADING);
        }
    }

    @Override
    public void onBufferedPercentage(int percentage) {

    }

    @Override
    public void onCompletion() {
        // 重新播放
        nativePlayer.start(0);
    }


    @Override
    public void onError() {

    }

    @Override
    public void onRetry() {

    }

    /**
     * Static, so it holds no hidden reference to the fragment; the WeakReference is its only link
     * to it.
     */
    public static class MyHandler extends Handler {

        // 更新VideoSize
        static final int UPDATE_VIDEO_SIZE = 1;
        static final int SET_PROGRESS_MAX = 3;
        static final int UPDATE_PROGRESS = 2;
        static final int START_LOADING = 4;
        static final int END_LOADING = 5;
        static final int RETRY = 6;
        static final int SET_DATA_SOURCE = 7;

        private WeakReference<VideoFragment> fragment;

        MyHandler(WeakReference<VideoFragment> fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // fragment.get() returns null once the fragment has been collected. That exception,
            // like any other thrown by an action, is caught and printed, so the looper keeps
            // running.
            try {
                if (msg.what == UPDATE_VIDEO_SIZE) {
                    fragment.get().updateTextureViewSizeCenter(msg.arg1, msg.arg2);
                } else if (msg.what == SET_PROGRESS_MAX) {
                    fragment.get().setProgressBarMax();
                } else if (msg.what == UPDATE_PROGRESS) {
                    fragment.get().updateProgress();
                    // Reschedules itself, giving a one-second refresh until the queue is cleared.
                    removeMessages(UPDATE_PROGRESS);
                    sendEmptyMessageDelayed(UPDATE_PROGRESS, 1000);
                } else if (msg.what == START_LOADING) {
                    fragment.get().updateLoading(View.VISIBLE);
                } else if (msg.what == END_LOADING) {
                    fragment.get().updateLoading(View.GONE);
                } else if (msg.what == RETRY) {
                    MyLog.d(TAG, "retry video");
                    // Runs the expiry check again for the stored cloud path after the 5-second
                    // wait.
                    fragment.get().isExpired(fragment.get().cloudPath);
                } else if (msg.what == SET_DATA_SOURCE) {
                    fragment.get().setDataSource();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
