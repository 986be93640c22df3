/*
 * Settings screen that shows whether the app may draw over other apps, offers a button to the
 * system page that grants it, and lists clickable contact entries for two owners. onCreateView
 * inflates the layout, binds the lateinit view fields and wires every click listener. onResume,
 * which the fragment lifecycle runs after onCreateView, reads those fields to refresh the overlay
 * status. Email entries go through openMail and Facebook entries through openBrowser, both fed
 * from the companion constants.
 */
package com.ralvolix.video.ui.settings

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.ralvolix.video.R

class SettingsFragment : Fragment() {
    /**
     * Bound in onCreateView; reading any of these before that runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var floatingStatus: TextView
    private lateinit var btnOverlayPermission: Button
    private lateinit var apiUrl: TextView
    private lateinit var siteOwnerEmail: TextView
    private lateinit var siteOwnerFacebook: TextView
    private lateinit var contentOwnerEmail: TextView
    private lateinit var contentOwnerFacebook: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_settings, container, false)
        floatingStatus = v.findViewById(R.id.floatingStatus)
        btnOverlayPermission = v.findViewById(R.id.btnOverlayPermission)
        apiUrl = v.findViewById(R.id.apiUrl)
        siteOwnerEmail = v.findViewById(R.id.siteOwnerEmail)
        siteOwnerFacebook = v.findViewById(R.id.siteOwnerFacebook)
        contentOwnerEmail = v.findViewById(R.id.contentOwnerEmail)
        contentOwnerFacebook = v.findViewById(R.id.contentOwnerFacebook)
        // Fixed text that matches the base address Downloads builds its download requests from.
        apiUrl.text = "https://video-worker.example"

        btnOverlayPermission.setOnClickListener {
            // The package: URI makes the system open this app's own overlay permission page rather
            // than the list of all apps.
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + requireContext().packageName)
            )
            startActivity(intent)
        }

        // Each label shows a constant and its listener passes that same constant on, so the text
        // and the target it opens stay in step.
        siteOwnerEmail.text = "Email: $SITE_OWNER_EMAIL"
        siteOwnerEmail.setOnClickListener { openMail(SITE_OWNER_EMAIL) }
        siteOwnerFacebook.text = "Facebook: $SITE_OWNER_FACEBOOK"
        siteOwnerFacebook.setOnClickListener { openBrowser(SITE_OWNER_FACEBOOK) }

        contentOwnerEmail.text = "Email: $CONTENT_OWNER_EMAIL"
        contentOwnerEmail.setOnClickListener { openMail(CONTENT_OWNER_EMAIL) }
        contentOwnerFacebook.text = "Facebook: $CONTENT_OWNER_FACEBOOK"
        contentOwnerFacebook.setOnClickListener { openBrowser(CONTENT_OWNER_FACEBOOK) }

        return v
    }

    override fun onResume() {
        super.onResume()
        // Rechecked on every resume, so after the user comes back from the system permission page
        // the label and button show the new state; once granted, the button is disabled.
        floatingStatus.text = if (Settings.canDrawOverlays(requireContext()))
            "Floating window: allowed" else "Floating window: not allowed"
        btnOverlayPermission.isEnabled = !Settings.canDrawOverlays(requireContext())
    }

    /**
     * ACTION_SENDTO with a mailto URI offers only mail apps. If no app handles the intent,
     * startActivity throws ActivityNotFoundException, and a toast says so.
     */
    private fun openMail(email: String) {
        try {
            startActivity(
                Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(requireContext(), "No mail app found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openBrowser(url: String) {
        // ACTION_VIEW with an https URI lets the system choose a browser or an app registered for
        // the link.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    companion object {
        private const val SITE_OWNER_EMAIL = "site.owner@mail.example"
        private const val SITE_OWNER_FACEBOOK = "https://www.facebook.com/share/siteowner/"
        private const val CONTENT_OWNER_EMAIL = "content.owner@mail.example"
        private const val CONTENT_OWNER_FACEBOOK = "https://www.facebook.com/share/contentowner/"
    }
}
