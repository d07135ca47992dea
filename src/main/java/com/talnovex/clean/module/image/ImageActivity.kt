/*
 * Shows the images of one dynamic as swipeable pages and runs a shared-element transition into and
 * out of the screen. onCreate decodes the dynamic from JSON, builds one page fragment per file
 * with resolved thumbnail and full URLs, and opens the pager at the starting index. On leaving,
 * finishAfterTransition sets the exiting flag and returns the current page index, and the
 * shared-element callback then moves the transition target to the image on the page now shown.
 */
package com.talnovex.clean.module.image

import android.app.SharedElementCallback
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.talnovex.clean.utils.CloudUrlHelper
import com.google.gson.Gson
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity as BaseActivity2
import com.talnovex.clean.module.player.BasePlayerFragment
import com.talnovex.clean.module.player.DragViewPager
import com.talnovex.clean.module.player.ImagePagerAdapter
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.databinding.ActivityImageBinding as ImageBinding

/**
 * 图片浏览界面
 */
class ImageActivity : BaseActivity2() {
    /**
     * Set only in finishAfterTransition; while it is false the callback leaves the mapping alone,
     * so the enter transition keeps its default shared elements.
     */
    private var exiting = false
    private lateinit var binding: ImageBinding
    private lateinit var dynamicData: DynamicBean
    private var startPosition = 0
    private lateinit var adapter: ImagePagerAdapter
    /**
     * Pages are held in file-list order, and the callback indexes this list by the pager's current
     * item.
     */
    private val fragments = ArrayList<BasePlayerFragment>(16)

    //动画执行中 跟随viewpager滚动
    private val sharedElementCallback: SharedElementCallback = object : SharedElementCallback() {
        override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
            if (exiting == true) {
                val cur: ImagePageFragment =
                    fragments[binding.pager.currentItem] as ImagePageFragment
                // 返回的是中途切换到的view，设置新的共享元素
                val view: View = cur.getImageView()
                // Example: opened at page 2 and swiped to page 4, the mapping is replaced by page
                // 4's image view; if the pager is still on page 2, the default mapping stays.
                if (startPosition != binding.pager.currentItem) {
                    //拿到中途切换view，所对应的名称
                    names?.clear()
                    sharedElements?.clear()
                    names?.add(view.transitionName)
                    sharedElements?.put(view.transitionName, view)
                }
            }
        }
    }

    override fun finishAfterTransition() {
        // Set before super so that the exit mapping in the callback sees it.
        exiting = true
        val data = Intent()
        // The current page index goes back as the result, whether the exit came from back
        // navigation or from a drag dismiss.
        data.putExtra("EXTRA_GRID_IMAGE_POS", binding.pager.currentItem)
        setResult(RESULT_OK, data)
        super.finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_image)
        // The enter transition waits until startPostponedEnterTransition is called.
        postponeEnterTransition()
        setEnterSharedElementCallback(sharedElementCallback)
        val json = intent.getStringExtra("EXTRA_DYNAMIC_DATA")
        dynamicData = Gson().fromJson(json, DynamicBean::class.java)
        startPosition = intent.getIntExtra("EXTRA_START_POSITION", 0)
        // Removes fragments restored by the manager so they are not shown beside the freshly built
        // list.
        val restored = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { restored.remove(it) }
        restored.commitNow()
        fragments.clear()
        if (!dynamicData.snsFileList.isNullOrEmpty()) {
            val size = dynamicData.snsFileList!!.size
            for (i in 0..size - 1) {
                // uploadState 0 uses the stored thumb path as it is; otherwise a key above -1
                // turns it into a decrypt URL. For example, key 0 decrypts and key -1 keeps the
                // raw path.
                var thumbUrl = if (dynamicData.snsFileList!![i].uploadState == 0) {
                    dynamicData.snsFileList!![i].thumb
                } else if(dynamicData.snsFileList!![i].thumbEncryptKey > -1){
                    //云端解密
                    CloudUrlHelper.getInstance().getDecryptUrl(
                        "http://sns.example/${dynamicData.snsFileList!![i].thumb}",
                        dynamicData.snsFileList!![i].thumbEncryptKey
                    )
                } else{
                    dynamicData.snsFileList!![i].thumb
                }
                // Same three-way choice as for the thumbnail, using cloudPath and encryptKey.
                var fullUrl = if (dynamicData.snsFileList!![i].uploadState == 0) {
                    dynamicData.snsFileList!![i].cloudPath
                } else if(dynamicData.snsFileList!![i].encryptKey > -1){
                    CloudUrlHelper.getInstance().getDecryptUrl(
                        "http://sns.example/${dynamicData.snsFileList!![i].cloudPath}",
                        dynamicData.snsFileList!![i].encryptKey
                    )
                } else{
                    dynamicData.snsFileList!![i].cloudPath
                }
                // Every file gets its page, a null thumb too, so page indexes stay those of the
                // file list.
                fragments.add(ImagePageFragment.newInstance(fullUrl,thumbUrl,i,startPosition))
            }
        }
        adapter = ImagePagerAdapter(supportFragmentManager, binding.pager)
        adapter.setFragments(fragments)
        binding.pager.adapter = adapter
        // false jumps without a scroll animation, so the start page is the one on screen when the
        // transition runs.
        binding.pager.setCurrentItem(startPosition, false)
        binding.pager.setIAnimClose(object : DragViewPager.DragListener {
            override fun onTap() {}
            override fun onDismiss(view: View?) { finishAfterTransition() }
        })
        // Keeps one page alive on each side of the current one.
        binding.pager.offscreenPageLimit = 1
    }
}
