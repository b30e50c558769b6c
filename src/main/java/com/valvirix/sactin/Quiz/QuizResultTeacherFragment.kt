/*
 * Shows a teacher the results of one quiz, lets them delete single results and exports them all as
 * a CSV file. The quiz comes from the fragment arguments under "Quiz", and its id drives
 * getQuizResults, which fetches the list, stores it in results and rebuilds the adapter around
 * that same list. A long press in QuizResultsAdapter leads through showDeleteAlert to
 * deleteResult, which removes the row only after the server reports success. The export menu item
 * hands quiz and results to ExportCSVTask, which writes the file off the main thread and then
 * offers to open it.
 */
package com.valvirix.sactin.Quiz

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
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.DeleteResult
import com.valvirix.sactin.Api.APIInterface.Model.GetQuizResult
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

class QuizResultTeacherFragment : Fragment() {

    /**
     * Holds the rows on screen; the adapter is built around this same list object, so a removal
     * here shows up in the list once the adapter is notified.
     */
    private var results: ArrayList<QuizResultModel> = ArrayList()
    /**
     * Created only in setUpRecyclerView, after a successful fetch; each later successful fetch
     * replaces it with a new adapter.
     */
    private lateinit var mAdapter: QuizResultsAdapter
    private lateinit var quiz: QuizModel

    interface OnListClickListener {
        fun onListClick(item: QuizModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called and the export item appears.
        setHasOptionsMenu(true);
    }

    override fun onCreateView(
        inflater: LayoutInflater,

        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_quiz_result_teacher, container, false)

    }

    /**
     * Reads the quiz, wires pull-to-refresh and starts the first fetch, all only when arguments
     * were supplied.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps this fragment instance across configuration changes, so results, mAdapter and quiz
        // survive a rotation.
        retainInstance =
            true

        if (arguments != null) {
            if (requireArguments().containsKey("Quiz")) {
                quiz = requireArguments().getSerializable("Quiz") as QuizModel
            }
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .setOnRefreshListener(object :
                    SwipeRefreshLayout.OnRefreshListener {
                    override fun onRefresh() {
                        getQuizResults(quiz.id)

                    }
                })
            getQuizResults(quiz.id)
        }
    }

    /**
     * pos is the adapter position taken at long-press time and is passed unchanged to deleteResult
     * if the user confirms.
     */
    fun showDeleteAlert(context: Context, item: QuizResultModel, pos: Int) {
        AlertDialog.Builder(context)
            .setTitle("Delete Confirmation")
            .setMessage("Are you sure to delete this ?") // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(
                android.R.string.yes
            ) { dialog, which -> // Continue with delete operation
                deleteResult(item.id, pos)
            } // A null listener allows the button to dismiss the dialog and take no further action.
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    /**
     * Deletes one result on the server by id, then removes the row at pos from results and tells
     * the adapter which row went away. For example, deleting pos 2 of five rows leaves four, and
     * notifyItemRemoved(2) updates just that row. An HTTP error or a success flag of false leaves
     * the list untouched.
     */
    fun deleteResult(id: Int, pos: Int) {
        context?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(APIInterface::class.java)
            .deleteQuizResult(id)
            .enqueue(object : Callback<DeleteResult> {
                override fun onResponse(
                    call: Call<DeleteResult>,
                    response: Response<DeleteResult>
                ) {
                    if (response.isSuccessful) {
                        // The server can answer with HTTP success yet refuse the delete; its
                        // message is then shown to the user.
                        if (response.body()!!.success) {
                            results.removeAt(pos)
                            mAdapter.notifyItemRemoved(pos)
                        } else {
                            Toast.makeText(context, response.body()!!.message, Toast.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        Toast.makeText(context, "Failed to delete", Toast.LENGTH_SHORT).show()
                    }
                }

                // Retrofit calls this for network errors rather than HTTP error codes; context is
                // null once the fragment is detached, so the toast is then skipped.
                override fun onFailure(call: Call<DeleteResult>, t: Throwable) {
                    context?.let {
                        Toasty.error(
                            it, R.string.no_network_message,
                            Toast.LENGTH_SHORT, true
                        ).show()
                    }
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_download_excel, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_export_excel -> {
                // The task gets the results list itself, so it writes the rows on screen at the
                // moment of the tap, without any rows already deleted.
                context?.let { ExportCSVTask(it, quiz, results).execute() }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a fresh adapter over the current results with a vertical layout; it has to run after
     * results is replaced, because the adapter keeps the list it was given.
     */
    private fun setUpRecyclerView() {
        mAdapter = QuizResultsAdapter(results, object : QuizResultsAdapter.OnListClickListener {
            override fun onLongPress(item: QuizResultModel, pos: Int) {
                showDeleteAlert(requireContext(), item, pos)
            }

        })
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            linearLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

    }

    /**
     * Loads all results for a quiz id: it shows the refresh spinner and hides the no-data text,
     * then on a successful reply swaps in the new list and rebuilds the adapter. A reply with
     * success false, or an HTTP error, shows the no-data text instead, and the rows already shown
     * stay as they were.
     */
    private fun getQuizResults(id: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
            true
        val textViewNoData = requireView().findViewById<TextView>(R.id.textViewNoData)
        textViewNoData?.visibility = View.GONE
        context?.let { APIClient.getInstance()!!.getClient(it) }!!
            .create(APIInterface::class.java).getQuizResults(id)
            .enqueue(object : Callback<GetQuizResult> {
                override fun onResponse(
                    call: Call<GetQuizResult>,
                    response: Response<GetQuizResult>
                ) {
                    // The reply can arrive after the view is destroyed; returning early keeps
                    // requireView from throwing IllegalStateException.
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false

                    if (response.isSuccessful) {
                        if (response.body()!!.success) {
                            // Replaces the reference rather than the contents, so the adapter has
                            // to be rebuilt next to see the new rows.
                            results = response.body()!!.data
                            setUpRecyclerView()
                        } else {
                            context?.let {
                                Toasty.error(
                                    it, response.body()!!.message,
                                    Toast.LENGTH_SHORT, true
                                ).show()
                            }
                            requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility =
                                View.VISIBLE
                        }
                    } else
                        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility =
                            View.VISIBLE
                }

                override fun onFailure(call: Call<GetQuizResult>, t: Throwable) {
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false
                    context?.let {
                        Toasty.error(
                            it, R.string.no_network_message,
                            Toast.LENGTH_SHORT, true
                        ).show()
                    }
                }

            })
    }

    companion object {
        /**
         * Creates the fragment without arguments; unless arguments holding a "Quiz" entry are set
         * before onActivityCreated, no results are loaded.
         */
        fun newInstance(): QuizResultTeacherFragment {
            return QuizResultTeacherFragment()
        }
    }

    /**
     * Writes the quiz results to a CSV file in a Reports folder on external storage and, on
     * success, offers to open it. onPreExecute and onPostExecute run on the main thread around
     * doInBackground, so the progress dialog is shown before the write and dismissed after it.
     */
    class ExportCSVTask(
        private val context: Context,
        private val quiz: QuizModel,
        private var results: ArrayList<QuizResultModel>
    ) : AsyncTask<String, String, String>() {
        /**
         * Assigned in doInBackground and read by the Open button, which is offered only after a
         * successful write.
         */
        lateinit var file: File

        private val dialog: ProgressDialog = ProgressDialog(context)
        override fun onPreExecute() {
            dialog.setMessage("Exporting database...")
            dialog.show()
        }

        /**
         * A successful write gives an empty result and an IOException gives the exception text;
         * onPostExecute uses that to choose the message.
         */
        override fun doInBackground(vararg params: String): String {
            val exportDir = File(
                Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name) + "/Reports"
            )
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }
            // Spaces become underscores across the whole name; for example quiz "Unit Test", class
            // "8" and division "A" give Unit_Test8A.csv.
            var fileName =
                (quiz.quiz_name + quiz.class_name + quiz.division_name
                        + ".csv").replace(" ", "_")
            this.file = File(exportDir, fileName)

            // Append a counter until the file name is not taken yet
            var i = 0
            // Counts up until a free name is found: if Unit_Test8A.csv and Unit_Test8A_1.csv
            // exist, the new file is Unit_Test8A_2.csv, so an earlier export is not overwritten.
            while (this.file.exists()) {
                i++
                fileName =
                    (quiz.quiz_name + quiz.class_name + quiz.division_name
                            + "_" + i + ".csv").replace(" ", "_")
                this.file = File(exportDir, fileName)
            }
            try {
                val writer = BufferedWriter(
                    FileWriter(this.file.absoluteFile)
                )
                writer.write(quiz.quiz_name + "\n")
                // The file starts with the quiz name on a line of its own, then this header, then
                // one comma-separated line per result in list order.
                writer.write("Roll No., Student Name, Class, Division, Mark \n")
                results.forEach {
                    writer.write(
                        String.format(
                            "%s,%s,%s,%s,%s\n", it.rollnumber, it.student_name, it.class_name,
                            it.division_name, it.mark.toString()
                        )
                    )
                }
                writer.close()
            } catch (ioEx: IOException) {
                Log.e("MainActivity", ioEx.message, ioEx)
                return ioEx.toString()
            }
            return ""
        }

        /**
         * Runs on the main thread with the result of doInBackground; the dialog is dismissed
         * first, however the export went.
         */
        override fun onPostExecute(error: String) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            if (error.isEmpty()) {
                AlertDialog.Builder(context).setMessage("Export Successful !")
                    .setPositiveButton("Open", object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                            // FileProvider turns the file into a content URI that other apps can
                            // read; the authority must match a provider declared for the app, or
                            // getUriForFile fails.
                            val uri = FileProvider.getUriForFile(
                                context, "com.valvirix.sactin.depaulnh.provider",
                                file
                            )
                            openAttachement(context, uri)
                        }
                    }).show()
            } else
                Toast.makeText(context, "Export failed!", Toast.LENGTH_SHORT).show()

        }

        /**
         * Starts a viewer with the MIME type SMSUtils reports for the URI; the read flag lets the
         * chosen app read the content URI, and if no activity can open it the exception is caught
         * and a toast is shown.
         */
        private fun openAttachement(context: Context, attachment: Uri) {
            val type = SMSUtils.getMimeType(context, attachment)
            Log.d("uri", type + "   " + attachment.toString())
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(attachment, type)
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                context.startActivity(intent)
            } catch (ex: Exception) {
                Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
            }
        }
    }


}
