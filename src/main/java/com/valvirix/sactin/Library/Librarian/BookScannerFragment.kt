/*
 * Scans a barcode with the camera, looks the scanned value up through the API and navigates onward
 * with the returned book. A BarcodeDetector feeds a CameraSource that draws into the SurfaceView.
 * The source starts when the surface is created or on resume, and is released on pause. Each
 * detection is posted to the UI thread, stored in isbn and passed to getBookIsbn. That method's
 * Retrofit callback either navigates with the book in a Bundle or clears lock. The lock flag is
 * shared by the detector callback and the network callback, so only one lookup runs at a time.
 */
package com.valvirix.sactin.Library.Librarian

import android.Manifest
import android.content.pm.PackageManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector

import java.io.IOException
import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookScannerFragment : Fragment() {
    private var surfaceView: SurfaceView? = null
    private var cameraSource: CameraSource? = null
    private var barcodeDetector: BarcodeDetector? = null

    private var toneGen1: ToneGenerator? = null
    lateinit var layout: LinearLayout
    private var barcodeText: TextView? = null
    private var barcodeData: String? = null
    lateinit var progressBar: ProgressBar
    lateinit var imageView: ImageView

    /**
     * Request code sent with the camera permission request in surfaceCreated.
     */
    private val REQUEST_CAMERA_PERMISSION = 201
    lateinit var isbn: String

    /**
     * Set when a detection starts a lookup. It is cleared on an empty detection, an unsuccessful
     * response or a network failure. On success it stays set while the fragment navigates away.
     */
    var lock = false
    /**
     * Assigned only from a successful response, just before it is put into the navigation bundle.
     */
    lateinit var book_details: LibraryBookModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater
            .inflate(R.layout.fragment_book_scanner, container, false)
        // Beep generator on the music stream at volume 100, the top of ToneGenerator's 0 to 100
        // range.
        toneGen1 = ToneGenerator(AudioManager.STREAM_MUSIC, 100)
        surfaceView = root.findViewById(R.id.surface_view)
        barcodeText = root.findViewById(R.id.barcode_text)
        progressBar = root.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        imageView = root.findViewById(com.valvirix.sactin.depaulnh.R.id.imageView)
        layout = root.findViewById(R.id.layout)

        layout.setOnClickListener {
            findNavController().navigate(R.id.action_bookScannerFragment_to_librarianBookSearchFragment)
        }

        // onResume calls this again, which replaces the detector and source fields and adds
        // another surface callback.
        initialiseDetectorsAndSources()
        return root
    }

    /**
     * Builds the detector and camera source, registers the surface callbacks that start and stop
     * the camera, and installs the processor that turns detections into lookups.
     */
    private fun initialiseDetectorsAndSources() {
        barcodeDetector = BarcodeDetector.Builder(activity)
            .setBarcodeFormats(Barcode.ALL_FORMATS)
            .build()

        // CameraSource picks the supported preview size closest to the requested 1920x1080.
        cameraSource = CameraSource.Builder(activity, barcodeDetector)
            .setRequestedPreviewSize(1920, 1080)
            .setAutoFocusEnabled(true)
            .build()

        surfaceView!!.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // If activity is null, the let yields null, which never equals
                    // PERMISSION_GRANTED. Control then falls to the else branch, where
                    // activity?.let also does nothing.
                    if (activity?.let {
                            ActivityCompat.checkSelfPermission(
                                it,
                                Manifest.permission.CAMERA
                            )
                        } == PackageManager.PERMISSION_GRANTED) {
                        cameraSource?.start(surfaceView!!.holder)
                    } else {
                        activity?.let {
                            // The camera is not started here after the grant. onResume starts it
                            // once the surface is valid and the permission is held.
                            ActivityCompat.requestPermissions(it,
                                arrayOf(Manifest.permission.CAMERA),
                                REQUEST_CAMERA_PERMISSION)
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun surfaceChanged(
                holder: SurfaceHolder,
                format: Int,
                width: Int,
                height: Int
            ) {
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                cameraSource?.stop()
            }
        })

        barcodeDetector?.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {
            }

            // Receives each frame's detections. The lock check makes frames that arrive during a
            // lookup do nothing.
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                // Only one lookup at a time; the lock is released when the lookup fails
                if (!lock) {
                    lock = true
                    val barcodes: SparseArray<Barcode> = detections.detectedItems

                    // An empty frame releases the lock at once, so the next frame can start a
                    // lookup.
                    if (barcodes.size() != 0) {
                        // Views and the lookup are touched only on the UI thread. The lock stays
                        // set until this posted block and its network call finish.
                        barcodeText!!.post(kotlinx.coroutines.Runnable {
                            // Only the first barcode in the frame is used. For example, with two
                            // barcodes in view the second is ignored.
                            barcodeData = barcodes.valueAt(0).displayValue
                            barcodeText!!.setText(barcodeData)
                            isbn = barcodeData.toString()
                            getBookIsbn()

                            toneGen1!!.startTone(ToneGenerator.TONE_CDMA_PIP, 150)
                        })
                    }else{
                        lock = false
                    }
                }
            }

        })

    }

    override fun onPause() {
        super.onPause()
        // A released CameraSource cannot be restarted, so onResume builds fresh ones.
        cameraSource!!.release()
    }

    override fun onResume() {
        super.onResume()
        initialiseDetectorsAndSources()
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera is
        // started here directly.
        if (surfaceView!!.holder.surface?.isValid == true && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            try { cameraSource?.start(surfaceView!!.holder) } catch (e: IOException) { e.printStackTrace() }
    }


    /**
     * Looks up the current isbn field. It shows the progress bar, enqueues the call, and on
     * success navigates with the book under the "book" key.
     */
    fun getBookIsbn() {
        progressBar.visibility = View.VISIBLE
        // With no activity, getBooksData is null and enqueue is skipped. The lock stays set and
        // the progress bar stays visible.
        val getBooksData = activity?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
                .getBookIsbn(isbn)
        }

        getBooksData?.enqueue(object : Callback<APIInterface.Model.GetIsbnResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetIsbnResult>,
                response: Response<APIInterface.Model.GetIsbnResult>,
            ) {
                if (response.isSuccessful) {
                    progressBar.visibility = View.GONE
                    // body()!! throws if a successful response has no body.
                    book_details =
                        response.body()!!.data

                    val bundle = Bundle()
                    bundle.putSerializable("book", book_details as Serializable)

                    barcodeText!!.removeCallbacks(null)
                    findNavController().navigate(
                        R.id.action_bookScannerFragment_to_librarianStudentListFragment2,
                        bundle
                    )
                } else {
                    // A non-success response releases the lock, so the next detection retries the
                    // lookup.
                    lock = false
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetIsbnResult>,
                t: Throwable,
            ) {
                call.cancel()
                // A network failure also releases the lock for a retry.
                lock =false
            }
        })
    }




    /**
     * newInstance returns a fragment whose arguments are an empty Bundle.
     */
    companion object {
        /**
         * Factory method to create a new instance of this fragment.
         *
         * @return A new instance of fragment BookScannerFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BookScannerFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
