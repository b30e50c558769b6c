/*
 * Shows a form for creating a test paper for a chosen subject or editing an existing one, and
 * sends it to the server. onActivityCreated reads the fragment arguments: a "testpaper" entry
 * switches to edit mode, and otherwise the "selected_subject" entry supplies the subject.
 * setValues then fills the header and date from whichever model applies. The done button disables
 * itself and calls saveTestPaper or updateTestPaper, which check the description, convert the
 * displayed date back to day-month-year and enqueue a Retrofit call. The callbacks restore the
 * button and progress bar, show a toast, and on success flag the list for reload and leave the
 * screen.
 */
package com.valvirix.sactin.TestPaper

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddTestPaperFragment : Fragment() {

    /**
     * Assigned only when the arguments hold "selected_subject"; create mode reads it in setValues
     * and saveTestPaper, so reaching create mode without it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selected_subject : SubjectModel
    lateinit var test_paper : TestPaperModel
    /**
     * Becomes true only when a "testpaper" argument is present; it picks which model setValues
     * reads and which request the done button sends.
     */
    var isEdit = false

    companion object {
        fun newInstance() = AddTestPaperFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_testpaper, container, false)
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpToolBar()
        // Without arguments this returns before setValues runs, so no fields are filled and no
        // click listener is attached to the done button.
        if ( arguments == null )
            return
        if ( requireArguments().containsKey("selected_subject") ) {
            selected_subject = requireArguments().getSerializable("selected_subject") as SubjectModel
        }
        if ( requireArguments().containsKey("testpaper") ) {
            // A test paper argument wins: edit mode is chosen even if a subject was passed too.
            isEdit = true
            test_paper = requireArguments().getSerializable("testpaper") as TestPaperModel
        }
        setValues()
        requireView().findViewById<FloatingActionButton>(R.id.fabDone).setOnClickListener {
            // Disabling the button blocks repeated taps that would send duplicate requests; every
            // later path (empty description, response, failure) enables it again.
            it.isEnabled = false
            if ( isEdit ) {
                updateTestPaper()
            } else {
                saveTestPaper()
            }
        }
    }

    private fun setValues() {
        if ( isEdit ) {
            requireView().findViewById<EditText>(R.id.editTextDescription).setText(test_paper.testpaper_description)
            // The stored date uses the yyyy-MM-dd pattern and is shown as "dd MMM, yyyy"; the save
            // methods parse this displayed text back.
            requireView().findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat("yyyy-MM-dd","dd MMM, yyyy",test_paper.testpaper_date)
            requireView().findViewById<TextView>(R.id.textViewSubject).text = test_paper.subject_name
            requireView().findViewById<TextView>(R.id.textViewClass).text = test_paper.class_name + " " + test_paper.division_name
            requireView().findViewById<ImageView>(R.id.ImageViewIcon).setImageResource(SubjectUtils.getSubjectIconResource(test_paper.subject_name))
            requireView().findViewById<ImageView>(R.id.ImageViewIcon).setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(test_paper.subject_name))
        } else {
            requireView().findViewById<TextView>(R.id.textViewSubject).text = selected_subject.subject_name
            requireView().findViewById<TextView>(R.id.textViewClass).text = selected_subject.class_name + " " + selected_subject.division_name
            requireView().findViewById<ImageView>(R.id.ImageViewIcon).setImageResource(SubjectUtils.getSubjectIconResource(selected_subject.subject_name))
            requireView().findViewById<ImageView>(R.id.ImageViewIcon).setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(selected_subject.subject_name))
        }
        setupDate()
    }

    fun setupDate() {
        val calender = Calendar.getInstance()
        // Starts from today's date; Calendar.MONTH is zero-based, so 1 is added for the text
        // (January 0 becomes 1) and the picker below subtracts it again.
        var year: Int = calender.get(Calendar.YEAR)
        var monthInt: Int = calender.get(Calendar.MONTH) + 1
        var day: Int = calender.get(Calendar.DAY_OF_MONTH)
        // Built without zero padding, so day 5 in month index 2 gives "5-3-" followed by the year.
        var date = "$day-$monthInt-$year"
        // In edit mode setValues has already shown the stored date, so today's date only replaces
        // the text when creating.
        if ( !isEdit ) {
            requireView().findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat("dd-MM-yyyy","dd MMM, yyyy",date)
        }
        // The picker opens on the values captured above, which is today in both modes; the
        // listener rewrites them, so reopening starts at the last chosen date.
        requireView().findViewById<LinearLayout>(R.id.layout_date).setOnClickListener {
            // Let the user pick another date and show it in the date field
            val datePicker = DatePickerDialog(requireContext(), DatePickerDialog.OnDateSetListener { _, selectedYear, selectedMonth, selectedDay ->
                year = selectedYear
                monthInt = selectedMonth + 1
                day = selectedDay
                calender.set(selectedYear, selectedMonth, selectedDay)
                // Only this text view holds the chosen date, and saveTestPaper and updateTestPaper
                // read it back from here.
                requireView().findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat("dd-MM-yyyy","dd MMM, yyyy","$day-$monthInt-$year")
            }, year, monthInt - 1, day)
            datePicker.show()
        }
    }

    private fun setUpToolBar() {
        activity?.let {
            // The toolbar belongs to the hosting activity and is looked up through a different R
            // class; the title is the same in create and edit mode.
            val toolbar = it.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            toolbar.title = "Add TestPaper"
        }
    }

    private fun saveTestPaper() {
        val paper_description = requireView().findViewById<EditText>(R.id.editTextDescription).text.toString()
        // Converts the displayed "dd MMM, yyyy" text into dd-MM-yyyy for the request, so the text
        // view is the only source of the date sent.
        val paper_date = SMSUtils.changeDateFormat("dd MMM, yyyy","dd-MM-yyyy",requireView().findViewById<TextView>(R.id.textViewDate).text.toString())
        // Only a fully empty description is rejected; text made only of spaces passes.
        if ( paper_description.isEmpty() ) {
            requireView().findViewById<EditText>(R.id.editTextDescription).setError("Please Enter TestPaper Description")
            requireView().findViewById<EditText>(R.id.editTextDescription).requestFocus()
            requireView().findViewById<FloatingActionButton>(R.id.fabDone).setEnabled(true)
            return
        }

        (requireView().findViewById<ProgressBar>(R.id.progressBar))?.visibility = View.VISIBLE
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        // The create request takes the subject's teacher_subject_id, then date, then description;
        // the update request takes the paper id, then description, then date.
        val call = apiInterface.createTestPaper(selected_subject.teacher_subject_id, paper_date, paper_description)
        call.enqueue(object: Callback<APIInterface.Model.CreateTestPaperResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.CreateTestPaperResult>,
                response: Response<APIInterface.Model.CreateTestPaperResult>
            ) {
                // The response can arrive after the view is gone, so view lookups use safe calls;
                // button and progress bar are reset before the result is examined.
                view?.findViewById<FloatingActionButton>(R.id.fabDone)?.setEnabled(true)
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    // An HTTP success still carries a success flag in the body; false shows the
                    // server's message, and a non-2xx response shows the generic message below.
                    if ( response.body()!!.success ) {
                        context?.let {  Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                        // Sets a flag on TestPaperListFragment so the list is loaded again when it
                        // is shown after this screen closes.
                        TestPaperListFragment.shouldReload = true
                        // Navigation only while the view exists, since the fragment may have left
                        // the screen before the reply.
                        if (view != null) findNavController().popBackStack()
                    } else {
                        context?.let {  Toasty.error(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                    }
                } else {
                    context?.let {  Toasty.error(it, "Something went wrong please try again later", Toast.LENGTH_SHORT, true).show() }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.CreateTestPaperResult>,
                t: Throwable
            ) {
                view?.findViewById<FloatingActionButton>(R.id.fabDone)?.setEnabled(true)
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                // Covers failures where no response arrived; the error text comes from a string
                // resource and the hosting activity is used as context.
                activity?.let {  Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }


    override fun onStop() {
        // Hides the keyboard when the screen stops, so it does not stay open after leaving the
        // form.
        if (view != null) {
            hideSoftKeyboard()
        }
        super.onStop()
    }

    private fun hideSoftKeyboard() {
        if (view != null) {
            val inputManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(requireView().windowToken, 0)
        }
    }

    /**
     * Follows the same steps as saveTestPaper but sends an update for the existing paper's id
     * instead of a create request.
     */
    private fun updateTestPaper() {
        val paper_description = requireView().findViewById<EditText>(R.id.editTextDescription).text.toString()
        val paper_date = SMSUtils.changeDateFormat("dd MMM, yyyy","dd-MM-yyyy",requireView().findViewById<TextView>(R.id.textViewDate).text.toString())
        if ( paper_description.isEmpty() ) {
            requireView().findViewById<EditText>(R.id.editTextDescription).setError("Please Enter TestPaper Description")
            requireView().findViewById<EditText>(R.id.editTextDescription).requestFocus()
            requireView().findViewById<FloatingActionButton>(R.id.fabDone).setEnabled(true)
            return
        }

        (requireView().findViewById<ProgressBar>(R.id.progressBar))?.visibility = View.VISIBLE
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        // Uses the id of the paper received in the arguments; the subject shown in edit mode comes
        // from that paper, not from selected_subject.
        val call = apiInterface.updateTestPaper(test_paper.id, paper_description, paper_date )
        call.enqueue(object: Callback<APIInterface.Model.CreateTestPaperResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.CreateTestPaperResult>,
                response: Response<APIInterface.Model.CreateTestPaperResult>
            ) {
                view?.findViewById<FloatingActionButton>(R.id.fabDone)?.setEnabled(true)
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    if ( response.body()!!.success ) {
                        context?.let {  Toasty.success(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                        TestPaperListFragment.shouldReload = true
                        // Returns to the previous screen only while the view still exists, after
                        // the list has been flagged for reload.
                        if (view != null) findNavController().popBackStack()
                    } else {
                        context?.let {  Toasty.error(it, response.body()!!.message, Toast.LENGTH_SHORT, true).show() }
                    }
                } else {
                    context?.let { Toasty.error(it, "Something went wrong please try again later", Toast.LENGTH_SHORT, true).show() }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.CreateTestPaperResult>,
                t: Throwable
            ) {
                view?.findViewById<FloatingActionButton>(R.id.fabDone)?.isEnabled = true
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                activity?.let {  Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }
}
