/*
 * Stops the picker from continuing until storage read permission is granted. When the view is
 * created, it goes straight to the picker fragment if READ_EXTERNAL_STORAGE is already granted.
 * Otherwise it requests the permission. The result callback then either navigates on the same
 * action or shows a toast and finishes the activity. Both paths look up the nav controller by the
 * activity's pickerContainer id.
 */
package com.talnovex.clean.module.picker

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.talnovex.CleanSpirit.R

class PermissionFragment : Fragment() {

    companion object {

        /**
         * The callback compares against this code, so results from other permission requests pass
         * through untouched.
         */
        private const val PERMISSIONS_REQUEST_CODE = 10

        /** Indicates whether the specified permissions have been granted to this application. */
        fun hasPermissions(context: Context) = getPermissions().all {
            // Returns true only when every entry in requiredPermissions is granted.
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

        fun getPermissions() = requiredPermissions

        private val requiredPermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        if (hasPermissions(context)) {
            // We already have permission, so handle proceeding workflow
            Navigation.findNavController(requireActivity(), R.id.pickerContainer)
                .navigate(R.id.action_permissionFragment_to_pickerFragment)
        } else {
            // Request storage permission
            requestPermissions(requiredPermissions, PERMISSIONS_REQUEST_CODE)
        }
        // The layout is inflated and returned in both branches, including after navigating away.
        return inflater.inflate(R.layout.fragment_permission, container, false)
    }

    /**
     * Process permission request codes
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Handle permission granted/rejected
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Navigation.findNavController(requireActivity(), R.id.pickerContainer)
                    .navigate(R.id.action_permissionFragment_to_pickerFragment)
            } else {
                Toast.makeText(context, getString(R.string.request_storage), Toast.LENGTH_LONG)
                    .show()
                // On denial the whole hosting activity closes rather than leaving the user on this
                // screen.
                requireActivity().finish()
            }
        }
    }
}
