/*
 * Collects a problem description and a contact id, then posts them as JSON to the server with the
 * user id, open id, app and OS versions and the log path, and closes on success. onClick checks
 * the description and disables the button. It then runs uploadFeedback on the shared executor
 * through Observable.create. The emitted value leads on the main thread to onFeedbackSent, and an
 * error leads to onSendError.
 */
package com.talnovex.clean.module.setting.feedback;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.base.BaseActivity;
import com.talnovex.clean.repository.remote.bean.BaseRet;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.talnovex.clean.sqlite.DatabaseHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.talnovex.clean.utils.JsonUtils;

import com.talnovex.clean.utils.AppUtils;
import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.HttpClient;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SPUtils;

import io.reactivex.schedulers.Schedulers;

import com.talnovex.clean.utils.ToastUtils;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText problemDesc;
    private Button sendButton;
    private EditText wechatIdInput;
    private static final String TAG = FeedbackActivity.class.getSimpleName();
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Runs on the executor thread. It reads the open id from app_setting.db and the user id from
     * preferences, with -1 when unset.
     */
    private void uploadFeedback(ObservableEmitter<Integer> emitter) {
        String logPath = MyLog.getLogPath();
        int userId = (int) SPUtils.get(MyApplication.getContext(), "user_id", -1);
        String openId = DatabaseHelper.getInstance().queryString("app_setting.db", "select value from app_setting where key = ?", new String[]{"open_id"});
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        params.put("openId", openId);
        // Four values are joined with " | " into the wechatId field. For example, id "abc", text
        // "crash", app 1.2.0 and Android 13 give "abc | crash | 1.2.0 | 13".
        params.put("wechatId", String.format(Locale.CHINA, "%s | %s | %s | %s", wechatIdInput.getText().toString(), problemDesc.getText().toString(), AppUtils.getVersionName(this), Build.VERSION.RELEASE));
        // Only the local log path string is sent here, not the log's contents.
        params.put("logUrl", logPath);
        BaseRet ret = HttpClient.post("https://www.app-server.example/cleaner-app/user/uploadLog", JsonUtils.toJson(params), BaseRet.class);
        // A value is emitted only once the server has taken the feedback. A failed post goes to
        // onSendError, which re-enables the button.
        if (ret == null || ret.getCode() != 0) {
            emitter.onError(new IllegalStateException("feedback not sent"));
            return;
        }
        emitter.onNext(0);
    }

    /**
     * Restores the button label and enables it again, so the user can retry after a failed send.
     */
    private void onSendError(Throwable throwable) {
        sendButton.setText(R.string.sure);
        sendButton.setEnabled(true);
        MyLog.d(TAG, MyLog.getStackTrace(throwable));
    }

    private void onFeedbackSent() {
        ToastUtils.makeSuccess(this, "您反馈的问题已发送成功").show();
        finish();
    }

    @Override
    public void onClick(View v) {
        // An empty description stops the send. Whitespace alone passes, since the text is not
        // trimmed.
        if (problemDesc.getText().toString().isEmpty()) {
            ToastUtils.makeTip(this, "请填写问题描述", 0).show();
            return;
        }
        // The button is disabled before the upload starts, so repeated taps cannot start a second
        // send while one is pending.
        sendButton.setText(R.string.sending);
        sendButton.setEnabled(false);
        Observable<Integer> observable = Observable.create(this::uploadFeedback);
        // subscribeOn moves uploadFeedback onto the executor whatever its position in the chain.
        // observeOn delivers the result and any error on the main thread, where the button and
        // finish are handled.
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getExecutor()))
                .subscribe(result -> onFeedbackSent(), this::onSendError));
        // The success toast and finish run only after the upload has returned.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        WindowInsetsControllerCompat rootWindowInsets = ViewCompat.getWindowInsetsController(((ViewGroup) getWindow().getDecorView().
                findViewById(android.R.id.content)).getChildAt(0));
        if (rootWindowInsets != null) {
            rootWindowInsets.setAppearanceLightStatusBars(true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        problemDesc = findViewById(R.id.problem_des);
        wechatIdInput = findViewById(R.id.wechat_id);
        // The listener is attached here, and sendButton is the same view looked up again by its
        // id.
        Button send = findViewById(R.id.send);
        send.setOnClickListener(this);
        sendButton = findViewById(R.id.send);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the subscription stops a late result from showing a toast or finishing a
        // destroyed activity.
        disposables.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
