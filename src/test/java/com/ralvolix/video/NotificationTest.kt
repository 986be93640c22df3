/*
 * Checks both routes by which new uploads become notifications: the periodic check that
 * NewVideoCheckReceiver queues as unique work on boot or alarm, and Firebase pushes handled by
 * MyFirebaseMessagingService. Both share a marker, the last seen upload date kept in the app's
 * preferences, which the tests read after each step. Server data is edited through Stub.editData
 * and restored with Stub.restart; work and push delivery run off the main thread, so the waits
 * allow 30 seconds.
 */
package com.ralvolix.video

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.messaging.RemoteMessage
import com.ralvolix.video.notification.MyFirebaseMessagingService
import com.ralvolix.video.notification.NewVideoCheckReceiver
import com.ralvolix.video.ui.player.VideoPlayerActivity
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.concurrent.thread
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * Notifications posted so far, as Robolectric's NotificationManager shadow records them.
     */
    private val ctx = RuntimeEnvironment.getApplication()
    private val shown get() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
    private val marker get() = ctx.getSharedPreferences("ralvolix_prefs", Context.MODE_PRIVATE)
        .getString("last_seen_video_date", null)

    @Before
    fun setUp() {
        // Starts the stub server and sets the API property before any code under test reads it.
        Stub.url
    }

    /**
     * Formats an upload time the given number of minutes ago in UTC with milliseconds, the same
     * shape as the marker value the boot test expects.
     */
    private fun ago(minutes: Long) = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        .withZone(ZoneOffset.UTC).format(Instant.now().minusSeconds(minutes * 60))

    /**
     * Appends each (id, title, uploadDate) to the videos array; a non-null pushed id is stored as
     * lastPushedId, which the check is expected to leave un-notified.
     */
    private fun addVideos(pushed: String?, vararg videos: Triple<String, String, String>) = Stub.editData {
        val json = JSONObject(it)
        for ((id, title, date) in videos) {
            json.getJSONArray("videos").put(JSONObject().put("id", id).put("title", title).put("uploadDate", date))
        }
        if (pushed != null) json.put("lastPushedId", pushed)
        json.toString()
    }

    /**
     * The unique work keeps records of finished runs, so ids seen before the broadcast are
     * excluded and only a new run that succeeded ends the wait.
     */
    private fun deliver(intent: Intent) {
        val works = { WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("new_video_check").get() }
        val before = works().map { it.id }
        NewVideoCheckReceiver().onReceive(ctx, intent)
        waitFor(30) { works().any { it.id !in before && it.state == WorkInfo.State.SUCCEEDED } }
    }

    @Test
    fun bootAndAlarmChecksStoreMarkerThenNotifyRecentNewUploadsUnlessPushed() {
        // SynchronousExecutor runs queued workers on the calling thread instead of a background
        // pool.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        val alarms = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        try {
            // The first check after boot only records the newest upload as the marker and posts
            // nothing.
            deliver(Intent(Intent.ACTION_BOOT_COMPLETED))
            assertEquals("2026-12-15T07:45:00.000Z", marker)
            assertTrue(shown.isEmpty())

            val fresh = Triple("n1", "Fresh upload", ago(5))
            // Two uploads 5 and 10 minutes old and one 13 hours old; only the two recent ones are
            // expected to be notified.
            addVideos(null, fresh, Triple("n2", "Also fresh", ago(10)), Triple("n3", "Too old", ago(13 * 60)))
            // The boot check is expected to have scheduled an alarm back to the receiver; its
            // saved intent is replayed as if the alarm fired.
            val alarm = shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent
            assertEquals(NewVideoCheckReceiver::class.java.name, alarm.component?.className)
            deliver(alarm)
            assertEquals(setOf("Fresh upload", "Also fresh"), shown.map { shadowOf(it).contentTitle }.toSet())
            val first = shown.first { shadowOf(it).contentTitle == "Fresh upload" }
            assertEquals("ralvolix_new_videos", first.channelId)
            // Tapping the notification opens the player screen for that video id.
            val open = shadowOf(first.contentIntent).savedIntent
            assertEquals(VideoPlayerActivity::class.java.name, open.component?.className)
            assertEquals("n1", open.getStringExtra("videoId"))
            // The marker moves to the newest upload date seen.
            assertEquals(fresh.third, marker)

            val pushed = Triple("n4", "Already pushed", ago(2))
            // n4 is newer than the marker but listed as already pushed, so no notification is
            // added, yet the marker still moves to its date and an alarm stays scheduled.
            addVideos("n4", pushed)
            deliver(shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent)
            assertEquals(2, shown.size)
            assertEquals(pushed.third, marker)
            assertTrue(alarms.scheduledAlarms.isNotEmpty())
        } finally {
            // Restores the data and tears down the test WorkManager so later tests start fresh.
            Stub.restart()
            WorkManagerTestInitHelper.closeWorkDatabase()
            WorkManagerImpl.setDelegate(null)
        }
    }

    /** Delivers [data] as Firebase does: on a background thread, to a new service, which it stops once onMessageReceived returns. */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().apply {
            val message = RemoteMessage.Builder("x@fcm.googleapis.com").apply { data.forEach { addData(it.first, it.second) } }.build()
            val delivery = thread { get().onMessageReceived(message) }
            waitFor(30) { !delivery.isAlive }
        }.destroy()

    @Test
    fun newVideoPushShowsNotificationAndMovesMarkerOnlyForward() {
        val date = ago(1)
        // Of these four pushes only the last is a new_video with both id and title; the other
        // three are expected to show nothing.
        push("type" to "other", "id" to "p0", "title" to "Other type")
        push("type" to "new_video", "title" to "No id")
        push("type" to "new_video", "id" to "p0")
        push("type" to "new_video", "id" to "p1", "title" to "Pushed", "uploadDate" to date)
        // Each push runs on its own thread, so the marker is polled until it reaches the pushed
        // date.
        waitFor(30) { marker == date }
        assertEquals(listOf("Pushed"), shown.map { shadowOf(it).contentTitle })

        // An upload an hour old still posts a notification, but the marker, already at a later
        // date, stays where it is.
        push("type" to "new_video", "id" to "p2", "title" to "Older", "uploadDate" to ago(60))
        waitFor(30) { shown.size == 2 }
        assertEquals(date, marker)
    }

    @Test
    fun newPushTokenIsRegisteredWithServer() {
        // Counts earlier server output so only lines printed after this call are searched.
        val seen = Stub.output.size
        try {
            // The service is expected to send the token to the server, which prints it; the wait
            // looks for that line.
            Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("some-token")
            waitFor(30) { "push token registered: some-token" in Stub.output.drop(seen) }
        } finally {
            Stub.restart()
        }
    }
}
