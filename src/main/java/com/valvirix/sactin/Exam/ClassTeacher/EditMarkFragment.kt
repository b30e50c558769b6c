/*
 * Loads the students' marks for one exam-mark record from the API, shows them in an editable list,
 * and sends the edited marks, remarks, total and publish state back to the server.
 * onActivityCreated reads the MarksModel argument, fills the host activity's toolbar, and starts
 * getStudentMarks, whose callback fills studentList and calls setupRecyclerView to build mAdapter.
 * Row menus and the remark and total dialogs change MarksModel items or total_mark in place and
 * ask the adapter to redraw. updateMarks validates through the adapter and posts everything in one
 * request. The options menu exports studentList to a CSV file through ExportCSVTask and offers to
 * open it.
 */
package com.valvirix.sactin.Exam.ClassTeacher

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
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.FileProvider
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.EditMarksResult
import com.valvirix.sactin.Api.APIInterface.Model.GetStudentListExamMarkResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EditMarkFragment : Fragment() {
    /**
     * Set from the fragment arguments in onActivityCreated; the toolbar, the load, the update and
     * the export all read it, so none of them may run before that.
     */
    lateinit var selected_marklist: MarksModel
    lateinit var mAdapter: EditMarksAdapter
    /**
     * Cleared at the start of each load and then replaced by the response's list object; the
     * export menu passes whichever list is current at tap time.
     */
    var studentList: ArrayList<MarksModel> = arrayListOf()
    /**
     * Kept as text because it is sent to the server unchanged; set from the first loaded row in
     * setupRecyclerView or from the total dialog, and copied into mAdapter.total_mark.
     */
    var total_mark: String = "0"
    /**
     * Created once and reused so setupRecyclerView can remove it before adding it again.
     */
    var itemDecoration: DividerItemDecoration? = null
    /**
     * Found in the host activity's layout by setUpToolBar; stays null if no activity was attached
     * then, in which case updateMarks sends status "2".
     */
    var switchPublish: SwitchCompat? = null

    companion object {
        /**
         * Sets no arguments, so the caller must attach a "selected_marklist" MarksModel before the
         * fragment starts; otherwise onActivityCreated returns without loading.
         */
        fun newInstance(): EditMarkFragment {
            return EditMarkFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called and the export item appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_mark, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments nothing below runs: no toolbar, no list and no click listeners.
        if (arguments == null) return

        // Must come before setUpToolBar and getStudentMarks, which both read selected_marklist; a
        // missing value makes the cast throw.
        selected_marklist = requireArguments().getSerializable("selected_marklist") as MarksModel

        setUpToolBar()
        // disable nested scrolling of the list
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById(R.id.recyclerView), false)
        // Loads asynchronously; the list and the update button are set up only in the response
        // callback.
        getStudentMarks(selected_marklist.pk_id)

        requireView().findViewById<TextView>(R.id.textViewChange).setOnClickListener {
            showTotalMarkDialog()
        }

        requireView().findViewById<Button>(R.id.buttonUpdateMark).setOnClickListener {

            val btnAdd = requireView().findViewById<Button>(R.id.buttonUpdateMark)
            // Disabled before updateMarks so a second tap cannot start another request; the
            // validation return and both request callbacks enable it again.
            btnAdd.isEnabled = false

            updateMarks()

        }
    }


    private fun setUpToolBar() {
        // Returns before touching switchPublish when no activity is attached, leaving it null.
        val fa = activity ?: return
        val textViewTitleBatch = fa.findViewById<TextView>(R.id.textViewTitleBatch)
        val textViewBarTitle = fa.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewTitle)
        val textViewTitleSubject = fa.findViewById<TextView>(R.id.textViewTitleSubject)
        val textViewClassName = fa.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewClassName)
        switchPublish = fa.findViewById(com.valvirix.sactin.depaulnh.R.id.switchPublish)
        val textViewPublish = fa.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewPublish)
        // The switch and its label are made visible here, and the switch is checked only when
        // primary_mark_status is 1; any other value leaves it unchecked.
        switchPublish!!.visibility = View.VISIBLE
        textViewPublish.visibility = View.VISIBLE

        textViewTitleBatch.visibility = View.VISIBLE
        textViewTitleSubject.visibility = View.VISIBLE

        textViewTitleBatch.text = selected_marklist.batchname
        textViewBarTitle.text = selected_marklist.exam_name
        textViewTitleSubject.text = selected_marklist.subject_name
        textViewClassName.text =
            selected_marklist.class_name + " " + selected_marklist.division_name

        switchPublish!!.isChecked = selected_marklist.primary_mark_status == 1

    }

    private fun setupRecyclerView() {

        val fa = activity ?: return
        // Only the more-button callback does anything; taps on a row itself are ignored.
        val onListClickListener = object : AddMarkFragment.OnListClickListener {
            override fun onListClick(item: MarksModel) {}
            override fun onMoreClick(item: MarksModel, position: Int, imageview: ImageView) {
                context?.let {
                    showMoreMenu(it, item, position, imageview)
                }

            }
        }
        // An empty list, which is also what an unsuccessful response leaves, shows the no-data
        // text and keeps the previous total_mark.
        if (studentList.size == 0) {
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
            // The total is read only from the first row and replaces any value typed in the total
            // dialog before the load finished; a null total there throws.
            total_mark = studentList[0].total_mark!!
            requireView().findViewById<TextView>(R.id.textViewTotalMark).text =
                studentList[0].total_mark
        }

        mAdapter = EditMarksAdapter(studentList, onListClickListener)
        // Set after construction so the adapter holds the same total string the screen shows.
        mAdapter.total_mark = total_mark
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)

        // Removing the existing decoration before adding it keeps repeated calls from drawing a
        // second divider per row.
        if (itemDecoration != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .removeItemDecoration(itemDecoration!!)
        } else {
            itemDecoration = DividerItemDecoration(fa, DividerItemDecoration.VERTICAL)
            itemDecoration!!.setDrawable(resources.getDrawable(R.drawable.table_divider))
        }


        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(itemDecoration!!)


        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // Shown only here, after mAdapter exists, because updateMarks requires mAdapter.
        requireView().findViewById<Button>(R.id.buttonUpdateMark).visibility = View.VISIBLE
    }

    private fun getStudentMarks(exam_mark_id: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Cleared first so that an unsuccessful response leaves an empty list and
        // setupRecyclerView shows the no-data text.
        studentList.clear()
        val activity = activity
        val mApiClient = APIClient.getInstance()!!.getClient(activity!!)!!
        val apii = mApiClient.create(APIInterface::class.java)
        val marksCall = apii.getMarksToEdit(exam_mark_id)
        marksCall.enqueue(object : Callback<GetStudentListExamMarkResult> {
            override fun onResponse(
                call: Call<GetStudentListExamMarkResult>,
                response: Response<GetStudentListExamMarkResult>
            ) {
                // The response can arrive after the view is destroyed; returning then keeps
                // requireView from throwing.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (response.isSuccessful) {
                    // The body of a successful response is taken as non-null; its data list
                    // becomes studentList.
                    studentList = response.body()!!.data
                }
                // Runs for unsuccessful responses too, building an empty table.
                setupRecyclerView()
            }

            // On a network failure only a toast is shown; setupRecyclerView is not called, so
            // mAdapter is not created and this path does not show the update button.
            override fun onFailure(call: Call<GetStudentListExamMarkResult>, t: Throwable) {
                val fa = this@EditMarkFragment.activity ?: return
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toasty.error(fa, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

            }
        })


    }

    /**
     * Builds the per-row popup; titles follow the row's state, so a row with mark "-1" offers to
     * unmark absence and a row with a remark offers to edit it.
     */
    fun showMoreMenu(
        context: Context,
        student: MarksModel,
        adapter_position: Int,
        imageview: ImageView
    ) {
        val popup = PopupMenu(context, imageview)
        popup.menuInflater.inflate(R.menu.menu_exam_mark_popup, popup.menu)
        val item = popup.menu.findItem(R.id.action_mark_absent)
        val item1 = popup.menu.findItem(R.id.action_note)

        if (student.mark == "-1") {
            item.title = "Unmark Absent"
        }
        if (!student.text_remarks.isNullOrEmpty()) {
            item1.title = "Edit Remark"
        }

        popup.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {

                // Absent is stored as the mark "-1"; unmarking clears the mark to an empty string
                // rather than restoring the earlier value, e.g. 45 becomes "-1" and then "".
                // notifyItemChanged redraws only that row.
                R.id.action_mark_absent -> {
                    if (student.mark == "-1") {
                        student.mark = ""
                        mAdapter.notifyItemChanged(adapter_position)

                    } else {
                        student.mark = "-1"
                        mAdapter.notifyItemChanged(adapter_position)

                    }
                }
                R.id.action_note -> {
                    showRemarkDialog(student, adapter_position)
                }
            }

            // Returning true marks the click as handled.
            true
        }

        popup.show()
    }

    /**
     * Edits the remark on the MarksModel in place; nothing is sent until updateMarks.
     */
    fun showRemarkDialog(student: MarksModel, adapter_position: Int) {
        activity?.let {
            val inflater = LayoutInflater.from(it)
            val v: View = inflater.inflate(R.layout.dialog_add_remark, null)

            //alertDialog
            val alertDialog = AlertDialog.Builder(it)
                .setView(v)
                .create()
            // Clearing these flags lets the EditText inside an AlertDialog take focus and show the
            // soft keyboard.
            alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            alertDialog.window!!.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            alertDialog.show()



            // Filled after show() with the current remark; saving an empty field later posts an
            // empty remarks value.
            v.findViewById<EditText>(R.id.editTextRemark).setText(student.text_remarks)
            v.findViewById<EditText>(R.id.editTextRemark).requestFocus()
            v.findViewById<Button>(R.id.buttonAdd).setOnClickListener {

                val remark = v.findViewById<EditText>(R.id.editTextRemark).text.toString()
                student.text_remarks = remark
                mAdapter.notifyItemChanged(adapter_position)
                alertDialog.dismiss()


            }
        }


    }

    /**
     * Changes total_mark locally only; the server receives it with the next updateMarks call.
     */
    fun showTotalMarkDialog() {

        activity?.let {

            val inflater: LayoutInflater = LayoutInflater.from(it)
            val v: View = inflater.inflate(R.layout.dialog_total_mark, null)

            //alertDialog
            val builder = AlertDialog.Builder(it).setView(v)

            val editTextTotal = v.findViewById<EditText>(R.id.editTextTotal)
            val alertDialog = builder.show()
            alertDialog.window!!.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
            alertDialog.window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            )
            // A total of zero or non-numeric text opens the dialog empty: "0" and "abc" both give
            // an empty field, while "50" is shown as 50.
            if ((total_mark.toDoubleOrNull() ?: 0.0) == 0.0) {
                editTextTotal.setText("")
            } else {
                editTextTotal.setText("$total_mark")
            }
            // Requests the visible keyboard again whenever the field gains focus.
            editTextTotal.onFocusChangeListener =
                View.OnFocusChangeListener { v1, hasFocus ->
                    if (hasFocus) {
                        alertDialog.window!!.setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        )
                    }
                }



            v.findViewById<Button>(R.id.buttonDone).setOnClickListener {
                val input_text = editTextTotal.text.toString()

                // Only emptiness is checked here; any other text, numeric or not, is accepted as
                // the total.
                if (input_text.isNullOrEmpty()) {
                    context?.let { it1 ->
                        Toasty.error(
                            it1,
                            "Mark total cannot be empty",
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }

                } else {
                    total_mark = input_text
                    // The dialog can be used before the list loads, when mAdapter is not yet
                    // initialized; a later load then overwrites total_mark from the first row if
                    // there are rows.
                    if (this@EditMarkFragment::mAdapter.isInitialized) mAdapter.total_mark = total_mark
                    requireView().findViewById<TextView>(R.id.textViewTotalMark).text = "$total_mark"
                    alertDialog.dismiss()
                }


            }
            // Focus is requested after the listener is attached, so that listener sees this focus
            // change.
            editTextTotal.requestFocus()
        }
    }

    /**
     * Requires mAdapter; the click handler disabled the update button before calling this.
     */
    fun updateMarks() {

        // If the adapter reports invalid marks, nothing is sent and the button is enabled again so
        // the user can correct and retry.
        if (mAdapter.checkValidationsErrors()) {
            context?.let {
                Toasty.error(
                    it,
                    "Please make sure that all marks are below Total Mark",
                    Toast.LENGTH_SHORT,
                    true
                ).show()
            }
            val btnAdd = requireView().findViewById<Button>(R.id.buttonUpdateMark)
            btnAdd.isEnabled = true
            return
        }

        val pb = requireView().findViewById<ProgressBar>(R.id.progressBar)
        pb?.visibility = View.VISIBLE

        // Keys use a bracketed form layout: a student with id 42, mark 38 and no remark gives
        // student[42][mark]=38 and student[42][remarks] with an empty value. Absent rows send -1,
        // and a null mark sends an empty value.
        val markList = mAdapter.getStudentMarkList()
        val map = HashMap<String, String>()
        for (student in markList) {
            val student_id = student.student_id
            map["student[" + student_id + "][mark]"] = student.mark ?: ""
            if (student.text_remarks.isNullOrEmpty()) {
                map["student[" + student_id + "][remarks]"] = ""
            } else {
                map["student[" + student_id + "][remarks]"] = student.text_remarks!!
            }
        }
        val published_status: String
        // A checked switch sends "1"; an unchecked switch, or none found, sends "2".
        published_status = if (switchPublish?.isChecked == true) {
            "1" // for Publish
        } else {
            "2"
        }

        val activity = activity
        val mApiClient = APIClient.getClient(activity!!)!!
        val apii = mApiClient.create(APIInterface::class.java)
        // total_mark and the publish status go with the marks in one request for this record's
        // pk_id.
        val updateMarksCall = apii.updateStudentsMarks(
            selected_marklist.pk_id,
            total_mark,
            map,
            published_status
        )
        updateMarksCall.enqueue(object : Callback<EditMarksResult> {
            override fun onResponse(
                call: Call<EditMarksResult>,
                response: Response<EditMarksResult>
            ) {
                // If the view is gone when the response arrives, the button and progress bar are
                // left untouched.
                if (view == null) return
                val btnAdd = requireView().findViewById<Button>(R.id.buttonUpdateMark)
                btnAdd.isEnabled = true
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                // A success toast shows the server's message from a body taken as non-null;
                // failures tell status 500 apart from every other failing code.
                if (response.isSuccessful) {
                    context?.let {
                        Toasty.success(
                            it,
                            response.body()!!.message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }


                } else {
                    if (response.code() == 500) {
                        context?.let {
                            Toasty.error(
                                    it,
                                    "Server Error",
                                    Toast.LENGTH_SHORT,
                                    true
                            ).show()
                        }
                    } else {
                        context?.let {
                            Toasty.warning(
                                    it,
                                    "Update Failed !",
                                    Toast.LENGTH_SHORT,
                                    true
                            ).show()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<EditMarksResult>, t: Throwable) {
                if (view == null) return
                val btnAdd = requireView().findViewById<Button>(R.id.buttonUpdateMark)
                btnAdd.isEnabled = true
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                call.cancel()
                context?.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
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
                // Does nothing if the fragment has no context; otherwise starts the task with the
                // current studentList.
                context?.let { ExportCSVTask(it, selected_marklist, studentList) }?.execute()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Runs the export off the main thread: onPreExecute shows a progress dialog, doInBackground
     * writes the file and returns an error text, and onPostExecute reports the result on the main
     * thread.
     */
    class ExportCSVTask(
        private val context: Context, selected_marklist: MarksModel,
        private var results: ArrayList<MarksModel>
    ) : AsyncTask<String, String, String>() {
        private val dialog: ProgressDialog = ProgressDialog(context)
        private val exam = selected_marklist
        /**
         * Assigned in doInBackground before the write is tried, so onPostExecute can read it even
         * after a failure.
         */
        lateinit var file: File

        override fun onPreExecute() {
            dialog.setMessage("Exporting database...")
            dialog.show()
        }


        override fun doInBackground(vararg args: String): String {

            // Files go under the external storage root in a folder named after the app, with a
            // Reports subfolder; mkdirs creates both levels.
            val exportDir = File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name)+"/Reports")
            if (!exportDir.exists()) {
                exportDir.mkdirs()
            }

            // Spaces are replaced across the joined name, so exam "Term 1", class "X", division
            // "A" gives Term_1XA.csv; if that exists, the loop tries Term_1XA_1.csv,
            // Term_1XA_2.csv and so on until a free name is found.
            file = File(exportDir,
                (exam.exam_name + exam.class_name + exam.division_name + ".csv").replace(
                    " ",
                    "_"
                )
            )

            // pick a file name that is not taken yet
            var k =0
            while (file.exists()){
                k++

                file = File(exportDir,
                    (exam.exam_name + exam.class_name + exam.division_name + "_"+k+".csv").replace(
                        " ",
                        "_"
                    )
                )

            }

            try {
                val csvWrite = BufferedWriter(FileWriter(file.absoluteFile))

                // The first line holds the exam name, followed by a header row; in the data rows a
                // null mark is written as the text null and an absent mark as -1.
                csvWrite.write(exam.exam_name + "\n")
                csvWrite.write("Roll No., Student Name, Class, Division, Mark \n")


                for (row in results) {
                    val line = String.format(
                        "%s,%s,%s,%s,%s\n",
                        row.roll_number,
                        row.student_name,
                        exam.class_name,
                        exam.division_name,
                        row.mark.toString()
                    )
                    csvWrite.write(line)
                }

                csvWrite.close()

            } catch (ioEx: IOException) {
                Log.e("MainActivity", ioEx.message, ioEx)
                // Returning the message marks failure; a null message still becomes the non-empty
                // text "null", so onPostExecute treats it as a failure too.
                return ioEx.message.toString()
            }

            // An empty result tells onPostExecute the export succeeded.
            return ""
        }

        override fun onPostExecute(error: String) {
            // The dialog is dismissed first, whatever the outcome.
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            if(error.isEmpty()){
                // The URI comes from FileProvider with this authority, which must match a provider
                // declared in the app manifest whose paths cover the Reports folder; a mismatch
                // makes getUriForFile throw.
                AlertDialog.Builder(context).setMessage("Export Successful !").setPositiveButton("Open", DialogInterface.OnClickListener { di, i ->
                    val uri= FileProvider.getUriForFile(context,
                            "com.valvirix.sactin.depaulnh.provider",file)
                    openAttachement(context,uri)
                }).show()

            }else{
                val t= Toast.makeText(context, "Export failed!", Toast.LENGTH_SHORT)
                t.show()
            }



        }
        /**
         * Opens the exported file in an app that handles its MIME type and grants it read access
         * to the content URI; if no app can handle it, startActivity throws and a toast is shown
         * instead.
         */
        private fun openAttachement(context: Context, attachment: Uri) {
            val fileType = SMSUtils.getMimeType(context, attachment)
            Log.d("uri", "$fileType   $attachment")
            try {
                val newIntent = Intent()
                newIntent.action = Intent.ACTION_VIEW
                newIntent.setDataAndType(attachment, fileType)
                newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                context.startActivity(newIntent)
            } catch (e: java.lang.Exception) {
                // Fallback:
                val t= Toast.makeText(context, "No Apps Can Open This File", Toast.LENGTH_SHORT)
                t.show()

            }
        }
    }

}
