/*
 * Decides which child's homework to show and hosts StudentHomeworksFragment for that child. The
 * child comes from the childrenList extra when it is present and non-empty. Otherwise the parent's
 * children are fetched from the API. In both cases the child whose id equals student_id wins, with
 * the first child as the fallback. showStudent then sets the toolbar subtitle and replaces the
 * container with a fresh fragment that carries the child as selected_student.
 */
package com.valvirix.sactin.Homework.Student

import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Hosts StudentHomeworksFragment for one child: extras "childrenList" + "student_id" (parent home),
// or none (a notification): then the parent's first child.
class StudentHomeworksActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_homeworks)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        // On recreation the fragment manager restores the fragment already in the container, so no
        // child is looked up and no new fragment is added.
        if (savedInstanceState != null) return
        @Suppress("UNCHECKED_CAST")
        val children = intent.getSerializableExtra("childrenList") as? ArrayList<StudentModel>
        // -1 when the extra is absent, which only matches a child whose id is -1, so the first
        // child is normally used.
        val studentId = intent.getIntExtra("student_id", -1)
        if (children != null && children.isNotEmpty()) {
            // Example: children with ids 5 and 8 and a student_id of 8 pick the second child; a
            // student_id of 3 picks the first.
            showStudent(children.firstOrNull { it.id == studentId } ?: children[0])
        } else {
            val apiInterface = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
            apiInterface.getChildren().enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
                override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>, response: Response<APIInterface.Model.ParentStudentListResult>) {
                    val list = response.body()?.data
                    // An unsuccessful reply or an empty child list shows nothing and gives no
                    // message, leaving the container empty.
                    if (response.isSuccessful && !list.isNullOrEmpty()) showStudent(list.firstOrNull { it.id == studentId } ?: list[0])
                }

                override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                    Toasty.error(this@StudentHomeworksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
        }
    }

    private fun showStudent(student: StudentModel) {
        findViewById<Toolbar>(R.id.toolbarLayout).subtitle = student.student_name
        val fragment = StudentHomeworksFragment.newInstance()
        fragment.arguments = Bundle().apply { putSerializable("selected_student", student) }
        // commitAllowingStateLoss lets the transaction run even when the API reply arrives after
        // the activity has saved its state.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return true
    }
}
