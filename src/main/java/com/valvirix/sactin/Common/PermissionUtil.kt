package com.valvirix.sactin.Common

import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object PermissionUtil {
    /**
     * The result reaches the activity's onRequestPermissionsResult with this code.
     */
    private const val PERMISSION_REQUEST_CODE = 1001

    /**
     * True if [permission] is granted. If it is not, the user is asked for it
     * (the caller tries again once it has been granted).
     */
    fun hasPermission(activity: Activity?, permission: String): Boolean {
        // With no activity, nothing is asked.
        if (activity == null) return false
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        // The user is asked on every call while the permission is not granted.
        ActivityCompat.requestPermissions(activity, arrayOf(permission), PERMISSION_REQUEST_CODE)
        return false
    }
}
