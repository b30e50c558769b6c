/*
 * Shows a teacher's online classes fetched from the server and lets the teacher end a live
 * session, delete a class, or share a class with another subject and division, each through an
 * asynchronous Retrofit call. getClasses starts the list load. It runs again after a
 * pull-to-refresh, a successful end-live update, a successful share, and a returned result that
 * carries "create_status". Dialog state lives in activity fields: showEndLiveDialog sets the
 * end-live dialog, its progress bar and its button before updateAfterLiveStopped uses them.
 * showShareDialog binds the subject spinner before the getTeacherSubjects response fills it
 * through setupSpinner. The spinner's first entry is a placeholder, so its positions are one ahead
 * of subjectList indices.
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassPlayerNewActivity

import es.dmoral.toasty.Toasty

import java.io.Serializable

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineClassListOldTeacherActivity : AppCompatActivity() {

    /**
     * Backing rows for the class list. getClasses and pull-to-refresh clear it, and a successful
     * delete removes one entry by position.
     */
    var mValues = ArrayList<OnlineClassModel>()
    var mAdapter: OnlineClassesTeacherOldAdapter? = null
    var listener: OnListClickListener? = null
    /**
     * Kept as a field so the share request's success callback can close the dialog that
     * showShareDialog opened.
     */
    var shareAlertDialog : AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_classes)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))

        // On refresh the rows are cleared and the adapter notified before the reload starts, so
        // old rows are not shown while the request runs.
        val swipeRefreshLayout: SwipeRefreshLayout = findViewById (R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mValues.clear()
                mAdapter?.notifyDataSetChanged()
                getClasses()
            }
        })

        getClasses()

        // The add-class section of the shared layout is hidden, so this screen only lists existing
        // classes.
        val layoutAddClass: LinearLayout = findViewById (R.id.layout_new_class)
        layoutAddClass.visibility = View.GONE
    }

    /**
     * Stores the dialog, its progress bar and its End button in fields so the callbacks in
     * updateAfterLiveStopped can update them later. If updateAfterLiveStopped runs without this
     * dialog, those fields stay null and the safe calls skip the UI updates.
     */
    fun showEndLiveDialog(mClass: OnlineClassModel){

        val context = this
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_end_live_session, null)
        mDialogEndLive = AlertDialog.Builder(context).setView(view).show()
        dialogProgress = view.findViewById(R.id.progressBar)

        buttonEndLive = view.findViewById(R.id.buttonEndLive)
        buttonEndLive?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Disabling the button blocks repeat submissions while the update is in flight.
                // Both callbacks enable it again.
                buttonEndLive?.isEnabled = false
                updateAfterLiveStopped(mClass)
            }

        })

        view.findViewById<Button>(R.id.buttonWatch).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                mDialogEndLive?.dismiss()
                val intent = Intent(this@OnlineClassListOldTeacherActivity, OnlineClassPlayerNewActivity::class.java)
                // The class model is passed whole to the player screen under the extra key
                // "class".
                intent.putExtra("class", mClass as Serializable)
                startActivity(intent)
            }

        })

    }

    /**
     * Sends the class back to the server with the recorded video link, so it is saved as a
     * finished session. On success the dialog closes and the list reloads.
     */
    fun updateAfterLiveStopped(mClass: OnlineClassModel){

        dialogProgress?.visibility = View.VISIBLE

        // Null times are turned into empty strings so the non-null assertions in the request below
        // cannot throw. This changes the caller's model object.
        if(mClass.online_class_etime.isNullOrEmpty())
            mClass.online_class_etime = ""
        if(mClass.online_class_stime.isNullOrEmpty())
            mClass.online_class_stime = ""


        // The link is the class code with ".mp4" appended: code "abc" gives "abc.mp4". The !!
        // throws if APIClient.getInstance() returns null.
        APIClient.getInstance()?.getClient(this)!!.create(APIInterface::class.java).upDateOnlineClass(
            id = mClass.id,
            subject_id = mClass.int_teacher_subject_id,
            division_id = mClass.int_class_division_id,
            class_link = mClass.online_class_code + ".mp4",
            online_class_stime = mClass.online_class_stime!!,
            online_class_etime = mClass.online_class_etime!!,
            vchr_online_class_topic = mClass.online_class_topic,
            text_online_class_description = mClass.online_class_description,
            int_is_published = mClass.is_published,
        ).enqueue(object : Callback<APIInterface.Model.CreateOnlineClassResult> {
            // On a network failure the dialog stays open with the button enabled again, so the
            // teacher can retry.
            override fun onFailure(call: Call<APIInterface.Model.CreateOnlineClassResult>, t: Throwable) {

                buttonEndLive?.isEnabled = true
                dialogProgress?.visibility = View.GONE
                Log.e("Upload error:", t.message)
                Toasty.error(this@OnlineClassListOldTeacherActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }

            override fun onResponse(call: Call<APIInterface.Model.CreateOnlineClassResult>, response: Response<APIInterface.Model.CreateOnlineClassResult>) {

                buttonEndLive?.isEnabled = true
                dialogProgress?.visibility = View.GONE
                // Only a successful response closes the dialog and reloads. HTTP 500 and any other
                // error code each show a different message and leave the dialog open.
                if(response.isSuccessful){
                    mDialogEndLive?.dismiss()
                    getClasses()
                }
                else if(response.code() == 500){
                    Toasty.error(this@OnlineClassListOldTeacherActivity, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show()
                }
                else {
                    Toasty.error(this@OnlineClassListOldTeacherActivity, "Something Went Wrong", Toast.LENGTH_SHORT, true).show()
                }
            }

        })
    }

    /**
     * Clears the rows and hides the empty-state label before requesting, then shows the refresh
     * spinner. GetClassesCallback, given this activity, handles the response.
     */
    private fun getClasses() {
        mValues.clear()
        findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val swipeRefreshLayout: SwipeRefreshLayout = findViewById (R.id.swipeRefreshLayout)
        swipeRefreshLayout.setRefreshing(true);
        APIClient.getInstance()?.getClient(this)!!.create(APIInterface::class.java).getOnlineClasses().enqueue(GetClassesCallback(this))
    }

    /**
     * Deletes through getCacheClient rather than getClient. pos must still be the index of the
     * same item in mValues when the response arrives, because removeAt uses it directly and throws
     * if it is out of range.
     */
    fun deleteOnlineClass(item: OnlineClassModel, pos: Int) {
        val progressBar : ProgressBar? = findViewById(R.id.progressBar)
        progressBar?.visibility = View.VISIBLE
        APIClient.getInstance()?.getCacheClient(this)!!.create(APIInterface::class.java).deleteOnlineClass(item.id)
            .enqueue(object : Callback<APIInterface.Model.DeleteOnlineClassResult> {
                override fun onResponse(call: Call<APIInterface.Model.DeleteOnlineClassResult>, response: Response<APIInterface.Model.DeleteOnlineClassResult>) {
                    val progressBar : ProgressBar? = findViewById(R.id.progressBar)
                    progressBar?.visibility = View.GONE
                    if (response.isSuccessful){
                        // The success toast shows the server's message. body() is asserted
                        // non-null.
                        Toasty.success(this@OnlineClassListOldTeacherActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                        mValues.removeAt(pos)
                        mAdapter?.notifyItemRemoved(pos)
                    }
                    else{
                        Toasty.error(this@OnlineClassListOldTeacherActivity, "Failed To Delete !", Toast.LENGTH_SHORT, true).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.DeleteOnlineClassResult>, t: Throwable) {
                    // The failed call is cancelled and the progress bar hidden. The row stays in
                    // the list.
                    call.cancel()
                    val progressBar : ProgressBar? = findViewById(R.id.progressBar)
                    progressBar?.visibility = View.GONE
                    Toasty.error(this@OnlineClassListOldTeacherActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

                }

            })
    }

    /**
     * Creates a shared copy of the class on the server. A null link and null times are sent as
     * empty strings, but online_class_code must be non-null or the !! throws before any request is
     * made.
     */
    fun shareOnlineClass(item: OnlineClassModel){

        val progressBar : ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        APIClient.getInstance()?.getClient(this)!!.create(APIInterface::class.java)
            .shareOnlineClass(item.int_teacher_subject_id, item.int_class_division_id, item.online_class_link.orEmpty(), item.online_class_code!!, item.online_class_topic,
            item.online_class_description, item.online_class_stime.orEmpty(), item.online_class_etime.orEmpty())
            .enqueue(object : Callback<APIInterface.Model.ShareOnlineClassResult> {
                override fun onResponse(call: Call<APIInterface.Model.ShareOnlineClassResult>, response: Response<APIInterface.Model.ShareOnlineClassResult>) {
                    val progressBar : ProgressBar = findViewById(R.id.progressBar)
                    progressBar.visibility = View.GONE
                    // On success the list reloads and the share dialog closes. An error response
                    // leaves the dialog open so another subject can be picked.
                    if (response.isSuccessful){
                        Toasty.success(this@OnlineClassListOldTeacherActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                        getClasses()
                        shareAlertDialog?.dismiss()
                    }
                    else{
                        Toasty.error(this@OnlineClassListOldTeacherActivity, "Failed To Share !", Toast.LENGTH_SHORT, true).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.ShareOnlineClassResult>, t: Throwable) {
                    call.cancel()
                    val progressBar : ProgressBar = findViewById(R.id.progressBar)
                    progressBar.visibility = View.GONE
                    Toasty.error(this@OnlineClassListOldTeacherActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

                }

            })
    }

    /**
     * Uses the platform AlertDialog. Only the positive button triggers deleteOnlineClass.
     */
    fun showDeleteConfirmDialog(item: OnlineClassModel, pos: Int){

        android.app.AlertDialog.Builder(this)
            .setMessage("Are sure to delete this class ? \n ${item.online_class_topic}")
            .setPositiveButton(android.R.string.yes,object : DialogInterface.OnClickListener{
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    deleteOnlineClass(item, pos)
                }
            })
            .setNegativeButton(android.R.string.cancel, CancelClickListener)
            .show()
    }

    /**
     * Binds the spinner field first, then fetches the teacher's subjects. The response fills that
     * spinner through setupSpinner, so the spinner stays empty until the response arrives.
     */
    fun showShareDialog(item: OnlineClassModel, pos: Int){

        val context = this
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_share_online_class, null)
        shareAlertDialog = AlertDialog.Builder(context).setView(view).show()

        // The spinner id comes from the com.valvirix.sactin.depaulnh R class, not from this
        // module's R.
        appCompatSpinnerSubject =
            view.findViewById(com.valvirix.sactin.depaulnh.R.id.appCompatSpinnerSubject) as AppCompatSpinner?

        getTeacherSubjects()

        val buttonSave = view.findViewById<Button>(R.id.buttonDone)

        buttonSave.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Position 0 is the "Select Subject" placeholder and is rejected. A position of
                // -1, when nothing is selected, also fails this check.
                if (appCompatSpinnerSubject!!.getSelectedItemPosition() <= 0){
                    Toast.makeText(this@OnlineClassListOldTeacherActivity, "Please Choose a Subject !", Toast.LENGTH_SHORT).show()
                }
                else{
                    // Subtracting one maps the spinner position to the subjectList index: spinner
                    // position 3 reads subjectList[2].
                    val class_division_id: Int = subjectList[appCompatSpinnerSubject!!.getSelectedItemPosition() - 1].class_division_id
                    val class_name: String = subjectList[appCompatSpinnerSubject!!.getSelectedItemPosition() - 1].class_name
                    val division_name: String = subjectList[appCompatSpinnerSubject!!.getSelectedItemPosition() - 1].division_name
                    val subject_name: String = subjectList[appCompatSpinnerSubject!!.getSelectedItemPosition() - 1].subject_name
                    val teacher_subject_id: Int = subjectList[appCompatSpinnerSubject!!.getSelectedItemPosition() - 1].teacher_subject_id
                    val online_class_topic: String = item.online_class_topic
                    val online_class_description: String = item.online_class_description
                    val online_class_link: String? = item.online_class_link
                    val teacher_user_id = item.teacher_user_id
                    val online_class_code = item.online_class_code

                    // This new model shadows the outer item. It takes topic, description, link,
                    // teacher id and code from the original, and subject and division from the
                    // chosen entry. Start and end times are not passed, so shareOnlineClass falls
                    // back to what the model holds for them.
                    val item = OnlineClassModel(
                        online_class_topic = online_class_topic,
                        online_class_description = online_class_description,
                        online_class_link = online_class_link,
                        class_name = class_name,
                        division_name = division_name,
                        subject_name = subject_name,
                        teacher_subject_id = teacher_subject_id,
                        class_division_id = class_division_id,
                        teacher_user_id = teacher_user_id,
                        online_class_code = online_class_code
                    )

                    shareOnlineClass(item)

                }

            }

        })

    }

    /**
     * Builds one more label than there are subjects, with the placeholder at index 0. With two
     * subjects the array has three entries, and entry 1 is subjectList[0] shown as "subject (class
     * division)", for example "Maths (8 A)".
     */
    private fun setupSpinner() {

        val spin_items = arrayOfNulls<String>(subjectList.size + 1)
        spin_items[0] = "Select Subject"
        for (i in subjectList.indices) {
            spin_items[i + 1] = subjectList[i].subject_name + " (" + subjectList[i].class_name + " " + subjectList[i].division_name + ")"
        }
        val adapter = ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_item, spin_items)
        adapter.setDropDownViewResource(R.layout.spinner_item)
        // The spinner is only assigned in showShareDialog, so these null checks skip setup when no
        // share dialog has bound it.
        if (appCompatSpinnerSubject != null) {
            appCompatSpinnerSubject!!.adapter = adapter
        }
        if (appCompatSpinnerSubject != null) {
            appCompatSpinnerSubject!!.onItemSelectedListener = SpinnerItemSelectedListener()
        }

    }

    /**
     * On success this replaces subjectList and rebuilds the spinner. A non-successful response
     * only hides the progress bar, with no message and the old list kept.
     */
    private fun getTeacherSubjects() {
        val progressBar : ProgressBar = findViewById(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        APIClient.getInstance()?.getClient(this)!!.create(APIInterface::class.java).getTeacherSubjectList()
            .enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
                override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                    val progressBar : ProgressBar = findViewById(R.id.progressBar)
                    progressBar.visibility = View.GONE
                    if (response.isSuccessful) {
                        subjectList = response.body()!!.data
                        setupSpinner()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) {
                    val progressBar : ProgressBar? = findViewById(R.id.progressBar)
                    progressBar?.visibility = View.GONE
                    Toasty.error(this@OnlineClassListOldTeacherActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()

                }

            })
    }

    /**
     * Request code that onActivityResult checks before it reloads the list.
     */
    val REQ_CODE = 123


    /**
     * Reloads only for this request code with RESULT_OK and a "create_status" extra. data!! throws
     * if an OK result arrives with no intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(requestCode == REQ_CODE && resultCode == Activity.RESULT_OK){
            if(data!!.hasExtra("create_status")){
                getClasses()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Set by showEndLiveDialog and read by the updateAfterLiveStopped callbacks.
     */
    private var mDialogEndLive: AlertDialog? = null
    private var dialogProgress: ProgressBar? = null
    private var buttonEndLive: Button? = null
    var selected_student_id = -1
    /**
     * Replaced by getTeacherSubjects. Spinner positions run one ahead of this list's indices
     * because of the placeholder entry.
     */
    var subjectList = java.util.ArrayList<SubjectModel>()
    var appCompatSpinnerSubject: AppCompatSpinner? = null



    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button behaves like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Row callbacks: a plain click passes the class, and the more action also passes its position
     * and the tapped ImageView.
     */
    interface OnListClickListener{
        fun onListClick(item: OnlineClassModel)
        fun onMoreClicked(item: OnlineClassModel, pos: Int, imageView: ImageView)
    }
}
