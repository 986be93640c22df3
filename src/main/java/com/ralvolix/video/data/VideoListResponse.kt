/*
 * Wraps a video list with a success flag and a separate total.
 */
package com.ralvolix.video.data

data class VideoListResponse(
    val success: Boolean = false,
    val videos: List<Video> = emptyList(),
    val total: Int = 0
)
