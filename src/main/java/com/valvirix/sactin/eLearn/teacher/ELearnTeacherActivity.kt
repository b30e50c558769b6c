/*
 * Loads the subjects the signed-in teacher takes from the API and builds one tab per subject. Each
 * tab is an OnlineClassesTeacherFragment given its subject under the argument key
 * "selected_subject". The floating button opens AddOnlineClassActivity for a result; when that
 * comes back OK with a "create_status" extra, the subject list is fetched again and the tabs are
 * rebuilt. Each successful fetch replaces subjectList rather than merging into it, so setUpTabs
 * shows the latest response.
 */
package com.valvirix.sactin.eLearn.teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// The teacher's e-learning home: a tab per subject the teacher takes (its online classes), and a new class.
class ELearnTeacherActivity : AppCompatActivity() {
    /**
     * Request code that ties onActivityResult back to the add-class screen; results for any other
     * request code are ignored there.
     */
    val REQ_CODE = 123
    var subjectList = ArrayList<SubjectModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elearn_teacher)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<FloatingActionButton>(R.id.fabNewClass).setOnClickListener {
            startActivityForResult(Intent(this, AddOnlineClassActivity::class.java), REQ_CODE)
        }
        getTeacherSubjects()
    }

    private fun getTeacherSubjects() {
        // Hides the empty message before each fetch so an earlier empty result does not linger;
        // setUpTabs shows it again if the new list is empty.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val api = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        api.getTeacherSubjectList().enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                if (response.isSuccessful) {
                    // The body is assumed non-null on success, and its whole list replaces the old
                    // one.
                    subjectList = response.body()!!.data
                    setUpTabs()
                } else {
                    Toasty.error(this@ELearnTeacherActivity, "Something Went Wrong", Toasty.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                Toasty.error(this@ELearnTeacherActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    private fun setUpTabs() {
        // An empty list still gets an empty adapter, which clears tabs from an earlier load.
        if (subjectList.isEmpty()) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        val adapter = CustomViewPagerAdapter(supportFragmentManager)
        for (subject in subjectList) {
            val fragment = OnlineClassesTeacherFragment()
            fragment.arguments = Bundle().apply { putSerializable("selected_subject", subject) }
            // Tab title example: subject "Maths", class "8" and division "B" give "Maths (8 B)".
            adapter.addFragment(fragment, subject.subject_name + " (" + subject.class_name + " " + subject.division_name + ")")
        }
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or a plain OK without the create_status extra, leaves the tabs as
        // they are.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK && data?.hasExtra("create_status") == true) {
            getTeacherSubjects()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
