package com.ralvolix.video

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.work.Configuration

/**
 * Creates the channel that new-video notifications are posted to, and gives WorkManager its
 * configuration so that it starts on first use (there is no manifest merger to add its initializer).
 */
class VideoApp : Application(), Configuration.Provider {

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel(
                "ralvolix_new_videos",
                getString(R.string.notification_channel),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
    }
}
