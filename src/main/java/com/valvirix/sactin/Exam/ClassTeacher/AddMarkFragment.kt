/*
 * Reads the chosen subject and exam type from the arguments, loads the students for that class and
 * exam, and lists them for mark entry. Marks, absences and remarks are written into the MarksModel
 * objects the adapter was given, through the popup menu and the remark dialog here and the row
 * text watcher. Save hands the total to the adapter, runs its checks, and posts every student's
 * mark and remark as form-style keys with a publish flag. On success it returns RESULT_OK and
 * closes the activity.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The teacher enters the marks of a subject's class for one exam type (args exam_type, subject)
class AddMarkFragment : Fragment() {

    /**
     * lateinit and set only from the arguments in onActivityCreated; without arguments it stays
     * unset, and any read of it throws.
     */
    lateinit var selected_subject: SubjectModel
    /**
     * Same rule as selected_subject: only assigned from the "exam_type" argument.
     */
    lateinit var selected_exam_type: ExamTypeModel
    /**
     * Replaced with the server's list rather than filled, and the adapter is built only after
     * that, so it gets the loaded list.
     */
    var studentList = ArrayList<MarksModel>()
    /**
     * Null until the student request returns; saveMarks does nothing while it is null.
     */
    var mAdapter: AddExamMarksAdapter? = null

    /**
     * Row callbacks the adapter calls; here only onMoreClick acts, opening the row's menu anchored
     * to the given image.
     */
    interface OnListClickListener {
        fun onListClick(item: MarksModel)
        fun onMoreClick(item: MarksModel, position: Int, imageview: ImageView)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_mark, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments the screen stays blank: no toolbar text, no request and no save
        // handler.
        if (arguments == null) return
        // Both keys must hold these types; a missing key gives null, and the non-null cast throws.
        selected_subject = requireArguments().getSerializable("subject") as SubjectModel
        selected_exam_type = requireArguments().getSerializable("exam_type") as ExamTypeModel
        setUpToolBar()
        getStudents()
        requireView().findViewById<Button>(R.id.buttonSave).setOnClickListener {
            saveMarks()
        }
    }

    /**
     * The toolbar views live in the host activity's layout, so they are looked up on the activity.
     * For example, subject "Maths", class "8" and division "A" show as "Maths 8 A".
     */
    private fun setUpToolBar() {
        activity?.let {
            val textViewExamType = it.findViewById<TextView>(R.id.textViewExamType)
            val textViewSubjectName = it.findViewById<TextView>(R.id.textViewSubjectName)
            textViewExamType.visibility = View.VISIBLE
            textViewSubjectName.visibility = View.VISIBLE
            textViewExamType.text = selected_exam_type.exam_title
            textViewSubjectName.text = selected_subject.subject_name + " " + selected_subject.class_name + " " + selected_subject.division_name
            it.findViewById<TextView>(R.id.textViewToolbarTitle).text = "Add Marks"
        }
    }

    private fun setupRecyclerView() {
        val listener = object : OnListClickListener {
            override fun onListClick(item: MarksModel) {}
            override fun onMoreClick(item: MarksModel, position: Int, imageview: ImageView) {
                context?.let { showMoreMenu(it, item, position, imageview) }
            }
        }
        // The empty message is decided once, when the list arrives; later edits never change the
        // list's size.
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = if (studentList.size == 0) View.VISIBLE else View.GONE
        // A new adapter is made on each load and wraps the same studentList objects that the menu
        // and dialog change.
        mAdapter = AddExamMarksAdapter(studentList, listener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    /**
     * Absent stores "-1" as the mark, the value the read-only list shows as Absent;
     * notifyItemChanged redraws only that row.
     */
    private fun showMoreMenu(context: Context, item: MarksModel, position: Int, imageview: ImageView) {
        val popup = PopupMenu(context, imageview)
        popup.menuInflater.inflate(R.menu.menu_exam_mark_popup, popup.menu)
        popup.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_mark_absent -> {
                    item.mark = "-1"
                    mAdapter?.notifyItemChanged(position)
                }
                R.id.action_note -> showRemarkDialog(item, position)
            }
            true
        }
        popup.show()
    }

    /**
     * Prefills the dialog with the current remark; the remark changes only when Add is pressed, so
     * closing the dialog any other way keeps the old one.
     */
    private fun showRemarkDialog(student: MarksModel, position: Int) {
        val v: View = LayoutInflater.from(context).inflate(R.layout.dialog_add_remark, null)
        val dialog = AlertDialog.Builder(requireContext()).setView(v).show()
        v.findViewById<EditText>(R.id.editTextRemark).setText(student.text_remarks)
        v.findViewById<Button>(R.id.buttonAdd).setOnClickListener {
            student.text_remarks = v.findViewById<EditText>(R.id.editTextRemark).text.toString()
            mAdapter?.notifyItemChanged(position)
            dialog.dismiss()
        }
    }

    private fun getStudents() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // The request is keyed by the subject's class, division and batch plus the exam type id.
        APIClient.getInstance()!!.getClient(requireActivity())!!.create(APIInterface::class.java)
            .getStudentListForMark(selected_subject.class_id, selected_subject.division_id, selected_exam_type.id, selected_subject.batch_id)
            .enqueue(object : Callback<APIInterface.Model.GetStudentListExamMarkResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetStudentListExamMarkResult>,
                                        response: Response<APIInterface.Model.GetStudentListExamMarkResult>) {
                    // The reply can come after the fragment's view is gone; then nothing is
                    // touched.
                    val v = view ?: return
                    v.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    if (response.isSuccessful) {
                        // On an error status the list stays as it was, and the recycler is still
                        // set up, so the empty message shows.
                        studentList = response.body()!!.data
                    }
                    setupRecyclerView()
                }

                override fun onFailure(call: Call<APIInterface.Model.GetStudentListExamMarkResult>, t: Throwable) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    activity?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }

    /**
     * The total is handed to the adapter first, then the adapter's two checks run in order; the
     * first failure shows its message and stops the save before anything is sent.
     */
    private fun saveMarks() {
        val adapter = mAdapter ?: return
        val editTextTotal = requireView().findViewById<EditText>(R.id.editTextTotal)
        val total = editTextTotal.text.toString().trim()
        if (total.isEmpty()) {
            editTextTotal.error = "Please enter the total mark"
            editTextTotal.requestFocus()
            return
        }
        adapter.total_mark = total
        if (adapter.checkValidationsErrors()) {
            Toasty.error(requireContext(), "Please make sure that all marks are below Total Mark", Toast.LENGTH_SHORT, true).show()
            return
        }
        if (!adapter.checkAllEntered()) {
            Toasty.error(requireContext(), "Please enter the marks of all students", Toast.LENGTH_SHORT, true).show()
            return
        }
        val map = HashMap<String, String>()
        for (student in adapter.getStudentMarkList()) {
            // Keys take a form-array shape. For example, student id 12 with mark 45 gives
            // "student[12][mark]" = "45" and "student[12][remarks]" = "", and an absent student
            // sends "-1"; null values are sent as "".
            map["student[" + student.studentid + "][mark]"] = student.mark ?: ""
            map["student[" + student.studentid + "][remarks]"] = student.text_remarks ?: ""
        }
        // The switch maps to "1" when on and "2" when off.
        val publish = if (requireView().findViewById<SwitchCompat>(R.id.switchPublish).isChecked) "1" else "2"
        // Save stays disabled while the request runs, so a second tap can't post the marks twice;
        // both callbacks enable it again.
        requireView().findViewById<Button>(R.id.buttonSave).isEnabled = false
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(requireActivity())!!.create(APIInterface::class.java)
            .addStudentsMarks(selected_exam_type.id, selected_subject.batch_id, selected_subject.teacher_subject_id, total, map, publish)
            .enqueue(object : Callback<APIInterface.Model.AddMarksResult> {
                override fun onResponse(call: Call<APIInterface.Model.AddMarksResult>, response: Response<APIInterface.Model.AddMarksResult>) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    view?.findViewById<Button>(R.id.buttonSave)?.isEnabled = true
                    val fa = activity ?: return
                    // A success status alone is not enough; the body's success flag must also be
                    // true, otherwise the generic failure toast shows.
                    if (response.isSuccessful && response.body()!!.success) {
                        Toasty.success(fa, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                        // RESULT_OK tells the starting activity that marks were saved.
                        fa.setResult(Activity.RESULT_OK)
                        fa.finish()
                    } else {
                        Toasty.error(fa, "Failed to save the marks", Toast.LENGTH_SHORT, true).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.AddMarksResult>, t: Throwable) {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                    view?.findViewById<Button>(R.id.buttonSave)?.isEnabled = true
                    activity?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }
}
