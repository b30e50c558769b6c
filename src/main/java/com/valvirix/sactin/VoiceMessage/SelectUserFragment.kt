/*
 * Lets the user choose recipients for a recorded voice message and sends it as a bulk voice call.
 * The tabs pick how recipients are targeted: tab 0 toggles roles, and tabs 1 to 3 load classes,
 * class divisions or groups from the API into one shared list adapter. Pressing Send passes the
 * tab position plus one and the chosen ids to getNumbers, which fetches phone numbers, writes them
 * to a CSV file through getnumbersasfile and opens a confirmation dialog. sendVoiceCall then
 * uploads the audio read from the "output_uri" argument, together with that CSV, as a multipart
 * request to the voice client. The test dialog sends typed numbers through the same CSV and upload
 * path. The role flags, mValues, mAdapter and listCall are shared between the tab listeners and
 * the network callbacks.
 */
package com.valvirix.sactin.VoiceMessage

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.google.android.material.tabs.TabLayout

import es.dmoral.toasty.Toasty

import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SelectUserFragment : Fragment() {
    /**
     * Bulk-send confirmation dialog. sendVoiceCall's onResponse dismisses it whatever the outcome,
     * while onFailure leaves it open.
     */
    private var mAlertConfirmDialog: AlertDialog? = null
    /**
     * Send button of the bulk confirmation dialog. Its click handler disables it, and both
     * sendVoiceCall callbacks enable it again.
     */
    var buttonSendCall: AppCompatButton? = null
    /**
     * Refers to the progress bar of whichever dialog was opened last, either the test dialog or
     * the bulk confirmation dialog. sendVoiceCall shows and hides only that one.
     */
    var progressBarSending: ProgressBar? = null
    /**
     * Role toggles for tab 0. setupRoleChoose flips them, and showRoleChooser resets all three to
     * false.
     */
    private var isParentChecked = false
    private var isTeacherChecked = false
    private var isStaffChecked = false
    /**
     * Backing list shared by reference with mAdapter. Each list tab clears it before its request,
     * and the response callback appends to it.
     */
    var mValues = ArrayList<ListItemModel>()
    private var mAdapter: ListChooserAdapter? = null
    /**
     * Holds the latest classes, divisions or groups request. It is cancelled before a new one
     * starts, so a slower response from the previous tab is not appended to mValues. The
     * getNumbers and sendVoiceCall calls are not stored here.
     */
    private var listCall: Call<*>? = null

    /**
     * Location of the recorded audio, parsed from the "output_uri" argument. sendVoiceCall does
     * nothing while it is null.
     */
    private var outputUri: Uri? = null
    private var mAlertTestDialog: AlertDialog? = null

    companion object {
        fun newInstance() = SelectUserFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_choose_user, container, false)
    }

    /**
     * Wires every listener once the view exists. setupRecyclerView must run before the Send
     * handler can use mAdapter, and setupRoleChoose puts the screen into the tab 0 role panel to
     * start.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        outputUri = Uri.parse(arguments?.getString("output_uri"))
        // Cancel finishes the whole hosting activity, whereas the close icon only performs a back
        // press.
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonCancel).setOnClickListener {
            activity?.finish()
        }
        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
            activity?.onBackPressed()
        }
        setupRecyclerView()
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).setOnClickListener {
            // Disables Send straight away to block repeated taps while numbers are fetched. Only
            // getNumbers' callbacks enable it again, so if mAdapter were null on tabs 1 to 3 it
            // would stay disabled.
            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = false
            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha = 0.5f
            val selectedIndex =
                requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
            // The type sent to getNumbers is the tab position plus one. For example, tab 2
            // (divisions) sends type 3 together with the adapter's selected ids.
            when (selectedIndex) {
                0 -> {
                    // Role codes are added in the fixed order parent, teacher, staff. With parents
                    // and staff checked, the list is [PARENT_CODE, 6].
                    val selectedList = ArrayList<Int>()
                    if (isParentChecked) {
                        selectedList.add(SMSUtils.PARENT_CODE)
                    }
                    if (isTeacherChecked) {
                        selectedList.add(SMSUtils.TEACHER_CODE)
                    }
                    if (isStaffChecked) {
                        selectedList.add(6)
                    }
                    getNumbers(1, selectedList)
                }
                1 -> {
                    if (mAdapter != null)
                        getNumbers(2, mAdapter!!.getSelectedList())
                }
                2 -> {
                    if (mAdapter != null)
                        getNumbers(3, mAdapter!!.getSelectedList())
                }
                3 -> {
                    if (mAdapter != null)
                        getNumbers(4, mAdapter!!.getSelectedList())
                }
            }
        }
        // Opens the test dialog only while the fragment is attached to an activity.
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonTest).setOnClickListener {
            activity?.let {
                showTestDialog(it)
            }
        }
        // Shows the role panel with every role cleared, which matches tab 0 being the starting
        // tab.
        setupRoleChoose()
        requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Every tab change disables Send because the previous selection is discarded. Role
            // flags are reset, or the list is cleared and refilled with unchecked items, so a new
            // choice must be made first.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> {
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled =
                            false
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha =
                            0.5f
                        showRoleChooser()
                    }
                    1 -> {
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled =
                            false
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha =
                            0.5f
                        // List tabs swap the role panel for the RecyclerView before loading, so
                        // the spinner and the new rows appear in the list area.
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).visibility =
                            View.VISIBLE
                        requireView().findViewById<NestedScrollView>(R.id.layout_rolewise).visibility =
                            View.GONE
                        getClasses()
                    }
                    2 -> {
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled =
                            false
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha =
                            0.5f
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).visibility =
                            View.VISIBLE
                        requireView().findViewById<NestedScrollView>(R.id.layout_rolewise).visibility =
                            View.GONE
                        getClassesDivisions()
                    }
                    3 -> {
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled =
                            false
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha =
                            0.5f
                        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).visibility =
                            View.VISIBLE
                        requireView().findViewById<NestedScrollView>(R.id.layout_rolewise).visibility =
                            View.GONE
                        getAllGroups()
                    }
                }
            }

            // Reselecting the current tab does nothing, so the loaded items and their checks are
            // kept.
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    /**
     * Resets every role flag and hides their check icons, so returning to tab 0 always starts with
     * nothing selected. It also shows the role panel in place of the list.
     */
    private fun showRoleChooser() {
        requireView().findViewById<ImageView>(R.id.imageViewParentsCheck).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imageViewTeachersCheck).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imageViewStaffsCheck).visibility = View.GONE
        requireView().findViewById<NestedScrollView>(R.id.layout_rolewise).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).visibility = View.GONE
        isParentChecked = false
        isTeacherChecked = false
        isStaffChecked = false
        requireView().findViewById<RecyclerView>(R.id.recyclerViewList).visibility = View.GONE

    }

    /**
     * Removes the tab listeners if the view still exists when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<TabLayout>(R.id.tabLayout)?.clearOnTabSelectedListeners()
    }

    /**
     * Each role row flips its flag, shows or hides its check icon to match, and then re-evaluates
     * whether Send may be enabled.
     */
    private fun setupRoleChoose() {
        showRoleChooser()
        requireView().findViewById<ConstraintLayout>(R.id.layout_parents).setOnClickListener {
            isParentChecked = !isParentChecked
            if (isParentChecked) {
                requireView().findViewById<ImageView>(R.id.imageViewParentsCheck).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.imageViewParentsCheck).visibility =
                    View.GONE
            }
            checkDataAvailableToSend()
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_teachers).setOnClickListener {
            isTeacherChecked = !isTeacherChecked
            if (isTeacherChecked) {
                requireView().findViewById<ImageView>(R.id.imageViewTeachersCheck).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.imageViewTeachersCheck).visibility =
                    View.GONE
            }
            checkDataAvailableToSend()
        }
        requireView().findViewById<ConstraintLayout>(R.id.layout_staffs).setOnClickListener {
            isStaffChecked = !isStaffChecked
            if (isStaffChecked) {
                requireView().findViewById<ImageView>(R.id.imageViewStaffsCheck).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.imageViewStaffsCheck).visibility =
                    View.GONE
            }
            checkDataAvailableToSend()
        }
    }

    /**
     * Enables Send at full opacity when at least one role is checked; otherwise it disables Send
     * and dims it to half opacity. Returns whether any role is checked.
     */
    private fun checkDataAvailableToSend(): Boolean {
        if (!isParentChecked && !isStaffChecked && !isTeacherChecked) {
            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = false
            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha = 0.5f
            return false
        }
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled = true
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha = 1f
        return true
    }

    /**
     * Callback that ListChooserAdapter receives. onCheckChanged is what drives the Send button on
     * the list tabs.
     */
    interface OnListClickListener {
        fun onListClick(item: ListItemModel)

        fun onCheckChanged()
    }

    /**
     * Builds the test dialog, where the user types numbers. The dialog's send button turns them
     * into a CSV and goes through showConfirmationDialog, so a confirmed test calls sendVoiceCall
     * with isTest set to true.
     */
    fun showTestDialog(context: Context) {
        val mDialogView =
            LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_test_voice, null)
        mAlertTestDialog = AlertDialog.Builder(context).setView(mDialogView).create()
        // Asks for the soft keyboard to be visible when the dialog opens, so the number field can
        // be typed into straight away.
        mAlertTestDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Allow the keyboard to open for the number field inside the dialog
        mAlertTestDialog!!.window!!.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        mAlertTestDialog?.show()
        // Points progressBarSending at this dialog's bar, replacing any bar from an earlier bulk
        // confirmation dialog.
        progressBarSending = mDialogView.findViewById(R.id.progressBarVoice)
        val editTextMobileNumber =
            mDialogView.findViewById<EditText>(com.valvirix.sactin.depaulnh.R.id.editTextMobileNumber)
        editTextMobileNumber.requestFocus()
        mDialogView.findViewById<Button>(R.id.buttonSendSMS).setOnClickListener {
            val str = editTextMobileNumber.text.toString()
            if (str.isNotEmpty()) {
                val list = ArrayList<String>()
                // Splits on commas without trimming. "111, 222" gives "111" and " 222", and
                // "111,222," gives three entries, the last one empty. The count shown in the
                // confirmation is the number of pieces.
                list.addAll(str.split(","))
                val file = getnumbersasfile(list)
                if (file != null) {
                    showConfirmationDialog(file, list.size)
                } else {
                    // getnumbersasfile returns null only when there is no context or the storage
                    // directory cannot be created.
                    Toasty.error(context, "Something went wrong", Toasty.LENGTH_SHORT, true).show()
                }
            } else {
                // Empty input never reaches the file or the network; it flags the field and
                // refocuses it instead.
                editTextMobileNumber.error = "Please Enter Mobile Number"
                editTextMobileNumber.requestFocus()
            }
        }
    }

    /**
     * Bulk-send confirmation. It stores this dialog's send button and progress bar in fields so
     * the sendVoiceCall callbacks can restore them. It passes isTest as false, so a successful
     * send navigates to the success screen rather than showing a toast.
     */
    fun showBulkVoiceConfirmDialog(context: Context, numbersFile: File, count: Int) {
        val mDialogView =
            LayoutInflater.from(requireActivity())
                .inflate(R.layout.dialog_confirm_bulk_voice_send, null)
        mAlertConfirmDialog = AlertDialog.Builder(context).setView(mDialogView).create()
        mAlertConfirmDialog?.show()
        buttonSendCall =
            mDialogView.findViewById<AppCompatButton>(R.id.buttonSendCall)
        progressBarSending = mDialogView.findViewById<ProgressBar>(R.id.progressBarSending)
        val textViewNumberCount = mDialogView.findViewById<TextView>(R.id.textViewNumberCount)
        // count is the number of phone numbers returned by the server, which is also the number of
        // data rows in the CSV.
        textViewNumberCount.text = "$count Numbers"
        mDialogView.findViewById<AppCompatButton>(R.id.buttonSendCall).setOnClickListener {
            // Disables the button so one tap produces only one upload. It is enabled again in both
            // outcomes of sendVoiceCall.
            mDialogView.findViewById<AppCompatButton>(R.id.buttonSendCall).isEnabled = false
            activity?.let {
                sendVoiceCall(numbersFile, it, false)
            }

        }
        mDialogView.findViewById<AppCompatButton>(R.id.buttonCancel).setOnClickListener {
            mAlertConfirmDialog?.dismiss()
        }
    }

    /**
     * Joins the numbers with a comma after each one, so ["111","222"] becomes "111,222," with a
     * trailing comma.
     */
    private fun getNumbersAsString(numberList: ArrayList<String>): String {
        var str = ""
        numberList.forEach {
            str += "$it,"
        }
        return str
    }

    /**
     * Confirmation used by the test path. It appends a bold "<count> numbers" to a plain prefix,
     * and the positive button sends with isTest set to true. The "context ?: return" skips the
     * dialog entirely if the fragment is detached.
     */
    private fun showConfirmationDialog(numbersFile: File, count: Int) {
        val builder = SpannableStringBuilder()
        val spannablePart1 = SpannableString("Are you sure to send voice call to ")
        builder.append(spannablePart1)
        val spannablePart2 = SpannableString("$count numbers")
        spannablePart2.setSpan(
            StyleSpan(Typeface.BOLD), 0, spannablePart2.length, SPAN_EXCLUSIVE_EXCLUSIVE
        )
        builder.append(spannablePart2)
        AlertDialog.Builder(context ?: return)
            .setTitle("Send Confirmation")
            .setMessage(builder)

            // Specifying a listener allows you to take an action before dismissing the dialog.
            // The dialog is automatically dismissed when a dialog button is clicked.
            .setPositiveButton(android.R.string.yes
            ) { _, _ ->
                activity?.let {
                    sendVoiceCall(numbersFile, it, true)
                }
            } // A null listener allows the button to dismiss the dialog and take no further action.
            .setNegativeButton(android.R.string.no, null)
            .show()
    }

    /**
     * Creates the single adapter over mValues that all three list tabs reuse. Its onCheckChanged
     * callback enables Send only while the adapter reports at least one checked item.
     */
    private fun setupRecyclerView() {
        mAdapter =
            ListChooserAdapter(mValues, object : OnListClickListener {
                override fun onListClick(item: ListItemModel) {
                }

                override fun onCheckChanged() {
                    if (mAdapter != null) {
                        if (mAdapter!!.checkIfAnySelected()) {
                            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled =
                                true
                            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha =
                                1f
                        } else {
                            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled =
                                false
                            requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha =
                                0.5f
                        }
                    } else {
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).isEnabled =
                            false
                        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend).alpha =
                            0.5f
                    }
                }
            })
        // The same RecyclerView is looked up twice: once to set a vertical layout manager and once
        // to attach the adapter.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerViewList)
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        val recyclerViewList = requireView().findViewById<RecyclerView>(R.id.recyclerViewList)
        if (recyclerViewList != null) {
            recyclerViewList.adapter = mAdapter
        }
    }

    /**
     * Clears and notifies before the request so the previous tab's rows disappear at once while
     * the spinner shows. The response maps each class_id and class_name to an unchecked item.
     */
    private fun getClasses() {
        mValues.clear()
        mAdapter?.notifyDataSetChanged()
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val retrofit = context?.let { APIClient.getClient(it) }!!
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.getClasses()
        // Cancels the previous list request before storing this one. The cancelled call reaches
        // onFailure with isCanceled set and returns without a toast.
        listCall?.cancel()
        listCall = call
        call.enqueue(object : retrofit2.Callback<APIInterface.Model.ClassListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ClassListResult>,
                response: Response<APIInterface.Model.ClassListResult>
            ) {
                // The view may already be gone when the response arrives; returning here avoids
                // requireView throwing.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    // A successful response is assumed to carry a body. An empty data list leaves
                    // the list blank and also keeps the no-data label hidden.
                    val classListResult = response.body()!!
                    val classes = classListResult.data
                    classes.forEach { classItem ->
                        mValues.add(
                            ListItemModel(
                                classItem.class_id,
                                classItem.class_name,
                                false
                            )
                        )
                    }
                    // Passes the same mValues instance the adapter was constructed with.
                    mAdapter?.setList(mValues)
                } else {
                    // Only a non-success HTTP status shows the no-data label.
                    requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                        View.VISIBLE
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.ClassListResult>, t: Throwable) {
                // Cancellations caused by switching tabs end here silently, as do any failures
                // after the view is destroyed.
                if (call.isCanceled || view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }

    /**
     * Loads class divisions through APIClient.getInstance() instead of the static getClient. Each
     * label joins the class and division names with a space, so class "5" and division "A" give "5
     * A", keyed by the division's id.
     */
    private fun getClassesDivisions() {
        mValues.clear()
        mAdapter?.notifyDataSetChanged()
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val retrofit = activity?.let { APIClient.getInstance()!!.getClient(it) }!!
        listCall?.cancel()
        // listCall is assigned through also before enqueue, so a later tab switch can cancel this
        // request.
        retrofit.create(APIInterface::class.java).getCompleteClasses()
            .also { listCall = it }
            .enqueue(object : Callback<APIInterface.Model.GetClassDivisionResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetClassDivisionResult?>,
                    response: Response<APIInterface.Model.GetClassDivisionResult?>
                ) {
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE

                    if (response.isSuccessful) {
                        val result = response.body()
                        result!!.data.forEach {
                            val divisionName: String =
                                (it.class_name + " " + it.division_name)
                            mValues.add(
                                ListItemModel(
                                    it.id,
                                    divisionName,
                                    false
                                )
                            )
                        }
                        mAdapter?.setList(mValues)
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                            View.VISIBLE
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.GetClassDivisionResult?>,
                    t: Throwable
                ) {
                    // Skips cancelled calls and calls that finish after the view is gone. Unlike
                    // the other list loaders, it hides the spinner only while an activity is
                    // attached.
                    if (call.isCanceled || view == null) return
                    activity?.let {
                        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                            View.GONE
                        Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toasty.LENGTH_SHORT,
                            true
                        ).show()
                    }
                }
            })
    }

    /**
     * Loads groups the same way as getClasses, mapping each group's id and title to an unchecked
     * item.
     */
    private fun getAllGroups() {
        mValues.clear()
        mAdapter?.notifyDataSetChanged()
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        val retrofit = context?.let { APIClient.getClient(it) }!!
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.getGroupList()
        listCall?.cancel()
        listCall = call
        call.enqueue(object : retrofit2.Callback<APIInterface.Model.GroupListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GroupListResult>,
                response: Response<APIInterface.Model.GroupListResult>
            ) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                if (response.isSuccessful) {
                    val groupListResult = response.body()!!
                    val groups = groupListResult.data
                    groups.forEach { group ->
                        mValues.add(
                            ListItemModel(
                                group.id,
                                group.title,
                                false
                            )
                        )
                    }
                    mAdapter?.setList(mValues)
                } else {
                    requireView().findViewById<TextView>(R.id.textViewNoData).visibility =
                        View.VISIBLE
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GroupListResult>, t: Throwable) {
                if (call.isCanceled || view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }

    /**
     * Shows a "Fetching Numbers" toast and posts the type and ids. This call is not kept in
     * listCall, so switching tabs does not cancel it. Both callbacks re-enable Send whatever the
     * result.
     */
    private fun getNumbers(type: Int, selectedList: ArrayList<Int>) {
        context?.let {
            Toasty.custom(
                it, "Fetching Numbers", null, Color.WHITE, Color.BLACK, Toasty.LENGTH_SHORT,
                false, true
            )
                .show()
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        val retrofit = context?.let { APIClient.getClient(it) }!!
        val apiInterface = retrofit.create(APIInterface::class.java)
        val call = apiInterface.getBulkVoiceNumbers(type, selectedList)
        call.enqueue(object : retrofit2.Callback<APIInterface.Model.GetBulkVoiceResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.GetBulkVoiceResult>,
                response: Response<APIInterface.Model.GetBulkVoiceResult>
            ) {
                // Returns before touching views if they are gone; in that case Send is not
                // re-enabled.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend)?.isEnabled =
                    true
                requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend)?.alpha =
                    1f
                if (response.isSuccessful) {
                    val numbersResult = response.body()!!
                    val list = numbersResult.data
                    // The server's numbers are written one per row, and the confirmation count is
                    // the list size; for example, 40 numbers gives "40 Numbers".
                    val file = getnumbersasfile(list)
                    if (file != null) {
                        context?.let {
                            showBulkVoiceConfirmDialog(it, file, list.size)
                        }
                    } else {
                        context?.let {
                            Toasty.error(it, "Something went wrong", Toasty.LENGTH_SHORT, true)
                                .show()
                        }
                    }
                } else {
                    context?.let {
                        Toasty.error(it, "No Numbers Found", Toasty.LENGTH_SHORT, true).show()
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.GetBulkVoiceResult>,
                t: Throwable
            ) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
                requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend)?.isEnabled =
                    true
                requireView().findViewById<AppCompatButton>(R.id.appCompatButtonSend)?.alpha =
                    1f
                context?.let {
                    Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }

    /**
     * Reads the whole audio file into memory and reads the CSV back through a FileProvider URI. It
     * builds two file parts plus a map of form fields and posts them to the voice client. The
     * response dismisses both dialogs and then reports the result: a test gets a toast, a bulk
     * send navigates to the success screen, and a non-"success" status shows the server's reason.
     */
    private fun sendVoiceCall(mobilesFile: File, c: Activity, isTest: Boolean) {
        // Without an audio URI nothing is sent and the dialog's send button stays disabled.
        if (outputUri == null) return
        val inputStream = c.contentResolver.openInputStream(outputUri!!)
        val fileContent = inputStream!!.readBytes()

        // Sent under the part name "audioTrack" with a fixed file name. Its media type comes from
        // SMSUtils.getMimeType for the audio URI.
        val audioTrack = MultipartBody.Part.createFormData(
            "audioTrack", "AUD_temp.mp3",
            RequestBody.create(
                MediaType.parse(SMSUtils.getMimeType(c, outputUri!!)),
                fileContent
            )
        )

        // FileProvider.getUriForFile throws unless the authority string matches a provider
        // declared for this app that covers the CSV's directory.
        val copyFileUri: Uri = FileProvider.getUriForFile(
            c, "com.valvirix.sactin.depaulnh.provider",
            mobilesFile
        )
        val inputStream2 = c.contentResolver.openInputStream(copyFileUri)
        val fileContent2 = inputStream2!!.readBytes()
        // The CSV is sent as the "phoneList" part, using the same file name that
        // getOutputMediaFile gives it on disk.
        val phoneListBody = MultipartBody.Part.createFormData(
            "phoneList", "CONTACTS_temp.csv",
            RequestBody.create(
                MediaType.parse(SMSUtils.getMimeType(c, copyFileUri)),
                fileContent2
            )
        )
        val userId =
            RequestBody.create(MultipartBody.FORM, "YOUR_VOICE_USER_ID")
        val password =
            RequestBody.create(MultipartBody.FORM, "YOUR_VOICE_PASSWORD")
        val audioType =
            RequestBody.create(MultipartBody.FORM, "audio")
        val sendMethod =
            RequestBody.create(MultipartBody.FORM, "bulkVoice")
        val duplicateCheck =
            RequestBody.create(MultipartBody.FORM, "true")
        val reDial =
            RequestBody.create(MultipartBody.FORM, "2")
        val redialInterval =
            RequestBody.create(MultipartBody.FORM, "5")

        val format = RequestBody.create(MultipartBody.FORM, "json")
        // Each value becomes a separate multipart form field, keyed by its map key.
        val partMap = HashMap<String, RequestBody>()
        partMap["userId"] = userId
        partMap["password"] = password
        partMap["audioType"] = audioType
        partMap["sendMethod"] = sendMethod
        partMap["duplicateCheck"] = duplicateCheck
        partMap["reDial"] = reDial
        partMap["redialInterval"] = redialInterval
        partMap["format"] = format

        // This is whichever dialog's progress bar was assigned last: the test dialog's or the bulk
        // confirmation's.
        progressBarSending?.visibility = View.VISIBLE
        val retrofit = APIClient.getInstance()!!.getVoiceClient()!!
        retrofit.create(APIInterface::class.java)
            .sendVoiceCall(partMap, audioTrack, phoneListBody)
            .enqueue(object : Callback<APIInterface.Model.SendVoiceResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.SendVoiceResult?>,
                    response: Response<APIInterface.Model.SendVoiceResult?>
                ) {
                    // Restores the progress bar and send button and closes both dialogs before
                    // looking at the result, so errors are shown as toasts over the list screen.
                    progressBarSending?.visibility = View.GONE
                    buttonSendCall?.isEnabled = true
                    mAlertConfirmDialog?.dismiss()
                    mAlertTestDialog?.dismiss()
                    if (response.isSuccessful) {
                        val sendResult = response.body()
                        // Success requires both a 2xx status and a body whose status is exactly
                        // "success"; anything else shows the body's reason.
                        if (sendResult!!.status == "success") {
                            mAlertTestDialog?.dismiss()
                            if (isTest) {
                                context?.let {
                                    Toasty.success(
                                        it,
                                        "Test Message Was Successfully Send",
                                        Toasty.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                findNavController().navigate(
                                    R.id.action_SelectUserFragment_to_SuccessMessageFragment,
                                    null,
                                    null
                                )
                            }
                        } else {
                            context?.let {
                                Toasty.error(it, response.body()!!.reason, Toasty.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    } else {
                        // HTTP 500 gets its own message, and every other non-2xx status shares a
                        // generic one.
                        if (response.code() == 500) {
                            context?.let {
                                Toasty.error(
                                    it,
                                    "Server Error !",
                                    Toasty.LENGTH_SHORT
                                ).show()
                            }
                        } else {
                            context?.let {
                                Toasty.error(it, "Something went wrong !", Toasty.LENGTH_SHORT)
                                    .show()
                            }
                        }
                    }
                }

                override fun onFailure(
                    call: Call<APIInterface.Model.SendVoiceResult?>,
                    t: Throwable
                ) {
                    // On a network failure the dialogs stay open with the button enabled, so the
                    // send can be retried from the same dialog.
                    progressBarSending?.visibility = View.GONE
                    buttonSendCall?.isEnabled = true
                    context?.let {
                        Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT)
                            .show()
                    }
                    call.cancel()
                }
            })
    }

    /**
     * Writes a "Phone" header followed by each number in double quotes, one per line.
     * ["111","222"] produces three lines: Phone, "111", "222". The file name is fixed and
     * FileWriter truncates, so each call replaces the previous list. An IOException is only
     * logged, and the file is still returned.
     */
    fun getnumbersasfile(list: ArrayList<String>): File? {
        val file = context?.let { getOutputMediaFile(it, "Voice") }
        if (file != null) {
            try {
                val writer = FileWriter(file.absoluteFile)
                val out = BufferedWriter(writer)
                out.write("Phone" + "\n")
                list.forEach {
                    out.write("\"$it" + "\"" + "\n")
                }
                //close buffer writer
                out.close()
            } catch (e: IOException) {
                Log.e("MainActivity", e.message, e)
            }
        }

        return file
    }

    /**
     * Builds a directory under the app's external files directory, named FILE_DIRECTORY_NAME
     * followed by the given subfolder, and creates it if needed. It returns null only if creation
     * fails. Every call returns the same CONTACTS_temp.csv path within that folder.
     */
    fun getOutputMediaFile(context: Context, path: String): File? {

        val mediaStorageDir = File(
            context.getExternalFilesDir(null),
            SMSUtils.FILE_DIRECTORY_NAME + File.separator + path
        )// Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(
                    SMSUtils.FILE_DIRECTORY_NAME, ("Oops! Failed create "
                            + SMSUtils.FILE_DIRECTORY_NAME) + " " + "directory"
                )
                return null
            }
        }

        return File(mediaStorageDir.path + File.separator + "CONTACTS_temp.csv")
    }
}
