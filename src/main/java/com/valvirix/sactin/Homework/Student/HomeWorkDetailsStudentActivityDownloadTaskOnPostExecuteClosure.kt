/*
 * Click handler that turns a downloaded file path into a FileProvider content URI and passes it to
 * the activity's openAttachement to view it.
 */
package com.valvirix.sactin.Homework.Student

import android.view.View
import androidx.core.content.FileProvider
import java.io.File

internal class HomeWorkDetailsStudentActivityDownloadTaskOnPostExecuteClosure(private val task: HomeWorkDetailsStudentActivity.DownloadTask, private val result: String) : View.OnClickListener {
    override fun onClick(view: View?) {
        val uri = FileProvider.getUriForFile(task.activity, "com.valvirix.sactin.depaulnh.provider", File(result))
        task.activity.openAttachement(task.activity, uri)
    }
}
