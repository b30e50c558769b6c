package com.valvirix.sactin.Notification

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.R
import com.valvirix.sactin.idle

// lays a list out (Robolectric draws nothing) and gives the row at [position]
fun RecyclerView.rowAt(position: Int): View {
    // 1080 by 8000 px is tall enough to bind every row of the lists used here; a row that falls
    // outside is not bound, and the !! below throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 8000)
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * -1 when no adapter is set yet, so a wait on `count() >= 0` ends as soon as the list has one.
 */
fun RecyclerView.count(): Int = adapter?.itemCount ?: -1

// the fragment the activity's NavHostFragment shows now
fun FragmentActivity.page(): Fragment {
    // Idles first so that a navigation just made has settled before the primary fragment is read.
    idle()
    val host = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    return host.childFragmentManager.primaryNavigationFragment!!
}
