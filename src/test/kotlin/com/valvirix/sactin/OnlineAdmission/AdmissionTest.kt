/*
 * Tests the online admission flow: the registration form's checks and submission, then the
 * principal's review screens, all against the stub backend. openForm() and fill() drive the form
 * directly, while one test reaches the form from the login screen and fills it with taps, the date
 * picker and a photo returned from a faked picker. Submissions are checked in the backend's
 * admissions table and its served uploads. The review tests insert admissions with admission() and
 * then navigate OnlineAdmissionActivity, using current() to read the fragment the nav host shows.
 */
package com.valvirix.sactin.OnlineAdmission

import android.app.Activity
import android.app.DatePickerDialog
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.valvirix.sactin.Backend
import com.valvirix.sactin.R
import com.valvirix.sactin.School.clickRow
import com.valvirix.sactin.School.laidOut
import com.valvirix.sactin.School.latestToast
import com.valvirix.sactin.School.rowCount
import com.valvirix.sactin.Startup.LoginActivity
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.switchUser
import com.valvirix.sactin.type

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import stubs.backend.SchoolBackend

import java.io.File
import java.net.URL
import java.time.LocalDate

/**
 * Each test gets a fresh backend, either without a login (for the applicant) or logged in as the
 * principal.
 */
@RunWith(RobolectricTestRunner::class)
class AdmissionTest {

    /**
     * The three bytes written here are the ones the upload check later expects back from the
     * server.
     */
    private fun photo(): Uri = Uri.fromFile(File.createTempFile("applicant", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) })

    private lateinit var backend: SchoolBackend

    /**
     * Backend.fresh() gives a backend with no login, as an applicant filling the form has; the
     * wait tells loaded spinner data apart from the form's empty start.
     */
    private fun openForm(): StudentRegistrationActivity {
        backend = Backend.fresh()
        val activity = Robolectric.buildActivity(StudentRegistrationActivity::class.java).setup().get()
        idleUntil("form data") { (activity.findViewById<Spinner>(R.id.spinner_class).adapter?.count ?: 0) > 1 }
        return activity
    }

    /**
     * The religion is chosen by searching the adapter for the item "HINDU", so it does not depend
     * on the item's position; first() throws if the item is absent. The other spinners are chosen
     * by index. idle() lets the selection and check listeners run.
     */
    private fun StudentRegistrationActivity.fill(name: String, dob: String, guardian: String) {
        findViewById<EditText>(R.id.editTextName).setText(name)
        findViewById<EditText>(R.id.editTextDate).setText(dob)
        findViewById<EditText>(R.id.editTextGuardianName).setText(guardian)
        findViewById<EditText>(R.id.editTextGuardianMobile).setText("9847022222")
        findViewById<EditText>(R.id.editTextMobile).setText("9847033333")
        findViewById<Spinner>(R.id.spinner_class).setSelection(2)
        findViewById<Spinner>(R.id.spinner_category).setSelection(1)
        findViewById<Spinner>(R.id.spinner_group).setSelection(1)
        val religions = findViewById<Spinner>(R.id.spinner_religion)
        religions.setSelection((0 until religions.adapter.count).first { religions.adapter.getItem(it) == "HINDU" })
        findViewById<RadioButton>(R.id.radioButtonNo).isChecked = true
        findViewById<RadioButton>(R.id.radioButtonFemale).isChecked = true
        findViewById<RadioButton>(R.id.radioButtonFather).isChecked = true
        idle()
    }

    /**
     * The checks run in a fixed order: name, date of birth, guardian name, then the photo. Each
     * missing value is reported on its own field, except the photo, which is reported by toast.
     * Nothing is stored until all pass.
     */
    @Test
    fun aFormWithoutNameDateOfBirthOrGuardianOrPhotoIsRefused() {
        val activity = openForm()
        val submit = activity.findViewById<View>(R.id.btnSubmit)
        activity.fill("", "2019-04-02", "Ravi Menon")
        submit.performClick()
        assertEquals("enter name", activity.findViewById<EditText>(R.id.editTextName).error.toString())
        activity.fill("Anika Menon", "", "Ravi Menon")
        submit.performClick()
        assertEquals("enter date", activity.findViewById<EditText>(R.id.editTextDate).error.toString())
        activity.fill("Anika Menon", "2019-04-02", "")
        submit.performClick()
        assertEquals("enter guardian name", activity.findViewById<EditText>(R.id.editTextGuardianName).error.toString())
        activity.fill("Anika Menon", "2019-04-02", "Ravi Menon")
        submit.performClick()
        idle()
        assertEquals("Please select image", latestToast())
        assertTrue(backend.table("admissions").isEmpty())
    }

    @Test
    fun anApplicantRegistersFromTheLoginScreenWithAPhotoAndThePrincipalSeesTheApplication() {
        backend = Backend.fresh()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        // The login screen may start on the onboarding page, which must be passed before the
        // register link is reachable.
        if (login.findNavController(R.id.nav_host_fragment).currentDestination!!.id == R.id.onBoardFragment) login.click(R.id.textViewStart)
        login.click(R.id.textViewRegister)
        // The form is built from the intent the login screen started.
        val form = Robolectric.buildActivity(StudentRegistrationActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        idleUntil("form data") { (form.findViewById<Spinner>(R.id.spinner_class).adapter?.count ?: 0) > 1 }
        form.type(R.id.editTextName, "Anika Menon")
        form.click(R.id.editTextDate)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2019, 3, 2); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        form.type(R.id.editTextFatherName, "Ravi Menon")
        form.type(R.id.editTextFatherMobile, "9847022222")
        form.click(R.id.radioButtonFather) // the guardian's fields are copied from the father's
        form.findViewById<Spinner>(R.id.spinner_class).setSelection(2) // Class 5
        form.findViewById<Spinner>(R.id.spinner_category).setSelection(1)
        form.findViewById<Spinner>(R.id.spinner_group).setSelection(2) // O+
        form.findViewById<Spinner>(R.id.spinner_religion).setSelection(3) // HINDU
        form.click(R.id.radioButtonNo)
        form.click(R.id.radioButtonFemale)
        form.click(R.id.frameLayout_student_photo)
        // The photo click started a pick request; receiveResult answers it with the temp file, as
        // a gallery would.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivity, Activity.RESULT_OK, Intent().setData(photo()))
        form.click(R.id.btnSubmit)
        idleUntil("the application") { backend.table("admissions").size == 1 }
        val stored = backend.table("admissions")[0]
        assertEquals(listOf("Anika Menon", "2-4-2019", "Ravi Menon", "Father", "2", "2", "2"), listOf("vchr_student_name", "vchr_dob",
            "vchr_guardian_name", "vchr_guardian_relationship", "int_class_id", "vchr_religion", "vchr_blood_group").map { stored.get(it).asString })
        // The stored vchr_photo is a path on the stub server; fetching it returns the uploaded
        // bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(backend.baseUrl + stored.get("vchr_photo").asString).readBytes())
        idleUntil("the confirmation") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(form.isFinishing)

        // The second half reads the same backend as the principal.
        switchUser("principal", "principal123")
        val review = Robolectric.buildActivity(OnlineAdmissionActivity::class.java).setup().get()
        idle()
        val listings = review.current() as StudentListingsFragment
        idleUntil("the application listed") { listings.recyclerView.rowCount() == 1 }
        listings.recyclerView.clickRow(0)
        assertEquals("Anika Menon", (review.current() as StudentDetailFragment).textViewStudentName.text.toString())
    }

    /**
     * Inserts straight into the table, skipping the form, so the review screens can be tested on
     * chosen values.
     */
    private fun admission(name: String, religion: String, classId: Int, recommended: Int, createdAt: String) =
        backend.insert("admissions", JsonObject().apply {
            addProperty("vchr_student_name", name); addProperty("vchr_dob", "2019-01-01"); addProperty("vchr_religion", religion)
            addProperty("int_class_id", classId.toString()); addProperty("int_is_recommended", recommended.toString())
            addProperty("vchr_guardian_name", "Guardian of $name"); addProperty("vchr_student_mobile", "9847044444")
            addProperty("vchr_photo", "/uploads/none.png"); addProperty("created_at", createdAt)
        })

    private fun OnlineAdmissionActivity.current(): Fragment =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment_admission) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    @Test
    fun aPrincipalReviewsAdmissionsByTotalReligionAndClassAndOpensOne() {
        backend = Backend.login("principal", "principal123")
        // One application is dated today and one three days back, so the today filter keeps
        // exactly one.
        admission("Anika Menon", "2", 1, 0, LocalDate.now().toString() + " 09:00:00")
        admission("Rehan Ali", "1", 2, 1, LocalDate.now().minusDays(3).toString() + " 09:00:00")
        val activity = Robolectric.buildActivity(OnlineAdmissionActivity::class.java).setup().get()
        idle()
        val listings = activity.current() as StudentListingsFragment
        idleUntil("all applications") { listings.recyclerView.rowCount() == 2 }
        listings.ll_today.performClick()
        idleUntil("today's") { listings.recyclerView.rowCount() == 1 }

        listings.ll_religion.performClick()
        idle()
        val byReligion = activity.current() as StudentListFragment
        idleUntil("religion list") { byReligion.recyclerView.rowCount() == 2 }
        byReligion.recyclerview.laidOut().findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.ll_religion).performClick() // Muslim
        idleUntil("muslim applicants") { byReligion.recyclerView.rowCount() == 1 }
        byReligion.recyclerView.clickRow(0)
        val detail = activity.current() as StudentDetailFragment
        assertEquals("Rehan Ali", detail.textViewStudentName.text.toString())

        // Two back presses return from the detail screen, through the religion list, to the
        // listings.
        activity.onBackPressed(); idle(); activity.onBackPressed(); idle()
        (activity.current() as StudentListingsFragment).ll_class.performClick()
        idle()
        val byClass = activity.current() as StudentClassListFragment
        // The first wait is for the class chips (recyclerview) to load; the second is for both
        // applicants in recyclerView.
        idleUntil("classes") { byClass.recyclerview.rowCount() > 1 }
        idleUntil("all classes") { byClass.recyclerView.rowCount() == 2 }
        // Each call lays the chip list out again, so the view holder looked up is bound.
        val chip = { i: Int -> byClass.recyclerview.laidOut().findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.ll_class) }
        chip(1).performClick()    // Class 3
        idleUntil("class 3") { byClass.recyclerView.rowCount() == 1 }
        chip(0).performClick()    // All
        idleUntil("all classes again") { byClass.recyclerView.rowCount() == 2 }
    }
}
