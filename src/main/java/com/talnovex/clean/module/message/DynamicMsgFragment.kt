/*
 * Built the same way as the comments tab: it observes the activity-scoped MsgViewModel's dynamic
 * state and binds each like through MsgListAdapter.show. A tap opens CommentActivity with the
 * post's dynamicId as third_id.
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
import com.talnovex.clean.module.comment.CommentActivity

/** Message tab 2: likes of the user's posts; a tap opens the post. */
class DynamicMsgFragment : Fragment() {
    private val viewModel: MsgViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_dynamic_msg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.getDynamicState().observe(viewLifecycleOwner) { state ->
            MsgListAdapter.show(view, state, R.layout.msg_dynamic_item, { row, bean ->
                row.findViewById<TextView>(R.id.name)!!.text = bean.message()
                row.findViewById<TextView>(R.id.content)!!.text = bean.content
                row.findViewById<TextView>(R.id.time)!!.text = bean.createTime
            }) { bean -> startActivity(Intent(requireContext(), CommentActivity::class.java).putExtra("third_id", bean.dynamicId)) }
        }
        // Fetched again each time the view is created.
        viewModel.loadDynamics()
    }
}
