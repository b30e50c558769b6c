/*
 * Shows a teacher's online classes fetched from the server and handles the actions on them: ending
 * or watching a live session, deleting a class, and sharing a class to another subject and
 * division. Every server call goes through a Retrofit interface from APIClient and is enqueued
 * asynchronously. The callbacks hide progress views, show toasts and, on success, call getClasses
 * to reload the list. mValues holds the list rows, and subjectList backs the share dialog's
 * spinner. The dialog fields keep the most recently shown dialog so callbacks can dismiss it.
 * Sharing runs showShareDialog, then getTeacherSubjects and setupSpinner, then Done builds a model
 * and calls shareOnlineClass.
 */
package com.valvirix.sactin.eLearn.teacher

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.preference.PreferenceManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.CreateOnlineClassResult
import com.valvirix.sactin.Api.APIInterface.Model.DeleteOnlineClassResult
import com.valvirix.sactin.Api.APIInterface.Model.ShareOnlineClassResult
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity
import com.valvirix.sactin.eLearn.student.OnlineClassWebrtcPlayerActivity

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_online_classes.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassListTeacherActivity : AppCompatActivity() {
    /**
     * Request code for AddOnlineClassActivity; onActivityResult reloads only for results carrying
     * this code.
     */
    val REQ_CODE = 123
    /**
     * Rows shown in the list. getClasses and the swipe refresh clear it, and deleteOnlineClass
     * removes by position, so indices here must match adapter positions.
     */
    var mValues = ArrayList<OnlineClassModel>()
    /**
     * Filled by getTeacherSubjects. Entry i appears at spinner position i + 1 because setupSpinner
     * puts a placeholder at position 0.
     */
    var subjectList = ArrayList<SubjectModel>()

    var mAdapter: OnlineClassesTeacherAdapter? = null

    /**
     * Most recently opened share dialog; a successful share dismisses it. Opening another share
     * dialog overwrites the reference.
     */
    var ShareAlertDialog: AlertDialog? = null

    var selected_student_id = -1
    var appCompatSpinnerSubject: AppCompatSpinner? = null

    /**
     * Progress view inside the end-live dialog, shown while updateAfterLiveStopped is in flight;
     * each new end-live dialog replaces it.
     */
    private var dialogProgress: ProgressBar? = null

    private var buttonEndLive: Button? = null
    /**
     * Kept so the success callback of updateAfterLiveStopped can close the dialog that started it.
     */
    private var mDialogEndLive: AlertDialog? = null

    var listener: OnListClickListener? = null

    /**
     * Callbacks for a list row: a plain row click, and a "more" click that also passes the row
     * position and its ImageView.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
        fun onMoreClicked(item: OnlineClassModel, pos: Int, imageView: ImageView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_classes)
        setSupportActionBar(toolbarLayout)

        // Clearing and notifying before the fetch removes stale rows while loading; getClasses
        // clears mValues again itself.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mValues.clear()
                mAdapter?.notifyDataSetChanged()
                getClasses()
            }

        })

        getClasses()

        // Started for a result so onActivityResult can reload the list after a class is created.
        layout_new_class.setOnClickListener {
            val i = Intent(this@OnlineClassListTeacherActivity, AddOnlineClassActivity::class.java)
            startActivityForResult(i, REQ_CODE)
        }
    }

    /**
     * Shows a dialog with two actions. "End live" sends the class update through
     * updateAfterLiveStopped. "Watch" closes the dialog and opens a player for the class.
     */
    fun showEndLiveDialog(mClass: OnlineClassModel) {
        val dialogBuilder = AlertDialog.Builder(this@OnlineClassListTeacherActivity)
        val dialogView = LayoutInflater.from(this@OnlineClassListTeacherActivity)
                .inflate(R.layout.dialog_end_live_session, null)

        mDialogEndLive = dialogBuilder.setView(dialogView).show()

        dialogProgress = dialogView.findViewById(R.id.progressBar)

        buttonEndLive=dialogView.findViewById(R.id.buttonEndLive)
        // Disabling the button blocks duplicate update requests while one is in flight; both
        // callbacks re-enable it.
        buttonEndLive?.setOnClickListener {
            buttonEndLive?.isEnabled = false
            updateAfterLiveStopped(mClass)
        }

        dialogView.findViewById<Button>(R.id.buttonWatch).setOnClickListener {
            mDialogEndLive?.dismiss()
            val prefs = PreferenceManager.getDefaultSharedPreferences(this@OnlineClassListTeacherActivity)
            // With the preference unset the default is false, so the non-WebRTC player is
            // launched.
            val enable_webrtc = prefs.getBoolean("enablewebrtc", false)
            val intent: Intent
            if (enable_webrtc) {
                intent = Intent(this@OnlineClassListTeacherActivity, OnlineClassWebrtcPlayerActivity::class.java)
            } else {
                intent = Intent(this@OnlineClassListTeacherActivity, OnlineClassPlayerNewActivity::class.java)
            }

            // The player receives the whole class model under the key "class".
            intent.putExtra("class", mClass)
            startActivity(intent)
        }
    }

    /**
     * Sends the class back through upDateOnlineClass with the recording name built from the class
     * code, e.g. code "abc12" gives "abc12.mp4". The other fields are passed unchanged from the
     * model.
     */
    fun updateAfterLiveStopped(mClass: OnlineClassModel) {
        dialogProgress?.visibility = View.VISIBLE
        // Null or empty times become "" on the passed model itself, so the !! on the times below
        // cannot throw.
        if(mClass.online_class_etime.isNullOrEmpty()){
            mClass.online_class_etime=""
        }
        if(mClass.online_class_stime.isNullOrEmpty()){
            mClass.online_class_stime=""
        }
        val apiInterface = APIClient.getInstance()!!.getClient(this@OnlineClassListTeacherActivity)!!
                .create(APIInterface::class.java)
        val c = apiInterface.upDateOnlineClass(mClass.id,mClass.int_teacher_subject_id,mClass.int_class_division_id,mClass.online_class_code+".mp4",
                mClass.online_class_stime!!,mClass.online_class_etime!!,mClass.online_class_topic,mClass.online_class_description,mClass.is_published)
        c.enqueue(object : Callback<CreateOnlineClassResult> {
            override fun onResponse(
                call: Call<CreateOnlineClassResult>,
                response: Response<CreateOnlineClassResult>
            ) {
                // Re-enabled and hidden for every response code, so the teacher can retry from the
                // same dialog.
                buttonEndLive?.isEnabled=true
                dialogProgress?.visibility = View.GONE
                // Only success closes the dialog and reloads. HTTP 500 gets its own message, and
                // any other failure code shows a generic one while the dialog stays open.
                if (response.isSuccessful) {
                    mDialogEndLive?.dismiss()
                    getClasses()
                }else if (response.code() == 500) {
                    Toasty.error(
                        this@OnlineClassListTeacherActivity,
                        "Server Error! Please Try again Later",
                        Toast.LENGTH_SHORT,
                        true
                    ).show();
                } else {
                    Toasty.error(
                        this@OnlineClassListTeacherActivity,
                        "Something Went Wrong",
                        Toast.LENGTH_SHORT,
                        true
                    ).show();
                }
            }

            override fun onFailure(call: Call<CreateOnlineClassResult>, t: Throwable) {
                buttonEndLive?.isEnabled=true
                dialogProgress?.visibility = View.GONE
                Log.e("Upload error:", t.message)
                Toasty.error(
                    this@OnlineClassListTeacherActivity, R.string.no_network_message,
                    Toast.LENGTH_SHORT, true
                ).show()
            }

        })
    }

    /**
     * Clears the rows, hides the no-data text and starts the refresh indicator before the request.
     * The response is handled by GetClassesCallback, which receives this activity.
     */
    private fun getClasses() {
        mValues.clear()
        textViewNoData.visibility = View.GONE
        swipeRefreshLayout.isRefreshing = true
        val apiInterface = APIClient.getInstance()!!.getClient(this@OnlineClassListTeacherActivity)!!.create(APIInterface::class.java)
        val c = apiInterface.getOnlineClasses()
        c.enqueue(GetClassesCallback(this))
    }

    fun deleteOnlineClass(item: OnlineClassModel, pos: Int) {
        progressBar?.visibility = View.VISIBLE
        // Builds the interface from getCacheClient, while the other calls in this class use
        // getClient.
        val apiInterface = APIClient.getInstance()!!.getCacheClient(this@OnlineClassListTeacherActivity)!!.create(APIInterface::class.java)
        val c = apiInterface.deleteOnlineClass(item.id)
        c.enqueue(object : Callback<DeleteOnlineClassResult> {
            override fun onResponse(
                call: Call<DeleteOnlineClassResult>,
                response: Response<DeleteOnlineClassResult>
            ) {
                progressBar?.visibility = View.GONE
                if (response.isSuccessful) {
                    // Success assumes a non-null body; the server's message is shown as is.
                    Toasty.success(
                        this@OnlineClassListTeacherActivity,
                        response.body()!!.message,
                        android.widget.Toast.LENGTH_SHORT,
                        true
                    ).show()
                    // pos is the index captured when the confirm dialog opened. It must still be
                    // this item's index in mValues when the response arrives.
                    mValues.removeAt(pos)
                    mAdapter?.notifyItemRemoved(pos);
                } else {
                    Toasty.error(
                        this@OnlineClassListTeacherActivity,
                        "Failed To Delete !",
                        android.widget.Toast.LENGTH_SHORT,
                        true
                    ).show()
                }
            }

            override fun onFailure(call: Call<DeleteOnlineClassResult>, t: Throwable) {
                // The request is cancelled, the progress view hidden and a network error shown;
                // the list is left unchanged.
                call.cancel()
                progressBar?.visibility = View.GONE
                Toasty.error(
                    this@OnlineClassListTeacherActivity,
                    R.string.no_network_message,
                    android.widget.Toast.LENGTH_SHORT,
                    true
                ).show()
            }
        })
    }

    /**
     * Null link and times are sent as "", but the class code must be non-null because of the !!.
     * On success the list reloads and the share dialog closes. On failure the dialog stays open
     * for another try.
     */
    fun shareOnlineClass(item: OnlineClassModel) {
        progressBar.visibility = View.VISIBLE
        val apiInterface = APIClient.getInstance()!!.getClient(this@OnlineClassListTeacherActivity)!!.create(APIInterface::class.java)
        val c = apiInterface.shareOnlineClass(
                item.int_teacher_subject_id, item.int_class_division_id,
                item.online_class_link.orEmpty(), item.online_class_code!!, item.online_class_topic,
                item.online_class_description, item.online_class_stime.orEmpty(), item.online_class_etime.orEmpty()
        )
        c.enqueue(object : Callback<ShareOnlineClassResult> {
            override fun onResponse(
                call: Call<ShareOnlineClassResult>,
                response: Response<ShareOnlineClassResult>
            ) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    Toasty.success(
                        this@OnlineClassListTeacherActivity,
                        response.body()!!.message,
                        android.widget.Toast.LENGTH_SHORT,
                        true
                    ).show()
                    getClasses()
                    ShareAlertDialog?.dismiss()
                } else {
                    Toasty.error(
                        this@OnlineClassListTeacherActivity,
                        "Failed To Share !",
                        android.widget.Toast.LENGTH_SHORT,
                        true
                    ).show()
                }
            }

            override fun onFailure(call: Call<ShareOnlineClassResult>, t: Throwable) {
                call.cancel()
                progressBar.visibility = View.GONE
                Toasty.error(
                    this@OnlineClassListTeacherActivity,
                    R.string.no_network_message,
                    android.widget.Toast.LENGTH_SHORT,
                    true
                ).show()
            }
        })
    }

    /**
     * Uses the framework AlertDialog builder. Only the positive button starts the delete; cancel
     * just dismisses.
     */
    fun showDeleteConfirmDialog(item: OnlineClassModel, pos: Int) {
        android.app.AlertDialog.Builder(this@OnlineClassListTeacherActivity)
                .setMessage("Are sure to delete this class ? \n " + item.online_class_topic)
                .setPositiveButton(
                        android.R.string.yes,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface?, i: Int) {
                                deleteOnlineClass(item, pos)
                            }
                        })
                .setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
                .show()
    }

    fun showShareDialog(item: OnlineClassModel, pos: Int) {
        val dialogBuilder = AlertDialog.Builder(this@OnlineClassListTeacherActivity)
        val dialogView = LayoutInflater.from(this@OnlineClassListTeacherActivity)
                .inflate(R.layout.dialog_share_online_class, null)

        // show() returns the dialog, which is stored so shareOnlineClass can dismiss it after
        // success.
        ShareAlertDialog = dialogBuilder.setView(dialogView).show()

        appCompatSpinnerSubject = dialogView.findViewById(com.valvirix.sactin.depaulnh.R.id.appCompatSpinnerSubject)
        // Subjects are requested after the spinner is found, because setupSpinner attaches the
        // adapter to appCompatSpinnerSubject. Until the response arrives the spinner has no items.
        getTeacherSubjects()

        val buttonDone = dialogView.findViewById<Button>(R.id.buttonDone)
        buttonDone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Covers both the placeholder at position 0 and an empty spinner with no adapter,
                // whose selected position is -1.
                if (appCompatSpinnerSubject!!.selectedItemPosition <= 0) {
                    Toast.makeText(
                            this@OnlineClassListTeacherActivity, "Please Choose a Subject !",
                            Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // spinner position 0 is the placeholder entry
                    val selectedSubject = subjectList[appCompatSpinnerSubject!!.selectedItemPosition - 1]
                    // Example: spinner position 3 selects subjectList[2].
                    val classDivisionId = selectedSubject.class_division_id
                    val className = selectedSubject.class_name
                    val classDivisionName = selectedSubject.division_name
                    val subjectName = selectedSubject.subject_name
                    val teacherSubjectId = selectedSubject.teacher_subject_id

                    val onlineClassTitle = item.online_class_topic
                    val onlineClassDescription = item.online_class_description
                    val onlineClassLink = item.online_class_link
                    val teacherUserId = item.teacher_user_id
                    val onlineClassCode = item.online_class_code

                    // The new class takes its division, subject and names from the chosen subject.
                    // Topic, description, link, code and teacher come from the original item. The
                    // id is 0 and the times are null, which shareOnlineClass sends as "".
                    val model = OnlineClassModel(
                            0, onlineClassCode, classDivisionId, teacherSubjectId,
                            onlineClassTitle, onlineClassLink, null, null, onlineClassDescription,
                            0, null, null, className, classDivisionName, subjectName, null, teacherUserId,
                            null, 0, 0, 0, 0, 0
                    )
                    shareOnlineClass(model)
                }
            }

        })
    }

    /**
     * Builds the spinner labels with one more slot than there are subjects. Slot 0 holds the
     * placeholder and each subject goes one slot later, labelled like "Maths (X A)" from subject,
     * class and division names.
     */
    private fun setupSpinner() {
        val subjectNames = arrayOfNulls<String>(subjectList.size + 1)
        subjectNames[0] = "Select Subject"

        for (i in 0 until subjectList.size) {
            subjectNames[i + 1] = subjectList[i].subject_name + " (" + subjectList[i].class_name +
                    " " + subjectList[i].division_name + ")"
        }

        // The closed spinner uses the platform item layout, and the open list uses the app's
        // spinner_item layout.
        val subjectAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectNames)
        subjectAdapter.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.adapter = subjectAdapter
        appCompatSpinnerSubject?.onItemSelectedListener = SpinnerItemSelectedListener()
    }

    /**
     * On success replaces subjectList and rebuilds the spinner. A non-success response only hides
     * the progress view and leaves the previous list and spinner as they were. A network failure
     * shows a toast.
     */
    private fun getTeacherSubjects() {
        progressBar.visibility = View.VISIBLE
        val apiInterface = APIClient.getInstance()!!.getClient(this@OnlineClassListTeacherActivity)!!
                .create(APIInterface::class.java)

        val c = apiInterface.getTeacherSubjectList()
        c.enqueue(object : Callback<TeacherSubjectResult> {
            override fun onResponse(
                    call: Call<TeacherSubjectResult>,
                    response: Response<TeacherSubjectResult>
            ) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    // Assumes a successful response always carries a body.
                    subjectList = response.body()!!.data
                    setupSpinner()
                }
            }

            override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                progressBar?.visibility = View.GONE
                Toasty.error(
                        this@OnlineClassListTeacherActivity, R.string.no_network_message,
                        Toast.LENGTH_SHORT, true
                ).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Reloads only when the add screen returned RESULT_OK with a "create_status" extra. data
        // is assumed non-null whenever the result is OK.
        if (requestCode == REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data!!.hasExtra("create_status")) {
                getClasses()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
