package com.valvirix.sactin.Chat

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// New chat of a teacher: picks a student (searchable, paged) and opens the chat with the student's parent
class StudentsListTeacherChatActivity : AppCompatActivity() {

    private lateinit var mAdapter: ChooseChildrenAdapter
    var isLoading = false
    var isLastPage = false
    var current_page = 1
    var mSearchQuery = ""
    private var api_call: Call<APIInterface.Model.GetStudentsResult>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_students_list_teacher_chat)
        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }

        val listener = object : ChooseChildrenActivity.OnListClickListener {
            override fun onListClick(item: StudentModel) {
                val intent = Intent(this@StudentsListTeacherChatActivity, ChatsActivty::class.java)
                intent.putExtra("parent", item as Serializable)
                startActivity(intent)
                setResult(RESULT_OK)
                finish()
            }
        }
        mAdapter = ChooseChildrenAdapter(listener)
        val layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = this@StudentsListTeacherChatActivity.isLastPage
            override fun isLoading(): Boolean = this@StudentsListTeacherChatActivity.isLoading
            override fun loadMoreItems() {
                this@StudentsListTeacherChatActivity.isLoading = true
                current_page++
                getStudents()
            }
        })

        findViewById<EditText>(R.id.editTextSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s.toString().trim()
                if (text == mSearchQuery || (text.length in 1..2)) return
                mSearchQuery = text
                api_call?.cancel()
                mAdapter.clearData()
                isLastPage = false
                current_page = 1
                getStudents()
            }
        })
        getStudents()
    }

    private fun getStudents() {
        isLoading = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        val apiService = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        api_call = apiService.getStudentList(current_page, mSearchQuery, "", "")
        api_call?.enqueue(object : Callback<APIInterface.Model.GetStudentsResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetStudentsResult>, response: Response<APIInterface.Model.GetStudentsResult>) {
                isLoading = false
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                val result = response.body()
                if (response.isSuccessful && result != null && result.success) {
                    val page = result.data
                    if (page.current_page == page.last_page || page.data.size < page.page_count) {
                        isLastPage = true
                        mAdapter.setHasLoading(false)
                    } else {
                        mAdapter.setHasLoading(true)
                    }
                    mAdapter.addData(page.data)
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetStudentsResult>, t: Throwable) {
                isLoading = false
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (!call.isCanceled) {
                    Toasty.error(this@StudentsListTeacherChatActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }
        })
    }
}
