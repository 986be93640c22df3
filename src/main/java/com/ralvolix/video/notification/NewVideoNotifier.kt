/*
 * Polls the server's latest videos on an alarm and posts a local notification for each upload that
 * is both newer than a stored date marker and released within the last 12 hours. schedule arms a
 * one-shot alarm that broadcasts ACTION_CHECK to NewVideoCheckReceiver. checkForNewVideos compares
 * the fetched list against the marker kept in shared preferences and calls notifyNewVideo, which
 * builds a tap-to-play notification with an optional thumbnail. recordSeen moves the same marker
 * forward from elsewhere, so uploads already seen are not announced. The marker is compared as a
 * plain string, so upload dates must sort lexically in time order.
 */
package com.ralvolix.video.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.ralvolix.video.R
import com.ralvolix.video.data.ApiClient
import com.ralvolix.video.data.ApiConfig
import com.ralvolix.video.data.thumbnailUrl
import com.ralvolix.video.ui.player.VideoPlayerActivity
import com.ralvolix.video.util.TimeLeft
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Detects brand new uploads (video released within the last 12h) and shows a
 * local notification. Tapping opens the player directly.
 */
object NewVideoNotifier {

    /** "New" only if released within this window. */
    private const val NEW_WINDOW_MS = 12 * 60 * 60 * 1000L
    private const val CHECK_INTERVAL_MS = 6L * 60 * 60 * 1000 // check every 6h
    private const val PREFS = "ralvolix_prefs"
    private const val KEY_LAST_DATE = "last_seen_video_date"
    /**
     * Notification ids are this base plus a 0..999 value taken from the video id's hash, so two
     * videos whose hashes share the same remainder reuse one notification slot.
     */
    private const val NOTIFICATION_ID_BASE = 2000
    private const val ALARM_REQUEST_CODE = 100
    const val ACTION_CHECK = "com.ralvolix.video.action.CHECK_NEW_VIDEOS"

    /**
     * Arms a single alarm six hours ahead rather than a repeating one. The fixed request code and
     * FLAG_UPDATE_CURRENT make repeated calls replace the existing alarm instead of stacking new
     * ones.
     */
    fun schedule(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, NewVideoCheckReceiver::class.java).setAction(ACTION_CHECK)
        val pending = PendingIntent.getBroadcast(
            context,
            ALARM_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val triggerAt = System.currentTimeMillis() + CHECK_INTERVAL_MS
        try {
            // setAndAllowWhileIdle can fire during Doze; plain set is the fallback if the platform
            // throws SecurityException.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pending)
        } catch (e: SecurityException) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, pending)
        }
    }

    /**
     * Relies on the first entry of the "latest" list being the newest upload. A network failure or
     * an empty list returns early and leaves the marker unchanged.
     */
    suspend fun checkForNewVideos(context: Context) {
        val videos = try {
            ApiClient.api.listVideos(sort = "latest", limit = 20).videos
        } catch (_: Throwable) {
            return
        }
        if (videos.isEmpty()) return

        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val lastDate = prefs.getString(KEY_LAST_DATE, null)
        val newestVideo = videos.first()

        // On the first run it only records the newest date and posts nothing, so a fresh install
        // does not announce the existing backlog.
        if (lastDate == null) {
            prefs.edit().putString(KEY_LAST_DATE, newestVideo.uploadDate).apply()
            return
        }

        // If the server already pushed the newest video, only advance the marker.
        val alreadyPushed = try {
            // A failed lookup counts as not pushed, so the local notification still goes out.
            ApiClient.api.lastPushed().last?.id == newestVideo.id
        } catch (_: Throwable) {
            false
        }
        if (alreadyPushed) {
            prefs.edit().putString(KEY_LAST_DATE, newestVideo.uploadDate).apply()
            return
        }

        // New since last seen AND within the 12h new-video window.
        val newer = videos.filter { it.uploadDate > lastDate && isRecent(it.uploadDate) }
        // Returning here leaves the marker unchanged. For example, an upload newer than the marker
        // but 20h old is filtered out, and it is checked again on every later run.
        if (newer.isEmpty()) return

        for (video in newer) {
            notifyNewVideo(context, video.id, video.title, video.thumbnailUrl())
        }
        // The marker is advanced only after notifying, so the next run skips these videos.
        prefs.edit().putString(KEY_LAST_DATE, newestVideo.uploadDate).apply()
    }

    /** Record a newly seen video so we don't re-notify it (e.g. when app is open). */
    fun recordSeen(context: Context, uploadDate: String) {
        // The marker only ever moves forward. Blank dates are ignored, so they can never overwrite
        // a real value.
        if (uploadDate.isBlank()) return
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val current = prefs.getString(KEY_LAST_DATE, null)
        if (current == null || uploadDate > current) {
            prefs.edit().putString(KEY_LAST_DATE, uploadDate).apply()
        }
    }

    /**
     * Non-bitmap drawables are rasterized at their intrinsic size. Any exception, including
     * createBitmap rejecting a non-positive size, yields null, and the notification then has no
     * large icon.
     */
    fun appIcon(context: Context): Bitmap? = try {
        val drawable = context.packageManager.getApplicationIcon(context.packageName)
        if (drawable is BitmapDrawable) drawable.bitmap
        else {
            val bitmap = Bitmap.createBitmap(
                drawable.intrinsicWidth, drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888,
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            drawable.draw(canvas)
            bitmap
        }
    } catch (_: Exception) { null }

    /**
     * Blocks an IO thread for up to 15 seconds. Any failure returns null, and the notification
     * falls back to the plain style without a picture.
     */
    private suspend fun loadThumbnail(context: Context, url: String): Bitmap? =
        withContext(Dispatchers.IO) {
            try {
                Glide.with(context).asBitmap().load(url)
                    .timeout(15_000)
                    .submit()
                    .get(15, TimeUnit.SECONDS)
            } catch (_: Throwable) { null }
        }

    /** Shows a new-video notification. */
    suspend fun notifyNewVideo(context: Context, id: String, title: String, thumbUrl: String) {
        if (id.isBlank() || title.isBlank()) return
        val intent = Intent(context, VideoPlayerActivity::class.java)
            .putExtra("videoId", id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Clearing the sign bit keeps the request code non-negative. A distinct code per video
        // keeps separate PendingIntents, so each notification opens its own video;
        // FLAG_UPDATE_CURRENT refreshes the extras when the same id is posted again.
        val requestCode = id.hashCode() and 0x7FFFFFFF
        val pending = PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )

        val appIcon = appIcon(context)
        // A blank URL falls back to the URL built from the id.
        val url = thumbUrl.ifBlank { ApiConfig.thumbUrl(id) }
        val bitmap = loadThumbnail(context, url)

        val builder = NotificationCompat.Builder(
            context,
            "ralvolix_new_videos",
        )
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText("New video uploaded")
            .setContentIntent(pending)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        if (appIcon != null) builder.setLargeIcon(appIcon)

        if (bitmap != null) {
            builder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .bigLargeIcon(appIcon)
                    .setSummaryText("New video uploaded"),
            )
        }

        try {
            // For example, a request code of 123456789 gives 789, so the notification id is 2789.
            NotificationManagerCompat.from(context).notify(
                NOTIFICATION_ID_BASE + requestCode.mod(1000),
                builder.build(),
            )
        } catch (_: Exception) { /* no permission */ }
    }

    /**
     * A parse result of 0 is treated as unparseable and never recent. Timestamps in the future
     * give a negative difference and do count as recent.
     */
    private fun isRecent(uploadDate: String): Boolean {
        val ts = TimeLeft.parseIso(uploadDate)
        return ts != 0L && System.currentTimeMillis() - ts <= NEW_WINDOW_MS
    }
}
