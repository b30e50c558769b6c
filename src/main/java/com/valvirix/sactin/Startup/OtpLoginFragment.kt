/*
 * Logs a user in through two server steps that must happen in order: requestOTP sends the mobile
 * number and chosen role, keeps the reply in otpRequest and reveals the OTP field. verifyOTP then
 * sends the typed code with that reply's accessKey and userId, saves the returned token, and hands
 * it to getUserDetails. getUserDetails stores the user and, for teacher, parent or librarian
 * roles, opens MainActivity and finishes the host activity. Every callback first checks that the
 * view still exists, because replies can arrive after the fragment's view is destroyed and
 * requireView would then throw.
 */
package com.valvirix.sactin.Startup

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Login with a one-time password sent to the user's mobile number (otploginFragment of nav_graph)
class OtpLoginFragment : Fragment() {

    /**
     * Null until a request succeeds; each later successful request replaces it, so verification
     * always uses the newest accessKey and userId.
     */
    private var otpRequest: APIInterface.Model.OTPRequestResult? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_otp_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<CardView>(R.id.button_send_otp).setOnClickListener { requestOTP() }
        view.findViewById<CardView>(R.id.button_verify_otp).setOnClickListener { verifyOTP() }
    }

    /**
     * An empty radio group returns -1, which falls to the else branch, so no selection logs in as
     * a parent.
     */
    private fun selectedRole(): Int = when (requireView().findViewById<RadioGroup>(R.id.radioGroupRole).checkedRadioButtonId) {
        R.id.radioTeacher -> SMSUtils.TEACHER_CODE
        R.id.radioLibrarian -> SMSUtils.LIBRARIAN_CODE
        else -> SMSUtils.PARENT_CODE
    }

    /**
     * Calls requireView, so callers must make sure the view still exists before calling it.
     */
    private fun showProgress(show: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Ends the spinner and shows the no-network toast; does nothing once the view is gone.
     */
    private fun networkError() {
        if (view == null) return
        showProgress(false)
        activity?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
    }

    /**
     * A blank or spaces-only number is rejected before any call; all three calls in this fragment
     * go through authClient.
     */
    private fun requestOTP() {
        val editTextMobile = requireView().findViewById<EditText>(R.id.editTextMobile)
        val mobile = editTextMobile.text.toString().trim()
        if (TextUtils.isEmpty(mobile)) {
            editTextMobile.setError("Please Enter Your Mobile Number")
            editTextMobile.requestFocus()
            return
        }
        showProgress(true)
        val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        api.requestOTP(mobile, selectedRole()).enqueue(object : Callback<APIInterface.Model.OTPRequestResult> {
            override fun onResponse(call: Call<APIInterface.Model.OTPRequestResult>, response: Response<APIInterface.Model.OTPRequestResult>) {
                if (view == null) return
                showProgress(false)
                val result = response.body()
                // Any non-2xx status or empty body is reported as an unknown number, whatever the
                // server's actual reason.
                if (response.isSuccessful && result != null) {
                    otpRequest = result
                    requireView().findViewById<LinearLayout>(R.id.layout_otp).visibility = View.VISIBLE
                    activity?.let { Toasty.success(it, result.message, Toasty.LENGTH_SHORT, true).show() }
                } else {
                    activity?.let { Toasty.error(it, "No user found with this mobile number !", Toasty.LENGTH_SHORT, true).show() }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.OTPRequestResult>, t: Throwable) {
                networkError()
            }
        })
    }

    private fun verifyOTP() {
        // Does nothing, with no message, until requestOTP has succeeded at least once.
        val request = otpRequest ?: return
        val editTextOtp = requireView().findViewById<EditText>(R.id.editTextOtp)
        val otp = editTextOtp.text.toString().trim()
        if (TextUtils.isEmpty(otp)) {
            editTextOtp.setError("Please Enter the OTP")
            editTextOtp.requestFocus()
            return
        }
        showProgress(true)
        // no FCM token is needed to log in; the same placeholder as LoginFragment's
        val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        api.verifyOTP(otp, request.accessKey, request.userId, "aaa").enqueue(object : Callback<APIInterface.Model.Result> {
            override fun onResponse(call: Call<APIInterface.Model.Result>, response: Response<APIInterface.Model.Result>) {
                if (view == null) return
                val result = response.body()
                // The token is saved before user details are fetched, and the spinner stays on
                // until getUserDetails answers.
                if (response.isSuccessful && result != null) {
                    SharedPrefManager.getInstance(requireActivity()).saveToken(result.access_token)
                    getUserDetails(result.access_token)
                } else {
                    showProgress(false)
                    activity?.let { Toasty.error(it, "Invalid OTP !", Toasty.LENGTH_SHORT, true).show() }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.Result>, t: Throwable) {
                networkError()
            }
        })
    }

    private fun getUserDetails(token: String) {
        val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        // The Authorization header is built here from the fresh token as "Bearer <token>".
        api.user_details("Bearer $token").enqueue(object : Callback<SharedPrefManager.User> {
            override fun onResponse(call: Call<SharedPrefManager.User>, response: Response<SharedPrefManager.User>) {
                if (view == null) return
                showProgress(false)
                val result = response.body()
                // With no activity attached there is nothing to toast or start, so the reply is
                // dropped.
                val it = activity ?: return
                if (!response.isSuccessful || result == null) {
                    Toasty.error(it, response.message(), Toasty.LENGTH_SHORT, true).show()
                    return
                }
                // userLogin runs before the role check, so the details of a user with another role
                // are still stored even though they stay on this screen.
                SharedPrefManager.getInstance(it).userLogin(result)
                if (result.role == SMSUtils.TEACHER_CODE || result.role == SMSUtils.PARENT_CODE || result.role == SMSUtils.LIBRARIAN_CODE) {
                    Toasty.success(it, "Login Successful !", Toasty.LENGTH_SHORT, true).show()
                    // Finishing the host activity keeps Back from returning to the login flow.
                    startActivity(Intent(it, MainActivity::class.java))
                    it.finish()
                } else {
                    Toasty.error(it, "Currently this user cannot login !", Toasty.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<SharedPrefManager.User>, t: Throwable) {
                networkError()
            }
        })
    }
}
