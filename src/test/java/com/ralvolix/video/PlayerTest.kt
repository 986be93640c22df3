/*
 * Tests playback through the shared PlayerManager player from every entry point: a home row tap,
 * the player screen, the floating window service and the fullscreen activity. PlayerManager keeps
 * one player and the current video across all of them, so each test drives a screen and then
 * asserts on that shared state; tearDown stops playback, unmutes and resets the speed so no test
 * inherits another's state. Overlay permission is set through ShadowSettings to choose between the
 * floating window and the ask-first dialog, and the floating service's windows are found through
 * Robolectric's window manager shadow.
 */
package com.ralvolix.video

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.ralvolix.video.data.Video
import com.ralvolix.video.player.FloatingPlayerService
import com.ralvolix.video.player.PlayerManager
import com.ralvolix.video.ui.player.FullscreenPlayerActivity
import com.ralvolix.video.ui.player.VideoPlayerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ServiceController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The single player PlayerManager hands out; every screen in these tests controls this same
     * instance.
     */
    private val player get() = PlayerManager.getPlayer(app)
    /**
     * URI of the item being played, or null when nothing is loaded.
     */
    private val playing get() = player.currentMediaItem?.localConfiguration?.uri?.toString()
    private fun stream(id: String) = "${Stub.url}/api/stream/$id"
    /**
     * Each call removes and returns the next intent started through the application, so calls must
     * follow the order of starts.
     */
    private fun next() = shadowOf(app).nextStartedActivity
    private fun nextService() = shadowOf(app).nextStartedService?.component?.className

    @After
    fun tearDown() {
        PlayerManager.stop()
        // toggleMute flips the state, so it is called only when muted.
        if (PlayerManager.muted) PlayerManager.toggleMute()
        player.setPlaybackSpeed(1f)
    }

    /**
     * Starting the server first lets the home list load; the wait covers both the network load and
     * the first layout.
     */
    private fun homeRow(): View {
        Stub.url
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        waitFor { recycler.findViewHolderForAdapterPosition(0) != null }
        return recycler.findViewHolderForAdapterPosition(0)!!.itemView
    }

    /**
     * Starts v1 directly without any screen, as the starting state for the floating and fullscreen
     * tests.
     */
    private fun playV1() {
        PlayerManager.play(app, Video("v1", title = "City Council Approves New Tram Line", url = stream("v1")))
    }

    @Test
    fun tapWithOverlayPlaysInFloatingPlayer() {
        ShadowSettings.setCanDrawOverlays(true)
        // The first home row is v3; with permission, a tap is expected to start the floating
        // service and begin playing its stream.
        homeRow().performClick()
        assertEquals(FloatingPlayerService::class.java.name, nextService())
        assertEquals(stream("v3"), playing)
        assertTrue(player.playWhenReady)
    }

    @Test
    fun tapWithoutOverlayAsksThenOpensSettingsOrPlayerScreen() {
        ShadowSettings.setCanDrawOverlays(false)
        val watch = homeRow().findViewById<View>(R.id.btnWatch)
        // The dialog is run once per button: positive leads to overlay settings for this package,
        // negative falls back to the player screen for v3.
        for ((button, check) in listOf<Pair<Int, (Intent) -> Unit>>(
            AlertDialog.BUTTON_POSITIVE to {
                assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, it.action)
                assertEquals("package:${app.packageName}", it.dataString)
            },
            AlertDialog.BUTTON_NEGATIVE to {
                assertEquals(VideoPlayerActivity::class.java.name, it.component?.className)
                assertEquals("v3", it.getStringExtra("videoId"))
            }
        )) {
            watch.performClick()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("Display over other apps"))
            dialog.getButton(button).performClick()
            // The button's action may run after dismissal, so the loop waits before reading the
            // started intent.
            waitFor { !dialog.isShowing }
            check(next())
        }
        // Neither choice starts the floating service or sets a current video.
        assertNull(nextService())
        assertNull(PlayerManager.currentVideo)
    }

    @Test
    fun playerScreenPlaysSpeedsFloatsAndCloses() {
        Stub.url
        ShadowSettings.setCanDrawOverlays(true)
        val intent = Intent(app, VideoPlayerActivity::class.java).putExtra("videoId", "v1")
        val screen = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        val title = screen.get().findViewById<TextView>(R.id.videoTitle)
        // The screen loads the video by id from the server, so the title appears only after the
        // fetch.
        waitFor { title.text.toString() == "City Council Approves New Tram Line" }
        assertEquals(stream("v1"), playing)
        assertTrue(player.playWhenReady)

        val speed = screen.get().findViewById<TextView>(R.id.btnSpeed)
        // One tap moves from the default 1x to 1.25x, on both the label and the player.
        speed.performClick()
        assertEquals("1.25x", speed.text.toString())
        assertEquals(1.25f, player.playbackParameters.speed)

        // Floating hands playback to the service and finishes the screen; destroying the screen
        // afterwards must leave the current video in place.
        screen.get().findViewById<View>(R.id.btnFloat).performClick()
        assertEquals(FloatingPlayerService::class.java.name, nextService())
        assertTrue(screen.get().isFinishing)
        screen.pause().stop().destroy()
        assertEquals("v1", PlayerManager.currentVideo?.id)

        val again = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        waitFor { again.get().findViewById<TextView>(R.id.videoTitle).text.toString() == title.text.toString() }
        // Close, unlike float, is expected to clear the current video once the screen is gone.
        again.get().findViewById<View>(R.id.btnClose).performClick()
        assertTrue(again.get().isFinishing)
        again.pause().stop().destroy()
        assertNull(PlayerManager.currentVideo)
    }

    @Test
    fun playerScreenUnknownVideoIsUnavailable() {
        Stub.url
        val intent = Intent(app, VideoPlayerActivity::class.java).putExtra("videoId", "nope")
        val title = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup().get()
            .findViewById<TextView>(R.id.videoTitle)
        // An id the server does not know shows the unavailable text and starts no playback.
        waitFor { title.text.toString() == "Video unavailable" }
        assertNull(PlayerManager.currentVideo)
    }

    @Test
    fun floatingPlayerControlsActOnSharedPlayer() {
        ShadowSettings.setCanDrawOverlays(true)
        playV1()
        // Flags 0 and start id 1, as a plain startService call would deliver.
        val service = Robolectric.buildService(FloatingPlayerService::class.java).create().startCommand(0, 1)
        val wm = Shadow.extract<ShadowWindowManagerImpl>(service.get().getSystemService(Context.WINDOW_SERVICE))
        // The service's window is the added view that holds the close button; single fails if
        // there is none or more than one.
        val root = wm.views.single { it.findViewById<View>(R.id.btnFloatingClose) != null }
        fun click(id: Int) = root.findViewById<View>(id).performClick()

        click(R.id.btnFloatingPlayPause)
        assertFalse(player.playWhenReady)
        click(R.id.btnFloatingPlayPause)
        assertTrue(player.playWhenReady)
        // Forward skips 10 s from position 0 and rewind brings it back to 0.
        click(R.id.btnFloatingForward)
        assertEquals(10_000L, player.currentPosition)
        click(R.id.btnFloatingRewind)
        assertEquals(0L, player.currentPosition)
        // Mute sets both the shared flag and the player volume to 0.
        click(R.id.btnFloatingMute)
        assertTrue(PlayerManager.muted)
        assertEquals(0f, player.volume)
        click(R.id.btnFloatingSpeed)
        assertEquals(1.25f, player.playbackParameters.speed)
        assertEquals("1.25x", root.findViewById<TextView>(R.id.btnFloatingSpeed).text.toString())
        // The screen-mode button is expected to switch the view to fill mode.
        click(R.id.btnFloatingScreenMode)
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, root.findViewById<PlayerView>(R.id.floatingPlayer).resizeMode)

        // Going fullscreen starts the fullscreen activity and stops the service, whose destroy
        // removes the window, while playback stays with v1.
        click(R.id.btnFloatingFullscreen)
        assertEquals(FullscreenPlayerActivity::class.java.name, next().component?.className)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        service.destroy()
        assertFalse(root in wm.views)
        assertEquals("v1", PlayerManager.currentVideo?.id)
    }

    @Test
    fun floatingPlayerExpandsClosesAndNeedsPermissionAndVideo() {
        ShadowSettings.setCanDrawOverlays(true)
        playV1()
        // Builds and starts a fresh service and returns it with its window, or null when no window
        // was added.
        fun window(): Pair<ServiceController<FloatingPlayerService>, View?> {
            val s = Robolectric.buildService(FloatingPlayerService::class.java).create().startCommand(0, 1)
            val wm = Shadow.extract<ShadowWindowManagerImpl>(s.get().getSystemService(Context.WINDOW_SERVICE))
            return s to wm.views.lastOrNull { it.findViewById<View>(R.id.btnFloatingClose) != null }
        }
        val (expanding, root) = window()
        // Expand opens the player screen for the current video and stops the service.
        root!!.findViewById<View>(R.id.btnFloatingExpand).performClick()
        val screen = next()
        assertEquals(VideoPlayerActivity::class.java.name, screen.component?.className)
        assertEquals("v1", screen.getStringExtra("videoId"))
        assertTrue(shadowOf(expanding.get()).isStoppedBySelf)
        expanding.destroy()

        val (closing, root2) = window()
        // Close clears the current video as well as stopping the service.
        root2!!.findViewById<View>(R.id.btnFloatingClose).performClick()
        assertNull(PlayerManager.currentVideo)
        assertTrue(shadowOf(closing.get()).isStoppedBySelf)
        closing.destroy()

        // With no current video left, the service adds no window and stops itself; the same is
        // expected below once v1 plays again but overlay permission is revoked.
        val (noVideo, none) = window()
        assertNull(none)
        assertTrue(shadowOf(noVideo.get()).isStoppedBySelf)
        playV1()
        ShadowSettings.setCanDrawOverlays(false)
        val (noPermission, none2) = window()
        assertNull(none2)
        assertTrue(shadowOf(noPermission.get()).isStoppedBySelf)
    }

    @Test
    fun fullscreenControlsGesturesAndHandBack() {
        playV1()
        val controller = Robolectric.buildActivity(FullscreenPlayerActivity::class.java).setup()
        val activity = controller.get()
        fun click(id: Int) = activity.findViewById<View>(id).performClick()
        assertEquals("City Council Approves New Tram Line", activity.findViewById<TextView>(R.id.fullscreenTitle).text.toString())

        click(R.id.btnFullscreenPlayPause)
        assertFalse(player.playWhenReady)
        click(R.id.btnFullscreenMute)
        assertTrue(PlayerManager.muted)
        assertEquals(0f, player.volume)
        // The screen requests landscape on start; rotate switches it to sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        click(R.id.btnFullscreenRotate)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)

        val root = activity.findViewById<View>(R.id.fullscreenRoot)
        // Touches land on the right half, at three quarters of the width and mid height.
        val x = root.width * 0.75f
        val y = root.height / 2f
        val t = SystemClock.uptimeMillis()
        // Two taps 150 ms apart, each held 50 ms; the expected 10 s jump shows that a double tap
        // on the right half skips forward. Each up event carries its own down's time as downTime.
        for ((at, action) in listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP,
            150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP)) {
            val down = if (action == MotionEvent.ACTION_DOWN) t + at else t + at - 50
            root.dispatchTouchEvent(MotionEvent.obtain(down, t + at, action, x, y, 0))
        }
        assertEquals(10_000L, player.currentPosition)
        // A slow swipe up on the right half: each move of 5 px is under a volume step, together they make 4.
        val audio = activity.getSystemService(AudioManager::class.java)
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        val s = t + 1000
        root.dispatchTouchEvent(MotionEvent.obtain(s, s, MotionEvent.ACTION_DOWN, x, y, 0))
        // Each move lies 5 px above the last, 10 ms apart, and the up event ends 150 px above the
        // start.
        for (i in 1..30) root.dispatchTouchEvent(MotionEvent.obtain(s, s + 10L * i, MotionEvent.ACTION_MOVE, x, y - 5 * i, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(s, s + 310, MotionEvent.ACTION_UP, x, y - 150, 0))
        assertEquals(volume + 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // Leaving the screen without pressing close starts no floating service.
        controller.pause().stop()
        assertNull(nextService())
        controller.restart().resume()
        // After close, stopping the screen is expected to hand playback to the floating service.
        click(R.id.btnFullscreenClose)
        controller.pause().stop()
        assertEquals(FloatingPlayerService::class.java.name, nextService())
    }
}
