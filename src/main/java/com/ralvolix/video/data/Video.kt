/*
 * Holds one video's metadata as an immutable value; only id is required, and every other field
 * defaults to empty, zero, or General.
 */
package com.ralvolix.video.data

data class Video(
    val id: String,
    val title: String = "",
    val description: String = "",
    val category: String = "General",
    val tags: List<String> = emptyList(),
    val uploadDate: String = "",
    val expiryDate: String = "",
    val timeLeftMs: Long = 0,
    val fileSize: Long = 0,
    val duration: Long = 0,
    val thumbnail: String = "",
    val views: Long = 0,
    val url: String = ""
)
