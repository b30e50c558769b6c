/*
 * Final screen of the voice message flow: it inflates fragment_success_message, and its Done
 * button closes the host activity.
 */
package com.valvirix.sactin.VoiceMessage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.valvirix.sactin.R

// Shown once the voice message has gone out
class SuccessMessageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_success_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // finish ends the whole activity, not just this fragment. activity is null when the
        // fragment is detached, and the tap then does nothing.
        view.findViewById<Button>(R.id.buttonDone).setOnClickListener { activity?.finish() }
    }
}
