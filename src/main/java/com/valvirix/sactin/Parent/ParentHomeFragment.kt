/*
 * Builds the parent's home screen by running two independent network requests, one for banner
 * images that feed an auto-cycling slider and one for the parent's children that decides what the
 * screen shows. loadData hides both the home layout and the error layout before each children
 * request. The callback then either shows the home layout with a horizontally snapping child
 * carousel, or fills the error panel, whose retry button calls loadData again. focused_student is
 * the shared state most tiles read when building their intents: it starts at the first child and
 * follows the carousel as it snaps. A notification count held on MainActivity is observed to
 * reveal a "new" badge.
 */
package com.valvirix.sactin.Parent

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.valvirix.sactin.R
import com.valvirix.sactin.AcademicCalendar.AcademicPdfViewerActivity
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Assessment.StudentAssessmentActivity
import com.valvirix.sactin.Attendance.AttendanceViewActivity
import com.valvirix.sactin.BusTrack.BusTrackActivity
import com.valvirix.sactin.Common.BannerModel
import com.valvirix.sactin.Common.CenterZoomLayoutManager
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SliderAdapter
import com.valvirix.sactin.Dailyschedule.DailyScheduleStudentActivity
import com.valvirix.sactin.E_Diary.E_DiaryStudentActivity
import com.valvirix.sactin.Exam.Student.ExamMarksActivity
import com.valvirix.sactin.Feedback.FeedbacksActivity
import com.valvirix.sactin.Fees.FeesActivity
import com.valvirix.sactin.Homework.Student.StudentHomeworksActivity
import com.valvirix.sactin.IDcard.StudentIDActivity
import com.valvirix.sactin.Library.StudentLibraryActivity
import com.valvirix.sactin.Notification.Notifications.ActivityNotification
import com.valvirix.sactin.OnlineAdmission.StudentRegistrationActivity
import com.valvirix.sactin.OnlineChat.OnlineChatActivity
import com.valvirix.sactin.OnlineClassLinks.StudentOnlineClassLinksActivity
import com.valvirix.sactin.OnlineExam.OnlineExamListStudentActivity
import com.valvirix.sactin.Quiz.QuizActivity
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Student.StudentProfileActivity
import com.valvirix.sactin.Teacher.TeacherListActivity
import com.valvirix.sactin.TestPaper.TestPaperStudentActivity
import com.valvirix.sactin.Timetable.StudentTimeTableActivity
import com.valvirix.sactin.eLearn.student.ELearnStudentActivity
import com.valvirix.sactin.notes.NotesStudentActivity
import com.smarteist.autoimageslider.IndicatorAnimations
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_parent_home.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView

class ParentHomeFragment : Fragment() {

        /**
         * Replaced as a whole by getBannerImages on a successful response. It starts empty, so an
         * unsuccessful first response gives the slider an empty adapter.
         */
        private var bannerImages = ArrayList<BannerModel>()
    /**
     * Replaced, never appended, on each successful children response. Its indexes match the
     * carousel adapter's positions because the same list is handed to ChildrenAdapter, and the
     * snap code relies on that to map a position back to a child.
     */
    private var childrenList = ArrayList<StudentModel>()
    /**
     * Assigned only in DisplayHomewithChildren, first to the first child and then to whichever
     * card the carousel snaps to. The home layout holding the tiles that read it stays hidden
     * until that assignment has run.
     */
    private lateinit var focused_student:StudentModel

    private val SHOWCASE_ID = "feeback_key"


    /**
     * Assigned in DisplayHomewithChildren and passed to ChildrenAdapter, which calls it when a
     * child card is tapped.
     */
    private lateinit var listener:OnListClickListener

    /**
     * Hands over both the tapped child and its image view so the profile screen can open with a
     * shared-element transition anchored on that image.
     */
    interface OnListClickListener {
        fun onListClick(item:StudentModel, imageView: CircleImageView)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_parent_home, container, false)
    }

    /**
     * The banner request and the badge observer start first, then the tiles are wired, then
     * loadData runs. loadData and the observer both need the view, so they can't run earlier than
     * this callback; viewLifecycleOwner only exists once onCreateView has returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBannerImages()
        setUpNotificationCount()



        layout_attendance.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, AttendanceViewActivity::class.java)
                // java.util.ArrayList implements Serializable, so the cast selects the
                // Serializable overload of putExtra and the whole list travels alongside the
                // focused child's id.
                intent.putExtra("childrenList",childrenList as java.io.Serializable)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_homework.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, StudentHomeworksActivity::class.java)
                intent.putExtra("childrenList",childrenList as java.io.Serializable)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        // The marks, feedback, gallery, track and notice board tiles start their screens without
        // any student extra.
        layout_marks.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, ExamMarksActivity::class.java)
                startActivity(intent)
            }

        })

        layout_teachers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(activity, TeacherListActivity::class.java)
                intent.putExtra("childrenList",childrenList as java.io.Serializable)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_gallery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, GalleryActivity::class.java)
                intent.putExtra("title", "Gallery")
                startActivity(intent)
            }

        })



        layout_myid.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, StudentIDActivity::class.java)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_track.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, BusTrackActivity::class.java)
                intent.putExtra("title", "Track")
                startActivity(intent)
            }

        })

        layout_timetable.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, StudentTimeTableActivity::class.java)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_feedback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, FeedbacksActivity::class.java)
                startActivity(intent)
            }

        })

        layout_test_papers.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, TestPaperStudentActivity::class.java)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_liveclass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(activity, ELearnStudentActivity::class.java)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_onlineexam.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(activity, OnlineExamListStudentActivity::class.java)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_fees.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(activity, FeesActivity::class.java)
                intent.putExtra("student_id",focused_student!!.id)
                intent.putExtra("title","Fees")
                startActivity(intent)
            }

        })

        layout_quiz.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(activity, QuizActivity::class.java)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_ediary.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(activity, E_DiaryStudentActivity::class.java)
                intent.putExtra("title","E-Diary")
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_library.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(activity, StudentLibraryActivity::class.java)
                intent.putExtra("student_id",focused_student!!.id)
                startActivity(intent)
            }

        })

        layout_assessment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                val intent = Intent(activity, StudentAssessmentActivity::class.java)
                // This tile, like profile, chat, online links, schedule and notes, passes the
                // whole focused StudentModel rather than only its id.
                intent.putExtra("student",focused_student)
                startActivity(intent)
            }

        })

        layout_profile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (childrenList.size > 0) {
                    val intent = Intent(activity, StudentProfileActivity::class.java)
                    intent.putExtra("student", focused_student)
                    startActivity(intent)
                }
            }

        })

        layout_online_admission.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, StudentRegistrationActivity::class.java)
                startActivity(intent)
            }

        })

        layout_chat.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, OnlineChatActivity::class.java)
                intent.putExtra("student",focused_student!! as java.io.Serializable)
                startActivity(intent)
            }

        })


        layout_online_links.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, StudentOnlineClassLinksActivity::class.java)
                intent.putExtra("student",focused_student!! as java.io.Serializable)
                startActivity(intent)
            }

        })

        layout_notice_board.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, ActivityNotification::class.java)
                startActivity(intent)
            }

        })

        // The digital library and calendar tiles are made visible only for this one school id. For
        // any other school they keep whatever visibility the layout gives them.
        if (SMSUtils.school_Id.equals("stxavierspothanicad"))
        {
            layout_digital_library.visibility = View.VISIBLE
            layout_calendar.visibility = View.VISIBLE

            layout_digital_library.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {

                    val uri = "http://e-govlibrary.org/"
                    val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    startActivity(intent)
                }

            })

        }

        // Wired for every school, but for schools other than the one above it is only reachable if
        // the layout itself shows the calendar tile.
        layout_calendar.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, AcademicPdfViewerActivity::class.java)
                startActivity(intent)
            }

        })

        layout_schedule.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, DailyScheduleStudentActivity::class.java)
                intent.putExtra("student",focused_student!! as java.io.Serializable)
                startActivity(intent)
            }

        })

        layout_e_notes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                val intent = Intent(activity, NotesStudentActivity::class.java)
                intent.putExtra("student",focused_student!! as java.io.Serializable)
                startActivity(intent)
            }

        })

        // Retry only re-fetches the children. Banners are requested once per view creation and are
        // not reloaded here.
        buttonRetry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                loadData()
            }

        })

        loadData()



    }

    /**
     * Glide decodes the remote image as a Bitmap into a SimpleTarget, and the popup opens only
     * once onResourceReady fires. Only that callback is overridden, so a failed load shows
     * nothing.
     */
    fun showNewsLetter()
    {
        Glide.with(requireActivity()).asBitmap().load("https://i.imgur.com/AxETlhd.jpg").into(object : SimpleTarget<Bitmap>(){
            override fun onResourceReady(
                resource: Bitmap,
                transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?
            ) {
                showPopup(resource)
            }
        })

    }

    /**
     * If the fragment is detached, activity is null, the builder and dialog become null, and every
     * following ?. call does nothing.
     */
    fun showPopup(resource: Bitmap)
    {

        val builder = activity?.let { AlertDialog.Builder(it) }
        val dialog = builder?.create()
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_image, null)
        dialog?.setView(dialogLayout)
        // Window features must be requested before the dialog's content is installed, which
        // happens on show(), so this has to come before the show() call.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the inflated layout's own background visible
        // around the image.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.show()

        // AlertDialog installs its content view when it is first shown, so these lookups are done
        // after show() rather than before it.
        val imageView = dialog?.findViewById<ImageView>(com.valvirix.sactin.depaulnh.R.id.imageView)
        val dismissTextView = dialog?.findViewById<TextView>(R.id.textViewDismiss)

        imageView?.setImageBitmap(resource)
        // The dismiss text is the only close control wired here. Touches elsewhere fall back to
        // the dialog's default cancel behaviour.
        dismissTextView?.setOnClickListener(View.OnClickListener { dialog?.dismiss() })
    }



    /**
     * Both panels are hidden so only the progress bar shows while the request runs. The callback
     * in getParentChildren then makes exactly one of them visible again, or neither when the list
     * comes back empty.
     */
    fun loadData()
    {

        requireView().findViewById<View>(R.id.layout_home).visibility = View.GONE

        requireView().findViewById<View>(R.id.layout_no_network).visibility = View.GONE


        getParentChildren()



    }

    /**
     * Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
     * callback's requireView() only runs while a view exists.
     */
    private fun setUpNotificationCount()
    {
        MainActivity.notification_count.observe(viewLifecycleOwner, object: Observer<Int?> {
            override fun onChanged(integer: Int?) {

                // The badge is only ever turned visible here. A later count of 0 does not hide it
                // again within this observer.
                if (MainActivity.notification_count.value != 0)
                {
                    requireView().findViewById<TextView>(R.id.textViewNew)?.visibility = View.VISIBLE
                }
            }

        })

    }


    /**
     * Deferred with post so it runs after layout, when getLocationOnScreen reports the feedback
     * tile's measured position. It scrolls the page using that y value, then highlights the tile
     * with a showcase stored in MainActivity.material_showcase. The host must be a MainActivity
     * for the cast to succeed.
     */
    private fun ShowFirstTimeTutorial()
    {
        requireView().findViewById<ConstraintLayout>(R.id.constraintlayout).post(object : Runnable {
            override fun run() {
                val feedback_location = IntArray(2)
                requireView().findViewById<ConstraintLayout>(R.id.layout_feedback).getLocationOnScreen(feedback_location)

                val feedback_x = feedback_location[0]
                val feedback_y = feedback_location[1]

                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).scrollTo(0,feedback_y)

                MainActivity.material_showcase = MaterialShowcaseView.Builder(
                    activity as MainActivity
                )
                    .setTarget(requireView().findViewById<ConstraintLayout>(R.id.layout_feedback))
                    .setDismissText("GOT IT")
                    .setContentText("Dear Parent you can now give Feedback to Teachers")
                    .renderOverNavigationBar()
                    .setDismissOnTouch(true)
                    .setDelay(0)
                    .show()

            }

        })

    }

    fun DisplayHomewithChildren()
    {

        requireView().findViewById<View>(R.id.layout_home)?.visibility = View.VISIBLE

        // keeps focused_student in sync with the child card snapped into view
        val helper: PagerSnapHelper = object : PagerSnapHelper() {
            override fun findTargetSnapPosition(
                layoutManager: RecyclerView.LayoutManager,
                velocityX: Int,
                velocityY: Int
            ): Int {

                // The snap helper computes the card a fling will settle on and may return
                // RecyclerView.NO_POSITION (-1), so only in-range positions update the focus. For
                // example, flinging forward from card 0 with three children returns 1, and
                // focused_student becomes childrenList[1].
                val position = super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
                if (position in childrenList.indices)
                    focused_student = childrenList[position]

                return position
            }
        }
        // Until the user moves the carousel, the first child is the one every tile acts on.
        focused_student = childrenList[0]
        listener = object : OnListClickListener{
            override fun onListClick(item: StudentModel, imageView: CircleImageView) {
                Log.d("clicked","clicked")

                // The transition name "profile_image" pairs the tapped image with a view of the
                // same name in StudentProfileActivity. `activity!!` asserts the fragment is still
                // attached when the card is tapped.
                var optionsCompat: ActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!,imageView,"profile_image")
                val intent = Intent(
                    activity,
                    StudentProfileActivity::class.java
                )
                intent.putExtra("student", item as java.io.Serializable)
                startActivity(intent,optionsCompat.toBundle())
            }

        }


        // Attaching makes each drag or fling settle with exactly one card centred. This is what
        // lets findSnapView below identify a single focused child.
        helper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView));
        // findTargetSnapPosition is only consulted on flings. A slow drag that stops without one
        // is caught here, when scrolling goes idle, by reading which view ended up snapped and
        // mapping its adapter position back into childrenList.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The early return covers a missing layout manager or no snapped view, leaving
                    // focused_student unchanged.
                    val snapView = recyclerView.layoutManager?.let { helper.findSnapView(it) } ?: return
                    val position = recyclerView.getChildAdapterPosition(snapView)
                    if (position in childrenList.indices)
                        focused_student = childrenList[position]
                }
            }
        })
        // CenterZoomLayoutManager lays the cards out horizontally in non-reversed order, so
        // adapter position 0 is the leftmost card and matches childrenList[0].
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setLayoutManager(CenterZoomLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // The adapter gets the same list instance the snap code indexes, which keeps positions and
        // focused_student aligned.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setAdapter(ChildrenAdapter(childrenList,listener));

    }


    /**
     * Shows the progress bar and enqueues the children request. Retrofit on Android delivers both
     * callbacks on the main thread, so they can touch views directly.
     */
    private fun getParentChildren()
    {

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // Fails immediately with NullPointerException when the fragment is not attached, because
        // the cache client needs a context. The trailing !! asserts that the client and interface
        // were created.
        val apiInterface = APIClient.getInstance()?.getCacheClient(activity ?: throw NullPointerException()) ?.create(
            APIInterface::class.java)!!
        val call = apiInterface.getChildren()

        call.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(call: Call<APIInterface.Model.ParentStudentListResult>, response: Response<APIInterface.Model.ParentStudentListResult>) {
                // The view can be gone by the time the response arrives, for example after
                // navigating away, and the requireView() calls below would then throw, so the
                // callback stops here.
                if (view == null) return
                if (activity != null) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                }

                if(response?.isSuccessful!!) {

                    // A null body or null data yields an empty list, which takes the toast branch
                    // rather than the carousel branch.
                    childrenList = response?.body()?.data ?: ArrayList()
                    if (childrenList.size > 0) {
                        DisplayHomewithChildren()
                    }
                    else
                    {
                        // An empty list leaves both the home and error layouts hidden and only
                        // shows this toast; the retry button is inside the still-hidden error
                        // panel. context?.let skips the toast if the fragment has detached.
                        context?.let { Toasty.error(it,"No Children Data Found....Try to refresh or contact us for support",Toasty.LENGTH_LONG).show() }
                    }
                }
                else
                {
                    // An HTTP error status gets the server-error wording and image, unlike
                    // onFailure below, which uses the no-connection wording for transport
                    // failures.
                    requireView().findViewById<TextView>(R.id.textViewErrorContent)?.text = getString(R.string.something_went_wrong_content)
                    requireView().findViewById<TextView>(R.id.textViewErrorTitle)?.text = getString(R.string.something_went_wrong_title)
                    requireView().findViewById<ImageView>(R.id.imageViewError)?.setImageResource(R.drawable.ic_server_error)
                    requireView().findViewById<View>(R.id.layout_no_network)?.visibility = View.VISIBLE
                }

            }
            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                // Only the attachment check guards these requireView() calls in the failure path;
                // the view-null check used in onResponse is not repeated here.
                if (activity != null) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                    requireView().findViewById<TextView>(R.id.textViewErrorContent)?.text =
                        getString(R.string.no_connection_content)
                    requireView().findViewById<TextView>(R.id.textViewErrorTitle)?.text =
                        getString(R.string.no_connection_title)
                    requireView().findViewById<ImageView>(R.id.imageViewError)
                        ?.setImageResource(R.drawable.ic_sad_kid)
                    requireView().findViewById<View>(R.id.layout_no_network)?.visibility =
                        View.VISIBLE
                }

                call.cancel()
            }
        })




    }

    /**
     * Does nothing when the fragment is detached. The host is cast to MainActivity for
     * SliderAdapter. The slider then auto-advances every 10 seconds, reverses direction at either
     * end rather than wrapping, and uses a scale-down indicator with a fade transition between
     * banners.
     */
    private fun DisplayBannerImages()
    {
            activity?.let {
                val adapter = SliderAdapter(it as MainActivity,bannerImages)

                requireView().findViewById<SliderView>(R.id.imageSlider)?.setSliderAdapter(adapter)

                requireView().findViewById<SliderView>(R.id.imageSlider)?.scrollTimeInSec = 10

                requireView().findViewById<SliderView>(R.id.imageSlider)?.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH)

                requireView().findViewById<SliderView>(R.id.imageSlider)?.startAutoCycle()



                requireView().findViewById<SliderView>(R.id.imageSlider)?.setIndicatorAnimation(
                    IndicatorAnimations.SCALE_DOWN)
                requireView().findViewById<SliderView>(R.id.imageSlider)?.setSliderTransformAnimation(SliderAnimations.FADETRANSFORMATION)

            }

    }


    /**
     * Requested once from onViewCreated. Any completed response, successful or not, ends in
     * DisplayBannerImages as long as the view still exists, while a transport failure displays
     * nothing.
     */
    private fun getBannerImages()
    {

        val apiInterface = APIClient.getInstance()?.getCacheClient(activity ?: throw NullPointerException()) ?.create(APIInterface::class.java)!!
        val call = apiInterface.getBannerImages()

        call.enqueue(object : Callback<APIInterface.Model.BannerResult> {
            override fun onResponse(call: Call<APIInterface.Model.BannerResult>, response: Response<APIInterface.Model.BannerResult>) {

                if(response?.isSuccessful!!) {

                    // The list is stored before the view check, so banners received after the view
                    // is gone are still kept in the field.
                    bannerImages = response?.body()!!.data

                }
                if (view == null) return
                // On an unsuccessful response this displays whatever bannerImages already held,
                // which is the empty initial list on the first request.
                DisplayBannerImages()

            }
            override fun onFailure(call: Call<APIInterface.Model.BannerResult>, t: Throwable) {

                call.cancel()
            }
        })




    }
}
