/*
 * Reads barcodes from the camera and turns the first one seen into an ISBN lookup, then returns
 * the found book to the caller and closes. onCreate builds the detector and a CameraSource over
 * it, and the camera starts once the preview surface exists or after the camera permission is
 * granted. The detector's processor posts each accepted code to the UI thread, and the shared lock
 * flag keeps only one lookup in flight.
 */
package com.valvirix.sactin.Library.Librarian

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.SparseArray
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import es.dmoral.toasty.Toasty

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Scans a book's barcode for ManageLibrarianIssueBookActivity (request 3): the code is looked up by ISBN
// and the book goes back as the extra "book" with RESULT_OK.
class ManageLibrarianBookScannerActivity : AppCompatActivity() {
    lateinit var surfaceView: SurfaceView
    lateinit var barcodeText: TextView
    lateinit var progressBar: ProgressBar
    var cameraSource: CameraSource? = null
    var barcodeDetector: BarcodeDetector? = null
    /**
     * True from the moment a detection is taken until its lookup fails. After a found book the
     * activity finishes with the flag still set, so no second lookup starts.
     */
    var lock = false
    /**
     * Matched in onRequestPermissionsResult to recognise the camera prompt raised from
     * surfaceCreated.
     */
    private val REQUEST_CAMERA_PERMISSION = 201

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_librarian_book_scanner)
        surfaceView = findViewById(R.id.surface_view)
        barcodeText = findViewById(R.id.barcode_text)
        progressBar = findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolBarLayout).setNavigationOnClickListener { onBackPressed() }

        barcodeDetector = BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.ALL_FORMATS).build()
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setRequestedPreviewSize(1920, 1080)
            .setAutoFocusEnabled(true)
            .build()
        surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // Without the permission the camera is not started here; the permission is
                    // asked for, and onRequestPermissionsResult starts the camera on a grant.
                    if (ActivityCompat.checkSelfPermission(this@ManageLibrarianBookScannerActivity,
                            Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        cameraSource?.start(surfaceView.holder)
                    } else {
                        ActivityCompat.requestPermissions(this@ManageLibrarianBookScannerActivity,
                            arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
                    }
                } catch (e: IOException) {
                    // An IOException from start is only logged, and the preview then stays blank
                    // with no message.
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                // Stops the preview along with its surface; the source itself is kept and freed in
                // onDestroy.
                cameraSource?.stop()
            }
        })
        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {}

            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                // one lookup at a time; released when the lookup fails
                if (!lock) {
                    lock = true
                    val barcodes: SparseArray<Barcode> = detections.detectedItems
                    // A frame with no barcode releases the flag at once so the next frame can be
                    // tried.
                    if (barcodes.size() != 0) {
                        // The view update and the network call are posted to the UI thread, and
                        // only the first barcode of the frame (valueAt(0)) is used when several
                        // are seen.
                        barcodeText.post {
                            val isbn = barcodes.valueAt(0).displayValue
                            barcodeText.text = isbn
                            getBookIsbn(isbn)
                        }
                    } else {
                        lock = false
                    }
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraSource?.release()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied or empty result (it is empty when the prompt is cancelled) leaves the camera
        // stopped with no message.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            try {
                cameraSource?.start(surfaceView.holder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Looks up the scanned code with getBookIsbn. A successful reply ends the activity with
     * RESULT_OK and the book under "book"; any other reply, or a failure, shows a message and
     * clears lock so scanning resumes.
     */
    fun getBookIsbn(isbn: String) {
        progressBar.visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getBookIsbn(isbn)
            .enqueue(object : Callback<APIInterface.Model.GetIsbnResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetIsbnResult>, response: Response<APIInterface.Model.GetIsbnResult>) {
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        val result = Intent()
                        result.putExtra("book", response.body()!!.data)
                        setResult(Activity.RESULT_OK, result)
                        finish()
                    } else {
                        Toast.makeText(applicationContext, "No book with this code", Toast.LENGTH_SHORT).show()
                        lock = false
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.GetIsbnResult>, t: Throwable) {
                    progressBar.visibility = View.GONE
                    Toasty.error(this@ManageLibrarianBookScannerActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    call.cancel()
                    lock = false
                }
            })
    }
}
