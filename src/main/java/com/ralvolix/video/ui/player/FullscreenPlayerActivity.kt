/*
 * Runs a landscape, immersive video screen over the shared player held by PlayerManager, with its
 * own controls and touch gestures. Touches on the root go first to a pinch detector that scales
 * the PlayerView, then to a gesture detector that turns taps, double taps, long presses and
 * vertical drags into control toggling, seeking, zoom reset, brightness and volume changes. One
 * main-thread Handler runs three timed jobs: a 300 ms progress ticker, a 3 s auto-hide of the
 * controls and a 700 ms hide of the gesture hint. onResume attaches the player and listener and
 * starts the ticker, onPause stops the ticker and the auto-hide, and onStop starts
 * FloatingPlayerService when the activity finishes outside a configuration change.
 */
package com.ralvolix.video.ui.player

import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.ralvolix.video.R
import com.ralvolix.video.player.FloatingPlayerService
import com.ralvolix.video.player.PlayerManager
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Fullscreen player with:
 *  - Pinch to zoom (clamped between 1x and 4x)
 *  - Vertical swipe: left half = brightness, right half = volume
 *  - Double tap left/right: -10s / +10s
 *  - Long press: reset zoom to 1x
 *  - Mute button, rotation-lock button (default ON)
 */
class FullscreenPlayerActivity : ComponentActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var root: View
    private lateinit var controls: View
    private lateinit var titleView: TextView
    private lateinit var btnClose: ImageButton
    private lateinit var btnPlayPause: ImageButton
    private lateinit var btnMute: ImageButton
    private lateinit var btnRotateLock: ImageButton
    private lateinit var seekBar: SeekBar
    private lateinit var timeCurrent: TextView
    private lateinit var timeTotal: TextView
    private lateinit var gestureHint: TextView

    /**
     * The ticker, auto-hide and hint runnables all go through this one handler, so removeCallbacks
     * can cancel each of them by identity.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val audioManager by lazy { getSystemService(AUDIO_SERVICE) as AudioManager }

    /**
     * True keeps the fixed SCREEN_ORIENTATION_LANDSCAPE. False lets the sensor choose between the
     * two landscape orientations.
     */
    private var rotationLocked = true
    private var controlsVisible = true
    /**
     * True while the user drags the seek bar, so the ticker does not move the thumb under the
     * finger.
     */
    private var isSeeking = false
    /**
     * Holds fractional volume steps across scroll events. Only whole steps are applied, and the
     * remainder is kept for the next event.
     */
    private var volumeSteps = 0f

    /**
     * Posted by resetAutoHide. Because it checks controlsVisible first, it does nothing if a tap
     * has already hidden the controls.
     */
    private val hideControls = Runnable {
        if (controlsVisible) {
            controlsVisible = false
            controls.visibility = View.GONE
        }
    }

    /**
     * Reposts itself every 300 ms until onPause or onDestroy removes it.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            updateProgress()
            handler.postDelayed(this, 300)
        }
    }

    /**
     * Keeps the play/pause icon in step with play-state changes that do not come from this
     * screen's button.
     */
    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) = updatePlayPauseIcon()
    }

    // ---- Gesture detectors ----
    private val scaleDetector by lazy {
        ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // detector.scaleFactor is relative to the previous event, so it multiplies the
                // current scale. For example, at 2x a factor of 1.1 gives 2.2, and the result is
                // then held within 1 to 4.
                val factor = playerView.scaleX * detector.scaleFactor
                val clamped = factor.coerceIn(1f, 4f)
                // Moving the pivot to the pinch focus on each event makes the zoom grow around the
                // fingers.
                playerView.pivotX = detector.focusX
                playerView.pivotY = detector.focusY
                playerView.scaleX = clamped
                playerView.scaleY = clamped
                return true
            }
        })
    }

    private val gestureDetector by lazy {
        GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true here lets GestureDetector go on to report the scroll, tap and
            // long-press events that follow this down.
            override fun onDown(e: MotionEvent) = true

            // This fires only after the double-tap timeout, so a double tap does not also toggle
            // the controls.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                toggleControls()
                return true
            }

            override fun onDoubleTap(e: MotionEvent): Boolean {
                // Uses integer half-width. With a width of 1080, a tap at x = 540 or beyond seeks
                // forward.
                val forward = e.x >= playerView.width / 2
                val delta = if (forward) 10_000L else -10_000L
                // The seek is relative to the current position, so a left double tap at 65 000 ms
                // asks for 55 000 ms.
                PlayerManager.seekTo(PlayerManager.currentPosition() + delta)
                showGesture(if (forward) "+10s" else "-10s")
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                // reset zoom
                playerView.pivotX = playerView.width / 2f
                playerView.pivotY = playerView.height / 2f
                playerView.scaleX = 1f
                playerView.scaleY = 1f
                showGesture("Zoom reset")
            }

            override fun onScroll(
                e1: MotionEvent?, e2: MotionEvent,
                distanceX: Float, distanceY: Float
            ): Boolean {
                // Drags with no start event, and drags during a pinch, are consumed without
                // effect, so two-finger zoom does not change brightness or volume.
                if (e1 == null || scaleDetector.isInProgress) return true
                // ignore mostly-horizontal swipes
                val dx = abs(e2.x - e1.x)
                val dy = abs(e2.y - e1.y)
                if (dy < dx) return false
                // A movement under 2 px in one event is dropped, not added up, which filters
                // jitter.
                if (abs(distanceY) < 2f) return true

                // The side comes from where the drag started, so a drag that crosses the middle
                // keeps controlling the same setting.
                val leftSide = e1.x < playerView.width / 2
                if (leftSide) adjustBrightness(distanceY) else adjustVolume(distanceY)
                return true
            }
        })
    }

    private val hideGesture = Runnable { gestureHint.visibility = View.GONE }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen_player)

        // Landscape and keep-screen-on are set before the views are bound. The player itself is
        // attached later, in onResume.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        root = findViewById(R.id.fullscreenRoot)
        playerView = findViewById(R.id.fullscreenPlayer)
        controls = findViewById(R.id.fullscreenControls)
        titleView = findViewById(R.id.fullscreenTitle)
        btnClose = findViewById(R.id.btnFullscreenClose)
        btnPlayPause = findViewById(R.id.btnFullscreenPlayPause)
        btnMute = findViewById(R.id.btnFullscreenMute)
        btnRotateLock = findViewById(R.id.btnFullscreenRotate)
        seekBar = findViewById(R.id.fullscreenSeek)
        timeCurrent = findViewById(R.id.fullscreenTimeCurrent)
        timeTotal = findViewById(R.id.fullscreenTimeTotal)
        gestureHint = findViewById(R.id.fullscreenGestureHint)

        titleView.text = PlayerManager.currentVideo?.title ?: "Now Playing"

        // Every event goes to both detectors, and returning true claims the whole touch stream for
        // the root view.
        root.setOnTouchListener { _, event ->
            scaleDetector.onTouchEvent(event)
            gestureDetector.onTouchEvent(event)
            true
        }

        btnClose.setOnClickListener { finish() }
        btnPlayPause.setOnClickListener {
            PlayerManager.togglePlayPause()
            updatePlayPauseIcon()
            resetAutoHide()
        }
        btnMute.setOnClickListener {
            PlayerManager.toggleMute()
            updateMuteIcon()
            showGesture(if (PlayerManager.muted) "Muted" else "Unmuted")
            resetAutoHide()
        }
        btnRotateLock.setOnClickListener {
            rotationLocked = !rotationLocked
            // With the lock off, the sensor may flip between the two landscape orientations.
            requestedOrientation = if (rotationLocked)
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            btnRotateLock.setImageResource(
                if (rotationLocked) R.drawable.ic_lock else R.drawable.ic_unlock
            )
            showGesture(if (rotationLocked) "Rotation locked" else "Rotation auto")
            resetAutoHide()
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags update the label here. Otherwise the ticker writes it.
                if (fromUser) timeCurrent.text = formatTime(progress.toLong())
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeeking = true
                // Cancels the auto-hide so the controls stay visible during a drag.
                // onStopTrackingTouch starts it again.
                handler.removeCallbacks(hideControls)
            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeeking = false
                // Seeks once, on release, rather than on every progress change during the drag.
                PlayerManager.seekTo(seekBar.progress.toLong())
                resetAutoHide()
            }
        })

        updatePlayPauseIcon()
        updateMuteIcon()
    }

    override fun onResume() {
        super.onResume()
        hideSystemBars()
        val player = PlayerManager.getPlayer(this)
        // Removing the listener before adding it keeps repeated resumes from registering the same
        // listener twice.
        player.removeListener(playerListener)
        player.addListener(playerListener)
        playerView.player = player
        updatePlayPauseIcon()
        updateMuteIcon()
        resetAutoHide()
        // post runs the first tick at once, and the ticker then schedules itself.
        handler.post(progressTicker)
    }

    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(progressTicker)
        handler.removeCallbacks(hideControls)
    }

    override fun onStop() {
        super.onStop()
        // hand off to the floating service when the activity is finishing
        if (isFinishing && !isChangingConfigurations) {
            FloatingPlayerService.start(this)
        }
    }

    override fun onDestroy() {
        handler.removeCallbacks(progressTicker)
        handler.removeCallbacks(hideControls)
        PlayerManager.getPlayer(this).removeListener(playerListener)
        // During a configuration change the view keeps its player. Otherwise the view lets go of
        // the shared player.
        if (!isChangingConfigurations) {
            playerView.player = null
        }
        super.onDestroy()
    }

    /**
     * Reapplies immersive mode each time the window regains focus, for example after the transient
     * bars or a dialog take it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) hideSystemBars()
    }

    private fun hideSystemBars() {
        // API 30 and up use the insets controller, with bars that show briefly on swipe. Older
        // versions fall back to the deprecated immersive-sticky flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = WindowCompat.getInsetsController(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                )
        }
    }

    private fun toggleControls() {
        controlsVisible = !controlsVisible
        controls.visibility = if (controlsVisible) View.VISIBLE else View.GONE
        if (controlsVisible) resetAutoHide()
    }

    private fun resetAutoHide() {
        // Cancelling before posting leaves at most one pending hide, and each interaction restarts
        // the 3 s countdown.
        handler.removeCallbacks(hideControls)
        handler.postDelayed(hideControls, 3000)
    }

    private fun updatePlayPauseIcon() {
        btnPlayPause.setImageResource(
            if (PlayerManager.playWhenReady()) R.drawable.ic_pause else R.drawable.ic_play
        )
    }

    private fun updateMuteIcon() {
        btnMute.setImageResource(
            if (PlayerManager.muted) R.drawable.ic_volume_off else R.drawable.ic_volume_on
        )
    }

    private fun updateProgress() {
        val player = PlayerManager.getPlayer(this)
        // Before media is prepared, the duration can be unset (negative), so it is shown as 0.
        val duration = if (player.duration > 0) player.duration else 0L
        val position = player.currentPosition.coerceAtLeast(0L)
        // Milliseconds are narrowed to Int for the seek bar.
        seekBar.max = duration.toInt()
        if (!isSeeking) seekBar.progress = position.toInt()
        timeCurrent.text = formatTime(position)
        timeTotal.text = formatTime(duration)
    }

    /**
     * For example, 3 725 000 ms gives 1:02:05 and 65 000 ms gives 01:05. Hours appear only once
     * they are nonzero.
     */
    private fun formatTime(ms: Long): String {
        val totalSec = ms / 1000
        val h = totalSec / 3600
        val m = (totalSec % 3600) / 60
        val s = totalSec % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
    }

    private fun adjustBrightness(delta: Float) {
        val lp = window.attributes
        // A negative screenBrightness means the window follows the system setting, so the change
        // starts from 0.5.
        val current = if (lp.screenBrightness < 0) 0.5f else lp.screenBrightness
        // Each pixel of drag is worth 0.004, so 100 px upward adds 0.4. The 0.05 floor keeps the
        // screen from going fully dark.
        lp.screenBrightness = (current + delta * 0.004f).coerceIn(0.05f, 1f)
        window.attributes = lp
        showGesture("Brightness ${(lp.screenBrightness * 100).roundToInt()}%")
    }

    private fun adjustVolume(delta: Float) {
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        // distanceY is previous y minus current y, so an upward swipe is positive and raises the
        // volume. With max 15, 40 px gives 40*15/600 = 1 step; smaller moves add up until they
        // make a step, and what is left of a step carries over.
        volumeSteps += delta * max / 600f
        val step = volumeSteps.roundToInt()
        if (step == 0) return
        volumeSteps -= step
        // The result stays within the stream range. Integer percent math turns 7 of 15 into 46%.
        val newVol = (current + step).coerceIn(0, max)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, 0)
        showGesture("Volume ${newVol * 100 / max}%")
    }

    private fun showGesture(text: String) {
        gestureHint.text = text
        gestureHint.visibility = View.VISIBLE
        handler.removeCallbacks(hideGesture)
        // The hint stays up for 700 ms after the latest call. Each new call cancels the pending
        // hide and restarts that time.
        handler.postDelayed(hideGesture, 700)
    }
}
