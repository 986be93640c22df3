/*
 * Drives the main screen's browse flows against the local stub server under Robolectric: the home
 * list, pull to refresh, empty states, search, downloads and the settings tab. Each test calls
 * start, which lets the lazy Stub.url launch the server and point the app at it before the
 * activity is built, then waits for the first load to end. Tests that edit server data restore it
 * in a finally block with Stub.restart, because one server serves every test. The helpers read the
 * list through the adapter and force a layout pass before they look at row views.
 */
package com.ralvolix.video

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvolix.video.ui.common.VideoAdapter
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /**
     * Video ids as the home list shows them from the untouched stub data, newest upload first;
     * several tests compare against this order.
     */
    private val newest = listOf("v3", "v8", "v5", "v7", "v1", "v4", "v6", "v2")

    /**
     * Kept from start so a test can drive lifecycle steps later, as the settings test does with
     * pause and resume.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /**
     * Reading Stub.url starts the server once and sets the API property the app reads, so it must
     * come before the activity is built. After a tab switch the old fragment's refresh view may be
     * gone, so the second wait accepts a missing view as well as one that has stopped refreshing.
     */
    private fun start(tab: Int = R.id.nav_home): MainActivity {
        Stub.url
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get()
        waitFor { !refresh(a).isRefreshing }
        if (tab != R.id.nav_home) {
            a.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = tab
            // Commits the fragment swap now, so the wait below sees the new tab's views.
            a.supportFragmentManager.executePendingTransactions()
            waitFor { a.findViewById<SwipeRefreshLayout?>(R.id.refresh)?.isRefreshing != true }
        }
        return a
    }

    private fun refresh(a: MainActivity) = a.findViewById<SwipeRefreshLayout>(R.id.refresh)
    private fun empty(a: MainActivity) = a.findViewById<TextView>(R.id.emptyText)
    private fun recycler(a: MainActivity) = a.findViewById<RecyclerView>(R.id.recycler)
    /**
     * Reads ids from the adapter's data rather than from views, so it needs no layout; an empty
     * adapter gives an empty list.
     */
    private fun ids(a: MainActivity) = recycler(a).adapter!!.let { ad -> List(ad.itemCount) { (ad as VideoAdapter).getItem(it).id } }
    private fun row(a: MainActivity): View {
        val r = recycler(a)
        // Robolectric does not lay views out by itself; a fixed 480 by 4000 px pass creates view
        // holders so position 0 exists, and the !! fails when the list is empty.
        r.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        r.layout(0, 0, 480, 4000)
        return r.findViewHolderForAdapterPosition(0)!!.itemView
    }
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Calls the listener the layout keeps in its private mListener field, the same path a swipe
     * gesture takes, then waits for the reload to end.
     */
    private fun pull(a: MainActivity) {
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(refresh(a)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !refresh(a).isRefreshing }
    }

    /**
     * With wait false the call returns once the query is submitted, so a test can start another
     * search while this one is still loading.
     */
    private fun search(a: MainActivity, q: String, wait: Boolean = true) {
        a.findViewById<View>(R.id.searchBar).performClick()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Depth-first search of the dialog's view tree for its first EditText.
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        edit(d.window!!.decorView)!!.setText(q)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the tasks the click posted, so the search has started before any wait.
        shadowOf(Looper.getMainLooper()).idle()
        if (wait) waitFor { !refresh(a).isRefreshing }
    }

    /**
     * Inserts the video at the head of the videos array by text replacement, so it relies on the
     * exact spacing of "videos": [; the trailing comma joins it to the items already there.
     */
    private fun addVideo(id: String, title: String, category: String) = Stub.editData {
        val now = Instant.now()
        // The upload is 7230 s (2 h 30 s) old and the expiry 3 days 1 hour away, which the row is
        // expected to show as "2h ago" and "3d left".
        it.replaceFirst("\"videos\": [", """"videos": [{"id": "$id", "title": "$title", "category": "$category", "views": 7,
            "uploadDate": "${now.minusSeconds(7230)}", "expiryDate": "${now.plusSeconds(3 * 86400 + 3600)}"},""")
    }

    @Test
    fun homeListsNewestFirstAndPullReloads() {
        val a = start()
        assertEquals(newest, ids(a))
        assertEquals(View.GONE, empty(a).visibility)
        try {
            addVideo("n1", "Fresh Upload", "Tech")
            pull(a)
            assertEquals(listOf("n1") + newest, ids(a))
            val row = row(a)
            assertEquals("Fresh Upload", text(row, R.id.title))
            // The meta line joins category, view count and upload age.
            assertEquals("Tech · 7 views · 2h ago", text(row, R.id.meta))
            assertEquals("3d left", text(row, R.id.expiry))
        } finally {
            // Restores the original data for the tests that follow.
            Stub.restart()
        }
    }

    @Test
    fun homeShowsEmptyTextWhenServerHasNoneOrFails() {
        val a = start()
        try {
            // (?s) lets .* run across lines, so the whole multi-line array is replaced with an
            // empty one.
            Stub.editData { it.replace(Regex("(?s)\"videos\": \\[.*]"), "\"videos\": []") }
            pull(a)
            assertEquals(View.VISIBLE, empty(a).visibility)
            Stub.restart()
            pull(a)
            assertEquals(View.GONE, empty(a).visibility)
            // A body that is not JSON makes the load fail; the list is then expected to be cleared
            // and the empty text shown.
            Stub.editData { "{ not json" }
            pull(a)
            assertEquals(emptyList<String>(), ids(a))
            assertEquals(View.VISIBLE, empty(a).visibility)
        } finally {
            Stub.restart()
        }
    }

    @Test
    fun searchListsServerMatchesOrTheLatest() {
        val a = start(R.id.nav_search)
        // Surrounding spaces are expected to be trimmed; the next test gets the same two matches
        // for lowercase "tech".
        search(a, "  Tech ")
        assertEquals(listOf("v5", "v7"), ids(a))
        assertEquals(View.GONE, empty(a).visibility)
        search(a, "zzzz")
        assertEquals(emptyList<String>(), ids(a))
        assertEquals(View.VISIBLE, empty(a).visibility)
        assertEquals("No results", empty(a).text.toString())
        // A blank query falls back to the full newest-first list, and the empty text returns to
        // its no-videos wording.
        search(a, "   ")
        assertEquals(newest, ids(a))
        assertEquals("No videos yet", empty(a).text.toString())
    }

    @Test
    fun searchKeepsOnlyTheLatestQueryAndRefreshRerunsIt() {
        val a = start(R.id.nav_search)
        // The first query is left in flight; only the second one's results may end up in the list.
        search(a, "music", wait = false)
        search(a, "tech")
        assertEquals(listOf("v5", "v7"), ids(a))
        // A pull on the search tab reruns the last query instead of loading the latest list.
        pull(a)
        assertEquals(listOf("v5", "v7"), ids(a))
    }

    @Test
    fun downloadButtonEnqueuesTheVideo() {
        val a = start()
        // Position 0 holds v3, the newest video.
        row(a).findViewById<View>(R.id.btnDownload).performClick()
        val dm = shadowOf(a.getSystemService(DownloadManager::class.java))
        assertEquals(1, dm.requestCount)
        val req = shadowOf(dm.getRequest(0))
        assertTrue(req.uri.toString().endsWith("/api/download/v3"))
        assertEquals("Download started", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadNamesTheFileAfterTheSanitizedTitle() {
        val a = start(R.id.nav_search)
        search(a, "derby")
        row(a).findViewById<View>(R.id.btnDownload).performClick()
        val req = shadowOf(shadowOf(a.getSystemService(DownloadManager::class.java)).getRequest(0))
        assertEquals("Derby Highlights Late Winner", req.title.toString())
        // Both the download title and the file name in the destination are derived from the
        // video's title.
        assertTrue(req.destination.toString().endsWith("/Derby Highlights Late Winner.mp4"))
    }

    @Test
    fun settingsShowsOverlayStatusApiAndOpensLinks() {
        val a = start(R.id.nav_settings)
        val status = a.findViewById<TextView>(R.id.floatingStatus)
        val button = a.findViewById<View>(R.id.btnOverlayPermission)
        // Overlay permission has not been granted yet, so the status reads not allowed and the
        // button stays enabled.
        assertEquals("Floating window: not allowed", status.text.toString())
        assertTrue(button.isEnabled)
        assertEquals("https://video-worker.example", text(a.window.decorView, R.id.apiUrl))

        val app = shadowOf(a.application)
        // Clicks the view and takes the intent it started; nextStartedActivity is null when
        // nothing was started.
        fun tap(id: Int): Intent { a.findViewById<View>(id).performClick(); return app.nextStartedActivity }
        val overlay = tap(R.id.btnOverlayPermission)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.action)
        assertEquals(Uri.parse("package:com.ralvolix.video"), overlay.data)
        // Each contact view is expected to start an intent with its own action and URI.
        for ((id, action, uri) in listOf(
            Triple(R.id.siteOwnerEmail, Intent.ACTION_SENDTO, "mailto:site.owner@mail.example"),
            Triple(R.id.siteOwnerFacebook, Intent.ACTION_VIEW, "https://www.facebook.com/share/siteowner/"),
            Triple(R.id.contentOwnerEmail, Intent.ACTION_SENDTO, "mailto:content.owner@mail.example"),
            Triple(R.id.contentOwnerFacebook, Intent.ACTION_VIEW, "https://www.facebook.com/share/contentowner/")
        )) {
            val i = tap(id)
            assertEquals(action, i.action)
            assertEquals(uri, i.dataString)
        }
        // From here Robolectric throws ActivityNotFoundException for intents that no activity
        // handles, so the mail tap takes the error path and shows a toast.
        app.checkActivities(true)
        a.findViewById<View>(R.id.siteOwnerEmail).performClick()
        assertEquals("No mail app found", ShadowToast.getTextOfLatestToast())

        ShadowSettings.setCanDrawOverlays(true)
        // The settings screen is expected to re-read the permission on resume, switching the
        // status to allowed and disabling the button.
        controller.pause().resume()
        assertEquals("Floating window: allowed", status.text.toString())
        assertFalse(button.isEnabled)
    }
}
