/*
 * Fetches the children list through getChildren, then builds one ExamTypesFragment per child and
 * shows them as tabs titled with each child's capitalised name. Each fragment gets its child as
 * the "selected_student" argument. The pager and tabs are set up only after the reply arrives, and
 * the progress bar shows until then. An error status or network failure leaves the pager without
 * an adapter and shows a toast.
 */
package com.valvirix.sactin.Exam.Student

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A parent's view of marks: one tab of exam types per child
class ExamMarksActivity : AppCompatActivity() {

    /**
     * Replaced wholesale by the server's list; its order is the tab order.
     */
    var childrenList: ArrayList<StudentModel> = ArrayList()
    /**
     * Assigned only in setTabwithChildren, so reading it before the children arrive throws.
     */
    lateinit var viewpagerAdapter: CustomViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_marks)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        toolbar.title = "Marks"
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        getParentChildren()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            // The toolbar's up arrow acts like the back button and closes this activity.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setTabwithChildren() {
        viewpagerAdapter = CustomViewPagerAdapter(supportFragmentManager)
        for (child: StudentModel in childrenList) {
            val fragment = ExamTypesFragment()
            val bundle = Bundle()
            bundle.putSerializable("selected_student", child)
            fragment.arguments = bundle
            // The capitalised name is both the tab label and the pager page title.
            viewpagerAdapter.addFragment(fragment, SMSUtils.CapitaliseFirst(child.student_name))
        }
        findViewById<ViewPager>(R.id.viewPager).adapter = viewpagerAdapter
        // Keeps up to 10 pages alive on each side of the current one, so with up to 11 children no
        // child's fragment is torn down while swiping.
        findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 10
        // setupWithViewPager reads its titles from the adapter, so the tabs are linked only after
        // the adapter is set.
        findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    private fun getParentChildren() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java).getChildren()
            .enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
                override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>,
                                        response: Response<APIInterface.Model.ParentStudentListResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    if (response.isSuccessful) {
                        // An empty list gives a pager with no pages and no tabs.
                        childrenList = response.body()!!.data
                        setTabwithChildren()
                    } else {
                        Toasty.error(this@ExamMarksActivity, "Something went wrong please try again later", Toast.LENGTH_SHORT, true).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    Toasty.error(this@ExamMarksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                    call.cancel()
                }
            })
    }
}
