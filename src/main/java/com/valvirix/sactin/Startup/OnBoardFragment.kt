/*
 * Shows a three-page welcome pager with tab indicators, and reveals a start button only when the
 * last page is selected. A saved preference decides whether the screens appear at all. When it is
 * off, the fragment navigates straight to login. Tapping start turns the preference off and then
 * navigates to login, so later launches skip this screen.
 */
package com.valvirix.sactin.Startup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.material.tabs.TabLayout

class OnBoardFragment : Fragment() {

    val options: NavOptions = navOptions {
        popUpTo(R.id.nav_graph) {
            inclusive = false
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_onboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            // Navigation happens at once when the flag is off, but the listener and pager setup
            // below still run on this view.
            if (!SharedPrefManager.getInstance(it).getShowOboadScreens()) {
                findNavController().navigate(R.id.action_onBoardFragment_to_loginFragment)
            }
        }
        requireView().findViewById<TextView>(R.id.textViewStart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                navigatetoLoginPage()
            }

        })


        setupViewPager()
    }

    fun setupViewPager() {
        // childFragmentManager is used because the welcome pages are nested inside this fragment.
        childFragmentManager.let {
            val adapter = CustomViewPagerAdapter(it)
            adapter.addFragment(WelcomeFragment1())
            adapter.addFragment(WelcomeFragment2())
            adapter.addFragment(WelcomeFragment3())
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter=adapter
            // Links the tabs to the pager, so one tab indicator follows each of the three pages.
            requireView().findViewById<TabLayout>(R.id.tablayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))


            requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                override fun onPageSelected(position: Int) {
                    // the start button is shown only on the last page
                    if (position == 2) {
                        requireView().findViewById<TextView>(R.id.textViewStart)?.visibility=View.VISIBLE
                        requireView().findViewById<TextView>(R.id.textViewStart)?.requestFocus()
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewStart)?.visibility=View.GONE
                    }
                }

            })
        }
    }

    fun navigatetoLoginPage() {
        context?.let {
            // The flag is saved before navigating, so the check in onViewCreated skips the welcome
            // pages on the next visit.
            SharedPrefManager.getInstance(it).SetShowOnBoardScreens(false)
        }
        findNavController().navigate(R.id.action_onBoardFragment_to_loginFragment)
    }
}
