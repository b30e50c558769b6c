/*
 * Click handler that opens the attachment-type sheet only when the camera and write-storage
 * permissions are both already held; otherwise the tap does nothing.
 */
package com.valvirix.sactin.Homework.Teacher

import android.Manifest
import android.view.View

import com.valvirix.sactin.Common.PermissionUtil

internal class HomeWorkTeacherReplyActivityOnCreateClosure7(val activity: HomeWorkTeacherReplyActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        //check permission
        if(PermissionUtil.hasPermission(activity, Manifest.permission.CAMERA) && PermissionUtil.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            // The listener keeps this handler so it can reach the activity for each chosen option.
            val sheetListener = AttachmentSheetListener(this)
            ChooseAttachmentTypeBottomSheet.newInstance(sheetListener).show(activity.supportFragmentManager, "dialog")
        }
    }
}
