/*
 * Displays subjects grouped by class and division, with a header row above each group. The
 * constructor sorts the given list and flattens it so each group is preceded by a header copy of
 * its first item. Each entry's viewType then drives getItemViewType, the layout chosen in
 * onCreateViewHolder and the binding in onBindViewHolder. Taps on subject rows are passed to the
 * fragment's OnListClickListener.
 */
package com.valvirix.sactin.TestPaper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Common.SubjectUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

class SubjectsAdapter(
    mValues: List<SubjectModel>
    , private val mListener: ChooseSubjectFragment.OnListClickListener?
) : RecyclerView.Adapter<SubjectsAdapter.ViewHolder>() {

    val HEADER_TYPE = 1
    var NORMAL_TYPE = 0
        private set

    private var mValues: List<SubjectModel> = mValues

    init {
        // sortedWith is stable, so subjects in the same class and division keep their incoming
        // order.
        this.mValues = mValues.sortedWith(compareBy(SubjectModel::class_id, SubjectModel::division_id))

        // These -1 sentinels make the first item open a group, unless both its class and division
        // ids are -1.
        var lastClassId = -1
        var lastDivId = -1

        // Insert a header row before each new class/division group
        val valueList = ArrayList<SubjectModel>()
        this.mValues.forEach {
            if(lastClassId != it.class_id || lastDivId != it.division_id)
            {
                lastClassId = it.class_id
                lastDivId = it.division_id
                // For example, the sorted items Eng(1,1), Math(2,1) and Sci(2,1) become five rows:
                // header(1,1), Eng, header(2,1), Math, Sci.
                valueList.add(it.copy(viewType = HEADER_TYPE))
            }

            // This sets the field on the caller's own object, because the sorted list holds the
            // same instances. Only the header entries are copies.
            it.viewType = NORMAL_TYPE
            valueList.add(it)
        }

        this.mValues = valueList
    }

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        /**
         * A lookup returns null when the inflated layout lacks that id. The binder only
         * dereferences the views used by the row's type.
         */
        val textViewSubject: TextView? = mView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewSubject)
        val textViewClass: TextView? = mView.findViewById<TextView>(com.valvirix.sactin.depaulnh.R.id.textViewClass)
        val imageViewIcon: ImageView? = mView.findViewById<ImageView>(com.valvirix.sactin.depaulnh.R.id.imageViewIcon)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Any viewType other than HEADER_TYPE gets the plain subject layout.
        if(viewType == HEADER_TYPE)
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_subject_header, parent, false)
            )
        else if(viewType == NORMAL_TYPE)
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false))

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_subject, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]

        if(holder.itemViewType == HEADER_TYPE)
        {
            // The header shows the class name and division name separated by a space.
            holder.textViewClass!!.text = item.class_name + " " + item.division_name

            with(holder.itemView) {
                tag = item
                // Header rows have no click action.
                setOnClickListener(null)
            }
        }
        else  if(holder.itemViewType == NORMAL_TYPE)
        {
            holder.textViewSubject!!.text = item.subject_name
            // The background and icon are both looked up by the subject's name.
            holder.imageViewIcon!!.setBackgroundResource(SubjectUtils.getSubjectBackgroundResource(item.subject_name))
            holder.imageViewIcon.setImageResource(SubjectUtils.getSubjectIconResource(item.subject_name))

            with(holder.itemView) {
                tag = item
                setOnClickListener(object: View.OnClickListener{
                    override fun onClick(view: View?) {
                        // With a null listener, the tap does nothing.
                        mListener?.onListClick(item)
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int = mValues.size

    override fun getItemViewType(position: Int): Int {
        // Returns the type stored during construction, so the header and subject rows use separate
        // pools of recycled holders.
        return mValues[position].viewType
    }
}
