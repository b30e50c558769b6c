/*
 * Shows a bottom sheet with four attachment choices (camera, gallery, document, work). Tapping a
 * row reports that choice to the caller's Listener and then closes the sheet. The listener is
 * passed in at construction, either directly or through newInstance, and all four click handlers
 * read it.
 */
package com.valvirix.sactin.OnlineChat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.valvirix.sactin.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class OnlineChatChooseAttachmentTypeBottomSheet(listner: Listener? = null): BottomSheetDialogFragment() {

    /**
     * Every call on the listener is null-safe, so with no listener a tap just closes the sheet;
     * being internal, code in the same module can set it after construction.
     */
    internal var mListener: Listener? = null

    init {
        mListener = listner
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottomsheet_choose_attachment_type_online_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView() succeeds here because onViewCreated runs after onCreateView has returned
        // the inflated layout; the listener is called before dismiss(), while the sheet is still
        // showing.
        requireView().findViewById<LinearLayout>(R.id.layout_camera).setOnClickListener(View.OnClickListener {
            mListener?.onCameraClicked()
            dismiss()
        })

        requireView().findViewById<LinearLayout>(R.id.layout_gallery).setOnClickListener(View.OnClickListener {
            mListener?.onGalleryClicked()
            dismiss()
        })

        requireView().findViewById<LinearLayout>(R.id.layout_document).setOnClickListener(View.OnClickListener {
            mListener?.onDocumentClicked()
            dismiss()
        })

        requireView().findViewById<LinearLayout>(R.id.layout_work).setOnClickListener(View.OnClickListener {
            mListener?.onWorkClicked()
            dismiss()
        })
    }

    companion object{
        fun newInstance(listner: Listener): OnlineChatChooseAttachmentTypeBottomSheet {
            return OnlineChatChooseAttachmentTypeBottomSheet(listner)
        }
    }

    /**
     * The host implements this; each tap calls exactly one of these methods, the one that matches
     * the row pressed.
     */
    interface Listener {
        fun onCameraClicked()
        fun onGalleryClicked()
        fun onDocumentClicked()
        fun onWorkClicked()
    }
}
