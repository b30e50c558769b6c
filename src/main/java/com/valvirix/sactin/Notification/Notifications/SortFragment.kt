/*
 * Shows a bottom sheet of notification filter and sort controls and reports each change at once
 * through two callback interfaces instead of returning a result. onCreateView inflates the layout,
 * finds the controls and wires their listeners, so choices reach whatever listeners newInstance
 * set. Sort checkboxes send "DESC" or "ASC" strings, while radio groups turn button ids into
 * integer codes. When a listener is null, changes are dropped silently.
 */
package com.valvirix.sactin.Notification.Notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView

import com.valvirix.sactin.Common.RoundedBottomSheetDialogFragment
import com.valvirix.sactin.R

class SortFragment : RoundedBottomSheetDialogFragment() {
    lateinit var radioGroupNoticeType: RadioGroup
    lateinit var radioGroupPriority: RadioGroup
    /**
     * Receives radio-group changes. This and the checkbox listener are only set by newInstance and
     * are not put in arguments, so they live only on that instance.
     */
    var listener: FilterListener? = null
    var checkBoxFilterlistener: CheckBoxFilterListener? = null
    lateinit var checkBoxNewest: CheckBox
    lateinit var textViewNewest: TextView
    lateinit var checkBoxOldest: CheckBox
    lateinit var textViewOldest: TextView
    lateinit var checkBoxPriorityHighest: CheckBox
    lateinit var textViewpriorityHighest: TextView
    lateinit var checkBoxPriorityLowest: CheckBox
    lateinit var textViewPriorityLowest: TextView





    /**
     * A type of null is sent for the all-types button, so implementers must read null as no type
     * filter.
     */
    interface FilterListener {
        fun onNotificationTypeChanged(type: Int?)
        fun onNotificationPriorityChanged(priority: Int?)
    }


    /**
     * Receives "DESC" for newest or highest and "ASC" for oldest or lowest.
     */
    interface CheckBoxFilterListener {
        fun onNotificationSortByDate(date: String?)
        fun onNotificationSortByPriority(priority: String?)
    }
    companion object {
        @JvmStatic
        fun newInstance(listenr: FilterListener, checkBoxListener: CheckBoxFilterListener  ) =
            SortFragment().apply {
                this.listener = listenr
                this.checkBoxFilterlistener=checkBoxListener
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the returned view is handed back to the fragment, which
        // adds it itself.
        val view = inflater.inflate(R.layout.fragment_sort, container, false)
        checkBoxNewest = view.findViewById(R.id.checkBoxNewest)
        textViewNewest = view.findViewById(R.id.textViewNewest)
        checkBoxOldest = view.findViewById(R.id.checkBoxOldest)
        textViewOldest = view.findViewById(R.id.textViewOldest)
        checkBoxPriorityHighest = view.findViewById(R.id.checkBoxPriorityHighest)
        textViewpriorityHighest = view.findViewById(R.id.textViewpriorityHighest)
        checkBoxPriorityLowest = view.findViewById(R.id.checkBoxPriorityLowest)
        textViewPriorityLowest = view.findViewById(R.id.textViewPriorityLowest)

        // Only checking reports a value. Unchecking sends nothing, and these boxes do not clear
        // each other, so Newest and Oldest can both be ticked. The listener sees only the order of
        // the calls it got.
        checkBoxNewest.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBoxFilterlistener?.onNotificationSortByDate("DESC")
            }
        }

        checkBoxOldest.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBoxFilterlistener?.onNotificationSortByDate("ASC")
            }
        }

        // Same pattern for priority order: checking Highest sends "DESC", and unchecking is
        // ignored.
        checkBoxPriorityHighest.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBoxFilterlistener?.onNotificationSortByPriority("DESC")
            }
        }

        checkBoxPriorityLowest.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                checkBoxFilterlistener?.onNotificationSortByPriority("ASC")
            }
        }




        radioGroupNoticeType = view.findViewById(R.id.radioGroupNoticeType)
        // Maps the chosen button to a type code: All gives null, Notice 1, Homework 2, Assessment
        // 3, Ediary 4, Fees 8. Any other id, such as -1 when the group is cleared, matches no
        // branch and sends nothing.
        radioGroupNoticeType.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioButtonAll -> {
                    listener?.onNotificationTypeChanged(null)}
                R.id.radioButtonNotice -> {
                    listener?.onNotificationTypeChanged(1) }
                R.id.radioButtonHomework -> {
                    listener?.onNotificationTypeChanged(2) }
                R.id.radioButtonAssessment -> {
                    listener?.onNotificationTypeChanged(3) }
                R.id.radioButtonEdiary -> {
                    listener?.onNotificationTypeChanged(4)}
                R.id.radioButtonFees -> {
                    listener?.onNotificationTypeChanged(8)}

            }
        }


        radioGroupPriority = view.findViewById(R.id.radioGroupPriority)
        // Maps High to 1, Medium to 3 and Low to 2. These codes go to the listener unchanged, and
        // unmatched ids send nothing.
        radioGroupPriority.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioButtonHigh -> {
                    listener?.onNotificationPriorityChanged(1)}
                R.id.radioButtonMedium -> {
                    listener?.onNotificationPriorityChanged(3) }
                R.id.radioButtonLow -> {
                    listener?.onNotificationPriorityChanged(2) }

            }
        }


        return view
    }

}
