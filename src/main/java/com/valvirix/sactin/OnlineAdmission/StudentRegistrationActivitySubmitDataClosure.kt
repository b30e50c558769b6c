/*
 * Handles the reply to the student registration submit request as a Retrofit callback tied to one
 * StudentRegistrationActivity. Both paths first hide the activity's progress bar. An HTTP success
 * stores the server message on the activity and shows it as the title of a confirmation dialog. A
 * non-2xx reply shows a generic error toast, and a transport failure shows the no-network toast.
 */
package com.valvirix.sactin.OnlineAdmission

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentRegistrationActivitySubmitDataClosure internal constructor(internal val studentActivity: StudentRegistrationActivity) :
    Callback<APIInterface.Model.SubmitResult> {
    override fun onResponse(
        call: Call<APIInterface.Model.SubmitResult>,
        response: Response<APIInterface.Model.SubmitResult>
    ) {
        studentActivity.progressBar.setVisibility(View.GONE)
        // isSuccessful is true only for HTTP codes 200 to 299, so a 400 or 500 reply goes to the
        // else branch and its body is never read.
        if (response.isSuccessful) {
            studentActivity.message = response.body()!!.message
            val alertDialog = AlertDialog.Builder(
                studentActivity
            )
            alertDialog.setTitle(studentActivity.message)
            alertDialog.setMessage("We will contact for further processing")

            alertDialog.setPositiveButton(
                "Ok",
                StudentRegistrationActivitySubmitDataOnResponseClosure1x1
            )
            // The dismiss listener is given this callback object, and dismissal reaches it whether
            // the dialog closes by the Ok button or otherwise.
            alertDialog.setOnDismissListener(StudentRegistrationActivitySubmitDataOnResponseClosure1x2(this))
            val dialog =
                alertDialog.create()
            dialog.show()

        } else {
            Toasty.error(
                studentActivity,
                "Something went wrong",
                Toast.LENGTH_SHORT,
                true
            ).show()
        }
    }

    /**
     * Retrofit calls this when no HTTP response arrives, such as with no connection, or when
     * building the request or handling the response throws.
     */
    override fun onFailure(call: Call<APIInterface.Model.SubmitResult>, t: Throwable) {
        studentActivity.progressBar.setVisibility(View.GONE)
        t.printStackTrace()
        Log.e("errrror", Unit.toString())
        Toasty.error(
            studentActivity,
            R.string.no_network_message,
            Toast.LENGTH_SHORT,
            true
        ).show()
        call.cancel()
    }

}
