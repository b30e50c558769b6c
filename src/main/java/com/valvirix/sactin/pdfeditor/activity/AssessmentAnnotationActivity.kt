/*
 * Lets a reviewer open a submitted answer PDF, draw on its pages, and submit a mark with a remark
 * and, if wanted, an annotated PDF. On creation it downloads either the original answer or the
 * earlier reply into the cache, opens it with PdfReader and adds one PdfPageFragment per page to a
 * pager. The drawing tools act on the DrawView and ZoomLayout of whichever page is selected. From
 * the mark dialog, the adapter's page bitmaps can be turned into a new PDF off the main thread,
 * copied to the cache and uploaded through TransferUtility, which stores its address in
 * attachment_url. Saving posts the mark, remark and that address through Retrofit, and the
 * isUploading flag blocks saving until the upload ends.
 */
package com.valvirix.sactin.pdfeditor.activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager.widget.ViewPager

import com.amazonaws.ClientConfiguration
import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.internal.StaticCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.EvaluateAssessmentResult
import com.valvirix.sactin.Assessment.AnswerDescriptionFragment
import com.valvirix.sactin.Assessment.AssessmentAnswerModel
import com.valvirix.sactin.Assessment.AssessmentModel
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.pdfeditor.PdfReader
import com.valvirix.sactin.pdfeditor.widget.CircleView
import com.valvirix.sactin.pdfeditor.widget.DrawView
import com.valvirix.sactin.pdfeditor.widget.NonSwipeableViewPager
import com.valvirix.sactin.pdfeditor.widget.PDFViewPagerAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.shopgun.android.zoomlayout.ZoomLayout

import es.dmoral.toasty.Toasty

import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AssessmentAnnotationActivity : AppCompatActivity() {

    /**
     * These dialog views are reassigned every time showAddMarkDialog inflates a new dialog, so the
     * save and upload callbacks act on whichever dialog was opened last.
     */
    var editTextRemark: AppCompatEditText? = null
    var editTextMarks: AppCompatEditText? = null
    var buttonSave: TextView? = null
    var buttonUpload : TextView? = null
    /**
     * Kept so that Cancel and the save response can dismiss the dialog; the dialog itself ignores
     * outside touches and back presses.
     */
    var dialogEvaluvate: AlertDialog? = null

    var progressBarSaving: ProgressBar? = null
    /**
     * True from the moment uploadtos3 starts a transfer until UploadListener sees COMPLETED,
     * FAILED or an error; while it is true the Save button only shows a wait toast.
     */
    private var isUploading = false
    lateinit var mAssessment: AssessmentModel
    /**
     * Chooses which URL onCreate downloads: true loads assessment_answer, false loads
     * assessment_answer_reply.
     */
    var isOriginal = false
    private var transferUtility: TransferUtility ? = null
    /**
     * Kept so onDestroy can detach the UploadListener from the transfer.
     */
    private var observer: TransferObserver? = null
    lateinit var mAnswer: AssessmentAnswerModel
    /**
     * Tool state is held at activity level because each page has its own DrawView and ZoomLayout;
     * onPageSelected copies these values onto every newly shown page.
     */
    var isPenOn = false
    /**
     * Set only after every page fragment has been added in DownloadTask; closed in onDestroy.
     */
    private var pdfReader: PdfReader? = null
    /**
     * Cache copy of the generated PDF made by readContentToFile; deleted in onDestroy.
     */
    private var tempFile: File? = null
    var isZoomable = true
    /**
     * Seeded with color_black by colorSelector before any page exists, then updated by each
     * swatch.
     */
    var penColor: Int = 0

    /**
     * Point at the current page's views. They stay null until DownloadTask finishes, which is why
     * the tool handlers use safe calls.
     */
    var selected_draw_view: DrawView? = null
    var selected_zoom_layout: ZoomLayout? = null

    lateinit var mAdapter: PDFViewPagerAdapter

    /**
     * Starts already disposed, so onDestroy can dispose it unconditionally.
     */
    private var disposable: Disposable = Disposables.disposed()

    /**
     * Address of the uploaded reply PDF, sent as the attachment when saving. It is assigned when
     * the transfer starts, not when it completes, and is reset to empty on FAILED or error; it
     * stays empty if nothing was uploaded.
     */
    private var attachment_url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_annotation)

        // Both extras must be present with these types; the non-null casts throw otherwise.
        mAnswer = intent.getSerializableExtra("assessment_answer") as AssessmentAnswerModel
        mAssessment = intent.getSerializableExtra("assessment") as AssessmentModel
        isOriginal = intent.getBooleanExtra("is_original",false)

        // Created before any listener or download so onPageSelected, the tool handlers and
        // DownloadTask all share this one adapter.
        mAdapter = PDFViewPagerAdapter(supportFragmentManager)

        // The close icon goes through onBackPressed, so it shares the exit confirmation dialog.
        findViewById<ImageView>(R.id.image_close_drawing).setOnClickListener {
            onBackPressed()
        }

        findViewById<FloatingActionButton>(R.id.fab_send_drawing).setOnClickListener {
            showAddMarkDialog(this@AssessmentAnnotationActivity)
        }

        // Moves back one page unless the first page is already showing.
        findViewById<ImageView>(R.id.image_page_backward).setOnClickListener {
            if (findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).currentItem > 0) {
                findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).setCurrentItem(findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).currentItem - 1)
            }
        }
        findViewById<ImageView>(R.id.image_page_forward).setOnClickListener {
            if (findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).currentItem < mAdapter.count) {
                findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).setCurrentItem(
                    findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).currentItem + 1
                )
            }
        }
        findViewById<ImageView>(R.id.image_clear_all).setOnClickListener {
            selected_draw_view?.clearAll()
        }
        findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Every page change pushes the current tool settings onto the new page's views:
            // seek-bar width and opacity, pen mode, zoom permission and colour. Example: selecting
            // position 2 of a 10-page file shows "3 / 10".
            override fun onPageSelected(position: Int) {
                findViewById<TextView>(R.id.textViewPage).text =
                    "${position + 1} / ${mAdapter.count}"
                this@AssessmentAnnotationActivity.selected_draw_view = mAdapter.getDrawView(position)
                this@AssessmentAnnotationActivity.selected_zoom_layout = mAdapter.getZoomLayout(position)
                this@AssessmentAnnotationActivity.selected_draw_view?.setStrokeWidth(findViewById<SeekBar>(R.id.seekBar_width).progress)
                this@AssessmentAnnotationActivity.selected_draw_view?.setAlphaValue(findViewById<SeekBar>(R.id.seekBar_opacity).progress)
                this@AssessmentAnnotationActivity.selected_draw_view!!.setPenOn(isPenOn)
                this@AssessmentAnnotationActivity.selected_zoom_layout!!.setAllowZoom(isZoomable)
                this@AssessmentAnnotationActivity.selected_draw_view!!.setColor(penColor)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The tool listeners are wired before the download starts. colorSelector also sets
        // penColor, which onPageSelected later reads.
        setUpDrawTools()
        colorSelector()
        setPaintAlpha()
        setPaintWidth()

        // Only one of the two files is loaded. An empty original URL, or a null or empty reply,
        // leaves the pager empty and starts no download.
        if(isOriginal)
        {
            if (mAnswer!!.assessment_answer.length > 0) {
                DownloadTask().execute(mAnswer!!.assessment_answer)
            }
        }
        else{
            if (!mAnswer!!.assessment_answer_reply.isNullOrEmpty()) {
                DownloadTask().execute(mAnswer!!.assessment_answer_reply)
            }
        }

    }

    /**
     * Inflates a fresh dialog on each call and rebinds the dialog fields to its views. Upload
     * turns the adapter's bitmaps into a PDF and uploads it. Save checks the mark and posts it
     * with whatever attachment_url holds at that moment. The dialog can be closed only by Cancel
     * or by a save response.
     */
    fun showAddMarkDialog(context: Context )
    {

        val li = LayoutInflater.from(this)
        val view = li.inflate(R.layout.dialog_assessment_save_annotaions, null)
        val builder = AlertDialog.Builder(context).setView(view)

        editTextMarks = view.findViewById(R.id.editTextMarks)
        editTextRemark = view.findViewById(R.id.editTextRemark)
        buttonSave = view.findViewById(R.id.buttonSave)
        buttonUpload = view.findViewById(R.id.buttonUpload)
        val buttonCancel = view.findViewById<TextView>(R.id.buttonCancel)
        progressBarSaving = view.findViewById(R.id.progressBarSaving)

        buttonCancel.setOnClickListener {
            if (dialogEvaluvate != null)
            {
                dialogEvaluvate!!.dismiss()
            }
        }

        buttonSave?.setOnClickListener {

            // Saving is refused while a transfer is in progress, so the posted attachment_url
            // never refers to an upload that is still running.
            if(!isUploading)
            {
                val mMark = editTextMarks!!.text.toString().trim()
                val mRemark = editTextRemark!!.text.toString().trim()

                // A mark is required. An error message already shown on the field also blocks
                // saving, and focus returns to the field.
                if(mMark.isEmpty() || editTextMarks!!.error != null)
                {
                    editTextMarks!!.error = "Please Enter Mark"
                    editTextMarks!!.requestFocus()
                    return@setOnClickListener
                }

                saveMark(mMark,mRemark)

            }
            else{
                Toast.makeText(this@AssessmentAnnotationActivity,"Please Wait Upload In Progress",Toast.LENGTH_SHORT).show()
            }
        }

        // Upload is hidden at once so it cannot be pressed twice. It reappears on a FAILED
        // transfer or when the PDF task yields no uri.
        buttonUpload!!.setOnClickListener {
            buttonUpload?.visibility = View.GONE
            CreatePDFFromImagesTask().execute(mAdapter.bitmaps)
        }

        dialogEvaluvate = builder.create()

        dialogEvaluvate?.setCanceledOnTouchOutside(false)
        dialogEvaluvate?.setCancelable(false)
        dialogEvaluvate?.show()

        mAdapter.bitmaps

    }



    /**
     * Copies the generated PDF into the cache, builds the object key and starts the upload.
     * Example key: school id 12, user 34 at millis 1000 gives
     * 12/assessment/answers_reply/ANS_34_1000.pdf. Any exception, including a null uri hitting the
     * non-null assertion, only shows an error toast.
     */
    fun uploadPDF(generatedPdf: Uri?) {
           try {
               tempFile = readContentToFile(this,generatedPdf!!)

               if (tempFile != null) {
                   val filesendname = "ANS_" + SharedPrefManager.getInstance(this).user.id + "_" + (System.currentTimeMillis()) + ".pdf"

                   val file_name = SMSUtils.school_Id + "/assessment/answers_reply/" +  filesendname
                   Log.d("file name", file_name)

                   uploadtos3(this, tempFile!!, file_name)

               } else {
                   Toasty.error(this, "Something Went Wrong !", Toast.LENGTH_SHORT).show()
               }

           } catch (ex: Exception) {

               Toasty.error(this, "Error", Toast.LENGTH_SHORT).show()
           }

    }

    /**
     * Copies the content at uri into cacheDir in 1024-byte chunks, overwriting any file of the
     * same name. The display name goes through File(...).name, which keeps only its last path
     * segment; "Unknown" is used when no name is found.
     */
    @Throws(IOException::class)
    private fun readContentToFile(context: Context,uri: Uri): File {
        val tmpFile = File(context.cacheDir, File(getDisplayName(uri)).name)
        contentResolver.openInputStream(uri).use { inputStream ->
            FileOutputStream(tmpFile, false).use { outputStream ->
                val buf = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream, which ends the loop; each chunk writes only
                // the len bytes actually read.
                while (inputStream!!.read(buf).also { len = it } != -1) {
                    outputStream.write(buf, 0, len)
                }
            }
        }
        return tmpFile
    }

    /**
     * Returns the provider's DISPLAY_NAME for the uri. It falls back to "Unknown" when the query
     * returns null, when the cursor has no rows, or when any exception is thrown.
     */
    private fun getDisplayName(uri: Uri): String {
        val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
        return try {
            contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                val columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                if (cursor.moveToFirst()) cursor.getString(columnIndex) else "Unknown"
            } ?: "Unknown"
        } catch (e: Exception) {
            "Unknown"
        }
    }

     /**
      * Posts the evaluation and handles the answer on the main thread through Retrofit's enqueue.
      * The progress bar shows until a response arrives.
      */
     private fun saveMark(mark: String, description: String)
        {
            this.progressBarSaving?.visibility = View.VISIBLE
            val retrofit = APIClient.getInstance()!!.getClient(this)
            val api = retrofit!!.create(APIInterface::class.java)
            // The answer id comes from AnswerDescriptionFragment.mAnswer, not from this activity's
            // mAnswer extra; attachment_url is sent even when empty.
            val call = api.evaluateAssessment(AnswerDescriptionFragment.mAnswer!!.id, mark, attachment_url,description)

            call.enqueue(object : Callback<EvaluateAssessmentResult> {
                override fun onResponse(call: Call<EvaluateAssessmentResult>, response: Response<EvaluateAssessmentResult>) {
                    this@AssessmentAnnotationActivity.progressBarSaving?.visibility = View.GONE

                    // A non-successful HTTP status only hides the progress bar and leaves the
                    // dialog open.
                    if (response.isSuccessful) {
                        val evaluateAssessmentResult = response.body()!!
                        // On success the shared answer object is updated in place with the mark,
                        // the reply address and the remark, then the activity finishes with
                        // RESULT_OK. A false success flag is treated as an evaluation that was
                        // already submitted.
                        if (evaluateAssessmentResult.success) {
                            AnswerDescriptionFragment.mAnswer!!.float_mark = mark.toFloat()
                            AnswerDescriptionFragment.mAnswer!!.assessment_answer_reply = attachment_url
                            AnswerDescriptionFragment.mAnswer!!.assessment_answer_description = description
                            Toasty.success(this@AssessmentAnnotationActivity,"Mark Submitted",Toast.LENGTH_SHORT).show()
                            if(dialogEvaluvate!=null)
                            {
                                dialogEvaluvate!!.dismiss()
                            }

                            setResult(Activity.RESULT_OK, null)
                            finish()
                        } else {
                            Toasty.warning(this@AssessmentAnnotationActivity,"Submitted Already",Toast.LENGTH_SHORT).show()
                            this@AssessmentAnnotationActivity.progressBarSaving?.visibility = View.GONE
                            if(dialogEvaluvate!=null)
                            {
                                dialogEvaluvate!!.dismiss()
                            }
                        }
                    }

                }

                // A network or parsing failure shows the no-network message; the dialog stays open
                // so the user can retry.
                override fun onFailure(call: Call<EvaluateAssessmentResult>, t: Throwable) {
                    Toasty.error(this@AssessmentAnnotationActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    call.cancel()
                }
            })

        }


    /**
     * Builds a fresh S3 client and TransferUtility for each upload and starts the transfer under
     * the given key. A null file only shows a toast and leaves isUploading false.
     */
    private fun uploadtos3(context: Context, file: File?, filepath : String) {
        if(file!=null) {


            // Connection timeout is 30 s; socket timeout is 300000 ms, that is 5 minutes, to allow
            // for slow uploads of larger PDFs.
            val clientConfig = ClientConfiguration()
            clientConfig.connectionTimeout = 30000
            clientConfig.socketTimeout = 300000


            val credentialsProvider = StaticCredentialsProvider(BasicAWSCredentials(APIClient.accesskey, APIClient.secretkey))
            val amazonS3 = AmazonS3Client(credentialsProvider, Region.getRegion("us-east-1"), clientConfig)

            // The custom endpoint set here decides where requests go, in place of the region's
            // default S3 host.
            amazonS3.setEndpoint(APIClient.spaceregion_endpoint)

            transferUtility = TransferUtility.builder().context(context).s3Client(amazonS3).build()
            // The object is uploaded with a public-read ACL and empty metadata, and UploadListener
            // receives its state changes.
            val uploadObserver = transferUtility!!.upload(APIClient.FILE_UPLOAD_BUCKET_NAME, filepath, file, ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener())
            isUploading = true
            // The address is the bucket base plus the same key used for the upload.
            attachment_url = APIClient.FILE_UPLOAD_BUCKET + filepath
            this.observer = uploadObserver

        }
        else{
            Toast.makeText(context,"No File !",Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Drives the dialog from the transfer state. COMPLETED shows Save and clears isUploading.
     * FAILED and onError both clear attachment_url and isUploading, and FAILED also brings Upload
     * back.
     */
    inner class UploadListener : TransferListener {
        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            // Percentage guarded against a zero or unknown total: 512 of 2048 bytes gives 25.
            val progress = if (bytesTotal > 0) (bytesCurrent * 100) / bytesTotal else 0L
        }

        override fun onStateChanged(id: Int, state: TransferState?) {
            when (state) {
                TransferState.IN_PROGRESS -> {
                    this@AssessmentAnnotationActivity.progressBarSaving?.visibility = View.VISIBLE
                }
                TransferState.COMPLETED -> {
                    this@AssessmentAnnotationActivity.buttonSave?.visibility = View.VISIBLE
                    this@AssessmentAnnotationActivity.isUploading = false
                    this@AssessmentAnnotationActivity.progressBarSaving?.visibility = View.GONE
                }
                TransferState.FAILED -> {
                    this@AssessmentAnnotationActivity.buttonUpload?.visibility = View.VISIBLE
                    this@AssessmentAnnotationActivity.isUploading = false
                    this@AssessmentAnnotationActivity.attachment_url = ""
                    this@AssessmentAnnotationActivity.progressBarSaving?.visibility = View.GONE
                }
                else -> {
                }
            }
        }

        override fun onError(id: Int, ex: Exception) {
            this@AssessmentAnnotationActivity.progressBarSaving?.visibility = View.GONE
            this@AssessmentAnnotationActivity.attachment_url = ""
            this@AssessmentAnnotationActivity.isUploading = false

        }
    }

    /**
     * Releases what the activity opened: the PdfReader, the transfer listener and the cached copy
     * of the generated PDF.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
        pdfReader?.close()
        observer?.cleanTransferListener()
        tempFile?.let {
            it.delete()
        }
    }



    /**
     * Wires the pen/hand toggle, the three panel buttons (width, opacity, colour) and undo/redo.
     * All of them act on selected_draw_view.
     */
    private fun setUpDrawTools() {
        findViewById<CircleView>(R.id.circle_view_opacity).setCircleRadius(100f)
        // The DrawView toggles itself first, and its isPenOn() result then sets the activity
        // flags. Pen mode turns off zoom on the current page and page swiping; hand mode turns
        // both back on. Other pages pick up the flags in onPageSelected.
        findViewById<ImageView>(R.id.image_view_pen_hand).setOnClickListener {
            selected_draw_view?.togglePenHand()
            if (selected_draw_view?.isPenOn() == true) {
                isPenOn = true
                isZoomable = false
                findViewById<ImageView>(R.id.image_view_pen_hand)
                    .setImageResource(R.drawable.ic_edit_pen)
                selected_zoom_layout?.setAllowZoom(false)
                findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).setSwipable(false)
            } else {
                isPenOn = false
                isZoomable = true
                findViewById<ImageView>(R.id.image_view_pen_hand)
                    .setImageResource(R.drawable.ic_baseline_back_hand_24)
                selected_zoom_layout?.setAllowZoom(true)
                findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).setSwipable(true)
            }
            toggleDrawTools(findViewById(R.id.draw_tools), false)
        }
        // Each panel button opens the panel when it is hidden (translationY at 56 dp) and closes
        // it when it is open at 0 and already showing that same tool. In every case the panel
        // switches to this button's tool. During an animation translationY matches neither value,
        // so only the content switches.
        findViewById<ImageView>(R.id.image_draw_width).setOnClickListener {
            if (findViewById<ConstraintLayout>(R.id.draw_tools).translationY == getToPx(56)) {
                toggleDrawTools(findViewById(R.id.draw_tools), true)
            } else if (findViewById<ConstraintLayout>(R.id.draw_tools).translationY == getToPx(0) && findViewById<SeekBar>(
                    R.id.seekBar_width
                ).visibility == View.VISIBLE
            ) {
                toggleDrawTools(findViewById(R.id.draw_tools), false)
            }
            findViewById<CircleView>(R.id.circle_view_width).visibility = View.VISIBLE
            findViewById<CircleView>(R.id.circle_view_opacity).visibility = View.GONE
            findViewById<SeekBar>(R.id.seekBar_width).visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.seekBar_opacity).visibility = View.GONE
            findViewById<View>(R.id.draw_color_palette).visibility = View.GONE
        }
        // Same open, close and switch logic as the width button, keyed on the opacity seek bar.
        findViewById<ImageView>(R.id.image_draw_opacity).setOnClickListener {
            if (findViewById<ConstraintLayout>(R.id.draw_tools).translationY == getToPx(56)) {
                toggleDrawTools(findViewById(R.id.draw_tools), true)
            } else if (findViewById<ConstraintLayout>(R.id.draw_tools).translationY == getToPx(0) && findViewById<SeekBar>(
                    R.id.seekBar_opacity
                ).visibility == View.VISIBLE
            ) {
                toggleDrawTools(findViewById(R.id.draw_tools), false)
            }
            findViewById<CircleView>(R.id.circle_view_width).visibility = View.GONE
            findViewById<CircleView>(R.id.circle_view_opacity).visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.seekBar_width).visibility = View.GONE
            findViewById<SeekBar>(R.id.seekBar_opacity).visibility = View.VISIBLE
            findViewById<View>(R.id.draw_color_palette).visibility = View.GONE
        }
        // Same logic, keyed on the colour palette; neither preview circle is shown for colours.
        findViewById<ImageView>(R.id.image_draw_color).setOnClickListener {
            if (findViewById<ConstraintLayout>(R.id.draw_tools).translationY == getToPx(56)) {
                toggleDrawTools(findViewById(R.id.draw_tools), true)
            } else if (findViewById<ConstraintLayout>(R.id.draw_tools).translationY == getToPx(0) && findViewById<View>(
                    R.id.draw_color_palette
                ).visibility == View.VISIBLE
            ) {
                toggleDrawTools(findViewById(R.id.draw_tools), false)
            }
            findViewById<CircleView>(R.id.circle_view_width).visibility = View.GONE
            findViewById<CircleView>(R.id.circle_view_opacity).visibility = View.GONE
            findViewById<SeekBar>(R.id.seekBar_width).visibility = View.GONE
            findViewById<SeekBar>(R.id.seekBar_opacity).visibility = View.GONE
            findViewById<View>(R.id.draw_color_palette).visibility = View.VISIBLE
        }
        // Undo and redo also slide the tool panel closed.
        findViewById<ImageView>(R.id.image_draw_undo).setOnClickListener {
            selected_draw_view?.undo()
            toggleDrawTools(findViewById(R.id.draw_tools), false)
        }
        findViewById<ImageView>(R.id.image_draw_redo).setOnClickListener {
            selected_draw_view?.redo()
            toggleDrawTools(findViewById(R.id.draw_tools), false)
        }
    }

    /**
     * Slides the panel to 0 (shown) or 56 dp down (hidden). The panel buttons compare translationY
     * against exactly these two values to tell its state.
     */
    private fun toggleDrawTools(view: View, showView: Boolean = true) {
        if (showView) {
            view.animate().translationY((getToPx(0)))
        } else {
            view.animate().translationY((getToPx(56)))
        }
    }

    /**
     * Converts dp to pixels using the system display density; at density 2.75, 56 dp gives 154 px.
     */
    private fun getToPx(dp: Int): Float {
        return (dp * Resources.getSystem().displayMetrics.density)
    }

    /**
     * Each swatch stores its colour in penColor, applies it to the current page and to both
     * preview circles, and marks itself as selected. Pages shown later get penColor from
     * onPageSelected.
     */
    private fun colorSelector() {
        penColor = ResourcesCompat.getColor(resources, R.color.color_black, null)
        findViewById<ImageView>(R.id.image_color_black).setOnClickListener {
            penColor = ResourcesCompat.getColor(resources, R.color.color_black, null)
            selected_draw_view?.setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_width).setColor(penColor)
            scaleColorView(findViewById(R.id.image_color_black))
        }
        findViewById<ImageView>(R.id.image_color_red).setOnClickListener {
            penColor = ResourcesCompat.getColor(resources, R.color.color_red, null)
            selected_draw_view?.setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_width).setColor(penColor)
            scaleColorView(findViewById(R.id.image_color_red))
        }
        findViewById<ImageView>(R.id.image_color_yellow).setOnClickListener {
            penColor = ResourcesCompat.getColor(resources, R.color.color_yellow, null)
            selected_draw_view?.setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_width).setColor(penColor)
            scaleColorView(findViewById(R.id.image_color_yellow))
        }
        findViewById<ImageView>(R.id.image_color_green).setOnClickListener {
            penColor = ResourcesCompat.getColor(resources, R.color.color_green, null)
            selected_draw_view?.setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_width).setColor(penColor)
            scaleColorView(findViewById(R.id.image_color_green))
        }
        findViewById<ImageView>(R.id.image_color_blue).setOnClickListener {
            penColor = ResourcesCompat.getColor(resources, R.color.color_blue, null)
            selected_draw_view?.setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_width).setColor(penColor)
            scaleColorView(findViewById(R.id.image_color_blue))
        }
        findViewById<ImageView>(R.id.image_color_pink).setOnClickListener {
            penColor = ResourcesCompat.getColor(resources, R.color.color_pink, null)
            selected_draw_view?.setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_width).setColor(penColor)
            scaleColorView(findViewById(R.id.image_color_pink))
        }
        findViewById<ImageView>(R.id.image_color_brown).setOnClickListener {
            penColor = ResourcesCompat.getColor(resources, R.color.color_brown, null)
            selected_draw_view?.setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_opacity).setColor(penColor)
            findViewById<CircleView>(R.id.circle_view_width).setColor(penColor)
            scaleColorView(findViewById(R.id.image_color_brown))
        }
    }

    /**
     * Resets all seven swatches to normal size, then enlarges the chosen one 1.5 times so only one
     * swatch looks selected.
     */
    private fun scaleColorView(view: View) {
        findViewById<ImageView>(R.id.image_color_black).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_black).scaleY = 1f
        findViewById<ImageView>(R.id.image_color_red).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_red).scaleY = 1f
        findViewById<ImageView>(R.id.image_color_yellow).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_yellow).scaleY = 1f
        findViewById<ImageView>(R.id.image_color_green).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_green).scaleY = 1f
        findViewById<ImageView>(R.id.image_color_blue).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_blue).scaleY = 1f
        findViewById<ImageView>(R.id.image_color_pink).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_pink).scaleY = 1f
        findViewById<ImageView>(R.id.image_color_brown).scaleX = 1f
        findViewById<ImageView>(R.id.image_color_brown).scaleY = 1f
        view.scaleX = 1.5f
        view.scaleY = 1.5f
    }

    /**
     * Seek-bar progress is used directly as the stroke width and as the preview circle's radius;
     * onPageSelected reads the same progress for new pages.
     */
    private fun setPaintWidth() {
        findViewById<SeekBar>(R.id.seekBar_width).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                selected_draw_view?.setStrokeWidth(progress)
                findViewById<CircleView>(R.id.circle_view_width).setCircleRadius(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}

        })
    }

    /**
     * Opacity progress goes straight to the DrawView's alpha and to the preview circle, with no
     * scaling here.
     */
    private fun setPaintAlpha() {
        findViewById<SeekBar>(R.id.seekBar_opacity).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                selected_draw_view?.setAlphaValue(progress)
                findViewById<CircleView>(R.id.circle_view_opacity).setAlpha(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }


    /**
     * Asks for confirmation before leaving; only Yes runs the default back handling, which
     * finishes the activity.
     */
    override fun onBackPressed() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Confirmation")
        builder.setMessage("Are you sure to exit ?")
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        builder.setPositiveButton("Yes", DialogInterface.OnClickListener { dialogInterface, i ->
            super.onBackPressed()
        })
        builder.setNegativeButton("No", DialogInterface.OnClickListener { dialogInterface, i ->
            dialogInterface.dismiss()
        })
        val alertDialog = builder.create()
        alertDialog.show()
    }


    /**
     * Renders each page bitmap onto its own PdfDocument page in the background and writes the
     * document to a new output file. It hands that file's uri to uploadPDF on the main thread.
     */
    private inner class CreatePDFFromImagesTask : AsyncTask<ArrayList<Bitmap>, Uri, Uri>() {

        override fun doInBackground(vararg params: ArrayList<Bitmap>): Uri {
            val document = PdfDocument()
            var width = 640
            var height = 720

            // Each bitmap is fitted to width 640, or to height 720 if it would be taller. Example:
            // 1280x960 gives 640x480. 1280x1600 would give 640x800, so the height is capped at 720
            // and the width becomes 1280*720/1600 = 576.
            for (i in params[0].indices) {
                val bitmap = params[0][i]
                width = 640
                height = bitmap.height * width / bitmap.width
                Log.e("reqH", "=$height")

                var scaledBitmap: Bitmap? = null
                if (height < 720) {
                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                } else {
                    height = 720
                    width = bitmap.width * height / bitmap.height
                    Log.e("reqW", "=$width")

                    scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true)
                }

                // Each page is exactly the size of its scaled bitmap, drawn at the origin.
                val pageInfo = PdfDocument.PageInfo.Builder(width, height, 1).create()
                val page = document.startPage(pageInfo)
                val canvas = page.getCanvas()
                Log.e("PDF", "pdf = " + scaledBitmap?.getWidth() + "x" + scaledBitmap!!.getHeight())

                canvas.drawBitmap(scaledBitmap, 0f, 0f, null)
                document.finishPage(page)
            }

            // An IOException while writing is only printed; the uri is still returned.
            val mCreateFile = SMSUtils.getOutputFileUri(this@AssessmentAnnotationActivity, "Docs", ".pdf")
            val file = File(mCreateFile.path)
            try {
                val fOut = FileOutputStream(file)
                document.writeTo(fOut)
                document.close()
                fOut.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return mCreateFile
        }

        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * A non-null uri starts the cache copy and upload. Otherwise a toast shows and Upload is
         * made visible again.
         */
        override fun onPostExecute(uri: Uri?) {
            super.onPostExecute(uri)
            if(uri!=null)
            {
                uploadPDF(uri)
            }
            else{
                Toast.makeText(this@AssessmentAnnotationActivity,"something went wrong",Toast.LENGTH_SHORT).show()
                buttonUpload?.visibility = View.VISIBLE
            }

        }
    }



    /**
     * Downloads the PDF at the given URL into cacheDir, reporting percent progress, then fills the
     * pager with one fragment per page. It returns null on failure.
     */
    inner class DownloadTask : AsyncTask<String, String, File?>() {

        val BUFFER_SIZE = 8192
        var hasdownloadstarted = false

        override fun doInBackground(vararg params: String): File? {
            // The cache file is named from the URL. An existing non-empty file with that name is
            // reused without any network access.
            val filename: String = URLUtil.guessFileName(params[0], null, null)
            val file: File = File(cacheDir, filename)
            if (file.exists() && file.length() > 0) {
                return file
            } else {
                val url: URL = URL(params[0])
                try {
                    val connection = url.openConnection()
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000
                    connection.connect()
                    // The content length reported by the server is the denominator for the
                    // progress percentage.
                    val lenghtOfFile = connection.getContentLength().toLong()


                    val input = BufferedInputStream(url.openStream(), BUFFER_SIZE)
                    val output = FileOutputStream(file)

                    val data = ByteArray(BUFFER_SIZE)

                    var count: Int

                    var total: Long = 0

                    do {
                        count = input.read(data)
                        total += count.toLong()
                        // Progress is sent as a string percentage: 4096 of 16384 bytes gives "25".
                        publishProgress((total * 100 / lenghtOfFile).toInt().toString())
                        if (count != -1) {
                            output.write(data, 0, count)
                        }
                    } while (count != -1)
                    output.flush()

                    return file
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("error", Unit.toString())
                    if (file.exists()) {
                        file.delete()
                    }
                }

            }
            return null
        }

        /**
         * The first update switches the bar from indeterminate to determinate. Each value is the
         * percentage string from doInBackground, parsed back to an int.
         */
        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
            if (!hasdownloadstarted) {
                findViewById<ProgressBar>(R.id.progressBarLoading)?.setIndeterminate(false)
                hasdownloadstarted = true
            }

            val progress = Integer.parseInt(values[0])
            findViewById<ProgressBar>(R.id.progressBarLoading)?.setProgress(progress)
        }

        /**
         * A null file shows a "Failed To Load" snackbar. Otherwise the PDF is opened and one
         * PdfPageFragment per page is added, all sharing one reader.
         */
        override fun onPostExecute(file: File?) {
            super.onPostExecute(file)
            if (file == null) {
                if (findViewById<ConstraintLayout>(R.id.root_layout) != null)
                    Snackbar.make(findViewById(R.id.root_layout), "Failed To Load", Snackbar.LENGTH_LONG).show()
            } else {
                try {
                    val reader = PdfReader(file)
                    for (i in 0 until reader.pageCount) {
                        mAdapter.addFragment(PdfPageFragment(i,reader))
                    }
                    // Keeping every page as an offscreen page stops the pager from destroying page
                    // fragments, so each page's drawing and its DrawView stay available.
                    findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).offscreenPageLimit = mAdapter.count
                    findViewById<NonSwipeableViewPager>(R.id.pdf_view_pager).adapter = mAdapter

                    findViewById<TextView>(R.id.textViewPage).text =
                        "1 / ${mAdapter.count}"

                    // onPageSelected is not raised for the first page when the adapter is set, so
                    // page 0's views are picked here.
                    selected_draw_view = mAdapter.getDrawView(0)
                    selected_zoom_layout = mAdapter.getZoomLayout(0)

                    pdfReader = reader

                } catch (e: Exception) {
                }
                // The loading bar is hidden once loading ends, whether or not opening the PDF
                // threw.
                findViewById<ProgressBar>(R.id.progressBarLoading)?.visibility = View.GONE
            }
        }

        /**
         * Shows the loading bar at 0 out of 100 before the download starts.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.progressBarLoading).max = 100
            findViewById<ProgressBar>(R.id.progressBarLoading).progress = 0
        }

    }

}
