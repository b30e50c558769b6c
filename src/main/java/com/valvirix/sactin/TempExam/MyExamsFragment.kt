/*
 * Lists a student's temporary exam papers and lets the user view or download a chosen paper. The
 * student comes from the "selected_student" argument, and the list for that student's class is
 * requested through APIClient and APIInterface, with the result going to GetTempExamsCallback. The
 * same request runs again on swipe-to-refresh. showDetailsDialog fills a dialog for one exam and
 * either opens the paper's remote URL in another app or starts DownloadTask. DownloadTask saves
 * the paper under external storage, shows progress, and offers a snackbar action that opens the
 * saved file through a FileProvider URI.
 */
package com.valvirix.sactin.TempExam

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.snackbar.Snackbar
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL

class MyExamsFragment : Fragment() {

    companion object {
        fun newInstance(): MyExamsFragment {
            return MyExamsFragment()
        }
    }

    var listener: OnListClickListener? = null
    lateinit var selected_student: StudentModel

    lateinit var mAdapter: TempExamStudentAdapter
    private var progressBarDownloading: ProgressBar? = null


    var mValues = ArrayList<TempExamModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            com.valvirix.sactin.R.layout.fragment_student_examinations,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            // The arguments must carry a serialized StudentModel under this key, which
            // ExamActivity supplies by forwarding its intent extras.
            selected_student = requireArguments().getSerializable("selected_student") as StudentModel
            // requireView works here because onActivityCreated runs after onCreateView has
            // returned the inflated layout.
            getTempExams(selected_student.class_id)
        } else {
            return
        }


        // If there are no arguments, the early return above skips this line and leaves
        // progressBarDownloading null, which is why DownloadTask reaches it only through safe
        // calls.
        progressBarDownloading = requireView().findViewById(R.id.progressBar) as ProgressBar

        val rv_my_exams = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // A pull-to-refresh repeats the same request for the same class id.
        rv_my_exams.setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    getTempExams(selected_student.class_id)
                }
            }
        )
    }

    /**
     * Hides the no-data text and turns on the refresh spinner before the request, so the view is
     * expected to exist when this is called.
     */
    private fun getTempExams(classId: Int) {
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true

        val client = activity?.let { APIClient.instance!!.getClient(it) }
        val apiInterface = client!!.create(APIInterface::class.java)
        // The request runs asynchronously, and its outcome goes to GetTempExamsCallback, which is
        // given this fragment so it can update the screen.
        apiInterface.getTempExams(classId).enqueue(GetTempExamsCallback(this))
    }

    interface OnListClickListener {
        fun onListClick(item: TempExamModel, position: Int)
    }

    /**
     * The dialog is shown first and filled afterwards; this works because its layout is already
     * inflated and set, so text and image changes appear on the visible dialog.
     */
    fun showDetailsDialog(context: Context, exam: TempExamModel) {
        val mBuilder = AlertDialog.Builder(context)
        val mView = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_question_paper, null)
        mBuilder.setView(mView)

        val dialog = mBuilder.create()
        dialog.show()

        val textViewSubjectName = mView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewSubjectName)
        val imageViewIcon = mView.findViewById<ImageView>(com.valvirix.sactin.depaulnh.R.id.imageViewIcon)
        val textViewDescription = mView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewDescription)
        val textViewSubmitDate = mView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewSubmitDate)
        val textViewClass = mView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewClass)

        textViewSubjectName?.text = exam.subject_name
        textViewDescription?.text = exam.exam_description
        textViewClass?.text = exam.vchr_class_name
        // The stored submit date is parsed with the yyyy-MM-dd pattern and redisplayed as day,
        // short month name and year.
        textViewSubmitDate?.text = SMSUtils.changeDateFormat(
            "yyyy-MM-dd",
            "dd, MMM yyyy",
            exam.exam_submit_date
        )

        // The subject name picks both the background and the icon resource, so the same subject
        // gets the same look each time.
        imageViewIcon?.setBackgroundResource(
            SubjectUtils.getSubjectBackgroundResource(exam.subject_name)
        )
        imageViewIcon?.setImageResource(SubjectUtils.getSubjectIconResource(exam.subject_name))

        mView.findViewById<AppCompatButton>(R.id.buttonView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The exam stores a path relative to the server, so it is prefixed with
                // APIClient.BASE_URL to give an absolute URL for viewing.
                openAttachement(APIClient.BASE_URL + exam.exam_question_paper)
            }

        })

        mView.findViewById<AppCompatButton>(R.id.buttonDownload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Dismissing right after execute is fine, because download progress goes to the
                // fragment's own progress bar, not to the dialog.
                DownloadTask().execute(APIClient.BASE_URL + exam.exam_question_paper)
                dialog.dismiss()
            }

        })

        mView.findViewById<ImageView>(R.id.imageViewClose).setOnClickListener(CloseDialogClickListener(dialog))
    }

    /**
     * Opens a remote URL through a chooser started as a new task; if launching the chooser throws,
     * the plain view intent is started directly instead.
     */
    private fun openAttachement(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            val chooserIntent = Intent.createChooser(intent, "open")
            chooserIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooserIntent)
        } catch (e: Exception) {
            startActivity(intent)
        }
    }

    /**
     * Handles local content URIs such as the FileProvider URI built after a download; the
     * read-permission flag lets the receiving app open it, and a toast appears when no app can.
     */
    fun openAttachement(context: Context, attachment: Uri) {
        val mimeType = SMSUtils.getMimeType(context, attachment)
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.setDataAndType(attachment, mimeType)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: java.lang.Exception) {
            Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The inner class holds a reference to the fragment, so onPostExecute checks that the view
     * still exists before touching it.
     */
    @SuppressLint("StaticFieldLeak")
    inner class DownloadTask : AsyncTask<String, String, String?>() {
        val BUFFER_SIZE: Int = 1024 * 8
        /**
         * Returns the saved file's absolute path, or null when the connection, the stream,
         * directory creation or writing fails.
         */
        override fun doInBackground(vararg strings: String?): String? {
            Log.d("urllll", strings[0])
            var fileSize: Long = 0
            var totalSize: Long
            val url = URL(strings[0])
            val urlConnection = url.openConnection()
            urlConnection.connectTimeout = 30000
            urlConnection.readTimeout = 30000
            try {
                urlConnection.connect()
            } catch (e: Exception) {
                return null
            }
            fileSize = urlConnection.contentLength.toLong()
            val `is`: BufferedInputStream
            try {
                `is` = BufferedInputStream(url.openStream(), BUFFER_SIZE)
            } catch (e: Exception) {
                return null
            }
            val filename = URLUtil.guessFileName(strings[0], null, null)
            // The target folder is external storage root / app name / QuestionPapers, created on
            // first use.
            val downloadDir = File(Environment.getExternalStorageDirectory(),  context?.getString(R.string.app_name) + "/QuestionPapers")
            if (!downloadDir.exists()) {
                var isDirectoryCreated: Boolean = downloadDir.mkdirs()
                if (!isDirectoryCreated) {
                    Log.d(
                        SMSUtils.FILE_DIRECTORY_NAME,
                        "Oops! Failed create " + SMSUtils.FILE_DIRECTORY_NAME + " directory"
                    )
                    return null
                }
            }
            try {
                // FileOutputStream replaces any earlier file of the same guessed name, so
                // downloading a paper again overwrites it rather than adding a copy.
                val outputStream = FileOutputStream(downloadDir.path + File.separator + filename)
                val data = ByteArray(BUFFER_SIZE)
                var count: Int
                totalSize = 0
                do {
                    count = `is`.read(data)
                    totalSize += count.toLong()
                    // Same percent rule as the activity's task: 4096 bytes read of a 16384-byte
                    // content length publishes "25".
                    publishProgress(((totalSize * 100) / fileSize).toInt().toString())
                    if (count != -1) {
                        outputStream.write(data, 0, count)
                    }
                } while (count != -1)
                outputStream.flush()
            } catch (e: Exception) {
                // A partially written file is deleted so the folder does not keep a truncated
                // paper.
                File(downloadDir.path + File.separator + filename).delete()
                return null
            }
            return downloadDir.path + File.separator + filename
        }

        override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            val progress = values[0]!!.toInt()
            progressBarDownloading?.progress = progress
        }

        override fun onPostExecute(filename: String?) {
            super.onPostExecute(filename)
            // If the fragment's view has been destroyed by the time the download ends, nothing is
            // shown and the progress bar is left as it is.
            val root = view ?: return
            if (filename == null) {
                Snackbar.make(
                    root.findViewById<View>(R.id.coordinateLayout) as CoordinatorLayout,
                    "Failed To Download",
                    Snackbar.LENGTH_LONG
                ).show()
            } else {
                Snackbar.make(
                    root.findViewById<View>(R.id.coordinateLayout) as CoordinatorLayout,
                    "File Downloaded : $filename",
                    Snackbar.LENGTH_LONG
                ).setAction("View", object : View.OnClickListener {
                    override fun onClick(view: View) {
                        context?.let {
                            // The authority string must match the FileProvider declared for the
                            // app; otherwise getUriForFile cannot map the saved path to a content
                            // URI.
                            val fileUri = FileProvider.getUriForFile(
                                it,
                                "com.valvirix.sactin.depaulnh.provider", File(filename)
                            )
                            openAttachement(it, fileUri)
                        }
                    }

                }).show()
            }
            progressBarDownloading?.visibility = View.GONE
        }

        /**
         * Runs on the thread that called execute, before the background work starts, so the bar is
         * reset to 0 of 100 for each new download.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            progressBarDownloading?.visibility = View.VISIBLE
            progressBarDownloading?.setMax(100)
            progressBarDownloading?.progress = 0
        }

    }
}
