/*
 * Shows a student's home screen with today's online classes and the subjects of the student's
 * class and division, both loaded from the server with Retrofit into RecyclerViews.
 * onActivityCreated reads the student from the fragment arguments, fills both lists with shimmer
 * placeholder adapters and starts both requests. Each response callback replaces its list and puts
 * in the real adapter through setUpOnlineClasses or setupSubjects. Swipe-to-refresh and the
 * snackbar's retry action both rerun the two requests. The classroom button checks audio and
 * camera permission, then fetches the class's conference room and opens the meeting screen with
 * its member list.
 */
package com.valvirix.sactin.eLearn.student

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Conference.ConferenceMemberModel
import com.valvirix.sactin.Conference.ConferenceModel
import com.valvirix.sactin.Conference.MyConferenceManager
import com.valvirix.sactin.Conference.SactinMeetWebActivity
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.snackbar.Snackbar

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ELearnStudentHomeFragment : Fragment() {
    private var mAdapter: ClassScheduleStudentAdapter? = null
    private var networkSnackbar: Snackbar? = null
    private lateinit var subjectsAdapter: ClassSubjectsAdapter
    private lateinit var classesAdapter: TodaysClassesAdapter


    private var mValues: ArrayList<OnlineScheduleModel> = ArrayList()
    /**
     * Replaced as a whole only by a successful getOnlineClasses response. A failed or non-success
     * reply leaves the earlier contents in place.
     */
    private var onlineClasses: ArrayList<OnlineClassModel> = ArrayList()
    private var class_subjects: ArrayList<SubjectModel> = ArrayList()
    /**
     * Assigned from the arguments in onActivityCreated. Every request and click handler reads it,
     * so none of them may run before that assignment.
     */
    lateinit var selected_student: StudentModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_elearn_student_home, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without arguments, no request, listener or student label is set up, and only the
        // inflated layout is shown.
        if (arguments == null) return
        // A missing value under this key, or a value that is not a StudentModel, makes this cast
        // throw.
        selected_student = requireArguments().getSerializable("selected_student") as StudentModel

        // Retrofit delivers the callback later on the main thread, after this method returns. The
        // placeholder adapters installed below are therefore in place before the real adapter
        // replaces them.
        getOnlineClasses(selected_student.id)
        requireView().findViewById<TextView>(R.id.textViewClass).text =
            selected_student.class_name + " " + selected_student.division_name
        showOnlineCLassesShimmerList()
        showSubjectsShimmerList()
        // Both callbacks clear the refresh indicator, so it stops as soon as the first of the two
        // requests finishes.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
                getOnlineClasses(selected_student.id)
                getSubjects()
            }
        getSubjects()
        // Turns off nested scrolling on the subject grid so that the grid scrolls along with the
        // page's scroll container rather than on its own.
        ViewCompat.setNestedScrollingEnabled(
            requireView().findViewById<RecyclerView>(R.id.recyclerViewSubjects),
            false
        )

        requireView().findViewById<Button>(R.id.buttonPreviousClasses).setOnClickListener {
            val intent = Intent(context, StudentOnlineClassesOldActivity::class.java)
            intent.putExtra("selected_student", selected_student)
            startActivity(intent)
        }

        requireView().findViewById<Button>(R.id.buttonMyClassroom).visibility = View.INVISIBLE
        requireView().findViewById<Button>(R.id.buttonMyClassroom).setOnClickListener {
            // When either permission is missing, the click only triggers the permission request.
            // The room lookup runs on a later click, once both permissions are granted.
            if (checkRecordAndCameraPermision()) {
                // Disabled so repeated taps cannot start several room lookups at once. Both
                // getRoomID callbacks enable it again.
                requireView().findViewById<Button>(R.id.buttonMyClassroom).isEnabled = false
                getContext()?.let { it1 -> getRoomID(it1) }

            }
        }
    }

    private fun initializeValues() {
        var model: OnlineScheduleModel
        model = OnlineScheduleModel(1, "Maths", "Maya", "5:00 AM", 45, 0)
        mValues.add(model)
        model = OnlineScheduleModel(1, "English", "Maya", "10:00 AM", 45, 0)
        mValues.add(model)
        model = OnlineScheduleModel(1, "Chemistry", "Maya", "10:00 AM", 45, 0)
        mValues.add(model)
        model = OnlineScheduleModel(1, "Social Studies", "Maya", "12:00 AM", 45, 0)
        mValues.add(model)
        model = OnlineScheduleModel(1, "", "", "", 0, 1)
        mValues.add(model)
    }

    /**
     * Runs after every getOnlineClasses response. It builds a new adapter over the current list
     * and swaps out the shimmer adapter, keeping the horizontal layout manager set by
     * showOnlineCLassesShimmerList.
     */
    private fun setUpOnlineClasses() {
        if (onlineClasses.size == 0) {
            // The empty message stays visible until the next getOnlineClasses call hides it before
            // its request.
            requireView().findViewById<TextView>(R.id.textViewNoClasses)?.visibility = View.VISIBLE
        }
        val onClickListener =
            TodaysClassesAdapter.OnListClickListener {
                // A class that has a link always opens OnlineClassPlayerNewActivity. A class
                // without a link uses the enablewebrtc preference to choose between the WebRTC
                // player and that same player. When the preference is unset, it defaults to
                // OnlineClassPlayerNewActivity.
                if (!it.online_class_link.isNullOrEmpty()) {
                    val intent =
                        Intent(context, OnlineClassPlayerNewActivity::class.java)
                    intent.putExtra("student", selected_student)
                    intent.putExtra("class", it)
                    startActivity(intent)
                } else {


                    // The preference is read on every click, so a changed setting applies to the
                    // next class opened without recreating the screen.
                    val myPrefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
                    val intent =
                        if (myPrefs.getBoolean("enablewebrtc", false)) {
                            Intent(context, OnlineClassWebrtcPlayerActivity::class.java)
                        } else {
                            Intent(
                                context,
                                OnlineClassPlayerNewActivity::class.java
                            )
                        }


                    intent.putExtra("student", selected_student)
                    intent.putExtra("class", it)
                    startActivity(intent)
                }
            }
        classesAdapter = TodaysClassesAdapter(onlineClasses, onClickListener)


        requireView().findViewById<RecyclerView>(R.id.recyclerViewClasses)?.apply {
            adapter = classesAdapter
        }
    }

    /**
     * Runs after every getSubjects response. It sets the two-column grid again and replaces the
     * shimmer adapter with one over the current subjects list.
     */
    private fun setupSubjects() {
        if (class_subjects.size == 0) {
            requireView().findViewById<TextView>(R.id.textViewNoSubjects)?.visibility = View.VISIBLE
        }
        val onClickListener = object : ClassSubjectsAdapter.OnListClickListener {
            // Opens the subject's own screen, passing both the student and the tapped subject.
            override fun onListClick(item: SubjectModel) {
                val intent =
                    Intent(context, SubjectHomeActivity::class.java)
                intent.putExtra("selected_student", selected_student)
                intent.putExtra("selected_subject", item)
                startActivity(intent)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubjects)?.layoutManager =
            GridLayoutManager(requireContext(), 2)


        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubjects)
            ?.setHasFixedSize(true)
        subjectsAdapter = ClassSubjectsAdapter(class_subjects, onClickListener)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubjects)?.adapter = subjectsAdapter
    }

    private fun getOnlineClasses(studnet_id: Int) {


        // Hides any earlier "no classes" message, so it only reappears if the new result is empty.
        requireView().findViewById<TextView?>(R.id.textViewNoClasses)?.visibility = View.GONE
        val mRetrofit = activity?.let { APIClient.instance!!.getClient(it) }
        //   Create an Interface instance
        val service = mRetrofit!!.create(APIInterface::class.java)
        // Today's classes are requested by student id, while subjects and conference rooms are
        // requested by class and division.
        service.getTodaysClasses(studnet_id)
            .enqueue(object : Callback<APIInterface.Model.GetOnlineClassResult> {
                override fun onFailure(
                    call: Call<APIInterface.Model.GetOnlineClassResult>,
                    t: Throwable
                ) {
                    // The fragment's view may already be destroyed when the reply arrives. In that
                    // case requireView would throw, so the callback stops here.
                    if (view == null) return

                    showNetworkError()
                    call.cancel()
                    requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false
                }

                override fun onResponse(
                    call: Call<APIInterface.Model.GetOnlineClassResult>,
                    response: Response<APIInterface.Model.GetOnlineClassResult>
                ) {
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false
                    if (response.isSuccessful) {
                        // Only an HTTP success replaces the list. Any other status still redraws
                        // the previous list. For example, a 500 on the first load redraws an empty
                        // list and shows the "no classes" message.
                        onlineClasses = response.body()!!.data
                    }
                    setUpOnlineClasses()
                }
            })
    }

    private fun getSubjects() {
        // Hides the "no subjects" message before the request, mirroring getOnlineClasses.
        requireView().findViewById<TextView?>(R.id.textViewNoSubjects)?.visibility = View.GONE
        val mRetrofit = activity?.let { APIClient.instance!!.getClient(it) }
        //   Create an Interface instance
        val service = mRetrofit!!.create(APIInterface::class.java)
        // Subjects belong to the class and division, so every student in the same division gets
        // the same list.
        service.getClassSubjects(selected_student.class_id, selected_student.division_id)
            .enqueue(object : Callback<APIInterface.Model.GetSubjectsResult> {
                override fun onFailure(
                    call: Call<APIInterface.Model.GetSubjectsResult>,
                    t: Throwable
                ) {
                    if (view == null) return

                    requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false
                    showNetworkError()
                    call.cancel()
                }

                override fun onResponse(
                    call: Call<APIInterface.Model.GetSubjectsResult>,
                    response: Response<APIInterface.Model.GetSubjectsResult>
                ) {
                    if (view == null) return
                    requireView().findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)?.isRefreshing =
                        false
                    if (response.isSuccessful) {
                        // As with classes, a non-success status keeps the old subjects and redraws
                        // them. If no subjects were loaded yet, this shows the empty message.
                        class_subjects = response.body()!!.data
                    }
                    setupSubjects()
                }
            })
    }


    /**
     * Either request's failure calls this, so one outage can call it twice. Each call builds a new
     * indefinite snackbar that stays up until it is replaced or dismissed. If the scroll view is
     * not found, the previously built snackbar is shown again.
     */
    private fun showNetworkError() {
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)?.let {
            networkSnackbar = Snackbar.make(
                it,
                "Unable to Connect, Check your Internet Connection",
                Snackbar.LENGTH_INDEFINITE
            )
        }
        // Retry reruns both requests, even if only one of them failed.
        networkSnackbar?.setAction("RETRY") {
            getOnlineClasses(selected_student.id)
            getSubjects()

        }
        networkSnackbar?.show();
    }

    /**
     * Shows four horizontal placeholder cards while today's classes load. setUpOnlineClasses later
     * reuses the layout manager set here.
     */
    private fun showOnlineCLassesShimmerList() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewClasses)?.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewClasses)
            ?.setHasFixedSize(true)
        val shimmerAdapter = ShimmerAdapter(R.layout.shimmer_layout_live_classes, 4)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewClasses)?.adapter = shimmerAdapter
    }

    /**
     * Six placeholders in a two-column grid fill three rows while the subjects load.
     */
    private fun showSubjectsShimmerList() {
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubjects)?.layoutManager =
            GridLayoutManager(requireContext(), 2)

        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubjects)
            ?.setHasFixedSize(true)
        val shimmerAdapter = ShimmerAdapter(R.layout.shimmer_layout_class_subject, 6)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewSubjects)?.adapter = shimmerAdapter
    }

    /**
     * Shows a blocking progress dialog, fetches the conference room for the student's class and
     * division, and opens SactinMeetWebActivity on success.
     */
    private fun getRoomID(mcontext: Context) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(mcontext)
        // The dialog cannot be cancelled by the user. Only the two callbacks below dismiss it.
        builder.setCancelable(false)
        val view: View =
            layoutInflater.inflate(R.layout.layout_progress_dialog, null)
        view.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewMessage).text = "Please Wait"
        builder.setView(view)
        val nDialog = builder.create()
        nDialog.show()
        val mRetrofit = context?.let { APIClient.instance!!.getClient(it) }
        val service = mRetrofit!!.create(APIInterface::class.java)
        service.getConferenceRooms(selected_student.class_id, selected_student.division_id)
            .enqueue(object : Callback<APIInterface.Model.GetConferenceRoomResult> {
                override fun onFailure(
                    call: Call<APIInterface.Model.GetConferenceRoomResult>,
                    t: Throwable
                ) {
                    // Both callbacks re-enable the button and close the dialog first, so the
                    // screen is usable again whatever the outcome.
                    requireView().findViewById<Button?>(R.id.buttonMyClassroom)?.isEnabled = true
                    nDialog.dismiss()
                    context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                }

                override fun onResponse(
                    call: Call<APIInterface.Model.GetConferenceRoomResult>,
                    response: Response<APIInterface.Model.GetConferenceRoomResult>
                ) {
                    requireView().findViewById<Button?>(R.id.buttonMyClassroom)?.isEnabled = true
                    nDialog.dismiss()
                    if (response.isSuccessful) {
                        val intent = Intent(
                            context,
                            SactinMeetWebActivity::class.java
                        )
                        val conference = response.body()!!.conference
                        // The member list is rebuilt from the response's students, one entry per
                        // student with id, name and photo. For example, 30 students give 30
                        // members.
                        conference.memebers = ArrayList()
                        for (student in response.body()!!.students) {
                            conference.memebers.add(
                                ConferenceMemberModel(
                                    student.id,
                                    student.student_name,
                                    student.photo
                                )
                            )
                        }
                        intent.putExtra("selected_student", selected_student)
                        intent.putExtra("conference_details", conference)
                        // Tells the meeting screen that this conference is a classroom.
                        intent.putExtra(
                            "conference_type",
                            MyConferenceManager.TYPE_CLASSROOM

                        )
                        startActivity(intent)
                    } else {
                        // Any non-success status shows the same "No Room Found" message, whatever
                        // the actual cause.
                        context?.let { Toasty.error(it, "No Room Found", Toasty.LENGTH_SHORT, true).show() }
                    }
                }
            })
    }
    /**
     * Returns true only when the fragment is attached and both RECORD_AUDIO and CAMERA are
     * granted. Otherwise it requests both permissions with request code 0 and returns false. A
     * detached fragment returns false without making any request.
     */
    private fun checkRecordAndCameraPermision(): Boolean {
        val permissionsGranted = PackageManager.PERMISSION_GRANTED
        val activity = activity
        if (activity != null && ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.RECORD_AUDIO
            ) == permissionsGranted && (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.CAMERA
            ) == permissionsGranted)
        ) {
            return true
        } else if (activity != null) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA
                ),
                0
            )

        }
        return false
    }


    companion object {
        /**
         * No arguments are set here. A fragment created this way and given no arguments returns
         * early from onActivityCreated and loads nothing.
         */
        fun newInstance() = ELearnStudentHomeFragment()
    }
}
