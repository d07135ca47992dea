/*
 * Shows another user's profile page, whose id comes from the "up_id" intent extra, with a
 * collapsing header, a follow button and a single tab of that user's posts. onCreate binds the
 * layout, subscribes to the view model's user and follow-state LiveData, builds the pager and
 * tabs, and then requests the user. The app bar offset listener drives the header animation,
 * measuring its offsets on the first callback. The follow button's state is kept in followState,
 * which toggleFollow reads to choose between follow and unfollow.
 */
package com.talnovex.clean.module.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity as LoginAwareActivity
import com.talnovex.clean.module.main.MainRouter
import com.talnovex.clean.module.user.vm.UserHomeViewModel
import com.talnovex.clean.module.widgets.AppBarStateChangeListener
import com.talnovex.clean.module.widgets.dynamic.DynamicFragment
import com.talnovex.clean.repository.remote.bean.sns.SnsUser
import com.talnovex.clean.databinding.ActivityUserHomeBinding as UserHomeBinding
import com.talnovex.clean.utils.DensityUtils as DensityUtil
import com.talnovex.clean.utils.UserUtils as LoginUtils
import com.talnovex.clean.utils.PreferenceDelegate

class UserHomeActivity : LoginAwareActivity() {

    companion object

    /**
     * Serves a fixed list of already built fragments, so position N always returns the same
     * instance from the list.
     */
    class FragmentListAdapter(
        private val fragmentList: List<Fragment>,
        fragmentManager: FragmentManager,
        lifecycle: Lifecycle
    ) : FragmentStateAdapter(fragmentManager, lifecycle) {
        override fun createFragment(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getItemCount(): Int {
            return fragmentList.size
        }
    }

    private lateinit var binding: UserHomeBinding

    private var headerHeight = 0
    private var headerLocationY = 0
    private var upLocationX = 0

    private var upId = 0

    private var followState = 0

    private val viewModel: UserHomeViewModel by viewModels()

    /**
     * Must have exactly one title per fragment, because the tab mediator indexes this list by
     * pager position.
     */
    private val tabTitle = listOf("他的动态")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_user_home)
        binding.setActivity(this)
        // The !! throws if no insets controller is available for the root view.
        ViewCompat.getWindowInsetsController(binding.root)!!.apply {
            isAppearanceLightStatusBars = true
        }

        upId = intent.getIntExtra("up_id", 0)

        // A null result leaves the previously bound user in place.
        viewModel.getUserState().observe(this) { state ->
            val user = state.result as SnsUser?
            user?.apply {
                binding.setUser(user)
            }
        }

        //登录用户的id
        val userId by PreferenceDelegate("sns_user_id", -1)

        // Viewing your own profile hides the follow button; a stored id of -1 means no one is
        // logged in, so no follow state is loaded and followState stays 0.
        if (userId == upId) {
            binding.followButton.visibility = View.GONE
        } else if (userId != -1) {
            viewModel.loadFollowCount(upId)
        }

        // States 0 and 2 use the highlighted button, labelled follow and follow back; states 1 and
        // 3 use the gray button, labelled unfollow and mutual follow. Any other value leaves the
        // button unchanged but is still stored.
        viewModel.getCount().observe(this) { state ->
            when (state) {
                0 -> {
                    binding.followButton.text = "关注"
                    binding.followButton.setBackgroundResource(R.drawable.selector_picker_button)
                    binding.followButton.setTextColor(ContextCompat.getColor(this, R.color.white))
                }
                1 -> {
                    binding.followButton.text = "取消关注"
                    binding.followButton.setBackgroundResource(R.drawable.selector_gray_button)
                    binding.followButton.setTextColor(ContextCompat.getColor(this, R.color.minor_text_color))
                }
                2 -> {
                    binding.followButton.text = "回关"
                    binding.followButton.setBackgroundResource(R.drawable.selector_picker_button)
                    binding.followButton.setTextColor(ContextCompat.getColor(this, R.color.white))
                }
                3 -> {
                    binding.followButton.text = "互相关注"
                    binding.followButton.setBackgroundResource(R.drawable.selector_gray_button)
                    binding.followButton.setTextColor(ContextCompat.getColor(this, R.color.minor_text_color))
                }
            }

            followState = state
        }

        //空间
        val fragments =
            ArrayList<Fragment>(8).apply {
                add(DynamicFragment.newInstance(-1, upId))
            }

        initHeader()
        //添加FragmentAdapter
        val adapter = FragmentListAdapter(fragments, supportFragmentManager, lifecycle)
        binding.viewPager.adapter = adapter
        //合并
        TabLayoutMediator(
            binding.tabLayout,
            binding.viewPager
        ) { tab: TabLayout.Tab, position: Int ->
            tab.text = tabTitle[position]
        }.attach()

        viewModel.loadUser(upId)
    }

    private fun initHeader() {
        // onStateChanged is empty, so all of the header behaviour comes from the offset progress
        // callback.
        binding.appBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
                //状态变化时候用
            }

            override fun onOffsetProgress(state: AppBarStateChangeListener.State?, f1: Float) {
                // Offsets are measured lazily on the first callback, after layout has happened; if
                // the result is 0, they are measured again on the next callback.
                if (headerHeight == 0) {
                    measureOffsets()
                }

                // For example, with f1 = 0.25 the header fades to alpha 0.75 and the avatar moves
                // a quarter of headerHeight down and a quarter of upLocationX sideways.
                setHeaderAlpha(1 - f1)
                binding.avatarView.translationY = headerHeight * f1
                binding.avatarView.translationX = upLocationX * f1
                binding.userInfoLayout.translationY = headerLocationY * f1
            }
        })
    }

    fun measureOffsets() {
        headerLocationY = DensityUtil.dp2px(this, 200F)

        //计算位移
        val upLocation = intArrayOf(0, 0)
        binding.avatarView.getLocationOnScreen(upLocation)

        val followLocation = intArrayOf(0, 0)
        binding.toolbarAnchor.getLocationOnScreen(followLocation)

        // Subtracts the avatar's vertical distance below the toolbar anchor from the fixed offset.
        // For example, 600 - (500 - 100) = 200.
        headerHeight = headerLocationY - (upLocation[1] - followLocation[1])
        upLocationX = followLocation[0] - upLocation[0]
    }

    fun setHeaderAlpha(alpha: Float) {
        binding.backgroundView.alpha = alpha
        binding.countLayout.alpha = alpha
        binding.signatureText.alpha = alpha
        binding.labelLayout.alpha = alpha
        // The header group is removed only at exactly 0 alpha, which means full collapse (f1 = 1).
        binding.headerGroup.visibility = if (alpha == 0f) View.GONE else View.VISIBLE
    }

    fun followWithLoginCheck() {
        if (!LoginUtils.isLogin()) {
            toLogin {
                // The toggle runs after login, but it still uses the followState from before
                // login, which is 0 when none was loaded.
                toggleFollow()
            }
        } else {
            toggleFollow()
        }
    }

    private fun toggleFollow() {
        // Follow and follow-back both send a follow request, and the two followed states both send
        // an unfollow request. Any other value does nothing.
        when (followState) {
            0 -> {
                viewModel.follow(upId)
            }
            1 -> {
                viewModel.unfollow(upId)
            }
            2 -> {
                viewModel.follow(upId)
            }
            3 -> {
                viewModel.unfollow(upId)
            }
        }
    }

    fun closePage() {
        finish()
    }

    fun openFollowerList() {
        Intent(this, UserListActivity::class.java).apply {
            // UserListActivity treats type 2 as followers and type 1 as following. It ignores this
            // "from" extra and sets its own.
            putExtra("from", 1)
            putExtra("user_list_type", 2)
            putExtra("up_id", upId)
            startActivity(this)
        }
    }

    fun openFollowingList() {
        Intent(this, UserListActivity::class.java).apply {
            putExtra("from", 1)
            putExtra("user_list_type", 1)
            putExtra("up_id", upId)
            startActivity(this)
        }
    }

    fun loadUser() {
        // Reads the id from the intent again rather than using the upId field, and then requests
        // the user once more.
        val upId = intent.getIntExtra("up_id", 0)
        viewModel.loadUser(upId)
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Passes the returned shared-element data to MainRouter.
        MainRouter.handleReenter(data)
    }
}
