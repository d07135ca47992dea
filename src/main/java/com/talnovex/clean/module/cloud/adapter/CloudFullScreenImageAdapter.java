/*
 * Pages full-screen images in a ViewPager, where each page shows either a local file or a cloud
 * copy. instantiateItem inflates a page, and showImage loads the path directly when it exists on
 * disk; otherwise isExpired asks the server whether the cloud file is still available. An
 * available file is loaded from a decrypted storage URL using the key at the same position. For an
 * expired file, the wake tip is shown and a RETRY message is posted to MyHandler, which calls
 * isExpired again five seconds later; destroyItem cancels any retry still pending for that page's
 * view.
 */
package com.talnovex.clean.module.cloud.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.talnovex.clean.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.setting.bean.BaseRet;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.talnovex.clean.utils.CloudUrlHelper;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudFullScreenImageAdapter extends PagerAdapter {
    private static final String TAG = "CloudFullScreenImageAdapter";
    private Context context;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Image paths indexed by page position; mKeys is a parallel list read with the same index, so
     * it needs at least as many entries as mImages.
     */
    private final List<String> mImages;
    private final List<Integer> mKeys;
    private final MyHandler myHandler;

    public CloudFullScreenImageAdapter(Context context, List<String> mImages, List<Integer> mKeys) {
        // Handler() binds to the Looper of the constructing thread, so the adapter must be built
        // on a thread that has one; the weak reference keeps queued retries from holding the
        // adapter.
        this.myHandler = new MyHandler(new WeakReference<>(this));
        this.context = context;
        this.mImages = mImages;
        this.mKeys = mKeys;
    }
    public static class MyHandler extends Handler {

        private final WeakReference<CloudFullScreenImageAdapter >
                fragment;
        static final int RETRY = 6;

        MyHandler(WeakReference<CloudFullScreenImageAdapter> fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // msg.arg1 carries the page position and msg.obj the page view; if the adapter has
                // been collected, get() returns null and the resulting exception is caught below.
                if (msg.what == RETRY) {
                    MyLog.d(TAG, "retry video");
                    int index = msg.arg1;
                    View view = (View) msg.obj;
                    CloudFullScreenImageAdapter cloudFullScreenImageAdapter = fragment.get();
                    cloudFullScreenImageAdapter.isExpired(index, view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.cloud_fullscreen_image, null);
        showImage(position, view);
        container.addView(view, 0);
        view.bringToFront();
        return view;
    }

    /**
     * 加载图片
     *
     * @param position 位置
     * @param view     页面视图
     */
    private void showImage(int position, View view) { //加载本地图片或云端图片
        ImageView imageView = view.findViewById(R.id.iv);
        String path = mImages.get(position);
        // An empty path clears the image and makes no request.
        if (TextUtils.isEmpty(path)) {
            imageView.setImageDrawable(null);
        } else {
            File file = new File(path);
            if (file.exists()) {
                initImage(imageView, "file://" + path);
            } else {
                isExpired(position, view);
            }
            MyLog.d(TAG, "showImage  " + Thread.currentThread().getId());
        }
    }

    /**
     * Glide fits the image with fitCenter and caches it on disk but not in memory; the listener
     * only logs and returns false, so Glide still shows the loaded or error drawable itself.
     */
    private void initImage(ImageView iv, String path) {
        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(
                        new RequestOptions()
                                .fitCenter()
                                .skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.mipmap.ic_img_loading)
                                .error(R.mipmap.ic_load_fail)
                )
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        MyLog.d(TAG, "onLoadFailed  ");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        MyLog.d(TAG, "onResourceReady  " + Thread.currentThread().getId());

                        return false;
                    }
                })
                .into(iv);
    }

    private void isExpired(int position, View view) {
        //查询文件是否过期
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        String path = mImages.get(position);
        int key = mKeys.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("cloudPath", path);
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("https://api.backup-service.example/cleaner-app/cloud/isExpired", JSON.toJSONString(map), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // Only code 0 with Boolean data decides the outcome. Non-Boolean data does
                    // nothing, any other code shows an error toast, and a network error is only
                    // logged, so only the expired case schedules another check.
                    if (ret.getCode() == 0) {
                       if (ret.getData() instanceof Boolean) {
                           boolean expired = (boolean) ret.getData();
                           if (!expired) {
                               MyLog.d(TAG, "File no expired !");
                               ImageView iv = view.findViewById(R.id.iv);
                               // An unexpired file is loaded by adding its cloud path to the fixed
                               // storage host, decrypted with its key.
                               initImage(iv, CloudUrlHelper.getInstance().getDecryptUrl("https://backup-cloud-APP_ID.file.myqcloud.com/" + path, key));
                               view.findViewById(R.id.loading).setVisibility(View.GONE);
                               view.findViewById(R.id.wake_tip).setVisibility(View.GONE);
                           } else {
                               if (myHandler != null) {
                                   MyLog.d(TAG, "File is expired !");
                                   Message message = Message.obtain();
                                   message.what = MyHandler.RETRY;
                                   message.arg1 = position;
                                   message.obj = view;
                                   // The view is passed as the message object so destroyItem can
                                   // cancel this retry by token. Each retry that still finds the
                                   // file expired posts the next one, repeating every 5000 ms
                                   // until the file is available or the page is destroyed.
                                   myHandler.sendMessageDelayed(message, 5000);
                                   view.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                                   view.findViewById(R.id.wake_tip).setVisibility(View.VISIBLE);
                               }
                           }
                       }
                    } else {
                        Toasty.error(MyApplication.getContext(), "文件唤醒失败", Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    MyLog.d(TAG, "isExpired error: " + MyLog.getStackTrace(e));
                }));
    }

    @Override
    public int getCount() {
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        View view = (View) object;
        // Removes only the messages whose obj is this view, which is its pending retry; other
        // pages' retries stay queued.
        myHandler.removeCallbacksAndMessages(view);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
