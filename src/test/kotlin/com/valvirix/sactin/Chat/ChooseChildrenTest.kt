package com.valvirix.sactin.Chat

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.Startup.MainActivity
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem

// a teacher starts a chat with a student's parent from the chats tab's picker (ChooseChildrenActivity),
// filtering by class and division
@RunWith(RobolectricTestRunner::class)
class ChooseChildrenTest {

    @Before
    fun setUp() {
        // Every test here runs as the teacher.
        clearChats()
        Backend.login("teacher", "teacher123")
    }

    // a choice as the spinner's own list makes it, told to the screen once, when the spinner lays it out
    // (Robolectric's setSelection(i) also tells the listener at once: two loads, whose answers could both be listed)
    private fun AppCompatSpinner.choose(position: Int) = setSelection(position, false)

    @Test
    fun teacherFiltersByClassAndDivisionAndChatsWithTheParent() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.supportFragmentManager.fragments.filterIsInstance<ChatsFragment>().single().requireView()
            .findViewById<View>(R.id.fabAddNewChat).performClick()
        val activity = Robolectric.buildActivity(ChooseChildrenActivity::class.java,
            nextStarted(main, ChooseChildrenActivity::class.java)).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // Before any filter, the picker lists all 3 of the teacher's students.
        idleUntil("students") { list.adapter!!.itemCount == 3 }

        activity.onOptionsItemSelected(RoboMenuItem(R.id.action_filter))
        idle()
        val dialog = activity.filterDilog.requireDialog()
        val classes = dialog.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
        // The class spinner fills asynchronously. Its 4 entries place Class 5 at index 2.
        idleUntil("classes") { classes.adapter?.count == 4 }
        classes.choose(2) // Class 5
        val divisions = dialog.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision)
        // Choosing a class loads that class's divisions, 3 entries for Class 5.
        idleUntil("divisions") { divisions.adapter?.count == 3 }
        idleUntil("class 5") { list.rowTexts().map { it[0] } == listOf("Aarav Kumar", "Kabir Rahman") }
        divisions.choose(2) // B: nobody
        idleUntil("class 5 B") { list.adapter!!.itemCount == 0 }
        divisions.choose(1) // A
        idleUntil("class 5 A") { list.rowTexts().size == 2 }
        // Division A of Class 5 is kept as id "3".
        assertEquals("3", activity.mDivisionId)
        // another class: its division is not class 5's
        classes.choose(1) // Class 3
        idleUntil("class 3") { list.rowTexts().map { it[0] } == listOf("Diya Kumar") }
        // Changing the class clears the chosen division to "", so no division id from another
        // class is sent.
        assertEquals("", activity.mDivisionId)

        list.clickRow("Diya Kumar")
        val intent = nextStarted(activity, ChatsActivty::class.java)
        // The chat intent carries the StudentModel under "parent". Its parent_user_id, 5, is the
        // user the chat goes to.
        assertEquals(5, (intent.getSerializableExtra("parent") as StudentModel).parent_user_id)
        val chat = Robolectric.buildActivity(ChatsActivty::class.java, intent).setup().get()
        assertEquals("Suresh Kumar", chat.findViewById<TextView>(R.id.textViewChatTo).text.toString())
        // A teacher's chat with a parent is labelled "Parent of".
        assertEquals("Parent of", chat.findViewById<TextView>(R.id.textViewRelation).text.toString())
    }
}
