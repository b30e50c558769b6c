/*
 * A click listener that turns the stored file path into a content URI through the app's
 * FileProvider authority and hands that URI to the activity to open.
 */
package com.valvirix.sactin.Homework

import android.view.View
import androidx.core.content.FileProvider
import java.io.File

internal class HomeWorkDetailsActivityDownloadTaskOnPostExecuteClosure(
    private val activity: HomeWorkDetailsActivity,
    private val result: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val uri = FileProvider.getUriForFile(activity, "com.valvirix.sactin.depaulnh.provider", File(result))
        activity.openAttachement(activity,uri)
    }
}
