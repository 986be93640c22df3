/*
 * Draws a translucent filled rounded rectangle, then a rounded outline stroked with a sweep
 * gradient centred on the current bounds. setAngle stores a rotation and invalidates, so the next
 * draw rebuilds the shader turned by that amount. Alpha and colour filter are applied to both
 * paints alike.
 */
package com.ralvolix.video.ui.admin

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.SweepGradient
import android.graphics.drawable.Drawable

/**
 * A rounded border whose colour sweeps around the perimeter (RGB / rainbow
 * gradient). Call [setAngle] to rotate the gradient.
 */
class RgbBorderDrawable(private val strokePx: Float, private val radiusPx: Float) : Drawable() {

    /**
     * The first and last entries are equal, so the sweep closes without a visible seam where the
     * gradient wraps around.
     */
    private val colors = intArrayOf(
        0xFFFF004D.toInt(), 0xFFFF9E00.toInt(), 0xFFEFFF04.toInt(), 0xFF04FF6A.toInt(),
        0xFF00C2FF.toInt(), 0xFF8A2BE2.toInt(), 0xFFFF004D.toInt()
    )

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = 0xE6161616.toInt()   // translucent dark fill
    }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokePx
    }

    /** Current hue rotation (degrees). */
    private var angle: Float = 0f

    fun setAngle(value: Float) {
        angle = value
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // Empty bounds draw nothing at all.
        if (b.isEmpty) return

        canvas.drawRoundRect(
            b.left.toFloat(), b.top.toFloat(), b.right.toFloat(), b.bottom.toFloat(),
            radiusPx, radiusPx, fillPaint
        )

        val cx = b.exactCenterX()
        val cy = b.exactCenterY()
        // A new shader is built on each draw because its centre follows the current bounds; null
        // positions spread the colours evenly around the circle.
        val shader = SweepGradient(cx, cy, colors, null)
        // The fixed -45 offset means setAngle(45f) gives no net rotation.
        val m = Matrix().apply { setRotate(angle - 45f, cx, cy) }
        shader.setLocalMatrix(m)
        borderPaint.shader = shader

        // Insets by half the stroke because a stroke is centred on its path; with strokePx 4 and
        // radiusPx 12 the outline sits 2 px inside each edge with corner radius 10, and the radius
        // is clamped at 0 when the stroke is wider than twice the radius.
        val half = strokePx / 2f
        canvas.drawRoundRect(
            b.left + half, b.top + half, b.right - half, b.bottom - half,
            (radiusPx - half).coerceAtLeast(0f), (radiusPx - half).coerceAtLeast(0f),
            borderPaint
        )
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        borderPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        borderPaint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
