package com.valvirix.sactin.eLearn

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.JsonObject
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.idle

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.backend.SchoolBackend

import java.time.LocalDate

// Test helpers of the e-learning area: classes made in the backend's table, read back through the app's API.
object ELearn {
    /**
     * Built anew on each access from the app's own client, so requests go out for whoever is
     * logged in at that moment, including after switchUser.
     */
    val api: APIInterface get() = APIClient.getInstance()!!.getClient(RuntimeEnvironment.getApplication())!!.create(APIInterface::class.java)

    /** A class of teacher subject [ts] (subject id * 100 + division id) for [division], by teacher 3. */
    fun addClass(backend: SchoolBackend, topic: String, ts: Int, division: Int, link: String? = null, status: Int = 0,
                 day: LocalDate = LocalDate.now(), code: String = "code" + System.nanoTime()): JsonObject =
        backend.insert("online_classes", JsonObject().apply {
            // The default code uses System.nanoTime, so classes made in one test get distinct
            // codes.
            addProperty("code", code); addProperty("teacher_subject_id", ts); addProperty("target_id", division)
            // target_type 0 targets a division, and 1 a whole class. video_type is 1 only when a
            // link is given.
            addProperty("target_type", 0); addProperty("video_type", if (link == null) 0 else 1); addProperty("is_published", 1)
            addProperty("status", status); addProperty("topic", topic); addProperty("description", "About $topic")
            // A 10:00 to 10:45 slot on [day]. For example, day = today minus 3 puts the class
            // three days back.
            addProperty("link", link); addProperty("stime", "$day 10:00:00"); addProperty("etime", "$day 10:45:00")
            addProperty("teacher_id", 3); addProperty("created_at", "$day 09:00:00")
        })

    /** The logged-in parent's child [id], as the app reads it. */
    fun child(id: Int = 1): StudentModel = api.getChildren().execute().body()!!.data.first { it.id == id }

    /** An online class as the app reads it (from the list of the logged-in teacher, or of [student]). */
    fun onlineClass(id: Int, student: Int? = null): OnlineClassModel =
        (if (student == null) api.getOnlineClasses() else api.getOnlineClassesStudent(student)).execute().body()!!.data.first { it.id == id }

    /**
     * Reads the value once and returns whatever arrived by the end of idle(): null if the path is
     * empty, the read was cancelled or nothing came yet.
     */
    fun firebase(path: String): Any? {
        var value: Any? = null
        var done = false
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value; done = true }
            override fun onCancelled(error: DatabaseError) { done = true }
        })
        idle()
        return value
    }

    /**
     * Root of a class's node. messages, viewers, liveStatus and isCommentsEnabled sit under it.
     */
    fun classNode(code: String?) = "depaulnhdsges45ds2/onlineclass/$code"
}

/** Lays the list out and clicks row [pos] (or the view [id] in it). */
fun RecyclerView.clickItem(pos: Int, id: Int = View.NO_ID) {
    // An exact 1080x4000 size gives the rows tests click room to get view holders.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    val row = findViewHolderForAdapterPosition(pos)!!.itemView
    (if (id == View.NO_ID) row else row.findViewById(id)).performClick()
    idle()
}

/**
 * Each call pops one queued intent and returns null when none is left.
 */
fun Activity.nextStarted(): Intent? = shadowOf(application).nextStartedActivity
