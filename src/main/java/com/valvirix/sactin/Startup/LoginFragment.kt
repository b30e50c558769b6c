/*
 * Shows the username/password login screen, plus links to OTP login, student registration and
 * WhatsApp support. While the view is set up, an FCM instance token is requested in the background
 * and kept in app_instance, and login sends it along with the credentials. After a successful
 * login, the returned access token is saved and used as a Bearer header to fetch the user's
 * details. Only teacher, parent or librarian roles are let through to MainActivity. The login
 * button is disabled on each tap and re-enabled on every validation or network outcome, so only
 * one request is in flight per tap.
 */
package com.valvirix.sactin.Startup

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.OnlineAdmission.StudentRegistrationActivity
import com.valvirix.sactin.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginFragment : Fragment() {


    /**
     * Written asynchronously by the FCM listener and read by login(), so its value depends on
     * which finishes first. If the user logs in before the token arrives, the placeholder from
     * login() is sent instead. A token that arrives later overwrites the placeholder for the next
     * attempt.
     */
    private var app_instance: String? = null
    private val PERMISSION_REQ_CODE = 123
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (context as LoginActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //show the status bar

        requireView().findViewById<CardView>(R.id.button_login).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                // The button is disabled before any checks run, so every path in login() and its
                // callbacks must re-enable it, or the screen stays locked.
                requireView().findViewById<CardView>(R.id.button_login).setEnabled(false)
                val token=activity?.let { SharedPrefManager.getInstance(it).getToken() }
                // Logs only whether a saved token exists, never its value.
                Log.d("aaa", if (token.isNullOrEmpty()) "no token" else "token present")

                // Both fields are trimmed, so input made only of spaces becomes empty and is
                // rejected by the checks in login().
                login(requireView().findViewById<EditText>(R.id.editTextUsername).text.toString().trim(), requireView().findViewById<EditText>(R.id.editTextPassword).text.toString().trim())
            }

        })

        requireView().findViewById<TextView>(R.id.textViewOtpLogin).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                findNavController().navigate(R.id.action_loginFragment_to_otploginFragment)
            }

        })

        requireView().findViewById<TextView>(R.id.textViewRegister).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {
                startActivity(Intent(activity,StudentRegistrationActivity::class.java))
            }

        })


        val firebaseInstanceId:FirebaseInstanceId= FirebaseInstanceId.getInstance()
        // The result arrives asynchronously, usually after this method has returned. A failure
        // only logs a warning and leaves app_instance unchanged.
        firebaseInstanceId.getInstanceId().addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (!task.isSuccessful()) {
                    Log.w("FCM", "getInstanceId failed", task.getException());
                    return;
                }

                // Get new Instance ID token
                var  token: String? =task.getResult()?.getToken();

                // Log and keep it
                Log.d("FCM", "$token")
                app_instance=token
            }
        })


        requireView().findViewById<LinearLayout>(R.id.layout_support).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View) {

                var toNumber = "910000000000" // with country code, but without +
                val url = "https://api.whatsapp.com/send?phone=$toNumber"
                try {
                    val pm: PackageManager? = activity?.getPackageManager()
                    // getPackageInfo throws NameNotFoundException when WhatsApp is missing, which
                    // sends control to the catch block before the link is opened. When it is
                    // present, the https link is opened with ACTION_VIEW.
                    pm?.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                    val i = Intent(Intent.ACTION_VIEW)
                    i.data = Uri.parse(url)
                    startActivity(i)
                } catch (e: PackageManager.NameNotFoundException) {
                    Toast.makeText(context,"WhatsApp is not installed in your phone.",Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }

        })

    }




    /**
     * Username is checked before password, so only the first empty field gets an error and focus.
     * In both cases the method returns before any network call.
     */
    private fun login(username: String,password:String) {
        if (TextUtils.isEmpty(username)) {
            requireView().findViewById<EditText>(R.id.editTextUsername).setError("Please Enter Your Username")
            requireView().findViewById<EditText>(R.id.editTextUsername).requestFocus()
            requireView().findViewById<CardView>(R.id.button_login).setEnabled(true)

            return
        }

        if (TextUtils.isEmpty(password)) {
            requireView().findViewById<EditText>(R.id.editTextPassword).setError("Please Enter Password")
            requireView().findViewById<EditText>(R.id.editTextPassword).requestFocus()
            requireView().findViewById<CardView>(R.id.button_login).setEnabled(true)

            return
        }


        // The progress bar is hidden again in both callbacks below.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // fall back to a placeholder when no FCM token has arrived yet
        if (app_instance==null || app_instance!!.isNullOrEmpty()) {
            app_instance="aaa"
        }

        // Both !! operators throw if APIClient or its authClient has not been initialised.
        val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)

        api.user_login(username,password,app_instance!!)

                .enqueue(object : Callback<APIInterface.Model.Result> {
                    // view?. and activity?. let this callback do nothing harmful if the fragment's
                    // view was destroyed or the fragment detached while the request was in flight.
                    override fun onResponse(call: Call<APIInterface.Model.Result>, response: Response<APIInterface.Model.Result>) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.button_login)?.setEnabled(true)
                        if (response.isSuccessful) {
                            activity?.let {
                                response.body()!!
                                Log.d("tokenggg1","access token received")
                                // The access token is stored before the user details are fetched,
                                // so it stays saved even if that second call fails.
                                SharedPrefManager.getInstance(it).saveToken(response.body()!!.access_token)
                               getUserDetails(response.body()!!.access_token)
                            }

                        } else if(response!!.code()==500) {

                            activity?.let { Toasty.error(it, "Server Error !", Toasty.LENGTH_SHORT, true).show() };
                        }else {
                            activity?.let { Toasty.error(it, "Username or Password may be incorrect !", Toasty.LENGTH_SHORT, true).show() }

                        }
                    }

                    // Runs on transport failures such as no connectivity, not on HTTP error codes.
                    override fun onFailure(call: Call<APIInterface.Model.Result>, t: Throwable) {
                        call.cancel()
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.button_login)?.setEnabled(true)
                        activity?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                    }
                })
    }

    /**
     * Second step of login: it sends the access token from login() as "Bearer <token>" and expects
     * a SharedPrefManager.User in return.
     */
    private fun getUserDetails(token: String) {

        val api = APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)

        api!!.user_details("Bearer $token")
                .enqueue(object : Callback<SharedPrefManager.User> {
                    override fun onResponse(call: Call<SharedPrefManager.User>, response: Response<SharedPrefManager.User>) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.button_login)?.setEnabled(true)

                        if (response.isSuccessful) {
                            activity?.let {
                                val result = response.body()
                                if (result != null) {
                                    // The user is persisted before the role check, so a rejected
                                    // role still leaves its details saved.
                                    SharedPrefManager.getInstance(it).userLogin(result)
                                    if (result.role == SMSUtils.TEACHER_CODE || result.role== SMSUtils.PARENT_CODE || result.role== SMSUtils.LIBRARIAN_CODE ) {

                                        Toasty.success(it,"Login Successful !",Toasty.LENGTH_SHORT,true).show()
                                        var mainIntent = Intent(it, MainActivity::class.java)
                                        startActivity( mainIntent)
                                        // Finishing the activity keeps Back from returning to the
                                        // login screen.
                                        activity!!.finish()

                                    } else {

                                        Toasty.error(it, "Currently this user cannot login !", Toasty.LENGTH_SHORT, true).show()
                                    }
                                }
                            }
                        } else {
                            activity?.let {

                                // Shows the HTTP status message from the response.
                                Toasty.error(it,response.message(), Toasty.LENGTH_SHORT, true).show();
                            }
                        }

                    }

                    override fun onFailure(call: Call<SharedPrefManager.User>, t: Throwable) {
                        call.cancel()
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                        view?.findViewById<CardView>(R.id.button_login)?.setEnabled(true)
                        activity?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
                    }
                })

    }

}
