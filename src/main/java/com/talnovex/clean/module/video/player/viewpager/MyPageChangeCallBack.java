/*
 * Adapts ViewPager2's page-change callback to the narrower PageSelectCallBack, logging and
 * forwarding only page selections; scroll progress and scroll-state changes just fall through to
 * the superclass.
 */
package com.talnovex.clean.module.video.player.viewpager;

import androidx.viewpager2.widget.ViewPager2;

import com.talnovex.clean.utils.MyLog;

public class MyPageChangeCallBack extends ViewPager2.OnPageChangeCallback {
	private final String TAG = "MyPageChangeCallBack";
	private final PageSelectCallBack pageSelectCallBack;

	public MyPageChangeCallBack(PageSelectCallBack pageSelectCallBack) {
		this.pageSelectCallBack = pageSelectCallBack;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		MyLog.d(TAG, "onPageSelected: " + position);
		// The delegate may be null, in which case selections are only logged.
		if (pageSelectCallBack != null) {
			pageSelectCallBack.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		super.onPageScrollStateChanged(state);
	}

}
