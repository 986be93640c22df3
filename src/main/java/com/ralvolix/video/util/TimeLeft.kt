/*
 * Turns timestamp strings into epoch milliseconds and into short relative labels for upload age
 * and time to expiry. Both formatters go through parseIso, and its 0L result on unparseable input
 * makes each of them return an empty string.
 */
package com.ralvolix.video.util

import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeLeft {
    fun parseIso(dateStr: String): Long {
        return try {
            Instant.parse(dateStr).toEpochMilli()
        } catch (e: Exception) {
            // Fall back to progressively shorter local date formats
            val clean = dateStr.replace("Z", "").replace("T", " ")
            // These formats read the cleaned text in the device's default time zone, so a stripped
            // Z no longer means UTC; the first format that parses wins, and 0L means none did.
            runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).parse(clean) }.getOrNull()?.time
                ?: runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(clean) }.getOrNull()?.time
                ?: runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(clean) }.getOrNull()?.time
                ?: runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(clean) }.getOrNull()?.time
                ?: 0L
        }
    }

    fun formatUpload(dateStr: String): String {
        val ts = parseIso(dateStr)
        if (ts == 0L) return ""
        val diff = System.currentTimeMillis() - ts
        val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)
        return when {
            // A timestamp in the future gives a negative diff, which also lands here as "just
            // now".
            minutes < 1 -> "just now"
            minutes < 60 -> "${minutes}m ago"
            // Conversions truncate, so 90 minutes reads "1h ago"; from 10080 minutes (one week)
            // on, the label switches to an absolute month and day.
            minutes < 1440 -> "${TimeUnit.MINUTES.toHours(minutes)}h ago"
            minutes < 10080 -> "${TimeUnit.MINUTES.toDays(minutes)}d ago"
            else -> {
                val fmt = SimpleDateFormat("MMM d", Locale.US)
                fmt.format(Date(ts))
            }
        }
    }

    fun untilExpiry(dateStr: String): String {
        val ts = parseIso(dateStr)
        if (ts == 0L) return ""
        val diff = ts - System.currentTimeMillis()
        if (diff <= 0) return "expiring soon"
        val hours = TimeUnit.MILLISECONDS.toHours(diff)
        return when {
            // Under a day the time left is shown in minutes, so 5 hours reads "300m left"; from 24
            // hours on whole days truncate, so 47 hours reads "1d left".
            hours < 24 -> "${TimeUnit.MILLISECONDS.toMinutes(diff)}m left"
            else -> "${hours / 24}d left"
        }
    }
}
