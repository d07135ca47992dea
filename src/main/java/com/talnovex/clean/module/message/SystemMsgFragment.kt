/*
 * Binds the activity-scoped MsgViewModel's follow state through MsgListAdapter.show. Each row
 * shows the message and the time, and a tap passes the follower's snsUserId to UserHomeActivity as
 * up_id.
 */
package com.talnovex.clean.module.message

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.user.UserHomeActivity

/** Message tab 3: new followers; a tap opens the follower's home. */
class SystemMsgFragment : Fragment() {
    private val viewModel: MsgViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_follow_msg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.getFollowState().observe(viewLifecycleOwner) { state ->
            MsgListAdapter.show(view, state, R.layout.msg_follow_item, { row, bean ->
                row.findViewById<TextView>(R.id.name)!!.text = bean.message()
                row.findViewById<TextView>(R.id.time)!!.text = bean.createTime
            }) { bean -> startActivity(Intent(requireContext(), UserHomeActivity::class.java).putExtra("up_id", bean.snsUserId)) }
        }
        // Fetched again whenever the view is created.
        viewModel.loadFollows()
    }
}
