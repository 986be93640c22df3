package com.ralvolix.video.data

/**
 * Where the video server is. The JVM system property "ralvolix.api" points the app at another server,
 * such as the stubs/ server on this machine.
 */
object ApiConfig {
    private const val DEFAULT_BASE_URL = "https://video-worker.example"

    val baseUrl: String get() = System.getProperty("ralvolix.api") ?: DEFAULT_BASE_URL

    fun thumbUrl(id: String): String = "$baseUrl/api/thumbnail/$id"

    fun pushRegisterUrl(): String = "$baseUrl/api/push/register"
}

/** The video's own thumbnail, else the server's thumbnail for its id. */
fun Video.thumbnailUrl(): String = thumbnail.ifBlank { ApiConfig.thumbUrl(id) }
