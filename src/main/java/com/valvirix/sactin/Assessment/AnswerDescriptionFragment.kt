/*
 * Shows one student's answer sheet as a PDF and lets a teacher download, share, annotate and grade
 * it, with an optional reply PDF uploaded to S3. When the activity is created, the fragment reads
 * the assessment from its arguments and the answer from the companion's shared mAnswer.
 * DownloadTask then caches either the reply PDF or the original answer and hands the file to
 * initializePdfViewer, which records mUri for sharing. In the mark dialog, a picked PDF reaches
 * onActivityResult, is copied into the cache by readContentToFile and is passed to uploadtos3; the
 * attachment_url that uploadtos3 sets is what saveMark sends, and UploadListener clears it again
 * if the upload errors or fails.
 */
package com.valvirix.sactin.Assessment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment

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
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.DownloadActivity
import com.valvirix.sactin.pdfeditor.activity.AssessmentAnnotationActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar

import es.dmoral.toasty.Toasty

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.net.URLConnection

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reads its answer from the companion's mAnswer rather than from arguments, so a caller must
 * assign mAnswer before this fragment's activity is created.
 */
class AnswerDescriptionFragment : Fragment() {

    /**
     * True while the displayed PDF is the student's original answer rather than a reply; it is
     * forwarded to the annotation screen as "is_original".
     */
    var isOriginal=false
    lateinit var mAssessment: AssessmentModel

    var layoutAttachment: LinearLayout? = null
    var progressBar: ProgressBar? = null

    var tsIntent: Intent? = null


    /**
     * Request code that lets onActivityResult tell the PDF picker's result apart from the
     * annotation screen's result, which uses 123.
     */
    private val SELECT_PDF = 156
    var textViewTitle: TextView? = null
    var editTextMarks: AppCompatEditText? = null
    var editTextRemark: AppCompatEditText? = null
    var textViewAddAttachment: TextView? = null
    /**
     * Public URL of the uploaded reply PDF, or empty when there is none; saveMark always sends
     * this value, so an empty string means no attachment.
     */
    private var attachment_url = ""
    var dialogEvaluvate: AlertDialog? = null
    var imageViewMore: ImageView? = null

    /**
     * File URI of the PDF currently shown; only initializePdfViewer sets it, and sharing does
     * nothing while it is null.
     */
    private var mUri: Uri? = null
    private var selectedPdf: Uri? = null
    /**
     * Cache copy of the picked PDF that was uploaded; onDestroy deletes it.
     */
    private var tempFile: File? = null

    private var transferUtility: TransferUtility? = null
    private var observer: TransferObserver? = null
    var progressBarSaving: ProgressBar? = null

    private var isUploading = false


    var status = 0
    var handler: Handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_assessment_answer__description, container, false)
        progressBar = view.findViewById(R.id.progressBar)
        textViewTitle = view.findViewById(R.id.textViewTitles)
        imageViewMore = view.findViewById(R.id.imageViewMore)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restores the attachment URL so an upload that finished before recreation is still sent
        // by saveMark; the "" default keeps the value non-null.
        if (savedInstanceState!=null){
            attachment_url = savedInstanceState.getString("attachment_url","")!!
        }


        // requireArguments throws if no arguments were set, and the cast fails if "assessment" is
        // missing or of another type.
        mAssessment=requireArguments().getSerializable("assessment") as AssessmentModel
        // mAnswer is a lateinit companion field, so this throws if no caller assigned it first.
        textViewTitle!!.text = mAnswer.student!!.student_name
        requireView().findViewById<TextView>(R.id.textViewRemarks).text=mAnswer.assessment_answer_description
        requireView().findViewById<TextView>(R.id.textViewDate).text= SMSUtils.changeDateFormat("yyyy-MM-dd HH:ss:mm","dd MMM, hh:ss a",mAnswer.created_at)

        // A null mark shows "not added"; otherwise Float.toString is used, so 7.5 shows "7.5" and
        // 8 shows "8.0".
        if (mAnswer.float_mark==null){
            requireView().findViewById<TextView>(R.id.textViewMark).text="not added"
        }else{
            requireView().findViewById<TextView>(R.id.textViewMark).text=mAnswer.float_mark.toString()
        }

        //UI Clicks here
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener({activity?.onBackPressed()})

        // Downloading always uses the student's original answer URL, even when a reply PDF is the
        // one being displayed.
        requireView().findViewById<ImageView>(R.id.imageViewDownlaod).setOnClickListener(View.OnClickListener {
            downloadAttachment(mAnswer.assessment_answer,mAnswer.student?.student_name)
        })
        requireView().findViewById<ImageView>(R.id.imageViewShare).setOnClickListener(View.OnClickListener {
            // Sharing needs a loaded PDF, because mUri is only set after DownloadTask hands a file
            // to the viewer.
            if(mUri!=null){
                if (context!=null){
                    shareAnswerSheet(context!!,mUri!!)
                }
            }
        })
        requireView().findViewById<TextView>(R.id.textViewAddMark).setOnClickListener(View.OnClickListener {
            if (context!=null){
                showAddMarkDialog(context!!)
            }
        })
        requireView().findViewById<FloatingActionButton>(R.id.fabEdit).setOnClickListener(View.OnClickListener {
            // The annotation screen is only opened on API 21 and above; its result returns here
            // under request code 123.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val intent = Intent(context, AssessmentAnnotationActivity::class.java)
                intent.putExtra("assessment_answer", mAnswer)
                intent.putExtra("is_original",isOriginal)
                intent.putExtra("assessment", mAssessment)
                startActivityForResult(intent, 123)
            } else {
                Toast.makeText(context, "Not Supported !", Toast.LENGTH_SHORT).show()
            }
        })
        // A non-empty reply takes priority over the original answer. When there is no reply,
        // assessment_answer must be non-null, or the !! throws.
        if (!mAnswer.assessment_answer_reply.isNullOrEmpty()){
            isOriginal=false
            DownloadTask().execute(mAnswer.assessment_answer_reply!!)
        }else{
            isOriginal=true
            DownloadTask().execute(mAnswer.assessment_answer!!)
        }
        // The overflow icon opens the original answer in an external app instead of the in-app
        // viewer.
        imageViewMore?.setOnClickListener {
            openAttachement(mAnswer.assessment_answer)
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("attachment_url",attachment_url)
    }
    /**
     * Builds a view intent typed with the MIME type SMSUtils derives from the URL. If starting the
     * chooser throws, the bare intent is started directly.
     */
    private fun openAttachement(url:String){
        val intent = Intent(Intent.ACTION_VIEW)
        val type = SMSUtils.getMimeType(url)
        intent.setDataAndType(Uri.parse(url), type)

        try{
            val chooser = Intent.createChooser(intent,"open")
            chooser.flags=Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooser)
        }catch (e: Exception){
            startActivity(intent)
        }
    }

    /**
     * Turns the file URI of the displayed PDF into a content URI through FileProvider; the
     * authority string has to match a provider declared in the manifest whose paths cover the
     * cache directory. The read grant lets the receiving app open it.
     */
    private fun shareAnswerSheet(context: Context, uri: Uri){
        val uriShare: Uri = FileProvider.getUriForFile(
            context,
            "com.valvirix.sactin.depaulnh.provider",
            File(uri.path!!)
        )
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.setDataAndType(uriShare,"application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uriShare)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(shareIntent, "Send To,"))

    }

    /**
     * Hands the URL to DownloadActivity with a file name built from the student name, the current
     * time and the extension. For example, ".../sheet.pdf" for student "Ann" at time 123 gives
     * "Ann_123.pdf"; a URL with no dot gives an empty extension and a name ending in ".".
     */
    private fun downloadAttachment(url:String?,studentname: String?){
        val intent =Intent(context,DownloadActivity::class.java)
        val extension:String

        if (url!=null && url.contains(".")){
            val index = url.lastIndexOf(".") + 1
              extension = url.substring(index)
        }else{
            extension=""
        }
        intent.putExtra("url",url)
        intent.putExtra("filename",studentname+"_"+System.currentTimeMillis()+"."+extension)
        startActivity(intent)
    }

    /**
     * Inflates a fresh dialog on each call and reassigns the shared view fields, so the upload
     * listener and saveMark always act on the most recently opened dialog. The dialog cannot be
     * dismissed by tapping outside or pressing back, only by Cancel or by saveMark.
     */
    fun showAddMarkDialog(context: Context) {

        val layoutInflater = LayoutInflater.from(activity)
        val alertDialogView = layoutInflater.inflate(R.layout.dialog_assessment_evaluate, null)
        val builder = AlertDialog.Builder(context).setView(alertDialogView)

        editTextMarks = alertDialogView.findViewById(R.id.editTextMarks)
        editTextRemark = alertDialogView.findViewById(R.id.editTextRemark)
        textViewAddAttachment = alertDialogView.findViewById(R.id.textViewAddAttachment)

        val btnsave = alertDialogView.findViewById<TextView>(R.id.buttonSave)
         val btncancel = alertDialogView.findViewById<TextView>(R.id.buttonCancel)
        layoutAttachment = alertDialogView.findViewById(R.id.layoutAttachment)
        progressBarSaving=alertDialogView.findViewById(R.id.progressBarSaving)
        // Removing the attachment clears attachment_url, so the next save sends no reply file, and
        // shows the "add attachment" link again.
        alertDialogView.findViewById<ImageView>(R.id.imageViewClose)
            .setOnClickListener(View.OnClickListener {
                layoutAttachment?.visibility = View.GONE
                textViewAddAttachment?.visibility = View.VISIBLE
                attachment_url=""
            })


        btncancel.setOnClickListener(View.OnClickListener { dialogEvaluvate?.dismiss() })
        btnsave.setOnClickListener(View.OnClickListener {

            val StrMarks: String = editTextMarks!!.text.toString().trim()
            val Strdescription = editTextRemark!!.text.toString().trim()

            // Saves only when a mark is entered and no error is showing. Android clears an
            // EditText error once its text changes, so the user can retry after the prompt
            // appears.
            if (StrMarks.isNotEmpty() && editTextMarks!!.error == null) {
                saveMark(StrMarks,Strdescription)
            } else {
                editTextMarks!!.error = "Please Enter Mark"
                editTextMarks!!.requestFocus()
            }
        })

        // The picked document comes back through onActivityResult under SELECT_PDF.
        textViewAddAttachment!!.setOnClickListener(View.OnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "application/pdf"
            startActivityForResult(intent, SELECT_PDF)
        })

        // Kept in dialogEvaluvate so both the cancel button and saveMark's callbacks can dismiss
        // it.
        dialogEvaluvate = builder.create()
        dialogEvaluvate?.setCanceledOnTouchOutside(false)
        dialogEvaluvate?.setCancelable(false)
        dialogEvaluvate?.show()

    }


    /**
     * Posts the mark, the current attachment_url and the remark for mAnswer's id. On success, it
     * updates the shared mAnswer in place so later refreshes of this screen show the new mark,
     * reply and remark.
     */
    private fun saveMark(mark: String,description: String) {
        progressBar?.visibility = View.VISIBLE
        // With no activity, client is null and the !! on the next line throws.
        val client = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = client!!.create(APIInterface::class.java)
        val call: Call<EvaluateAssessmentResult> = apii.evaluateAssessment(mAnswer.id, mark,attachment_url,description)
        call.enqueue(object : Callback<EvaluateAssessmentResult?> {
            override fun onResponse(call: Call<EvaluateAssessmentResult?>, response: Response<EvaluateAssessmentResult?>) {
                if (response.isSuccessful) {
                    val data = response.body()!!
                    if (data.success) {
                        // Parses the same string that was sent, so "7.5" becomes 7.5f; a value
                        // that is not a number makes toFloat throw.
                        mAnswer.float_mark=mark.toFloat()
                        // The reply is replaced even when attachment_url is empty, and the next
                        // reload then falls back to the original answer.
                        mAnswer.assessment_answer_reply=attachment_url
                        mAnswer.assessment_answer_description=description
                        progressBar?.visibility= View.GONE
                        if (context!=null){
                            Toasty.success(context!!, "Mark Submitted", Toast.LENGTH_SHORT).show()
                        }

                        dialogEvaluvate?.dismiss()
                    } else {
                        if (context!=null){
                            Toasty.warning(context!!, "Submitted Already", Toast.LENGTH_SHORT).show()
                        }

                        progressBar?.setVisibility(View.GONE)
                        dialogEvaluvate?.dismiss()
                    }
                }
            }
            // Shows the network error only while the fragment is attached.
            override fun onFailure(call: Call<EvaluateAssessmentResult?>, t: Throwable) {
                if (activity != null ) {
                    if (context!=null){
                        Toasty.error(context!!, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    }

                    call.cancel()
                }
            }
        })
    }

    /**
     * Builds an S3 client with a 30 s connect timeout and a 300 s socket timeout; setting the
     * endpoint afterwards replaces the host that the region would give. The file is uploaded
     * public-read, and UploadListener receives its callbacks.
     */
    private fun uploadtos3(context: Context?, file: File?, filepath: String) {
        if (file != null){
            val clientConfiguration = ClientConfiguration()
            clientConfiguration.connectionTimeout = 30000
            clientConfiguration.socketTimeout = 300000
            val s3Client = AmazonS3Client(
                StaticCredentialsProvider(
                    BasicAWSCredentials(
                        APIClient.accesskey,
                        APIClient.secretkey
                    )
                ), Region.getRegion("us-east-1"), clientConfiguration
            )
            s3Client.endpoint = APIClient.spaceregion_endpoint
            transferUtility = TransferUtility.builder().context(context).s3Client(s3Client).build()
            observer = transferUtility!!.upload(
                APIClient.FILE_UPLOAD_BUCKET_NAME,
                filepath,
                file,
                ObjectMetadata(), CannedAccessControlList.PublicRead, UploadListener()
            )
            isUploading = true
            // Set as soon as the upload is queued, before it finishes; UploadListener clears it on
            // error or failure. The key is appended directly, so the base must end with its own
            // separator.
            attachment_url=APIClient.FILE_UPLOAD_BUCKET+filepath



        }else{
            Toast.makeText(context,"No File !",Toast.LENGTH_LONG).show()
        }
    }


    /**
     * Handles two results: a PDF picked from the mark dialog (SELECT_PDF) and a return from the
     * annotation screen (123).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SELECT_PDF && resultCode == Activity.RESULT_OK) {
            Log.d("ddd", data?.data.toString())
            selectedPdf = data?.data

            try {

                // The upload needs a real File, so the picked content is first copied into the
                // cache directory.
                tempFile = if (context!=null) readContentToFile(context!!,selectedPdf!!) else null

                if (tempFile!=null && context!=null) {
                    val now = System.currentTimeMillis()
                    val userId = SharedPrefManager.getInstance(requireContext()).user.id
                    // For user 42 at time 1000, this gives "ANS_42_1000.pdf", stored under
                    // "<school_Id>/assessment/answers_reply/ANS_42_1000.pdf".
                    val filename = "ANS_" + userId + "_" + now + ".pdf"


                    val filepath:String=SMSUtils.school_Id+"/assessment/answers_reply"+ "/" + filename;
                    Log.d("file name",filepath)

                    // These lookups search the fragment's own view rather than the dialog, and the
                    // safe calls leave things unchanged if either id is absent.
                    val layoutUploading:ConstraintLayout?=requireView().findViewById(R.id.layoutUploading)
                    layoutUploading?.visibility=View.VISIBLE
                    val layout_file_picker_options:LinearLayout?=requireView().findViewById(R.id.layoutUploadPicker)
                    layout_file_picker_options?.visibility=View.GONE



                    uploadtos3(activity, tempFile!!,filepath)

                }else{

                    if (context!=null){
                        Toasty.error(context!!, "Something Went Wrong !", Toast.LENGTH_SHORT).show()
                    }

                }
            } catch (e: Exception) {

                if (context!=null){
                    Toasty.error(context!!, "Error", Toast.LENGTH_SHORT).show()
                }

            }
        } else if(requestCode==123 && resultCode== Activity.RESULT_OK) {

            // Reloads the screen from mAnswer in the same order as on creation: the reply if
            // present, else the original, then the remark and mark text.
            requireView().findViewById<TextView>(R.id.textViewRemarks).text=mAnswer.assessment_answer_description
            if (!mAnswer.assessment_answer_reply.isNullOrEmpty()){
                isOriginal=false
                if (!mAnswer.assessment_answer_reply.isNullOrEmpty()){
                    DownloadTask().execute(mAnswer.assessment_answer_reply!!)
                }
            }else{
                isOriginal=true
                if (!mAnswer.assessment_answer.isNullOrEmpty()){

                    DownloadTask().execute(mAnswer.assessment_answer!!)
                }
            }

            if (mAnswer.float_mark==null){
                requireView().findViewById<TextView>(R.id.textViewMark).text="not added"
            }else{
                requireView().findViewById<TextView>(R.id.textViewMark).text=mAnswer.float_mark.toString()
            }




        }
        // Passes every result on to the base class after handling it here.
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Copies the content in 1 KB chunks into a cache file named after its display name, replacing
     * any file with the same name. A null input stream throws at the !!, and the caller catches
     * it.
     */
    private fun readContentToFile(context: Context, uri: Uri): File{

        val tempFile =  File(context.cacheDir,toCacheFileName(getDisplayName(uri)))
        context.contentResolver.openInputStream(uri).use { inputStream ->
            FileOutputStream(tempFile,false).use { fos ->
                val buf = ByteArray(1024)
                var len:Int =inputStream!!.read(buf)
                while (len != -1){
                    fos.write(buf,0,len)
                    len = inputStream.read(buf)
                }
            }
        }

        return tempFile

    }

    /**
     * Keeps only the last path part, so "a/b/c.pdf" becomes "c.pdf". A null or empty name, ".", or
     * ".." becomes "Unknown", which keeps the file inside the cache directory.
     */
    private fun toCacheFileName(displayName: String?): String {
        val name = File(displayName ?: "").name
        return if (name.isEmpty() || name == "." || name == "..") "Unknown" else name
    }

    /**
     * Reads the display name from the first row of the content query; returns "Unknown" when there
     * is no row, when the query returns null, or when the column is missing.
     */
    private fun getDisplayName(uri: Uri): String{
        val projection =
            arrayOf(MediaStore.Images.Media.DISPLAY_NAME)
        try{
            requireContext().contentResolver.query(uri,projection,null,null,null)!!.use { cursor ->
                val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                if (cursor.moveToFirst()){
                    return cursor.getString(columnIndex)
                }
            }
        }catch (e:Exception){
            return "Unknown"
        }
        return "Unknown"
    }

    /**
     * mUri is recorded before rendering, so sharing still works if the viewer throws; any
     * rendering exception is swallowed.
     */
    fun initializePdfViewer( fileUri: Uri) {
        mUri =fileUri
        try {
            requireView().findViewById<PDFView>(R.id.pdfView)
            .fromUri(fileUri)
            .enableSwipe(true)
            .swipeHorizontal(false)
            .enableDoubletap(true)
            .defaultPage(0)
            .enableAnnotationRendering(false)
            .password(null)
            .scrollHandle(null)
            .enableAntialiasing(true)
            // spacing between pages in dp. To define spacing color, set view background
            .spacing(8)
            .pageFitPolicy(FitPolicy.WIDTH)
            .fitEachPage(true) // fit each page to the view, else smaller pages are scaled relative to largest page.
            .load()
        }catch (e:Exception){

        }

    }

    /**
     * Detaches the upload listener so late transfer callbacks no longer reach this fragment, and
     * deletes the cached copy of the picked PDF; downloaded PDFs stay in the cache for reuse.
     */
    override fun onDestroy() {
        super.onDestroy()
        observer?.cleanTransferListener()
        tempFile?.delete()
    }

    /**
     * Downloads the PDF at params[0] into the cache directory and returns the file, or null on
     * failure; progress is published as whole-number percentage strings.
     */
    inner class DownloadTask : AsyncTask<String, String, File?>() {
        var hasdownloadstarted:Boolean=false
        val BUFFER_SIZE = 8192

        @Deprecated("Deprecated in Java")
        override fun doInBackground(vararg params: String): File? {

            // The cache name comes from the URL, so ".../sheet.pdf" maps to "sheet.pdf". Any two
            // URLs that guess the same name share one cache file.
            val filename = URLUtil.guessFileName(params[0], null, null)
                // Returns null if the fragment is detached and has no context.
                val mfile: File = File((context ?: return null).getCacheDir(),filename)
                // A non-empty file already in the cache is reused without any network access.
                if (mfile.exists() && mfile.length()>0){
                    return  mfile
                }

            val params0 = params[0]
            Log.d("urllll",params0)
            val url = URL(params0)
            try {
                val urlConnection: URLConnection = url.openConnection()
                urlConnection.connectTimeout = 30000
                urlConnection.readTimeout = 30000
                urlConnection.connect()



                val total_len: Int = urlConnection.getContentLength()
                // download the file
                val input = BufferedInputStream(url.openStream(), BUFFER_SIZE)
                val fileOutputStream = FileOutputStream(mfile)
                val data = ByteArray(BUFFER_SIZE)
                var total:Long = 0
                var count: Int
                do {
                    count = input.read(data)
                    total += count
                    // Percentage is bytes so far times 100 over the content length, so 4096 of
                    // 16384 bytes publishes "25".
                    publishProgress((total * 100 / total_len).toString())



                    if (count != -1) {
                        fileOutputStream.write(data, 0, count)
                    }

                } while (count != -1)
                fileOutputStream.flush()

                return mfile
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("error", Unit.toString())
                if (mfile.exists())
                    mfile.delete()
                return null
            }
        }

        /**
         * Runs on the main thread and returns early once the fragment's view is gone.
         */
        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
            if (view == null) return

            // The bar switches from indeterminate to determinate on the first update only.
            if (!hasdownloadstarted){
                requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.isIndeterminate=false
                hasdownloadstarted=true
            }


            val total_percentage = values[0]

            requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.progress=total_percentage.toInt()




        }

        /**
         * Shows a snackbar on failure, otherwise passes a file URI to the viewer; the loading bar
         * is hidden either way.
         */
        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            if (view == null) return
            if (result == null){
                 //failed here

                val  mroot = requireView().findViewById<CoordinatorLayout>(R.id.root_layout)
                if (mroot!=null){
                    Snackbar.make(mroot, "Failed To Load", Snackbar.LENGTH_LONG).show()
                }



            }else{
                //initializePDf here
                val uri = Uri.fromFile(result)
                initializePdfViewer(uri)
            }

            requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.visibility=View.GONE

        }

        /**
         * Resets the loading bar to 0 of 100 before the download starts; this requires the
         * fragment's view to exist.
         */
        override fun onPreExecute() {
            super.onPreExecute()

            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).visibility=View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).max=100
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).setProgress(0)

        }

    }


    /**
     * Receives transfer callbacks and updates the mark dialog's attachment row and saving spinner
     * through the fragment's shared fields.
     */
    inner class UploadListener : TransferListener {

        override fun onError(id: Int, e: Exception?) {
            progressBarSaving?.visibility = View.GONE
            // Clearing the URL stops saveMark from sending a link to a file that never arrived.
            attachment_url = ""
            isUploading = false
        }

        override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            Log.d("downloading", "downloading...")
            val percentage = if (bytesTotal > 0) bytesCurrent * 100 / bytesTotal else 0
        }

        override fun onStateChanged(id: Int, state: TransferState?) {
            if (state != null) {
                when (state) {
                    TransferState.IN_PROGRESS -> {

                        progressBarSaving?.visibility = View.VISIBLE
                    }
                    // On success, shows the attachment row and hides the "add attachment" link;
                    // attachment_url already holds the final URL.
                    TransferState.COMPLETED -> {


                        layoutAttachment?.visibility=View.VISIBLE
                        isUploading = false
                        progressBarSaving?.visibility = View.GONE
                        textViewAddAttachment?.visibility = View.GONE
                    }
                    // Handled the same way as onError: the spinner is hidden and the URL is
                    // cleared.
                    TransferState.FAILED -> {
                        isUploading = false
                        progressBarSaving?.visibility = View.GONE
                        attachment_url = ""

                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Shared by every instance of this fragment; it must be assigned before onActivityCreated, and
     * saveMark mutates it in place.
     */
    companion object {
        lateinit var mAnswer: AssessmentAnswerModel
    }
}
