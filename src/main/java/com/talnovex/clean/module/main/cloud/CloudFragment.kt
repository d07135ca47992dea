package com.talnovex.clean.module.main.cloud

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.ApiState
import com.talnovex.clean.module.backup.list.UploadListActivity
import com.talnovex.clean.module.base.BaseFragment
import com.talnovex.clean.module.cloud.BackupCloudActivity
import com.talnovex.clean.module.cloud.mv.CloudViewModel
import com.talnovex.clean.utils.UserUtils

/**
 * The Cloud tab: signed out it offers the sign-in; signed in it shows the days of backed-up images
 * that [CloudViewModel] reads from the backend.
 */
class CloudFragment : BaseFragment() {
    private val viewModel: CloudViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_cloud, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val state = view.findViewById<TextView>(R.id.cloud_state)!!
        val login = view.findViewById<View>(R.id.login)!!
        viewModel.getFolderLiveData().observe(viewLifecycleOwner) {
            when (it.state) {
                ApiState.LOADING -> state.setText(R.string.loading)
                ApiState.SUCCESS -> state.text = if (it.result.isNullOrEmpty()) getString(R.string.cloud_empty)
                    else getString(R.string.cloud_days, it.result.size)
                else -> state.text = getString(R.string.cloud_load_fail, it.error)
            }
        }
        login.setOnClickListener { toLogin { load(state, login) } }
        // The cloud overview needs the signed-in user: signed out it asks for the sign-in first.
        view.findViewById<View>(R.id.cloud_overview)!!.setOnClickListener {
            if (UserUtils.isLogin()) {
                startActivity(Intent(requireContext(), BackupCloudActivity::class.java))
            } else {
                toLogin { startActivity(Intent(requireContext(), BackupCloudActivity::class.java)) }
            }
        }
        view.findViewById<View>(R.id.upload_list)!!.setOnClickListener { UploadListActivity.launch(requireContext()) }
        load(state, login)
    }

    private fun load(state: TextView, login: View) {
        val signedIn = UserUtils.isLogin()
        login.visibility = if (signedIn) View.GONE else View.VISIBLE
        if (signedIn) {
            viewModel.fetchFolders(TYPE_IMAGE)
        } else {
            state.setText(R.string.cloud_login_tip)
        }
    }

    private companion object {
        const val TYPE_IMAGE = 1
    }
}
