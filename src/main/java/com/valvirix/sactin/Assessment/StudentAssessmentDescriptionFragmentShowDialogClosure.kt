/*
 * Fills a dialog's progress bar by raising the fragment's shared status by one every 200 ms. Each
 * value is posted through the fragment's handler, which dismisses the dialog at 100.
 */
package com.valvirix.sactin.Assessment

import android.app.Dialog
import android.widget.ProgressBar

internal class ShowDialogRunnable(
    private val fragment: StudentAssessmentDescriptionFragment,
    private val progressBar: ProgressBar,
    private val dialog: Dialog
) :
    Runnable {
    override fun run() {
        // Starting from 0 this takes 100 steps, about 20 seconds; if status is already 100 or
        // more, nothing is posted.
        while (fragment.status < 100) {
            fragment.status += 1

            try {
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            fragment.handler.post(object : Runnable {
                override fun run() {
                    progressBar.progress = fragment.status
                    if (fragment.status == 100) {
                        dialog.dismiss()
                    }
                }
            })
        }
    }

}
