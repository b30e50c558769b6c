/*
 * Lets the user choose who receives a notice, using the title, description and video link passed
 * in as fragment arguments, and then posts the notice to the server. Tab position 0 shows three
 * role rows (parents, teachers, staff) that toggle boolean flags. Tab position 1 shows a list of
 * class-division entries fetched from the server into a SelectListAdapter backed by mValues. The
 * send button is visible and enabled only while something is selected: checkDataAvailableToSend
 * decides this for roles, and the adapter's onCheckChanged callback decides it for classes.
 * createNotice reads the tab selected at click time to build the target string, then sends it with
 * today's date.
 */
package com.valvirix.sactin.Notice

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.ClassModel
import com.valvirix.sactin.Student.DivisionModel
import com.valvirix.sactin.VoiceMessage.ListItemModel
import com.valvirix.sactin.VoiceMessage.SelectUserFragment
import com.google.android.material.tabs.TabLayout

import es.dmoral.toasty.Toasty

import java.util.ArrayList
import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectUserNoticeFragment : Fragment() {

    /**
     * Created in setupRecyclerView and null before onViewCreated. It shares the mValues list, so
     * changes to mValues show up in the adapter once it is notified.
     */
    private var mAdapter: SelectListAdapter? = null
    /**
     * Filled in onCreateView and sent unchanged as the notice fields by createNotice.
     */
    var title:String=""
    var description:String=""
    var video_url:String=""

    /**
     * Backing list for the class tab. getClassesDivisions clears it and refills it from the server
     * response.
     */
    var mValues = ArrayList<ListItemModel>();
    lateinit var divisions: List<DivisionModel>
    lateinit var classes: List<ClassModel>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A missing argument key gives a null String?, and toString() on null yields the text
        // "null" rather than throwing.
        title = requireArguments().getString("title").toString()
        description = requireArguments().getString("description").toString()
        video_url = requireArguments().getString("video").toString()
        Log.d("LogTag",title)
        return inflater.inflate(R.layout.fragment_choose_user_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar belongs to the host activity and uses that module's R class. Its back arrow
        // hands control to the activity's back handling.
        activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            ?.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        (activity?.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout))?.title = "Choose User"
        // The click does not check the selection itself. It relies on the button being visible
        // only while something is selected.
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).setOnClickListener {
            createNotice()
        }
        // setupRoleChoose calls showRoleChooser, so the screen starts in the role view with the
        // list hidden, matching tab 0.
        setupRecyclerView();
        setupRoleChoose();
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Both branches hide the send button because switching tabs discards the
                    // previous selection. Tab 0 resets the role flags, and tab 1 reloads the list
                    // with every entry unchecked.
                    when(tab.position) {
                        0-> {
                            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = false
                            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).visibility=View.GONE
                            showRoleChooser()
                        }
                        1-> {
                            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = false
                            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).visibility=View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recyclerViewList).visibility=View.VISIBLE
                            requireView().findViewById<NestedScrollView>(R.id.layout_rolewise).visibility=View.GONE
                            // Every selection of this tab triggers a fresh network fetch.
                            // Reselecting the same tab does nothing, because onTabReselected is
                            // empty.
                            getClassesDivisions()
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
    }
    /**
     * Role selection state, flipped by the row clicks in setupRoleChoose and read by
     * checkDataAvailableToSend and createNotice. showRoleChooser resets all three to false.
     */
    private var isTeacherChecked:Boolean = false;
    private var isParentChecked:Boolean = false;
    private var isStaffChecked:Boolean = false;

    /**
     * Resets the flags and hides every checkmark together, so the icons always match the flags.
     * The send button is left as it is, and the tab listener hides it separately.
     */
    private fun showRoleChooser() {
        requireView().findViewById<ImageView>(R.id.imageViewParentsCheck).visibility=View.GONE
        requireView().findViewById<ImageView>(R.id.imageViewTeachersCheck).visibility=View.GONE
        requireView().findViewById<ImageView>(R.id.imageViewStaffsCheck).visibility=View.GONE
        requireView().findViewById<NestedScrollView>(R.id.layout_rolewise).visibility=View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).visibility=View.GONE
        isParentChecked = false
        isTeacherChecked = false
        isStaffChecked = false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).visibility=View.GONE
    }

    /**
     * Each row click flips its flag, shows or hides the matching checkmark, then re-evaluates the
     * send button. Clicking parents twice returns to unchecked and hides the button if nothing
     * else is checked.
     */
    private fun setupRoleChoose() {
        showRoleChooser()
        requireView().findViewById<ConstraintLayout>(R.id.layout_parents).setOnClickListener {
            isParentChecked = !isParentChecked
            if(isParentChecked) {
                requireView().findViewById<ImageView>(R.id.imageViewParentsCheck).visibility=View.VISIBLE
            }
            else {
                requireView().findViewById<ImageView>(R.id.imageViewParentsCheck).visibility=View.GONE
            }
            checkDataAvailableToSend()
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_teachers).setOnClickListener {
            isTeacherChecked = !isTeacherChecked
            if(isTeacherChecked) {
                requireView().findViewById<ImageView>(R.id.imageViewTeachersCheck).visibility=View.VISIBLE
            }
            else {
                requireView().findViewById<ImageView>(R.id.imageViewTeachersCheck).visibility=View.GONE
            }
            checkDataAvailableToSend()
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_staffs).setOnClickListener {
            isStaffChecked = !isStaffChecked
            if(isStaffChecked) {
                requireView().findViewById<ImageView>(R.id.imageViewStaffsCheck).visibility=View.VISIBLE
            }
            else {
                requireView().findViewById<ImageView>(R.id.imageViewStaffsCheck).visibility=View.GONE
            }
            checkDataAvailableToSend()
        }
    }

    /**
     * Uses view?. so nothing is done when the fragment no longer has a view here.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<TabLayout>(R.id.tabLayout)?.clearOnTabSelectedListeners();
    }
    /**
     * Returns true and shows an enabled button when at least one role flag is set. For example,
     * only parents checked gives true, and clearing it again gives false with the button gone.
     */
    private fun checkDataAvailableToSend(): Boolean {
        if(!isParentChecked && !isStaffChecked && !isTeacherChecked) {
            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = false
            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).visibility=View.GONE
            return false
        }
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = true
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).visibility=View.VISIBLE
        return true
    }

    /**
     * The listener asks the adapter whether any item is checked after each check change and shows
     * or hides the send button to match. Item clicks are ignored.
     */
    private fun setupRecyclerView() {
        mAdapter = SelectListAdapter(mValues, object : SelectUserFragment.OnListClickListener{
            override fun onCheckChanged() {
                mAdapter?.let {
                    if(it.checkIfAnySelected()) {
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = true
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).visibility=View.VISIBLE
                    }
                    else {
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = false
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).visibility=View.GONE
                    }
                } ?: run {
                    requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = false
                    requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).visibility=View.GONE
                }
            }

            override fun onListClick(item: ListItemModel) {
            }

        }
        )
        requireView().findViewById<RecyclerView>(R.id.recyclerViewList)?.let {
            it.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewList)?.adapter = mAdapter;
    }

    /**
     * The list is cleared and the adapter notified before the request, so old entries disappear
     * while the progress bar is showing.
     */
    private fun getClassesDivisions() {
        mValues.clear()
        mAdapter?.let {
                it.notifyDataSetChanged()
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility= View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility= View.GONE
        // If the fragment has no activity, client stays null and the !! on the next line throws.
        val client = activity?.let {
            APIClient.getInstance()!!.getClient(it)
        }
        val api = client!!.create(APIInterface::class.java)
        api.getCompleteClasses()
            .enqueue(object : Callback<APIInterface.Model.GetClassDivisionResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetClassDivisionResult>,
                    response: Response<APIInterface.Model.GetClassDivisionResult>
                ) {
                    // The response can arrive after the view is destroyed. Returning here keeps
                    // requireView from throwing.
                    if (view == null) return

                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.let {
                        it.visibility= View.GONE
                    }

                    if (response.isSuccessful) {
                        response.body()!!.let {
                            // Each entry becomes an unchecked ListItemModel whose id is the server
                            // id and whose label joins class and division with a space, for
                            // example "5" and "A" give "5 A".
                            for(tmp in it.data){
                                mValues.add(ListItemModel(tmp.id,tmp.class_name + " " + tmp.division_name,false));
                            }
                        }
                        // Passes the same mValues instance the adapter was built with.
                        mAdapter?.setList(mValues)
                    }
                    else {
                        // The no-data text appears only for a non-success HTTP status. A
                        // successful but empty result just leaves an empty list.
                        requireView().findViewById<TextView>(R.id.textViewNoData).visibility= View.VISIBLE
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetClassDivisionResult>,
                    t: Throwable
                ) {
                    if (view == null) return
                    // The progress bar is hidden and the network toast shown only while the
                    // fragment is attached to an activity.
                    activity?.let {
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.let {
                            it.visibility= View.GONE
                        }
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                        )
                            .show()
                    }

                }
            })
    }

    private fun createNotice() {
        // The tab selected at send time decides both the target type and how data is built.
        val position = requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        var calledFor=""
        var data=""
        when(position) {
            0->{
                // Each checked role adds its id and a comma, so the string keeps a trailing comma.
                // Parents plus staff give "5,15,", and the order is always parents, teachers,
                // staff.
                calledFor="1" // 1 for role. 2 for class
                if(isParentChecked) data += "5,";
                if(isTeacherChecked) data += "3,";
                if(isStaffChecked) data += "15,";
            }
            1->{
                calledFor="2"
                // Each selected adapter id is appended with a trailing comma, for example ids 4
                // and 9 give "4,9,". Any other tab position leaves calledFor and data empty.
                for(tm in mAdapter!!.getSelectedList()) {
                    data += tm.toString() + ","
                }
            }
        }
        Calendar.getInstance().run {
            // Calendar.MONTH is zero-based, hence the +1. Day and month are not zero-padded, so
            // day 7 of month index 2 gives "7-3-" followed by the year. The pattern strings then
            // ask SMSUtils to reformat it from dd-MM-yyyy to dd/MM/yyyy.
            var dateSeat = "${get(Calendar.DAY_OF_MONTH)}-${get(Calendar.MONTH) + 1}-${get(Calendar.YEAR)}"
            val serverDate = SMSUtils.changeDateFormat("dd-MM-yyyy", "dd/MM/yyyy", dateSeat)
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // requireContext throws if the fragment is detached when the button is pressed.
            val context = requireContext()
            APIClient.getInstance()!!.getClient(context).let { client ->
                client!!.create(APIInterface::class.java).createNotice(title,description,calledFor,serverDate,data,video_url)
                    .enqueue(object : Callback<APIInterface.Model.CreteNoticeResult> {
                        override fun onResponse(call: Call<APIInterface.Model.CreteNoticeResult>, response: Response<APIInterface.Model.CreteNoticeResult>) {
                                // Skips all UI work if the view was destroyed while the request
                                // was in flight.
                                if (view == null) return
                                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                                if (response.isSuccessful) {
                                    // An HTTP success still counts as failure when the body's
                                    // success flag is false. A null body throws through !!.
                                    if(response.body()!!.success) {
                                        Toasty.success(requireContext(),
                                            "Notice Sent Successfully",
                                            Toast.LENGTH_SHORT,
                                            true).show()

                                        // Navigation to the notice list happens only after a
                                        // confirmed success. On failure the user stays here with
                                        // the selection intact.
                                        findNavController().navigate(R.id.action_selectUserNoticeFragment_to_noticeListFragment)
                                    }
                                    else {
                                        Toasty.error(requireContext(),
                                            "Notice Sent Failed",
                                            Toast.LENGTH_SHORT,
                                            true).show()
                                    }
                                }
                                else {
                                    Toasty.error(requireContext(),
                                        "Notice Sent Failed",
                                        Toast.LENGTH_SHORT,
                                        true).show()
                                }

                        }

                        // Transport-level failure, such as no connectivity, gets the shared
                        // network error message instead of the send-failed text.
                        override fun onFailure(call: Call<APIInterface.Model.CreteNoticeResult>, t: Throwable) {
                            if (view == null) return
                            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            Toasty.error(requireContext(),
                                R.string.no_network_message,
                                Toast.LENGTH_SHORT,
                                true).show()
                        }

                    })
            }
        }
    }
    /**
     * Adds nothing to the bundle, so the role flags and list selections are not saved by this
     * method.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
    /**
     * Declares a callback pair for list items: one for a click and one for a change in checked
     * state.
     */
    interface OnListClickListener {
        fun onListClick(item: ListItemModel)
        fun onCheckChanged()
    }
}
