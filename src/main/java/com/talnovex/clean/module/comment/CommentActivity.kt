/*
 * Shows one post (video, images or text) above its comment list, and lets the user reply to, like,
 * delete and copy comments. onCreate binds the layout, asks the view model for the post named by
 * the "third_id" extra and then registers observers. When the post arrives, the dynamicState
 * observer fills the header through showDynamic, which requests the first comment page. Pages flow
 * from commentList into CommentAdapter, and refresh and load-more request further pages by offset.
 * The app bar's collapse state starts and pauses the video. Image taps start a shared-element
 * transition, and its return mapping reads the intent that onActivityReenter stores in
 * ReenterIntentHolder.
 */
package com.talnovex.clean.module.comment

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.SharedElementCallback
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.SimpleItemAnimator
import com.talnovex.clean.databinding.ActivityCommentBinding
import com.talnovex.clean.utils.CloudUrlHelper as CloudFileHelper
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.jcodecraeer.xrecyclerview.XRecyclerView as XRecyclerView2
import com.almetor.player.toro.ToroVideoView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.comment.vm.CommentViewModel
import com.talnovex.clean.module.image.ImageActivity
import com.talnovex.clean.module.main.ReenterIntentHolder
import com.talnovex.clean.module.user.UserHomeActivity
import com.talnovex.clean.module.video.VideoFullscreenActivity
import com.talnovex.clean.module.widgets.AppBarStateChangeListener
import com.talnovex.clean.repository.remote.bean.sns.CommentWrap
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.repository.remote.bean.sns.SnsFile
import com.talnovex.clean.utils.KeyboardHeightObserver
import com.talnovex.clean.utils.binding.loadImage
import com.google.gson.Gson as JsonMapper
import com.talnovex.clean.utils.ToastUtils as ToastUtil
import com.talnovex.clean.utils.KeyboardUtils as KeyboardUtil
import com.talnovex.clean.utils.MyLog as Logger
import java.util.LinkedList

/**
 * Passes itself to CommentAdapter as the CommentActionListener, so row actions call back into
 * onReply, onDeleteClick, onCommentLike, onCommentLongClick and copyText here.
 */
class CommentActivity : BaseActivity(), CommentActionListener {

    companion object

    private lateinit var dataBinding: ActivityCommentBinding
    private lateinit var adapter: CommentAdapter
    private val viewModel by viewModels<CommentViewModel>()

    /**
     * Target of the pending reply. onReply sets it, a successful send clears it, and sendComment
     * passes it to the view model as it stands.
     */
    private var replyComment: CommentWrap? = null
    /**
     * The nine grid views, assigned in showImages; being lateinit, reading it before showImages
     * has run throws.
     */
    private lateinit var imgViewList: List<ImageView>
    /**
     * Whichever of the horizontal or vertical video views showVideo picked; it stays null for
     * image and text posts, so the app bar and drawable callbacks do nothing then.
     */
    private var videoView: ToroVideoView? = null

    /**
     * Shows the send icon only while the reply text is non-empty: "" hides it, "a" shows it.
     */
    val replyTextListener: (String) -> Unit = {
        dataBinding.sendIcon.isGone = it.isEmpty()
    }
    /**
     * Views of the image set last opened, kept so the return transition can map back to the view
     * at the position the image screen reports.
     */
    private var gridImageViews: List<ImageView>? = null
    private lateinit var targetImageView: View
    /**
     * Starts true and is recomputed on every app bar offset change; showVideo reads it so that a
     * video loaded while the bar is collapsed does not start on its own.
     */
    private var shouldPlayVideo = true
    /**
     * On return from the image screen, replaces the default shared-element mapping with the grid
     * view at EXTRA_GRID_IMAGE_POS, so the transition lands on the image the user last viewed.
     */
    private val sharedElementCallback = object : SharedElementCallback() {
        override fun onMapSharedElements(names: MutableList<String>?, sharedElements: MutableMap<String, View>?) {
            Logger.d("DynamicFragment", "onMapSharedElements")
            // With no held intent the default mapping is left unchanged.
            ReenterIntentHolder.get()?.let { intent ->
                val position = intent.getIntExtra("EXTRA_GRID_IMAGE_POS", -1)
                // A missing extra reads as -1, which leaves the mapping alone and keeps the held
                // intent.
                if (position > -1) {
                    if (null != gridImageViews) {
                        val selectedView = gridImageViews!![position]
                        // Map the first shared element name to the child ImageView.
                        names?.clear()
                        sharedElements?.clear()
                        names?.add(selectedView.transitionName)
                        sharedElements?.put(selectedView.transitionName, selectedView)
                    }
                    // Cleared after use so a later exit transition does not reuse a stale
                    // position.
                    ReenterIntentHolder.clear()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding must exist before anything touches dataBinding. initRecyclerView runs before
        // the observers because they call into the adapter. LiveData hands the latest value to new
        // observers, so registering them after loadDynamic loses nothing.
        super.onCreate(savedInstanceState)
        dataBinding = DataBindingUtil.setContentView(this, R.layout.activity_comment)
        dataBinding.lifecycleOwner = this
        dataBinding.activity = this
        dataBinding.vm = viewModel
        val windowInsetsController = ViewCompat.getWindowInsetsController(dataBinding.root)!!
        // Switches to dark status bar icons on the light background.
        windowInsetsController.isAppearanceLightStatusBars = true

        initRecyclerView()
        val thirdId = intent.getIntExtra("third_id", 0)
        // A missing or non-positive id requests no post, and since the comment load is only
        // started from showDynamic, no comments are loaded either.
        if (thirdId > 0) {
            viewModel.loadDynamic(thirdId)
        }
        setupAppBarListener()
        observeViewModel()
        observeComments()
        observeCommentState()
        registerKeyboardListener()
    }

    fun closeActivity() =
        finish()

    override fun onDeleteClick(comment: CommentWrap) {
        viewModel.deleteComment(comment)
    }

    override fun onCommentLike(comment: CommentWrap, likeStatus: Int) {
        // Ignored until the post has loaded, because the like request needs its dynamicId.
        dataBinding.dynamic?.let { dynamicBean ->
            viewModel.likeComment(dynamicBean.dynamicId, comment, likeStatus)
        }
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume so the return mapping is in place whenever an exit transition
        // runs.
        setExitSharedElementCallback(sharedElementCallback)
    }

    override fun copyText(txt: String) {
        val manager: ClipboardManager =
            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager

        // Set the text data to ClipData
        val copiedData: ClipData = ClipData.newPlainText("text", txt)
        manager.setPrimaryClip(copiedData)
    }

    private fun initRecyclerView() {
        // The adapter starts on an empty LinkedList and fills through setComments.
        val list = LinkedList<CommentWrap>()
        adapter = CommentAdapter(list, this)
        adapter.submitList(list)
        dataBinding.recyclerView.adapter = adapter
        (dataBinding.recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // 下拉刷新/上拉加载更多监听
        dataBinding.recyclerView.apply {
            setRefreshProgressStyle(22)
            setLoadingMoreProgressStyle(22)
            setArrowImageView(R.mipmap.ic_downgrey)
            // Load-more stays off until the first page arrives; observeComments turns it on.
            setLoadingMoreEnabled(false)
            defaultRefreshHeaderView?.minimumHeight = 1
            setLoadingListener(object : XRecyclerView2.LoadingListener {
                // A refresh reloads from offset 0 and clears the no-more flag so that paging can
                // continue afterwards.
                override fun onRefresh() {
                    val bean = dataBinding.dynamic
                    bean?.let {
                        viewModel.loadComments(bean.dynamicId, 0)
                    }
                    dataBinding.recyclerView.setNoMore(false)
                }

                // The offset is the number of comments already held: with 20 loaded, the next
                // request asks from 20.
                override fun onLoadMore() {
                    val bean = dataBinding.dynamic
                    bean?.let {
                        viewModel.loadComments(bean.dynamicId, this@CommentActivity.adapter.dataSize())
                    }
                }
            })
        }
    }

    private fun setupAppBarListener() {
        dataBinding.appBar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onOffsetProgress(state: AppBarStateChangeListener.State?, fraction: Float) {
                // Plays while the bar is fully expanded, or while it is idle at under 0.6 of its
                // travel. For example, idle at 0.5 plays, idle at 0.7 pauses, and collapsed
                // pauses.
                shouldPlayVideo = state == AppBarStateChangeListener.State.EXPANDED ||
                        (state == AppBarStateChangeListener.State.IDLE && fraction < 0.6)
                if (shouldPlayVideo) {
                    videoView?.start()
                } else {
                    videoView?.pause()
                }
            }

            // Left empty because only the offset progress drives playback.
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: AppBarStateChangeListener.State?) {
            }
        })
    }

    private fun observeComments() {
        viewModel.commentList.observe(this) { pair ->
            adapter.setComments(pair.first, pair.second)
            // The empty view replaces the list whenever the adapter holds no items after the
            // update.
            if (adapter.itemCount == 0) {
                dataBinding.recyclerView.visibility = View.GONE
                dataBinding.noData.visibility = View.VISIBLE
            } else {
                dataBinding.recyclerView.visibility = View.VISIBLE
                dataBinding.noData.visibility = View.GONE
            }
            // Both spinners are stopped on every emission, whichever gesture started the request.
            dataBinding.recyclerView.loadMoreComplete()
            dataBinding.recyclerView.refreshComplete()
            dataBinding.recyclerView.setLoadingMoreEnabled(true)
            // A page shorter than 20 marks the end: 12 items set no-more, while exactly 20 leaves
            // load-more active.
            if (pair.first.size < 20) {
                dataBinding.recyclerView.setNoMore(true)
            }
        }
    }

    private fun observeViewModel() {
        viewModel.dynamicState.observe(this) { state ->
            if (state.result != null) {
                dataBinding.dynamic = state.result as DynamicBean
                dataBinding.dynamicLayout.visibility = View.VISIBLE
                showDynamic()
                dataBinding.commentCount.text =
                    String.format("评论 " + (state.result!! as DynamicBean).commentCount)
            }
            if (state.error != null) {
                Toast.makeText(this, state.error, Toast.LENGTH_SHORT).show()
            }
        }
        viewModel.drawable.observe(this) {
            // Applied only if a video view has already been chosen.
            videoView?.background = it
        }
        viewModel.commentUpdate.observe(this) {
            adapter.updateComment(it)
        }
    }

    private fun observeCommentState() {
        viewModel.commentResult.observe(this) { state ->
            if (state.state == 0) {
                return@observe
            }
            val result = state.result as CommentWrap?
            if (result != null) {
                dataBinding.replyEdit.setText("")
                KeyboardUtil.hideKeyboard(this, dataBinding.replyEdit)
                if (result.commentType == 0) {
                    adapter.addComment(result)
                } else {
                    adapter.addReply(result)
                }
                replyComment = null
                dataBinding.recyclerView.visibility = View.VISIBLE
                dataBinding.noData.visibility = View.GONE
            }
            // Toasts when state is 2 or no result came back, for example state 1 with a null
            // result, using a fallback message when the error is blank. It is skipped on a
            // finishing or destroyed activity.
            if (!isFinishing && !isDestroyed && (state.state == 2 || state.result == null)) {
                val error = state.error
                ToastUtil.makeText(this, if (error.isNullOrBlank()) "评论失败" else error).show()
            }
        }
    }

    private fun registerKeyboardListener() {
        KeyboardHeightObserver.register(this, object : KeyboardHeightObserver.Callback {

            override fun onKeyboardHide(height: Int) {
                Logger.d("CommentActivity", "keyBoardHide $height")
                // Shifts are relative, so each show must be paired with a hide of the same height:
                // showing 800 moves the bar to -800 and hiding 800 returns it to 0.
                dataBinding.replyLayout.translationY += height
            }

            override fun onKeyboardShow(height: Int) {
                Logger.d("CommentActivity", "keyBoardShow $height")
                dataBinding.replyLayout.translationY -= height
            }

        })
    }

    /**
     * Called from showDynamic each time a post arrives, replacing the previous listeners.
     */
    private fun initDynamicClick() {
        dataBinding.include.commentIcon.setOnClickListener {
            if (!viewModel.checkLogin(this)) {
                return@setOnClickListener
            }
            KeyboardUtil.showKeyboard(this)
            dataBinding.replyEdit.requestFocus()
        }
        dataBinding.include.userIcon.setOnClickListener { view ->
            val intent = Intent(view.context, UserHomeActivity::class.java)
            try {
                // A null post makes the !! throw, and the catch turns that into a toast and a log
                // entry instead of a crash.
                intent.putExtra("up_id", dataBinding.dynamic!!.snsUserId)
                view.context.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(view.context, "动态数据异常!", Toast.LENGTH_SHORT).show()
                Logger.e("DynamicTextViewHolder", "skip to user home fail ", e)
            }
        }
    }

    private fun initLikeClick() {
        // Updates the local post and its icon before the request. For example, isLike 0 with count
        // 5 becomes 1 and 6 and sends like = 1, while unliking sends 0 and decrements the count.
        dataBinding.include.likeLayout.setOnClickListener {
            if (!viewModel.checkLogin(this)) {
                return@setOnClickListener
            }
            dataBinding.dynamic?.let { bean ->
                var like = 0
                if (bean.isLike == 0) {
                    dataBinding.include.likeIcon.setImageResource(R.drawable.ic_dynamic_good)
                    bean.isLike = 1
                    bean.likeCount = bean.likeCount + 1
                    like = 1
                } else {
                    dataBinding.include.likeIcon.setImageResource(R.drawable.ic_dynamic_good_line)
                    bean.isLike = 0
                    bean.likeCount = bean.likeCount - 1
                }
                viewModel.likeDynamic(bean, like)
                dataBinding.include.likeCount.text = bean.formatLikeCount()
            }
        }
    }

    private fun openImage(bean: DynamicBean, views: List<ImageView>, position: Int) {
        // Saves the views for the return mapping, then sends the whole post as Gson JSON along
        // with the start index.
        gridImageViews = views
        targetImageView = views[position]
        val intent = Intent(this, ImageActivity::class.java)
        intent.putExtra("EXTRA_DYNAMIC_DATA", JsonMapper().toJson(bean))
        intent.putExtra("EXTRA_START_POSITION", position)
        // The shared-element name is the view's transitionName, which showImages sets to the image
        // URL.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            this, targetImageView, targetImageView.transitionName
        )
        startActivity(intent, options.toBundle())
    }

    private fun loadVideoCover(bean: DynamicBean, size: Size) {
        videoView?.let { player ->
            if (bean.coverPoster().isNotBlank()) {
                player.showCover()
                val width = player.width
                val height = player.height
                if (size.height > size.width) {
                    Glide.with(dataBinding.root.context).load(bean.coverPoster()).override(width, height).centerCrop()
                } else {
                    Glide.with(dataBinding.root.context).load(bean.coverPoster()).override(width, height).fitCenter()
                }.into(player.coverIv)
            } else {
                player.hideCover()
            }
        }
    }

    private fun openFullscreenVideo() {
        // Does nothing without a post; otherwise the full post goes to the fullscreen screen as
        // JSON under "video_bean".
        if (dataBinding.dynamic != null) {
            val json = JsonMapper().toJson(dataBinding.dynamic)
            val intent = Intent(this, VideoFullscreenActivity::class.java)
            intent.putExtra("video_bean", json)
            startActivity(intent)
        }
    }

    private fun showDynamic() {
        // Type 0 renders a video, 1 images and 2 text. Any other type only gets the like icon and
        // the content visibility set here.
        dataBinding.dynamic?.let { bean ->
            dataBinding.include.likeIcon.setImageResource(
                if (bean.isLike == 0) R.drawable.ic_dynamic_good_line else R.drawable.ic_dynamic_good
            )
            dataBinding.include.content.visibility =
                if (!bean.content.isNullOrEmpty()) View.VISIBLE else View.GONE
            when (bean.type) {
                0 -> {
                    hideMediaViews()
                    val files = bean.snsFileList
                    if (files.isNullOrEmpty()) {
                        return
                    }
                    showVideo(files, bean)
                }
                1 -> showImages(bean)
                2 -> showText(bean)
            }
        }
        dataBinding.dynamic?.let {
            // The first comment page, at offset 0, is requested only once a post is bound.
            viewModel.loadComments(it.dynamicId, 0)
        }
        // Both video views get the fullscreen click whatever the post type.
        dataBinding.include.verticalVideo.setOnClickListener {
            openFullscreenVideo()
        }
        dataBinding.include.horizontalVideo.setOnClickListener {
            openFullscreenVideo()
        }
        initLikeClick()
        initDynamicClick()
    }

    private fun showImages(bean: DynamicBean) {
        dataBinding.include.horizontalVideo.visibility = View.GONE
        dataBinding.include.verticalVideo.visibility = View.GONE
        // All image slots are reset first so slots from an earlier post do not stay visible.
        hideMediaViews()
        imgViewList = getImageViews()
        val snsFileList = bean.snsFileList
        if (snsFileList != null) {
            if (snsFileList.size == 1) {
                val file = snsFileList[0]
                // Defaults to 720x1280, which is portrait, so a missing or unparseable size picks
                // the vertical view. A "1920x1080" size parses as wider than tall and picks the
                // horizontal one.
                var size = Size(720, 1280)
                file.videoSize?.let { videoSize ->
                    runCatching { Size.parseSize(videoSize) }
                        .onSuccess { s -> size = s }
                        .onFailure { e -> Logger.w("DynamicVideoViewHolder", e) }
                }
                val imageView = if (size.width > size.height) {
                    dataBinding.include.horizontalImage
                } else {
                    dataBinding.include.verticalImage
                }
                imageView.visibility = View.VISIBLE
                // Upload state 0 uses the thumb path as given; any other state builds the URL
                // through decryptUrl with the thumb key.
                val url = if (file.uploadState == 0) file.thumb else CloudFileHelper.instance
                    .decryptUrl("http://sns.example/" + file.thumb, file.thumbEncryptKey)
                imageView.transitionName = url
                imageView.loadImage(imgUrl = url)
                imageView.setOnClickListener {
                    // The single view is wrapped in a list so that the return position 0 maps back
                    // to it.
                    openImage(bean, arrayListOf(imageView), 0)
                }
            } else {
                // Slot i of the grid shows file i, in the fixed order from getImageViews.
                for (i in 0 until snsFileList.size) {
                    imgViewList[i].visibility = View.VISIBLE
                    val url = if (snsFileList[i].uploadState == 0) snsFileList[i].thumb else CloudFileHelper.instance
                        .decryptUrl("http://sns.example/" + snsFileList[i].thumb, snsFileList[i].thumbEncryptKey)
                    imgViewList[i].transitionName = url
                    imgViewList[i].loadImage(imgUrl = url)
                    imgViewList[i].setOnClickListener {
                        openImage(bean, imgViewList, i)
                    }
                }
            }
        }
    }

    private fun showText(bean: DynamicBean) {
        // Shows the text only when there is content, and hides every media view.
        if (bean.content.isNullOrEmpty()) {
            dataBinding.include.content.visibility = View.GONE
        } else {
            dataBinding.include.content.visibility = View.VISIBLE
        }
        dataBinding.include.horizontalVideo.visibility = View.GONE
        dataBinding.include.verticalVideo.visibility = View.GONE
        hideMediaViews()
    }

    private fun showVideo(list: List<SnsFile>, bean: DynamicBean) {
        val file = list[0]
        // Orientation follows the parsed size: height greater than width uses the vertical view.
        // The 720x1280 default therefore also picks vertical.
        var size = Size(720, 1280)
        file.videoSize?.let { videoSize ->
            runCatching { Size.parseSize(videoSize) }
                .onSuccess { size = it }
                .onFailure { Logger.w("CommentActivity", it) }
        }
        val view = if (size.height > size.width) {
            dataBinding.include.horizontalVideo.visibility = View.GONE
            dataBinding.include.verticalVideo
        } else {
            dataBinding.include.verticalVideo.visibility = View.GONE
            dataBinding.include.horizontalVideo
        }
        // Kept in videoView so the app bar listener and the drawable observer can reach the player
        // later.
        videoView = view
        videoView?.visibility = View.VISIBLE
        videoView?.tag = bean.content
        loadVideoCover(bean, size)
        // Upload state 0 plays the cloud path directly; otherwise the URL comes from decryptUrl
        // with the file's key.
        val url = if (file.uploadState == 0) file.cloudPath else CloudFileHelper.instance
            .decryptUrl("http://sns.example/" + file.cloudPath, file.encryptKey)
        videoView?.setVideoURI(Uri.parse(url))
        videoView?.setLoop(true)
        // Auto-starts only if the app bar currently allows playback.
        if (shouldPlayVideo) {
            videoView?.start()
        }
    }

    private fun hideMediaViews() {
        dataBinding.include.imgIncluded.image1.visibility = View.GONE
        dataBinding.include.imgIncluded.image2.visibility = View.GONE
        dataBinding.include.imgIncluded.image3.visibility = View.GONE
        dataBinding.include.imgIncluded.image4.visibility = View.GONE
        dataBinding.include.imgIncluded.image5.visibility = View.GONE
        dataBinding.include.imgIncluded.image6.visibility = View.GONE
        dataBinding.include.imgIncluded.image7.visibility = View.GONE
        dataBinding.include.imgIncluded.image8.visibility = View.GONE
        dataBinding.include.imgIncluded.image9.visibility = View.GONE
        dataBinding.include.horizontalImage.visibility = View.GONE
        dataBinding.include.verticalImage.visibility = View.GONE
    }

    private fun getImageViews(): List<ImageView> {
        // The order image1 to image9 matches the index into snsFileList used by showImages.
        return listOf(
            dataBinding.include.imgIncluded.image1,
            dataBinding.include.imgIncluded.image2,
            dataBinding.include.imgIncluded.image3,
            dataBinding.include.imgIncluded.image4,
            dataBinding.include.imgIncluded.image5,
            dataBinding.include.imgIncluded.image6,
            dataBinding.include.imgIncluded.image7,
            dataBinding.include.imgIncluded.image8,
            dataBinding.include.imgIncluded.image9
        )
    }

    override fun onReply(comment: CommentWrap) {
        if (!viewModel.checkLogin(this)) {
            return
        }
        replyComment = comment
        val replyType = comment.commentType
        // For a reply-type comment that has a parent, inserts "@name " at the start once. Replying
        // to the same target again does not duplicate it, because the text is checked for that
        // prefix first.
        if (replyType == 1) {
            if (comment.comment != null) {
                val prefix = "@${comment.comment.snsUser.name} "
                val current = dataBinding.replyEdit.text.toString()
                if (!current.startsWith(prefix)) {
                    dataBinding.replyEdit.text.insert(0, prefix)
                }
            }
        }
        // The keyboard opens even without a prefix, so top-level targets are answered the same
        // way.
        KeyboardUtil.showKeyboard(this)
        dataBinding.replyEdit.requestFocus()
    }

    override fun onCommentLongClick(comment: CommentWrap): Boolean {
        // Returns false when not logged in, so the long press is not consumed.
        if (!viewModel.checkLogin(this)) {
            return false
        }
        viewModel.handleLongClick(comment)
        return true
    }

    fun sendComment() {
        if (!viewModel.checkLogin(this)) {
            return
        }
        // Sends the raw text, including any @ prefix, with the current reply target; it does
        // nothing until the post has loaded.
        val comment = dataBinding.replyEdit.text.toString()
        dataBinding.dynamic?.let { dynamicBean ->
            viewModel.sendComment(dynamicBean.snsUserId, dynamicBean.dynamicId, replyComment, comment)
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        super.onActivityReenter(resultCode, data)
        // Stores the returned data so that onMapSharedElements can read the last viewed image
        // position during the return transition.
        ReenterIntentHolder.set(data)
    }

}
