/*
 * Inflates a confirmation screen. Its Done button pops the navigation back stack to
 * studentAssessmentListFragment, removing every screen above it.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.R

// Shown once an answer is submitted; "Done" goes back to the child's assessments
class SuccessAssessmentFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_success_assessment, container, false)
        view.findViewById<View>(R.id.buttonDone).setOnClickListener {
            // false keeps the list screen itself on the stack. If it is not on the back stack,
            // popBackStack returns false and nothing is popped.
            findNavController().popBackStack(R.id.studentAssessmentListFragment, false)
        }
        return view
    }
}
