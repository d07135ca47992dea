/*
 * Sends user feedback as one RSA-posted request. The request carries the typed contact id and
 * problem description, the app version, the Android release, the stored user id, an open_id read
 * from a local database and the URL returned by a log upload. onClick disables the send button and
 * does every step inside a single Observable on a pool thread. On success it shows a toast and
 * closes the screen; on any error it restores the button so the user can retry. The subscription
 * is held in compositeDisposable and cleared in onDestroy.
 */
package com.talnovex.CleanSpirit.module.setting.feedback;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.AppUtils;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.clean.sqlite.SqLiteProxy;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = FeedbackActivity.class.getSimpleName();

    /**
     * Holds the send subscription; it is cleared in onDestroy, so a late result cannot toast or
     * finish a destroyed activity.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    private Button sendBtn;
    private EditText problemDes;
    private EditText wechatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        problemDes = findViewById(R.id.problem_des);
        wechatId = findViewById(R.id.wechat_id);
        findViewById(R.id.send).setOnClickListener(this);
        // Kept as a field so onClick can relabel and disable the button while a send is in
        // progress.
        sendBtn = findViewById(R.id.send);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        compositeDisposable.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Disabling the button first stops a second tap from starting a parallel upload while this
        // one runs.
        sendBtn.setText(R.string.sending);
        sendBtn.setEnabled(false);

        // All blocking work happens inside the emitter, so it runs on the thread chosen by
        // subscribeOn.
        Observable<Integer> observable = Observable.create(emitter -> {
            // Uploads the local log first; the URL it returns goes into the body as logUrl.
            String logUrl = MyLog.uploadLog();

            int userId = (Integer) SPUtils.get(MyApplication.getContext(), "user_id", -1);
            // Looks up the open_id row by key in the app_setting table of app_setting.db.
            String openId = SqLiteProxy.instance().queryString2("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
            Map<String, Object> body = new HashMap<>();
            body.put("userId", userId);
            body.put("openId", openId);
            // Packs four values into the wechatId field, joined by " | "; for example: "abc |
            // crashes on scan | 1.2.3 | 10".
            body.put("wechatId", String.format(Locale.CHINA, "%s | %s | %s | %s", wechatId.getText().toString(), problemDes.getText().toString(), AppUtils.getVersionName(this), Build.VERSION.RELEASE));
            body.put("logUrl", logUrl);
            // Success depends only on this call returning without an exception; the BaseRet it
            // returns does not affect which handler runs.
            BaseRet baseRet = RsaNetworkUtils.rsaPostSyn("http://www.cleaner.example/cleaner-app/user/uploadLog", JSON.toJSONString(body), BaseRet.class);
            // A single onNext, with no onComplete, is what triggers the success handler.
            emitter.onNext(0);
        });
        // observeOn moves both callbacks to the main thread, where the button and toasts are
        // updated, and subscribeOn runs the emitter's work on the pool thread.
        compositeDisposable.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(result -> {
                    Toasty.success(FeedbackActivity.this, "您反馈的问题已发送成功").show();
                    finish();
                }, throwable -> {
                    // Restores the idle label and re-enables the button so a failed send can be
                    // retried.
                    sendBtn.setText(R.string.sure);
                    sendBtn.setEnabled(true);
                    MyLog.d(TAG, MyLog.getStackTrace(throwable));
                }));

    }
}
