/*
 * Forwards each option picked in the attachment-type bottom sheet to the reply activity held by
 * the click handler that opened it; the scan option calls createPdf.
 */
package com.valvirix.sactin.Homework.Teacher

class AttachmentSheetListener internal constructor(private val clickListener: HomeWorkTeacherReplyActivityOnCreateClosure7) :
    ChooseAttachmentTypeBottomSheet.Listener {
    override fun onDocumentClicked() {
        clickListener.activity.document()
    }

    override fun onGalleryClicked() {
        clickListener.activity.gallery()
    }

    override fun onCameraClicked() {
        clickListener.activity.camera()
    }

    override fun onScanClicked() {
        clickListener.activity.createPdf()
    }

}
