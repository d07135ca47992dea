/*
 * Adapter over a mutable LinkedList of CommentWrap rows, in which each first-level row is followed
 * by its second-level rows until the next first-level row. The screen feeds it pages through
 * setComments, new items through addComment and addReply, and like changes through updateComment.
 * Each method edits the list in place and sends the matching RecyclerView notification. Every row
 * is bound the same way, and its clicks go straight to the CommentActionListener, which does the
 * actual work.
 */
package com.talnovex.clean.module.comment

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.repository.remote.bean.sns.CommentWrap
import com.talnovex.clean.utils.DensityUtils
import java.util.LinkedList

/**
 * The comments of a post, each followed by its replies (indented). A tap replies, the heart likes,
 * the author's own rows can be deleted; a long press offers copy (and delete for one's own).
 */
class CommentAdapter(private var list: LinkedList<CommentWrap>, private val listener: CommentActionListener) :
    RecyclerView.Adapter<CommentAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val userName: TextView = view.findViewById<TextView>(R.id.user_name)!!
        val delete: View = view.findViewById<View>(R.id.delete)!!
        val likeLayout: View = view.findViewById<View>(R.id.like_layout)!!
        val likeIcon: ImageView = view.findViewById<ImageView>(R.id.like_icon)!!
        val likeCount: TextView = view.findViewById<TextView>(R.id.like_count)!!
        val content: TextView = view.findViewById<TextView>(R.id.content)!!
        val time: TextView = view.findViewById<TextView>(R.id.time)!!
    }

    /**
     * Keeps the caller's list object itself, so later edits here change that list too; the whole
     * view is redrawn.
     */
    fun submitList(list: LinkedList<CommentWrap>) {
        this.list = list
        notifyDataSetChanged()
    }

    /** [refresh]: the first page, which replaces the rows. */
    fun setComments(comments: List<CommentWrap>, refresh: Boolean) {
        // On refresh the list is emptied first, e.g. a first page of 5 rows after 30 leaves 5;
        // otherwise the page is appended after the existing rows.
        if (refresh) {
            list.clear()
        }
        list.addAll(comments)
        notifyDataSetChanged()
    }

    fun updateComment(comment: CommentWrap) {
        // indexOf relies on CommentWrap's equals; a row no longer in the list is ignored instead
        // of redrawn.
        val index = list.indexOf(comment)
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    fun addComment(comment: CommentWrap) {
        // A new comment goes on top as row 0, ahead of every existing thread.
        list.addFirst(comment)
        notifyItemInserted(0)
    }

    /** After the last reply of the comment it answers. */
    fun addReply(reply: CommentWrap) {
        val fatherId = reply.fatherComment?.id
        // Finds the first-level row whose comment id equals the reply's father id.
        var index = list.indexOfFirst { it.commentType == CommentWrap.FIRST_LEVEL_COMMENT && it.comment?.id == fatherId }
        // When no row matches, the reply goes to the bottom and no child count changes.
        if (index < 0) {
            list.addLast(reply)
            notifyItemInserted(list.size - 1)
            return
        }
        // The father's childCount goes up by one, e.g. 2 to 3.
        list[index].comment?.let { it.childCount = it.childCount + 1 }
        // Skips the father and its replies up to the next first-level row or the end. E.g. a
        // father at 3 with replies at 4 and 5 and the next comment at 6 puts the new reply at 6.
        index++
        while (index < list.size && list[index].commentType != CommentWrap.FIRST_LEVEL_COMMENT) {
            index++
        }
        list.add(index, reply)
        notifyItemInserted(index)
    }

    /** The number of comments (replies not counted): the offset of the next page. */
    fun dataSize(): Int = list.count { it.commentType == CommentWrap.FIRST_LEVEL_COMMENT }

    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val wrap = list[position]
        // Rows without a comment return before any view is set.
        val bean = wrap.comment ?: return
        val reply = wrap.commentType == CommentWrap.SECOND_LEVEL_COMMENT
        // The indent is set on every bind because holders are reused: replies get 48 dp at the
        // start, comments 12 dp, and the other paddings stay.
        holder.itemView.setPaddingRelative(DensityUtils.dp2px(holder.itemView.context, if (reply) 48f else 12f),
            holder.itemView.paddingTop, holder.itemView.paddingEnd, holder.itemView.paddingBottom)
        holder.userName.text = bean.snsUser.name
        val replied = bean.repliedSnsUser
        // The @name prefix appears only on a reply whose replied user differs from the father
        // comment's author. Answering the thread owner shows plain text; answering another reply's
        // author shows @name first.
        holder.content.text = if (reply && replied != null && bean.repliedSnsUserId != wrap.fatherComment?.snsUserId)
            "@${replied.name} ${bean.content}" else bean.content
        holder.time.text = bean.formatDate()
        // isLike 0 shows the outline icon; any other value shows the filled one.
        holder.likeIcon.setImageResource(if (bean.isLike == 0) R.drawable.ic_dynamic_good_line else R.drawable.ic_dynamic_good)
        holder.likeCount.text = bean.formatLikeCount()
        // GONE rather than hidden, so rows without the button take no space for it.
        holder.delete.visibility = if (bean.isCreator()) View.VISIBLE else View.GONE
        holder.delete.setOnClickListener { listener.onDeleteClick(wrap) }
        // Sends the opposite state: 0 becomes 1, and any other value becomes 0.
        holder.likeLayout.setOnClickListener { listener.onCommentLike(wrap, if (bean.isLike == 0) 1 else 0) }
        holder.itemView.setOnClickListener { listener.onReply(wrap) }
        holder.itemView.setOnLongClickListener { view ->
            if (!listener.onCommentLongClick(wrap)) {
                return@setOnLongClickListener false
            }
            val context = view.context
            // Copy is always item 0, so index 0 copies and any other index, which can only be
            // delete, deletes.
            val items = if (bean.isCreator()) arrayOf(context.getString(R.string.copy), context.getString(R.string.delete))
            else arrayOf(context.getString(R.string.copy))
            AlertDialog.Builder(context).setItems(items) { _, which ->
                if (which == 0) listener.copyText(bean.content) else listener.onDeleteClick(wrap)
            }.show()
            true
        }
    }
}
