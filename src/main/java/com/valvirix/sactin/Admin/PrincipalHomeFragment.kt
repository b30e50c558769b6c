/*
 * Shows the principal's home dashboard: a header built from the stored user, today's attendance
 * cards, a student birthday strip, a banner slider and a grid of tiles that each open another
 * screen. onViewCreated sets mDate before calling loadData, and loadData starts two independent
 * requests: getTotalCounts feeds DisplayData, and getBirthdayList fills birthDayList and calls
 * ShowBirthdayList. Both share the same no-network panel and the Retry button, which repeats
 * loadData with the same mDate, while banners are fetched once per view. Tapping a birthday opens
 * showWishesDialog. The profile screen is opened for a result under PROFILE_REQ_CODE, so
 * onActivityResult can reload the header photo.
 */
package com.valvirix.sactin.Admin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.AcademicCalendar.AcademicPdfViewerActivity
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Assessment.AdminAssessmentActivity
import com.valvirix.sactin.Attendance.AddAttendanceActivity
import com.valvirix.sactin.BusTrack.BusTrackActivity
import com.valvirix.sactin.Common.BannerModel
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.RoundedSliderAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Dailyschedule.DailyScheduleTeacherActivity
import com.valvirix.sactin.Dailyschedule.Reports.DailyScheduleReportActivity
import com.valvirix.sactin.E_Diary.E_DiaryTeacherActivity
import com.valvirix.sactin.Exam.ClassTeacher.ExamMarksTeacherActivity
import com.valvirix.sactin.Fees.Admin.FeeReports.ManagerFeesActivity
import com.valvirix.sactin.Homework.Admin.HomeworksViewPrincipalActivity
import com.valvirix.sactin.Notice.ActivityNotice
import com.valvirix.sactin.Notification.CreateNoticeActivity
import com.valvirix.sactin.OnlineAdmission.OnlineAdmissionActivity
import com.valvirix.sactin.OnlineChat.OnlineChatActivity
import com.valvirix.sactin.OnlineClassLinks.TeacherOnlineClassLinksActivity
import com.valvirix.sactin.OnlineExam.OnlineExamTeacherActivity
import com.valvirix.sactin.Quiz.QuizTeacherActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentSearchActivity
import com.valvirix.sactin.Teacher.TeacherModel
import com.valvirix.sactin.Teacher.TeacherProfileActivity
import com.valvirix.sactin.Teacher.TeacherSearchActivity
import com.valvirix.sactin.VisitorRecord.VisitorActivity
import com.valvirix.sactin.VoiceMessage.SendVoiceActivity
import com.valvirix.sactin.eLearn.teacher.ELearnTeacherActivity
import com.valvirix.sactin.newsletter.NewsLetterActivity
import com.valvirix.sactin.notes.NotesTeacherActivity
import com.smarteist.autoimageslider.IndicatorAnimations
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import es.dmoral.toasty.Toasty

import java.io.Serializable
import java.util.Calendar
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrincipalHomeFragment : Fragment() {
    /**
     * Rebuilt on every successful counts load in DisplayData and handed to the card adapter; only
     * the "Students" card does anything when tapped.
     */
    private var listener: OnListClickListener? = null
    /**
     * Created in ShowBirthdayList and passed to BirthdaysAdapter, and it opens the wishes dialog
     * for the tapped student.
     */
    private var birthdaylistener: OnBirthdayListClickListener? = null
    /**
     * Replaced wholesale by a successful banner response; otherwise it keeps its previous
     * contents, which start as an empty list.
     */
    private var bannerImages: ArrayList<BannerModel> = ArrayList()
    /**
     * Cleared and refilled with exactly two cards, students then teachers, on each DisplayData
     * call, so retries do not stack duplicate cards.
     */
    private var cardlist: ArrayList<DashboardModel> = ArrayList()
    /**
     * Replaced by reference with the server list on a successful birthday response;
     * ShowBirthdayList reads its size to decide whether to show the empty-state text.
     */
    private var birthDayList: ArrayList<BirthdayModel> = ArrayList()
    /**
     * Today's date, set once in onViewCreated before the first loadData; Retry reuses this value,
     * so the counts stay tied to the day the view was created.
     */
    var mDate: String = ""

    /**
     * Must match the check in onActivityResult, otherwise the header photo is not reloaded after
     * the profile screen returns.
     */
    val PROFILE_REQ_CODE = 125
    /**
     * Opens the profile screen with a shared-element transition on the header image, named
     * "profile_image". The host activity must be MainActivity because of the cast below, and the
     * view must exist because requireView throws IllegalStateException when it does not.
     */
    fun openProfile() {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(),
                requireView().findViewById(R.id.circleImageViewProfile) as CircleImageView, "profile_image"
        )
        val teacherDetailIntent = Intent(activity, TeacherProfileActivity::class.java)
        var model: TeacherModel? = null
        val user = SharedPrefManager.getInstance(activity as MainActivity).user
        // A TeacherModel is built only when all five stored fields are non-null; otherwise model
        // stays null and the profile screen receives a null "teacher" extra.
        if (user.name != null && user.designation != null && user.photo != null && user.email != null && user.number != null)
            // Positional constructor: only name, designation, number, photo and email come from
            // the user, and every other slot gets an empty string or one of the two trailing
            // zeros.
            model = TeacherModel("", user.name!!, user.designation!!, "", "", "", "", user.number!!,
                    user.photo!!, "", "", "", "", "",
                    "", "", "", "", "", "", "", "", "", "", "", user.email!!, 0, 0)
        // The nullable Serializable cast lets a null model go into the same "teacher" key.
        teacherDetailIntent.putExtra("teacher", model as Serializable?)
        // Started for a result so that onActivityResult can refresh the photo; the options bundle
        // carries the transition.
        startActivityForResult(teacherDetailIntent, PROFILE_REQ_CODE, options.toBundle())

    }

    /**
     * Only inflates the layout. attachToRoot is false because the fragment manager adds the view
     * to the container itself.
     */
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_principal_home_new, container, false)
    }


    /**
     * Order matters here: the header and mDate are set up before loadData, so getTotalCounts never
     * runs with the empty initial date.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Retry runs loadData again, which hides the error panel and re-requests both the counts
        // and the birthdays; banners are not fetched again.
        requireView().findViewById<Button>(R.id.buttonRetry).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                loadData()
            }

        })

        /*  Logged-in user information */
        val user = SharedPrefManager.getInstance(requireContext()).user
        // A missing name or designation is turned into text with toString() before capitalising,
        // so a null value reaches the header as the text "null".
        requireView().findViewById<TextView>(R.id.textViewName).text = SMSUtils.CapitaliseFirst(user.name.toString())
        requireView().findViewById<TextView>(R.id.textViewDesignation).text = SMSUtils.CapitaliseFirst(user.designation.toString())
        // The Visitors tile is made visible only here, when the lower-cased designation equals
        // either SMSUtils constant; for every other designation it keeps the visibility set in the
        // layout.
        if (user.designation?.lowercase(Locale.getDefault()) == SMSUtils.MANAGER_DESINATION || user.designation?.lowercase(Locale.getDefault()) == SMSUtils.ADMIN_DESINATION) {
            requireView().findViewById<LinearLayout>(R.id.layoutVisitors).visibility = View.VISIBLE
        }
        val calender = Calendar.getInstance()
        val year = calender.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so 1 is added to get the calendar month number.
        val month: Int = calender.get(Calendar.MONTH) + 1
        val day = calender.get(Calendar.DAY_OF_MONTH)

        // The parts are not zero-padded: day 5 of month index 2 gives "5-3-" plus the year, which
        // is then passed through changeDateFormat with the patterns dd-MM-yyyy and yyyy-MM-dd.
        mDate = day.toString() + "-" + month + "-" + year
        mDate = SMSUtils.changeDateFormat("dd-MM-yyyy", "yyyy-MM-dd", mDate)

        /*  Functions */
        loadData()
        // The banner request is separate from loadData, so a failed banner load is not retried by
        // the Retry button.
        getBannerImages()
        // Skipped when the fragment has no context. The placeholder image shows while Glide loads,
        // and it stays if the load fails.
        context?.let {
            Glide.with(it).load(APIClient.BASE_URL + user.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(requireView().findViewById(R.id.circleImageViewProfile))
        }


        /*  Onclick listeners */

        requireView().findViewById<LinearLayout>(R.id.layout_notification).setOnClickListener {
            val intent = Intent(activity, ActivityNotice::class.java)
            intent.putExtra("title", "Notice")
            startActivity(intent)
        }
        /* on click listener of bus */
        requireView().findViewById<LinearLayout>(R.id.layout_busses).setOnClickListener {
            val intent = Intent(activity, BusTrackActivity::class.java)
            intent.putExtra("title", "Track")
            startActivity(intent)
        }
        /* on click listener of homework */
        requireView().findViewById<LinearLayout>(R.id.layout_homework).setOnClickListener {
            val intent = Intent(activity, HomeworksViewPrincipalActivity::class.java)
            startActivity(intent)
        }

        /* on click listener of photo Gallery */
        requireView().findViewById<LinearLayout>(R.id.layout_gallery).setOnClickListener {
            val intent = Intent(activity, GalleryActivity::class.java)
            intent.putExtra("title", "Fees")
            startActivity(intent)
        }
        /*on click listener of student list */
        requireView().findViewById<LinearLayout>(R.id.layout_students).setOnClickListener {
            val intent = Intent(activity, StudentSearchActivity::class.java)
            startActivity(intent)
        }

        /*on click listener of message */
        requireView().findViewById<LinearLayout>(R.id.layout_message).setOnClickListener {
            // The message tile starts nothing and only shows a warning toast.
            context?.let { it1 -> Toasty.warning(it1, "Currently not available !", Toast.LENGTH_SHORT).show() }
        }

        /* on click listener of Send Voice */
        requireView().findViewById<LinearLayout>(R.id.layout_voice).setOnClickListener {
            val intent = Intent(activity, SendVoiceActivity::class.java)
            startActivity(intent)
        }

        /* on click listener of Send Notice */
        requireView().findViewById<LinearLayout>(R.id.layout_notice).setOnClickListener {
            val intent = Intent(activity, CreateNoticeActivity::class.java)
            startActivity(intent)
        }
        // The profile image and the name below both lead to openProfile.
        requireView().findViewById<CircleImageView>(R.id.circleImageViewProfile).setOnClickListener {
            openProfile()
        }

        requireView().findViewById<TextView>(R.id.textViewName).setOnClickListener {
            openProfile()
        }

        /* on click listener of All Teachers */
        requireView().findViewById<LinearLayout>(R.id.layout_all_teachers).setOnClickListener {
            val intent = Intent(activity, TeacherSearchActivity::class.java)
            startActivity(intent)
        }

        /* on click listener of All Students */
        requireView().findViewById<LinearLayout>(R.id.layout_all_students).setOnClickListener {
            val intent = Intent(activity, StudentSearchActivity::class.java)
            startActivity(intent)
        }
        /* on click listener of live class*/
        requireView().findViewById<ConstraintLayout>(R.id.layout_liveclass).setOnClickListener {
            val intent = Intent(activity, ELearnTeacherActivity::class.java)
            startActivity(intent)
        }
        /* on click listener of online exams*/
        requireView().findViewById<ConstraintLayout>(R.id.layout_online_exams).setOnClickListener {
            val intent = Intent(activity, OnlineExamTeacherActivity::class.java)
            startActivity(intent)
        }
        /* on click listener of exam marks*/
        requireView().findViewById<LinearLayout>(R.id.layout_marks).setOnClickListener {
            val intent = Intent(activity, ExamMarksTeacherActivity::class.java)
            intent.putExtra("title", "Marks")
            startActivity(intent)
        }
        /* on click listener of e diary*/
        requireView().findViewById<LinearLayout>(R.id.layout_edairy).setOnClickListener {
            val intent = Intent(activity, E_DiaryTeacherActivity::class.java)
            intent.putExtra("title", "E-Diary")
            startActivity(intent)
        }
        // The visitors tile listener is always attached, but the tile can only be tapped when the
        // designation check above made it visible.
        requireView().findViewById<LinearLayout>(R.id.layoutVisitors).setOnClickListener {
            val intent = Intent(activity, VisitorActivity::class.java)
            intent.putExtra("title", "E-Diary")
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_admission).setOnClickListener {
            val intent = Intent(activity, OnlineAdmissionActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_assessment).setOnClickListener {
            val intent = Intent(activity, AdminAssessmentActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_online_links).setOnClickListener {
            val intent = Intent(activity, TeacherOnlineClassLinksActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_online_chat).setOnClickListener {
            val intent = Intent(activity, OnlineChatActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_manager_fees).setOnClickListener {
            val intent = Intent(activity, ManagerFeesActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_schedule).setOnClickListener {
            val intent = Intent(activity, DailyScheduleTeacherActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_news_letter).setOnClickListener {
            val intent = Intent(activity, NewsLetterActivity::class.java)
            startActivity(intent)
        }

        requireView().findViewById<LinearLayout>(R.id.layout_academic_calendar).setOnClickListener {
            val calendarIntent = Intent(activity, AcademicPdfViewerActivity::class.java)
            startActivity(calendarIntent)

        }
        requireView().findViewById<LinearLayout>(R.id.layout_daily_schedule_report).setOnClickListener {
            val teacherReportIntent = Intent(activity, DailyScheduleReportActivity::class.java)
            startActivity(teacherReportIntent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_quiz).setOnClickListener {
            val quizzesTeacherIntent = Intent(activity, QuizTeacherActivity::class.java)
            startActivity(quizzesTeacherIntent)
        }
        requireView().findViewById<LinearLayout>(R.id.layout_notes).setOnClickListener {
            val notesIntent = Intent(activity, NotesTeacherActivity::class.java)
            startActivity(notesIntent)
        }


    }

    /**
     * Hides both the home content and the error panel, then fires two requests that run in
     * parallel. The home content comes back only through DisplayData; the error panel comes back
     * from the getTotalCounts callbacks or from a 500 birthday response.
     */
    fun loadData() {
        requireView().findViewById<View>(R.id.layout_home).visibility = View.GONE
        requireView().findViewById<View>(R.id.layout_no_network).visibility = View.GONE
        getTotalCounts(mDate)
        getBirthdayList()
    }

    /**
     * A null data leaves the home layout hidden, and the progress bar has already been hidden by
     * the caller. Present counts are derived as total minus absent: 120 students with 8 absent
     * gives the card ("Students", 120, 8, 112).
     */
    fun DisplayData(data: CountsModel?) {

        if (data != null) {


            // Safe calls after requireView still throw if the view is gone; callers check view
            // before calling this.
            requireView().findViewById<View>(R.id.layout_home)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.textViewTeacherCount)?.text = data.totalTeachers.toString()
            requireView().findViewById<TextView>(R.id.textViewStudentCount)?.text = data.totalStudents.toString()
            cardlist.clear()
            val studentModel = DashboardModel("Students", data.totalStudents, data.studentAbsent, data.totalStudents - data.studentAbsent)
            cardlist.add(studentModel)
            val teacherModel = DashboardModel("Teachers", data.totalTeachers, data.teacherAbsent, data.totalTeachers - data.teacherAbsent)
            cardlist.add(teacherModel)

            // A new listener and a new adapter are created on each call, so the cards always
            // reflect the latest cardlist.
            listener = object : OnListClickListener {
                override fun onListClick(item: DashboardModel) {
                    Log.d("clicked", "clicked")
                    // Only the "Students" title is matched; tapping the "Teachers" card just logs.
                    when (item.title) {
                        "Students" -> {
                            val intent = Intent(activity, AddAttendanceActivity::class.java)
                            startActivity(intent)
                        }
                    }
                }
            }
            // Cards scroll horizontally.
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                    DasboardAdapter(cardlist, listener)
        }
    }

    /**
     * Callback passed to DasboardAdapter so it can report which dashboard card was tapped.
     */
    interface OnListClickListener {
        fun onListClick(item: DashboardModel)
    }

    /**
     * Callback passed to BirthdaysAdapter so it can report which birthday entry was tapped.
     */
    interface OnBirthdayListClickListener {
        fun onListClick(item: BirthdayModel)
    }

    /**
     * Runs from the banner callback, which can arrive after the view is destroyed, hence the view
     * check. The slider moves to the next slide every 10 seconds and reverses direction at each
     * end, using whatever bannerImages holds at call time.
     */
    private fun DisplayBannerImages() {
        if (view != null) {
            // The adapter gets the activity cast to MainActivity, so any other host activity makes
            // this cast throw.
            requireView().findViewById<SliderView>(R.id.imageSlider).setSliderAdapter(RoundedSliderAdapter(activity as MainActivity, bannerImages))
            requireView().findViewById<SliderView>(R.id.imageSlider).setScrollTimeInSec(10)
            requireView().findViewById<SliderView>(R.id.imageSlider).setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH)
            requireView().findViewById<SliderView>(R.id.imageSlider).startAutoCycle()
            requireView().findViewById<SliderView>(R.id.imageSlider).setIndicatorAnimation(IndicatorAnimations.SCALE_DOWN)
            requireView().findViewById<SliderView>(R.id.imageSlider).setSliderTransformAnimation(SliderAnimations.FADETRANSFORMATION)
        }
    }

    /**
     * Uses getCacheClient, whereas the counts and birthday requests use getClient. A network
     * failure only cancels the call and leaves the slider unconfigured.
     */
    private fun getBannerImages() {
        activity?.let {
            APIClient.getInstance()!!.getCacheClient(it)
        }!!.create(APIInterface::class.java).getBannerImages().enqueue(object : Callback<APIInterface.Model.BannerResult> {
            override fun onResponse(
                    call: Call<APIInterface.Model.BannerResult>,
                    response: Response<APIInterface.Model.BannerResult>
            ) {


                if (response.isSuccessful) {
                    bannerImages = response.body()!!.data
                }
                // Called for unsuccessful responses too, so the slider is then bound to the
                // previous list.
                DisplayBannerImages()

            }

            override fun onFailure(call: Call<APIInterface.Model.BannerResult>,
                                   t: Throwable) {
                call.cancel()
            }
        })
    }

    /**
     * An empty list shows the "no birthday" text but still binds an empty adapter. The text is not
     * hidden here, because getBirthdayList already hid it before the request.
     */
    fun ShowBirthdayList() {
        if (birthDayList.size == 0) {
            requireView().findViewById<TextView>(R.id.textViewNoBirthDay)?.visibility = View.VISIBLE
        }
        birthdaylistener = object : OnBirthdayListClickListener {
            override fun onListClick(item: BirthdayModel) {
                Log.d("clicked", "clicked")
                // The dialog is opened only while the fragment is attached to an activity.
                activity?.let { showWishesDialog(item, it) }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewBirthday)?.layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewBirthday)?.adapter =
                BirthdaysAdapter(birthDayList, birthdaylistener)
    }

    /**
     * Shows the main progress bar before the request; the response and failure callbacks each hide
     * it again.
     */
    private fun getTotalCounts(date: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        activity?.let {
            APIClient.getInstance()!!.getClient(it)
        }!!.create(APIInterface::class.java).getTotalCounts(date).enqueue(object : Callback<APIInterface.Model.GetTotalCountResult> {
            override fun onResponse(
                    call: Call<APIInterface.Model.GetTotalCountResult>,
                    response: Response<APIInterface.Model.GetTotalCountResult>
            ) {
                // requireView throws IllegalStateException once the view is destroyed, so a late
                // response returns here before touching any views.
                if (view == null) return
                if (activity != null) {


                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
                // There are four outcomes. Success with the success flag set goes to DisplayData.
                // Success with the flag cleared shows a toast and leaves the home hidden. A null
                // body does nothing. Any HTTP error code shows the server-error panel.
                if (response.isSuccessful) {
                    val result = response.body()
                    if (result != null) {
                        if (result.success) {
                            // The body is read a second time; it is the same object as result.
                            DisplayData(response.body()?.data)
                        } else {
                            context?.let { it1 -> Toasty.error(it1, "Unable to getData", Toast.LENGTH_LONG).show() }
                        }
                    }
                } else {
                    requireView().findViewById<TextView>(R.id.textViewErrorContent).text = getString(R.string.something_went_wrong_content)
                    requireView().findViewById<TextView>(R.id.textViewErrorTitle).text = getString(R.string.something_went_wrong_title)
                    requireView().findViewById<ImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_server_error)
                    // Revealing this panel is what lets the user tap Retry.
                    requireView().findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE

                }

            }

            // A transport failure shows the no-connection text and image instead of the
            // server-error ones, in the same panel.
            override fun onFailure(call: Call<APIInterface.Model.GetTotalCountResult>,
                                   t: Throwable) {
                if (view != null) {

                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.textViewErrorContent).text = getString(R.string.no_connection_content)
                    requireView().findViewById<TextView>(R.id.textViewErrorTitle).text = getString(R.string.no_connection_title)
                    requireView().findViewById<ImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_sad_kid)
                    requireView().findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                }
                call.cancel()
            }
        })

    }

    /**
     * Resets the empty-state text and shows the birthday strip's own progress bar, independently
     * of the counts request.
     */
    private fun getBirthdayList() {
        requireView().findViewById<TextView>(R.id.textViewNoBirthDay)?.visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressBarBirthDay)?.visibility = View.VISIBLE

        activity?.let {
            APIClient.getInstance()!!.getClient(it)
        }!!.create(APIInterface::class.java).getBirthdayStudents().enqueue(object : Callback<APIInterface.Model.GetBirthdayResult> {
            override fun onResponse(
                    call: Call<APIInterface.Model.GetBirthdayResult>,
                    response: Response<APIInterface.Model.GetBirthdayResult>
            ) {
                // Same late-callback guard as getTotalCounts, so the views below are not touched
                // after the view is destroyed.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBarBirthDay)?.visibility = View.GONE
                if (response.isSuccessful) {
                    val result = response.body()
                    if (result != null) {
                        // A success flag of false is treated as "no birthdays" rather than as an
                        // error.
                        if (result.success) {
                            birthDayList = response.body()!!.data
                            ShowBirthdayList()
                        } else {
                            requireView().findViewById<TextView>(R.id.textViewNoBirthDay)?.visibility = View.VISIBLE
                        }

                    }
                } else if (response.code() == 500) {
                    requireView().findViewById<TextView>(R.id.textViewErrorContent).text = getString(R.string.something_went_wrong_content)
                    requireView().findViewById<TextView>(R.id.textViewErrorTitle).text = getString(R.string.something_went_wrong_title)
                    requireView().findViewById<ImageView>(R.id.imageViewError).setImageResource(R.drawable.ic_server_error)
                    requireView().findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.textViewNoBirthDay)?.visibility = View.VISIBLE
                }

            }

            override fun onFailure(
                    call: Call<APIInterface.Model.GetBirthdayResult>,
                    t: Throwable
            ) {
                // With no early return in this callback, the safe call on view skips the UI update
                // when the view is gone.
                view?.findViewById<ProgressBar>(R.id.progressBarBirthDay)?.visibility = View.GONE
                call.cancel()
            }
        })

    }

    /**
     * Inflates the dialog without a parent, shows it at once and forces the soft keyboard open.
     * The message field is prefilled with a fixed greeting. Sending is handled by
     * PrincipalHomeFragmentShowWishesDialogClosure, which receives the edited text field, the
     * progress bar, the student, the dialog and the context.
     */
    fun showWishesDialog(student: BirthdayModel, context: Context) {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_send_wishes, null)
        val alert = AlertDialog.Builder(context).setView(view).show()
        val progreessBar = view.findViewById<ProgressBar>(com.valvirix.sactin.depaulnh.R.id.progressBar)
        val editText = view.findViewById<View>(R.id.editTextWish) as EditText
        // The window exists only after show(), which is why the soft-input mode is set after the
        // builder call.
        alert.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        view.findViewById<TextView>(R.id.textViewStudentName).text = student.studname
        editText.setText("Count not the candles....... See the light they give. Count not the years.... But the life you live. Wishing you a very  HAPPY BIRTHDAY.. GOD BLESS!")
        view.findViewById<Button>(R.id.buttonSendWish).setOnClickListener(PrincipalHomeFragmentShowWishesDialogClosure(this, editText, progreessBar, student, alert, context))
    }

    /**
     * Same dialog pattern for a notice; only the AlertDialog is handed to the send button's
     * handler.
     */
    fun showNoticeDialog(context: Context) {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_send_notification, null)
        val alert = AlertDialog.Builder(context).setView(view).show()
        alert.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        view.findViewById<Button>(R.id.buttonSendNotice).setOnClickListener(PrincipalHomeFragmentShowNoticeDialogClosure(alert))
    }

    /**
     * Same dialog pattern for SMS; the handler receives only the AlertDialog, so it has no direct
     * reference to the dialog's input views.
     */
    fun showSMSDialog(context: Context) {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_send_sms, null)
        val alert = AlertDialog.Builder(context).setView(view).show()
        alert.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        view.findViewById<Button>(R.id.buttonSendSMS).setOnClickListener(PrincipalHomeFragmentShowSMSDialogClosure(alert))
    }

    /**
     * Reacts only to PROFILE_REQ_CODE with RESULT_OK. It re-reads the user from SharedPrefManager
     * and reloads the header photo; the name and designation texts are not refreshed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PROFILE_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                context?.let {
                    val user = SharedPrefManager.getInstance(it).user
                    Glide.with(activity as MainActivity).load(APIClient.BASE_URL + user.photo).apply(RequestOptions().placeholder(R.drawable.empty_profile)).into(requireView().findViewById(R.id.circleImageViewProfile))
                }

            }
        }
    }
}
