/*
 * Shows the title of an issued book and a return date field, and sends the return to the server
 * when the return row is tapped. The date field starts at today's date in unpadded day-month-year
 * form, and the date picker overwrites that text. The tap handler reads the text and calls
 * getReturnStatus with the book's id, status 1 and that date, using a Retrofit callback. After a
 * successful response the sheet shows a toast, tells the listener and dismisses itself. Callers
 * create the sheet with newInstance and must also supply a serialized BookIssueModel under the
 * argument key "book".
 */
package com.valvirix.sactin.Library.Librarian

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.RoundedBottomSheetDialogFragment
import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageLibrarianBottomSheet() : RoundedBottomSheetDialogFragment() {

    val TAG: String = "ReturnBottomDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
        }
    }

    /**
     * The host implements this so it can drop the returned book from its own list. It is called
     * only after a successful server response.
     */
    interface ReturnListener {
        fun removeIssuedBook()
    }

    lateinit var progressBar: ProgressBar

    lateinit var textViewBookTitle: TextView
    lateinit var editTextReturnDate: EditText

    lateinit var ll_return_book: LinearLayout

    var listener: ReturnListener? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_manage_librarian, container, false)

        progressBar = view.findViewById(com.valvirix.sactin.depaulnh.R.id.progressBar)

        textViewBookTitle = view.findViewById(com.valvirix.sactin.depaulnh.R.id.textViewBookTitle)
        editTextReturnDate = view.findViewById(R.id.editTextReturnDate)

        // Calendar months are zero-based, so the display adds one: a month value of 2 is shown as
        // 3. The fields are not zero-padded.
        val c: Calendar = Calendar.getInstance()
        day = c.get(Calendar.DAY_OF_MONTH)
        month = c.get(Calendar.MONTH)
        year = c.get(Calendar.YEAR)
        editTextReturnDate.setText("$day-${month + 1}-$year")

        // The picker always opens at day, month and year, which are set only from today's date
        // above. Reopening the picker therefore starts at today, not at the last date chosen. No
        // dialog opens while the fragment has no activity.
        editTextReturnDate.setOnClickListener {
            val datePickerDialog = activity?.let {
                DatePickerDialog(
                        it,
                        returnDateListener,
                        year,
                        month,
                        day
                )
            };

            datePickerDialog?.show();
        };

        ll_return_book = view.findViewById(R.id.ll_return_book)

        ll_return_book.setOnClickListener {
            getReturnStatus(1);
        }


        // requireArguments throws if no arguments were set, and the cast fails if "book" is
        // missing. This runs before the view is returned, so the click handlers cannot fire before
        // book_details is set.
        book_details = requireArguments().getSerializable("book") as BookIssueModel

        textViewBookTitle.text = book_details.vchr_book_title

        return view
    }


    /**
     * The date is sent exactly as the text field shows it, trimmed, with no parsing. No request is
     * made while the fragment is detached, because apiInterface and call are then null.
     */
    fun getReturnStatus(return_status: Int) {
        val str_return_date = editTextReturnDate.text.toString().trim()
        progressBar.visibility = View.VISIBLE
        val apiInterface =
                activity?.let { APIClient.instance!!.getClient(it)!!.create(APIInterface::class.java) }
        val call: Call<APIInterface.Model.ReturnStatus>? =
                apiInterface?.getReturnStatus(
                        book_details.id,
                        return_status,
                        str_return_date
                )
        call?.enqueue(object : Callback<APIInterface.Model.ReturnStatus> {
            override fun onResponse(
                    call: Call<APIInterface.Model.ReturnStatus>,
                    response: Response<APIInterface.Model.ReturnStatus>
            ) {
                progressBar.visibility = View.GONE
                // Only a 2xx response counts as a return. Any other response just hides the
                // progress bar and leaves the sheet open.
                if (response.isSuccessful) {
                    Toast.makeText(activity, "Book returned successfully", Toast.LENGTH_SHORT)
                            .show()

                    // The listener is notified before dismiss. It is skipped if newInstance was
                    // not used.
                    listener?.removeIssuedBook()

                    dismiss()
                }

            }

            override fun onFailure(
                    call: Call<APIInterface.Model.ReturnStatus>,
                    t: Throwable
            ) {
                progressBar.visibility = View.GONE
                context?.let { Toasty.error(it, "Not connected", Toast.LENGTH_SHORT).show() }
                call.cancel()
            }
        })
    }

    lateinit var book_details: BookIssueModel
    var day = 0
    var month = 0
    var year = 0

    var myDay = 0
    var myYear = 0
    var myMonth = 0
    /**
     * The picker reports a zero-based month, so one is added to match the format of the initial
     * text. Only the text field carries the date on to getReturnStatus.
     */
    var returnDateListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myDay = dayOfMonth
                myYear = year
                myMonth = monthOfYear + 1
                editTextReturnDate.setText("$myDay-$myMonth-$myYear")
            }

    companion object {
        val TAG: String? = null

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment ManageLibrarianBottomSheet.
         */

        @JvmStatic
        fun newInstance(listenr: ReturnListener) =
                ManageLibrarianBottomSheet().apply {
                    // The listener is assigned as a property and is not put into the arguments
                    // bundle.
                    listener = listenr
                }
    }

}
