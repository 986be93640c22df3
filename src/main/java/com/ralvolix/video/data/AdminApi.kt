/*
 * Talks to the server's admin endpoints with OkHttp, sending JSON bodies and reading JSON replies.
 * Every public call catches failures and turns them into a result object instead of throwing, so
 * callers only inspect fields. The base URL is read from ApiConfig on each request, so a changed
 * setting applies to the next call.
 */
package com.ralvolix.video.data

import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject

/** Blocking calls to the server's admin API; callers run them off the main thread. */
object AdminApi {

    /**
     * httpCode stays 0 when no response arrived; retryAfterSec is set only when the Retry-After
     * header is a whole number of seconds.
     */
    data class LoginResult(
        val success: Boolean,
        val token: String? = null,
        val httpCode: Int = 0,
        val retryAfterSec: Int? = null,
        val error: String? = null
    )

    data class Result(val success: Boolean, val error: String? = null)

    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** False when the server rejects the token or cannot be reached. */
    fun sessionValid(token: String): Boolean = runCatching {
        val request = Request.Builder().url(url("session")).header("Authorization", "Bearer $token").build()
        client.newCall(request).execute().use { it.isSuccessful }
    }.getOrDefault(false)

    fun login(username: String, password: String): LoginResult = try {
        post("login", JSONObject().put("username", username).put("password", password)).use { r ->
            val body = json(r)
            // Success needs both a 2xx status and "success": true in the body; an empty token or
            // error string becomes null.
            LoginResult(
                success = r.isSuccessful && body.optBoolean("success"),
                token = body.optString("token").ifEmpty { null },
                httpCode = r.code,
                retryAfterSec = r.header("Retry-After")?.toIntOrNull(),
                error = body.optString("error").ifEmpty { null }
            )
        }
    } catch (e: Exception) {
        LoginResult(false, error = "Network error: ${e.message}")
    }

    /** Asks the server to mail a one-time code to the admin. */
    fun sendOtp(): Result = call("otp", JSONObject())

    fun resetPassword(code: String, newPassword: String): Result =
        call("reset", JSONObject().put("code", code).put("newPassword", newPassword))

    /**
     * Shared by sendOtp and resetPassword; use() closes the response once its body has been read.
     */
    private fun call(path: String, body: JSONObject): Result = try {
        post(path, body).use { r ->
            val json = json(r)
            Result(r.isSuccessful && json.optBoolean("success"), json.optString("error").ifEmpty { null })
        }
    } catch (e: Exception) {
        Result(false, "Network error: ${e.message}")
    }

    private fun url(path: String) = "${ApiConfig.baseUrl}/api/admin/$path"

    private fun post(path: String, body: JSONObject): Response = client.newCall(
        Request.Builder().url(url(path)).post(body.toString().toRequestBody("application/json".toMediaType())).build()
    ).execute()

    /**
     * An empty or non-JSON body yields an empty object, whose optBoolean("success") is false, so
     * such replies count as failures.
     */
    private fun json(r: Response): JSONObject = runCatching { JSONObject(r.body?.string().orEmpty()) }.getOrDefault(JSONObject())
}
