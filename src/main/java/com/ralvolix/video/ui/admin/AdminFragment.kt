/*
 * Gates a web admin console behind a native password login and keeps one admin token in sync
 * between SharedPreferences and the console's localStorage. On view creation a stored token is
 * checked with AdminApi.sessionValid, and the fragment shows either the console or the login
 * panel. doLogin stores a new token and opens the console. showConsole loads the page once, pushes
 * the token into localStorage after the first page finish, and installs a JS hook whose storage
 * writes come back through AdminBridge. A 429 reply with a retry time locks the form behind a
 * countdown, and a dialog runs the OTP password reset.
 */
package com.ralvolix.video.ui.admin

import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.ralvolix.video.R
import com.ralvolix.video.data.AdminApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Native admin. Logs in against the admin API; on success the token is kept in
 *  SharedPreferences and the web admin console is loaded into a WebView. The console's
 *  own localStorage token writes are mirrored back to the native side by a JS hook. */
class AdminFragment : Fragment() {

    /**
     * TOKEN_KEY is the localStorage key that both the injection script and the storage hook match.
     * On a 401 reply, one of the WRONG_PASSWORD_MSGS is picked at random.
     */
    companion object {
        private const val ADMIN_URL = "https://admin-console.example/admin"
        private const val TOKEN_KEY = "ralvolix_admin_token"
        private val WRONG_PASSWORD_MSGS = listOf(
            "Wrong password. What you want to do? lol 🤣😘😅",
            "Nope! Wrong password 🤣 The crowd is laughing at you.",
            "Incorrect! That password is as fake as a wrestling storyline 😅",
            "Wrong password! Want a hint? It is literally your password 😘",
            "Not even close 🤣 Try again before the referee counts you out!"
        )
    }

    private var loginPanel: LinearLayout? = null
    private var adminWebView: WebView? = null
    var password: EditText? = null
    var loginStatus: TextView? = null
    var btnLogin: Button? = null
    /**
     * Set just before loadUrl and cleared on the next onPageFinished, so the token is pushed only
     * after the first finished page of each load and not after the reload that follows.
     */
    private var pendingInjection = false
    private var showPassword = false
    /**
     * This is the countdown coroutine from startLockdown. While it is active, doLogin ignores
     * clicks.
     */
    private var lockJob: Job? = null

    private var rgbAnimator: ValueAnimator? = null
    /**
     * This stays null when the layout has no loginCard, and then animator updates do nothing.
     */
    private var rgbDrawable: RgbBorderDrawable? = null

    // Set when the bridge reports the token cleared. The next showConsole() then
    // reloads the console instead of keeping the current page.
    private var needsReload = false

    // File picker — Android hands the chosen video straight to the WebView so the
    // admin console can upload it.
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Registered in onCreate because the Activity Result API needs registration before the
     * fragment is started.
     */
    private lateinit var pickFileLauncher: ActivityResultLauncher<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is cleared before it is invoked, so a later chooser cannot reuse a spent
        // one. A cancelled pick gives a null uri, which is passed on as null to tell the WebView
        // that nothing was chosen.
        pickFileLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            val cb = fileChooserCallback
            fileChooserCallback = null
            cb?.onReceiveValue(uri?.let { arrayOf(it) })
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_admin, container, false)
        loginPanel = v.findViewById(R.id.loginPanel)
        adminWebView = v.findViewById(R.id.adminWebView)
        password = v.findViewById(R.id.adminPassword)
        loginStatus = v.findViewById(R.id.adminLoginStatus)
        btnLogin = v.findViewById(R.id.btnAdminLogin)

        btnLogin?.setOnClickListener { doLogin() }
        v.findViewById<TextView>(R.id.btnForgotPassword)?.setOnClickListener { showForgotDialog() }
        v.findViewById<View>(R.id.btnTogglePassword)?.setOnClickListener { view ->
            showPassword = !showPassword
            password?.inputType = if (showPassword)
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Changing inputType moves the cursor, so the selection is put back at the end of the
            // text. The toggle icon is dimmed to 0.6 while the password is hidden.
            password?.setSelection(password?.text?.length ?: 0)
            view.alpha = if (showPassword) 1f else 0.6f
        }
        val loginCard = v.findViewById<LinearLayout>(R.id.loginCard)
        if (loginCard != null) {
            // Both values are dp scaled by density. For example, at density 3 the drawable gets 6f
            // and 42f.
            val rd = RgbBorderDrawable(2f * resources.displayMetrics.density, 14f * resources.displayMetrics.density)
            loginCard.background = rd
            rgbDrawable = rd
        }

        // A stored token is confirmed with the server before the console opens; a rejected token
        // is wiped and login is shown. The check runs in the view lifecycle scope, so it ends with
        // the view. Until it returns, the panels keep their layout visibility.
        if (hasToken()) {
            viewLifecycleOwner.lifecycleScope.launch {
                val ok = withContext(Dispatchers.IO) { AdminApi.sessionValid(token()!!) }
                if (ok) showConsole() else { saveToken(null); showLogin() }
            }
        } else showLogin()
        return v
    }

    override fun onStart() {
        super.onStart()
        // The old animator is cancelled first so that repeated onStart calls never leave two
        // animators running.
        rgbAnimator?.cancel()
        // The animator sweeps 0 to 360 degrees every 3 seconds at a steady rate and repeats until
        // onStop.
        rgbAnimator = ValueAnimator.ofFloat(0f, 360f).apply {
            duration = 3000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { rgbDrawable?.setAngle(it.animatedValue as Float) }
            start()
        }
    }

    override fun onStop() {
        rgbAnimator?.cancel()
        rgbAnimator = null
        super.onStop()
    }

    override fun onDestroyView() {
        val wv = adminWebView
        if (wv != null) {
            (wv.parent as? ViewGroup)?.removeView(wv)
            wv.stopLoading(); wv.destroy()
        }
        adminWebView = null
        super.onDestroyView()
    }

    /**
     * The token lives under "token" in the private "admin" file. Putting null removes the entry,
     * and hasToken treats an empty string the same as a missing one.
     */
    private fun prefs(): SharedPreferences = requireContext().getSharedPreferences("admin", Context.MODE_PRIVATE)
    fun token(): String? = prefs().getString("token", null)
    private fun hasToken() = !token().isNullOrEmpty()
    private fun saveToken(t: String?) { prefs().edit().putString("token", t).apply() }

    private fun showLogin() {
        loginPanel?.visibility = View.VISIBLE; adminWebView?.visibility = View.GONE
    }

    private fun showConsole() {
        loginPanel?.visibility = View.GONE
        val wv = adminWebView ?: return
        wv.visibility = View.VISIBLE
        // Only reload when the token was wiped; if the console is still loaded,
        // leave it untouched.
        val alreadyLoaded = wv.url?.startsWith(ADMIN_URL) == true
        // The check only looks at the URL prefix, so any page under ADMIN_URL counts as loaded.
        if (alreadyLoaded && !needsReload) return
        needsReload = false

        // JavaScript and DOM storage must be on for the token injection and the storage hook to
        // work. Media may autoplay without a user gesture.
        wv.settings.javaScriptEnabled = true
        wv.settings.domStorageEnabled = true
        wv.settings.mediaPlaybackRequiresUserGesture = false
        wv.settings.cacheMode = WebSettings.LOAD_DEFAULT

        // Keeps the native token in sync whenever the console writes/clears its
        // localStorage.
        wv.addJavascriptInterface(AdminBridge(), "AndroidAdmin")
        // Bridge the console's file picker to the Android file picker.
        wv.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                // A chooser that is still pending gets null first, so the page's earlier request
                // is closed. Returning true tells the WebView that the app handles the pick.
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = filePathCallback
                pickFileLauncher.launch("video/*")
                return true
            }
        }
        wv.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // The hook is installed again on every page finish because each navigation gives a
                // fresh window. Its window flag stops it from wrapping the methods twice on the
                // same page.
                installBridgeHook(view)
                if (pendingInjection) {
                    pendingInjection = false
                    // Push our token into the console's localStorage and reload once
                    // so the page starts with it.
                    val tok = token() ?: return
                    // quote turns the token into a JS string literal with quotes and escapes. For
                    // example, ab"c becomes "ab\"c". The script returns early when the stored
                    // value already matches, so the reload cannot loop. Its setItem also passes
                    // through the hook, which echoes the same token to onTokenSet.
                    val q = JSONObject.quote(tok)
                    view.evaluateJavascript(
                        "(function(){ if (localStorage.getItem('$TOKEN_KEY') === $q) return;" +
                        " localStorage.setItem('$TOKEN_KEY', $q); location.reload(); })();", null)
                }
            }
        }
        pendingInjection = true
        wv.loadUrl(ADMIN_URL)
    }

    /** Wrap Storage.setItem/removeItem/clear to mirror the console's token writes to
     *  the native side via [AdminBridge]. Idempotent. */
    private fun installBridgeHook(view: WebView) {
        // Wrapping Storage.prototype covers every Storage object, but only writes to KEY reach the
        // bridge. clear reports only if the key was present, and try/catch keeps the page working
        // when the bridge is absent.
        val js = """
            (function () {
                if (window.__rkoAdminBridge) return;
                window.__rkoAdminBridge = true;
                var KEY = '$TOKEN_KEY';
                var origSet = Storage.prototype.setItem;
                var origRemove = Storage.prototype.removeItem;
                var origClear = Storage.prototype.clear;
                Storage.prototype.setItem = function (k, v) {
                    origSet.call(this, k, v);
                    if (k === KEY) { try { window.AndroidAdmin.onTokenSet(String(v)); } catch (e) {} }
                };
                Storage.prototype.removeItem = function (k) {
                    origRemove.call(this, k);
                    if (k === KEY) { try { window.AndroidAdmin.onTokenCleared(); } catch (e) {} }
                };
                Storage.prototype.clear = function () {
                    var had = this.getItem(KEY);
                    origClear.call(this);
                    if (had !== null) { try { window.AndroidAdmin.onTokenCleared(); } catch (e) {} }
                };
            })();
        """.trimIndent()
        view.evaluateJavascript(js, null)
    }

    /** Receives the console's token writes/clears and keeps the native token in sync. */
    private inner class AdminBridge {
        /**
         * JavascriptInterface methods run on a WebView background thread. An empty token is saved
         * as null, which removes it.
         */
        @JavascriptInterface
        fun onTokenSet(token: String) {
            saveToken(token.ifEmpty { null })
        }

        @JavascriptInterface
        fun onTokenCleared() {
            saveToken(null)
            // needsReload forces the next showConsole to reload even while the URL is still under
            // ADMIN_URL. The view change hops to the UI thread and is skipped once the fragment is
            // detached.
            needsReload = true
            requireActivity().runOnUiThread { if (isAdded) showLogin() }
        }
    }

    private fun doLogin() {
        // The username is fixed, so only the password comes from the form. An empty password is
        // rejected locally, and clicks during a lockdown do nothing.
        val un = "DEMO ADMIN"
        val pw = password?.text?.toString() ?: ""
        if (pw.isEmpty()) { loginStatus?.text = "Enter password"; return }
        if (lockJob?.isActive == true) return
        btnLogin?.isEnabled = false; loginStatus?.text = "Signing in…"
        viewLifecycleOwner.lifecycleScope.launch {
            val r = withContext(Dispatchers.IO) { AdminApi.login(un, pw) }
            // The button is enabled again before the branches run, and startLockdown disables it
            // once more.
            btnLogin?.isEnabled = true
            if (r.success && r.token != null) {
                saveToken(r.token)
                showConsole()
            } else if (r.httpCode == 429 && (r.retryAfterSec ?: 0) > 0) {
                startLockdown(r.retryAfterSec!!)
            } else if (r.httpCode == 401) {
                loginStatus?.text = WRONG_PASSWORD_MSGS.random()
            } else loginStatus?.text = r.error ?: "Login failed"
        }
    }

    private fun startLockdown(seconds: Int) {
        btnLogin?.isEnabled = false; password?.isEnabled = false
        // Any earlier countdown is cancelled so that two loops cannot overwrite the status text.
        lockJob?.cancel()
        lockJob = viewLifecycleOwner.lifecycleScope.launch {
            var remain = seconds
            while (remain > 0) {
                // The text is refreshed once per second. For example, 125 seconds shows 2:05, then
                // 2:04, down to 0:01, and then the form unlocks.
                loginStatus?.text = String.format("Too many failed attempts. Try again in %d:%02d", remain / 60, remain % 60)
                delay(1000); remain--
            }
            btnLogin?.isEnabled = true; password?.isEnabled = true
            loginStatus?.text = "You can try again now."
        }
    }

    /**
     * The reset runs in two steps: a successful OTP send reveals the code field, the new-password
     * field and the reset button, and hides the send button.
     */
    private fun showForgotDialog() {
        if (!isAdded) return
        val ctx = requireContext()
        val v = layoutInflater.inflate(R.layout.dialog_forgot_password, null)
        val status = v.findViewById<TextView>(R.id.forgotStatus)
        val otp = v.findViewById<EditText>(R.id.forgotOtp)
        val npw = v.findViewById<EditText>(R.id.forgotNewPassword)
        val btnSend = v.findViewById<Button>(R.id.btnSendOtp)
        val btnReset = v.findViewById<Button>(R.id.btnResetPassword)
        val dialog = AlertDialog.Builder(ctx).setTitle("Reset admin password").setView(v).setNegativeButton("Cancel", null).create()

        btnSend.setOnClickListener {
            btnSend.isEnabled = false; status.text = "Sending OTP…"
            viewLifecycleOwner.lifecycleScope.launch {
                val r = withContext(Dispatchers.IO) { AdminApi.sendOtp() }
                btnSend.isEnabled = true
                // The isAdded checks after the IO calls skip dialog updates once the fragment is
                // detached.
                if (!isAdded) return@launch
                if (r.success) {
                    status.text = "OTP sent to your admin email. Enter the code and a new password."
                    otp.visibility = View.VISIBLE; npw.visibility = View.VISIBLE
                    btnReset.visibility = View.VISIBLE; btnSend.visibility = View.GONE
                } else status.text = r.error ?: "Failed to send OTP"
            }
        }
        btnReset.setOnClickListener {
            val code = otp.text.toString().trim(); val np = npw.text.toString()
            // Only the length of the trimmed code is checked here: it must have exactly 6
            // characters, and the new password must not be empty.
            if (code.length != 6 || np.isEmpty()) { status.text = "Enter the 6-digit code and a new password"; return@setOnClickListener }
            btnReset.isEnabled = false; status.text = "Updating…"
            viewLifecycleOwner.lifecycleScope.launch {
                val r = withContext(Dispatchers.IO) { AdminApi.resetPassword(code, np) }
                if (!isAdded) return@launch
                // On success the dialog closes with a toast. On failure the reset button is
                // enabled again and the server's error is shown.
                if (r.success) { dialog.dismiss(); Toast.makeText(ctx, "Password updated — sign in with the new one", Toast.LENGTH_LONG).show() }
                else { btnReset.isEnabled = true; status.text = r.error ?: "Reset failed" }
            }
        }
        dialog.show()
    }
}
