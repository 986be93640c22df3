/*
 * Queues a video download with the system DownloadManager and reports whether the request was
 * accepted. enqueue builds the file name from the video title through sanitizeFilename and saves
 * the file to the public Movies folder.
 */
package com.ralvolix.video.util

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.ralvolix.video.data.Video

object Downloads {
    fun enqueue(context: Context, video: Video): Boolean {
        // runCatching with getOrDefault turns any exception from building or enqueueing the
        // request into false; the return false inside is a non-local return from enqueue when the
        // download service is missing.
        return runCatching {
            val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
                ?: return false
            val safeTitle = sanitizeFilename(video.title).ifBlank { "video" }
            val request = DownloadManager.Request(Uri.parse("https://video-worker.example/api/download/${video.id}"))
                .setTitle(safeTitle)
                .setDescription("Downloading video")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(false)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES, "$safeTitle.mp4")
            dm.enqueue(request) >= 0L
        }.getOrDefault(false)
    }

    /**
     * Replaces each run of path-unsafe or control characters with a space, collapses whitespace
     * and trims, so "a/b: c" becomes "a b c"; a title made only of such characters ends blank and
     * enqueue falls back to "video.mp4".
     */
    private fun sanitizeFilename(name: String): String =
        name.replace(Regex("[\\\\/:*?\"<>|\\r\\n\\t]+"), " ")
            .replace(Regex("\\s+"), " ")
            .trim()
}
