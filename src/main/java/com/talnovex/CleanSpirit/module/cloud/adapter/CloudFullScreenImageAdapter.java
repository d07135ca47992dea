/*
 * Pager adapter that shows full-screen images. Each entry is used first as a local file path, and
 * if no such file exists it is used as a cloud path. For a cloud path, the service is asked
 * whether the file has expired; the open id read from the app settings database is sent with the
 * request. A file that has not expired is loaded from remote storage. An expired file shows a
 * loading tip, and a check is posted again after five seconds, repeating until the file is
 * available or the page is destroyed. The retry messages carry the page view as their obj, which
 * lets destroyItem cancel them for that page.
 */
package com.talnovex.CleanSpirit.module.cloud.adapter;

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
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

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
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The handler keeps the adapter only through a weak reference, so a pending retry does not
     * hold it in memory.
     */
    private final MyHandler myHandler = new MyHandler(new WeakReference<>(this));

    private final List<String> mImages;
    private Context context;

    public CloudFullScreenImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.mImages = images;
    }

    @NonNull
    @SuppressWarnings("all")
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View viewLayout = inflater.inflate(R.layout.cloud_fullscreen_image,
                null);

        showImage(position, viewLayout);
        container.addView(viewLayout, 0);
        viewLayout.bringToFront();

        return viewLayout;
    }

    private void showImage(int position, View viewLayout) {
        final ImageView imageView = viewLayout.findViewById(R.id.iv);
        final String path = mImages.get(position);

        // An empty path clears the image, and no load or network check is made.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                initImage(imageView, "file://" + path);
            } else {
                // A missing local file means the string is treated as a cloud path, and
                // availability is checked before loading.
                isExpired(position, viewLayout);
            }
            MyLog.d(TAG, "showImage  " + Thread.currentThread().getId());

        } else {
            imageView.setImageDrawable(null);
        }
    }

    private void initImage(ImageView imageView, String path) {
        Glide.with(context.getApplicationContext()).load(path)
                .apply(new RequestOptions()
                        .fitCenter()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_load_fail))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                Target<Drawable> target, boolean isFirstResource) {
                        MyLog.d(TAG, "onLoadFailed  ");

                        // Returning false lets Glide apply the error drawable itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                                   Target<Drawable> target, DataSource dataSource,
                                                   boolean isFirstResource) {
                        MyLog.d(TAG, "onResourceReady  " + Thread.currentThread().getId());

                        // Returning false lets Glide set the loaded drawable into the target as
                        // usual.
                        return false;
                    }
                })
                .into(imageView);
    }

    private void isExpired(int position, View viewLayout) {
        String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        final String cloudPath = mImages.get(position);

        Map<String, String> param = new HashMap<>();
        param.put("openId", openId);
        param.put("cloudPath", cloudPath);

        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("http://service.example/cleaner-app/cloud/isExpired"
                , JSON.toJSONString(param), BaseRet.class);
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ret -> {
                            // A non-zero code shows an error toast and ends the check with no
                            // retry. A code of 0 whose data is not a Boolean does nothing.
                            if (ret.getCode() == 0) {
                                if (ret.getData() instanceof Boolean) {
                                    // A false result means the file has not expired. It is loaded
                                    // from remote storage and the loading indicator and tip are
                                    // hidden.
                                    if (!(Boolean) ret.getData()) {
                                        MyLog.d(TAG, "File no expired !");
                                        initImage(viewLayout.findViewById(R.id.iv), "http://cloud-storage.example/" + cloudPath);
                                        viewLayout.findViewById(R.id.loading).setVisibility(View.GONE);
                                        viewLayout.findViewById(R.id.wake_tip).setVisibility(View.GONE);
                                    } else {
                                        if (myHandler != null) {
                                            MyLog.d(TAG, "File is expired !");
                                            Message message = Message.obtain();
                                            // The message carries the position and page view so
                                            // that the retry can run the same check again. Because
                                            // obj is the page view, destroyItem can find and
                                            // remove this message.
                                            message.what = MyHandler.RETRY;
                                            message.arg1 = position;
                                            message.obj = viewLayout;
                                            myHandler.sendMessageDelayed(message, 5000);
                                            viewLayout.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                                            viewLayout.findViewById(R.id.wake_tip).setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } else {
                                // Network errors are only logged; this toast covers only a
                                // non-zero response code.
                                Toasty.error(MyApplication.getContext(), "文件唤醒失败", Toast.LENGTH_SHORT).show();
                            }
                        },
                        error -> MyLog.d(TAG, "isExpired error: " + MyLog.getStackTrace(error))));
    }

    @Override
    public int getCount() {
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, Object object) {

        container.removeView((View) object);
        // removeCallbacksAndMessages matches pending messages whose obj is this page view, so a
        // retry scheduled for the page is dropped once the page leaves the pager.
        myHandler.removeCallbacksAndMessages(object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }


    public static class MyHandler extends Handler {

        private final WeakReference<CloudFullScreenImageAdapter> fragment;

        /**
         * The message code that triggers a new expiry check.
         */
        static final int RETRY = 6;

        MyHandler(WeakReference<CloudFullScreenImageAdapter> fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == RETRY) {
                    MyLog.d(TAG, "retry video");
                    View viewLayout = (View) msg.obj;
                    // If the adapter has already been garbage-collected, get() returns null, and
                    // the exception that follows is caught and printed below.
                    fragment.get().isExpired(msg.arg1, viewLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
