/*
 * Shows one assessment to a teacher and lets them publish, unpublish, delete or share it through
 * Retrofit calls. The assessment arrives serialized in the fragment arguments under "Assessment".
 * onActivityCreated fills the header views from it, wires the back, info and overflow buttons, and
 * starts DownloadTask on the attachment URL. DownloadTask caches the file in the context cache
 * directory, drives the progressBarLoading view, and hands the finished file to
 * initializePdfViewer. The status field holds the publish state, seeded from the model and updated
 * after a successful publish call, and it decides which publish item the overflow menu offers.
 */
package com.valvirix.sactin.Assessment

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.DownloadActivity
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.android.material.snackbar.Snackbar

import es.dmoral.toasty.Toasty

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class TeacherAssessmentDescriptionSelectionFragment : Fragment() {
    /**
     * Assigned in onActivityCreated before any listener or task that reads it is registered, so
     * the menu, dialogs and network calls can all use it without a null check.
     */
    lateinit var selected_assessment: AssessmentModel
    /**
     * Publish state as the overflow menu reads it: 1 offers "Un Publish", 0 offers "Publish", and
     * any other value leaves only "Delete".
     */
    var status = 0
    /**
     * Looked up in onCreateView. The publish, delete, share and subject calls show it while they
     * run and hide it in their callbacks.
     */
    lateinit var progressBar: ProgressBar
    var handler: Handler = Handler()

    /**
     * Replaced wholesale by getTeacherSubjects. Entry i matches spinner position i + 1, because
     * position 0 holds a placeholder.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()
    /**
     * Stays null until showShareDialog finds it in the share dialog's view.
     */
    var appCompatSpinnerSubject: AppCompatSpinner? = null
    /**
     * Kept so that a successful share can close the dialog from inside the Retrofit callback.
     */
    var shareAlertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val v: View = inflater.inflate(
            R.layout.fragment_teacher_assessment_description_selection,
            container,
            false
        )
        // Assigned here, before onActivityCreated runs, so every later API call can toggle it.
        progressBar = v.findViewById(R.id.progressBar)
        return v
    }

    @SuppressLint("SimpleDateFormat")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireArguments throws if the fragment has no arguments, and the unchecked cast throws
        // if "Assessment" is missing or holds another type.
        val bundle: Bundle = requireArguments()
        selected_assessment = bundle.getSerializable("Assessment") as AssessmentModel
        status = selected_assessment.int_publish_status
        val mTitle: TextView = requireView().findViewById(R.id.textViewTitle)
        mTitle.text = selected_assessment.vchr_assessment_title
        val textViewSubject: TextView = requireView().findViewById(R.id.textViewSubject)
        textViewSubject.text = selected_assessment.subject.subject_name
        val textViewMarks: TextView = requireView().findViewById(R.id.textViewMarks)
        textViewMarks.text = selected_assessment.int_exam_total_mark.toString() + ""

        // Both timestamps must match this pattern, or parse throws ParseException and setup stops
        // here.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val startDate = format.parse(selected_assessment.date_start_date)
        val endDate = format.parse(selected_assessment.date_end_date)
        val milliseconds = endDate.time - startDate.time

        // Whole hours, plus minutes left over within the hour. Example: 10:00:00 to 11:45:00 is
        // 6,300,000 ms, which gives 1 hour and 105 % 60 = 45 minutes, shown as "1 hr 45 min".
        // Spans over a day stay in hours, so 26 hours shows as "26 hr".
        val diffHours: Long = milliseconds / (60 * 60 * 1000)
        val diffMinutes = (milliseconds / (60 * 1000) % 60).toInt()
        val time = "$diffHours hr $diffMinutes min"

        val textViewExamTime: TextView = requireView().findViewById(R.id.textViewExamTime)
        textViewExamTime.text = time

        val textViewDate: TextView = requireView().findViewById(R.id.textViewDate)
        // Shown as a range: the start with day and month, the end with time only.
        // SMSUtils.changeDateFormat reformats both from the stored strings.
        val endD = SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:ss:mm",
            "hh:ss a",
            selected_assessment.date_end_date
        )
        val sDate = SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:ss:mm",
            "dd MMM, hh:ss a",
            selected_assessment.date_start_date
        )
        textViewDate.text = "$sDate - $endD"

        val backButton: ImageView = requireView().findViewById(R.id.imageViewBack)
        // requireActivity throws when the fragment is detached, so the activity check comes first.
        backButton.setOnClickListener { if (activity != null) requireActivity().onBackPressed() }

        val infoButton: ImageView = requireView().findViewById(R.id.imageViewInfo)
        infoButton.setOnClickListener {
            if (context != null) showInfoDialog(
                context!!,
                selected_assessment
            )
        }

        val more: ImageView = requireView().findViewById(R.id.imageViewMore)
        // The menu is rebuilt on every click, so it reflects a status that changed after an
        // earlier publish call.
        more.setOnClickListener { v ->
            val popup = PopupMenu(requireActivity(), v)
            // Item id 1 sends publish status 1, id 2 sends 0, and id 5 opens the delete
            // confirmation. At most one of the two publish items is added.
            if (status == 1) popup.menu.add(1, 2, 1, "Un Publish")
            else if (status == 0) popup.menu.add(1, 1, 1, "Publish")
            popup.menu.add(0, 5, 2, "Delete")
            popup.setOnMenuItemClickListener { item ->
                val id = item.itemId
                if (id == 1) {
                    publishAssessment(1)
                } else if (id == 2) {
                    publishAssessment(0)
                } else if (id == 5) {
                    if (context != null) showDeleteAlert(
                        context!!
                    )
                }
                // Returning false reports the click as not consumed by this listener.
                false
            }
            popup.show()
        }

        (DownloadTask()).execute(selected_assessment.vchr_assessment_attachment)

    }

    /**
     * Starts DownloadActivity with the URL and a generated file name: "QUE_", the current time in
     * milliseconds, a dot, and the text after the last dot in the URL. Example: ".../paper.pdf" at
     * time 12345 becomes "QUE_12345.pdf". If the URL has no dot, the name ends with a bare dot.
     */
    fun downloadAttachment(url: String) {
        val downloadIntent = Intent(context, DownloadActivity::class.java)
        var fileExtension = ""
        if (url.contains(".")) {
            val tempFileExtension = url.lastIndexOf(".")
            fileExtension = url.substring(tempFileExtension + 1)
        }

        downloadIntent.putExtra("url", url)
        downloadIntent.putExtra("filename", "QUE_" + System.currentTimeMillis() + "." + fileExtension)
        startActivity(downloadIntent)
    }

    /**
     * Shows the dialog first and fills the description afterwards. The inflated view is the same
     * object the dialog displays, so text set after show still appears.
     */
    fun showInfoDialog(context: Context, item: AssessmentModel) {
        val view = LayoutInflater.from(requireActivity())
            .inflate(R.layout.dialog_description_assessment, null)
        val mBuilder = AlertDialog.Builder(context)
            .setView(view)
        val mAlertDialog = mBuilder.create();
        mAlertDialog.show();
        val description = view.findViewById<TextView>(R.id.textViewDescription)
        description?.setText(item.vchr_assessment_description)
    }

    private fun openAttachement(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        val type = SMSUtils.getMimeType(url)
        intent.setDataAndType(Uri.parse(url), type);

        try {
            val chooser = Intent.createChooser(intent, "open")
            chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(chooser)
        } catch (e: Exception) {
            startActivity(intent)
        }
    }

    /**
     * Only the positive button starts deletion. The negative button has no listener, so it just
     * closes the dialog.
     */
    fun showDeleteAlert(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Delete Confirmation")
            .setMessage("Are you sure to delete this ?")
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, p1: Int) {
                    deleteAssessment()
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .show();
    }

    /**
     * Sends the delete request for this assessment's id without blocking. A body whose status is
     * "success" pops this fragment off the navigation back stack and shows a toast. Any other
     * status shows a warning and keeps the screen.
     */
    private fun deleteAssessment() {
        progressBar.visibility = View.VISIBLE
        // Throws NullPointerException when the fragment has no activity, and the !! throws if
        // APIClient.getInstance returns null.
        val retrofit: Retrofit =
            activity?.let { APIClient.getInstance()!!.getClient(it) } ?: throw NullPointerException()

        val apii = retrofit.create(
            APIInterface::class.java
        )

        apii.deleteAssessment(selected_assessment.id)
            .enqueue(object : retrofit2.Callback<APIInterface.Model.DeleteResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.DeleteResult>,
                    response: Response<APIInterface.Model.DeleteResult>
                ) {
                    if (response.isSuccessful) {
                        // A successful HTTP response with no body throws inside the callback on
                        // the main thread.
                        if (response.body() == null) throw NullPointerException()
                        if (response.body()!!.status == "success") {
                            progressBar.visibility = View.GONE
                            // The toast runs after the pop, and the context check keeps
                            // requireContext from throwing if the fragment is already detached.
                            findNavController().popBackStack()
                            if (context != null) Toasty.success(
                                requireContext(),
                                "Deleted Successfully",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            if (context != null) Toasty.warning(
                                requireContext(),
                                "Deleted Failed",
                                Toast.LENGTH_SHORT
                            ).show()
                            progressBar.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.DeleteResult>,
                    t: Throwable
                ) {
                    progressBar.visibility = View.GONE
                    if (activity != null) {
                        if (context != null) Toasty.error(
                            requireContext(),
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                        call.cancel()
                    }
                }
            })
    }

    /**
     * The parameter shadows the status field: 1 publishes and 0 unpublishes. The field changes
     * only when the body reports success, so a rejected call leaves the menu offering the same
     * item.
     */
    private fun publishAssessment(status: Int) {
        progressBar.visibility = View.VISIBLE
        val retrofit: Retrofit =
            activity?.let { APIClient.getInstance()!!.getClient(it) } ?: throw NullPointerException()

        val apii = retrofit.create(
            APIInterface::class.java
        )

        apii.publishAssessment(selected_assessment.id, status)
            .enqueue(object : retrofit2.Callback<APIInterface.Model.CreateAssessmentResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.CreateAssessmentResult>,
                    response: Response<APIInterface.Model.CreateAssessmentResult>
                ) {
                    // Hidden before any branch, so the bar clears on every HTTP response,
                    // successful or not.
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        if (response.body() == null) throw NullPointerException()
                        if (response.body()!!.success) {
                            // The qualified this writes the fragment's field rather than the
                            // parameter of the same name.
                            this@TeacherAssessmentDescriptionSelectionFragment.status = status
                            if (status == 1) {
                                if (context != null) Toasty.success(
                                    requireContext(),
                                    "Published",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                if (context != null) Toasty.success(
                                    requireContext(),
                                    "UnPublished",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                        } else {
                            if (context != null) Toasty.warning(
                                requireContext(),
                                "Failed to Publish",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.CreateAssessmentResult>,
                    t: Throwable
                ) {
                    progressBar.visibility = View.GONE
                    if (activity != null) {
                        if (context != null) Toasty.error(
                            requireContext(),
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                        call.cancel()
                    }
                }
            })
    }

    /**
     * Shows the share dialog, then fetches subjects that fill the spinner when they arrive. Done
     * checks for a real selection and passes it to shareAssessment.
     */
    fun showShareDialog() {
        val mView: View = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_share_online_class, null)

        // AlertDialog.Builder.show returns the dialog it created and showed, and that dialog is
        // stored for the later dismissal.
        shareAlertDialog = if (context != null) {
            val alertDialog = AlertDialog.Builder(context!!)
                .setView(mView)
            alertDialog.show()
        } else null

        appCompatSpinnerSubject = mView.findViewById(R.id.appCompatSpinnerSubject)
        // Called after the spinner lookup, because setupSpinner attaches its adapter to
        // appCompatSpinnerSubject.
        getTeacherSubjects()

        val buttonDone: Button = mView.findViewById(R.id.buttonDone)
        buttonDone.setOnClickListener {
            if (appCompatSpinnerSubject == null) throw NullPointerException()

            // Position 0 is the placeholder and -1 means nothing is selected, so either one
            // prompts the user instead of sharing.
            if (appCompatSpinnerSubject!!.selectedItemPosition <= 0) {
                Toast.makeText(
                    requireContext(),
                    "Please Choose a Subject !",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                // Offset by one to skip the placeholder: spinner position 3 maps to
                // subjectList[2].
                val selected =
                    subjectList[appCompatSpinnerSubject!!.selectedItemPosition - 1]
                shareAssessment(selected)
            }
        }
    }

    /**
     * Shares the assessment with the chosen subject's class and division. A successful HTTP code
     * shows the server's message and closes the dialog. An error code leaves the dialog open, so
     * the user can pick again.
     */
    fun shareAssessment(subject: SubjectModel) {
        progressBar.visibility = View.VISIBLE
        val retrofit: Retrofit =
            context?.let { APIClient.getInstance()!!.getClient(it) } ?: throw NullPointerException()
        val apii = retrofit.create(
            APIInterface::class.java
        )
        apii.shareAssessment(selected_assessment.id, subject.class_id, subject.division_id)
            .enqueue(object : retrofit2.Callback<APIInterface.Model.ShareAssessment> {
                override fun onResponse(
                    call: Call<APIInterface.Model.ShareAssessment>,
                    response: Response<APIInterface.Model.ShareAssessment>
                ) {
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        if (context != null) Toasty.success(
                            requireContext(),
                            response.body()!!.message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                        shareAlertDialog?.dismiss()
                    } else {
                        if (context != null) Toasty.error(
                            requireContext(),
                            "Failed To Share !",
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }

                }

                override fun onFailure(
                    call: Call<APIInterface.Model.ShareAssessment>,
                    t: Throwable
                ) {
                    call.cancel()
                    progressBar.visibility = View.GONE
                    if (context != null) Toasty.error(
                        requireContext(),
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                }
            })
    }

    /**
     * On success, replaces subjectList with the server's list and rebuilds the spinner. On
     * failure, the list and the spinner keep whatever they held before.
     */
    private fun getTeacherSubjects() {
        progressBar.visibility = View.VISIBLE
        val retrofit: Retrofit =
            context?.let { APIClient.getInstance()!!.getClient(it) }
                ?: throw NullPointerException()

        val apii = retrofit.create(
            APIInterface::class.java
        )
        apii.getTeacherSubjectList().enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TeacherSubjectResult>,
                response: Response<APIInterface.Model.TeacherSubjectResult>
            ) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    subjectList = response.body()!!.data
                    setupSpinner()
                }

            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                progressBar?.visibility = View.GONE
                if (context != null) Toasty.error(
                    requireContext(),
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT,
                    true
                ).show()
            }
        })
    }

    /**
     * Builds one more label than there are subjects, with "Select Subject" at 0. Example: subject
     * Maths, class 8, division A appears as "Maths (8 A)" at position 1.
     */
    private fun setupSpinner() {
        val subjects = arrayOfNulls<String>(subjectList.size + 1)
        subjects[0] = "Select Subject"
        for (i in subjectList.indices) {
            subjects[i + 1] = subjectList[i].subject_name + " (" + subjectList[i].class_name + " " +
                    subjectList[i].division_name + ")"
        }
        // No adapter is built when detached, and assigning that null leaves the spinner empty.
        val adapter =
            if (context != null) ArrayAdapter(
                context!!,
                android.R.layout.simple_spinner_item,
                subjects
            ) else null
        adapter?.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.adapter = adapter
        // The listener does nothing. The Done button reads selectedItemPosition directly when
        // clicked.
        appCompatSpinnerSubject?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Loads the downloaded file into the PDFView with vertical scrolling, each page fitted to the
     * view's width, 8 dp between pages and page 0 shown first.
     */
    fun initializePdfViewer(fileUri: Uri) {
        try {
            // requireView throws once the view is gone, and the catch below absorbs that too.
            val pdfView: PDFView = requireView().findViewById(R.id.pdfView)
            pdfView
                .fromUri(fileUri)
                .enableSwipe(true) // allows to block changing pages using swipe
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .enableAnnotationRendering(false)
                .password(null)
                .scrollHandle(null)
                .enableAntialiasing(true) // improve rendering a bit
                .spacing(8) // in dp
                .pageFitPolicy(FitPolicy.WIDTH)
                .fitEachPage(true)
                .load()

        } catch (e: java.lang.Exception) {
            // rendering errors are ignored
        }

    }

    /**
     * Downloads the attachment into the cache on a background thread and publishes percent
     * progress as strings. Back on the main thread, it shows the PDF or a "Failed To Load"
     * snackbar.
     */
    inner class DownloadTask : AsyncTask<String?, String?, File?>() {
        /**
         * Used as both the buffered stream's size and the chunk size of each read.
         */
        val BUFFER_SIZE = 8192
        /**
         * Lets the first progress update switch the loading bar from indeterminate to determinate,
         * once per task.
         */
        var hasdownloadstarted = false

        protected override fun doInBackground(vararg param: String?): File? {

            // The cache name comes from URLUtil.guessFileName using only the URL, with no content
            // disposition or MIME type.
            val filename = URLUtil.guessFileName(param[0], null, null)

            // With no context there is no cache directory, so the task returns null and
            // onPostExecute treats it as a failure.
            val file = File(
                this@TeacherAssessmentDescriptionSelectionFragment.context?.cacheDir ?: return null,
                filename
            );
            // A non-empty cached file is reused without any network access. A missing or
            // zero-length file is downloaded again.
            if (!file.exists() || file.length() <= 0) {
                Log.d("urllll", param[0]);
                val url: URL = URL(param[0]);
                try {
                    val mUrlConnection = url.openConnection()
                    // These 30-second timeouts apply to this first connection, which is used only
                    // to read the content length. The bytes are read through url.openStream, which
                    // opens its own connection.
                    mUrlConnection.setConnectTimeout(30000)
                    mUrlConnection.setReadTimeout(30000)
                    mUrlConnection.connect()
                    val filelength: Int = mUrlConnection.getContentLength()
                    val inputStream: InputStream = url.openStream()
                    val bufferedInputStream: BufferedInputStream =
                        BufferedInputStream(inputStream, BUFFER_SIZE)

                    val outputStream: OutputStream = FileOutputStream(file)

                    val data: ByteArray = ByteArray(BUFFER_SIZE)

                    var count: Int
                    var progress = 0L
                    // progress is also reported for the final end-of-stream read
                    do {
                        count = bufferedInputStream.read(data)
                        progress += count;
                        // Percent of the expected length read so far. Example: 4096 of 16384 bytes
                        // publishes "25".
                        publishProgress(("" + (progress * 100 / filelength).toInt()))
                        if (count != -1) outputStream.write(data, 0, count)
                    } while (count != -1)
                    outputStream.flush()

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    Log.e("error", "" + e);
                    // Any partial file is removed on error, so the cache check above cannot later
                    // reuse a truncated download.
                    if (file.exists()) file.delete()
                    return null
                }
            }
            return file
        }

        /**
         * Runs on the main thread and returns early if the fragment's view has been destroyed
         * during the download.
         */
        protected override fun onProgressUpdate(vararg values: String?) {
            super.onProgressUpdate(*values)
            if (view == null) return
            if (!hasdownloadstarted) {
                val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBarLoading)
                progressBar?.setIndeterminate(false)
                hasdownloadstarted = true
            }
            // Each value is a percent string from doInBackground, parsed back to Int for the bar.
            val progress = values[0]?.toInt() ?: throw NullPointerException()
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBarLoading)
            progressBar?.setProgress(progress)
        }

        /**
         * Runs on the main thread. Whether loading succeeded or failed, the loading bar is hidden
         * at the end.
         */
        protected override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            // The view can be null if the fragment was destroyed while the file was downloading.
            if (view == null) return
            if (result == null) {
                val snackbar: Snackbar =
                    Snackbar.make(
                        requireView().findViewById<CoordinatorLayout>(R.id.root_layout),
                        "Failed To Load",
                        Snackbar.LENGTH_LONG
                    )
                snackbar.show()
            } else {
                initializePdfViewer(Uri.fromFile(result));
            }
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBarLoading)
            progressBar?.setVisibility(View.GONE)
        }

        /**
         * Sets the bar to 0 of 100 before the background work begins. requireView throws here if
         * the task starts without a view, which the call in onActivityCreated avoids.
         */
        protected override fun onPreExecute() {
            super.onPreExecute()
            val progressBar = requireView().findViewById<ProgressBar>(R.id.progressBarLoading)
            progressBar.setVisibility(View.VISIBLE)
            progressBar.setMax(100)
            progressBar.setProgress(0)
        }

    }
}
