/*
 * Handles a click in a wish dialog by reading the typed text, showing the progress bar and posting
 * the text through Retrofit to the student's parent, tagged with the student id. The asynchronous
 * callback hides the bar again. On success it toasts the server's reply and closes the dialog; on
 * an error status it toasts a generic message and leaves the dialog open. A network failure shows
 * a no-network toast instead.
 */
package com.valvirix.sactin.Admin

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class PrincipalHomeFragmentShowWishesDialogClosure(
    private val fragment: PrincipalHomeFragment,
    private val editTextWish: EditText,
    private val progressBar: ProgressBar?,
    private val student: BirthdayModel,
    private val alertDialog: AlertDialog,
    private val context: Context?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val message = editTextWish.text.toString()

        progressBar?.visibility = View.VISIBLE
        val activity: FragmentActivity? = fragment.activity
        // Throws before any request if the fragment has no activity or the client singleton is
        // unset.
        val retrofit: Retrofit = activity?.let { APIClient.instance!!.getClient(it) } ?: throw NullPointerException()
        val apiInterface = retrofit.create(APIInterface::class.java)

        // The title is fixed, and the message is sent as typed, even when it is empty.
        val call = apiInterface.sendBirthdayWish(student.parentid, "Birthday Wish", message, student.studentid)
        call.enqueue(object : Callback<APIInterface.Model.GetBirthdayWish> {
            override fun onResponse(call: Call<APIInterface.Model.GetBirthdayWish>, response: Response<APIInterface.Model.GetBirthdayWish>) {
                progressBar?.visibility = View.GONE
                if (response.isSuccessful) {
                    // A successful status with no body throws here, after the bar is already
                    // hidden.
                    val result = response.body() ?: throw NullPointerException()
                    val resultMessage = result.message
                    // The activity is looked up again because the fragment may have detached while
                    // the request ran.
                    fragment.activity?.let { Toast.makeText(it, resultMessage, Toast.LENGTH_SHORT).show() }
                    alertDialog.dismiss()
                } else {
                    fragment.activity?.let { Toast.makeText(it, "Something went wrong", Toast.LENGTH_SHORT).show() }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetBirthdayWish>, t: Throwable) {
                // Uses the constructor's context, so nothing is shown when it was null.
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                progressBar?.visibility = View.GONE
                call.cancel()
            }
        })
    }
}
