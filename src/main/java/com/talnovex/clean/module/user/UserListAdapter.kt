/*
 * Binds each SnsUser row of the given list and changes only followState in place. A follow tap
 * calls the view model, shifts followState locally and rebinds the row, so the button label
 * changes at once without waiting for any reply. A tap on the row starts UserHomeActivity with the
 * user's id as up_id.
 */
package com.talnovex.clean.module.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.user.vm.UserListViewModel
import com.talnovex.clean.repository.remote.bean.sns.SnsUser
import com.talnovex.clean.repository.remote.bean.user.AttentionState
import com.talnovex.clean.utils.PreferenceDelegate
import com.talnovex.clean.utils.UserUtils

/**
 * Rows of a following / follower list: the user's name and a follow button showing the signed-in
 * user's follow state (AttentionState); a tap follows or unfollows, signed out it asks
 * [onNeedLogin]. A row opens the user's home.
 */
class UserListAdapter(
    private val viewModel: UserListViewModel,
    private val users: List<SnsUser?>,
    private val onNeedLogin: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Labels indexed by followState 0 to 3; getOrElse gives an empty label for any other value.
     */
    private val followTexts = arrayOf("关注", "取消关注", "回关", "互相关注")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_item, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A null entry binds nothing.
        val user = users[position] ?: return
        // The signed-in user's id, read fresh on every bind, is -1 when none is stored; the follow
        // button is hidden on that user's own row.
        val me by PreferenceDelegate("sns_user_id", -1)
        holder.itemView.findViewById<TextView>(R.id.name)!!.text = user.name
        val button = holder.itemView.findViewById<TextView>(R.id.follow_button)!!
        button.visibility = if (user.id == me) View.GONE else View.VISIBLE
        button.text = followTexts.getOrElse(user.followState) { "" }
        button.setOnClickListener {
            if (!UserUtils.isLogin()) {
                onNeedLogin()
                return@setOnClickListener
            }
            // 0 and 2 (not following yet) follow, 1 and 3 unfollow; the row shows the new state.
            if (user.followState == AttentionState.INATTENTION || user.followState == AttentionState.FOLLOWED) {
                viewModel.follow(user.id)
                // Worked states: a follow turns 0 into 1 and 2 into 3; an unfollow turns 1 back
                // into 0 and 3 back into 2.
                user.followState += 1
            } else {
                viewModel.unfollow(user.id)
                user.followState -= 1
            }
            notifyItemChanged(holder.bindingAdapterPosition)
        }
        holder.itemView.setOnClickListener {
            it.context.startActivity(android.content.Intent(it.context, UserHomeActivity::class.java).putExtra("up_id", user.id))
        }
    }

    override fun getItemCount(): Int = users.size
}
