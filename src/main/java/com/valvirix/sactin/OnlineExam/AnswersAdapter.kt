/*
 * Shows a list of student answers to an online exam and forwards every tap on a row to a listener
 * supplied by the host screen. Each row shows the answer text, up to three image attachments, the
 * student's photo, the mark, the submission time, an optional remark and right/wrong marking
 * icons. The untouched list mValues is the source, and tempValues is what is on screen; binding
 * and item count read only tempValues. The search filter rebuilds tempValues from mValues and then
 * redraws the whole list. Relative image paths are turned into URLs by prefixing
 * APIClient.BASE_URL and loaded with Glide.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import java.text.DecimalFormat

/**
 * The adapter reads mValues but never changes it, so every search starts from the full set of
 * answers.
 */
class AnswersAdapter(private val mValues: ArrayList<QuestionModel>, private val mListner: OnListClickListener) :
        RecyclerView.Adapter<AnswersAdapter.ViewHolder>(), Filterable {

    /**
     * Starts as a separate copy of mValues, so clearing it in publishResults does not empty the
     * source list.
     */
    var tempValues: ArrayList<QuestionModel> = ArrayList(mValues)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_answer, parent, false)
        return ViewHolder(view)

    }

    /**
     * Row views are recycled, so every visibility, colour and listener is set again on each bind;
     * otherwise a row would keep another answer's state.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = tempValues[position]

        holder.textViewAnswer.text = item.online_exam_answer
        holder.textViewStudentName.text = item.student_name

        // Each of the three attachment slots is hidden when its path is null or empty and shown
        // again otherwise, so rows with one image show a single slot.
        if (item.answer_attachemnt.isNullOrEmpty()) {
            holder.imageViewImageAnswer.visibility = View.GONE
        } else {
            holder.imageViewImageAnswer.visibility = View.VISIBLE
            Glide.with(holder.context).load(APIClient.BASE_URL + item.answer_attachemnt)
                    .into(holder.imageViewImageAnswer)

        }

        if (item.answer_attachemnt1.isNullOrEmpty()) {
            holder.imageViewImageAnswer1.visibility = View.GONE
        } else {
            holder.imageViewImageAnswer1.visibility = View.VISIBLE
            Glide.with(holder.context).load(APIClient.BASE_URL + item.answer_attachemnt1)
                    .into(holder.imageViewImageAnswer1)

        }

        if (item.answer_attachemnt2.isNullOrEmpty()) {
            holder.imageViewImageAnswer2.visibility = View.GONE
        } else {
            holder.imageViewImageAnswer2.visibility = View.VISIBLE
            Glide.with(holder.context).load(APIClient.BASE_URL + item.answer_attachemnt2)
                    .into(holder.imageViewImageAnswer2)

        }


        Glide.with(holder.context).load(APIClient.BASE_URL + item.student_photo)
                .into(holder.imageViewProfile)

        // "#.#" keeps at most one decimal and drops a trailing zero, so a mark of 8.0 shows "8
        // Marks" and 3.5 shows "3.5 Marks".
        val df = DecimalFormat("#.#")

        holder.textViewMarkObtained.text = df.format(item.online_exam_mark).toString() + " Marks"

        // Sends the raw attachment path, not the BASE_URL form, together with the tapped view.
        holder.imageViewImageAnswer.setOnClickListener {
            mListner.onImageClicked(item.answer_attachemnt, holder.imageViewImageAnswer)
        }


        holder.imageViewImageAnswer1.setOnClickListener {
            mListner.onImageClicked(item.answer_attachemnt1, holder.imageViewImageAnswer1)
        }

        holder.imageViewImageAnswer2.setOnClickListener {
            mListner.onImageClicked(item.answer_attachemnt2, holder.imageViewImageAnswer2)
        }

        // The server timestamp is passed with the pattern it is expected to match, "yyyy-MM-dd
        // HH:mm:ss".
        holder.textViewCreatedAt.text = SMSUtils.getFormatedTime(holder.context, "yyyy-MM-dd HH:mm:ss", item.created_at)

        if (!item.remark.isNullOrEmpty()) {
            holder.textViewRemark.visibility = View.VISIBLE
            holder.textViewRemark.text = item.remark
        } else {
            holder.textViewRemark.visibility = View.GONE
        }
        // adapterPosition is read when the tap happens, not at bind time, so the listener gets the
        // row's current position even after the list shifts.
        with(holder.itemView) {
            tag = item
            setOnClickListener {
                mListner.onListClick(item, holder.adapterPosition)
            }
            holder.imageViewRight.setOnClickListener {
                mListner.onRightClicked(item, holder.adapterPosition)
            }

            holder.imageViewWrong.setOnClickListener {
                mListner.onWrongClicked(item, holder.adapterPosition)
            }

            holder.imageViewRemark.setOnClickListener {
                mListner.onRemarkClicked(item, holder.adapterPosition)
            }




            holder.textViewMarkObtained.setOnClickListener {
                mListner.onMarkClicked(item, holder.adapterPosition)
            }
        }

        // Answer status: 1 = marked correct, 0 = marked wrong, anything else = not evaluated
        when (item.online_exam_answer_status) {
            // Each branch sets both icons, so a recycled row never keeps the highlight of its
            // previous answer; green background with white tick for correct, red with white cross
            // for wrong, grey outlines for not evaluated.
            1 -> {
                holder.imageViewWrong.setColorFilter(ContextCompat.getColor(holder.context!!, R.color.textMedium), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.imageViewRight.setColorFilter(ContextCompat.getColor(holder.context!!, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.imageViewWrong.setBackgroundResource(R.drawable.circle_grey_stroke);
                holder.imageViewRight.setBackgroundResource(R.drawable.circle_green);
            }
            0 -> {
                holder.imageViewWrong.setColorFilter(ContextCompat.getColor(holder.context!!, R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.imageViewRight.setColorFilter(ContextCompat.getColor(holder.context!!, R.color.textMedium), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.imageViewWrong.setBackgroundResource(R.drawable.circle_red);
                holder.imageViewRight.setBackgroundResource(R.drawable.circle_grey_stroke);


            }
            else -> {
                holder.imageViewWrong.setColorFilter(ContextCompat.getColor(holder.context!!, R.color.textMedium), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.imageViewRight.setColorFilter(ContextCompat.getColor(holder.context!!, R.color.textMedium), android.graphics.PorterDuff.Mode.SRC_IN);
                holder.imageViewWrong.setBackgroundResource(R.drawable.circle_grey_stroke);
                holder.imageViewRight.setBackgroundResource(R.drawable.circle_grey_stroke);
            }
        }


    }

    /**
     * Counts only the filtered rows, not mValues.
     */
    override fun getItemCount(): Int = tempValues.size

    /**
     * The same Filter object is returned on every call.
     */
    override fun getFilter(): Filter {
        return searchFilter

    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread, so
     * tempValues is changed only on the main thread.
     */
    private val searchFilter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {

            val filteredList = ArrayList<QuestionModel>()
            // A null or empty query restores every answer.
            if (constraint == null || constraint.isEmpty()) {
                filteredList.addAll(mValues)
            } else {
                // Matching ignores case and surrounding spaces. It checks the student name, or
                // class and division joined by one space, so the query "10 a" matches class "10",
                // division "A".
                val search = constraint.toString().toLowerCase().trim()
                for (model in mValues) {
                    if (model.student_name!!.toLowerCase().contains(search) || "${model.class_name} ${model.division_name}".toLowerCase().contains(search))
                        filteredList.add(model)
                }
            }

            val filterResult = FilterResults()
            filterResult.values = filteredList

            return filterResult
        }

        // Replaces the shown rows with the result and redraws all of them, because the change is
        // not tracked row by row.
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            tempValues.clear()
            tempValues.addAll(results.values as List<QuestionModel>)
            notifyDataSetChanged()
        }

    }

    /**
     * Looks up every child view once per holder, so binding does not search the layout again.
     */
    inner class ViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        val textViewStudentName: TextView = mView.findViewById(R.id.textViewStudentName)
        val textViewAnswer: TextView = mView.findViewById(R.id.textViewAnswer)
        val textViewCreatedAt: TextView = mView.findViewById(R.id.textViewCreatedAt)
        val imageViewImageAnswer: ImageView = mView.findViewById(R.id.imageViewImageAnswer)

        val imageViewImageAnswer1: ImageView = mView.findViewById(R.id.imageViewImageAnswer1)
        val imageViewImageAnswer2: ImageView = mView.findViewById(R.id.imageViewImageAnswer2)

        val imageViewRight: ImageView = mView.findViewById(R.id.imageViewRight)
        val imageViewWrong: ImageView = mView.findViewById(R.id.imageViewWrong)
        val textViewMarkObtained: TextView = mView.findViewById(R.id.textViewMarkObtained)
        val imageViewProfile: CircleImageView = mView.findViewById(R.id.imageViewProfile)
        val imageViewRemark: ImageView = mView.findViewById(R.id.imageViewRemark)
        val textViewRemark: TextView = mView.findViewById(R.id.textViewRemark)
        /**
         * The row's context, used by Glide and for colour lookups during binding.
         */
        val context: Context = itemView.context
    }

    /**
     * Row-level actions pass the bound QuestionModel and its adapter position; image taps pass the
     * attachment path and the ImageView instead.
     */
    interface OnListClickListener {
        fun onListClick(item: QuestionModel?, position: Int)
        fun onRightClicked(item: QuestionModel?, position: Int)
        fun onWrongClicked(item: QuestionModel?, position: Int)
        fun onImageClicked(attachment: String?, imageView: ImageView?)
        fun onMarkClicked(item: QuestionModel?, position: Int)
        fun onRemarkClicked(item: QuestionModel?, position: Int)
    }
}
