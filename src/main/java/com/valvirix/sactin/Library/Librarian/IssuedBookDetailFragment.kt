/*
 * Shows the details of one book issue, received as a BookIssueModel under the "book" argument, and
 * lets the user mark it returned or not returned. onCreateView inflates the layout and binds its
 * views into lateinit fields. onActivityCreated then fills those views from the model, loads the
 * cover image and presets the radio buttons. Each later radio change calls updateReturnStatus,
 * which sends the issue id, the new status and today's date through Retrofit and shows a toast
 * with the outcome. The views must be bound before onActivityCreated runs, and the listener is
 * attached only after the preset.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_issued_book_detail.view.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IssuedBookDetailFragment : Fragment() {

    lateinit var bookdetails:BookIssueModel
    lateinit var textViewBookTitle:TextView
    lateinit var textViewBookAccNo:TextView
    lateinit var textViewStudentName:TextView
    lateinit var textViewClass:TextView
    lateinit var textViewIssueDate:TextView
    lateinit var textViewReturnDate:TextView
    lateinit var textViewReturnedDate:TextView
    lateinit var imageViewBook:ImageView
    lateinit var rbReturned:RadioButton
    lateinit var rbNotReturned:RadioButton
    lateinit var radioGroup:RadioGroup
    lateinit var toolBarLayout:Toolbar
    /**
     * Assigned in onActivityCreated and read by updateReturnStatus for the issue id, so no update
     * can be sent before the arguments are read.
     */
    lateinit var book_details: BookIssueModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.also {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
       val view = inflater.inflate(R.layout.fragment_issued_book_detail, container, false)
        textViewBookTitle=view.findViewById(R.id.textViewBookTitle)
        textViewBookAccNo=view.findViewById(R.id.textViewBookAccNo)
        textViewStudentName=view.findViewById(R.id.textViewStudentName)
        textViewClass=view.findViewById(R.id.textViewClass)
        textViewIssueDate=view.findViewById(R.id.textViewIssueDate)
        textViewReturnDate=view.findViewById(R.id.textViewReturnDate)
        textViewReturnedDate=view.findViewById(R.id.textViewReturnedDate)
        imageViewBook=view.findViewById(R.id.imageViewBook)
        rbReturned=view.findViewById(R.id.rb_returned)
        rbNotReturned=view.findViewById(R.id.rb_not_returned)
        radioGroup=view.findViewById(R.id.radioGroup)
        toolBarLayout=view.findViewById(R.id.toolBarLayout)
        // The toolbar's navigation icon hands back navigation to the hosting activity, if one is
        // attached.
        toolBarLayout.setNavigationOnClickListener { activity?.onBackPressed() }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // requireArguments throws when the fragment has no arguments, and the cast throws if
        // "book" is absent or holds another type.
        book_details = requireArguments().getSerializable("book") as BookIssueModel
        textViewBookTitle.text=book_details.vchr_book_title
        textViewBookAccNo.text=book_details.vchr_book_acc_no
        textViewStudentName.text=book_details.vchr_student_name
        textViewClass.text=book_details.vchr_class_name
        textViewIssueDate.text=book_details.date_book_issue_date
        textViewReturnDate.text=book_details.date_book_return_date
        textViewReturnedDate.text=book_details.date_book_returned_date
        // The image URL is the API base URL with the book's image path appended, and the
        // library-book drawable is shown while the image loads.
        Glide.with(this).load(APIClient.BASE_URL+book_details.vchr_book_image).apply(RequestOptions().placeholder(R.drawable.ic_library_book)).into(view!!.imageView!!)
        // Only 0 counts as not returned; any other value checks the returned button.
        if(book_details.int_is_returned==0){
            rbNotReturned.isChecked=true
        }else{
            rbReturned.isChecked=true
        }
        // The listener is attached after the preset check, so showing the current state sends no
        // request and only a change made by the user does.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->

            when (checkedId) {
                R.id.rb_returned -> updateReturnStatus(1)
                R.id.rb_not_returned -> updateReturnStatus(0)
            }
        }
    }

    fun updateReturnStatus(return_status:Int){
        val c = Calendar.getInstance()
        val day = c.get(Calendar.DAY_OF_MONTH)
        // Calendar months are zero-based
        val month = c.get(Calendar.MONTH) + 1
        val year = c.get(Calendar.YEAR)
        // The day and month are joined without zero padding, so day 5 of month 3 gives "5-3-"
        // followed by the year, and SMSUtils.changeDateFormat is given the same pattern for input
        // and output.
        val today = SMSUtils.changeDateFormat(
            "dd-MM-yyyy",
            "dd-MM-yyyy", day.toString()+"-"+month.toString()+"-"+year.toString()
        )
        val fragmentActivity = activity
        var call:Call<APIInterface.Model.UpdateStatus>?=null
        // If the fragment has no activity, call stays null, enqueue is skipped and no toast
        // appears.
        call= fragmentActivity?.let {
            APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java).getUpdateReturnStatus(book_details.id,return_status,today
            )
        }
        call?.enqueue(object :Callback<APIInterface.Model.UpdateStatus>{
            override fun onResponse(
                call: Call<APIInterface.Model.UpdateStatus>,
                response: Response<APIInterface.Model.UpdateStatus>
            ) {
                // Only the HTTP status is checked here; the response body is not read.
                if(response.isSuccessful){
                    // The context is checked because the response can arrive after the fragment
                    // has been detached.
                    context?.let { Toasty.success(it,"Successfully updated", Toasty.LENGTH_SHORT ).show() }
                }else{
                    context?.let { Toasty.error(it,"Not connected", Toasty.LENGTH_SHORT ).show() }
                }
            }

            // A transport failure shows the same message as an unsuccessful response.
            override fun onFailure(call: Call<APIInterface.Model.UpdateStatus>, t: Throwable) {
                call.cancel()
                context?.let { Toasty.error(it,"Not connected", Toasty.LENGTH_SHORT ).show() }

            }

        })
    }

    companion object {

        @JvmStatic
        fun newInstance(book_details: LibraryBookModel) =
            BookDetailFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
