/*
 * Shows the subject marks of one exam for one student and offers a PDF progress report for
 * download. onCreate reads the "examtype" and "student_id" extras that ExamTypesFragment puts in
 * the intent, sets the toolbar title and calls getExamMarks. That call's callback replaces
 * marksList and rebuilds the adapter through setupRecyclerView. The download menu item builds a
 * report URL from the student id and exam type id and hands it to DownloadActivity.
 */
package com.valvirix.sactin.Exam.Student

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.DownloadActivity

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MarkDetailsActivity : AppCompatActivity() {

    lateinit var mAdapter: MarksAdapter
    var marksList: ArrayList<MarksModel> = ArrayList()
    /**
     * Defaults to 0 when the intent has no "student_id" extra. Both the marks request and the
     * report URL use it.
     */
    var student_id = 0

    lateinit var examType: ExamTypeModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_details)
        setSupportActionBar(findViewById(R.id.toolbarLayout))

        // The cast needs a serializable ExamTypeModel under "examtype". The marks request gets its
        // exam_id, while the report URL uses its exam_type_id.
        examType = intent.getSerializableExtra("examtype") as ExamTypeModel
        student_id = intent.getIntExtra("student_id", 0)
        findViewById<Toolbar>(R.id.toolbarLayout).title = examType.exam_title
        getExamMarks(examType.exam_id, student_id)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar's up arrow works the same as the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed();
            return true
        } else if (R.id.action_download == item.itemId) {
            // For example, student 12 and exam type 3 give BASE_URL +
            // "/api/auth/get-progress-report/12/3".
            val url = APIClient.BASE_URL + "/api/auth/get-progress-report" + '/' + student_id + '/' + examType.exam_type_id
            downloadAttachment(url, examType.exam_title)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupRecyclerView() {

        // Rows are not clickable yet
        val mListener = object : OnListClickListener {
            override fun onListClick(item: MarksModel) {
            }
        }

        // When there are no marks the no-data text is shown, and getExamMarks hides it again
        // before each request.
        if (marksList.size == 0) {
            findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        }
        mAdapter = MarksAdapter(marksList, mListener)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    private fun getExamMarks(type_id: Int, student_id: Int) {
        // Puts the screen into a loading state: the spinner is shown and the no-data and
        // no-network views are hidden.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        findViewById<View>(R.id.layout_no_network).visibility = View.GONE

        // The list is emptied before the request, so an unsuccessful response reaches
        // setupRecyclerView with no rows and shows the no-data text.
        marksList.clear()

        val client = APIClient.getInstance()!!.getClient(this)!!

        client.create(APIInterface::class.java).getExamMarks(type_id, student_id).enqueue(object :
            Callback<APIInterface.Model.GetMarksResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetMarksResult>,
                response: Response<APIInterface.Model.GetMarksResult>
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (response.isSuccessful) {

                    marksList = response.body()?.data ?: throw NullPointerException()
                }
                setupRecyclerView()
            }

            // On a network failure the spinner is hidden and the no-network layout is shown, and
            // no adapter is built.
            override fun onFailure(call: Call<APIInterface.Model.GetMarksResult>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                call.cancel()
            }
        })
    }


    /**
     * The click callback type that MarksAdapter takes for its rows.
     */
    interface OnListClickListener {
        fun onListClick(item: MarksModel)
    }

    private fun downloadAttachment(url : String, exam_name: String){
        val intent = Intent(this, DownloadActivity::class.java)
        intent.putExtra("url", url)
        // The current time in milliseconds makes each saved file name different. For example, an
        // exam titled "Term 1" gives "Term 1-<millis>.pdf".
        intent.putExtra("filename", exam_name + "-" + System.currentTimeMillis() + ".pdf" )
        intent.putExtra("mime", "application/pdf")
        intent.putExtra("download_from_api", true)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the menu that holds action_download, which onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.menu_download, menu)
        return super.onCreateOptionsMenu(menu)
    }

}
