/*
 * Shows the teachers for one of a parent's children and lets the parent switch child from a
 * drop-down popup. The child list comes from the launching intent's "childrenList" extra, or, when
 * that extra is absent, from the getChildren API call, which then runs DisplayData. Both paths
 * resolve selected_student_id through SMSUtils.findSelectedStudent, load that child's photo with
 * Glide and call getTeachers, which enqueues getTeacherList with a GetTeachersCallback bound to
 * this activity. Picking a child in the popup updates selected_student_id and the photo, then
 * reloads the teachers, so that id is the shared state every teacher request reads.
 */
package com.valvirix.sactin.Teacher

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Parent.StudentAdapter
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_teacher_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeacherListActivity : AppCompatActivity() {
    /**
     * Starts at -1, and the "student_id" extra also defaults to -1; it is then overwritten by the
     * id resolved in findSelectedStudent or picked in the popup, and getTeachers sends whatever
     * value it holds.
     */
    var selected_student_id: Int = -1
    /**
     * Cleared at the start of every getTeachers call, before the new request is enqueued.
     */
    var mValues: ArrayList<TeacherModel> = arrayListOf()
    var listener: TeacherListActivity.OnListClickListener? = null
    private var popupWindow: PopupWindow? = null
    /**
     * Replaced either by the intent extra or by the getChildren response, which becomes an empty
     * list when the body or its data is null.
     */
    private var childrenList: ArrayList<StudentModel> = arrayListOf()

    lateinit var mAdapter: TeachersAdapter

    /**
     * Callbacks for a tap on a teacher row, with its position, and for the call action on a
     * teacher.
     */
    interface OnListClickListener {
        fun onListClick(item: TeacherModel, position: Int)
        fun onCallClicked(item: TeacherModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_list)

        imageViewBack.setOnClickListener {
            finish()
        }
        imageViewStudent.setOnClickListener {
            // The popup opens only when there are at least two children; with one child there is
            // nothing to switch to.
            if (childrenList.size > 1) {
                showPopupList()
            }
        }
        // Retry fetches the children list again, which on success runs DisplayData and so reloads
        // the teachers.
        buttonRetry.setOnClickListener { getParentChildren() }

        selected_student_id = intent.getIntExtra("student_id", -1)
        // With the extra present, no children request is made; an empty list leaves the screen
        // without a teacher request or a refresh listener.
        if (intent.hasExtra("childrenList")) {
            childrenList = intent.getSerializableExtra("childrenList")
                    as ArrayList<StudentModel>
            if (childrenList.size > 0) {
                val selectedStudent = SMSUtils.findSelectedStudent(
                        childrenList,
                        selected_student_id
                )

                swipeRefreshLayout.setOnRefreshListener { getTeachers() }

                // The resolved id must be stored before getTeachers runs, because the request
                // reads this field.
                selected_student_id = selectedStudent.id

                getTeachers()

                Glide.with(this).load(APIClient.BASE_URL + selectedStudent.photo)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.empty_profile)
                        ).into(imageViewStudent)
            }
        } else {
            getParentChildren()
        }

    }

    private fun showPopupList() {
        // Dismisses any earlier popup so that only one is on screen each time the photo is tapped.
        if (popupWindow != null) {
            popupWindow!!.dismiss()
        }

        val inflater =
                getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val popupView: View = inflater.inflate(R.layout.popup_list_layout, null)

        val width = LinearLayout.LayoutParams.WRAP_CONTENT
        val height = LinearLayout.LayoutParams.WRAP_CONTENT
        val focusable = true

        popupWindow = PopupWindow(popupView, width, height)
        popupWindow!!.isFocusable = focusable

        // The enterTransition and exitTransition setters exist only from API 23, so older devices
        // show the popup without the slide.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val enterSlide = Slide()
            enterSlide.slideEdge = Gravity.TOP
            popupWindow!!.enterTransition = enterSlide

            val exitSlide = Slide()
            exitSlide.slideEdge = Gravity.TOP
            popupWindow!!.exitTransition = exitSlide
        }

        popupWindow!!.isOutsideTouchable = true
        // On older platform versions PopupWindow needs a background drawable for
        // isOutsideTouchable to dismiss it on an outside touch.
        popupWindow!!.setBackgroundDrawable(BitmapDrawable())
        val rv = popupView.findViewById<RecyclerView>(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        val listener = object : AttendanceViewActivity.OnStudentListClickListener {
            override fun onListClick(item: StudentModel) {
                // Selecting a child updates the id, swaps the photo, refetches teachers for that
                // child and closes the popup.
                selected_student_id = item.id
                Glide.with(this@TeacherListActivity).load(APIClient.BASE_URL + item.photo)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.empty_profile)
                        ).into(findViewById<CircleImageView>(R.id.imageViewStudent))
                getTeachers()
                popupWindow!!.dismiss()
            }
        }
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = StudentAdapter(childrenList, listener)
        popupWindow!!.showAsDropDown(imageViewStudent)
    }

    private fun getTeachers() {
        // Each call resets the screen state: it hides the no-data and no-network views and shows
        // the refresh spinner before the request goes out.
        mValues.clear()
        var textViewNoData = findViewById<TextView>(R.id.textViewNoData)
        textViewNoData.visibility = View.GONE

        var layout_no_network = findViewById<View>(R.id.layout_no_network)
        layout_no_network.visibility = View.GONE

        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.isRefreshing = true

        // The !! operators throw if the client singleton or its cache client is null.
        var mApiClient = APIClient.getInstance()!!.getCacheClient(this)!!
        val call = mApiClient.create(APIInterface::class.java)
            .getTeacherList(selected_student_id)
        call.enqueue(GetTeachersCallback(this))
    }

    /**
     * Runs after the children list is fetched and repeats the setup that onCreate does for the
     * intent path: refresh listener, id resolution, teacher request and photo.
     */
    private fun DisplayData() {


        swipeRefreshLayout.setOnRefreshListener { getTeachers() }

        val selectedStudent = SMSUtils.findSelectedStudent(
                childrenList,
                selected_student_id
        )

        selected_student_id = selectedStudent.id

        getTeachers()
        // The children response can arrive after the user has left, so the photo load is skipped
        // while the activity is finishing.
        if (!isFinishing) {
            Glide.with(this).load(APIClient.BASE_URL + selectedStudent.photo)
                    .apply(
                            RequestOptions()
                                    .placeholder(R.drawable.empty_profile)
                    ).into(findViewById<CircleImageView>(R.id.imageViewStudent))
        }
    }

    private fun getParentChildren() {
        // The progress bar stays visible until onResponse or onFailure hides it.
        progressBar.visibility = View.VISIBLE
        val apiClient = APIClient.getInstance()!!.getCacheClient(this)!!
        apiClient.create(APIInterface::class.java).getChildren().enqueue(
                object : Callback<APIInterface.Model.ParentStudentListResult?> {
                    override fun onResponse(
                            call: Call<APIInterface.Model.ParentStudentListResult?>,
                            response: Response<APIInterface.Model.ParentStudentListResult?>
                    ) {
                        progressBar.visibility = View.GONE

                        if (response.isSuccessful) {
                            // A null body or null data gives an empty list, which leads to the
                            // error toast instead of DisplayData.
                            childrenList = response.body()?.data ?: arrayListOf()
                            if (childrenList.size > 0) {
                                DisplayData()
                            } else {
                                Toasty.error(
                                        this@TeacherListActivity,
                                        "No Children Data Found....Try to refresh or contact us for support",
                                        Toast.LENGTH_LONG
                                ).show()
                            }
                        } else {
                            // A response with an unsuccessful HTTP status shows the same
                            // no-network layout as a transport failure in onFailure.
                            layout_no_network.visibility = View.VISIBLE
                        }
                    }

                    override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult?>, t: Throwable) {
                        progressBar.visibility = View.GONE
                        layout_no_network.visibility = View.VISIBLE
                        call.cancel()
                    }
                }
        )


    }
}
