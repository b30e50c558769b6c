/*
 * Hosts the teacher's online class link screens in a navigation fragment. When the activity is
 * opened with shared plain text, it first checks for a logged-in teacher. If the shared text is
 * present, it then restarts the navigation graph at the add-link screen, passing along the intent
 * extras.
 */
package com.valvirix.sactin.OnlineClassLinks

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R

class TeacherOnlineClassLinksActivity : AppCompatActivity() {

    /**
     * Lazy so the lookup happens only after setContentView has created the fragment container.
     */
    val navController by lazy { findNavController(R.id.fragment) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_online_class_links_teacher)

        if (intent?.action == Intent.ACTION_SEND) {
        if ("text/plain" == (intent.type)) {
            handleSendText(intent)
        }
    }

    }
    private fun handleSendText(intent: Intent) {
        // Anyone not logged in or whose role is not the teacher code is sent away by finishing the
        // activity.
        if (!SharedPrefManager.getInstance(this).isLoggedIn || SharedPrefManager.getInstance(this).user.role != SMSUtils.TEACHER_CODE){
            finish()
        }
        intent.getStringExtra(Intent.EXTRA_TEXT)?.let {
            val graph = navController.graph
            // Changing the start destination and re-setting the graph opens the add screen first,
            // with the intent extras as its arguments.
            graph.startDestination = R.id.addOnlineClassLinkFragment
            navController.setGraph(graph, intent.extras)

        }
    }
}
