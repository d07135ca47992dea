/*
 * The feed runs as a child fragment, and three bus events are forwarded to its reload. When the
 * view is rebuilt, the feed is looked up again by container id, so a restored child is reused
 * rather than a second one added. The EventBus registration spans onViewCreated to onDestroyView,
 * pairing with the view's lifetime, because EventBus rejects registering the same subscriber
 * twice.
 */
package com.talnovex.clean.module.main.sns

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talnovex.CleanSpirit.R
import com.talnovex.CleanSpirit.wxapi.bean.WeChatLoginEvent as LoginEvent
import com.talnovex.clean.module.base.BaseFragment
import com.talnovex.clean.module.upload.event.RefreshEvent
import com.talnovex.clean.module.upload.UploadActivity
import com.talnovex.clean.module.upload.event.UploadFinishEvent
import com.talnovex.clean.module.video.VideoActivity
import com.talnovex.clean.module.widgets.dynamic.DynamicFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The Moments tab: the feed of everyone's posts (DynamicFragment) and the way to the video feed;
 * the feed reloads after a sign-in, a refresh request of type 4 and a finished upload.
 */
class SnsFragment : BaseFragment() {

    /**
     * Set on every view creation; it may point to a feed whose view is gone, which reloadFeed
     * checks.
     */
    private var feed: DynamicFragment? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_sns, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        feed = childFragmentManager.findFragmentById(R.id.sns_container) as? DynamicFragment
            ?: DynamicFragment.newInstance(0, -1).also {
                // commitNow attaches the new feed at once, before any event can ask it to reload.
                childFragmentManager.beginTransaction().replace(R.id.sns_container, it).commitNow()
            }
        view.findViewById<View>(R.id.video_feed)!!.setOnClickListener {
            startActivity(Intent(it.context, VideoActivity::class.java))
        }
        view.findViewById<View>(R.id.publish)!!.setOnClickListener {
            startActivity(Intent(it.context, UploadActivity::class.java))
        }
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun reloadFeed() {
        // Reloads only while the feed has a view; events that arrive before or after that are
        // dropped.
        feed?.takeIf { it.view != null }?.reload()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LoginEvent) = reloadFeed()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: RefreshEvent) {
        // Refresh events of any other type are ignored.
        if (event.type == 4) reloadFeed()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: UploadFinishEvent) = reloadFeed()
}
