/*
 * Shows a tip dialog with the user's avatar, nickname and a randomly changeable amount, then pays
 * that amount through the IWXAPI payment SDK. The pay button checks the network and whether the
 * app is installed, then pay posts the user id and amount to the server. On a success code,
 * onOrder builds a signed PayReq and sends it. The payment result arrives as a PayResultEvent on
 * EventBus, and onEvent passes it to Builder.updateResult, which replaces the pay section with a
 * result section. Builder.create must be used so that setBuild links the builder before any event
 * arrives.
 */
package com.talnovex.CleanSpirit.widget.Dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.app.bean.OrderBean;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.NetUtils;
import com.talnovex.CleanSpirit.utils.PayCommonUtil;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.wxapi.bean.PayResultEvent;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RewardDialog extends Dialog {

    private static final String TAG = RewardDialog.class.getSimpleName();
    /**
     * Set by Builder.create through setBuild. onEvent dereferences it, so it must be set before a
     * PayResultEvent is posted.
     */
    private Builder builder;
    /**
     * Used both for the install check and for sending the signed pay request.
     */
    private IWXAPI msgApi;

    public static class Builder {
        private Context context;
        private View layout;
        /**
         * The amount currently displayed; pay sends it as a string, so 3.88f becomes "3.88".
         */
        private float amount;
        private TextView amountText;
        private RewardDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Inflates the layout, fills in the avatar, name and starting amount, then wires the
         * change and pay buttons before linking the dialog back to this builder.
         */
        public RewardDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new RewardDialog(context, R.style.Dialog);
            layout = inflater.inflate(R.layout.dialog_reward_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            initHeadImage(layout);
            initName(layout);
            this.amountText = layout.findViewById(R.id.amount);
            updateAmount(0.88f);

            otherAmount(layout);

            final Button button = layout.findViewById(R.id.pay);
            button.setOnClickListener(v -> {

                // Without a network connection, the handler shows an error and returns before
                // creating any order.
                if (!NetUtils.isConnected(context)) {
                    Toasty.error(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (dialog.isWXAppInstalled()) {
                    // Nothing shown here resets this text; the pay section is hidden once a result
                    // arrives.
                    button.setText("加载中...");
                    dialog.pay(String.valueOf(amount));
                } else {
                    Toasty.error(context, R.string.no_wechat, Toast.LENGTH_LONG).show();
                }
            });
            dialog.setContentView(layout);
            dialog.setBuild(this);
            return dialog;
        }

        void updateResult(boolean isOk) {
            // Results for a dialog that was already dismissed are ignored.
            if (!dialog.isShowing()) return;
            View fail = layout.findViewById(R.id.pay_layout);
            fail.setVisibility(View.GONE);
            layout.findViewById(R.id.result_layout).setVisibility(View.VISIBLE);

            // Only failure changes the icon and text; on success the result layout keeps its
            // default content.
            if (!isOk) {
                ImageView imageView = layout.findViewById(R.id.result_icon);
                Glide.with(context.getApplicationContext())
                        .load(R.mipmap.wrong)
                        .into(imageView);
                TextView text = layout.findViewById(R.id.result_text);
                text.setText(R.string.pay_fail);
            }

            Button view = layout.findViewById(R.id.review);
            view.setOnClickListener(view17 -> {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                try {
                    context.startActivity(intent);
                    MobclickAgent.onEvent(context.getApplicationContext(), "Comment");
                } catch (ActivityNotFoundException e) {
                    Toasty.error(context, context.getString(R.string.no_app_store_tip), Toast.LENGTH_SHORT).show();
                }
                // The dialog closes whether or not the store opened.
                dialog.dismiss();
            });

        }

        private void otherAmount(View layout) {
            View changeView = layout.findViewById(R.id.change_amount);
            changeView.setOnClickListener(view -> {
                // whole part from 1 to 10, always ending in .88
                float amount = (int) (Math.random() * 10 + 1) + 0.88f;
                // Math.random() of 0.42 gives 4.2 + 1 = 5.2, which truncates to 5 and becomes
                // 5.88.
                updateAmount(amount);
            });
        }

        private void updateAmount(float amount) {
            this.amount = amount;
            // A gold yen sign at size 16, followed by the plain amount text.
            amountText.setText(new SimplifySpanBuild()
                    .append(new SpecialTextUnit("￥", Color.parseColor("#FFD700"), 16))
                    .append(String.valueOf(amount))
                    .build());
        }

        private void initName(View layout) {
            TextView name = layout.findViewById(R.id.name);
            int id = (int) SPUtils.get(MyApplication.getContext(), "user_id", -1);
            // With neither key stored, the name falls back to the id text, so it shows "-1".
            String nickName = (String) SPUtils.get(MyApplication.getContext(), "nick_name", String.valueOf(id));
            name.setText(new SimplifySpanBuild(context.getString(R.string.from))
                    .append(new SpecialTextUnit(nickName, Color.WHITE, 20))
                    .append(context.getString(R.string.reward))
                    .build());
        }

        private void initHeadImage(View layout) {
            ImageView headImg = layout.findViewById(R.id.head_img);
            String path = (String) SPUtils.get(context, "HEAD_PATH", "");
            if (!path.startsWith("http")) {
                path = "file://" + path;
            }
            Glide.with(context.getApplicationContext())
                    .load(path)
                    .apply(new RequestOptions()
                            .fitCenter()
                            .skipMemoryCache(true)
                            .placeholder(R.mipmap.ic_img_loading)
                            .error(R.mipmap.hhe))
                    .into(headImg);
        }
    }

    /**
     * This constructor does not register with EventBus, so onEvent only reaches dialogs made by
     * Builder.
     */
    public RewardDialog(Context context) {
        super(context);
        IWXAPI api;
        api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", false);
        api.registerApp("WECHAT_APP_ID");

        // msgApi is the instance kept for later install checks and sendReq.
        msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("WECHAT_APP_ID");

    }

    private RewardDialog(Context context, int themeResId) {
        super(context, themeResId);

        IWXAPI api;
        api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID", false);
        api.registerApp("WECHAT_APP_ID");

        msgApi = WXAPIFactory.createWXAPI(context, null);
        msgApi.registerApp("WECHAT_APP_ID");
        // The guard avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the dialog stops it receives no more results. Registration happens only in the
        // constructor, so reshowing the same instance does not re-register it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN delivery lets updateResult modify views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayResultEvent event) {
        builder.updateResult(event.isOk);
    }

    public void setBuild(Builder builder) {
        this.builder = builder;
    }

    private void pay(String amount) {
        // Sends JSON such as {"userId":-1,"amount":"0.88"}, with -1 used when no user id is
        // stored.
        int id = (int) SPUtils.get(MyApplication.getContext(), "user_id", -1);
        Map<String, Object> map = new HashMap<>();
        map.put("userId", id);
        map.put("amount", amount);
        String url = "http://api.example/cleaner-app/pay/custom";
        // The request runs on the shared thread pool, and the result is observed on the main
        // thread.
        RsaNetworkUtils
                .rsaPost(url, new Gson().toJson(map), OrderBean.class)
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> {
                    MyLog.d(TAG, " --> " + bean.getCode());
                    // Only code 0 from a dialog that is still showing starts payment; errors are
                    // only logged.
                    if (isShowing() && bean.getCode() == 0) {
                        onOrder(bean);
                        MyLog.d(TAG, " --> getCode ");
                    }
                }, throwable -> {
                    MyLog.d(TAG, " throwable " + throwable.getMessage());
                });
    }

    private void onOrder(OrderBean bean) {
        MyLog.d(TAG, "");
        // Seconds since the epoch; the same string goes into both the request and the signed map.
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        PayReq req = new PayReq();
        req.appId = bean.getData().getAppid();
        req.partnerId = "WECHAT_PARTNER_ID";
        req.prepayId = bean.getData().getPrepay_id();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = bean.getData().getNonce_str();
        req.timeStamp = timeStamp;

        // TreeMap orders the keys alphabetically before signing, and each value must equal the
        // matching PayReq field or the signature will not match.
        SortedMap<String, Object> params = new TreeMap<>();
        params.put("appid", bean.getData().getAppid());
        params.put("partnerid", "WECHAT_PARTNER_ID");
        params.put("prepayid", bean.getData().getPrepay_id());
        params.put("package", "Sign=WXPay");
        params.put("noncestr", bean.getData().getNonce_str());
        params.put("timestamp", timeStamp);
        // PayCommonUtil.createSign signs the sorted parameters using UTF-8 encoding.
        req.sign = PayCommonUtil.createSign("UTF-8", params);

        // Hands the request to the installed app; the outcome comes back through the
        // PayResultEvent handled by onEvent.
        msgApi.sendReq(req);
    }

    /**
     * Checked by the pay button before any order is requested.
     */
    boolean isWXAppInstalled() {
        return msgApi.isWXAppInstalled();
    }
}
