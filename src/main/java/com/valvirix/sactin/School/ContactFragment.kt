/*
 * Shows school contact details. Once the view exists, it fetches school info through a cached
 * Retrofit client and shows a progress bar until the reply arrives. It then stores the result and
 * fills the phone, email, website and principal fields, and makes the first three tappable to open
 * the dialer, an email chooser or a browser. A failed request hides the progress bar and shows an
 * error toast.
 */
package com.valvirix.sactin.School

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.valvirix.sactin.AcademicCalendar.SchoolInfoModel
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetSchoolInfoResult
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ContactFragment : Fragment() {
    /**
     * This is set only in the successful response handler. Calling initViews before the fetch
     * completes throws UninitializedPropertyAccessException.
     */
    lateinit var school_info: SchoolInfoModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fetch runs here rather than in onCreateView because getSchoolDetails calls
        // requireView, which throws until the view has been returned.
        getSchoolDetails()
    }

    fun initViews() {
        requireView().findViewById<TextView>(R.id.textViewPhoneNumber)?.run {
            text = school_info.school_phone
        }
        requireView().findViewById<TextView>(R.id.textViewGmail)?.run {
            text = school_info.school_email
        }
        requireView().findViewById<TextView>(R.id.textViewWebsite)?.run {
            text = school_info.school_website
        }
        requireView().findViewById<TextView>(R.id.textViewPrincipalName)?.run {
            text = school_info.principal_name
        }
        // ACTION_DIAL opens the dialer with the number filled in and places no call itself. If
        // starting it throws, for example when no dialer is installed, a toast is shown instead.
        requireView().findViewById<TextView>(R.id.textViewPhoneNumber)?.run {
            setOnClickListener {
                try {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + school_info.school_phone)
                    startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(this@ContactFragment.context, "Unable to make a call", Toast.LENGTH_SHORT).show()
                }
            }
        }

        requireView().findViewById<TextView>(R.id.textViewGmail)?.run {
            setOnClickListener {
                // EXTRA_EMAIL expects an array of addresses, hence the single-element array. The
                // chooser, which has an empty title, lets the user pick an app.
                val intent = Intent(Intent.ACTION_SEND)
                intent.setType("plain/text")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(school_info.school_email))
                startActivity(Intent.createChooser(intent, ""))
            }
        }

        requireView().findViewById<TextView>(R.id.textViewWebsite)?.run {
            setOnClickListener {
                // The stored website is prefixed with the http scheme so the URI is absolute and
                // can be routed to a browser.
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://" + school_info.school_website)
                )
                startActivity(intent)
            }
        }
    }


    private fun getSchoolDetails() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.run {
            visibility = View.VISIBLE
        }
        // The context is null when the fragment is detached, and the !! then throws, so this must
        // run while the fragment is attached.
        val cacheClient: Retrofit? = context?.let { ctx -> APIClient.getCacheClient(ctx) }
        cacheClient!!.let {
                val apiInterface = it.create(APIInterface::class.java)
                // enqueue runs the request asynchronously, and Retrofit on Android delivers both
                // callbacks on the main thread.
                apiInterface.getSchoolInfo().enqueue(object :
                    Callback<GetSchoolInfoResult> {
                    override fun onResponse(
                        call: Call<GetSchoolInfoResult>,
                        response: Response<GetSchoolInfoResult>
                    ) {
                        // The view may be gone if the user left before the reply came. Returning
                        // early avoids touching views that no longer exist.
                        val root = view ?: return
                        root.findViewById<ProgressBar>(R.id.progressBar)?.run {
                            visibility = View.GONE
                        }
                        // A non-2xx reply leaves the fields at their layout defaults with no
                        // message. A successful reply with a null body throws at the !!.
                        if (response.isSuccessful) {
                            school_info = response.body()!!.data
                            initViews()
                        }
                    }

                    override fun onFailure(call: Call<GetSchoolInfoResult>, t: Throwable) {
                        view?.findViewById<ProgressBar>(R.id.progressBar)?.run {
                            visibility = View.GONE
                        }
                        call.cancel()
                        // The toast needs a context, so it is skipped if the fragment has been
                        // detached.
                        context?.let { ctx ->
                            Toasty.error(ctx, R.string.no_network_message, Toast.LENGTH_SHORT, true)
                                .show()
                        }
                    }
                })

        }

    }

}
