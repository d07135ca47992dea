/*
 * Lets the user redeem an invite code by posting it as JSON with the stored user id, then either
 * shows a success toast and closes the screen or shows the server's error message. The request
 * runs on the app's shared thread pool and the reply is handled on the main thread. Each
 * subscription is added to a CompositeDisposable that onDestroy disposes, so a reply that arrives
 * after the screen is gone is not delivered. The input field is looked up in onResume, and onClick
 * reads that reference.
 */
package com.talnovex.clean.module.setting.invite;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.alibaba.fastjson.JSON;
import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.app.MyApplication;
import com.talnovex.clean.module.base.BaseActivity;
import com.talnovex.clean.repository.remote.bean.BaseRet;
import com.talnovex.clean.utils.ApiClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import es.dmoral.toasty.Toasty;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import com.talnovex.clean.utils.ThreadPoolUtils;
import com.talnovex.clean.utils.MyLog;
import com.talnovex.clean.utils.SPUtils;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InviteActivity.class.getSimpleName();
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    private EditText codeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // The controller comes from the first child of the content view, which is the root of the
        // inflated layout. Light status bars make the status-bar icons dark; when no controller is
        // returned, the status bar is left as it is.
        final WindowInsetsControllerCompat insetsController = ViewCompat.getWindowInsetsController(
                ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0));
        if (insetsController != null) {
            insetsController.setAppearanceLightStatusBars(true);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.fill_invite_code);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final View inviteBtn = findViewById(R.id.invite);
        inviteBtn.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen, and the call still goes on to super,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing cancels a pending invite request, so its callbacks never run against a
        // destroyed activity.
        compositeDisposable.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The field is looked up again on every resume, which happens before the user can tap the
        // button that reads it in onClick.
        codeInput = findViewById(R.id.editText);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Letter spacing is measured in ems, so 1.02 adds about one character width between
            // letters. The check is there because the method exists only from Lollipop on.
            codeInput.setLetterSpacing(1.02f);
        }
        codeInput.requestFocus();
    }

    @Override
    public void onClick(View v) {
        final Map<String, Object> map = new HashMap<>();
        // When no user id is stored the fallback -1 is sent as is. The code is trimmed, so "  AB12
        // " is sent as "AB12", and an empty field sends an empty string.
        final int id = SPUtils.get(MyApplication.getContext(), "user_id", -1);
        map.put("userId", id);
        final String code = Objects.requireNonNull(codeInput.getText()).toString().trim();
        map.put("inviteCode", code);

        final Observable<BaseRet> observable = ApiClient.postJson("https://www.appserver.example/cleaner-app/invite/",
                JSON.toJSONString(map), BaseRet.class);
        // The network call runs on the pool and the result is handled on the main thread, because
        // handling shows toasts and may finish the activity. Any failure, such as a network or
        // parse error, is only logged and the user sees nothing.
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.get()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> handleRedeemResult(ret), InviteActivity::logError));
    }

    private void handleRedeemResult(BaseRet ret) {
        final Context ctx = MyApplication.getContext();
        // Only code 0 counts as success. Any other code shows the server's msg as an error toast
        // and leaves the screen open for another try.
        if (ret.getCode() == 0) {
            Toasty.success(ctx, R.string.redemption_succeeded, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toasty.error(ctx, ret.getMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Because the method is static, the method reference used as the error callback holds no
     * reference to the activity. It logs the full stack trace under TAG.
     */
    private static void logError(Throwable throwable) {
        final String msg = MyLog.getStackTrace(throwable);
        MyLog.log(TAG, msg);
    }
}
