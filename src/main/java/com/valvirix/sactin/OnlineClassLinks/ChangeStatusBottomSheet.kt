/*
 * A bottom sheet that marks an online class link as over by sending its details back to the
 * server, together with a recorded-class link typed by the user. The sheet must be built through
 * newInstance, which supplies the link model and the listener. Pressing the over button swaps the
 * button for a progress layout and starts a Retrofit call. Both callbacks restore that layout. On
 * success the callback updates the same model object in place, notifies the listener and dismisses
 * the sheet.
 */
package com.valvirix.sactin.OnlineClassLinks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeStatusBottomSheet : BottomSheetDialogFragment() {

    /**
     * Fired only after a successful update, so the host can refresh its list.
     */
    interface OnClickListener {
        fun onStatusChanged()
    }

    var listener: OnClickListener? = null
    /**
     * Set only by newInstance; a sheet created any other way leaves it unset, and
     * updateOnlineClassLink then throws when reading it.
     */
    lateinit var mClassLink : OnlineClassLinkModel
    lateinit var user : SharedPrefManager.User

    companion object {

        fun newInstance(mLink:OnlineClassLinkModel,listr: OnClickListener) =
            ChangeStatusBottomSheet().apply {
                this.mClassLink = mLink
                this.listener = listr
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottom_sheet_online_link_change_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        user = SharedPrefManager.getInstance(requireContext()).user
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Hiding the button stops a second submission while a request is in flight; both callbacks
        // make it visible again.
        view?.findViewById<Button>(R.id.buttonCancel)?.setOnClickListener { dismiss() }
        view?.findViewById<Button>(R.id.buttonOver)?.setOnClickListener {
            view?.findViewById<Button>(R.id.buttonOver)?.visibility = View.INVISIBLE
            view?.findViewById<LinearLayout>(R.id.layout_updating_progress)?.visibility = View.VISIBLE
            updateOnlineClassLink()
        }
    }

    private fun updateOnlineClassLink(){
        // Trimmed text is sent as is, so an empty field sends an empty link.
        val videoLink  = view?.findViewById<EditText>(R.id.editTextRecordedClassLink)?.text.toString().trim()
        // The !! operators require the fragment to be attached; with no context this throws
        // instead of sending.
        val apii = context?.let { APIClient.getInstance()!!.getClient(it) }!!.create(
            APIInterface::class.java)
        // Every field except the video link is copied unchanged from mClassLink. The trailing 0 is
        // the same value written to online_class_status on success.
        apii.UpdateOnlineClassLink(
            mClassLink.id,
            mClassLink.class_title,
            mClassLink.online_class_stime,
            videoLink,
            mClassLink.online_class_link,
            mClassLink.online_class_description,
            mClassLink.online_class_duration,
            0)
            .enqueue(object : Callback<APIInterface.Model.CreateOnlineClassLinkResult> {
                // A network or conversion failure shows an error and keeps the sheet open, so the
                // user can retry.
                override fun onFailure(
                    call: Call<APIInterface.Model.CreateOnlineClassLinkResult>,
                    t: Throwable
                ) {
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                    view?.findViewById<Button>(R.id.buttonOver)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.layout_updating_progress)?.visibility = View.GONE
                }

                override fun onResponse(call: Call<APIInterface.Model.CreateOnlineClassLinkResult>,
                                        response: Response<APIInterface.Model.CreateOnlineClassLinkResult>) {
                    // This runs before the result check, so any HTTP outcome re-enables the
                    // button.
                    view?.findViewById<Button>(R.id.buttonOver)?.visibility = View.VISIBLE
                    view?.findViewById<LinearLayout>(R.id.layout_updating_progress)?.visibility = View.GONE
                    if (response.isSuccessful){
                        context?.let { Toasty.success(it, "Updated Successfully !", Toast.LENGTH_SHORT, true).show() }
                        // This mutates the object passed to newInstance, so the host sees the new
                        // status and link without reloading.
                        mClassLink.online_class_status = 0
                        mClassLink.online_class_video_link = videoLink
                        listener?.onStatusChanged()
                        dismiss()
                    }
                    else if (response.code()== 500){
                        context?.let { Toasty.error(it, "Server Error! Please Try again Later", Toast.LENGTH_SHORT, true).show() }
                    }
                    else{
                        context?.let { Toasty.error(it, "Failed to Update Online Class Link", Toast.LENGTH_LONG, true).show() }
                    }
                }
            })
    }
}
