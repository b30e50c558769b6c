/*
 * Collects photos from the camera or gallery into a reorderable grid, then renders them into a PDF
 * and returns it to the caller. The activity owns one list, imageUris, which the adapter shares by
 * reference, so changes made here appear in the grid once the adapter is notified. Drag callbacks
 * from ItemMoveCallbackListener hide the app bar while dragging and can route a dropped item to a
 * delete confirmation. Tapping Done runs a background task that draws one page per image, writes
 * the file, and sets a result holding the PDF URI and the image list.
 */
package com.valvirix.sactin.TempExam

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.util.TypedValue
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.GridAutofitLayoutManager
import com.valvirix.sactin.Common.PermissionUtil
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import es.dmoral.toasty.Toasty

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class CreatePDFActivity : AppCompatActivity() {
    /**
     * Passed to the adapter as the same object, so it must be restored or filled before
     * setUpImagesRecyclerView runs and must never be reassigned afterward, or the grid would keep
     * showing the old list.
     */
    private var imageUris = ArrayList<Uri>()
    private val GALLERY_REQUEST_CODE = 1
    private var CAMERA_REQUEST_CODE = 0
    /**
     * Output location handed to the camera app, kept here because the camera result does not carry
     * the file location back in this flow.
     */
    private var photoTempUri: Uri? = null
    private var mAdapter: PdfImagesAdapter? = null
    lateinit var touchHelper: ItemTouchHelper
    lateinit var root_layout:ConstraintLayout
    lateinit var fabGallery: ExtendedFloatingActionButton
    lateinit var fabCamera: ExtendedFloatingActionButton
    lateinit var recyclerViewImages: RecyclerView
    lateinit var layoutDone: LinearLayout
    lateinit var textViewRemove: TextView
    lateinit var appBarLayout:AppBarLayout
    lateinit var toolbarLayout: Toolbar
    /**
     * Exposes the gallery request code (1) so other code can match results against it.
     */
    fun getGALLERY_REQUEST_CODE(): Int {
        return GALLERY_REQUEST_CODE
    }

    /**
     * Exposes the camera request code (0), which onActivityResult uses to tell camera results from
     * gallery ones.
     */
    fun getCAMERA_REQUEST_CODE(): Int {
        return CAMERA_REQUEST_CODE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_answersheet)
        // Restoring before the adapter is built means the recreated grid shows the saved images
        // and a pending camera result still finds its target URI.
        if (savedInstanceState != null) {
            photoTempUri = savedInstanceState.getParcelable("photoTempUri")
            imageUris =
                savedInstanceState.getParcelableArrayList<Uri>("imageUris") as ArrayList<Uri>
        }
        root_layout=findViewById(com.valvirix.sactin.depaulnh.R.id.root_layout)
        fabGallery = findViewById(R.id.fabGallery)
        recyclerViewImages = findViewById(R.id.recyclerViewImages)
        fabCamera = findViewById(R.id.fabCamera)
        layoutDone = findViewById(R.id.layoutDone)
        textViewRemove = findViewById(R.id.textViewRemove)
        appBarLayout=findViewById(com.valvirix.sactin.depaulnh.R.id.appBarLayout)
        toolbarLayout=findViewById(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        setUpImagesRecyclerView()
        // Both buttons require the CAMERA and WRITE_EXTERNAL_STORAGE permissions, even for gallery
        // picks; the code only checks and never asks for them.
        fabCamera.setOnClickListener {
            if (PermissionUtil.hasPermission(
                    this@CreatePDFActivity,
                    Manifest.permission.CAMERA
                ) && PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                camera()
            } else {
                Toasty.error(this, "Camera and Storage Permission Required", Toast.LENGTH_SHORT).show()
            }
        }
        fabGallery.setOnClickListener {
            if (PermissionUtil.hasPermission(
                    this@CreatePDFActivity,
                    Manifest.permission.CAMERA
                ) && PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ) {
                gallery()
            } else {
                Toasty.error(this, "Camera and Storage Permission Required", Toast.LENGTH_SHORT).show()
            }
        }
        layoutDone.setOnClickListener {
            // Disabled at once so a second tap cannot start a second PDF task; onPostExecute turns
            // it back on.
            layoutDone.isEnabled = false
            if (imageUris.size > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    CreatePDFFromImagesTask().execute(imageUris)
                } else {
                    Toast.makeText(this, "Not Supported", Toast.LENGTH_SHORT).show()
                    layoutDone.isEnabled = false
                }
            } else {
                // With no images, the activity closes without setting a result.
                finish()
            }
        }
        toolbarLayout.setNavigationOnClickListener { finish() }
    }

    /**
     * Removes the item at pos only if the user confirms; pos comes from the view holder's adapter
     * position when the drag ends. Because the adapter shares imageUris, removing the item here
     * and notifying the adapter is enough.
     */
    fun showDeleteConfirmDialog(pos: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Delete Confirmation")
        builder.setMessage("Are you sure to remove this item ?")
        builder.setPositiveButton("Yes") { dialogInterface, i ->
            imageUris.removeAt(pos)
            mAdapter?.notifyDataSetChanged()
        }
        builder.setNegativeButton("No") { dialogInterface, i -> dialogInterface.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    fun setUpImagesRecyclerView() {
        val onStartDragListener = object : ItemMoveCallbackListener.OnStartDragListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                // touchHelper is assigned further down in this method, before any drag can begin,
                // so it is initialized by the time this runs.
                touchHelper.startDrag(viewHolder)
                appBarLayout.visibility=View.INVISIBLE

            }

            override fun onDragEnd(viewHolder: RecyclerView.ViewHolder, delete: Boolean) {
                appBarLayout.visibility=View.VISIBLE
                // The delete flag comes from ItemMoveCallbackListener, which was also given
                // textViewRemove.
                if (delete) {
                    val adapterPosition = viewHolder.adapterPosition
                    showDeleteConfirmDialog(adapterPosition)
                }
            }
        }
        mAdapter = PdfImagesAdapter(imageUris, onStartDragListener)
        val callback: ItemTouchHelper.Callback = ItemMoveCallbackListener(mAdapter!!, textViewRemove)
        touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerViewImages)
        // The layout manager receives 140dp converted to pixels for the current screen density.
        recyclerViewImages.layoutManager = GridAutofitLayoutManager(
            this,
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                140f,
                resources.displayMetrics
            ).toInt()
        )
        recyclerViewImages.setAdapter(mAdapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (android.R.id.home == id) {
            // The toolbar home item behaves like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d("ttttttttt", "onSaved")
        // Saves both the image list and the pending camera URI so they survive recreation, for
        // example while the camera app is in front.
        outState.putParcelableArrayList("imageUris", imageUris)
        outState.putParcelable("photoTempUri", photoTempUri)
    }

    private fun gallery() {
        val galleryIntent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE)
    }

    private fun camera() {
        // A fresh target is created on each capture and overwrites any earlier pending URI.
        photoTempUri = SMSUtils.getUri(this, "Images")
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoTempUri)
        startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE)
    }

    /**
     * Adds the reduced copy returned by SMSUtils, not the picked or captured URI, so the PDF and
     * the returned image_uris use the copies. Nothing is added if the copy returns null. Afterward
     * the grid scrolls to the new last item.
     */
    fun setAttachment(context: Context, uri: Uri) {
        val uri1 = SMSUtils.saveReducedPhotoToFile(context, uri)
        if (uri1 != null) {
            imageUris.add(uri1)
            mAdapter?.notifyDataSetChanged()
            recyclerViewImages.smoothScrollToPosition(imageUris.size - 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Camera results are read from photoTempUri, which the camera wrote to. Gallery results
        // are read from the URI in the returned intent.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == CAMERA_REQUEST_CODE && resultCode == RESULT_OK) {
                if (photoTempUri != null) {
                    setAttachment(this, photoTempUri!!)
                }
            } else if (requestCode == GALLERY_REQUEST_CODE && resultCode == RESULT_OK) {
                val selectedImageUri = data?.data
                if (selectedImageUri != null) {
                    setAttachment(this, selectedImageUri)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private inner class CreatePDFFromImagesTask : AsyncTask<ArrayList<Uri>, Uri?, Uri?>() {
        private var writeFailed = false
        /**
         * Only the first list passed to execute is used. Every page gets the exact size of its
         * scaled bitmap, so drawing at 0,0 fills the page.
         */
        override fun doInBackground(vararg p0: ArrayList<Uri>): Uri {
            val document = PdfDocument()
            // Each image is scaled to 640 wide, or to 720 high if it would be taller than that
            var reqW = 640
            var reqH = 720
            for (i in 0 until p0[0].size) {
                reqW = 640
                var bitmap = MediaStore.Images.Media.getBitmap(contentResolver, p0[0][i])
                // Integer math truncates. For example, 1600x1200 gives reqH = 1200*640/1600 = 480,
                // which is under 720, so the page is 640x480. A 1200x1600 image gives 853, so it
                // is refit to reqW = 1200*720/1600 = 540 and the page is 540x720.
                reqH = bitmap.getHeight() * 640 / bitmap.getWidth()
                Log.e("reqH", "=$reqH")
                if (reqH < 720) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, reqW, reqH, true)
                } else {
                    reqW = bitmap.getWidth() * 720 / bitmap.getHeight()
                    Log.e("reqW", "=$reqW")
                    reqH = 720
                    bitmap = Bitmap.createScaledBitmap(bitmap, reqW, reqH, true)
                }

                // Each page is given page number 1.
                val pageInfo = PdfDocument.PageInfo.Builder(
                    reqW,
                    reqH,
                    1
                ).create()
                val page = document.startPage(pageInfo)
                val canvas = page.canvas
                Log.e("PDF", "pdf = " + bitmap.width.toString() + "x" + bitmap.height)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                document.finishPage(page)
            }
            val fileUri: Uri = SMSUtils.getOutputFileUri(this@CreatePDFActivity, "Docs", ".pdf")
            // Turns the URI's path into a File, so the URI returned by getOutputFileUri must have
            // a filesystem path.
            val file = File(fileUri.path!!)
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)
                document.writeTo(fos)
                document.close()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // The URI is returned even when writing fails; this flag is how onPostExecute
                // tells success from failure.
                writeFailed = true
            }
            return fileUri
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Runs on the main thread and re-enables Done. On success it returns pdf_uri as a string
         * and image_uris as the reduced-copy list, then finishes. On failure it only shows a toast
         * and stays open.
         */
        override fun onPostExecute(pdfUri: Uri?) {
            super.onPostExecute(pdfUri)
            layoutDone.isEnabled = true
            if (pdfUri != null && !writeFailed) {
                val intent = Intent()
                intent.putExtra("pdf_uri", pdfUri.toString())
                intent.putExtra("image_uris", imageUris)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                Toast.makeText(this@CreatePDFActivity, "something went wrong", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }
}
