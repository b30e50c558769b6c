/*
 * Opens HomeWorkDetailsActivity for the tapped homework, passing the HomeWorkModel as the
 * "homework" extra and starting it from the activity held by the surrounding closure.
 */
package com.valvirix.sactin.Homework.Admin

import android.content.Intent

import com.valvirix.sactin.Homework.HomeWorkDetailsActivity
import com.valvirix.sactin.Homework.HomeWorkModel

// A homework in the class list opens its details
class CompleteHomeWorkListActivityGetHomeworksOnResponseClosure1x1(
    private val closure: CompleteHomeWorkListActivityGetHomeworksClosure
) : CompleteHomeWorkListActivity.OnListClickListener {
    override fun onListClick(item: HomeWorkModel) {
        val intent = Intent(closure.activity, HomeWorkDetailsActivity::class.java)
        intent.putExtra("homework", item)
        closure.activity.startActivity(intent)
    }
}
