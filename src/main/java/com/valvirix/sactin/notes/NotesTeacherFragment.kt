/*
 * Lets a teacher browse, filter, create, rename and delete note folders through a Retrofit API.
 * Notes load page by page into a RecyclerView. The page counter, the loading and last-page flags,
 * the subject lists and the chosen subject live in an activity-scoped NotesViewModel, so they
 * outlast the fragment's view. Picking a subject chip, pulling to refresh or saving a rename all
 * go through reload, which resets paging and fetches page 1 again. The create and update dialogs
 * share the same form fields, so each dialog rebinds them when it is shown, and the save methods
 * read whichever dialog was opened last.
 */
package com.valvirix.sactin.notes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.FloatingActionButton

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotesTeacherFragment : Fragment() {
    /**
     * Holds the rename dialog so its cancel button and a successful updateFolder can close it.
     */
    var dialogupdate: AlertDialog? = null
    lateinit var fab_add_folder: FloatingActionButton
    /**
     * Holds the create dialog; showCreateDialog closes any earlier one before replacing it, and a
     * successful createFolder dismisses it.
     */
    var dialogcreate: AlertDialog? = null

    //Create
    var appCompatSpinnerSubject: AppCompatSpinner? = null
    /**
     * Shared by both dialogs and rebound each time one is shown, so createFolder and updateFolder
     * read the name from the dialog opened last.
     */
    var editTextFolder: EditText? = null
    var buttonCreate: AppCompatButton? = null
    var buttonUpdate: AppCompatButton? = null
    var progressBarSaving: ProgressBar? = null
    /**
     * Checked means publish_status 0 is sent and unchecked means 1, in both create and update.
     */
    var checkBoxPrivate: AppCompatCheckBox? = null
    lateinit var toolbarLayout: Toolbar

    //Subject
    lateinit var recyclerViewSubjects: RecyclerView
    /**
     * Built in setUpSubjects once the filter list is known, either from the view model's cache or
     * after getSubjectList returns.
     */
    var subjectAdapter: SubjectFilterAdapter? = null

    /**
     * Created in initList, which onActivityCreated calls before the first reload so getNotes has
     * an adapter to fill.
     */
    var mAdapter: NotesAdapter? = null
    lateinit var recyclerViewNotes: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var textViewNoData: TextView
    lateinit var rootView: CoordinatorLayout
    /**
     * Scoped to the activity, so subject lists and paging state persist across recreations of this
     * fragment.
     */
    lateinit var viewModel : NotesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Only binds views here; listeners are attached in onActivityCreated, where the view model
        // is available.
        val view = inflater.inflate(R.layout.fragment_notes_teacher, container, false)
        rootView = view.findViewById(R.id.rootView)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        textViewNoData = view.findViewById(R.id.textViewNoData)
        recyclerViewNotes = view.findViewById(R.id.recyclerViewNotes)


        toolbarLayout =  view.findViewById(R.id.toolbarLayoutNotesTeacher)

        recyclerViewSubjects = view.findViewById(R.id.recyclerViewSubjects)
        fab_add_folder = view.findViewById(R.id.fab_add_folder)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(requireActivity()).get(NotesViewModel::class.java)


        toolbarLayout.setNavigationOnClickListener(View.OnClickListener {
            activity?.onBackPressed()
        })

        fab_add_folder.setOnClickListener {
            context?.let { it1 -> showCreateDialog(it1) }
        }

        swipeRefreshLayout.setOnRefreshListener { reload() }
        // initList must run before reload, because reload and getNotes work on mAdapter, which
        // initList creates.
        initList()
        reload()
        // Subjects are fetched at most once per activity: when the cached list already has
        // entries, the chips are rebuilt from the view model's filter list without a network call.
        if (viewModel.subjectList.size == 0) {
            getSubjectList()
        } else {
            context?.let { setUpSubjects(it) }
        }

    }

    /**
     * Resets everything that paging depends on and requests page 1. It is used for
     * pull-to-refresh, for a subject filter change and after a successful rename.
     */
    fun reload() {
        mAdapter?.clearData()
        mAdapter?.temp_date = ""
        mAdapter?.setHasLoading(false)
        // Clearing isLastPage is needed after a filter change, because a filter that ended on its
        // last page would otherwise keep the scroll listener from asking for more.
        viewModel.current_page = 1
        viewModel.isLastPage = false
        viewModel.isLoading = false
        getNotes()
    }

    fun initList() {
        val layoutManager: LinearLayoutManager = LinearLayoutManager(
                context,
                RecyclerView.VERTICAL,
                false
        )
        recyclerViewNotes.layoutManager = layoutManager
        // A tap opens the note's files screen, and a long press offers edit or delete for that
        // row.
        val listener: NotesAdapter.OnListClickListener = object : NotesAdapter.OnListClickListener {
            override fun onListClick(item: NotesModel, pos: Int) {
                // Reset in the shared view model before navigating, so the list holds nothing from
                // an earlier folder when the next screen opens.
                viewModel.notesFilesList = ArrayList()
                val bundle:Bundle = Bundle()
                // The whole note is passed as a Serializable under the key "e_note".
                bundle.putSerializable("e_note",item)
                findNavController().navigate(R.id.action_notesTeacherFragment_to_notesFilesFragment,bundle)
            }

            override fun onListLongPress(
                    item: NotesModel,
                    position: Int
            ) {
                context?.let {
                    showChooseDialog(
                            it,
                            item,
                            position
                    )
                }
            }
        }
        mAdapter = NotesAdapter(listener,SharedPrefManager.getInstance(requireContext()).user)
        recyclerViewNotes.adapter = mAdapter
        // The listener asks the view model whether to fetch more. loadMoreItems sets isLoading
        // before moving the page forward, so repeated scroll events can't request the same page
        // twice. For example, after page 1 reaching the end sets current_page to 2 and calls
        // getNotes.
        recyclerViewNotes.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return viewModel.isLastPage
            }

            override fun isLoading(): Boolean {
                return viewModel.isLoading
            }

            override fun loadMoreItems() {
                viewModel.isLoading = true
                viewModel.current_page = viewModel.current_page + 1
                getNotes()
            }
        })
    }

    private fun showChooseDialog(context: Context, item: NotesModel, position: Int) {
        // The array index is the value of `which` below: 0 is Edit and 1 is Delete, so reordering
        // the labels means reordering the branches too.
        val items: Array<CharSequence> = arrayOf("Edit", "Delete")
        val builder = AlertDialog.Builder(
                context
        )
        builder.setItems(items) { dialog, which ->
            when (which) {
                0 -> {
                    edit(item)
                }
                1 -> {
                    showdeletedialog(item, position)
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    fun showdeletedialog(item: NotesModel, position: Int) {
        // activity!! throws if the fragment is no longer attached when the long press is handled.
        val changedialogbuilder =
                AlertDialog.Builder(activity!!)
        changedialogbuilder.setMessage("Are you sure you want to delete?")
                .setTitle("Delete !")
        changedialogbuilder.setPositiveButton(
                "Yes"
        ) { dialog, which -> deleteNotes(item.id, position) }
        changedialogbuilder.setNegativeButton(
                "No"
        ) { dialog, _ -> dialog.dismiss() }
        val alertDialog = changedialogbuilder.create()
        alertDialog.show()
    }

    fun edit(item: NotesModel) {
        context?.let { showUpdateDialog(it, item) }
    }

    /**
     * On success the row at pos is removed from the adapter locally, with no refetch. A
     * non-success response shows a toast, and a transport failure shows the no-network message.
     */
    fun deleteNotes(id: Int, pos: Int) {
        val retrofit = APIClient.getInstance()!!.getClient(context!!)
        val apii = retrofit!!.create(APIInterface::class.java)
        val call = apii.deleteNotes(id)
        call.enqueue(object : Callback<APIInterface.Model.DeleteResult> {
            override fun onResponse(
                    call: Call<APIInterface.Model.DeleteResult>,
                    response: Response<APIInterface.Model.DeleteResult>
            ) {
                if (response.isSuccessful) {
                    mAdapter?.removeNotesListAt(pos)
                } else {
                    Toast.makeText(context, "Failed to delete", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(
                    call: Call<APIInterface.Model.DeleteResult>,
                    t: Throwable
            ) {
                context?.let {
                    Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                    ).show()
                }
            }
        })
    }


    /**
     * Requests viewModel.current_page for the selected subject and this teacher. With no subject
     * selected the class, division and subject ids are sent as null. With the "All" chip selected
     * they come from that placeholder's zero values.
     */
    fun getNotes() {
        viewModel.isLoading = true
        if (viewModel.current_page == 1) {
            // The pull-to-refresh spinner is shown only for the first page; later pages rely on
            // the adapter's loading row, switched by setHasLoading.
            swipeRefreshLayout.isRefreshing = true
        }
        // Hidden before every request and shown again only when the result turns out empty or the
        // request is rejected.
        textViewNoData.visibility = View.GONE
        val retrofit = APIClient.getInstance()!!.getClient(context!!)
        val apii = retrofit!!.create(APIInterface::class.java)
        val call = apii.getENotes(
                viewModel.current_page,
                viewModel.selected_subject?.class_id,
                viewModel.selected_subject?.division_id,
                SharedPrefManager.getInstance(requireContext()).user.id,
                viewModel.selected_subject?.id,
                null
        )
        call.enqueue(object : Callback<APIInterface.Model.GetNotesResult> {
            override fun onResponse(
                    call: Call<APIInterface.Model.GetNotesResult>,
                    response: Response<APIInterface.Model.GetNotesResult>
            ) {
                if (viewModel.current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                // Flags are cleared before the body is read, so a response with success false
                // still unblocks the scroll listener.
                viewModel.isLoading = false
                if (response.isSuccessful) {
                    val result = response.body()
                    if (result!!.success) {
                        val noteList = result.data.data
                        val page_count = result.data.page_count
                        val current_page = result.data.current_page
                        // More pages are assumed only when the server's current page isn't its
                        // last and the page came back full. With page_count 10 and last_page 3,
                        // page 1 with 10 items keeps the loading row. The same page with 7 items
                        // marks the list as finished.
                        if (current_page != result.data.last_page && noteList.size >= page_count) {
                            mAdapter?.setHasLoading(true)
                        } else {
                            viewModel.isLastPage = true
                            mAdapter?.setHasLoading(false)
                        }
                        mAdapter?.addData(noteList)
                        // The empty message shows only when the adapter holds nothing and no
                        // further page is expected.
                        if (mAdapter != null && mAdapter!!.getCount() == 0 && viewModel.isLastPage) {
                            textViewNoData.visibility = View.VISIBLE
                            mAdapter?.setHasLoading(false)
                        }
                    }
                } else {
                    // A non-2xx response shows the empty message and removes the loading row, even
                    // if earlier pages are still listed.
                    textViewNoData.visibility = View.VISIBLE
                    mAdapter?.setHasLoading(false)
                }
            }

            override fun onFailure(
                    call: Call<APIInterface.Model.GetNotesResult>,
                    t: Throwable
            ) {
                swipeRefreshLayout.isRefreshing = false
                viewModel.isLoading = false
                // Undoes the page increment made by loadMoreItems, so the next scroll retries the
                // same page. Page 1 is never lowered below 1.
                if (viewModel.current_page > 1) viewModel.current_page--
                context?.let {
                    Toasty.error(
                            it,
                            R.string.no_network_message,
                            Toast.LENGTH_SHORT,
                            true
                    ).show()
                }
            }
        })
    }

    /**
     * Rebinds the shared form fields to the rename dialog and pre-fills them. A note whose
     * int_publish_status is 0 starts with the private box checked.
     */
    fun showUpdateDialog(context: Context, note: NotesModel) {
        val dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_update_folder,
                null
        )
        val builder =
                AlertDialog.Builder(context)
                        .setView(dialogView)
        editTextFolder = dialogView.findViewById(R.id.editTextFolder)
        buttonUpdate = dialogView.findViewById(R.id.buttonUpdate)
        val buttonCancel: AppCompatButton = dialogView.findViewById(R.id.buttonCancel)
        progressBarSaving = dialogView.findViewById(R.id.progressBarSaving)
        checkBoxPrivate = dialogView.findViewById(R.id.checkBoxPrivate)
        if (note.int_publish_status==0)
            checkBoxPrivate?.isChecked=true
        editTextFolder?.setText(note.vchr_e_note_topic)
        buttonCancel.setOnClickListener {
            dialogupdate?.dismiss()
        }
        buttonUpdate?.setOnClickListener {
            // Disabled to stop double submission; updateFolder enables it again only when it
            // rejects an empty name.
            buttonUpdate?.isEnabled = false
            updateFolder(note)
        }
        dialogupdate = builder.create()
        dialogupdate?.setCanceledOnTouchOutside(false)
        // With both cancel paths off, the dialog closes only through its Cancel button or a
        // successful update.
        dialogupdate?.setCancelable(false)
        dialogupdate?.show()
    }

    fun showCreateDialog(context: Context) {
        // Only one create dialog is kept open, because each showing rebinds the shared field
        // references to its own views.
        if (dialogcreate != null) {
            dialogcreate!!.dismiss()
        }
        val dialog_create_folder = LayoutInflater.from(context).inflate(
                R.layout.dialog_create_folder,
                null
        )
        val builder =
                AlertDialog.Builder(context)
                        .setView(dialog_create_folder)
        editTextFolder = dialog_create_folder.findViewById(R.id.editTextFolder)
        buttonCreate = dialog_create_folder.findViewById(R.id.buttonCreate)
        val buttonCancel: AppCompatButton = dialog_create_folder.findViewById(R.id.buttonCancel)
        progressBarSaving = dialog_create_folder.findViewById(R.id.progressBarSaving)
        checkBoxPrivate = dialog_create_folder.findViewById(R.id.checkBoxPrivate)
        appCompatSpinnerSubject =
                dialog_create_folder.findViewById(R.id.appCompatSpinnerSubject)
        // Must come after the spinner reference is bound to this dialog's view, or the adapter
        // would go to the previous dialog's spinner.
        setupSpinner()
        buttonCancel.setOnClickListener {
            dialogcreate?.dismiss()
        }
        buttonCreate?.setOnClickListener {
            buttonCreate?.isEnabled = false
            createFolder()
        }
        dialogcreate = builder.create()
        dialogcreate?.setCanceledOnTouchOutside(false)
        dialogcreate?.setCancelable(false)
        dialogcreate?.show()
    }

    private fun setupSpinner() {
        // One extra slot holds the placeholder at index 0, so spinner position p maps to
        // subjectList[p - 1]. With 3 subjects there are 4 entries, and position 2 picks
        // subjectList[1]. Labels read like "Physics (9 B)", built from subject, class and division
        // names.
        val items = arrayOfNulls<String>(viewModel.subjectList.size + 1)
        items[0] = "Select Subject"
        for (f in 0 until viewModel.subjectList.size) {
            items[f + 1] =
                    viewModel.subjectList[f].subject_name + " (" + viewModel.subjectList[f].class_name + " " + viewModel.subjectList[f].division_name + ")"
        }
        var adapter: ArrayAdapter<String?>? = null
        // Without a context the adapter stays null and the spinner is given no adapter.
        if (context != null) {
            adapter = ArrayAdapter(
                    context!!,
                    android.R.layout.simple_spinner_item, items
            )
        }
        adapter?.setDropDownViewResource(R.layout.spinner_item)
        appCompatSpinnerSubject?.adapter = adapter
        // The chosen position is read directly in createFolder
        appCompatSpinnerSubject?.onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                    override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                    ) {
                    }
                }
    }

    /**
     * Fetches the teacher's subjects once. The raw list feeds the create dialog's spinner, and a
     * copy with an "All" entry at the front feeds the filter chips.
     */
    fun getSubjectList() {
        val retrofit = APIClient.getInstance()!!.getClient(
                activity!!
        )
        val apii = retrofit!!.create(APIInterface::class.java)
        val subjectsCall = apii.getTeacherSubjectList()
        subjectsCall.enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(
                    call: Call<APIInterface.Model.TeacherSubjectResult>,
                    response: Response<APIInterface.Model.TeacherSubjectResult>
            ) {
                if (response.isSuccessful) {
                    val result = response.body()!!
                    viewModel.subjectList = result.data
                    viewModel.filtersubjectList.clear()
                    viewModel.filtersubjectList.addAll(result.data)
                    // The placeholder is built with zero numbers and the label "All". Choosing it
                    // makes selected_subject this model, so getNotes then sends zero ids.
                    viewModel.filtersubjectList.add(
                            0,
                            SubjectModel(
                                    0,
                                    0,
                                    0,
                                    0,
                                    "",
                                    "All",
                                    "",
                                    0,
                                    "",
                                    0,
                                    0,
                                    true,
                                    0
                            )
                    )
                    // Chips are built only if the fragment still has a context when the response
                    // arrives.
                    context?.let { setUpSubjects(it) }
                }
            }

            override fun onFailure(
                    call: Call<APIInterface.Model.TeacherSubjectResult>,
                    t: Throwable
            ) {
                activity?.let { Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                ).show() }
                call.cancel()
            }
        })
    }

    /**
     * Builds the horizontal filter chip list. Tapping a chip stores it as selected_subject and
     * reloads from page 1.
     */
    fun setUpSubjects(context: Context) {
        val listener: SubjectFilterAdapter.OnListClickListener = object : SubjectFilterAdapter.OnListClickListener {
            override fun onlistclicked(item: SubjectModel) {
                viewModel.selected_subject = item
                reload()
            }
        }
        // Marks the first entry, the "All" placeholder when getSubjectList built the list, as
        // selected. This relies on filtersubjectList not being empty.
        viewModel.filtersubjectList[0].is_selected = true
        recyclerViewSubjects.setLayoutManager(
                LinearLayoutManager(
                        activity,
                        RecyclerView.HORIZONTAL,
                        false
                )
        )
        subjectAdapter = SubjectFilterAdapter(
                listener, viewModel.filtersubjectList,
                SharedPrefManager.getInstance(context).user
        )
        recyclerViewSubjects.setAdapter(subjectAdapter)
    }

    /**
     * Checks the spinner first and the trimmed name second. Each failed check re-enables the
     * create button and returns before any request is sent.
     */
    fun createFolder() {
        if (appCompatSpinnerSubject != null && appCompatSpinnerSubject!!.selectedItemPosition == 0) {
            Toasty.error(requireActivity(),"Please Select a Subject",Toast.LENGTH_SHORT,true).show()

            buttonCreate?.isEnabled = true
            return
        }
        // Subtracts one because spinner position 0 is the "Select Subject" placeholder.
        val subject = viewModel.subjectList[appCompatSpinnerSubject!!.selectedItemPosition - 1]
        val folder_name = editTextFolder?.text.toString()
        // Trimmed so that a name of only spaces is rejected as empty and the stored name has no
        // outer spaces.
        val retFolderName = folder_name.trim()
        if (retFolderName.isEmpty()) {
            editTextFolder?.error = "Please Enter Name"
            editTextFolder?.requestFocus()
            buttonCreate?.isEnabled = true
            return
        }
        var publish_status = 1
        if (checkBoxPrivate?.isChecked == true) {
            publish_status = 0
        }
        val retrofit = APIClient.getInstance()!!.getClient(activity!!)
        val apii = retrofit!!.create(APIInterface::class.java)
        val call = apii.createNotesFolder(
                SharedPrefManager.getInstance(requireContext()).user.id,
                subject.id,
                subject.class_id,
                subject.division_id,
                retFolderName,
                publish_status
        )
        call.enqueue(object : Callback<APIInterface.Model.CreateNoteResult> {
            override fun onResponse(
                    call: Call<APIInterface.Model.CreateNoteResult>,
                    response: Response<APIInterface.Model.CreateNoteResult>
            ) {
                if (response.isSuccessful) {
                    val result = response.body()
                    if (result!!.success) {
                        val note = result.data
                        // The new note is added straight to the adapter instead of reloading the
                        // list, and only then is the dialog closed.
                        mAdapter?.addItem(note)
                        dialogcreate?.dismiss()
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                    } else
                    Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(
                            context,
                            "Something went Wrong !",
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(
                    call: Call<APIInterface.Model.CreateNoteResult>,
                    t: Throwable
            ) {
                activity?.let { Toasty.error(
                        it,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                ).show() }
                call.cancel()
            }
        })
    }

    /**
     * Reads the name and private box from the shared fields bound by showUpdateDialog. Both are
     * computed before the empty-name check, and only the trimmed name is sent with the note's id.
     */
    fun updateFolder(note: NotesModel) {
        val notes_topic = editTextFolder?.text.toString()
        val retnotes_topic = notes_topic.trim()
        var publish_status =1
        if (checkBoxPrivate?.isChecked == true)
            publish_status=0
        if (retnotes_topic.isEmpty()) {
            editTextFolder?.error = "Please Enter Name"
            editTextFolder?.requestFocus()
            buttonUpdate?.isEnabled = true
            return
        }
        val retrofit =
                APIClient.getInstance()!!.getClient(activity!!)
        val apii = retrofit!!.create(APIInterface::class.java)
        val call: retrofit2.Call<APIInterface.Model.UpdateFolder> =
                apii.updateFolder(
                        note.id, retnotes_topic,publish_status
                )
        call.enqueue(
                object : Callback<APIInterface.Model.UpdateFolder> {
                    override fun onResponse(
                            call: Call<APIInterface.Model.UpdateFolder>,
                            response: Response<APIInterface.Model.UpdateFolder>
                    ) {
                        if (response.isSuccessful) {
                            val result = response.body()
                            val message = result!!.message
                            Toast.makeText(
                                    activity,
                                    message,
                                    Toast.LENGTH_SHORT
                            ).show()
                            dialogupdate?.dismiss()
                            // Reloads the whole list from page 1 instead of patching one row, so
                            // the renamed folder appears with the server's data.
                            reload()
                        } else {
                            Toast.makeText(
                                    activity,
                                    "Something went wrong",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onFailure(
                            call: Call<APIInterface.Model.UpdateFolder>,
                            t: Throwable
                    ) {
                        context?.let {
                            Toasty.error(
                                    it,
                                    R.string.no_network_message,
                                    Toast.LENGTH_SHORT,
                                    true
                            ).show()
                        }
                    }
                })
    }
}
