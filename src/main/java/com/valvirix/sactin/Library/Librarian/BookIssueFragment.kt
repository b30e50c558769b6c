/*
 * Shows a screen for lending one library book to one member and sends the loan to the server. The
 * book and member arrive as serialized arguments, and onActivityCreated fills in the title, member
 * name, cover image and availability label from them, then puts today's date in both date fields.
 * Tapping a date field opens a DatePickerDialog, and its listener writes the chosen date back into
 * that field. bookIssue reads both fields, stops on a blank one, and queues a Retrofit request. On
 * a successful response it shows the server's message and navigates home; the progress bar stays
 * visible until either callback runs.
 */
package com.valvirix.sactin.Library.Librarian

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookIssueFragment : Fragment() {
    var mainLayout: LinearLayout? = null
    lateinit var etIssueDate: EditText
    lateinit var etReturnDate: EditText
    lateinit var textBookTitle: TextView
    lateinit var textViewAuthor: TextView
    lateinit var imageView: ImageView
    lateinit var progressBar: ProgressBar
    /**
     * Today's date as read from Calendar, with a 0-based month. The date pickers always open on
     * this date.
     */
    var day = 0
    var month = 0
    var year = 0
    /**
     * The last date picked in either dialog, with a 1-based month. Both listeners share these
     * fields.
     */
    var myDay = 0
    var myYear = 0
    var myMonth = 0
    lateinit var issue_date: String
    lateinit var return_date: String
    lateinit var message:String
    lateinit var book_details: LibraryBookModel
    lateinit var member_details: LibraryMemberModel
    lateinit var name: TextView
    lateinit var btIssue: Button
    lateinit var toolBarLayout: Toolbar
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_book_issue, container, false)
        mainLayout = view.findViewById(R.id.mainLayout)
        etIssueDate = view.findViewById(R.id.et_issue_date)
        etReturnDate = view.findViewById(R.id.et_return_date)
        textBookTitle=view.findViewById(R.id.textBookTitle)
        textViewAuthor=view.findViewById(R.id.textViewAuthor)
        toolBarLayout=view.findViewById(com.valvirix.sactin.depaulnh.R.id.toolBarLayout)
        imageView = view.findViewById(com.valvirix.sactin.depaulnh.R.id.imageView)
        btIssue = view.findViewById(R.id.bt_issue)
        progressBar = view.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)
        toolBarLayout.setNavigationOnClickListener {
            // The toolbar's back arrow uses the activity's normal back handling.
            activity?.onBackPressed()
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides any soft keyboard that is open on this fragment's window.
        inputManager.hideSoftInputFromWindow(view?.windowToken, 0)
        // requireArguments throws if no bundle was set. The "book" and "student" entries must hold
        // these model types, or the cast throws a ClassCastException.
        book_details= requireArguments().getSerializable("book") as LibraryBookModel
        member_details= requireArguments().getSerializable("student") as LibraryMemberModel
        textBookTitle.text=book_details.vchr_book_title
        textViewAuthor.text=member_details.vchr_student_name

        // A copy is available while fewer copies are issued than owned. For example, with
        // int_book_qty 3, an issued count of 2 shows Available and a count of 3 shows Not
        // Available.
        if(book_details.issued_books_count<book_details.int_book_qty){
            requireView().findViewById<TextView>(R.id.textViewAvailableBooks)?.text =" Available"

            requireView().findViewById<TextView>(R.id.textViewAvailableBooks).setTextColor(requireContext().resources.getColor(R.color.green))
        }
        else{
            requireView().findViewById<TextView>(R.id.textViewAvailableBooks)?.text ="Not Available"

            requireView().findViewById<TextView>(R.id.textViewAvailableBooks).setTextColor(requireContext().resources.getColor(R.color.red))
        }

        // The cover URL is the API base URL followed by the book's stored image path.
        Glide.with(this).load(APIClient.BASE_URL+ book_details.vchr_book_image)
            .into(imageView);
        val calendar = Calendar.getInstance()
        day = calendar[Calendar.DAY_OF_MONTH]
        month = calendar[Calendar.MONTH]
        year = calendar[Calendar.YEAR]
        // These strings are replaced in bookIssue, which reads the text fields before sending.
        issue_date = SMSUtils.changeDateFormat("dd-MM-yyyy", "dd-MM-yyyy", "$day-$month-$year")
        return_date = SMSUtils.changeDateFormat("dd-MM-yyyy", "dd-MM-yyyy", "$day-$month-$year")
        // Calendar months start at 0, so one is added for display. On the 5th of the third month,
        // month is 2 and the field shows 5-3-year.
        etReturnDate.setText( "$day-${month+1}-$year")
        etIssueDate.setText( "$day-${month+1}-$year")

        // The dialog is created only while the fragment has a context.
        etIssueDate.setOnClickListener{
            context?.let { it1 ->
                DatePickerDialog(
                    it1, issueDateListener, year, month, day
                )
            }?.show()
        }

        etReturnDate!!.setOnClickListener{
            context?.let { it1 ->
                DatePickerDialog(it1, returnDateListener, year, month, day)
            }?.show()
        }

        btIssue!!.setOnClickListener{
            bookIssue()
        }
    }


    /**
     * Validates the entered dates and sends the book issue request.
     */
    fun bookIssue() {
        // The request sends the dates exactly as the fields show them, in d-M-yyyy form without
        // zero padding, for example 5-3-year.
        return_date = etReturnDate!!.text.toString().trim()
        issue_date = etIssueDate!!.text.toString().trim()

        // The issue date is checked first, so only one field shows an error at a time.
        if (issue_date.length == 0) {
            etIssueDate!!.error = "enter date"
            etIssueDate!!.requestFocus()
            return
        }
        if (return_date.length == 0) {
            etReturnDate!!.error = "enter date"
            etReturnDate!!.requestFocus()
            return
        }

        progressBar!!.visibility = View.VISIBLE

        // call stays null when the fragment has no activity, and then no request is queued.
        val call = activity?.let {
            APIClient.instance!!.getClient(it)!!.create(APIInterface::class.java)
                .bookIssue(return_date,issue_date,book_details.id,
                    0,member_details.member_id,member_details.vchr_member_type)
        }
        call?.enqueue(object : Callback<APIInterface.Model.BookIssueResult?> {
            override fun onResponse(call: Call<APIInterface.Model.BookIssueResult?>, response: Response<APIInterface.Model.BookIssueResult?>) {
                progressBar!!.visibility = View.GONE

                // The message, toast and navigation happen only for a 2xx response. Any other
                // response only hides the progress bar.
                if (response.isSuccessful) {
                    message = response.body()?.message!!
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                    // Leaves this screen through the action_home navigation action.
                    findNavController().navigate(R.id.action_home)
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.BookIssueResult?>, t: Throwable) {
                progressBar!!.visibility = View.GONE
                // A network failure cancels the call and shows nothing to the user.
                call.cancel()
            }
        })
    }

    /**
     * The picker gives a 0-based month, so one is added before the date is written as
     * day-month-year.
     */
    var issueDateListener =  DatePickerDialog.OnDateSetListener { view, year, month,
                                                                  dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = month + 1
        etIssueDate!!.setText("$myDay-$myMonth-$myYear")
    }
    /**
     * Works the same way as issueDateListener but writes to the return date field. It overwrites
     * the same shared fields.
     */
    var returnDateListener = DatePickerDialog.OnDateSetListener { view, year, month,
                                                                  dayOfMonth ->
        myDay = dayOfMonth
        myYear = year
        myMonth = month + 1
        etReturnDate!!.setText("$myDay-$myMonth-$myYear")
    }
    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BookIssueFragment().apply {
                // The bundle starts empty, so the caller must add the "book" and "student" entries
                // before the view is created.
                arguments = Bundle()
            }
    }
}
