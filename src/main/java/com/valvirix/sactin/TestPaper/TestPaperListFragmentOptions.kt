package com.valvirix.sactin.TestPaper

import com.valvirix.sactin.R

// The slide animations of the test-paper list's navigation to a paper
object TestPaperListFragmentOptions {
    /**
     * enter and exit play when going forward to a paper; popEnter and popExit mirror them on back.
     */
    val enter = R.anim.slide_in_right
    val exit = R.anim.slide_out_left
    val popEnter = R.anim.slide_in_left
    val popExit = R.anim.slide_out_right
}
