/*
 * On a tap, asks for confirmation in an alert dialog and, on Yes, clears the canvas of the
 * assessment activity's selected draw view.
 */
package com.valvirix.sactin.pdfeditor.activity

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class AssessmentAnnotationActivityOnCreateClosure5(private val activity: AssessmentAnnotationActivity) : View.OnClickListener {


    override fun onClick(view: View) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("Confirmation")
        builder.setMessage("Are you sure clear all annotations in this page ?")

        builder.setIcon(android.R.drawable.ic_dialog_alert)
        // If no draw view is selected, Yes does nothing. No only dismisses the dialog.
        builder.setPositiveButton("Yes") { dialogInterface, _ ->


            activity.selected_draw_view?.clearCanvas()

        }


        builder.setNegativeButton("No") { dialogInterface, _ -> }


        val alertDialog1: AlertDialog = builder.create()
        alertDialog1.show()
    }
}
