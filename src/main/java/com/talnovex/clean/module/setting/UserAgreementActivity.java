/*
 * Sets the agreement layout as the screen's content and titles the screen; all other behaviour
 * comes from BaseActivity.
 */
package com.talnovex.clean.module.setting;

import android.os.Bundle;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.databinding.ActivityUserAgreementBinding;
import com.talnovex.clean.module.base.BaseActivity;

/**
 * The user agreement, shown from the splash agreement panel and from the settings.
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the agreement text itself.
        setContentView(ActivityUserAgreementBinding.inflate(getLayoutInflater()).getRoot());
        setTitle(R.string.user_agreement_title);
    }
}
