/*
 * Binds a list of MarksModel rows to editable mark rows in a RecyclerView and runs checks over
 * that same list. onBindViewHolder picks either an editable mark field or an absent label for each
 * row. It shows the remark only when one exists, and it passes row taps and more-button taps to
 * the listener. Each ViewHolder attaches a ViewHolderTextWatcher to its mark field when the holder
 * is created. checkValidationsErrors compares every entered mark with total_mark, so callers
 * should set total_mark before calling it.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class AddExamMarksAdapter(private var mValues: List<MarksModel>, private val mListener: AddMarkFragment.OnListClickListener?)
    : RecyclerView.Adapter<AddExamMarksAdapter.ViewHolder>() {
    /**
     * Maximum mark, kept as text and parsed only in checkValidationsErrors; with the default "0",
     * any positive mark such as "5" counts as too high.
     */
    var total_mark="0"


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_student_marks_edit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.textViewRollNumber.setText(item.student_rollnumber)
        holder.textViewStudentName.setText(item.studentname)
        // Rows are recycled, so the field is cleared and both visibilities are reset here;
        // otherwise a row without a mark could show the previous row's mark or absent label.
        if (item.mark.isNullOrEmpty()){
            holder.editTextMark.setText("")
            holder.textViewAbsent.visibility = View.GONE
            holder.editTextMark.visibility = View.VISIBLE

        }else{
            holder.editTextMark.setText(item.mark)
            // A mark of "-1" marks the student as absent
            if (item.mark == "-1") {
                holder.textViewAbsent.visibility = View.VISIBLE
                holder.editTextMark.visibility = View.GONE
            }

            else{

                holder.textViewAbsent.visibility = View.GONE
                holder.editTextMark.visibility = View.VISIBLE
            }
        }
        // The row view carries its item as a tag, and a tap on it sends that bound item to the
        // listener.
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListener?.let {
                    mListener.onListClick(item)
                }
            }
        }
        holder.textViewRemark.setText(item.text_remarks)
        if (item.text_remarks.isNullOrEmpty()){
            holder.textViewRemark.visibility = View.GONE
        }else{
            holder.textViewRemark.visibility = View.VISIBLE
        }
       // The position is read from holder.adapterPosition at tap time rather than from the
       // bind-time position, so the row passed matches the holder's current place in the list.
       holder.imageViewMore.setOnClickListener {
            mListener?.let {
                mListener.onMoreClick(mValues[holder.adapterPosition],holder.adapterPosition, holder.imageViewMore)

            }
        }

    }

    override fun getItemCount(): Int = mValues.size

    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewRollNumber: TextView = mView.findViewById(R.id.textViewRollNumber)
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val editTextMark: EditText = mView.findViewById(R.id.editTextMark)
        val imageViewMore: ImageView = mView.findViewById(R.id.imageViewMore)
        val textViewRemark: TextView = mView.findViewById(R.id.textViewRemark)
        val textViewAbsent: TextView = mView.findViewById(R.id.textViewAbsent)
        val context : Context =mView.context
        /**
         * The watcher is added once, when the holder is created, not on every bind, so each mark
         * field keeps a single watcher while it is rebound to different rows.
         */
        val textchangelistner = editTextMark.addTextChangedListener(ViewHolderTextWatcher(this))

    }

    fun getStudentMarkList(): List<MarksModel> {
        return mValues
    }

    /**
     * Returns true when something is wrong: total_mark is not numeric, or a non-empty mark is not
     * numeric or is above the total; with total "50", "55" or "ab" gives true, "45" passes, empty
     * marks are skipped, and "-1" passes because it is below the total.
     */
    fun checkValidationsErrors(): Boolean{
        val total = total_mark.toDoubleOrNull() ?: return true
        for (it in mValues){
            if (!(it.mark.isNullOrEmpty()) && it.mark!!.toDoubleOrNull().let { m -> m == null || m > total }){
                return true
            }
        }
        return false
    }

    /**
     * Returns true only when no mark is null or empty; "-1" counts as entered, and an empty list
     * gives true.
     */
    fun checkAllEntered(): Boolean{
        for (it in mValues){
            if (it.mark.isNullOrEmpty()){
                return false
            }
        }
        return true
    }
}
