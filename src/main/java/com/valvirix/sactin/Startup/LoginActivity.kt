package com.valvirix.sactin.Startup

import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

// The launcher: hosts nav_graph (onboarding -> login -> OTP login)
class LoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // start without the status bar; LoginFragment shows it again
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The flag is set before the layout is inflated, so the window starts out without the
        // status bar.
        setContentView(R.layout.activity_login)
    }
}
