/*
 * Builds the teacher home screen. It shows the signed-in teacher's name, designation, optional
 * class label and photo from the user stored in SharedPrefManager, and wires each dashboard tile
 * to open its own activity. In parallel, it fetches banner images through the cached Retrofit
 * client and hands them to an auto-cycling slider once the callback arrives, and it shows a "new"
 * badge driven by the shared notification_count LiveData. Both profile entry points start
 * TeacherProfileActivity for a result under PROFILE_REQ_CODE, and onActivityResult reloads the
 * profile photo when that activity reports RESULT_OK.
 */
package com.valvirix.sactin.Teacher

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.AcademicCalendar.AcademicPdfViewerActivity
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Assessment.TeacherAssessmentActivity
import com.valvirix.sactin.Attendance.AddAttendanceActivity
import com.valvirix.sactin.Common.BannerModel
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SliderAdapter
import com.valvirix.sactin.Dailyschedule.DailyScheduleTeacherActivity
import com.valvirix.sactin.E_Diary.E_DiaryTeacherActivity
import com.valvirix.sactin.Exam.ClassTeacher.ExamMarksTeacherActivity
import com.valvirix.sactin.Feedback.FeedbacksTeacherActivity
import com.valvirix.sactin.Homework.Teacher.HomeWorkListActivity
import com.valvirix.sactin.IDcard.TeacherIDActivity
import com.valvirix.sactin.Notification.Notifications.ActivityNotification
import com.valvirix.sactin.OnlineChat.OnlineChatActivity
import com.valvirix.sactin.OnlineClassLinks.TeacherOnlineClassLinksActivity
import com.valvirix.sactin.OnlineAdmission.StudentRegistrationActivity
import com.valvirix.sactin.OnlineExam.OnlineExamTeacherActivity
import com.valvirix.sactin.Quiz.QuizTeacherActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentSearchActivity
import com.valvirix.sactin.TestPaper.TestPapersTeacherActivity
import com.valvirix.sactin.eLearn.teacher.ELearnTeacherActivity
import com.valvirix.sactin.notes.NotesTeacherActivity
import com.smarteist.autoimageslider.IndicatorAnimations
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class TeacherHomeFragment : Fragment() {
    /**
     * Starts empty and is replaced by the server list only on a successful response, so the slider
     * gets an empty list if the first request returns a non-success status.
     */
    private var bannerImages = ArrayList<BannerModel>()
    /**
     * Request code shared by both profile launchers, so onActivityResult handles a return from
     * either tile the same way.
     */
    val PROFILE_REQ_CODE = 125

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_teacher_home, container, false)
    }

    /**
     * Every lookup below uses requireView(), which is valid here because the view was just
     * created. Each click listener opens its screen with a fresh Intent on the hosting activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the banner request before the tiles are wired. The response comes back later
        // through the callback, so it cannot touch views that do not exist yet.
        getBannerImages()
        setUpNotificationCount()
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]

        // Reads the stored user once to fill the header. The click handlers further down read it
        // again at click time.
        val teacher: SharedPrefManager.User =
            SharedPrefManager.getInstance(requireContext()).user
        (requireView().findViewById(R.id.textViewDesignation) as TextView).text =
            teacher.designation
        val teacherClass = requireView().findViewById<TextView>(R.id.textViewTeacherClass)
        // A positive class_teacher_id shows the label. For example, class_name "5" and
        // divname_name "A" display "5 A". Zero or a negative id removes the label from the layout
        // with GONE.
        if(teacher.class_teacher_id > 0) {
            teacherClass.visibility = View.VISIBLE
            teacherClass.text = teacher.class_name + " " + teacher.divname_name
        }
        else {
            teacherClass.visibility = View.GONE
        }
        // The photo field is appended to BASE_URL, so it is loaded as a path on the API host. The
        // empty_profile drawable shows while the image loads.
        Glide.with(activity as MainActivity)
            .load(APIClient.BASE_URL + teacher.photo)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into((requireView().findViewById(R.id.imageViewProfile) as CircleImageView))

        (requireView().findViewById(R.id.textViewTitle) as TextView).text =
            SharedPrefManager.getInstance(activity as MainActivity).user.name

        (requireView().findViewById<LinearLayout>(R.id.layout_attendance))
            .setOnClickListener {
                val intent = Intent(requireActivity(), AddAttendanceActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_homework))
            .setOnClickListener {
                val intent = Intent(requireActivity(), HomeWorkListActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_myprofile))
            .setOnClickListener {
                val intent = Intent(requireActivity(), TeacherProfileActivity::class.java)
                // Reads the user again when the tile is clicked, so any changes saved after the
                // view was built are picked up. This local teacher shadows the one from
                // onViewCreated.
                val teacher = SharedPrefManager.getInstance(activity as MainActivity).user
                val name = teacher.name
                val photo = teacher.photo
                val designation = teacher.designation
                // Stays null unless name, designation, photo, email and number are all non-null.
                // In that case the "teacher" extra below is put as null.
                var teacherModel: TeacherModel? = null
                if(name != null && designation != null && photo != null) {
                    val email = teacher.email
                    val number = teacher.number
                    if(email != null && number != null)
                        // Only name, designation, number, photo and email are filled, by position.
                        // Every other string argument is empty and the two trailing ints are 0.
                        teacherModel = TeacherModel("", name, designation, "", "", "", "", number, photo,
                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", email, 0, 0)
                }
                intent.putExtra("teacher", teacherModel)
                // Started for a result so that onActivityResult can refresh the header photo when
                // the profile activity finishes with RESULT_OK.
                startActivityForResult(intent, PROFILE_REQ_CODE)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_test_papers))
            .setOnClickListener {
                val intent = Intent(requireActivity(), TestPapersTeacherActivity::class.java)
                intent.putExtra("title", "Leaves")
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_gallery))
            .setOnClickListener {
                val intent = Intent(requireActivity(), GalleryActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_myID))
            .setOnClickListener {
                val intent = Intent(requireActivity(), TeacherIDActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<CardView>(R.id.layout_onlineexam))
            .setOnClickListener {
                val intent = Intent(requireActivity(), OnlineExamTeacherActivity::class.java)
                intent.putExtra("title", "Online Exam")
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_feedback))
            .setOnClickListener {
                val intent = Intent(requireActivity(), FeedbacksTeacherActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_marks))
            .setOnClickListener {
                val intent = Intent(requireActivity(), ExamMarksTeacherActivity::class.java)
                intent.putExtra("title", "Marks")
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_ediary))
            .setOnClickListener {
                val intent = Intent(requireActivity(), E_DiaryTeacherActivity::class.java)
                intent.putExtra("title", "E-Diary")
                startActivity(intent)
            }
        (requireView().findViewById<CardView>(R.id.layout_onlineclass_new))
            .setOnClickListener {
                val intent = Intent(requireActivity(), ELearnTeacherActivity::class.java)
                intent.putExtra("title", "Live")
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_quiz))
            .setOnClickListener {
                val intent = Intent(requireActivity(), QuizTeacherActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<ConstraintLayout>(R.id.layout_profile))
            .setOnClickListener {
                // Shares imageViewProfile under the transition name "profile_image". The profile
                // activity's image must carry the same name for the animated hand-off to match up.
                val options = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(requireActivity(), requireView().findViewById<View>(R.id.imageViewProfile), "profile_image")

                // Builds the Intent the same way as the layout_myprofile tile. The only difference
                // is that the scene-transition options bundle is passed along with it.
                val intent = Intent(requireActivity(), TeacherProfileActivity::class.java)
                val teacher = SharedPrefManager.getInstance(activity as MainActivity).user
                val name = teacher.name
                val photo = teacher.photo
                val designation = teacher.designation
                var teacherModel: TeacherModel? = null
                if(name != null && designation != null && photo != null) {
                    val email = teacher.email
                    val number = teacher.number
                    if(email != null && number != null)
                        teacherModel = TeacherModel("", name, designation, "", "", "", "", number, photo,
                            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", email, 0, 0)
                }
                intent.putExtra("teacher", teacherModel)
                startActivityForResult(intent, PROFILE_REQ_CODE, options.toBundle())
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_students)).setOnClickListener {
            val intent = Intent(requireActivity(), StudentSearchActivity::class.java)
            startActivity(intent)
        }
        (requireView().findViewById<LinearLayout>(R.id.layout_assessment))
            .setOnClickListener {
                val intent = Intent(requireActivity(), TeacherAssessmentActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_online_admission))
            .setOnClickListener {
                val intent = Intent(requireActivity(), StudentRegistrationActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_Chat))
            .setOnClickListener {
                val intent = Intent(requireActivity(), OnlineChatActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_online_class_links))
            .setOnClickListener {
                val intent = Intent(requireActivity(), TeacherOnlineClassLinksActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<CardView>(R.id.layout_schedule))
            .setOnClickListener {
                val intent = Intent(requireActivity(), DailyScheduleTeacherActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_notes))
            .setOnClickListener {
                val intent = Intent(requireActivity(), NotesTeacherActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<LinearLayout>(R.id.layout_academic_calendar))
            .setOnClickListener {
                val intent = Intent(requireActivity(), AcademicPdfViewerActivity::class.java)
                startActivity(intent)
            }
        (requireView().findViewById<ConstraintLayout>(R.id.layout_notice_board))
            .setOnClickListener {
                val intent = Intent(requireActivity(), ActivityNotification::class.java)
                startActivity(intent)
            }
    }

    private fun setUpNotificationCount() {
        // The observer is tied to viewLifecycleOwner, so it is removed when this view is destroyed
        // and a recreated view registers a fresh one. It reads the LiveData's value directly
        // instead of the lambda argument.
        MainActivity.notification_count.observe(viewLifecycleOwner) {
            // The badge is made visible when the count is null or anything other than zero. This
            // code only ever sets it to VISIBLE.
            if(MainActivity.notification_count.value == null ||
               MainActivity.notification_count.value != 0) {
                requireView().findViewById<TextView>(R.id.textViewNew)?.apply {
                    visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Called from the network callback, which can arrive after the fragment has been detached or
     * its view destroyed. The guard returns early in that case, because requireView() would throw
     * without a view.
     */
    private fun DisplayBannerImages() {
        if (activity == null || view == null)
            return

        (requireView().findViewById(R.id.imageSlider) as SliderView).apply {
            // A new SliderAdapter is built on every call from the current bannerImages list.
            setSliderAdapter(SliderAdapter(activity as MainActivity, bannerImages))
            // The slider moves to the next banner every 10 seconds, then reverses direction at
            // each end.
            setScrollTimeInSec(10) //set scroll delay in seconds
            setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH)
            startAutoCycle()
            setIndicatorAnimation(IndicatorAnimations.SCALE_DOWN)
            setSliderTransformAnimation(SliderAnimations.FADETRANSFORMATION)
        }
    }

    /**
     * Uses the cache client obtained from the hosting activity. Retrofit's enqueue runs the
     * request off the main thread and delivers onResponse or onFailure back on the Android main
     * thread.
     */
    private fun getBannerImages() {
        val cacheClient: Retrofit? = activity?.let { APIClient.getInstance()!!.getCacheClient(it) }
        cacheClient!!
            .create(APIInterface::class.java)
            .getBannerImages()
            .enqueue(object : Callback<APIInterface.Model.BannerResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.BannerResult>,
                    response: Response<APIInterface.Model.BannerResult>
                ) {
                    // On a success status the list is replaced by body().data. The slider is
                    // refreshed either way, so after an error status it shows whatever
                    // bannerImages already held.
                    if (response.isSuccessful)
                        bannerImages = response.body()!!.data
                    DisplayBannerImages()
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.BannerResult>,
                    t: Throwable
                ) {
                    // On failure the call is cancelled and DisplayBannerImages is not called, so
                    // the slider stays without an adapter.
                    call.cancel()
                }
            })
    }
    /**
     * Handles only PROFILE_REQ_CODE with RESULT_OK. It reads the user back from SharedPrefManager
     * rather than from the result Intent, so the data argument is not used.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PROFILE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            // context?.let skips the photo reload when the fragment is no longer attached.
            context?.let {
                val user = SharedPrefManager.getInstance(it).user
                // Only the profile photo is reloaded here. The name, designation and class texts
                // keep the values set in onViewCreated.
                Glide.with(activity as MainActivity)
                    .load(APIClient.BASE_URL + user.photo)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into((requireView().findViewById(R.id.imageViewProfile) as CircleImageView))
            }
        }
    }
}
