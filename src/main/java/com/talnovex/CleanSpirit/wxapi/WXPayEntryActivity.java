/*
 * Receives WeChat Pay results and broadcasts each one as a PayResultEvent on EventBus. onCreate,
 * and onNewIntent for a reused instance, pass the intent to the SDK, which calls onResp. A pay
 * response is posted with the static paySource label, and then the activity closes.
 */
package com.talnovex.CleanSpirit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.CleanSpirit.wxapi.bean.PayResultEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    /**
     * Because it is static, the value holds across instances, and each result event carries
     * whatever value it has when the response arrives.
     */
    public static String paySource = "未知";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent, and handleIntent runs again
        // because onCreate is not called for a reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        MyLog.d(TAG, "onReq  " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        MyLog.d(TAG, "onPayFinish, errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
           // errCode 0 is success; every other code, including a user cancel, is posted as a
           // failure.
           if (resp.errCode == 0) {
               EventBus.getDefault().post(new PayResultEvent(true, paySource));
               Map<String, Object> params = new HashMap<String, Object>();
               params.put("source", paySource);
           } else {
               EventBus.getDefault().post(new PayResultEvent(false, paySource));
           }
           this.finish();
        }
    }

}
