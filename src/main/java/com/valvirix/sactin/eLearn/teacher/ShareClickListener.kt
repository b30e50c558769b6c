package com.valvirix.sactin.eLearn.teacher

import android.content.Intent
import android.view.View

// "Share" on the live screen: sends the class's topic and code to another app.
class ShareClickListener(private val activity: WebRTCOnlineClassPublishActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val mClass = activity.mClass
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The text is the topic, a line break, then "Class code: " and the code.
        intent.putExtra(Intent.EXTRA_TEXT, mClass.online_class_topic + "\nClass code: " + mClass.online_class_code)
        // The chooser asks the user for the target app every time.
        activity.startActivity(Intent.createChooser(intent, "Share class"))
    }
}
