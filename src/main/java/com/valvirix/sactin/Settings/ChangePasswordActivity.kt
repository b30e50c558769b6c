/*
 * Validates the three password fields when the change button is pressed, then sends the current
 * and new passwords with changePassword. The checks run in order and stop at the first failure,
 * putting the error on that field. A reply whose status is "success" shows its message and closes
 * the activity. Any other reply shows the server's message or a fallback, and a network failure
 * shows a generic error toast.
 */
package com.valvirix.sactin.Settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Changes the user's password (changePassword): the current one, the new one twice
class ChangePasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener { onBackPressed() }
        findViewById<Button>(R.id.buttonChange).setOnClickListener { changePassword() }
    }

    private fun changePassword() {
        val current = findViewById<EditText>(R.id.editTextCurrentPassword)
        val new = findViewById<EditText>(R.id.editTextNewPassword)
        val confirm = findViewById<EditText>(R.id.editTextConfirmPassword)
        // Only emptiness is checked for the current password; whether it is correct is left to the
        // server.
        if (current.text.toString().isEmpty()) {
            current.error = "Enter the current password"
            return
        }
        // An empty new password stops here, before the match check, so an empty new field and an
        // empty confirm field never pass as matching.
        if (new.text.toString().isEmpty()) {
            new.error = "Enter the new password"
            return
        }
        // The comparison is exact: "abc" and "abc " differ, so a trailing space counts as a
        // mismatch.
        if (new.text.toString() != confirm.text.toString()) {
            confirm.error = "Passwords do not match"
            return
        }

        // The progress bar is shown only after validation passes, and each callback hides it
        // again.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        APIClient.getInstance()!!.getClient(this)!!.create(APIInterface::class.java)
            .changePassword(current.text.toString(), new.text.toString())
            .enqueue(object : Callback<APIInterface.Model.ChangePasswordResult> {
                override fun onResponse(call: Call<APIInterface.Model.ChangePasswordResult>, response: Response<APIInterface.Model.ChangePasswordResult>) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    // HTTP success alone is not enough: the body's status must equal "success",
                    // and the body is assumed to be present.
                    if (response.isSuccessful && response.body()!!.status == "success") {
                        Toasty.success(this@ChangePasswordActivity, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                        // The activity closes only on success, so after an error the user stays on
                        // the form and can retry.
                        finish()
                    } else {
                        // For a non-2xx reply Retrofit gives a null body, so the safe call falls
                        // back to the fixed text.
                        Toasty.error(this@ChangePasswordActivity, response.body()?.message ?: "Something went wrong !", Toast.LENGTH_SHORT, true).show()
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.ChangePasswordResult>, t: Throwable) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    call.cancel()
                    Toasty.error(this@ChangePasswordActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
