/*
 * Pages through a list of image paths full screen. A page whose path exists on the device loads
 * from that file directly; otherwise the path is treated as a cloud path and the server is asked
 * whether the stored file has expired. An unexpired file loads from the remote file host. For an
 * expired one, the page shows a loading tip and a delayed handler message asks again every five
 * seconds, until the answer changes or the page is destroyed and its pending messages are removed.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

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

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class CloudFullScreenImageAdapter extends PagerAdapter {
    private final List<String> mImages;
    private Context context;
    private final static String TAG = "CloudFullScreenImageAdapter";
    /**
     * The handler holds the adapter only weakly, so a pending retry message does not keep the
     * adapter reachable.
     */
    private MyHandler myHandler = new MyHandler(new WeakReference<>(this));

    public static class MyHandler extends Handler {
        private WeakReference<CloudFullScreenImageAdapter> fragment;
        final static int RETRY = 6;

        MyHandler(WeakReference<CloudFullScreenImageAdapter> weakReference) {
            this.fragment = weakReference;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == RETRY) {
                    MyLog.d(TAG, "retry video");
                    View view = (View) msg.obj;
                    // Re-runs the expiry check for the page view in msg.obj at the position in
                    // arg1; if the adapter has been collected, the resulting exception is caught
                    // below.
                    fragment.get().isExpired(msg.arg1, view);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public CloudFullScreenImageAdapter(Context context, List<String> images) {
        this.context = context;
        this.mImages = images;
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        LayoutInflater inflater = (LayoutInflater) view.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //调用 inflater转化 R.layout.xxx 获得View
        View myImageLayout = inflater.inflate(
                R.layout.cloud_fullscreen_image, null);
        //使用view 获取 R.id.xxx View
        showImage(position, myImageLayout);
        // The page is inserted at index 0 and then brought to the front, which moves it to the end
        // of the child order so it draws above the other pages.
        view.addView(myImageLayout, 0);
        myImageLayout.bringToFront();
        return myImageLayout;
    }

    private void showImage(int position, View pagerLayout) {
        ImageView iv = pagerLayout.findViewById(R.id.iv);
        String path = mImages.get(position);
        // An empty path clears the image; a non-empty path that is not a file on the device goes
        // to the expiry check instead of to Glide.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                initImage(iv,"file://" + path);
            } else {
                isExpired(position, pagerLayout);
            }
            MyLog.d(TAG, "showImage  " + Thread.currentThread().getId());
        } else {
            iv.setImageDrawable(null);
        }
    }

    private void initImage(ImageView iv, String path) {
        // Memory caching is skipped but all disk caching is kept; the listener only logs, and
        // returning false lets Glide show the error image or the result as usual.
        Glide.with(context.getApplicationContext())
                .load(path)
                .apply(new RequestOptions().fitCenter().skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_img_loading)
                        .error(R.mipmap.ic_load_fail))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        MyLog.d(TAG, "onLoadFailed  ");
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        MyLog.d(TAG, "onResourceReady  " + Thread.currentThread().getId());
                        return false;
                    }
                }).into(iv);
    }

    private void isExpired(int position, View pagerLayout) {
        // The open id is read from the local settings database and sent with the cloud path as a
        // JSON body; the request runs on the shared thread pool and the result is handled on the
        // main thread, where the views are touched.
        String openId = SqLiteProxy.instance().queryString2("app_setting.db",
                "select value from app_setting where key = ?",
                new String[]{"open_id"});
        String cloudPath = mImages.get(position);
        Map<String, String> map = new HashMap<>();
        map.put("openId", openId);
        map.put("cloudPath", cloudPath);
        RsaNetworkUtils.rsaPost("http://api.cleaner.example/cleaner-app/cloud/isExpired", new Gson().toJson(map), BaseRet.class)
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                    // A non-zero code shows an error toast, while a zero code whose data is not a
                    // Boolean changes nothing.
                    if (baseRet.getCode() == 0) {
                        if (baseRet.getData() instanceof Boolean) {
                            boolean isExpired = (Boolean) baseRet.getData();
                            if (!isExpired) {
                                MyLog.d(TAG, "File no expired !");
                                ImageView iv = pagerLayout.findViewById(R.id.iv);
                                String expire_path = "http://backup-cloud.files.example/" + cloudPath;
                                initImage(iv,expire_path);
                                pagerLayout.findViewById(R.id.loading).setVisibility(View.GONE);
                                pagerLayout.findViewById(R.id.wake_tip).setVisibility(View.GONE);
                            } else {
                                // The retry message carries the page view as obj, which lets
                                // destroyItem remove it using that view as the token.
                                if (myHandler != null) {
                                    MyLog.d(TAG, "File is expired !");
                                    Message msg = Message.obtain();
                                    msg.what = MyHandler.RETRY;
                                    msg.arg1 = position;
                                    msg.obj = pagerLayout;
                                    myHandler.sendMessageDelayed(msg, 5000);
                                    pagerLayout.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                                    pagerLayout.findViewById(R.id.wake_tip).setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else {
                        Toasty.error(MyApplication.getContext(), "文件唤醒失败", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {

                });
    }

    @Override
    public int getCount() {
        return mImages != null ? mImages.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        view.removeView((View) object);
        // Using the page as the token drops only this page's pending retry, which ends its
        // five-second polling.
        myHandler.removeCallbacksAndMessages(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return view == object;
    }
}
