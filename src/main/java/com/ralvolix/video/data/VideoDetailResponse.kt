/*
 * Wraps one optional video, its related videos and a success flag.
 */
package com.ralvolix.video.data

data class VideoDetailResponse(
    val success: Boolean = false,
    val video: Video? = null,
    val related: List<Video> = emptyList()
)
