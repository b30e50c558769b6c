/*
 * Shows the answers submitted for one assessment, lets the user search and refresh them, and
 * exports them to a CSV file. The fragment reads the assessment from its arguments. getAnswers
 * then fetches the answers through the Retrofit client and builds a new adapter on each response,
 * and the search box passes its text to that adapter's filter. The toolbar's export item hands the
 * current answer list to ExportCSVTask, which writes the file on a background thread and then
 * offers to open it through a FileProvider URI. The view is inflated once and reused, so the setup
 * in onActivityCreated is guarded to run once per instance.
 */
package com.valvirix.sactin.Assessment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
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

class AssessmentAnswersFragment : Fragment() {

    private lateinit var assessment: AssessmentModel
    /**
     * Set once the listeners are attached and the first load has started, so reattaching the
     * cached view does not add listeners twice or reload the list.
     */
    var hasInitializedRootView = false
    /**
     * Inflated on the first onCreateView only and returned on later calls, so the list keeps its
     * contents when the user navigates back. The network callbacks look up views through it rather
     * than through requireView().
     */
    var rootView: View? = null

    val REQ_CODE: Int = 100
    /**
     * Starts empty and is replaced, not merged, on each successful load. It is also the list the
     * export writes.
     */
    private var mValues = ArrayList<AssessmentAnswerModel>()
    private var mAdapter: AssessmentAnswersAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_assessment_answers, container, false)
        } else {
            (rootView!!.parent as? ViewGroup)?.removeView(rootView)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps this fragment object, and with it the cached view and fields, across configuration
        // changes.
        retainInstance = true
        if (arguments != null) {
            // The caller must pass an AssessmentModel under "assessment". A missing value is null,
            // and the cast then throws.
            assessment = requireArguments().getSerializable("assessment") as AssessmentModel
            if (!hasInitializedRootView) {
                hasInitializedRootView = true

                requireView().findViewById<Toolbar>(R.id.toolbarLayoutAssessmentAnswer)
                    .setNavigationOnClickListener {
                        findNavController().popBackStack()
                    }
                requireView().findViewById<Toolbar>(R.id.toolbarLayoutAssessmentAnswer)
                    .setOnMenuItemClickListener { item ->
                        if (item.itemId == R.id.action_excel) {
                            // The task receives mValues, the list from the last successful load.
                            val exportCSVTask = context?.let { ExportCSVTask(it,assessment,mValues) }
                            exportCSVTask?.execute()
                        }
                        // Returning true marks every menu click as handled, not only the export
                        // item.
                        true
                    }
                // The search item comes from the toolbar's own menu, and its action view must be
                // the androidx SearchView for this cast to succeed.
                val item = requireView().findViewById<Toolbar>(R.id.toolbarLayoutAssessmentAnswer).menu.findItem(R.id.search)
                val searchView = item.actionView as SearchView

                searchView.queryHint = "Search"

                searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        // Returning false leaves submit to the SearchView's default handling,
                        // because filtering already happens on every text change.
                        return false
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Does nothing until a response has created the adapter.
                        mAdapter?.filter?.filter(newText)
                        return true
                    }
                })
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setOnRefreshListener {
                        getAnswers()
                    }
                getAnswers()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_excelsearch, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun getAnswers() {
        // The empty message is hidden and the spinner shown before each request, so a stale
        // message does not stay visible during a refresh.
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        val retroFit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = retroFit!!.create(APIInterface::class.java)

        apii.getAssessmentAnswers(assessment.id)
            .enqueue(object : Callback<APIInterface.Model.GetAssessmentAnswersResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetAssessmentAnswersResult>, response: Response<APIInterface.Model.GetAssessmentAnswersResult>) {
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    if (response.isSuccessful) {
                        // After an unsuccessful HTTP status, mValues keeps its previous contents,
                        // and the title and list are rebuilt from those.
                        mValues = response.body()!!.data
                    }
                    if (mValues.size == 0) {
                        rootView?.findViewById<TextView>(R.id.textViewNoData)?.visibility = View.VISIBLE
                    }
                    // For example, 12 answers give the title "Answered by 12".
                    rootView?.findViewById<Toolbar>(R.id.toolbarLayoutAssessmentAnswer)?.title = "Answered by ${mValues.size}"
                    // A fresh adapter is built on every response, so a filter applied to the
                    // previous adapter is not carried over to the new list.
                    mAdapter = AssessmentAnswersAdapter(mValues,object : AssessmentAnswersAdapter.OnListClickListener{
                        override fun onListClick(item: AssessmentAnswerModel) {
                            val bundle = bundleOf()
                            // The tapped answer travels through a static field and only the
                            // assessment goes in the bundle. The field must be set before navigate
                            // so the next screen reads this item.
                            AnswerDescriptionFragment.mAnswer = item
                            bundle.putSerializable("assessment", assessment)
                            findNavController().navigate(R.id.action_assessmentAnswersFragment_to_answerDescriptionFragment,bundle)
                        }
                    })
                    rootView?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
                }

                // On a network failure the spinner stops and a toast is shown. The list and
                // mValues keep what they held.
                override fun onFailure(call: Call<APIInterface.Model.GetAssessmentAnswersResult>, t: Throwable) {
                    t.printStackTrace()
                    Log.e("asssessment", Unit.toString())
                    rootView?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    context?.let {
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Writes the CSV off the main thread. The stored context supplies the app name and is later
     * used for the dialog and the FileProvider.
     */
    class ExportCSVTask(private val context: Context, private val assessmentresult: AssessmentModel, private var results: ArrayList<AssessmentAnswerModel>) : AsyncTask<String, String, String>() {
        lateinit var file: File

        override fun onPreExecute() {
        }

        override fun doInBackground(vararg strings: String): String {
            // Reports go into an app-name folder at the root of external storage. mkdirs also
            // creates any missing parent folders.
            val exportDir = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name) + "/Reports")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }

            // Title, class and division are joined with no separator, then spaces become
            // underscores. For example, "Unit Test", "10" and "A" give "Unit_Test10A.csv".
            val fileName = (assessmentresult.vchr_assessment_title + assessmentresult.classes.class_name +
                    assessmentresult.division.division_name + ".csv").replace(" ","_")
            file = File(exportDir, fileName)
            // If Unit_Test10A.csv and Unit_Test10A_1.csv both exist, the loop stops at
            // Unit_Test10A_2.csv, so an earlier export is not overwritten.
            var i = 0
            // Append a counter until the file name is not taken yet
            while(file.exists()) {
                val temp = (assessmentresult.vchr_assessment_title + assessmentresult.classes.class_name +
                        assessmentresult.division.division_name + "_${++i}" + ".csv").replace(" ","_")
                file = File(exportDir,temp)
            }
            try {
                val csvWrite = BufferedWriter(FileWriter(file.absoluteFile))

                csvWrite.write(assessmentresult.vchr_assessment_title + "\n")
                // One row follows per answer with roll number, name and mark, joined by commas as
                // they stand.
                csvWrite.write("Roll No., Student Name, Mark \n")

                for (r in results) {
                    val arrStr = String.format("%s,%s,%s\n", r.student!!.roll_number,r.student!!.student_name,r.float_mark.toString())
                    csvWrite.write(arrStr)
                }
                csvWrite.close()

            } catch (ioEx: IOException) {
                Log.e("MainActivity", ioEx.message, ioEx)
                // A non-empty result tells onPostExecute the export failed, and an empty string
                // means success.
                return "failed"
            }
            return ""
        }

        /**
         * Runs on the main thread after doInBackground, which is why it can show the dialog or
         * toast.
         */
        override fun onPostExecute(error: String) {
            if (error.isEmpty()) {
                // The Open button turns the file into a content URI with the given authority. That
                // authority has to match a FileProvider the app declares, with a path covering the
                // Reports folder.
                AlertDialog.Builder(context)
                    .setMessage("Export Successful !")
                    .setPositiveButton("Open") { _, _ ->
                        val u = FileProvider.getUriForFile(context, "com.valvirix.sactin.depaulnh.provider", file)
                        openAttachement(context, u)
                    }
                    .show()
            } else {
                Toast.makeText(context, "Export failed!", Toast.LENGTH_SHORT).show()
            }
        }

        private fun openAttachement(context: Context, attachment: Uri) {
            // Used as the intent's type so that apps handling this type are offered.
            val mimeType = SMSUtils.getMimeType(context, attachment)
            Log.d("uri", mimeType + "   " + attachment.toString())
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(attachment, mimeType)
                // Lets the receiving app read the content URI without its own storage permission.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT).show()
            }
        }

    }
}
