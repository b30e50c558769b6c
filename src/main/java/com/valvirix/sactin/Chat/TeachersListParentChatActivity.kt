/*
 * Lets a parent pick a child from a spinner, then one of that child's teachers, and opens
 * ChatsActivty with both. getChildren runs once from onCreate and fills the spinner. Each change
 * of child calls getTeachers, which empties the list and refills it from getTeacherList.
 * selected_student links the two steps: every child selection sets it, and a teacher tap reads it.
 */
package com.valvirix.sactin.Chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel

import es.dmoral.toasty.Toasty

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// New chat of a parent: picks a child, then one of the child's teachers
class TeachersListParentChatActivity : AppCompatActivity() {

    /**
     * Replaced by the server's list on a successful reply. Spinner positions index into it
     * directly, with no "all" entry at position 0.
     */
    private var childrenList = ArrayList<StudentModel>()
    /**
     * Backing list of TeachersListAdapter, cleared and refilled for each child.
     */
    private val teachers = ArrayList<TeacherModel>()
    private lateinit var mAdapter: TeachersListAdapter
    /**
     * Null until the spinner reports a child.
     */
    private var selected_student: StudentModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teachers_list_parent_chat)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }

        mAdapter = TeachersListAdapter(teachers, object : TeachersListAdapter.OnListClickListener {
            override fun onListClick(item: TeacherModel) {
                // Without a chosen child there is nothing to send as "studentdata", so the tap is
                // ignored.
                val student = selected_student ?: return
                val intent = Intent(this@TeachersListParentChatActivity, ChatsActivty::class.java)
                // This picker sends the extras "teacher" and "studentdata", where the admin picker
                // sends "staff".
                intent.putExtra("teacher", item as Serializable)
                intent.putExtra("studentdata", student as Serializable)
                startActivity(intent)
                // RESULT_OK reaches a caller that started this for a result. finish removes the
                // picker, so Back from the chat does not return here.
                setResult(RESULT_OK)
                finish()
            }
        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = mAdapter
        getChildren()
    }

    private fun getChildren() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val apiService = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiService.getChildren().enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>, response: Response<APIInterface.Model.ParentStudentListResult>) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val result = response.body()
                if (!response.isSuccessful || result == null || !result.success) return
                // An empty list leaves the spinner with no entries, so no selection is reported
                // and no teachers are fetched.
                childrenList = result.data
                val spinner = findViewById<AppCompatSpinner>(R.id.appCompatSpinnerStudent)
                spinner.adapter = ArrayAdapter(this@TeachersListParentChatActivity,
                    android.R.layout.simple_spinner_dropdown_item, childrenList.map { it.student_name })
                // When the spinner reports its initial selection, position 0 differs from the null
                // selected_student. The first child's teachers therefore load without a tap.
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                        // == calls StudentModel's equals; picking the same child again skips the
                        // reload.
                        if (selected_student == childrenList[position]) return
                        selected_student = childrenList[position]
                        getTeachers(childrenList[position].id)
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toasty.error(this@TeachersListParentChatActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    private fun getTeachers(student_id: Int) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Clearing before the request removes the previous child's teachers at once, rather than
        // when the reply arrives.
        teachers.clear()
        mAdapter.notifyDataSetChanged()
        val apiService = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        apiService.getTeacherList(student_id).enqueue(object : Callback<APIInterface.Model.TeacherListResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherListResult>, response: Response<APIInterface.Model.TeacherListResult>) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val result = response.body()
                if (response.isSuccessful && result != null && result.success) {
                    // A failed status or success false leaves the list empty and shows no message.
                    teachers.addAll(result.data)
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherListResult>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // selected_student stays set after a failure, so picking the same child again does
                // not retry; picking another child does.
                Toasty.error(this@TeachersListParentChatActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }
}
