/*
 * Launches MainActivity once against the stub server and checks what start-up sets up: the home
 * tab with a loaded list, a fragment swap for each bottom-navigation item, the new-video
 * notification channel, a scheduled alarm for the periodic check and a request for the
 * notification permission. Each tab switch is awaited by polling the fragment in the container
 * until it has the expected type.
 */
package com.ralvolix.video

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvolix.video.ui.admin.AdminFragment
import com.ralvolix.video.ui.home.HomeFragment
import com.ralvolix.video.ui.search.SearchFragment
import com.ralvolix.video.ui.settings.SettingsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startShowsHomeSwapsTabsAndArmsNotifications() {
        // Starts the stub server before the activity loads its list.
        Stub.url
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val current = { activity.supportFragmentManager.findFragmentById(R.id.container) }
        assertTrue(current() is HomeFragment)
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        waitFor { (recycler.adapter?.itemCount ?: 0) > 0 }

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNav)
        // The loop ends back on home, so returning to the first tab is checked too.
        for ((item, type) in listOf(
            R.id.nav_search to SearchFragment::class.java, R.id.nav_settings to SettingsFragment::class.java,
            R.id.nav_admin to AdminFragment::class.java, R.id.nav_home to HomeFragment::class.java
        )) {
            nav.selectedItemId = item
            waitFor { type.isInstance(current()) }
        }

        val channel = activity.getSystemService(NotificationManager::class.java).getNotificationChannel("ralvolix_new_videos")
        // The channel's name comes from the notification_channel string resource.
        assertEquals(activity.getString(R.string.notification_channel), channel.name)
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertNotNull(alarms.nextScheduledAlarm)
        // The notification permission must be the only one in the last request.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    }
}
