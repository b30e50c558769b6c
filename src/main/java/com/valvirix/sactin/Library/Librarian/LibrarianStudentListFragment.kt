/*
 * Shows one library book, read from the "book" argument, with its title, author, cover and
 * availability, and lets the user search library members under it. onCreateView inflates the
 * layout, binds the lateinit views and reads the book. onActivityCreated then fills those views
 * and installs the search listener, so it relies on onCreateView having run first. Each accepted
 * query clears the current adapter and calls getStudentList. That method fetches members
 * asynchronously and, when records come back, attaches a newly built MemberSearchAdapter to the
 * list.
 */
package com.valvirix.sactin.Library.Librarian

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LibrarianStudentListFragment : Fragment() {

    lateinit var recyclerView: RecyclerView
    lateinit var book_details:LibraryBookModel
    lateinit var toolBarLayout:Toolbar
    lateinit var imageView:ImageView
    lateinit var textBookTitle: TextView
    lateinit var textViewAuthor: TextView
    var mainLayout: LinearLayout? = null
    /**
     * Null until the first successful response and replaced by a new instance on each one, so the
     * clearData calls before that point do nothing because of the safe call.
     */
    var studentsSearchAdapter: MemberSearchAdapter? = null
    lateinit var searchView: SearchView
    lateinit var message:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view=inflater.inflate(R.layout.fragment_librarian_student_list, container, false)
        mainLayout = view.findViewById(R.id.mainLayout)
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(this.view?.windowToken, 0)
        textBookTitle = view.findViewById(R.id.textBookTitle);
        textViewAuthor = view.findViewById(R.id.textViewAuthor);
        imageView = view.findViewById(com.valvirix.sactin.depaulnh.R.id.imageView)
        activity?.setTitle("Library")
        toolBarLayout = view.findViewById(com.valvirix.sactin.depaulnh.R.id.toolBarLayout)
        toolBarLayout.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // requireArguments throws if the fragment has no arguments, and the cast fails unless
        // "book" holds a LibraryBookModel.
        book_details = requireArguments().getSerializable("book") as LibraryBookModel
        searchView=view.findViewById(R.id.searchView)
        // Expands the search field as soon as the screen opens, so the user can type without
        // tapping it first.
        searchView.onActionViewExpanded();
        recyclerView=view.findViewById(com.valvirix.sactin.depaulnh.R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        return view
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                LibrarianStudentListFragment().apply {
                    arguments = Bundle().apply {
                    }
                }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        toolBarLayout.title = book_details.vchr_book_title
        textBookTitle.text=book_details.vchr_book_title
        textBookTitle.isSelected=true
        textViewAuthor.text=book_details.vchr_book_author
        // The copy counts as available while the issued count is below the quantity: quantity 3
        // with 2 issued shows Available, while 3 issued shows Not Available.
        if (book_details.issued_books_count<book_details.int_book_qty){
            requireView().findViewById<TextView>(R.id.textViewAvailableBooks)?.text="Available"
            requireView().findViewById<TextView>(R.id.textViewAvailableBooks).setTextColor(requireContext().resources.getColor(R.color.green))
        }else{
            requireView().findViewById<TextView>(R.id.textViewAvailableBooks)?.text="Not Available"
            requireView().findViewById<TextView>(R.id.textViewAvailableBooks).setTextColor(requireContext().resources.getColor(R.color.red))
        }


        // The image field is appended to APIClient.BASE_URL, so it is loaded as a path relative to
        // that base.
        Glide.with(this).load(APIClient.BASE_URL+book_details.vchr_book_image).into(imageView)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    studentsSearchAdapter?.clearData()
                    getStudentList(query)
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                newText?.let {
                    // Typing searches only when the text is longer than 2 characters or has been
                    // cleared: "ab" sends nothing, while "abc" and "" each trigger a new request.
                    if (newText.length > 2 || newText.length == 0) {
                        studentsSearchAdapter?.clearData()
                        getStudentList(newText)
                    }
                }
                // Returning false leaves the SearchView's default handling of text changes in
                // place.
                return false
            }
        })

    }

    fun getStudentList(query:String){
        // The call is null when the fragment has no activity, and the safe call below then
        // enqueues nothing.
        val call= activity?.let {
            val apiInterface =APIClient.getInstance()!!.getClient(it)!!.create(APIInterface::class.java)
            apiInterface.getLibraryMembers(query)
        }
        call?.enqueue(object :Callback<APIInterface.Model.GetLibraryMembers> {
            override fun onFailure(call: Call<APIInterface.Model.GetLibraryMembers>, t: Throwable) {
                // Failures are only logged, so the list stays in whatever state the earlier
                // clearData left it.
                Log.e("GetMembers", "onFailure: " + t.message)
            }

            override fun onResponse(call: Call<APIInterface.Model.GetLibraryMembers>, response: Response<APIInterface.Model.GetLibraryMembers>) {
                if (response.isSuccessful){
                    val membersPage=response.body()!!.data
                    // A fresh adapter is built for each successful response, and it replaces the
                    // recycler's adapter only in the branch below.
                    studentsSearchAdapter= activity?.let { MemberSearchAdapter(it) }
                    // With zero records, mainLayout visibility and the recycler's adapter stay
                    // unchanged. A non-successful response is skipped entirely by the check above.
                    if (response.body()!!.number_of_records!=0){
                        mainLayout?.visibility=View.VISIBLE
                        studentsSearchAdapter?.addDataObject(membersPage)
                        recyclerView.adapter = studentsSearchAdapter
                    }

                }
            }

        })
    }

}
