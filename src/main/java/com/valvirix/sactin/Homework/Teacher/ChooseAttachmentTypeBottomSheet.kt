/*
 * Shows a bottom sheet of four attachment choices (camera, gallery, document, scan) and reports
 * the tapped one to an optional Listener, then closes itself. The listener comes in through the
 * constructor or newInstance and is kept in one field. onCreateView inflates the menu layout, and
 * onViewCreated then wires each row to its callback.
 */
package com.valvirix.sactin.Homework.Teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.valvirix.sactin.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ChooseAttachmentTypeBottomSheet(listner: Listener? = null) :
    BottomSheetDialogFragment() {
    /**
     * May stay null; every row still closes the sheet, but no callback fires.
     */
    private var mListener: Listener? = listner

    interface Listener {
        fun onCameraClicked()
        fun onGalleryClicked()
        fun onScanClicked()
        fun onDocumentClicked()
    }

    companion object {

        fun newInstance(listner: Listener): ChooseAttachmentTypeBottomSheet {
            return ChooseAttachmentTypeBottomSheet(
                listner
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.bottomsheet_choose_attachment_type,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // The view here is the one onCreateView returned, so the non-null assertion holds after
        // that inflate.
        this.view!!.findViewById<LinearLayout>(R.id.layout_camera)
            .setOnClickListener {
                if (mListener != null) {
                    mListener!!.onCameraClicked()
                }
                // Dismissal runs after the callback, so the listener is notified before the sheet
                // closes.
                dismiss()
            }

        this.view!!.findViewById<LinearLayout>(R.id.layout_gallery)
            .setOnClickListener {
                if (mListener != null) {
                    mListener!!.onGalleryClicked()
                }
                dismiss()
            }

        this.view!!.findViewById<LinearLayout>(R.id.layout_document)
            .setOnClickListener {
                if (mListener != null) {
                    mListener!!.onDocumentClicked()
                }
                dismiss()
            }

        this.view!!.findViewById<LinearLayout>(R.id.layout_scan)
            .setOnClickListener {
                if (mListener != null) {
                    mListener!!.onScanClicked()
                }
                dismiss()
            }
    }


}
