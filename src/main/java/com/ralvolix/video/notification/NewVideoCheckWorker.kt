/*
 * WorkManager job that NewVideoCheckReceiver enqueues as unique work on each check tick and after
 * boot.
 */
package com.ralvolix.video.notification

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** Runs one [NewVideoNotifier.checkForNewVideos]; any failure asks WorkManager to retry. */
class NewVideoCheckWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = runCatching {
        NewVideoNotifier.checkForNewVideos(applicationContext)
        // Reached only when the check returns without throwing.
        Result.success()
    }.getOrElse { Result.retry() }
}
