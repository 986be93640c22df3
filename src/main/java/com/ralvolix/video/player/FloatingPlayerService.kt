/*
 * Runs an overlay window that shows the app-wide player from PlayerManager with its own controls,
 * seek bar, and drag and resize handles. A start command shows the window once, if drawing over
 * other apps is allowed and PlayerManager holds a video; launchVideo in the companion loads the
 * video first and then starts the service. The window's views, a main-thread handler ticking the
 * seek bar every 500 ms, and a listener on the shared player all live while the binding is set,
 * and onDestroy takes them all down. Buttons that leave the window call stopSelf, which ends in
 * onDestroy.
 */
package com.ralvolix.video.player

import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.Util
import androidx.media3.ui.AspectRatioFrameLayout
import com.ralvolix.video.R
import com.ralvolix.video.data.Video
import com.ralvolix.video.databinding.ViewFloatingPlayerBinding
import com.ralvolix.video.ui.player.FullscreenPlayerActivity
import com.ralvolix.video.ui.player.VideoPlayerActivity
import java.util.Formatter
import kotlin.math.abs

/**
 * Outcome of launchVideo: PermissionMissing means nothing was played; Failed means playing or
 * starting the service threw.
 */
enum class FloatingResult { Started, PermissionMissing, Failed }

/** Shows the shared player in a small window over other apps; each control acts on [PlayerManager]. */
class FloatingPlayerService : Service() {

    private lateinit var windowManager: WindowManager
    private lateinit var params: WindowManager.LayoutParams
    private var binding: ViewFloatingPlayerBinding? = null
    private val handler = Handler(Looper.getMainLooper())
    private var isSeeking = false
    /**
     * Index into SCREEN_MODES, cycling 0, 1, 2, 0 on each tap.
     */
    private var screenMode = 0
    /**
     * One buffer and formatter reused by every formatTime call; all callers run on the main
     * thread.
     */
    private val timeText = StringBuilder()
    private val timeFormatter = Formatter(timeText)

    private val hideHint = Runnable { binding?.floatingGestureHint?.visibility = View.GONE }

    /**
     * Reposts itself every 500 ms until onDestroy clears the handler's queue.
     */
    private val progressTicker = object : Runnable {
        override fun run() {
            updateProgress()
            handler.postDelayed(this, 500)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) = updateIcons()

        // The spinner shows only while buffering, and a new buffering phase hides any earlier
        // error message.
        override fun onPlaybackStateChanged(playbackState: Int) {
            val b = binding ?: return
            b.floatingLoading.visibility = if (playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
            if (playbackState == Player.STATE_BUFFERING) b.floatingError.visibility = View.GONE
        }

        override fun onPlayerError(error: PlaybackException) {
            val b = binding ?: return
            b.floatingError.text = "Can't play this video (${error.errorCodeName})"
            b.floatingError.visibility = View.VISIBLE
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * The binding check keeps a second start from adding a second window; START_NOT_STICKY means
     * the system does not recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The window needs the overlay permission and something to play.
        if (!Settings.canDrawOverlays(this) || PlayerManager.currentVideo == null) stopSelf()
        else if (binding == null) showWindow()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Drops the progress ticker and any pending hint hide before the views go away.
        handler.removeCallbacksAndMessages(null)
        // Only a window that was shown is torn down; when onStartCommand stopped the service at
        // once, windowManager was never set.
        binding?.let {
            PlayerManager.getPlayer(this).removeListener(playerListener)
            it.floatingPlayer.player = null
            windowManager.removeView(it.root)
        }
        binding = null
        super.onDestroy()
    }

    private fun showWindow() {
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val density = resources.displayMetrics.density
        // Starts at 320 by 180 dp near the top-left corner; at density 2 that is 640 by 360 px
        // placed at 32, 192 px. FLAG_NOT_FOCUSABLE lets key input go to whatever is behind the
        // window.
        params = WindowManager.LayoutParams(
            (WIDTH_DP * density).toInt(),
            (HEIGHT_DP * density).toInt(),
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            x = (16 * density).toInt()
            y = (96 * density).toInt()
        }
        val b = ViewFloatingPlayerBinding.inflate(LayoutInflater.from(this))
        binding = b
        val player = PlayerManager.getPlayer(this)
        player.addListener(playerListener)
        b.floatingPlayer.player = player
        bindControls(b)
        windowManager.addView(b.root, params)
        updateIcons()
        handler.post(progressTicker)
    }

    private fun bindControls(b: ViewFloatingPlayerBinding) {
        b.btnFloatingPlayPause.setOnClickListener { PlayerManager.togglePlayPause(); updateIcons() }
        b.btnFloatingRewind.setOnClickListener { seekBy(-10_000L, "-10s") }
        b.btnFloatingForward.setOnClickListener { seekBy(10_000L, "+10s") }
        b.btnFloatingMute.setOnClickListener {
            PlayerManager.toggleMute()
            updateIcons()
            showHint(if (PlayerManager.muted) "Muted" else "Unmuted")
        }
        // The label is whatever cycleSpeed returns; e.g. from 1.25 it moves to 1.5 and the button
        // reads "1.5x".
        b.btnFloatingSpeed.setOnClickListener { b.btnFloatingSpeed.text = PlayerManager.cycleSpeed() }
        b.btnFloatingScreenMode.setOnClickListener {
            // Steps through Fit, Fill and Zoom and back to Fit, setting both the view's resize
            // mode and the button label.
            screenMode = (screenMode + 1) % SCREEN_MODES.size
            b.floatingPlayer.resizeMode = SCREEN_MODES[screenMode].first
            b.btnFloatingScreenMode.text = SCREEN_MODES[screenMode].second
        }
        b.btnFloatingFullscreen.setOnClickListener {
            // The full-screen player takes over the shared player and brings this window back when it ends.
            startActivity(Intent(this, FullscreenPlayerActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            stopSelf()
        }
        // Hands the video to the player screen by id; that screen fetches it again, and since
        // PlayerManager.play reloads media only for a different id, playback keeps its position.
        // With no current video it just closes the window.
        b.btnFloatingExpand.setOnClickListener {
            PlayerManager.currentVideo?.let {
                startActivity(
                    Intent(this, VideoPlayerActivity::class.java)
                        .putExtra("videoId", it.id)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            stopSelf()
        }
        // PlayerManager.stop clears the current video, so a later start command stops the service
        // at once.
        b.btnFloatingClose.setOnClickListener {
            PlayerManager.stop()
            stopSelf()
        }
        b.floatingSeek.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // While dragging, only the start label follows the thumb; the player seeks once,
                // on release.
                if (fromUser) b.floatingTimeStart.text = formatTime(progress.toLong())
            }
            // isSeeking keeps updateProgress from moving the thumb back under the user's finger.
            override fun onStartTrackingTouch(seekBar: SeekBar) { isSeeking = true }
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeeking = false
                PlayerManager.seekTo(seekBar.progress.toLong())
            }
        })
        b.root.setOnTouchListener(WindowDrag(b))
        b.btnResizeHandle.setOnTouchListener(WindowResize(b))
    }

    private fun seekBy(deltaMs: Long, hint: String) {
        // seekTo clamps at zero, so rewinding 10 s from 4 s lands at 0.
        PlayerManager.seekTo(PlayerManager.currentPosition() + deltaMs)
        showHint(hint)
    }

    private fun updateIcons() {
        val b = binding ?: return
        b.btnFloatingPlayPause.setImageResource(if (PlayerManager.playWhenReady()) R.drawable.ic_pause else R.drawable.ic_play)
        b.btnFloatingMute.setImageResource(if (PlayerManager.muted) R.drawable.ic_volume_off else R.drawable.ic_volume_on)
    }

    private fun updateProgress() {
        val b = binding ?: return
        val player = PlayerManager.getPlayer(this)
        // A duration of zero or less, as when it is not yet known, becomes 0, and a negative
        // position also becomes 0.
        val duration = if (player.duration > 0) player.duration else 0L
        val position = player.currentPosition.coerceAtLeast(0L)
        b.floatingSeek.max = duration.toInt()
        if (!isSeeking) {
            b.floatingSeek.progress = position.toInt()
            b.floatingTimeStart.text = formatTime(position)
        }
        b.floatingTimeEnd.text = formatTime(duration)
    }

    private fun formatTime(ms: Long): String = Util.getStringForTime(timeText, timeFormatter, ms)

    /**
     * Cancelling the pending hide restarts the 700 ms timer, so quick repeated taps keep the hint
     * up until 700 ms after the last one.
     */
    private fun showHint(text: String) {
        val hint = binding?.floatingGestureHint ?: return
        hint.text = text
        hint.visibility = View.VISIBLE
        handler.removeCallbacks(hideHint)
        handler.postDelayed(hideHint, 700)
    }

    /** Dragging the window moves it; a tap without a drag shows or hides the controls. */
    private inner class WindowDrag(private val b: ViewFloatingPlayerBinding) : View.OnTouchListener {
        /**
         * Window position and raw touch point captured on ACTION_DOWN; every move is measured from
         * these.
         */
        private var startX = 0
        private var startY = 0
        private var downX = 0f
        private var downY = 0f
        private var moved = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startX = params.x; startY = params.y
                    downX = event.rawX; downY = event.rawY
                    moved = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // Once a move passes 10 px on either axis the gesture counts as a drag for the
                    // rest of the touch, even if the finger comes back; a tap that jitters by 5 px
                    // still toggles the controls.
                    if (abs(dx) > TOUCH_SLOP_PX || abs(dy) > TOUCH_SLOP_PX) moved = true
                    if (moved) {
                        params.x = startX + dx.toInt()
                        params.y = startY + dy.toInt()
                        windowManager.updateViewLayout(b.root, params)
                    }
                }
                MotionEvent.ACTION_UP -> if (!moved) {
                    b.floatingControls.visibility =
                        if (b.floatingControls.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }
            return true
        }
    }

    /** Dragging the handle resizes the window, down to its minimum size. */
    private inner class WindowResize(private val b: ViewFloatingPlayerBinding) : View.OnTouchListener {
        private var startW = 0
        private var startH = 0
        private var downX = 0f
        private var downY = 0f

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    startW = params.width; startH = params.height
                    downX = event.rawX; downY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    // The minimum height keeps the 320:180 ratio of the minimum width: at density
                    // 2 the width floor is 400 px and the height floor 400 * 180 / 320 = 225 px.
                    // Above these floors width and height follow the finger independently.
                    val min = (MIN_WIDTH_DP * resources.displayMetrics.density).toInt()
                    params.width = (startW + (event.rawX - downX).toInt()).coerceAtLeast(min)
                    params.height = (startH + (event.rawY - downY).toInt()).coerceAtLeast(min * HEIGHT_DP / WIDTH_DP)
                    windowManager.updateViewLayout(b.root, params)
                }
            }
            return true
        }
    }

    companion object {
        private const val WIDTH_DP = 320
        private const val HEIGHT_DP = 180
        private const val MIN_WIDTH_DP = 200
        private const val TOUCH_SLOP_PX = 10
        private val SCREEN_MODES = listOf(
            AspectRatioFrameLayout.RESIZE_MODE_FIT to "Fit",
            AspectRatioFrameLayout.RESIZE_MODE_FILL to "Fill",
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM to "Zoom"
        )

        /** Plays [video] in the floating window, if the app may draw over other apps. */
        fun launchVideo(ctx: Context, video: Video): FloatingResult {
            // Checked first, so without the permission the shared player is left untouched.
            if (!Settings.canDrawOverlays(ctx)) return FloatingResult.PermissionMissing
            return try {
                // Playing before starting the service sets PlayerManager.currentVideo, which
                // onStartCommand requires.
                PlayerManager.play(ctx, video)
                start(ctx)
                FloatingResult.Started
            } catch (e: Exception) {
                FloatingResult.Failed
            }
        }

        /** Opens the system screen where the user lets this app draw over other apps. */
        fun requestOverlayPermission(ctx: Context) {
            ctx.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ctx.packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }

        /** Shows the window for the video that the shared player holds. */
        fun start(ctx: Context) {
            ctx.startService(Intent(ctx, FloatingPlayerService::class.java))
        }
    }
}
