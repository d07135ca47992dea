/*
 * The arguments carry the host's loaded files as JSON, plus the type, day, start position, page
 * size and next page, so paging carries on from the grid. When the last loaded file is shown, the
 * pager callback asks CloudViewModel for the next page, and the file-list observer appends it. The
 * delete button records the shown file in deleting; the result-code observer removes that file and
 * tells the host through the DELETED fragment result. Back pops this fragment off the manager that
 * holds it.
 */
package com.talnovex.clean.module.main.cloud

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.player.mv.CloudViewModel
import com.talnovex.clean.repository.remote.bean.backup.CloudFileBean
import com.talnovex.clean.utils.CloudUrlHelper
import com.talnovex.clean.utils.JsonUtils
import com.talnovex.clean.utils.ToastUtils

/**
 * The Cloud tab's viewer: the day's cloud images (fragment_cloud_image_viewer) or videos
 * (fragment_cloud_video_viewer), one a page; the next page of the day loads when the last one
 * shows, and delete removes the shown file from the cloud.
 */
class CloudViewerFragment : Fragment() {

    companion object {
        /** The fragment result the viewer sets for its host after deleting a file. */
        const val DELETED = "cloud_viewer_deleted"
        const val CLOUD_HOST = "http://backup-cloud-YOUR_APP_ID.file.myqcloud.com/"

        fun newInstance(type: Int, createDay: String, files: List<CloudFileBean>, position: Int, pageSize: Int, nextPage: Int) =
            CloudViewerFragment().apply {
                arguments = bundleOf(
                    "type" to type, "create_day" to createDay, "files" to JsonUtils.toJson(files),
                    "position" to position, "page_size" to pageSize, "next_page" to nextPage
                )
            }
    }

    private val viewModel: CloudViewModel by viewModels()
    private val files = ArrayList<CloudFileBean>()
    /**
     * Type 2 means video; it picks both the layout and the kind of page view.
     */
    private val video get() = requireArguments().getInt("type") == 2
    private var nextPage = 0
    /**
     * Starts true, so reaching the last handed-over file tries one more page; a short page turns
     * it off.
     */
    private var hasMore = true
    private var loading = false
    /**
     * The file whose delete is pending; the result observer removes exactly this item.
     */
    private var deleting: CloudFileBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(if (video) R.layout.fragment_cloud_video_viewer else R.layout.fragment_cloud_image_viewer, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        files.addAll(JsonUtils.parseList(args.getString("files"), CloudFileBean::class.java))
        nextPage = args.getInt("next_page")
        val adapter = PageAdapter()
        val pager = view.findViewById<ViewPager2>(R.id.view_pager)!!
        pager.adapter = adapter
        // Jumps without animation, so the viewer opens directly on the tapped file.
        pager.setCurrentItem(args.getInt("position"), false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // For example, with 60 files loaded, showing index 59 requests page nextPage.
                if (position >= files.size - 1 && hasMore && !loading) {
                    loading = true
                    viewModel.loadCloudFiles(args.getString("create_day")!!, nextPage, args.getInt("page_size"), args.getInt("type"))
                }
            }
        })
        viewModel.getFileListState().observe(viewLifecycleOwner) {
            loading = false
            // A failed load leaves nextPage unchanged, so the same page is asked for again next
            // time.
            val list = it.result ?: return@observe
            nextPage++
            hasMore = list.size == args.getInt("page_size")
            files.addAll(list)
            adapter.notifyDataSetChanged()
        }
        view.findViewById<View>(R.id.delete)!!.setOnClickListener {
            deleting = files.getOrNull(pager.currentItem) ?: return@setOnClickListener
            // Deletion is keyed by the file's localPath.
            viewModel.deleteCloudFile(deleting!!.localPath)
        }
        viewModel.getResultCode().observe(viewLifecycleOwner) { code ->
            if (code != 0) {
                ToastUtils.makeText(requireContext(), R.string.error_tip).show()
                return@observe
            }
            files.remove(deleting)
            adapter.notifyDataSetChanged()
            // The host CloudFragment listens for this and refetches its folders.
            setFragmentResult(DELETED, Bundle())
            // With nothing left to show, the viewer closes itself.
            if (files.isEmpty()) parentFragmentManager.popBackStack()
        }
        // Tied to the view lifecycle, so the callback is removed together with the viewer's view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { parentFragmentManager.popBackStack() }
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each page is one full-size VideoView or ImageView, chosen by type, with no other
            // controls.
            val page = if (video) VideoView(parent.context) else ImageView(parent.context)
            page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return object : RecyclerView.ViewHolder(page) {}
        }

        override fun getItemCount(): Int = files.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = files[position]
            // Uses the full cloudPath and encryptKey, unlike the grid, which loads the thumbnail.
            val url = CloudUrlHelper.getInstance().getDecryptUrl(CLOUD_HOST + file.cloudPath, file.encryptKey)
            val page = holder.itemView
            if (page is VideoView) {
                page.setVideoURI(Uri.parse(url))
                // Playback starts as soon as the page is bound.
                page.start()
            } else {
                Glide.with(this@CloudViewerFragment).load(url).into(page as ImageView)
            }
        }
    }
}
