/*
 * Robolectric tests that drive the admin screen inside MainActivity: sign-in, lockout after
 * repeated wrong passwords, password reset by one-time code, and the console WebView's bridge and
 * file chooser. Each test reaches the screen through the bottom bar and blocks on waitFor until
 * the asynchronous calls settle. Tests that change the password or trip the lock end with
 * Stub.restart in a finally block, so it runs even when an assertion fails.
 */
package com.ralvolix.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvolix.video.ui.admin.AdminFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdminTest {
    /**
     * The URL the console WebView is expected to load after a successful sign-in.
     */
    private val console = "https://admin-console.example/admin"
    private lateinit var activity: MainActivity
    private lateinit var admin: AdminFragment

    private fun <T : View> v(id: Int): T = admin.requireView().findViewById(id)
    private val status get() = v<TextView>(R.id.adminLoginStatus).text.toString()
    private val panel get() = v<View>(R.id.loginPanel)
    private val web get() = v<WebView>(R.id.adminWebView)
    /**
     * Reads the private static list of wrong-password messages by reflection; get(null) works only
     * because the field is static.
     */
    private val messages = AdminFragment::class.java.getDeclaredField("WRONG_PASSWORD_MSGS")
        .apply { isAccessible = true }.get(null) as List<*>
    private val token get() = activity.getSharedPreferences("admin", Context.MODE_PRIVATE).getString("token", null)

    /**
     * Switching to Home and then Admin forces a new AdminFragment even if Admin was already
     * selected; the wait checks for a different instance whose view exists before using it.
     */
    private fun openAdmin() {
        Stub.url
        // The activity is built once per test and reused by later calls, so stored preferences
        // carry over between openAdmin calls.
        if (!::activity.isInitialized) activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val current = { activity.supportFragmentManager.findFragmentById(R.id.container) }
        val before = current()
        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        nav.selectedItemId = R.id.nav_home
        nav.selectedItemId = R.id.nav_admin
        waitFor { current() !== before && (current() as? AdminFragment)?.view != null }
        admin = current() as AdminFragment
    }

    private fun signIn(password: String) {
        v<EditText>(R.id.adminPassword).setText(password)
        v<Button>(R.id.btnAdminLogin).performClick()
        // Done when the status leaves the in-progress text, or when the panel hides after a
        // successful sign-in.
        waitFor { status != "Signing in…" || panel.visibility == View.GONE }
    }

    private fun signInToConsole() {
        openAdmin()
        signIn("admin123")
        assertEquals(View.GONE, panel.visibility)
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(console, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun signInOpensConsoleAndStoredTokenIsChecked() {
        signInToConsole()
        val stored = token
        assertNotNull(stored)
        assertNotNull(shadowOf(web).getJavascriptInterface("AndroidAdmin"))

        // Reopening with the stored token skips the login panel and keeps the same token.
        openAdmin()
        waitFor { panel.visibility == View.GONE }
        assertEquals(console, shadowOf(web).lastLoadedUrl)
        assertEquals(stored, token)

        // commit() writes synchronously, so the next openAdmin already sees the token; one the
        // server rejects is removed and the login panel comes back.
        activity.getSharedPreferences("admin", Context.MODE_PRIVATE).edit().putString("token", "bogus").commit()
        openAdmin()
        waitFor { token == null }
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, web.visibility)
    }

    @Test
    fun signInRejectsEmptyAndWrongPasswordsThenLocks() {
        openAdmin()
        val field = v<EditText>(R.id.adminPassword)
        val eye = v<View>(R.id.btnTogglePassword)
        // The eye button switches between visible and hidden password input types.
        eye.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.inputType)
        eye.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, field.inputType)

        signIn("")
        assertEquals("Enter password", status)
        try {
            // Four wrong passwords each show one of the listed messages and leave the button
            // enabled; the fifth locks both button and field.
            repeat(4) {
                signIn("wrong$it")
                assertTrue(status, status in messages)
                assertTrue(v<Button>(R.id.btnAdminLogin).isEnabled)
            }
            signIn("wrong4")
            val lock = "Too many failed attempts. Try again in 1:00"
            assertEquals(lock, status)
            assertFalse(v<Button>(R.id.btnAdminLogin).isEnabled)
            assertFalse(field.isEnabled)
            // Even the correct password is refused while locked: the status keeps the lock text.
            field.setText("admin123")
            v<Button>(R.id.btnAdminLogin).performClick()
            assertEquals(lock, status)
        } finally {
            Stub.restart()
        }
    }

    @Test
    fun forgotPasswordResetsItOnTheServer() {
        try {
            openAdmin()
            v<View>(R.id.btnForgotPassword).performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            fun <T : View> d(id: Int): T = dialog.findViewById(id)!!
            // One-time codes are read from Stub.output lines starting with "admin OTP", the code
            // being the text after the last ": ".
            val otps = { Stub.output.filter { it.startsWith("admin OTP") } }
            val before = otps().size
            d<Button>(R.id.btnSendOtp).performClick()
            waitFor { d<View>(R.id.btnResetPassword).visibility == View.VISIBLE && otps().size > before }
            assertEquals(View.VISIBLE, d<View>(R.id.forgotOtp).visibility)
            assertEquals(View.VISIBLE, d<View>(R.id.forgotNewPassword).visibility)
            val code = otps().last().substringAfterLast(": ").trim()

            val dStatus = { d<TextView>(R.id.forgotStatus).text.toString() }
            fun reset(otp: String) {
                d<EditText>(R.id.forgotOtp).setText(otp)
                d<EditText>(R.id.forgotNewPassword).setText("fresh-pass")
                d<Button>(R.id.btnResetPassword).performClick()
                waitFor { dStatus() != "Updating…" || !dialog.isShowing }
            }
            // A five-digit code is refused with the format message.
            reset(code.take(5))
            assertEquals("Enter the 6-digit code and a new password", dStatus())
            // Adding one modulo 1,000,000 and padding to six digits always gives a different
            // well-formed code: 123456 becomes 123457 and 999999 becomes 000000.
            reset("%06d".format((code.toInt() + 1) % 1_000_000))
            assertEquals("Invalid or expired code", dStatus())
            assertTrue(dialog.isShowing)
            reset(code)
            // A correct code closes the dialog; afterwards the old password is refused and the new
            // one signs in.
            assertFalse(dialog.isShowing)

            signIn("admin123")
            assertTrue(status, status in messages)
            signIn("fresh-pass")
            assertEquals(View.GONE, panel.visibility)
            assertNotNull(token)
        } finally {
            Stub.restart()
        }
    }

    @Test
    fun consoleBridgeMirrorsTokenAndAnswersFileChooser() {
        signInToConsole()
        val shadow = shadowOf(web)
        // Finishing the console page makes the app inject JavaScript that writes the current token
        // into localStorage.
        shadow.webViewClient.onPageFinished(web, console)
        val js = shadow.lastEvaluatedJavascript
        assertTrue(js, js.contains("localStorage.setItem") && js.contains("\"$token\""))

        val bridge = shadow.getJavascriptInterface("AndroidAdmin")
        // Bridge methods are looked up by name and invoked by reflection, as page JavaScript would
        // call them.
        fun call(name: String, vararg args: String) = bridge.javaClass.declaredMethods.first { it.name == name }
            .apply { isAccessible = true }.invoke(bridge, *args)
        call("onTokenSet", "x")
        assertEquals("x", token)
        // Clearing the token from the page signs the app out and shows the login panel again.
        call("onTokenCleared")
        assertNull(token)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals(View.GONE, web.visibility)

        signIn("admin123")
        assertEquals(View.GONE, panel.visibility)
        shadow.webViewClient.onPageFinished(web, console)
        assertTrue(shadow.lastEvaluatedJavascript.contains("\"$token\""))
        val chrome = shadow.webChromeClient
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("video/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val answers = mutableListOf<Pair<Int, Array<Uri>?>>()
        // Opens the chooser with a callback tagged n and returns the picker intent the app
        // launched.
        fun choose(n: Int): Intent {
            assertTrue(chrome.onShowFileChooser(web, ValueCallback { answers += n to it }, params))
            return shadowOf(activity).nextStartedActivityForResult.intent
        }
        val first = choose(1)
        assertEquals(Intent.ACTION_GET_CONTENT, first.action)
        assertEquals("video/*", first.type)
        // Opening a second chooser while the first is pending answers the first with null.
        val second = choose(2)
        assertEquals(listOf(1), answers.map { it.first })
        assertNull(answers[0].second)

        val picked = Uri.parse("content://media/video/7")
        // A picked file reaches the second callback as a one-element array.
        shadowOf(activity).receiveResult(second, Activity.RESULT_OK, Intent().setData(picked))
        waitFor { answers.size == 2 }
        assertEquals(2, answers[1].first)
        assertArrayEquals(arrayOf(picked), answers[1].second)

        // A cancelled pick answers with null.
        shadowOf(activity).receiveResult(choose(3), Activity.RESULT_CANCELED, null)
        waitFor { answers.size == 3 }
        assertNull(answers[2].second)
    }
}
