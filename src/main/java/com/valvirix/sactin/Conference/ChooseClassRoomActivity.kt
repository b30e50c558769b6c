/*
 * Lists the teacher's subjects from the server and lets the teacher open a classroom conference
 * for one of them. getTeacherSubjects runs on create and on each swipe refresh. It clears the
 * list, fetches the subjects and rebuilds the RecyclerView through setupRecyclerView. Tapping
 * "take class" on a row first checks audio and camera permissions. When both are granted,
 * getRoomID fetches the room for that class and division behind a blocking dialog, adds the
 * returned students as members, and opens SactinMeetWebActivity. onActivityResult passes a success
 * result back to this screen's caller.
 */
package com.valvirix.sactin.Conference

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_choose_class_room.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ChooseClassRoomActivity : AppCompatActivity()  {
    lateinit var mAdapter: ClassRoomsAdapter
    var mview: View? = null
    /**
     * Replaced by the response list after a successful fetch, not filled in place. That is why
     * setupRecyclerView builds a new adapter around the current list each time.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_class_room)
        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener {
            getTeacherSubjects()
        }
        // A new instance always starts with an empty list, so this fetch runs on every onCreate,
        // including after the activity is recreated.
        if(subjectList.size==0) {
            getTeacherSubjects()
        }
    }



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's home arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return false
    }

    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
        fun onTakeClassClicked( item: SubjectModel)
    }

    private fun setupRecyclerView()
    {
        // Row taps do nothing here; only the take-class button acts. If either permission is
        // missing, the system prompt appears and this tap is dropped, so the teacher must tap
        // again after granting.
        val listener: OnListClickListener = object : OnListClickListener {
            override fun onListClick(item: SubjectModel) {

            }

            override fun onTakeClassClicked(item: SubjectModel) {
                if (checkRecordAndCameraPermision())
                {
                   getRoomID(item)
                }
            }
        }

        // getTeacherSubjects hides the no-data label before each fetch. It reappears only here,
        // when the fetched list is empty.
        if(subjectList.size==0)
        {
            val textViewNoData=findViewById<TextView>(R.id.textViewNoData)
            textViewNoData.visibility=View.VISIBLE
        }
        mAdapter = ClassRoomsAdapter( subjectList,listener)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = mAdapter
    }

    private fun getTeacherSubjects() {
        // The isRefreshing spinner is also turned on for the first load, not just for swipes.
        swipeRefreshLayout.isRefreshing = true
        val textViewNoData=findViewById<TextView>(R.id.textViewNoData)
        textViewNoData.visibility=View.GONE
        // The existing adapter holds this same list object, so clearing it and notifying empties
        // the visible rows at once. The isInitialized guard is needed because the adapter exists
        // only after the first response.
        subjectList.clear()
        if (::mAdapter.isInitialized) mAdapter.notifyDataSetChanged()
        val apiClient = APIClient.getInstance()!!
        val retrofit: Retrofit = apiClient.getClient(this)!!
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.getTeacherSubjectList()
        call.enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                swipeRefreshLayout.isRefreshing = false
                if (response.isSuccessful) {
                    // On a non-successful HTTP status, subjectList stays as the cleared empty
                    // list, so setupRecyclerView shows the no-data label.
                    subjectList = response.body()!!.data
                }
                setupRecyclerView()
            }

            // On a network failure setupRecyclerView is not called. The list stays cleared and the
            // no-data label stays hidden.
            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                swipeRefreshLayout.isRefreshing = false
                Toasty.error(this@ChooseClassRoomActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    private fun getRoomID(item: SubjectModel) {
        val context: Context =this
        val builder = AlertDialog.Builder(context)
        // The dialog cannot be cancelled, which blocks further taps until onResponse or onFailure
        // dismisses it.
        builder.setCancelable(false)
        val layoutInflater = layoutInflater
        @SuppressLint("InflateParams") val dialogView = layoutInflater.inflate(R.layout.layout_progress_dialog, null)
        val textViewMessage = dialogView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewMessage)
        textViewMessage.text = "Please Wait"
        builder.setView(dialogView)
        val dialog: AlertDialog = builder.create()
        dialog.show()

        val apiClient = APIClient.getInstance()!!
        val retrofit: Retrofit = apiClient.getClient(context)!!
        val api: APIInterface = retrofit.create(APIInterface::class.java)
        // The room is looked up by the class_id and division_id of the chosen subject.
        val call: Call<APIInterface.Model.GetConferenceRoomResult> = api.getConferenceRooms(item.class_id,item.division_id)
        call.enqueue(object : Callback<APIInterface.Model.GetConferenceRoomResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetConferenceRoomResult>, response: Response<APIInterface.Model.GetConferenceRoomResult>) {
                dialog.dismiss()
                if (response.isSuccessful) {
                    val intent = Intent(this@ChooseClassRoomActivity, SactinMeetWebActivity::class.java)
                    val conference = response.body()!!.conference
                    // The member list is rebuilt from the response's students, one
                    // ConferenceMemberModel (id, name, photo) per student. Three students give
                    // three members.
                    conference.memebers = ArrayList()
                    for (model in response.body()!!.students) {
                        conference.memebers.add(ConferenceMemberModel(model.id, model.student_name, model.photo))
                    }
                    // The meet screen reads the conference from the "conference_details" extra and
                    // its kind from "conference_type".
                    intent.putExtra("conference_details", conference)
                    intent.putExtra("conference_type",MyConferenceManager.TYPE_CLASSROOM)
                    startActivity(intent)

                } else {
                    // Any non-2xx status, such as 404, is reported as no room found.
                    Toasty.error(this@ChooseClassRoomActivity, "No Room Found", Toasty.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetConferenceRoomResult>, t: Throwable) {
                // findViewById returns null if the layout has no such button, and the ?. then
                // skips it.
                val button = findViewById<Button>(R.id.buttonMyClassroom)
                button?.isEnabled = true
                dialog.dismiss()
                Toasty.error(this@ChooseClassRoomActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
            }
        })
    }

    private fun checkRecordAndCameraPermision(): Boolean {
        return if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            val permission: Array<String> = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
            // Request code 0. The user's answer is delivered to onRequestPermissionsResult, not
            // onActivityResult.
            ActivityCompat.requestPermissions(this, permission, 0)
            false
        }
    }
    /**
     * Only a result with this request code and RESULT_OK closes this screen.
     */
    val REQ_CODE=123
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==REQ_CODE&&resultCode== Activity.RESULT_OK)
        {
            // Reports "create_status" = "success" to whichever activity started this one, then
            // finishes.
            val returnIntent = Intent()
            returnIntent.putExtra("create_status", "success")
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
    }


}
