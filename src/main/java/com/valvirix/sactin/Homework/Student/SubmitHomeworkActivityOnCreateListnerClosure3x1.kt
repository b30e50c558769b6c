/*
 * Routes each choice from the attachment-type bottom sheet to the matching picker on the outer
 * object's activity: document, gallery, camera, or scan-to-PDF.
 */
package com.valvirix.sactin.Homework.Student

import com.valvirix.sactin.Homework.Teacher.ChooseAttachmentTypeBottomSheet

class SubmitHomeworkActivityOnCreateListnerClosure3x1 internal constructor(
    private val outer: SubmitHomeworkActivityOnCreateClosure3
) : ChooseAttachmentTypeBottomSheet.Listener {
    override fun onDocumentClicked() {
        outer.activity.document()
    }

    override fun onGalleryClicked() {
        outer.activity.gallery()
    }

    override fun onCameraClicked() {
        outer.activity.camera()
    }

    override fun onScanClicked() {
        outer.activity.createPdf()
    }

}
