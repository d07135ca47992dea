/*
 * Hosts the camera flow by installing the camera navigation graph in the NavHostFragment and
 * passing the intent's support_type on as the graph's start arguments.
 */
package com.talnovex.clean.module.camera

import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.navigation.fragment.NavHostFragment
import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseActivity
import com.talnovex.clean.databinding.ActivityCameraBinding

class CameraActivity : BaseActivity() {

    companion object {

    }
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityCameraBinding>(this@CameraActivity, R.layout.activity_camera)
        (supportFragmentManager.findFragmentById(R.id.fragment_container_view)
                as NavHostFragment)
            .navController
                .setGraph(
                    R.xml.camera,
                    Bundle().apply {
                        // A missing extra falls back to 0, the mode that allows both photo and
                        // video.
                        putInt(
                            "support_type",
                            intent.getIntExtra("support_type", 0)
                        )
                    }
                )
    }

}
