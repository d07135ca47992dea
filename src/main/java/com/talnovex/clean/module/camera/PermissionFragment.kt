/*
 * Acts as a gate in the camera navigation flow: it reads "support_type" from its arguments, checks
 * the runtime permissions that type needs, and moves on to the camera screen with the same type.
 * If a permission is missing, it asks the user first. Type 1 needs only the camera, types 0 and 2
 * need camera and audio, and any other type leaves the permission layout showing. The answer
 * arrives in onRequestPermissionsResult, which either navigates forward or shows a toast and
 * finishes the activity.
 */
package com.talnovex.clean.module.camera

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.talnovex.CleanSpirit.R
import com.talnovex.clean.module.base.BaseFragment

class PermissionFragment : BaseFragment() {

    companion object {
        private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
        private val CAMERA_AND_AUDIO_PERMISSIONS =
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

        /**
         * True only when every entry in CAMERA_PERMISSIONS is granted, and for this one-entry
         * array that means the camera alone.
         */
        fun hasCameraPermission(context: Context) = CAMERA_PERMISSIONS.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Both camera and audio must be granted, so one missing permission makes this false.
         */
        fun hasCameraAndAudioPermissions(context: Context) =
            CAMERA_AND_AUDIO_PERMISSIONS.all {
                ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
            }
    }

    @SuppressLint("InlinedApi")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The controller is looked up through the activity and the fragment_container_view id, so
        // the host layout must contain that container.
        val controller = Navigation.findNavController(requireActivity(), R.id.fragment_container_view)
        arguments?.let {
            // A missing key defaults to 0, which takes the camera-and-audio branch below.
            when (val supportType = it.getInt("support_type", 0)) {
                1 -> {
                    // If permission is lacking, request code 10 marks a camera-only request, and
                    // the result handler uses that code to decide how to read the answers.
                    if (hasCameraPermission(requireContext())) {
                        val bundle = Bundle().apply {
                            putInt("support_type", supportType)
                        }
                        controller.navigate(R.id.action_permissionFragment2_to_cameraFragment, bundle)
                    } else {
                        //请求拍照权限
                        requestPermissions(
                            CAMERA_PERMISSIONS,
                            10
                        )
                    }
                }

                // Request code 11 covers both permissions, and the result handler treats every
                // code other than 10 the same way.
                0, 2 -> {
                    if (!hasCameraAndAudioPermissions(requireContext())) {
                        //请求视频权限
                        requestPermissions(
                            CAMERA_AND_AUDIO_PERMISSIONS,
                            11
                        )
                    } else {
                        val bundle = Bundle().apply {
                            putInt("support_type", supportType)
                        }
                        controller.navigate(R.id.action_permissionFragment2_to_cameraFragment, bundle)
                    }
                }

                else -> {

                }
            }
        }
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        arguments?.let {
            val controller: NavController
            // Rebuilt from the original arguments so the camera screen gets the same support type
            // as on the direct path in onCreateView.
            val bundle = Bundle().apply {
                putInt("support_type", it.getInt("support_type", 0))
            }
            if (requestCode == 10) {
                // Only the first result is read because request 10 asks for the camera alone; an
                // empty result array, as when the request is cancelled, is treated as a denial.
                if (PackageManager.PERMISSION_GRANTED == grantResults.getOrNull(0)) {
                    controller = Navigation.findNavController(requireActivity(), R.id.fragment_container_view)
                } else {
                    Toast.makeText(
                        context,
                        getString(R.string.request_camera), Toast.LENGTH_LONG
                    ).show()
                    requireActivity().finish()
                    return
                }
            } else {
                // Walks the answers in request order, and the first denied camera or audio entry
                // decides the message. Because camera comes first in the array, the camera message
                // wins when both are denied.
                for (index in permissions.indices) {
                    if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                        if (permissions[index] == Manifest.permission.CAMERA) {
                            Toast.makeText(
                                context,
                                getString(R.string.request_camera), Toast.LENGTH_LONG
                            ).show()
                            requireActivity().finish()
                            return
                        }
                        if (permissions[index] == Manifest.permission.RECORD_AUDIO) {
                            Toast.makeText(
                                context,
                                getString(R.string.request_audio), Toast.LENGTH_LONG
                            ).show()
                            requireActivity().finish()
                            return
                        }
                    }
                }
                controller = Navigation.findNavController(requireActivity(), R.id.fragment_container_view)
            }
            // Reached only when nothing was denied, because every denial branch returns before
            // this line.
            controller.navigate(R.id.action_permissionFragment2_to_cameraFragment, bundle)
        }
    }
}
