/*
 * Builds the Clean tab: a storage gauge fed by its own CleanViewModel, and entries that each open
 * a cleaning, finding, compression, local-file or ranking screen. The gauge updates through
 * LiveData bound to the view's lifecycle, so updates stop when the view is destroyed.
 */
package com.talnovex.clean.module.main.clean

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment
import com.talnovex.clean.module.deduplicate.DeduplicateActivity
import com.talnovex.clean.module.home.HomeActivity
import com.talnovex.clean.module.local.doc.LocalDocActivity
import com.talnovex.clean.module.local.media.LocalActivity
import com.talnovex.clean.module.repeat.RepeatActivity
import com.talnovex.clean.module.rank.FileRankActivity
import com.talnovex.clean.module.vague.VagueImageActivity
import com.talnovex.clean.module.compress.image.ImageCompressActivity
import com.talnovex.clean.module.compress.video.VideoCompressActivity
import com.talnovex.clean.module.main.clean.mv.CleanViewModel

/** The Clean tab: the storage gauge (used share and "used / total"). */
class CleanFragment : BaseFragment() {
    /**
     * Scoped to this fragment, so the gauge state lives with the tab rather than with the
     * activity.
     */
    private val viewModel: CleanViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_clean, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val progress = view.findViewById<ProgressBar>(R.id.storage_progress)!!
        val text = view.findViewById<TextView>(R.id.storage_text)!!
        // Each emission sets both the bar and the text from one object, so the two always show the
        // same value.
        viewModel.getCacheSizeProgress().observe(viewLifecycleOwner) {
            progress.progress = it.percent
            text.text = it.text
        }
        // Called on every view creation, so a recreated view recomputes the gauge.
        viewModel.loadCacheSize(requireContext())
        // scan and clean
        view.findViewById<View>(R.id.home_entry)!!.setOnClickListener { startActivity(Intent(requireContext(), HomeActivity::class.java)) }
        // finders
        view.findViewById<View>(R.id.deduplicate_entry)!!.setOnClickListener { DeduplicateActivity.start(requireContext()) }
        view.findViewById<View>(R.id.repeat_entry)!!.setOnClickListener { startActivity(Intent(requireContext(), RepeatActivity::class.java)) }
        view.findViewById<View>(R.id.vague_entry)!!.setOnClickListener { VagueImageActivity.start(requireContext()) }
        // compression
        view.findViewById<View>(R.id.compress_img_entry)!!.setOnClickListener { ImageCompressActivity.Launcher.start(requireContext()) }
        view.findViewById<View>(R.id.compress_video_entry)!!.setOnClickListener { VideoCompressActivity.launch(requireContext()) }
        // local images, videos and documents
        view.findViewById<View>(R.id.images_entry)!!.setOnClickListener { LocalActivity.launch(requireContext(), 1) }
        view.findViewById<View>(R.id.videos_entry)!!.setOnClickListener { LocalActivity.launch(requireContext(), 2) }
        view.findViewById<View>(R.id.documents_entry)!!.setOnClickListener { startActivity(Intent(requireContext(), LocalDocActivity::class.java)) }
        view.findViewById<View>(R.id.rank_entry)!!.setOnClickListener { FileRankActivity.start(requireContext()) }
    }
}
