/*
 * Shows the privacy policy. The content binding is attached to the activity's root, its WebView
 * renders HTML from a string resource, and the screen title is set.
 */
package com.talnovex.clean.module.setting.protocol;

import android.os.Bundle;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.databinding.ProtocolActivityBinding;
import com.talnovex.clean.databinding.ProtocolContentBinding;
import com.talnovex.clean.module.base.BaseActivity;

/**
 * The privacy policy, shown in a web view from the splash agreement panel and from the settings.
 */
public class PrivateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProtocolActivityBinding binding = ProtocolActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.privacy_policy_title);
        // A null base URL leaves the page at about:blank; the HTML is read as text/html in UTF-8.
        ProtocolContentBinding content = ProtocolContentBinding.inflate(getLayoutInflater(), binding.getRoot(), true);
        // The policy page ships with the app as a string resource.
        content.webview.loadDataWithBaseURL(null, getString(R.string.privacy_policy_html), "text/html", "utf-8", null);
    }
}
