/*
 * Builds the thank-you page by inflating the content into the activity's root and filling its
 * image and text. The action bar gets a title and an up arrow that closes the page.
 */
package com.talnovex.clean.module.setting.about;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.talnovex.CleanSpirit.R;
import com.talnovex.clean.databinding.ThankActivityBinding;
import com.talnovex.clean.databinding.ThankContentBinding;
import com.talnovex.clean.module.base.BaseActivity;

/**
 * 致谢: the thank-you page opened from the About screen, an image with its text.
 */
public class ThankActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThankActivityBinding binding = ThankActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // attachToRoot true adds the content to the outer layout at once, so no addView is needed.
        ThankContentBinding content = ThankContentBinding.inflate(getLayoutInflater(), binding.getRoot(), true);
        content.img.setImageResource(R.mipmap.logo_for_share);
        content.title.setText(R.string.thank_content);

        ActionBar actionBar = getSupportActionBar();
        // The action bar is null under a theme without one; the page then has no title or up
        // arrow.
        if (actionBar != null) {
            actionBar.setTitle(R.string.thank);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the page, and the item still goes on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
