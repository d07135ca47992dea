/*
 * Full-screen pager for browsing a list of local images or videos, opened from a thumbnail with a
 * shared-element animation or opened plainly. A launcher stores the file list as JSON in MMKV and
 * passes the start index and file type in the intent. onCreate reads them back, builds one image
 * or video fragment per file and sets them on the drag-to-dismiss pager. On exit,
 * finishAfterTransition sets the exiting flag and returns the current file's path. The
 * shared-element callback then maps the return animation onto the view of the page now shown.
 */
package com.talnovex.clean.module.player

import android.app.Activity
import android.app.SharedElementCallback
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.talnovex.clean.databinding.ActivityMediaPlayerBinding
import com.talnovex.clean.module.base.BaseActivity as BaseActivity2
import com.tencent.mmkv.MMKV
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.player.image.ImageFragment
import com.talnovex.clean.utils.JsonUtils
import com.talnovex.clean.module.player.video.VideoFragment

class LocalMediaPlayerActivity : BaseActivity2() {
    companion object Launcher {
        fun startWithTransition(
            activity: Activity,
            position: Int,
            fileBeanList: List<LocalFileBean>,
            fileType: Int,
            targetImageView: ImageView
        ) {
            // The list travels through MMKV under "local_file_list" rather than through the
            // intent, so each launch overwrites the previous list; onCreate reads that same key
            // back.
            val json = JsonUtils.toJson(fileBeanList)
            MMKV.defaultMMKV().encode("local_file_list", json)
            val intent = Intent(activity, LocalMediaPlayerActivity::class.java).apply {
                putExtra("local_position", position)
                putExtra("local_file_type", fileType)
            }

            // The thumbnail's transitionName becomes the shared-element name. On exit, the
            // activity's enter callback re-maps it to the current page's view.
            val opts = ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                targetImageView,
                targetImageView.transitionName
            ); activity.startActivity(intent, opts.toBundle())
        }

        /**
         * Launches without animation. Unlike startWithTransition, it passes show_menu; without
         * that extra, onCreate defaults it to true.
         */
        fun start(
            activity: Activity,
            position: Int,
            fileBeanList: List<LocalFileBean>,
            fileType: Int,
            showMenu: Boolean
        ) {
            val json = JsonUtils.toJson(fileBeanList)
            MMKV.defaultMMKV().encode("local_file_list", json)
            val intent = Intent(activity, LocalMediaPlayerActivity::class.java).apply {
                putExtra("local_position", position)
                putExtra("local_file_type", fileType)
                putExtra("show_menu", showMenu)
            }
            activity.startActivity(intent)
        }
    }

    private var dataBinding: ActivityMediaPlayerBinding? = null
    private lateinit var adapter: ImagePagerAdapter
    /**
     * Set only by finishAfterTransition. The shared-element callback changes the mapping only
     * while this is true.
     */
    private var exiting = false
    /**
     * 1 selects image fragments; any other value read from the intent selects video fragments.
     */
    private var fileType = 1

    private val sharedElementCallback = object : SharedElementCallback() {
        override fun onMapSharedElements(
            names: MutableList<String>?, sharedElements: MutableMap<String, View>?
        ) {
            // On entry the default mapping to the launcher's thumbnail name is kept. On exit it is
            // replaced by the view of the page now shown, which may differ from the page the
            // activity opened on.
            if (exiting) {
                dataBinding?.apply {
                    val fragment = adapter.getItem(viewPager.currentItem)
                    // If the fragment offers no transition view, names ends up empty and nothing
                    // is added for it.
                    val imageView: ImageView?
                    if (fileType == 1) {
                        imageView = (fragment as ImageFragment).getTransitionImageView()
                        names?.clear()
                        if (null == imageView) return
                        sharedElements?.clear()
                        names?.add(imageView.transitionName)
                        sharedElements?.put(imageView.transitionName, imageView)
                    } else {
                        imageView = (fragment as VideoFragment).getTransitionImageView()
                        names?.clear()
                        sharedElements?.clear()
                        if (null == imageView) return
                        names?.add(imageView.transitionName)
                        sharedElements?.put(imageView.transitionName, imageView)
                    }
                }
            }
        }
    }

    /**
     * Drops one page while others remain; removing the last page closes the activity instead of
     * leaving an empty pager.
     */
    fun removeFragment(fragment: BasePlayerFragment) {
        if (adapter.count > 1) {
            adapter.removeFragment(fragment)
        } else {
            finish()
        }
    }

    override fun finishAfterTransition() {
        exiting = true
        val intent = Intent()
        val bundle = Bundle()
        dataBinding?.apply {
            // The path of the page shown at exit is returned as "exit_path" in an OK result. It is
            // left out when the fragment has no file bean.
            val fragment = adapter.getItem(viewPager.currentItem)
            if (fileType == 1) {
                val fileBean = (fragment as ImageFragment).getFileBean()
                if (null != fileBean) {
                    bundle.putString("exit_path", fileBean.path)
                }
            } else {
                val fileBean = (fragment as VideoFragment).getFileBean()
                if (null != fileBean) {
                    bundle.putString("exit_path", fileBean.path)
                }
            }
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
        }
        // The flag and the result must be set before this call, because the return transition maps
        // shared elements and delivers the result after it.
        super.finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disableMarginNavBar()
        dataBinding = DataBindingUtil.setContentView<ActivityMediaPlayerBinding>(this, R.layout.activity_media_player)
        val controller = ViewCompat.getWindowInsetsController(dataBinding!!.root)!!
        controller.isAppearanceLightStatusBars = false
        // The enter transition stays held until startPostponedEnterTransition is called. The
        // callback is registered before any page exists.
        postponeEnterTransition()
        setEnterSharedElementCallback(sharedElementCallback)
        val json = MMKV.defaultMMKV().decodeString("local_file_list")
        val list = JsonUtils.parseList(json, LocalFileBean::class.java)
        adapter = ImagePagerAdapter(supportFragmentManager, dataBinding!!.viewPager)
        fileType =
            intent.getIntExtra("local_file_type", 1)
        val isShowMenu = intent.getBooleanExtra("show_menu", true)
        // Dragging a page away ends through finishAfterTransition, so it sets the same exit path
        // and runs the same return animation.
        dataBinding?.viewPager?.setIAnimClose(object : DragViewPager.DragListener {
            override fun onDismiss(targetView: View?) {
                finishAfterTransition()
            }

            override fun onTap() {}

        })
        dataBinding?.viewPager?.setOffscreenPageLimit(1)
        val position = intent.getIntExtra("local_position", 0)
        adapter.also {
            val fragments: ArrayList<BasePlayerFragment> = ArrayList()
            // Only the fragment at the start index gets true as its second argument; with position
            // 2 and five files, just the third fragment is marked.
            list.forEachIndexed { index, fileBean ->
                val fragment: BasePlayerFragment = if (fileType == 1) {
                    ImageFragment.newInstance(
                        fileBean,
                        index == position,
                        isShowMenu
                    )
                } else {
                    VideoFragment.newInstance(
                        fileBean,
                        index == position,
                        isShowMenu
                    )
                }
                fragment.setMediaFragmentListener(object : BasePlayerFragment.MediaFragmentListener {

                    // Runs once the fragment reports it is initialised, so its view exists. That
                    // root is handed to the pager as the currently shown view.
                    override fun onInit() {
                        val root = fragment.view
                        if (dataBinding != null && dataBinding!!.viewPager != null) {
                            dataBinding!!.viewPager.setCurrentShowView(root)
                        }
                    }
                })
                fragments.add(fragment)
            }
            it.setFragments(fragments)
        }
        dataBinding?.viewPager?.setAdapter(adapter)
        // Selected after setAdapter, since the pager has no pages before that.
        dataBinding?.viewPager?.setCurrentItem(position)
    }
}
