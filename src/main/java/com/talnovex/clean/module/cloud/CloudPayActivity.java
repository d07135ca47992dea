/*
 * Lets the user pick one of three cloud-storage products and pay for it through the IWXAPI payment
 * SDK. CloudPayPresenter loads the product names, prices and ids into the button tags, and a
 * button tap copies them into mAmount and productId. The pay button asks the presenter for an
 * order; onOrder signs a PayReq and sends it, then registers for the PayResultEvent that reports
 * the result. The first back press shows an invitation dialog instead of leaving.
 */
package com.talnovex.clean.module.cloud;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.bean.OrderBean;
import com.talnovex.clean.module.cloud.bean.CloudProductRet;
import com.talnovex.clean.module.cloud.presenter.CloudPayPresenter;
import com.talnovex.clean.module.cloud.view.CloudPayView;
import com.talnovex.clean.utils.AppUtils;
import com.talnovex.clean.utils.NetUtils;
import com.talnovex.clean.utils.PayCommonUtil;
import com.talnovex.clean.widget.Dialog.InviteCloudDialog;
import com.talnovex.CleanSpirit.wxapi.WXPayEntryActivity;
import com.talnovex.CleanSpirit.wxapi.bean.PayResultEvent;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudPayActivity extends AppCompatActivity implements View.OnClickListener, CloudPayView {
    private static final String TAG = "CloudPayActivity";
    /**
     * The three product buttons in order btn_1 to btn_3; index i matches item i of the product
     * data.
     */
    private final List<Button>views = new ArrayList<>();
    /**
     * Price in hundredths, sent as mAmount/100f: 800 becomes "8.0". The defaults match btn_2.
     */
    private float mAmount = 800;
    private int productId=2;
    private CloudPayPresenter cloudPayPresenter;
    private IWXAPI msgApi;
    private View tipLayout;
    /**
     * Once true, back presses leave the screen. It is set by the first back press and by any
     * payment result.
     */
    private boolean hasTip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_pay);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Button btn1 = findViewById(R.id.btn_1);
        views.add(btn1);
        btn1.setOnClickListener(this);
        Button btn2 = findViewById(R.id.btn_2);
        views.add(btn2);
        btn2.setOnClickListener(this);
        Button btn3 = findViewById(R.id.btn_3);
        views.add(btn3);
        btn3.setOnClickListener(this);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // msgApi is the instance used later for the install check and for sending the payment
        // request.
        msgApi = WXAPIFactory.createWXAPI(this, null);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        tipLayout = findViewById(R.id.tip_layout);
        // Static value read elsewhere; onOrder replaces it with a different value.
        WXPayEntryActivity.paySource = "购买云容量";
        cloudPayPresenter = new CloudPayPresenter(this);
        // Products come back through getCloudProduct.
        cloudPayPresenter.getCloudProduct();
        View viewById = findViewById(R.id.reward_btn);
        viewById.setOnClickListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        cloudPayPresenter.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so the invitation dialog logic
        // applies there too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }
    @Override
    public void onClick(View view) {
        // The pay button needs a network connection and the installed app before an order is
        // requested.
        if (view.getId() == R.id.reward_btn) {
            if (!NetUtils.isConnected(this)) {
                Toasty.error(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }else if (msgApi.isWXAppInstalled()) {
                cloudPayPresenter.getOrder(String.valueOf(mAmount/100f),productId);
                // The tip stays visible until a PayResultEvent hides it.
                showStartWechatTip();
            }
            else {
                Toasty.error(this, getString(R.string.no_wechat), Toast.LENGTH_SHORT).show();
            }

            return;
        }
        // Every other click is a product button: all three are reset and the tapped one is
        // highlighted.
        resetAllView();
        switch (view.getId()) {
            case R.id.btn_1:
                mAmount = 500;
                productId=1;
                views.get(0).setBackgroundResource(R.drawable.pay_select_layout_layer_p);
                views.get(0).setTextColor(Color.parseColor("#4caf50"));

                break;
            case R.id.btn_2:
                mAmount = 800;
                productId=2;
                views.get(1).setBackgroundResource(R.drawable.pay_select_layout_layer_p);
                views.get(1).setTextColor(Color.parseColor("#4caf50"));

                break;
            case R.id.btn_3:
                mAmount = 1200;
                productId=3;
                views.get(2).setBackgroundResource(R.drawable.pay_select_layout_layer_p);
                views.get(2).setTextColor(Color.parseColor("#4caf50"));

                break;
            default:
                break;
        }
        // Server values in the tags replace the hard-coded ones. A missing or non-Integer tag
        // makes the cast throw, which leaves the value from the switch.
        try {
            mAmount=(int) view.getTag(R.id.tag_product_price);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            productId=(int) view.getTag(R.id.tag_product_id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void resetAllView() {
        // Assumes exactly three buttons were added in onCreate.
        for (int i=0;i<3;i++) {
            views.get(i).setBackgroundResource(R.drawable.clean_file_layout_layer2);
            views.get(i).setTextColor(Color.parseColor("#424242"));
        }
    }

    private void showStartWechatTip() {
        tipLayout.setVisibility(View.VISIBLE);
    }

    private void hideWechatTip() {
        tipLayout.setVisibility(View.GONE);
    }

    @Override
    public void onOrder(OrderBean orderBean) {
        WXPayEntryActivity.paySource = "定制";
        PayReq payReq = new PayReq();
        payReq.appId = orderBean.getData().getAppid();
        payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
        payReq.prepayId = orderBean.getData().getPrepay_id();
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = orderBean.getData().getNonce_str();
        // the signed timestamp must match the one sent in the request
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        payReq.timeStamp = timeStamp;
        // TreeMap keeps the keys in ascending order, so createSign sees the fields sorted. They
        // are the same values set on payReq.
        SortedMap<String, Object> signParams = new TreeMap<>();
        signParams.put("appid", orderBean.getData().getAppid());
        signParams.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
        signParams.put("prepayid", orderBean.getData().getPrepay_id());
        signParams.put("package", "Sign=WXPay");
        signParams.put("noncestr", orderBean.getData().getNonce_str());
        signParams.put("timestamp", timeStamp);
        payReq.sign = PayCommonUtil.createSign("UTF-8", signParams);
        msgApi.sendReq(payReq);
        // EventBus throws when an object registers twice, so the object registers only on its
        // first order.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void getCloudProduct(CloudProductRet cloudProductRet) {
        for (int i=0;i<views.size();i++) {
            CloudProductRet.DataBean dataBean = cloudProductRet.getData().get(i);
            String productName = dataBean.getProductName();
            // For English locales, parts of the server's product name are replaced with English
            // text and the currency sign.
            if (AppUtils.isEnglish(this)) {
                productName=productName.replace("永久云盘空间", " permanent cloud disk");
                productName=productName.replace("元", "￥");
            }

            views.get(i).setText(productName);
            views.get(i).setTag(R.id.tag_product_price,dataBean.getPrice());
            views.get(i).setTag(R.id.tag_product_id,dataBean.getId());
            if (i==1) {
                mAmount = dataBean.getPrice();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PayResultEvent event) {
        // Any payment result lets the next back press leave directly; success also closes the
        // screen.
        hasTip = true;
        hideWechatTip();
        if (event.isOk()) {
            Toasty.success(this, R.string.pay_success, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toasty.error(this, R.string.pay_fail, Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onBackPressed() {
        // The first back press shows the invitation dialog and stays; the next one leaves.
        if (!hasTip) {
            hasTip = true;
            InviteCloudDialog.Builder builder = new InviteCloudDialog.Builder(this);
            builder.setPositiveButton((dialog, which) -> dialog.dismiss());
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

}
