/*
 * Lists LibraryMemberModel rows and sends a tapped member either to a listener or, through the
 * navigation controller, to the issue screen. The constructor used fixes the path: the listener
 * form takes the caller's list, while the activity form starts empty and is filled with addData or
 * addDataObject. Setting hasLoading adds one trailing row of type 1 that shows only
 * layout_loading.
 */
package com.valvirix.sactin.Library.Librarian

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.R

// Library members found by a search. With a listener (ManageLibrarianActivity, LibrarianMemberListFragment) a tap
// goes to it; made with the activity (LibrarianStudentListFragment, the member for a chosen book) a tap goes on
// to BookIssueFragment with that book and the member.
class MemberSearchAdapter private constructor(
    private val mValues: ArrayList<LibraryMemberModel>,
    val listener: OnListClickListener?,
    val activity: FragmentActivity?
) : RecyclerView.Adapter<MemberSearchAdapter.ViewHolder>() {

    constructor(list: ArrayList<LibraryMemberModel>, listener: OnListClickListener) : this(list, listener, null)
    constructor(activity: FragmentActivity) : this(ArrayList(), null, activity)

    /**
     * When true, one extra row after the members shows the loading layout.
     */
    var hasLoading = false

    interface OnListClickListener {
        fun onlistclicked(item: LibraryMemberModel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == 1) {
            LayoutInflater.from(parent.context).inflate(R.layout.layout_loading, parent, false)
        } else {
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_member, parent, false)
        }
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Only member rows (type 2) are bound; the loading row keeps its layout as inflated and
        // gets no click listener.
        if (holder.itemViewType == 2) {
            val item = mValues[position]
            holder.textViewStudentName!!.text = item.vchr_student_name
            holder.textViewClassNameDivision!!.text = item.vchr_class_name + " " + item.vchr_division_name
            holder.textViewAdmissionNumber!!.text = item.vchr_admission_no
            Glide.with(holder.itemView.context)
                .load(APIClient.BASE_URL + item.student_photo)
                .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                .into(holder.imageViewStudent!!)
            holder.itemView.setOnClickListener {
                // The listener takes precedence when present, and the activity path is used only
                // when the adapter was made without one.
                if (listener != null) {
                    listener.onlistclicked(item)
                } else if (activity != null) {
                    val navController = Navigation.findNavController(activity, R.id.nav_host_fragment)
                    // The Bundle copy keeps the current destination's arguments, such as the
                    // chosen book, and the member is added under "student" before navigating.
                    val bundle = Bundle(navController.currentBackStackEntry?.arguments ?: Bundle())
                    bundle.putSerializable("student", item)
                    navController.navigate(R.id.action_librarianStudentListFragment2_to_bookIssueFragment, bundle)
                }
            }
        }
    }

    override fun getItemCount(): Int = if (hasLoading) mValues.size + 1 else mValues.size

    /**
     * The loading row is the position just past the last member. With 3 members and hasLoading
     * true, the count is 4 and position 3 gets type 1, while the others get type 2.
     */
    override fun getItemViewType(position: Int): Int = if (mValues.size == position && hasLoading) 1 else 2

    fun addData(items: ArrayList<LibraryMemberModel>) {
        val positionStart = mValues.size
        mValues.addAll(items)
        notifyItemRangeChanged(positionStart, mValues.size)
    }

    fun addDataObject(page: PaginatedLibraryMemberModel) = addData(page.data)

    /**
     * Empties the list and asks for a full redraw, leaving hasLoading as it was.
     */
    fun clearData() {
        mValues.clear()
        notifyDataSetChanged()
    }

    /**
     * The fields are nullable because findViewById gives null where the inflated layout has no
     * such id, as may be the case for the loading row; member rows use them with !!.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val imageViewStudent: ImageView? = mView.findViewById(R.id.imageViewStudent)
        val textViewStudentName: TextView? = mView.findViewById(R.id.textViewStudentName)
        val textViewClassNameDivision: TextView? = mView.findViewById(R.id.textViewClassNameDivision)
        val textViewAdmissionNumber: TextView? = mView.findViewById(R.id.textViewAdmissionNumber)
    }
}
