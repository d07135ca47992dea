/*
 * Feed adapter over a read-only list of DynamicBean. The full bind fills every view of a post,
 * while a rebind carrying the payload update_like refreshes only the like icon and count. Image
 * views are rebuilt on every bind. Clicks report the holder's current position to the optional
 * Listener, and a tap on the row itself starts CommentActivity with the post's dynamicId as
 * third_id.
 */
package com.talnovex.clean.module.widgets

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.comment.CommentActivity
import com.talnovex.clean.repository.remote.bean.sns.DynamicBean
import com.talnovex.clean.utils.CloudUrlHelper
import com.talnovex.clean.utils.DensityUtils

/**
 * The posts of the feed: author, text, its images or video cover, comment and like counts. A post
 * opens its detail (CommentActivity); images, video, like and delete go to the [Listener].
 */
class DynamicAdapter(private val list: List<DynamicBean>) : RecyclerView.Adapter<DynamicAdapter.Holder>() {

    interface Listener {
        fun onVideoClick(position: Int)
        fun onLikeClick(position: Int, dynamicData: DynamicBean)
        fun onImageClick(imageViewList: List<ImageView>, dynamicPosition: Int, imagePosition: Int)
        fun onDeleteClick(position: Int)
    }

    /**
     * Null until setListener is called; taps before that are dropped.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Views are looked up once per holder; the layout must contain every id, or the !! lookups
     * throw when the holder is created.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val userName: TextView = view.findViewById<TextView>(R.id.user_name)!!
        val auditState: TextView = view.findViewById<TextView>(R.id.audit_state)!!
        val delete: View = view.findViewById<View>(R.id.delete)!!
        val content: TextView = view.findViewById<TextView>(R.id.content)!!
        val images: LinearLayout = view.findViewById<LinearLayout>(R.id.images)!!
        val videoCover: ImageView = view.findViewById<ImageView>(R.id.video_cover)!!
        val time: TextView = view.findViewById<TextView>(R.id.time)!!
        val commentCount: TextView = view.findViewById<TextView>(R.id.comment_count)!!
        val likeLayout: View = view.findViewById<View>(R.id.like_layout)!!
        val likeIcon: ImageView = view.findViewById<ImageView>(R.id.like_icon)!!
        val likeCount: TextView = view.findViewById<TextView>(R.id.like_count)!!
    }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.dynamic_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int, payloads: MutableList<Any>) {
        // For that payload only the like views change, so images are not reloaded; any other
        // payload, or none, falls back to super, which runs the full bind.
        if (payloads.contains("update_like")) {
            bindLike(holder, list[position])
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    private fun bindLike(holder: Holder, bean: DynamicBean) {
        // isLike 0 shows the outline icon; any other value shows the filled one.
        holder.likeIcon.setImageResource(if (bean.isLike == 0) R.drawable.ic_dynamic_good_line else R.drawable.ic_dynamic_good)
        holder.likeCount.text = bean.formatLikeCount()
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        val context = holder.itemView.context
        holder.userName.text = bean.snsUser.name
        holder.auditState.visibility = if (bean.showAutoAuditState()) View.VISIBLE else View.GONE
        holder.auditState.text = bean.autoAuditText()
        holder.delete.visibility = if (bean.isLocalUser()) View.VISIBLE else View.GONE
        holder.content.visibility = if (bean.content.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.content.text = bean.content
        holder.time.text = bean.formatDate()
        holder.commentCount.text = bean.formatCommentCount()
        bindLike(holder, bean)
        // Type 0 is a video, 1 images, 2 text only.
        holder.images.removeAllViews()
        // removeAllViews clears image views left from the post this holder showed before, so a
        // non-image post ends up with none; a null file list counts as empty.
        val files = bean.snsFileList.orEmpty()
        // Filled by the loop below and handed to every image's click, so the listener gets all of
        // this post's thumbnails, each with its url as transitionName.
        val imageViews = ArrayList<ImageView>()
        if (bean.type == 1) {
            val size = DensityUtils.dp2px(context, 96f)
            // At most nine 96 dp squares, with a marginEnd of 4 in pixels as LayoutParams margins
            // are. When uploadState is 0 the url is thumb as it stands; otherwise thumb is joined
            // to a fixed host prefix and decrypted with the file's thumbEncryptKey.
            files.take(9).forEachIndexed { i, file ->
                val url = if (file.uploadState == 0) file.thumb else CloudUrlHelper.instance
                    .decryptUrl("http://sns.example/" + file.thumb, file.thumbEncryptKey)
                val imageView = ImageView(context)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                imageView.transitionName = url
                imageView.setOnClickListener { listener?.onImageClick(imageViews, holder.bindingAdapterPosition, i) }
                holder.images.addView(imageView, LinearLayout.LayoutParams(size, size).apply { marginEnd = 4 })
                imageViews.add(imageView)
                Glide.with(imageView).load(url).into(imageView)
            }
        }
        // The cover shows only for a video post with at least one file; its click listener is set
        // either way, but a hidden view gets no taps.
        holder.videoCover.visibility = if (bean.type == 0 && files.isNotEmpty()) View.VISIBLE else View.GONE
        if (bean.type == 0 && files.isNotEmpty()) {
            Glide.with(holder.videoCover).load(bean.coverPoster()).into(holder.videoCover)
        }
        holder.videoCover.setOnClickListener { listener?.onVideoClick(holder.bindingAdapterPosition) }
        // The bean captured at bind time is passed along with the position read at tap time.
        holder.likeLayout.setOnClickListener { listener?.onLikeClick(holder.bindingAdapterPosition, bean) }
        holder.delete.setOnClickListener { listener?.onDeleteClick(holder.bindingAdapterPosition) }
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, CommentActivity::class.java).putExtra("third_id", bean.dynamicId))
        }
    }
}
