/*
 * Shows one test paper passed in through the fragment arguments and, for users whose role matches
 * the teacher code, adds an edit button and a delete menu action. onActivityCreated reads the
 * serialized "testpaper" argument, fills the views, and wires the edit button to navigate with the
 * same model. Delete goes from the menu through a confirm dialog to an asynchronous Retrofit call.
 * A successful delete sets TestPaperListFragment.shouldReload and pops the back stack.
 */
package com.valvirix.sactin.TestPaper

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.navOptions
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TestPaperDetailsFragment : Fragment() {
    /**
     * Assigned in onActivityCreated from the "testpaper" argument; the edit click and the delete
     * dialog both read it.
     */
    lateinit var test_paper: TestPaperModel

    /**
     * Built once in init with popUpTo on this destination, inclusive, so the edit navigation
     * removes this details screen from the back stack.
     */
    val options: NavOptions

    lateinit var user: SharedPrefManager.User

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_test_paper_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setHasOptionsMenu(true)
        setUpToolBar()
        // With no arguments, the toolbar title and options menu are still set up, but no values
        // are shown and the edit button is not wired.
        if (arguments == null) {
            return
        }
        // The argument must hold a TestPaperModel, otherwise the cast throws.
        test_paper = requireArguments().getSerializable("testpaper") as TestPaperModel
        setValues()
        context?.let {
            // Only the teacher role gets the edit button made visible and its click listener;
            // other roles see a read-only screen.
            if (SharedPrefManager.getInstance(it).user.role == SMSUtils.TEACHER_CODE) {
                requireView().findViewById<FloatingActionButton>(R.id.fabEdit).visibility =
                    View.VISIBLE
                requireView().findViewById<FloatingActionButton>(R.id.fabEdit)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val arguments = Bundle()
                            // Passes the same model under the same key this fragment reads, for
                            // the add screen to receive.
                            arguments.putSerializable("testpaper", test_paper)
                            findNavController().navigate(
                                R.id.action_testPaperDetailsFragment_to_AddTestPaperFragment,
                                arguments,
                                options
                            )
                        }
                    })
            }
        }
    }

    private fun setValues() {
        requireView().findViewById<TextView>(R.id.textViewDescription).text =
            test_paper.testpaper_description
        // Reformats the stored yyyy-MM-dd date into the dd MMM, yyyy display form.
        requireView().findViewById<TextView>(R.id.textViewDate).text =
            SMSUtils.changeDateFormat("yyyy-MM-dd", "dd MMM, yyyy", test_paper.testpaper_date)
        requireView().findViewById<TextView>(R.id.textViewSubject).text = test_paper.subject_name
        // Class and division are joined with no separator, so class "10" with division "A" shows
        // "10A".
        requireView().findViewById<TextView>(R.id.textViewClass).text =
            test_paper.class_name + "" + test_paper.division_name
        // Both the icon and its background are looked up from the subject name.
        requireView().findViewById<ImageView>(R.id.ImageViewIcon)
            .setImageResource(SubjectUtils.getSubjectIconResource(test_paper.subject_name))
        requireView().findViewById<ImageView>(R.id.ImageViewIcon)
            .setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(test_paper.subject_name))
    }

    private fun setUpToolBar() {
        activity?.let {
            val toolbarLayout =
                it.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            toolbarLayout.title = "TestPaper Details"
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        context?.let {
            // The delete menu is inflated only for teachers, so action_delete can only be selected
            // by them.
            if (SharedPrefManager.getInstance(it).user.role == SMSUtils.TEACHER_CODE) {
                inflater.inflate(R.menu.menu_delete, menu)
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Handles the delete item and still falls through to the superclass result below.
            R.id.action_delete -> showDeleteConfirmDialog()
        }

        return super.onOptionsItemSelected(item)
    }

    fun showDeleteConfirmDialog() {
        // Yes starts the delete with the current paper's id; the cancel listener does nothing
        // beyond the dialog's own dismissal.
        AlertDialog.Builder(context)
            .setMessage("Are sure to delete ? ")
            .setPositiveButton(android.R.string.yes,
                DialogInterface.OnClickListener { dialog, which ->
                    deleteTestPaper(test_paper.id)
                })
            .setNegativeButton(android.R.string.cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialogInterface: DialogInterface, i: Int) {

                }
            }).show()
    }


    private fun deleteTestPaper(testpaper_id: Int) {
        // The spinner stays visible until either callback hides it.
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        // If the fragment has no context, retrofit is null and the next line's non-null assertion
        // throws.
        val retrofit = context?.let { APIClient.getInstance()!!.getClient(it) }
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        val call = apiInterface.deleteTestPaper(testpaper_id)
        call.enqueue(object : Callback<APIInterface.Model.DeleteResult?> {
            override fun onResponse(
                call: Call<APIInterface.Model.DeleteResult?>,
                response: Response<APIInterface.Model.DeleteResult?>
            ) {
                // Uses view? because the response can arrive after the fragment's view is
                // destroyed.
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    context?.let {
                        Toasty.success(
                            it,
                            "Delete Successful",
                            Toasty.LENGTH_SHORT,
                            true
                        ).show()
                    }
                    // Tells the list screen through this shared flag to reload the list.
                    TestPaperListFragment.shouldReload = true

                    // Skips the back navigation when the view is already gone.
                    if (view != null) findNavController().popBackStack()
                } else {
                    // Reached for non-successful HTTP responses; the screen stays open.
                    context?.let {
                        Toasty.error(
                            it,
                            "Failed to Delete !",
                            Toasty.LENGTH_SHORT,
                            true
                        ).show()
                    }
                }
            }

            // Called when the request itself fails, and reports it with the no-network message.
            override fun onFailure(call: Call<APIInterface.Model.DeleteResult?>, t: Throwable) {
                view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let {
                    Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toasty.LENGTH_SHORT,
                        true
                    ).show()
                }

            }
        })
    }

    /**
     * Runs at construction, before any lifecycle callback, so options is ready before the edit
     * button can be clicked.
     */
    init {
        options = navOptions(object :
            Function1<NavOptionsBuilder, Unit> {
            override fun invoke(builder: NavOptionsBuilder) {
                builder.popUpTo(R.id.TestPaperDetailsFragment) { inclusive = true }
            }
        })
    }
}
