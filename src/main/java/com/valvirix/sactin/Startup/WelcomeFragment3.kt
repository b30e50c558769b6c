package com.valvirix.sactin.Startup

import androidx.fragment.app.Fragment

import com.valvirix.sactin.R

// Onboarding page 3 of OnBoardFragment's pager
class WelcomeFragment3 : Fragment(R.layout.fragment_welcome3)
