package com.ralvolix.video.ui.common

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ralvolix.video.data.Video
import com.ralvolix.video.player.FloatingPlayerService
import com.ralvolix.video.player.FloatingResult
import com.ralvolix.video.ui.player.VideoPlayerActivity

/**
 * Single tap handler for a video tap.
 *
 *  - Floating player started → nothing more to do.
 *  - Permission missing → simple dialog: "Enable Floating" (requests permission) or
 *    "Watch full screen" (opens the full-screen player).
 *  - Failed → toast and open the full-screen player.
 */
fun handleVideoTap(fragment: Fragment, video: Video) {
    // This throws if the fragment is not attached to a context.
    val ctx = fragment.requireContext()
    when (FloatingPlayerService.launchVideo(ctx, video)) {
        FloatingResult.Started -> { /* floating player is up; keep browsing */ }
        FloatingResult.PermissionMissing -> {
            // "Enable Floating" only requests the permission. Nothing here plays the video
            // afterwards, so it takes another tap.
            MaterialAlertDialogBuilder(ctx)
                .setTitle("Floating Player")
                .setMessage(
                    "Enable \"Display over other apps\" to play videos in a floating " +
                        "window, or watch full screen."
                )
                .setPositiveButton("Enable Floating") { _, _ ->
                    FloatingPlayerService.requestOverlayPermission(ctx)
                }
                .setNegativeButton("Watch full screen") { _, _ ->
                    openFullScreen(ctx, video)
                }
                .show()
        }
        // On failure the user still gets the video, in the full-screen player instead.
        FloatingResult.Failed -> {
            Toast.makeText(ctx, "Floating player unavailable", Toast.LENGTH_SHORT).show()
            openFullScreen(ctx, video)
        }
    }
}

private fun openFullScreen(ctx: Context, video: Video) {
    // NEW_TASK lets this start the activity even when ctx is not an Activity.
    ctx.startActivity(
        Intent(ctx, VideoPlayerActivity::class.java)
            .putExtra("videoId", video.id)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    )
}
