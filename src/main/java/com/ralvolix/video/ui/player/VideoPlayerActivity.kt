/*
 * Shows one video: it attaches the shared player from PlayerManager to its view, fetches the video
 * by id in a lifecycle coroutine and then plays it. A button can move playback into the floating
 * window instead, and whether that happened decides if leaving the screen stops the player.
 */
package com.ralvolix.video.ui.player

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.ui.PlayerView
import com.ralvolix.video.R
import com.ralvolix.video.data.ApiClient
import com.ralvolix.video.data.Video
import com.ralvolix.video.player.FloatingPlayerService
import com.ralvolix.video.player.FloatingResult
import com.ralvolix.video.player.PlayerManager
import kotlinx.coroutines.launch

/** Plays the video named by the extra "videoId", fetched from the server, through [PlayerManager]. */
class VideoPlayerActivity : ComponentActivity() {

    private lateinit var playerView: PlayerView
    private var video: Video? = null
    /**
     * Set only when the floating window started with this video; onDestroy then leaves playback
     * running.
     */
    private var handedToFloating = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        playerView = findViewById(R.id.playerView)
        val title = findViewById<TextView>(R.id.videoTitle)
        val btnSpeed = findViewById<TextView>(R.id.btnSpeed)
        playerView.player = PlayerManager.getPlayer(this)

        findViewById<View>(R.id.btnClose).setOnClickListener { finish() }
        btnSpeed.setOnClickListener { btnSpeed.text = PlayerManager.cycleSpeed() }
        findViewById<View>(R.id.btnFloat).setOnClickListener {
            // Until the fetch has succeeded there is no video, and the button does nothing.
            val v = video ?: return@setOnClickListener
            when (FloatingPlayerService.launchVideo(this, v)) {
                FloatingResult.Started -> { handedToFloating = true; finish() }
                FloatingResult.PermissionMissing -> FloatingPlayerService.requestOverlayPermission(this)
                FloatingResult.Failed -> Toast.makeText(this, "Floating player unavailable", Toast.LENGTH_SHORT).show()
            }
        }

        // A missing extra becomes an empty id, which is still requested from the server.
        val id = intent.getStringExtra("videoId").orEmpty()
        lifecycleScope.launch {
            // Any failure leaves the screen with a message and nothing playing.
            val v = runCatching { ApiClient.api.getVideo(id) }.getOrNull()?.video
            if (v == null) {
                title.text = "Video unavailable"
                return@launch
            }
            video = v
            title.text = v.title
            // When the same video is already loaded, as after the floating window's expand button,
            // play keeps its position and only resumes.
            PlayerManager.play(this@VideoPlayerActivity, v)
        }
    }

    override fun onDestroy() {
        // Detaches the view so the shared player outlives this screen's views.
        playerView.player = null
        // Leaving the screen stops the video, unless the floating window took it over.
        if (isFinishing && !handedToFloating) PlayerManager.stop()
        super.onDestroy()
    }
}
