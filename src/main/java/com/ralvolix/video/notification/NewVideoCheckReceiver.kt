package com.ralvolix.video.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Receives the periodic check tick and the reboot broadcast, then kicks off the one-shot
 * [NewVideoCheckWorker] and re-arms the schedule via [NewVideoNotifier.schedule].
 */
class NewVideoCheckReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored.
        when (intent.action) {
            NewVideoNotifier.ACTION_CHECK -> {
                runCheck(context)
                // Schedule the next tick right away.
                NewVideoNotifier.schedule(context)
            }
            Intent.ACTION_BOOT_COMPLETED -> {
                // On boot, re-arm the schedule first, then check.
                NewVideoNotifier.schedule(context)
                runCheck(context)
            }
        }
    }

    private fun runCheck(context: Context) {
        val request = OneTimeWorkRequest.Builder(NewVideoCheckWorker::class.java).build()
        // The unique name keeps at most one check queued or running. REPLACE cancels one already
        // in flight, so a slow check never delays a fresh tick.
        WorkManager.getInstance(context).enqueueUniqueWork(
            WORK_NAME,
            ExistingWorkPolicy.REPLACE, // a newer tick supersedes a stale one
            request
        )
    }

    private companion object {
        const val WORK_NAME = "new_video_check"
    }
}
