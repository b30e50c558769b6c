/*
 * Shows one class's details from the OnlineClassModel passed in the arguments under "class". The
 * layout is inflated in onCreateView, and its four text views are filled in onViewCreated once the
 * view exists.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R

// "Description" tab of the older live screens: the class's topic, subject, teacher and description (arg "class").
class OnlineClassDescriptionFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_online_class_description, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the argument is missing or of another type, as? gives null and the return leaves the
        // layout's default texts in place instead of throwing.
        val mClass = arguments?.getSerializable("class") as? OnlineClassModel ?: return
        view.findViewById<TextView>(R.id.textViewTopic).text = mClass.online_class_topic
        // Joins subject, class and division, e.g. subject "Maths", class "8" and division "A" give
        // "Maths | 8 A".
        view.findViewById<TextView>(R.id.textViewSubject).text =
            mClass.subject_name + " | " + mClass.class_name + " " + mClass.division_name
        view.findViewById<TextView>(R.id.textViewName).text = mClass.name
        view.findViewById<TextView>(R.id.textViewDescription).text = mClass.online_class_description
    }
}
