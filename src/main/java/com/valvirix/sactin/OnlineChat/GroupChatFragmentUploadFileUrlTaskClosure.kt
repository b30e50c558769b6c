/*
 * Chains a Firebase Storage upload to a request for the uploaded file's download URL, as a
 * continuation of an UploadTask.
 */
package com.valvirix.sactin.OnlineChat

import android.net.Uri
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

internal class GroupChatFragmentUploadFileUrlTaskClosure<TResult, TContinuationResult> internal constructor(private val ref: StorageReference) :
    Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri> {
        // Rethrowing makes the chained task fail with the upload's own exception. If the upload
        // failed without an exception, the URL is still requested.
        if (!task.isSuccessful) {
            val ex = task.exception
            ex?.let { throw it }
        }
        return ref.downloadUrl
    }
}
