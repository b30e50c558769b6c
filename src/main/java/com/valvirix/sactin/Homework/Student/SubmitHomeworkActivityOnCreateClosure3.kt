/*
 * A click listener for SubmitHomeworkActivity's attachment button. It opens
 * ChooseAttachmentTypeBottomSheet only when camera and external-storage write permissions are both
 * already granted.
 */
package com.valvirix.sactin.Homework.Student

import android.Manifest
import android.view.View

import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Homework.Teacher.ChooseAttachmentTypeBottomSheet

// "Add attachment" on SubmitHomeworkActivity: asks for the permissions, then the attachment type
class SubmitHomeworkActivityOnCreateClosure3(val activity: SubmitHomeworkActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        // When either permission is missing, the click does nothing at all; no permission request
        // is made here.
        if (PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA) &&
            PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The bottom sheet's listener is given this object, which gives it a path back to the
            // activity.
            ChooseAttachmentTypeBottomSheet.newInstance(SubmitHomeworkActivityOnCreateListnerClosure3x1(this))
                .show(activity.supportFragmentManager, "dialog")
        }
    }
}
