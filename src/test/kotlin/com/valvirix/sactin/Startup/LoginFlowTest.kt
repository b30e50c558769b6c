/*
 * Drives LoginActivity under Robolectric through onboarding, username and password login, and OTP
 * login, against the SchoolBackend that Backend.fresh() returns before each test. The helpers
 * build on each other: launch builds and settles the activity, loginScreen also gets past
 * onboarding when it is shown, login fills both fields and taps the button, and otpScreen goes on
 * to the OTP form with a code already requested. Each outcome is read from the next started
 * intent, the latest toast, the field errors, and the user and token saved through
 * SharedPrefManager. The second-start check depends on the first launch in the same test leaving
 * state that sends the next launch straight to the login fragment.
 */
package com.valvirix.sactin.Startup

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.navigation.findNavController
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Backend
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.click
import com.valvirix.sactin.idle
import com.valvirix.sactin.idleUntil
import com.valvirix.sactin.type

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import stubs.backend.SchoolBackend

@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    /**
     * Kept so the OTP tests can read the code the backend issued for a mobile number through
     * lastOtp.
     */
    private lateinit var backend: SchoolBackend

    @Before
    fun setUp() {
        // Replaced before each test, so no test reads another test's backend instance.
        backend = Backend.fresh()
    }

    private fun launch(): LoginActivity {
        // setup() takes the activity through create, start and resume, and idle() then lets work
        // posted during that run before the caller looks at the activity.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * The !! makes the call throw if the nav controller has no current destination.
     */
    private fun LoginActivity.destination() = findNavController(R.id.nav_host_fragment).currentDestination!!.id

    private fun loginScreen(): LoginActivity {
        val activity = launch()
        // Only a first start shows the onboarding fragment, and tapping Start moves on to login;
        // on later starts the activity is already on login and nothing is clicked.
        if (activity.destination() == R.id.onBoardFragment) activity.click(R.id.textViewStart)
        return activity
    }

    private fun LoginActivity.login(username: String, password: String) {
        type(R.id.editTextUsername, username)
        type(R.id.editTextPassword, password)
        click(R.id.button_login)
    }

    /**
     * Robolectric removes an intent from its queue when nextStartedActivity returns it, so each
     * started activity can be read only once and a later call gives the next one or null.
     */
    private fun LoginActivity.startedActivity(): Intent? = shadowOf(this).nextStartedActivity

    @Test
    fun firstStartShowsThreeOnboardingPagesThenLoginAndSecondStartGoesStraightToLogin() {
        val first = launch()
        assertEquals(R.id.onBoardFragment, first.destination())
        val pager = first.findViewById<ViewPager>(R.id.viewPager)
        // The page classes are compared as an ordered list, so the check covers both the count of
        // three and their order.
        val pages = (pager.adapter as CustomViewPagerAdapter).fragments.map { it.javaClass }
        assertEquals(listOf(WelcomeFragment1::class.java, WelcomeFragment2::class.java, WelcomeFragment3::class.java), pages)
        val start = first.findViewById<TextView>(R.id.textViewStart)
        // Start stays hidden until the last page; with three pages that is index 2, which is set
        // next.
        assertEquals(View.GONE, start.visibility)
        pager.currentItem = 2
        idle()
        assertEquals(View.VISIBLE, start.visibility)
        first.click(R.id.textViewStart)
        assertEquals(R.id.loginFragment, first.destination())

        // A second launch in the same test must skip onboarding and open directly on login.
        assertEquals(R.id.loginFragment, launch().destination())
    }

    @Test
    fun teacherPrincipalParentAndLibrarianLogInToMainActivity() {
        // The principal is expected to carry TEACHER_CODE as role, like the teacher, and is told
        // apart only by isUserPrincipal, which the check below expects to be true for "principal"
        // alone.
        for ((username, password, role) in listOf(Triple("teacher", "teacher123", SMSUtils.TEACHER_CODE), Triple("principal", "principal123", SMSUtils.TEACHER_CODE),
                Triple("parent", "parent123", SMSUtils.PARENT_CODE), Triple("librarian", "librarian123", SMSUtils.LIBRARIAN_CODE))) {
            val activity = loginScreen()
            activity.login(username, password)
            var started: Intent? = null
            // The condition assigns started as a side effect, so the intent it found is still held
            // after the wait; reading nextStartedActivity again would return null.
            idleUntil("MainActivity for $username") { started = activity.startedActivity(); started != null }
            assertEquals(MainActivity::class.java.name, started!!.component!!.className)
            val user = SharedPrefManager.getInstance(activity).user
            assertEquals(username, user.username)
            assertEquals(role, user.role)
            assertEquals(username == "principal", user.isUserPrincipal)
            assertTrue(SharedPrefManager.getInstance(activity).getToken()!!.isNotEmpty())
        }
    }

    @Test
    fun emptyFieldsShowTheirErrorAndSendNothing() {
        val activity = loginScreen()
        activity.login("", "secret")
        assertEquals("Please Enter Your Username", activity.findViewById<EditText>(R.id.editTextUsername).error)
        // This second submit fills in the username, so only the password-empty error can be
        // produced.
        activity.login("teacher", "")
        assertEquals("Please Enter Password", activity.findViewById<EditText>(R.id.editTextPassword).error)
        // Sleeping and then idling gives any background request time to finish, so the null toast
        // and null token below mean nothing was sent, not just that nothing had arrived yet.
        Thread.sleep(200)
        idle()
        assertNull(ShadowToast.getLatestToast())
        assertNull(SharedPrefManager.getInstance(activity).getToken())
        // An enabled button shows that neither empty submit left the screen waiting on a request.
        assertTrue(activity.findViewById<View>(R.id.button_login).isEnabled)
    }

    @Test
    fun wrongPasswordAndAdminAccountAreRefused() {
        val activity = loginScreen()
        activity.login("teacher", "wrong")
        idleUntil("error toast") { ShadowToast.getLatestToast() != null }
        assertEquals("Username or Password may be incorrect !", ShadowToast.getTextOfLatestToast())
        assertNull(SharedPrefManager.getInstance(activity).getToken())

        // Clearing the toast from the wrong-password attempt makes the next wait stop only on a
        // new toast.
        ShadowToast.reset()
        activity.login("admin", "admin123")
        idleUntil("refusal toast") { ShadowToast.getLatestToast() != null }
        assertEquals("Currently this user cannot login !", ShadowToast.getTextOfLatestToast())
        assertNull(activity.startedActivity())
        // A refused account must leave the user on the login screen, with no MainActivity started
        // and the activity not finishing.
        assertFalse(activity.isFinishing)
    }

    private fun otpScreen(mobile: String): LoginActivity {
        val activity = loginScreen()
        activity.click(R.id.textViewOtpLogin)
        assertEquals(R.id.otploginFragment, activity.destination())
        // The teacher role is chosen before the number is sent.
        activity.findViewById<RadioButton>(R.id.radioTeacher).isChecked = true
        activity.type(R.id.editTextMobile, mobile)
        activity.click(R.id.button_send_otp)
        // The OTP entry layout becoming visible is the sign that the backend accepted the number
        // and issued a code.
        idleUntil("OTP sent") { activity.findViewById<LinearLayout>(R.id.layout_otp).visibility == View.VISIBLE }
        return activity
    }

    @Test
    fun otpLoginRequestsThenVerifiesAndOpensMainActivity() {
        // The test expects this number to belong to the "teacher" account, which the username
        // check at the end confirms.
        val activity = otpScreen("9847000003")
        activity.type(R.id.editTextOtp, backend.lastOtp("9847000003")!!)
        activity.click(R.id.button_verify_otp)
        var started: Intent? = null
        idleUntil("MainActivity") { started = activity.startedActivity(); started != null }
        assertEquals(MainActivity::class.java.name, started!!.component!!.className)
        assertEquals("teacher", SharedPrefManager.getInstance(activity).user.username)
    }

    @Test
    fun unknownMobileGetsNoOtpAndWrongOtpIsRefused() {
        val unknown = loginScreen()
        unknown.click(R.id.textViewOtpLogin)
        unknown.type(R.id.editTextMobile, "9000000000")
        unknown.click(R.id.button_send_otp)
        // The wait matches on the exact refusal text; the OTP layout must then still be hidden.
        idleUntil("refusal toast") { ShadowToast.getTextOfLatestToast() == "No user found with this mobile number !" }
        assertEquals(View.GONE, unknown.findViewById<LinearLayout>(R.id.layout_otp).visibility)

        val activity = otpScreen("9847000003")
        val otp = backend.lastOtp("9847000003")!!
        // Chooses a code that cannot match the issued one: if the backend issued 000000 the test
        // types 111111, and otherwise it types 000000.
        activity.type(R.id.editTextOtp, if (otp == "000000") "111111" else "000000")
        // Clearing first means only a toast raised by this verify can end the wait.
        ShadowToast.reset()
        activity.click(R.id.button_verify_otp)
        idleUntil("refusal toast") { ShadowToast.getTextOfLatestToast() == "Invalid OTP !" }
        assertNull(activity.startedActivity())
        assertNull(SharedPrefManager.getInstance(activity).getToken())
    }
}
