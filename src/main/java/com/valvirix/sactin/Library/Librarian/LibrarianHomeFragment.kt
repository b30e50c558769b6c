/*
 * Builds the librarian's home screen. It fills the header from the user stored in
 * SharedPrefManager, makes each tile open its activity, and shows a banner slider fed by a network
 * call. getBannerImages is started from onViewCreated and runs asynchronously. Its callback
 * replaces bannerImages and then calls DisplayBannerImages only if the view still exists. The
 * profile tile opens with PROFILE_REQ_CODE, and onActivityResult reloads the avatar when that
 * request returns RESULT_OK. Several calls cast the host activity to MainActivity, so the fragment
 * expects to be hosted there.
 */
package com.valvirix.sactin.Library.Librarian

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.BannerModel
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Common.SliderAdapter
import com.valvirix.sactin.Library.Librarian.Staff.StaffModel
import com.valvirix.sactin.Library.Librarian.Staff.StaffProfileActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.School.GalleryActivity
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentSearchActivity
import com.smarteist.autoimageslider.IndicatorAnimations
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import kotlinx.android.synthetic.main.fragment_librarian_home.view.*

import java.io.Serializable
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibrarianHomeFragment : Fragment() {

    /**
     * Starts empty and is replaced wholesale by the response list in getBannerImages; the slider
     * adapter gets whatever list is here when DisplayBannerImages runs.
     */
    private var bannerImages = ArrayList<BannerModel>()

    /**
     * onActivityResult compares against this value, so the launch and the check must keep using
     * the same field.
     */
    val PROFILE_REQ_CODE = 125

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_librarian_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Toast.makeText(activity,"jhg",Toast.LENGTH_SHORT).show()
        // Banner loading starts first, so the request is in flight while the header and tile
        // listeners are set up.
        getBannerImages()
        val cal = Calendar.getInstance()
        val mYear = cal.get(Calendar.YEAR)
        val mMonth = cal.get(Calendar.MONTH)
        val mDay = cal.get(Calendar.DAY_OF_MONTH)

        var user = SharedPrefManager.getInstance(requireContext()).user
        requireView().textViewDesignation.text = user.designation

        // Only a class_teacher_id above zero shows the class line, built as class_name, a space,
        // then divname_name (for example "7" and "A" give "7 A"); otherwise the line is removed
        // from layout with GONE.
        if (user.class_teacher_id > 0) {
            requireView().textViewTeacherClass.visibility = View.VISIBLE
            requireView().textViewTeacherClass.text = user.class_name + " " + user.divname_name
        } else {
            requireView().textViewTeacherClass.visibility = View.GONE
        }

        // The stored photo path is appended to APIClient.BASE_URL to form the image URL; the
        // placeholder drawable shows while Glide loads it.
        var avatarUrl = APIClient.BASE_URL + user.photo
        Glide.with(activity as MainActivity)
            .load(avatarUrl)
            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
            .into(requireView().imageViewProfile)

        requireView().textViewTitle.text = SharedPrefManager.getInstance(activity as MainActivity).user.name
        requireView().layout_book.setOnClickListener {
            val intent = Intent(requireActivity(), LibrarianBookActivity::class.java)
            startActivity(intent)
        }

        requireView().layout_issue.setOnClickListener {
            val intent = Intent(requireActivity(), LibrarianIssueActivity::class.java)
            startActivity(intent)
        }

        requireView().layout_gallery.setOnClickListener {
            val intent = Intent(requireActivity(), GalleryActivity::class.java)
            startActivity(intent)
        }

        requireView().layout_students.setOnClickListener {
            val intent = Intent(requireActivity(), StudentSearchActivity::class.java)
            startActivity(intent)
        }

        requireView().layout_manage_library.setOnClickListener {
            val intent = Intent(requireActivity(), ManageLibrarianActivity::class.java)
            startActivity(intent)
        }

        requireView().layout_myprofile.setOnClickListener {
            val intent = Intent(requireActivity(), StaffProfileActivity::class.java)
            var user = SharedPrefManager.getInstance(activity as MainActivity).user
            user.name
            user.photo
            user.designation
            // The staff object sent to StaffProfileActivity is built from literal values and
            // SMSUtils.LIBRARIAN_CODE, not from the stored user's fields. It travels as a
            // Serializable extra under the key "staff", and the result comes back through
            // onActivityResult.
            var staff = StaffModel(1,"","",10,SMSUtils.LIBRARIAN_CODE,"","",
                2,"",
                "",
                "","","",
                "","","","",
                "","","","",
                "","","",1)
            intent.putExtra("staff",staff as Serializable)
            startActivityForResult(intent,PROFILE_REQ_CODE)
        }

        requireView().layout_members.setOnClickListener {
            val intent = Intent(requireActivity(), LibrarianMemberActivity::class.java)
            startActivity(intent)
        }

    }

    private fun DisplayBannerImages() {
        // Skipped when the fragment has no host activity, since the adapter needs it cast to
        // MainActivity. The slider then auto-cycles every 10 seconds, moving back and forth
        // through the images.
        if(activity != null) {
            requireView().imageSlider.setSliderAdapter(SliderAdapter(activity as MainActivity,bannerImages))

            requireView().imageSlider.setScrollTimeInSec(10)

            requireView().imageSlider.setAutoCycleDirection(SliderView.AUTO_CYCLE_DIRECTION_BACK_AND_FORTH)

            requireView().imageSlider.startAutoCycle()
            requireView().imageSlider.setIndicatorAnimation(IndicatorAnimations.SCALE_DOWN);
            requireView().imageSlider.setSliderTransformAnimation(SliderAnimations.FADETRANSFORMATION);

        }
    }

    private fun getBannerImages() {

        // The Retrofit instance is APIClient's cache client for the host activity. The call is
        // enqueued, so the callbacks run later, after onViewCreated has returned.
        val retrofit = activity?.let { APIClient.getInstance()!!.getCacheClient(it) }
        val apiInterface = retrofit!!.create(APIInterface::class.java)

        val call: Call<APIInterface.Model.BannerResult> = apiInterface.getBannerImages()

        call.enqueue(object : Callback<APIInterface.Model.BannerResult> {
            override fun onResponse(call: Call<APIInterface.Model.BannerResult>, response: Response<APIInterface.Model.BannerResult>) {

                // Only a successful response replaces the list; otherwise the slider is still set
                // up with the previous list, which is empty on first load.
                if (response.isSuccessful) {
                    bannerImages = response.body()!!.data
                }
                // view is null once the fragment's view is destroyed, so this check keeps a late
                // response from touching the slider.
                if (view != null) DisplayBannerImages()
            }

            override fun onFailure(call: Call<APIInterface.Model.BannerResult>, t: Throwable) {
                // On failure the slider is never configured, so no banners are shown.
                call.cancel()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the profile request finishing with RESULT_OK triggers a refresh. The avatar is
        // reloaded from the stored user, so it shows whatever photo path SharedPrefManager holds
        // at that moment.
        if(requestCode == PROFILE_REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (context != null) {

                var user = SharedPrefManager.getInstance(context!!).user
                var avatarUrl = APIClient.BASE_URL + user.photo
                Glide.with(activity as MainActivity)
                    .load(avatarUrl)
                    .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                    .into(requireView().imageViewProfile)
            }
        }
    }
}
