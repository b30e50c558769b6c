/*
 * Shows the chat screen and, when started with a "student" extra, stores that StudentModel in a
 * companion field readable without an instance.
 */
package com.valvirix.sactin.OnlineChat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class OnlineChatActivity : AppCompatActivity() {
    companion object{
        var student: StudentModel? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_chat)
        // Without the extra, the shared field keeps whatever value an earlier launch left there.
        if(intent.hasExtra("student")){
            student = intent.getSerializableExtra("student") as StudentModel
        }
    }
}
