/*
 * Shared base of the local image and video viewer pages. The static arguments() packs a
 * LocalFileBean plus the transition and show_menu flags into a Bundle, and getFileBean() reads the
 * file back from it, so a page has to be built through its newInstance. Subclasses call initMenu
 * from onViewCreated. initMenu wires the backup and delete buttons to a LocalViewModel scoped to
 * the page, and the subclass then tells the pager through MediaFragmentListener. A successful
 * delete posts LocalFileEvent and asks the host LocalMediaPlayerActivity to drop the page.
 */
package com.talnovex.clean.module.player

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.cache.AppStatusInfo
import com.talnovex.clean.module.backup.BackupManager
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.module.cloud.CloudPayActivity
import com.talnovex.clean.module.local.bean.LocalFileBean
import com.talnovex.clean.module.local.event.LocalFileEvent
import com.talnovex.clean.module.player.mv.LocalViewModel
import com.talnovex.clean.utils.ToastUtils
import com.talnovex.clean.utils.UserUtils
import com.talnovex.clean.widget.Dialog.CustomDialog
import org.greenrobot.eventbus.EventBus

/** A page of the media viewers (ImagePagerAdapter). */
abstract class BasePlayerFragment : Fragment() {

    /** Told when the page's view is ready, so the viewer's pager can drag that view. */
    interface MediaFragmentListener {
        fun onInit()
    }

    /**
     * Must be set before the page's view is created, because subclasses call onInit only from
     * onViewCreated and skip it while this is null.
     */
    protected var mediaFragmentListener: MediaFragmentListener? = null
        private set

    fun setMediaFragmentListener(listener: MediaFragmentListener) {
        mediaFragmentListener = listener
    }

    /** The file a local viewer page shows (arguments of newInstance). */
    fun getFileBean(): LocalFileBean? = arguments?.let {
        // Null only when the fragment has no arguments. Missing keys fall back to an empty source
        // and path, zero size and time, and false for backup.
        LocalFileBean(it.getString("source", ""), it.getString("path", ""), it.getLong("size"), it.getLong("time"), it.getBoolean("backup"))
    }

    /**
     * The local viewers' menu: backup asks the cloud whether the file is there (cloud/check) and
     * queues it when it is not; delete moves it to the recycle bin and drops the page.
     */
    protected fun initMenu(view: View, fileType: Int) {
        val menu = view.findViewById<View>(R.id.menu_layout)!!
        // The click listeners below are attached either way; show_menu only hides the layout.
        menu.visibility = if (requireArguments().getBoolean("show_menu")) View.VISIBLE else View.GONE
        val bean = getFileBean()!!
        val viewModel = ViewModelProvider(this).get(LocalViewModel::class.java)
        // ViewModelProvider(this) gives each page its own model and results. viewLifecycleOwner
        // needs a created view, so this must run in onViewCreated or later, and the observers stop
        // when the view is destroyed.
        viewModel.getCloudResult().observe(viewLifecycleOwner) { code ->
            when (code) {
                // Results of checkCloud: 0 marks the path as backed up in AppStatusInfo and queues
                // it with fileType (1 from ImageFragment, 2 from VideoFragment). -1 means the file
                // is already uploaded. Any other value offers the cloud purchase screen.
                0 -> {
                    AppStatusInfo.instance().addBackup(bean.path)
                    BackupManager.getInstance().getBackupQueue().add(bean.path, fileType)
                    ToastUtils.makeText(requireContext(), getString(R.string.add_upload_tip, 1)).show()
                }
                -1 -> ToastUtils.makeText(requireContext(), R.string.has_uploaded).show()
                else -> CustomDialog.Builder(requireContext())
                    .setMessage("\t\t" + getString(R.string.cloud_space_is_non))
                    .setTitle(R.string.tip)
                    .setPositiveButton(getString(R.string.buy_cloud_disk)) { dialog, _ ->
                        startActivity(Intent(requireContext(), CloudPayActivity::class.java))
                        dialog.dismiss()
                    }.create().show()
            }
        }
        viewModel.getDeleteResult().observe(viewLifecycleOwner) { code ->
            if (code == 0) {
                // LocalFileEvent listeners hear of the deleted file before the page goes. The cast
                // requires the host activity to be LocalMediaPlayerActivity.
                EventBus.getDefault().post(LocalFileEvent(bean))
                (activity as LocalMediaPlayerActivity).removeFragment(this)
            } else {
                ToastUtils.makeText(requireContext(), R.string.error_tip, Toast.LENGTH_SHORT).show()
            }
        }
        view.findViewById<View>(R.id.backup)!!.setOnClickListener {
            // When signed out, the check waits for toLogin and runs in its callback.
            if (UserUtils.isLogin()) {
                viewModel.checkCloud(bean.path)
            } else {
                (activity as BaseActivity).toLogin { viewModel.checkCloud(bean.path) }
            }
        }
        view.findViewById<View>(R.id.delete)!!.setOnClickListener {
            CustomDialog.Builder(requireContext())
                .setMessage("\t\t" + getString(R.string.delete_confirm))
                .setTitle(R.string.tip)
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                .setPositiveButton(getString(R.string.sure)) { dialog, _ ->
                    dialog.dismiss()
                    // The dialog closes first; the outcome arrives through the getDeleteResult
                    // observer.
                    viewModel.deleteFiles(bean.path)
                }.create().show()
        }
    }

    companion object {
        @JvmStatic
        fun arguments(fileBean: LocalFileBean, transition: Boolean, showMenu: Boolean) = Bundle().apply {
            putString("source", fileBean.source)
            putString("path", fileBean.path)
            putLong("size", fileBean.size)
            putLong("time", fileBean.time)
            putBoolean("backup", fileBean.backup)
            putBoolean("transition", transition)
            putBoolean("show_menu", showMenu)
        }
    }
}
