/*
 * Sends the device's push token to the server as a JSON body {"token": …} in a fire-and-forget
 * coroutine, so register returns at once and failures are swallowed.
 */
package com.ralvolix.video.notification

import android.content.Context
import com.ralvolix.video.data.ApiConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Registers the device push token with the server.
 */
object PushTokenRegistrar {

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope for later calls. The IO
     * dispatcher suits the blocking execute call.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Built on first use and reused for every later registration.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    fun register(context: Context, token: String) {
        if (token.isBlank()) return
        scope.launch {
            try {
                val body = JSONObject().put("token", token).toString()
                val request = Request.Builder()
                    .url(ApiConfig.pushRegisterUrl())
                    .post(body.toRequestBody("application/json".toMediaType()))
                    .build()
                // use closes the response and releases the connection. The status code is not
                // checked, so a server rejection goes unnoticed.
                client.newCall(request).execute().use { /* ignore response */ }
            } catch (_: Exception) {
                // Registration is best-effort.
            }
        }
    }
}
