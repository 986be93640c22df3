package com.ralvolix.video.player

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.ralvolix.video.data.Video

/** The one player that the player screen, the floating window and the full-screen player share. */
object PlayerManager {
    private val SPEEDS = listOf(1f, 1.25f, 1.5f, 2f, 0.5f, 0.75f)

    private var player: ExoPlayer? = null

    var currentVideo: Video? = null
        private set

    var muted = false
        private set

    fun getPlayer(context: Context): ExoPlayer =
        player ?: ExoPlayer.Builder(context.applicationContext).build().also {
            it.volume = if (muted) 0f else 1f
            player = it
        }

    /** Plays [video] from its url; the video already loaded keeps its position. */
    fun play(context: Context, video: Video) {
        val p = getPlayer(context)
        if (currentVideo?.id != video.id) p.setMediaItem(MediaItem.fromUri(video.url))
        if (p.playbackState == Player.STATE_IDLE) p.prepare()
        currentVideo = video
        p.playWhenReady = true
    }

    fun seekTo(ms: Long) {
        player?.seekTo(ms.coerceAtLeast(0L))
    }

    fun currentPosition(): Long = player?.currentPosition ?: 0L

    fun togglePlayPause() {
        player?.let { it.playWhenReady = !it.playWhenReady }
    }

    fun playWhenReady(): Boolean = player?.playWhenReady == true

    fun toggleMute() {
        muted = !muted
        player?.volume = if (muted) 0f else 1f
    }

    /** Moves to the next playback speed and returns its label, e.g. "1.5x". */
    fun cycleSpeed(): String {
        val p = player ?: return "1x"
        val next = SPEEDS[(SPEEDS.indexOf(p.playbackParameters.speed) + 1) % SPEEDS.size]
        p.setPlaybackSpeed(next)
        return (if (next % 1f == 0f) next.toInt().toString() else next.toString()) + "x"
    }

    fun stop() {
        player?.stop()
        player?.clearMediaItems()
        currentVideo = null
    }
}
