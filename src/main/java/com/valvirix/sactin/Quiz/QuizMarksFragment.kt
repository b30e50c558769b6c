/*
 * Shows a quiz result screen: it reads the question list and student id from the fragment
 * arguments, counts correct and wrong answers, writes the totals into three text views and fires
 * one confetti burst. All of this runs in onActivityCreated, after onCreateView has inflated the
 * layout, so each requireView lookup finds its view. The result button pops this destination off
 * the navigation stack.
 */
package com.valvirix.sactin.Quiz

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.R

import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class QuizMarksFragment : Fragment() {
    /**
     * Stays -1 when the "student_id" argument is absent.
     */
    var selected_student_id=-1
    var mValues = ArrayList<QuizQuestionModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_quiz_marks, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Posting defers the burst until after layout, so the konfetti view's width is no longer
        // zero when it sets the emitter's horizontal range.
        requireView().findViewById<KonfettiView>(R.id.konfettiView).post {
            // The emitter spans from 50 left of the view to 50 past its right edge at y = -50,
            // just above the top. A 1080-wide view emits across -50..1130: 400 particles, fading
            // out within 6 s.
            requireView().findViewById<KonfettiView>(R.id.konfettiView).build()
                .addColors(Color.YELLOW, Color.MAGENTA, Color.GREEN)
                .setDirection(0.0, 400.0)
                .setSpeed(1f, 6f)
                .setFadeOutEnabled(true)
                .setTimeToLive(6000L)
                .addShapes(
                    Shape.RECT,
                    Shape.CIRCLE
                )
                .addSizes(Size(12))
                .setPosition(
                    -50f, requireView().findViewById<KonfettiView>(R.id.konfettiView)
                        .width + 50f, -50f, -50f
                )
                .burst(400)

        }

        activity?.let{
            val toolbar = it.findViewById<Toolbar>(com.valvirix.sactin.depaulnh.R.id.toolbarLayout)
            toolbar?.visibility=View.GONE
        }


        // The arguments must hold a serializable list under "questionlist". requireArguments
        // throws if the fragment has no arguments.
        mValues = requireArguments().getSerializable("questionlist") as ArrayList<QuizQuestionModel>

        selected_student_id = requireArguments().getInt("student_id",-1)

        // An unanswered question (selected_option null) counts as wrong, so the two counts sum to
        // mValues.size. For example, 7 right, 2 wrong and 1 skipped give 7 and 3.
        var correct_answer_count=0
        var wrong_answer_count=0
        for (item in mValues){
            if (item.selected_option!=null){
                if (item.isanswerCorrect()){
                    correct_answer_count++
                }else{
                    wrong_answer_count++
                }
            }else{
                wrong_answer_count++
            }
        }

       

        requireView().findViewById<TextView>(R.id.textViewMarksObtained).text = "Marks Obtained: "+correct_answer_count

        requireView().findViewById<TextView>(R.id.textViewCorrectAnswer).text = "Correct Answer: "+correct_answer_count

        requireView().findViewById<TextView>(R.id.textViewIncorrectAnswers).text = "Incorrect Answer: "+wrong_answer_count

        requireView().findViewById<Button>(R.id.buttonresult).setOnClickListener {
            findNavController().popBackStack()

        }


    }

}
