/*
 * Handles the Retrofit response for the library member search in ManageLibrarianActivity. On
 * success it fills the suggestion list with the returned members through a MemberSearchAdapter.
 * Tapping a member hides the list, fills the detail card, loads the photo, stores the member as
 * selected_member and asks the activity for that member's issued books. On failure it hides the
 * progress bar and shows a network error toast unless the call was canceled.
 */
package com.valvirix.sactin.Library.Librarian

import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManageLibrarianActivityGetMemberListClosure2 internal constructor(private val activity: ManageLibrarianActivity) :
    Callback<APIInterface.Model.GetLibraryMembers> {
    override fun onResponse(
        call: Call<APIInterface.Model.GetLibraryMembers>,
        response: Response<APIInterface.Model.GetLibraryMembers>
    ) {
        activity.progressBar.visibility = View.GONE
        // A non-success response only hides the progress bar, with no message and no change to the
        // list.
        if (response.isSuccessful) {
            activity.recyclerViewSuggestions.visibility = View.VISIBLE
            // body() is forced non-null, so a successful response without a body throws here.
            val data = response.body()!!.data.data
            activity.studentsSearchAdapter = MemberSearchAdapter(
                data,
                object : MemberSearchAdapter.OnListClickListener {
                    override fun onlistclicked(item: LibraryMemberModel) {
                        activity.recyclerViewSuggestions.visibility = View.GONE
                        activity.layout_student_details.visibility = View.VISIBLE
                        activity.textViewStudentName.text = item.vchr_student_name
                        activity.textViewClassNameDivision.text =
                            item.vchr_class_name + " " + item.vchr_division_name
                        activity.textViewAdmissionNo.text = item.vchr_admission_no
                        // The photo URL is the base URL plus the member's relative path, and the
                        // profile placeholder shows while it loads.
                        Glide.with(activity)
                            .load(APIClient.BASE_URL + item.student_photo)
                            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                            .into(activity.imageViewStudent)
                        // selected_member must be set before the issued-book request, because the
                        // return flow in the recycler click listener reloads from this field.
                        activity.selected_member = item
                        activity.getIssuedBookList(item)
                    }
                })

            activity.recyclerViewSuggestions.adapter = activity.studentsSearchAdapter
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.GetLibraryMembers>, t: Throwable) {
        activity.progressBar.visibility = View.GONE
        // A canceled call is a deliberate stop, so no network error is shown for it.
        if (!call.isCanceled)
            Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
        call.cancel()
    }

}
