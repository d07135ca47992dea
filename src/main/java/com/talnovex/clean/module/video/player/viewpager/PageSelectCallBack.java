/*
 * Receives the index of the newly selected page from MyPageChangeCallBack.
 */
package com.talnovex.clean.module.video.player.viewpager;

public interface PageSelectCallBack {

    void onPageSelected(int position);

}
