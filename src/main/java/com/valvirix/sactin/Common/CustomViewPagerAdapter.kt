/*
 * Serves fragments to a pager from a list kept in insertion order, so page n shows the nth added
 * fragment. Titles sit in a parallel list that only the two-argument addFragment fills, and
 * getPageTitle returns null while no title has been added. Only the current page is moved to the
 * resumed state.
 */
package com.valvirix.sactin.Common

import android.os.Parcelable
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

@Suppress("DEPRECATION")
open class CustomViewPagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    val fragments = ArrayList<Fragment>()

    val fragmentsTitle = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun addFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        fragmentsTitle.add(title)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (fragmentsTitle.size > 0) fragmentsTitle[position] else null
    }

    /**
     * Any exception while restoring saved page state is logged and swallowed, so the pager carries
     * on instead of crashing.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        try {
            super.restoreState(state, loader)
        } catch (e: Exception) {
            Log.e("TAG", "Error Restore State of Fragment : " + e.message, e)
        }

    }
}
