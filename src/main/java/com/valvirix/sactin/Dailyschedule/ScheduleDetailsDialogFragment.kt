/*
 * Shows one daily-schedule entry in a dialog and lets the user start or join its meeting, or pass
 * attendance, edit and delete taps to a listener. onCreateView inflates the layout and binds the
 * lateinit views. onActivityCreated then reads the signed-in user and the "schedule" and
 * "student_id" arguments, fills the views and chooses which controls to show, so it relies on
 * onCreateView having run first. The start button calls generateClassToken, which sends a token
 * request and opens the schedule's external link when the server answers with success.
 */
package com.valvirix.sactin.Dailyschedule

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GenerateClassTokenResult
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The listener comes in through the constructor; when it is null, the attendance, edit and delete
 * taps only dismiss the dialog.
 */
class ScheduleDetailsDialogFragment(var listener: OnDialogClickListener? = null) : DialogFragment() {

    lateinit var buttonCancel: Button
    lateinit var textViewSubjectName: TextView
    lateinit var textViewClass: TextView
    lateinit var textViewTeacherName: TextView
    lateinit var textViewTime: TextView
    lateinit var progressBar: ProgressBar
    lateinit var textViewDate: TextView
    lateinit var textViewDescription: TextView
    lateinit var buttonStart: Button
    lateinit var layout_edit: LinearLayout
    lateinit var layout_delete: LinearLayout
    lateinit var layout_options: LinearLayout
    lateinit var mSchedule: DailyScheduleModel
    lateinit var layout_attendance: LinearLayout

    /**
     * Stays null unless the caller put "student_id" in the arguments, and is sent unchanged with
     * the token request.
     */
    var student_id: Int? = null
    lateinit var user: SharedPrefManager.User

    companion object {
        const val TAG = "ScheduleDialog"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the dialog is built: it removes the title bar and applies the custom
        // dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.Customdialog)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.dialog_schedule_details, container, false)

        buttonCancel = view.findViewById(R.id.buttonCancel)
        textViewSubjectName = view.findViewById(R.id.textViewSubjectName)
        buttonStart = view.findViewById(R.id.buttonStart)
        textViewSubjectName = view.findViewById(R.id.textViewSubjectName)
        textViewClass = view.findViewById(R.id.textViewClass)
        textViewTeacherName = view.findViewById(R.id.textViewTeacherName)
        textViewDescription = view.findViewById(R.id.textViewDescription)
        progressBar = view.findViewById(R.id.progressBar)
        textViewTime = view.findViewById(R.id.textViewTime)
        textViewDate = view.findViewById(R.id.textViewDate)
        layout_options = view.findViewById(R.id.layout_options)
        layout_delete = view.findViewById(R.id.layout_delete)
        layout_edit = view.findViewById(R.id.layout_edit)
        layout_attendance = view.findViewById(R.id.layout_attendance)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        user = SharedPrefManager.getInstance(requireContext()).user
        // requireArguments throws if no bundle was set, and the cast throws if "schedule" is
        // missing or holds another type.
        mSchedule = requireArguments().getSerializable("schedule") as DailyScheduleModel

        if (requireArguments().containsKey("student_id"))
            // The containsKey check keeps student_id null when the key is absent, instead of
            // taking getInt's default of 0.
            student_id = requireArguments().getInt("student_id")

        // The owning teacher or a principal starts and manages the class; others may only join
        if (user.role == SMSUtils.TEACHER_CODE && user.id == mSchedule.fk_int_user_id || user.isUserPrincipal) {
            // Reached when the role is teacher and the user id matches the schedule's owner, or
            // whenever isUserPrincipal is true, because && binds before ||; a principal with an
            // unrelated id still lands here.
            buttonStart.text = "Start Meeting"
            layout_options.visibility = View.VISIBLE
        } else {
            buttonStart.text = "Join"
            layout_options.visibility = View.GONE
            // For non-owners the join button shows when int_publish_status is 2 or a link is set;
            // status 1 with a link shows it, while status 1 with a null or empty link hides it.
            if (mSchedule.int_publish_status == 2 || !mSchedule.external_link.isNullOrEmpty()) {
                buttonStart.visibility = View.VISIBLE
            } else {
                buttonStart.visibility = View.GONE
            }
        }

        textViewSubjectName.text = mSchedule.subject.subject_name
        textViewClass.text = "${mSchedule.mclass.class_name} ${mSchedule.division.division_name}"
        textViewDescription.text = mSchedule.vchr_subject_topic
        textViewTeacherName.text = mSchedule.user.name
        // Reformats the stored date from yyyy-MM-dd to the day, short month and year layout shown
        // to the user.
        textViewDate.text = SMSUtils.changeDateFormat(
            "yyyy-MM-dd",
            "dd MMM, yyyy",
            mSchedule.date_hour_timetable_date
        )
        // Both times go from 24-hour to 12-hour form, so "14:30:00" to "16:00:00" appears as
        // "02:30 PM - 04:00 PM".
        textViewTime.text = "${
            SMSUtils.changeDateFormat(
                "HH:mm:ss",
                "hh:mm aa",
                mSchedule.time_start_time
            )
        } - ${
            SMSUtils.changeDateFormat(
                "HH:mm:ss",
                "hh:mm aa",
                mSchedule.time_end_time
            )
        }"

        buttonCancel.setOnClickListener {
            dismiss()
        }

        // The tick image is not bound in onCreateView, so it is looked up here; it shows only when
        // int_attendance_status is 2.
        if (mSchedule.int_attendance_status == 2) {
            requireView().findViewById<ImageView>(R.id.imageViewTick).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.imageViewTick).visibility = View.GONE
        }

        buttonStart.setOnClickListener {
            // Disabling the button blocks repeat requests while one is pending; onResponse and
            // onFailure both enable it again.
            buttonStart.isEnabled = false
            generateClassToken()
        }

        layout_attendance.setOnClickListener {
            listener?.onMarkAttendanceClicked()
            dismiss()
        }

        layout_edit.setOnClickListener {
            listener?.onEditClicked()
            dismiss()
        }

        layout_delete.setOnClickListener {
            listener?.onDeleteClicked()
            dismiss()
        }

    }

    private fun isPackageInstalled(packageName: String, packageManager: PackageManager): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Shows the progress bar, builds the API service from the shared APIClient and enqueues the
     * request asynchronously; Retrofit delivers the callbacks on the Android main thread, so they
     * can touch views directly.
     */
    fun generateClassToken() {

        progressBar.visibility = View.VISIBLE

        val client = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = client!!.create(APIInterface::class.java)

        apii.generateClassToken(student_id, user.id, mSchedule.id)
            .enqueue(object : Callback<GenerateClassTokenResult> {
                override fun onResponse(
                    call: Call<GenerateClassTokenResult>,
                    response: Response<GenerateClassTokenResult>
                ) {

                    buttonStart.isEnabled = true
                    progressBar.visibility = View.GONE

                    // isSuccessful means an HTTP 2xx code; the response body is not read, so any
                    // 2xx opens the link.
                    if (response.isSuccessful) {

                        try {
                            val sendIntent = Intent(Intent.ACTION_VIEW)
                            // Parsing the link or starting the activity can throw, for example
                            // ActivityNotFoundException when no app handles the URI; the catch
                            // turns that into an error toast.
                            sendIntent.data = Uri.parse(mSchedule.external_link)
                            context?.startActivity(sendIntent)
                        } catch (e: Exception) {
                            context?.let {
                                Toasty.error(
                                    it,
                                    "Unable to open link",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }

                    } else {

                        // A non-2xx answer leaves the link closed and only reports that the
                        // meeting has not started.
                        Toast.makeText(
                            context,
                            "Meeting not started",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Called when no usable response arrived, such as a network error; it resets the
                // button and the progress bar, then shows the no-network message with its icon.
                override fun onFailure(call: Call<GenerateClassTokenResult>, t: Throwable) {
                    buttonStart.isEnabled = true
                    progressBar.visibility = View.GONE
                    context?.let {
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        ).show()
                    }
                }
            })
    }

    /**
     * Implemented by the host screen; the dialog calls one of these methods and then dismisses
     * itself.
     */
    interface OnDialogClickListener {
        fun onMarkAttendanceClicked()
        fun onEditClicked()
        fun onDeleteClicked()
    }

}
