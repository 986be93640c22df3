package com.ralvolix.video.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ralvolix.video.data.ApiConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Handles FCM "new_video" data messages for brand-new uploads. We show the notification ourselves and
 * record the upload as seen.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * SupervisorJob keeps one failed message from cancelling the scope for later messages;
     * onDestroy cancels whatever is still pending.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // Messages of any other type, or missing id or title, are dropped without notifying.
        if (data["type"] != "new_video") return

        val id = data["id"] ?: return
        val title = data["title"] ?: return
        // A missing or blank thumbnail falls back to the URL built from id.
        val thumbUrl = data["thumbnail"].orEmpty().ifBlank { ApiConfig.thumbUrl(id) }
        // May be empty; it is recorded as is.
        val uploadDate = data["uploadDate"].orEmpty()

        // Firebase calls this on a background thread and stops the service once it returns, so
        // the notification is shown before returning.
        runBlocking(scope.coroutineContext) {
            withContext(Dispatchers.Main) {
                NewVideoNotifier.notifyNewVideo(applicationContext, id, title, thumbUrl)
                NewVideoNotifier.recordSeen(applicationContext, uploadDate)
            }
        }
    }

    override fun onNewToken(token: String) {
        PushTokenRegistrar.register(applicationContext, token)
    }
}
