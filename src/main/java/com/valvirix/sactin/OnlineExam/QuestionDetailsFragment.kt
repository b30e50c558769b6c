/*
 * Lets the user attach one image to a question's answer, taken with the camera, picked from the
 * gallery or drawn in a write pad, and previews it in an image frame. Each source returns through
 * onActivityResult, which routes by request code. Camera and gallery URIs go through
 * setAttachment, which clears the bitmap. A drawing sets the bitmap and clears both URIs, so at
 * most one of bitmap and attachmentUri is set at a time. photoTempUri must be set before the
 * camera starts, and it is kept in the saved state so the camera result can still be matched after
 * recreation.
 */
package com.valvirix.sactin.OnlineExam

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Student.StudentModel

class QuestionDetailsFragment : Fragment(){

    /**
     * Request codes are what onActivityResult matches on (camera 0, gallery 1, write pad 123), so
     * they must stay distinct or a result would take the wrong branch.
     */
    val GALLERY_REQUEST_CODE = 1
    var CAMERA_REQUEST_CODE: Int = 0
        private set
    private val WRITE_REQ_CODE = 123

    /**
     * The current attachment is either a drawn bitmap or an image URI. photoTempUri is the file
     * the camera is told to write into.
     */
    private var bitmap: Bitmap? = null
    private var photoTempUri: Uri? = null
    private var attachmentUri: Uri? = null

    interface OnListClickListener {
        fun onListClick(item: StudentModel)
    }

    companion object {
        fun newInstance() : QuestionDetailsFragment {
            return QuestionDetailsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A retained fragment is not destroyed on a configuration change, so the attachment fields
        // survive a rotation while the activity is recreated.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The camera writes into photoTempUri while this screen is in the background, so the URI
        // is restored here to let the camera branch of onActivityResult find the photo.
        if(savedInstanceState != null)
        {
            photoTempUri = savedInstanceState.getParcelable("photoTempUri")
        }

        // The toolbar id comes from a different R class than the rest of the layout ids.
        val toolbar = activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbar?.setSubtitle("")
        toolbar?.setTitle("Question No. 1")

        requireView().findViewById<LinearLayout>(R.id.layoutWriteButton).setOnClickListener {
            openWritePad()
        }

        requireView().findViewById<ImageView>(R.id.imageViewRemoveImage).setOnClickListener {
            requireView().findViewById<FrameLayout>(R.id.layoutImage)?.visibility = View.GONE
            attachmentUri = null
            photoTempUri = null
            bitmap = null
        }

        requireView().findViewById<LinearLayout>(R.id.layoutAddPhoto).setOnClickListener {
            // The choose dialog opens only when both the camera and storage permissions are
            // already granted; otherwise the tap does nothing here.
            if(PermissionUtil.hasPermission(activity, android.Manifest.permission.CAMERA) && PermissionUtil.hasPermission(activity,android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                context?.let{
                    showChooseDialog(it)
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.imageViewImage).setOnClickListener {
            // A drawn bitmap takes precedence, and the popup is given exactly one source, bitmap
            // or URI, with the other passed as null.
            if(bitmap != null)
            {
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full, requireView().findViewById<ImageView>(R.id.imageViewImage), "", bitmap, null)
            }
            else if(attachmentUri != null)
            {
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full, requireView().findViewById<ImageView>(R.id.imageViewImage), "", null, attachmentUri)
            }
        }

    }

    private fun showChooseDialog(context: Context) {
        val options = arrayOf("Camera","Gallery")
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Add Attachment")
        // The item index follows the order of options: 0 opens the camera, 1 opens the gallery.
        builder.setItems(options, DialogInterface.OnClickListener { dialog, item ->
            when(item)
            {
                0->{
                    camera()
                }
                1->{
                    gallery()
                }
            }
        })
        val dialog = builder.create()
        dialog.show()
    }

    private fun gallery() {
        startActivityForResult(
            Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), GALLERY_REQUEST_CODE
        )
    }

    private fun camera() {
        // The URI is stored before launching because the camera writes the full image to
        // EXTRA_OUTPUT and the result handler reads it back from this field.
        photoTempUri = SMSUtils.getUri(context, "Images")
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(intent, CAMERA_REQUEST_CODE)
    }

    fun setAttachment(context: Context,uri: Uri ){
        attachmentUri = uri
        // The picked URI is replaced by the one saveReducedPhotoToFile returns, and that returned
        // URI is what gets displayed and opened in the popup.
        attachmentUri = SMSUtils.saveReducedPhotoToFile(context, attachmentUri)
        requireView().findViewById<ImageView>(R.id.imageViewImage)?.setImageURI(attachmentUri)
        requireView().findViewById<FrameLayout>(R.id.layoutImage)?.visibility = View.VISIBLE
        bitmap = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled result leaves the current attachment untouched. Each branch also requires
        // RESULT_OK.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                if (photoTempUri != null) {
                    context?.let {
                        setAttachment(it, photoTempUri!!)
                    }
                }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                val uri = data?.data
                if (uri != null) {
                    context?.let {
                        setAttachment(it, uri)
                    }
                }
            } else if (requestCode == WRITE_REQ_CODE && resultCode == Activity.RESULT_OK) {
                // The write pad returns its drawing as a Parcelable extra under "drawing", which
                // is cast back to a Bitmap.
                bitmap = data?.getParcelableExtra<Parcelable>("drawing") as Bitmap
                requireView().findViewById<ImageView>(R.id.imageViewImage)?.setImageBitmap(bitmap)
                requireView().findViewById<FrameLayout>(R.id.layoutImage)?.visibility = View.VISIBLE
                photoTempUri = null
                attachmentUri = null
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("photoTempUri", photoTempUri)
    }

    private fun openWritePad() {
        // Any write pad still showing under the same tag is removed in the same transaction, so
        // only one is ever open. addToBackStack lets Back dismiss it.
        val ft = requireFragmentManager().beginTransaction()
        val prev = requireFragmentManager().findFragmentByTag("dialogwritepad")
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)

        val fragment = DialogWritePad()
        // Setting this fragment as the target with WRITE_REQ_CODE ties the pad to the drawing
        // branch of onActivityResult.
        fragment.setTargetFragment(this, WRITE_REQ_CODE)
        fragment.show(ft, "dialogwritepad")
    }

    override fun onStop() {
        // The soft keyboard is hidden while the view still exists, before the fragment stops.
        if (view != null) {
            hideSoftKeyboard()
        }
        super.onStop()
    }

    private fun hideSoftKeyboard() {
        if (view != null) {
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action_save -> {
                // Save leaves the screen by popping the navigation back stack. The call still
                // falls through to super.
                findNavController().popBackStack()
            }
        }

        return super.onOptionsItemSelected(item)
    }


}
