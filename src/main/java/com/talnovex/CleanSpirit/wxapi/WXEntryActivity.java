/*
 * Handles WeChat SDK callbacks in a screen with no layout. An auth result runs a chain of steps:
 * the one-time code is exchanged for an access token, the token fetches the WeChat profile, and
 * the profile is posted to the cloud login endpoint. The chain then stores the returned ids,
 * starts `Presenter(null).login()` and closes the screen. A successful share result posts a
 * `WeChatShareEvent`. Any failed login step ends in `loginFailed`, which reports a signed-out
 * result and closes the screen.
 */
package com.talnovex.CleanSpirit.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.splash.presenter.Presenter;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.NetRequestUtils;
import com.talnovex.clean.utils.RsaNetworkUtils;
import com.talnovex.clean.utils.SPUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.wxapi.bean.CloudUserRet;
import com.talnovex.CleanSpirit.wxapi.bean.TokenBean;
import com.talnovex.CleanSpirit.wxapi.bean.UserInfo;
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent;
import com.talnovex.CleanSpirit.wxapi.bean.WeChatShareEvent;
import com.talnovex.clean.sqlite.Db;
import com.talnovex.clean.sqlite.SqLiteProxy;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `handleIntent` reads the intent that launched this activity and calls back `onReq` or
        // `onResp` on this handler, so `registerApp` with the same app id runs before it.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(),this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged; the switch has no case that acts on any type.
        MyLog.d(TAG,"onReq: " + baseReq.getType());
        switch (baseReq.getType()) {

            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        MyLog.d(TAG,"onResp: " + baseResp.getType() + "  " + baseResp.transaction);
        // Type 1 is handled as an auth result (it is cast to `SendAuth.Resp` below) and type 2 as
        // a share result; any other type is only logged.
        if (baseResp.getType() == 1) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    MyLog.d(TAG,"BaseResp: " + baseResp.getType());
                    switch (baseResp.getType()) {
                        case 1:
                            SendAuth.Resp baseResp1 = ((SendAuth.Resp)baseResp);
                            // The one-time `code` from WeChat is joined into the query string
                            // as-is, and the endpoint answers with the token and openid that
                            // `getUserInfo` needs.
                            String url= "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + baseResp1.code + "&grant_type=authorization_code";
                            MyLog.d(TAG,"BaseResp: sns/oauth2/access_token");
                            getToken(url);
                            break;
                        case 2:
                            break;
                    }
                    break;
                default:
                    // cancelled or refused in WeChat
                    loginFailed();
                    break;
            }
        } else if (baseResp.getType() == 2) {
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    MyLog.d(TAG,"share ok！");
                    EventBus.getDefault().post(new WeChatShareEvent(baseResp.transaction));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    MyLog.d(TAG,"share cancel！");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    MyLog.d(TAG,"ERR_AUTH_DENIED！");
                    break;
                default:
                    MyLog.d(TAG,"unknown！");
                    break;
            }
        }
    }

    private void getToken(String url) {
        // `getHttp` returns an Observable that parses the reply into `TokenBean`; nothing is sent
        // until `subscribe` below.
        Observable<TokenBean> userInfoBeanObservable = NetRequestUtils.getHttp(url, TokenBean.class);
        MyLog.d(TAG, "URL: sns/oauth2/access_token");
        // With no `observeOn`, both callbacks run on the pool thread, so `getUserInfo` is started
        // from that thread.
        userInfoBeanObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(
                        wxTokenBean -> {
                            getUserInfo(wxTokenBean.getAccess_token(), wxTokenBean.getOpenid());
                        },
                        e -> {
                            MyLog.d(TAG,"getToken fail ");
                            loginFailed();
                        }
                );
    }

    private void getUserInfo(String token, String openId) {
        // The token and openid come straight from the previous step's reply; a failure here also
        // ends in `loginFailed`.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
                + token + "&openid=" + openId;
        Observable<UserInfo> userInfoBeanObservable = NetRequestUtils.getHttp(url,
                UserInfo.class);
        MyLog.d(TAG, "URL: sns/userinfo");
        userInfoBeanObservable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread())).subscribe(
                wxTokenBean -> {
                    // Nickname and avatar URL are saved before the cloud call, so they stay stored
                    // even if the cloud login then fails.
                    SPUtils.put(MyApplication.getContext(), "nick_name", wxTokenBean.getNickname());
                    SPUtils.put(MyApplication.getContext(), "HEAD_PATH", wxTokenBean.getHeadimgurl());
                    MyLog.d("BaseResp", wxTokenBean.getHeadimgurl());
                   getCloudUserInfo(wxTokenBean);
                },
                e -> {
                    MyLog.d(TAG,"getToken fail ");
                    loginFailed();
                }
        );
    }

    private void getCloudUserInfo(UserInfo wxTokenBean) {
        // Falls back to 0 when no `user_id` is stored; the cast expects the stored value to be an
        // Integer.
        int userId = (int) SPUtils.get(this, "user_id", 0);
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("userId", userId);
        args.put("openId", wxTokenBean.getOpenid());
        args.put("nickname", wxTokenBean.getNickname());
        args.put("avatar", wxTokenBean.getHeadimgurl());
        args.put("city", wxTokenBean.getCity());
        args.put("gender", wxTokenBean.getSex());
        // fastjson turns the map into one JSON object, for example `{"userId":0,"openId":...}`;
        // `HashMap` gives no fixed key order.
        String json = JSON.toJSONString(args);
        // `observeOn` moves the success and error handlers to the main thread, so `finish` can be
        // called directly there.
        RsaNetworkUtils.rsaPost("http://www.cloud-service.example/cleaner-app/user/cloudLogin",
                json,  CloudUserRet.class)
        .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(cloudUserRet -> {
            // Both the insert and the update take value first and key second, so the same argument
            // array fits whichever statement `saveSql` runs.
            SqLiteProxy.instance().saveSql(Db.APP_SETTING, "insert into app_setting(value, key) values(?, ?)",
                    "update app_setting set value=? where key = ?", new Object[]{ cloudUserRet.getData().getOpenId(), "open_id"});
            // the account's feed user: the Moments screens read it (UserActivity resets it on exit)
            MMKV.defaultMMKV().encode("sns_user_id", cloudUserRet.getData().getSnsUserId());
            // `Presenter(null).login()` is pushed to the pool thread so it does not run on the
            // main thread that this handler now uses.
            ThreadPoolUtils.getThread().execute(() -> {
                new Presenter(null).login();
            });
            // The screen closes as soon as the login work is handed off, without waiting for
            // `Presenter` to finish.
            WXEntryActivity.this.finish();
        }, e -> {
            MyLog.d(TAG,"getToken fail ");
            loginFailed();
        });
    }

    /** The login ends signed out: whoever waits for it hears so, and this screen closes. */
    private void loginFailed() {
        // The event is posted before the screen closes, so subscribers learn the outcome even
        // though this activity then goes away.
        EventBus.getDefault().post(new WeChatLoginEvent(false));
        // `runOnUiThread` is used because `loginFailed` is called from pool-thread error handlers
        // as well as from `onResp`.
        runOnUiThread(this::finish);
    }
}
