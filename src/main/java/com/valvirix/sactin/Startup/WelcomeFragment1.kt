package com.valvirix.sactin.Startup

import androidx.fragment.app.Fragment

import com.valvirix.sactin.R

// Onboarding page 1 of OnBoardFragment's pager
class WelcomeFragment1 : Fragment(R.layout.fragment_welcome1)
