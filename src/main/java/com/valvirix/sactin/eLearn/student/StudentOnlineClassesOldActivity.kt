/*
 * Loads all online classes of the student passed as selected_student and lists them; tapping a
 * class opens a player screen. onCreate reads the student, sets up the list and starts the first
 * load. getClasses runs again on every swipe refresh and builds a new adapter over each response.
 * The tapped class and the student go to the player as the extras "class" and "student". The
 * player screen is chosen on each tap from the class's link and a stored preference.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// A child's previous online classes, all subjects.
class StudentOnlineClassesOldActivity : AppCompatActivity() {
    /**
     * Click callback given to OnlineClassesStudentOldAdapter; implemented inline in getClasses.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
    }

    /**
     * Set from the intent in onCreate before any load; each request uses its id, and each launch
     * passes the object.
     */
    lateinit var selected_student: StudentModel
    /**
     * Replaced, not appended, on each response, so a refresh shows only the latest result.
     */
    var mValues = ArrayList<OnlineClassModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_online_classes_old)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The cast fails if the extra is missing or isn't a StudentModel.
        selected_student = intent.getSerializableExtra("selected_student") as StudentModel
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener { getClasses() }
        getClasses()
    }

    private fun getClasses() {
        // The spinner turns on for the first load and for refreshes, and both callbacks turn it
        // off.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        // The empty message is hidden while loading and shown again only for an empty result.
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val api = APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
        api.getOnlineClassesStudent(selected_student.id).enqueue(object : Callback<APIInterface.Model.GetOnlineClassResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetOnlineClassResult>, response: Response<APIInterface.Model.GetOnlineClassResult>) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                // A non-2xx reply is shown as an empty list with the no-data text, not as an
                // error.
                mValues = if (response.isSuccessful) response.body()!!.data else ArrayList()
                if (mValues.size == 0) findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).adapter = OnlineClassesStudentOldAdapter(mValues, object : OnListClickListener {
                    override fun onListClick(item: OnlineClassModel) {
                        // A class with no stored link counts as live.
                        val live = item.online_class_link.isNullOrEmpty()
                        // enablewebrtc defaults to false, so without that setting every class
                        // opens in OnlineClassPlayerNewActivity.
                        val webrtc = PreferenceManager.getDefaultSharedPreferences(this@StudentOnlineClassesOldActivity).getBoolean("enablewebrtc", false)
                        // Only a live class with WebRTC enabled opens the WebRTC player. An empty
                        // link with the setting on gives the WebRTC player; a stored link gives
                        // the regular player whatever the setting.
                        val intent = Intent(this@StudentOnlineClassesOldActivity,
                            if (live && webrtc) OnlineClassWebrtcPlayerActivity::class.java else OnlineClassPlayerNewActivity::class.java)
                        intent.putExtra("student", selected_student)
                        intent.putExtra("class", item)
                        startActivity(intent)
                    }
                })
            }

            override fun onFailure(call: Call<APIInterface.Model.GetOnlineClassResult>, t: Throwable) {
                // A failed call keeps the previous list and adapter and only shows a toast.
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                Toasty.error(this@StudentOnlineClassesOldActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
