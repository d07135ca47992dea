/*
 * Lets the user redeem an invite code. The screen sets its title, focuses the code field on resume
 * and, when the invite button is tapped, posts the stored user id and the trimmed code through an
 * RSA request. The response is handled on the main thread: code 0 shows a success toast and closes
 * the screen, and any other code shows the server's message. The subscription is kept in
 * compositeDisposable and cleared in onDestroy.
 */
package com.talnovex.CleanSpirit.module.setting.invite;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.MyApplication;
import com.talnovex.CleanSpirit.module.setting.bean.BaseRet;
import com.talnovex.CleanSpirit.utils.MyLog;
import com.talnovex.CleanSpirit.utils.RsaNetworkUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import es.dmoral.toasty.Toasty;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 输入邀请码
 */
public class InviteActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = InviteCodeActivity.class.getSimpleName();
    /**
     * Assigned in onResume, which always runs before the user can tap, so onClick can read this
     * field.
     */
    private MaterialEditText editText;
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar){
            actionBar.setTitle(R.string.fill_invite_code);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.invite).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        editText = findViewById(R.id.editText);
        if (Build.VERSION.SDK_INT >= 21) {
            // setLetterSpacing exists only from API 21, hence the version check; the value is in
            // ems and spreads the code's characters slightly apart.
            editText.setLetterSpacing(1.02f);
        }
        // Focuses the code field each time the screen returns to the foreground.
        editText.requestFocus();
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
        Map<String, Object> body = new HashMap<>();
        // A missing user id falls back to -1, and that value is still sent.
        body.put("userId", ((Integer) SPUtils.get(MyApplication.getContext(), "user_id", -1)).intValue());
        // requireNonNull throws if the field has no Editable. Trimming removes surrounding spaces,
        // so " AB12 " is sent as "AB12".
        body.put("inviteCode", Objects.requireNonNull(editText.getText()).toString().trim());
        // The body map is serialized to JSON with fastjson before it is handed to the RSA post.
        Observable<BaseRet> observable = RsaNetworkUtils.rsaPost("http://www.cleaner.example/cleaner-app/invite/", JSON.toJSONString(body), BaseRet.class);
        // Network failures are only logged, with no toast, so the screen stays open and unchanged.
        compositeDisposable.add(observable.subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRet -> {
                            // Only code 0 counts as a redemption; both toasts use the application
                            // context rather than the activity.
                            if (baseRet.getCode() == 0) {
                                Toasty.success(MyApplication.getContext(), R.string.redemption_succeeded, Toast.LENGTH_SHORT).show();
                                InviteActivity.this.finish();
                            } else {
                                // The server's msg text is shown to the user unchanged.
                                Toasty.error(MyApplication.getContext(), baseRet.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        , throwable -> MyLog.d(TAG, MyLog.getStackTrace(throwable))));
    }
}
