package com.valvirix.sactin.Startup

import androidx.fragment.app.Fragment

import com.valvirix.sactin.R

// Onboarding page 2 of OnBoardFragment's pager
class WelcomeFragment2 : Fragment(R.layout.fragment_welcome2)
