/*
 * Shows a teacher the mark list for one online exam and can export it as a CSV file. The exam
 * comes in as a serialized argument. onActivityCreated reads it and calls getExamResults, which
 * fetches the results through Retrofit. On success it replaces the results list and rebuilds the
 * RecyclerView adapter; otherwise it shows the empty-state text. Pull-to-refresh runs the same
 * fetch again. The toolbar's export item passes the exam and the current results to ExportCSVTask,
 * which writes the file off the main thread and then offers to open it through a FileProvider URI.
 */
package com.valvirix.sactin.OnlineExam

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExamResultTeacherFragment : Fragment() {

    /**
     * Each successful fetch replaces this list. Until then it is empty, so an export before the
     * first response writes only the title and header lines.
     */
    private var results = ArrayList<ExamResultModel>()
    private lateinit var mAdapter: ExamResultsAdapter
    /**
     * Assigned only from the "question_paper" argument. The refresh listener, the first fetch and
     * the export item all read it.
     */
    private lateinit var question_paper: OnlineExamModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(

            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exam_result_teacher, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps this instance, and so results and question_paper, across configuration changes of
        // the host activity.
        setRetainInstance(true)

        // The toolbar belongs to the host activity's layout. The ?. calls skip the title change if
        // the activity or toolbar is absent.
        val toolbar = activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
        toolbar?.subtitle = ""
        toolbar?.title = "Mark List"

        if (arguments != null) {
            if (requireArguments().containsKey("question_paper")) {
                question_paper = requireArguments().getSerializable("question_paper") as OnlineExamModel
            }
            // Every swipe refetches the same exam id. The callbacks clear the refreshing
            // indicator.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
                getExamResults(question_paper.id)
            }
            getExamResults(question_paper.id)
        }
    }

    private fun setUpRecyclerView() {
        // A new adapter is built on each success because results now points to a new list that the
        // old adapter does not hold.
        mAdapter = ExamResultsAdapter(results)
        val mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun getExamResults(exam_id: Int) {
        // Shows the spinner and hides the empty-state text before the request. Every callback path
        // that still has a view turns the spinner off.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE

        val client = context?.let {
            APIClient.getInstance()!!.getClient(it)
        }

        // enqueue returns at once. The callback runs later, so the fragment's view may be gone by
        // then.
        client!!.create(APIInterface::class.java).getOnlineExamResults(exam_id).enqueue(object : Callback<APIInterface.Model.GetOnlineExamsResultResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetOnlineExamsResultResult>, response: Response<APIInterface.Model.GetOnlineExamsResultResult>) {
                // Returning here keeps requireView() from throwing when the response arrives after
                // the view is destroyed.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                if (response.isSuccessful) {
                    // The body carries its own success flag, separate from the HTTP status. When
                    // it is false, the server's message is shown and the previous list and adapter
                    // stay in place.
                    if (response.body()!!.success) {
                        results = response.body()!!.data
                        setUpRecyclerView()
                    } else {
                        context?.let {
                            Toasty.error(
                                    it,
                                    response.body()!!.message,
                                    Toast.LENGTH_SHORT, true
                            ).show()
                        }

                        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                    }
                } else {
                    // A non-2xx HTTP status only shows the empty-state text, with no toast.
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                }
            }

            // Transport failures show the no-network toast but leave the empty-state text hidden.
            override fun onFailure(call: Call<APIInterface.Model.GetOnlineExamsResultResult>, t: Throwable) {
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                context?.let {
                    Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT, true
                    ).show()
                }
            }
        })
    }

    companion object {

        fun newInstance(): ExamResultTeacherFragment {
            return ExamResultTeacherFragment()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_download_excel, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        when (item.itemId) {


            R.id.action_export_excel -> {

                // If the fragment has no context, nothing is exported. The task gets the current
                // results reference, not a copy.
                val exportCSVTask = context?.let { ExportCSVTask(it, question_paper, results) }
                exportCSVTask?.execute()

            }
        }

        // The super result is returned even when the export item was handled.
        return super.onOptionsItemSelected(item)
    }


    /**
     * Writes the exam's results to a CSV file under external storage on a background thread while
     * a progress dialog is shown, then offers to open the file. onPreExecute, doInBackground and
     * onPostExecute run in that order. doInBackground sets file, and the Open button reads it. The
     * String result carries an error message, which is empty on success.
     */
    class ExportCSVTask(private val context: Context, private val exam: OnlineExamModel, private var results: ArrayList<ExamResultModel>) : AsyncTask<String, String, String>() {
        private val dialog = ProgressDialog(context)
        lateinit var file: File
        override fun onPreExecute() {
            dialog.setMessage("Exporting database...")
            dialog.show()
        }

        override fun doInBackground(vararg params: String): String {

            // The target folder is <external storage>/<app_name>/Reports. mkdirs creates any
            // missing parent folders.
            val exportDir = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/Reports")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }
            // Title, class and division are joined with no separator, and spaces become
            // underscores. For example, "Unit Test", "X", "A" gives "Unit_TestXA.csv".
            val fileName: String = (exam.online_exam_title + exam.class_name + exam.division_name + ".csv").replace(" ", "_")

            file = File(exportDir, fileName)
            // Append a counter until the file name is unused
            var index = 0
            // Existing files are never overwritten. If Unit_TestXA.csv exists, the loop tries
            // Unit_TestXA_1.csv, then _2, and so on until a name is free.
            while (file.exists()) {
                val fileName: String = (exam.online_exam_title + exam.class_name + exam.division_name + "_" + ++index + ".csv").replace(" ", "_")
                file = File(exportDir, fileName)
            }

            try {
                val csvWrite = BufferedWriter(FileWriter(file.absoluteFile))
                csvWrite.write("${exam.online_exam_title}\n")
                // The first line is the exam title and the second the column header. Each result
                // then follows as one line, in list order.
                csvWrite.write("Roll No., Student Name, Class, Division, Mark \n")
                for (item in results) {
                    // Fields follow the header order. The mark is written with toString, so 45.0
                    // appears as "45.0", not in the one-decimal display format.
                    val arrStr = String.format("%s,%s,%s,%s,%s\n", item.rollnumber, item.student_name, item.class_name, item.division_name,item.mark.toString())
                    csvWrite.write(arrStr)
                }
                csvWrite.close()
            } catch (ioEx: IOException) {
                // Any IOException while opening or writing ends the export with a non-empty
                // result, which onPostExecute reports as a failure.
                Log.e("MainActivity", ioEx.message, ioEx)
                return "Export failed"
            }

            return ""
        }

        override fun onPostExecute(error: String) {
            // The dialog is dismissed before any result is reported, on both success and failure.
            if (dialog.isShowing) {
                dialog.dismiss()
            }

            if (error.isEmpty()) {
                AlertDialog.Builder(context)
                        .setMessage("Export Successful !")
                        .setPositiveButton("Open") { _: DialogInterface, _: Int ->
                            val uri = FileProvider.getUriForFile(context, "com.valvirix.sactin.depaulnh.provider", file)
                            openAttachement(context, uri)
                        }
                        .show()

            } else {
                Toast.makeText(context, "Export failed!", Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Opens the URI in another app through ACTION_VIEW, with a MIME type from SMSUtils and
         * temporary read permission. Any exception from startActivity, such as no matching app,
         * becomes a toast.
         */
        private fun openAttachement(context: Context, attachment: Uri) {

            val mimeType = SMSUtils.getMimeType(context, attachment)

            Log.d("uri", "$mimeType   $attachment")
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(attachment, mimeType)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
            }

        }
    }

    interface OnListClickListener {
        fun onListClick(item: OnlineExamModel)
    }

}
