/*
 * Shows one assessment to a teacher: it reads the AssessmentModel passed in the arguments, fills
 * in the title, subject, marks, duration and date range, and renders the attachment as a PDF.
 * onActivityCreated wires up the views and starts DownloadTask, which fetches the attachment into
 * the app cache on a background thread and hands the file to initializePdfViewer. Publishing,
 * deleting and sharing each send one Retrofit call through APIInterface and use the shared
 * progressBar as the busy indicator. Sharing takes several steps: showShareDialog opens a dialog,
 * getTeacherSubjects loads subjectList, setupSpinner fills the spinner behind a placeholder at
 * index 0, and the Done button maps the chosen position back into subjectList.
 */
package com.valvirix.sactin.Assessment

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
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.SwitchCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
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
import java.net.URL
import java.text.SimpleDateFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherAssessmentDescriptionFragment : Fragment() {
    /**
     * Set in onActivityCreated from the "Assessment" argument and read by every handler below, so
     * none of them may run before that assignment.
     */
    lateinit var selected_assessment: AssessmentModel
    /**
     * Bound in onCreateView, shown when a network call starts and hidden again in that call's
     * callbacks.
     */
    lateinit var progressBar: ProgressBar
    var status = 0
    var handler: Handler = Handler()
    /**
     * Null until showShareDialog inflates the share dialog; setupSpinner fills it and the Done
     * button reads its position.
     */
    var appCompatSpinnerSubject: AppCompatSpinner? = null
    /**
     * Kept so that shareAssessment can close the dialog once the server accepts the share.
     */
    var ShareAlertDialog: AlertDialog? = null
    /**
     * Replaced as a whole by the server's list; entry i here is shown at spinner position i + 1.
     */
    var subjectList = ArrayList<SubjectModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Nothing is taken from the arguments here; onActivityCreated reads them.
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(
            R.layout.fragment_teacher_assessment_description,
            container,
            false
        )
        // The id comes from the com.valvirix.sactin.depaulnh R class rather than the R used for
        // the layout, so it must exist in fragment_teacher_assessment_description.
        progressBar = root.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // requireArguments throws when the fragment has no arguments, and the cast fails when the
        // "Assessment" entry is missing or of another type.
        selected_assessment = requireArguments().getSerializable("Assessment") as AssessmentModel
        requireView().findViewById<TextView>(R.id.textViewTitle).setText(selected_assessment.vchr_assessment_title)
        requireView().findViewById<TextView>(R.id.textViewSubject).text = selected_assessment.subject.subject_name
        requireView().findViewById<TextView>(R.id.textViewMarks).text =
            selected_assessment.int_exam_total_mark.toString()
        // Both dates must match this pattern; otherwise parse throws ParseException and the screen
        // is not set up.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val startDate = dateFormat.parse(selected_assessment.date_start_date)
        val endDate = dateFormat.parse(selected_assessment.date_end_date)
        // Worked example: start 10:00:00 and end 11:45:00 give 6,300,000 ms, so hours is 1 and min
        // is 105 % 60 = 45, which shows "1 hr 45 min". Hours are not wrapped at 24, so a 26-hour
        // span shows "26 hr".
        val difference = endDate.time - startDate.time
        val hours = difference / (1000 * 60 * 60)
        val min = (difference / (1000 * 60) % 60).toInt()
        val diff = "$hours hr $min min"
        requireView().findViewById<TextView>(R.id.textViewExamTime).text = diff
        // The start is shown with day, month and time, the end with time only, joined by " - ".
        requireView().findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:ss:mm",
            "dd MMM, hh:ss a",
            selected_assessment.date_start_date
        ) + " - " + SMSUtils.changeDateFormat(
            "yyyy-MM-dd HH:ss:mm", "hh:ss a", selected_assessment.date_end_date
        )
        // The listener is removed before isChecked is set from the model, so restoring the saved
        // state does not send a publish request. The real listener is attached again further down.
        requireView().findViewById<SwitchCompat>(R.id.switchPublish).setOnCheckedChangeListener(null)
        // A status of 0 means unpublished; any other value is treated as published.
        if (selected_assessment.int_publish_status == 0) {
            requireView().findViewById<TextView>(R.id.textViewPublish)?.text = "Publish"
            requireView().findViewById<SwitchCompat>(R.id.switchPublish)?.isChecked = false
        } else {
            requireView().findViewById<TextView>(R.id.textViewPublish)?.text = "Published"
            requireView().findViewById<SwitchCompat>(R.id.switchPublish)?.isChecked = true
        }
        // Passes the assessment on under the lowercase key "assessment", not the "Assessment" key
        // this fragment reads.
        requireView().findViewById<LinearLayout>(R.id.layoutAnswers).setOnClickListener {
            val args = bundleOf()
            args.putSerializable("assessment", selected_assessment)
            findNavController().navigate(
                R.id.action_teacherAssessmentDescriptionFragment_to_assessmentAnswersFragment,
                args
            )
        }
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            activity?.onBackPressed()
        }
        // Each user toggle sends one request with 1 for checked and 0 for unchecked. The switch
        // keeps its new position whatever the server replies.
        requireView().findViewById<SwitchCompat>(R.id.switchPublish).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                publishAssessment(1)
            } else {
                publishAssessment(0)
            }
        }
        requireView().findViewById<ImageView>(R.id.imageViewInfo).setOnClickListener {
            // With no context, because the fragment is detached, no dialog is shown.
            context?.let {
                showInfoDialog(it, selected_assessment)
            }
        }
        requireView().findViewById<ImageView>(R.id.imageViewMore).setOnClickListener(MoreClickListener(this))
        val downloadTask =
            DownloadTask()
        // The attachment URL is the only parameter; a new download task starts each time the view
        // is created, and a cached copy short-cuts it.
        downloadTask.execute(selected_assessment.vchr_assessment_attachment)
    }

    /**
     * The extension is whatever follows the last dot. For example, ".../files/q1.pdf" gives "pdf"
     * and the file name "QUE_<current millis>.pdf"; a URL with no dot leaves the name ending in
     * ".". DownloadActivity receives the URL and the file name as extras.
     */
    fun downloadAttachment(url: String) {
        val i = Intent(context, DownloadActivity::class.java)
        val extension: String = if (url.contains(".")) {
            val ext_index = url.lastIndexOf(".")
            url.substring(ext_index + 1)
        } else {
            ""
        }
        i.putExtra("url", url)
        i.putExtra("filename", "QUE_" + System.currentTimeMillis() + "." + extension)
        startActivity(i)
    }

    /**
     * The dialog is shown before its text is set; the inflated view is still the dialog's content,
     * so the description appears once it is filled in.
     */
    fun showInfoDialog(context: Context, item: AssessmentModel) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_description_assessment, null)
        val alertDialogBuilder = AlertDialog.Builder(context).setView(view)
        val alertDialog2 = alertDialogBuilder.create()
        alertDialog2.show()
        view.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewDescription)?.text =
            item.vchr_assessment_description
    }

    /**
     * An inner class, so it can reach the fragment's context and view. doInBackground returns the
     * cached or downloaded file, or null on failure, and onPostExecute runs on the main thread to
     * render it or report the error.
     */
    inner class DownloadTask : AsyncTask<String, String, File?>() {
        val BUFFER_SIZE = 8192

        /**
         * Switches the loading bar from indeterminate to determinate on the first progress report
         * only.
         */
        var hasdownloadstarted = false
        override fun doInBackground(vararg params: String): File? {
            var len1 = 0
            // The cache name comes only from the URL, so two URLs that map to the same guessed
            // name share one cached file.
            val file_name = URLUtil.guessFileName(params[0], null, null)
            // Returns null when the fragment has no context, and onPostExecute then reports a
            // failure if the view still exists.
            val file = File((context ?: return null).cacheDir, file_name)
            // Download only when the file isn't cached yet
            if (!file.exists() || file.length() <= 0) {
                Log.d("urllll", params[0])
                val url = URL(params[0])
                try {
                    val conexion =
                        url.openConnection()
                    // Both the connect and the read time out after 30 seconds.
                    conexion.setConnectTimeout(30000)
                    conexion.setReadTimeout(30000)
                    conexion.connect()
                    // The length comes from this connection, while the bytes are read through
                    // url.openStream(), which opens its own connection.
                    val lenghtOfFile = conexion.getContentLength()
                    val `is` =
                        BufferedInputStream(url.openStream(), BUFFER_SIZE)
                    val fos = FileOutputStream(file)
                    val data = ByteArray(BUFFER_SIZE)
                    var total: Long = 0
                    do {
                        len1 = `is`.read(data)
                        total += len1
                        // Percentage of the reported length. For example, 409,600 bytes of 819,200
                        // publishes "50", which onProgressUpdate parses back to an int.
                        publishProgress("" + (total * 100 / lenghtOfFile).toInt())
                        if (len1 != -1) {
                            fos.write(data, 0, len1)
                        }
                    } while (len1 != -1)
                    fos.flush()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e("error", Unit.toString())
                    // A partial file would pass the length check on the next run and be treated as
                    // cached, so it is deleted before null is returned.
                    if (file.exists()) {
                        file.delete()
                    }
                    return null
                }
            }
            return file
        }

        override fun onProgressUpdate(vararg values: String) {
            super.onProgressUpdate(*values)
            // Progress can arrive after the view is destroyed, so updates are dropped then.
            if (view == null) return
            if (hasdownloadstarted == false) {
                requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.setIndeterminate(false)
                hasdownloadstarted = true
            }
            val progress = Integer.parseInt(values[0])
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.setProgress(progress)
        }

        /**
         * A null result shows a "Failed To Load" snackbar on root_layout, and a file is rendered.
         * The loading bar is hidden in both cases.
         */
        override fun onPostExecute(result: File?) {
            super.onPostExecute(result)
            if (view == null) return
            if (result == null)
                requireView().findViewById<CoordinatorLayout>(R.id.root_layout)?.let {
                    val snackbar = Snackbar.make(it, "Failed To Load", Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            else initializePdfViewer(Uri.fromFile(result))
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading)?.setVisibility(View.GONE)
        }

        /**
         * Runs synchronously from execute() inside onActivityCreated, so requireView has a view
         * here. It resets the bar to 0 out of 100.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).setVisibility(View.VISIBLE)
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).max = 100
            requireView().findViewById<ProgressBar>(R.id.progressBarLoading).progress = 0
        }
    }

    /**
     * Builds an ACTION_VIEW intent typed by SMSUtils.getMimeType and offers it through a chooser.
     * If starting the chooser throws, it starts the plain intent instead.
     */
    private fun openAttachement(url: String) {
        var target = Intent(Intent.ACTION_VIEW)
        target.setDataAndType(Uri.parse(url), SMSUtils.getMimeType(url))
        try {
            val intent = Intent.createChooser(target, "open")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (e: Exception) {
            startActivity(target)
        }
    }

    /**
     * Asks before deleting: Yes calls deleteAssessment, and No only closes the dialog.
     */
    fun showDeleteAlert(context: Context) {
        AlertDialog.Builder(context)
            .setTitle("Delete Confirmation")
            .setMessage("Are you sure to delete this ?") // Specifying a listener allows you to take an action before dismissing the dialog.
// The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton(
                android.R.string.yes,
                DialogInterface.OnClickListener { dialogInterface, i ->
                    deleteAssessment()
                }) // A null listener allows the button to dismiss the dialog and take no further action.
            .setNegativeButton(android.R.string.no, null)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show()
    }

    private fun deleteAssessment() {
        progressBar.visibility = View.VISIBLE
        // The activity must be attached. Otherwise the let yields null and the cast to
        // APIInterface throws.
        val api = activity?.let { APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java) } as APIInterface
        api!!.deleteAssessment(selected_assessment.id)
            .enqueue(object : Callback<APIInterface.Model.DeleteResult?> {
                override fun onResponse(
                    call: Call<APIInterface.Model.DeleteResult?>,
                    response: Response<APIInterface.Model.DeleteResult?>
                ) {
                    if (response.isSuccessful) {
                        val result: APIInterface.Model.DeleteResult = response.body()!!
                        // Only the literal status "success" counts as deleted; the fragment then
                        // leaves the back stack before the toast is shown.
                        if (result.status.equals("success")) {
                            progressBar.visibility = View.GONE
                            findNavController().popBackStack()
                            context?.let { Toasty.success(it, "Deleted Successfully", Toast.LENGTH_SHORT).show() }
                        } else {
                            context?.let { Toasty.warning(it, "Deleted Failed", Toast.LENGTH_SHORT).show() }
                            progressBar.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.DeleteResult?>, t: Throwable) {
                    progressBar.visibility = View.GONE
                    // The error toast is shown only while the fragment is attached to an activity.
                    if (activity != null) {
                        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                        call.cancel()
                    }
                }
            })
    }

    /**
     * publish_status is 1 to publish and 0 to unpublish, as sent by the switch listener. The
     * result's success flag picks the toast.
     */
    private fun publishAssessment(publish_status: Int) {
        progressBar.visibility = View.VISIBLE
        val api = activity?.let { APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java) } as APIInterface
        api.publishAssessment(selected_assessment.id, publish_status)
            .enqueue(object : Callback<APIInterface.Model.CreateAssessmentResult?> {
                override fun onResponse(
                    call: Call<APIInterface.Model.CreateAssessmentResult?>,
                    response: Response<APIInterface.Model.CreateAssessmentResult?>
                ) {
                    // The bar is hidden first, whatever the outcome.
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        val result: APIInterface.Model.CreateAssessmentResult = response.body()!!
                        if (result.success) {
                            if (publish_status == 1) {
                                context?.let { Toasty.success(it, "Published", Toast.LENGTH_SHORT).show() }
                            } else {
                                context?.let { Toasty.success(it, "UnPublished", Toast.LENGTH_SHORT).show() }
                            }
                        } else {
                            context?.let { Toasty.warning(it, "Failed to Publish", Toast.LENGTH_SHORT).show() }
                        }
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.CreateAssessmentResult?>, t: Throwable) {
                    progressBar.setVisibility(View.GONE)
                    if (activity != null) {
                        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                        call.cancel()
                    }
                }
            })
    }

    /**
     * The subjects load only after the dialog opens, so the spinner stays empty until
     * getTeacherSubjects answers.
     */
    fun showShareDialog() {
        val inflater = LayoutInflater.from(context)
        val alertLayout: View = inflater.inflate(R.layout.dialog_share_online_class, null)
        val builder = context?.let {
            AlertDialog.Builder(it)
                .setView(alertLayout)
        }
        // With no context the builder is null, and no dialog is shown or kept.
        ShareAlertDialog = builder?.show()
        appCompatSpinnerSubject = alertLayout.findViewById(com.valvirix.sactin.depaulnh.R.id.appCompatSpinnerSubject)
        getTeacherSubjects()
        alertLayout.findViewById<Button>(R.id.buttonDone).setOnClickListener {
            // Position 0 is the "Select Subject" placeholder, so only positions from 1 up are
            // valid; position 3, for example, picks subjectList[2].
            if (appCompatSpinnerSubject!!.selectedItemPosition <= 0) {
                Toast.makeText(context, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
            } else {
                shareAssessment(subjectList[appCompatSpinnerSubject!!.selectedItemPosition - 1])
            }
        }
    }

    /**
     * Sends the assessment id together with the class and division of the chosen subject.
     */
    fun shareAssessment(subject: SubjectModel) {
        progressBar.visibility = View.VISIBLE
        val api = context?.let { APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java) } as APIInterface
        api.shareAssessment(selected_assessment.id, subject.class_id, subject.division_id)
            .enqueue(object : Callback<APIInterface.Model.ShareAssessment?> {
                override fun onResponse(
                    call: Call<APIInterface.Model.ShareAssessment?>,
                    response: Response<APIInterface.Model.ShareAssessment?>
                ) {
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        // The toast shows the server's own message, and the dialog closes only
                        // here, so after a failure the user can pick again and retry.
                        context?.let { Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                        ShareAlertDialog?.dismiss()
                    } else {
                        context?.let { Toasty.error(it, "Failed To Share !", Toast.LENGTH_SHORT, true).show() }
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.ShareAssessment?>,  t: Throwable) {
                    call.cancel()
                    progressBar.visibility = View.GONE
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }

    /**
     * Fills subjectList and then the spinner. A failed response leaves both as they were.
     */
    private fun getTeacherSubjects() {
        progressBar.visibility = View.VISIBLE
        val api =
            context?.let { APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java) } as APIInterface
        api!!.getTeacherSubjectList()
            .enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult?> {
                override fun onResponse(
                    call: Call<APIInterface.Model.TeacherSubjectResult?>,   response: Response<APIInterface.Model.TeacherSubjectResult?>) {
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        // The list is replaced before setupSpinner runs, so spinner positions and
                        // list indexes line up with the one-slot offset.
                        subjectList = response.body()!!.data
                        setupSpinner()
                    }
                }

                override fun onFailure(  call: Call<APIInterface.Model.TeacherSubjectResult?>,   t: Throwable  ) {
                    progressBar.visibility = View.GONE
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }

    private fun setupSpinner() {
        // One slot more than the list, for the placeholder at index 0.
        val subjects = arrayOfNulls<String>(subjectList.size + 1)
        val n = subjectList.size
        subjects[0] = "Select Subject"
        for (i in 0 until n) {
            // Example: subject "Maths", class "8" and division "A" give the label "Maths (8 A)".
            subjects[i + 1] =
                subjectList[i].subject_name + " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
        }
        val adapter = context?.let {
            ArrayAdapter(
                it,
                android.R.layout.simple_spinner_item,
                subjects
            )
        }
        adapter?.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.adapter = adapter
        appCompatSpinnerSubject?.onItemSelectedListener =
            SpinnerItemSelectedListener()
    }

    /**
     * Loads the file into pdfView for vertical scrolling, starting at page 0, with each page
     * fitted to the width, 8 units of spacing, double-tap enabled and annotation rendering off.
     */
    fun initializePdfViewer(fileUri: Uri) {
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
                .spacing(8)
                .pageFitPolicy(FitPolicy.WIDTH)
                .fitEachPage(true)
                .load()
        } catch (e: Exception) {
        }
    }
}
