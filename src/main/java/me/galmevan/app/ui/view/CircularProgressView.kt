/*
 * Draws a stroked circle as the track and, over it, a clockwise arc for the progress, centred in
 * the largest square inside the padding. Every setter stores its value, updates a paint where
 * needed and calls invalidate, so onDraw only reads fields. The arc appears only once
 * setProgressStarted(true) and a progress above zero have both been set, in either order.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top with the progress of an upload or download. The
 * progress is a fraction from 0 to 1; the ring's track is drawn in the background colour and the
 * filled arc in the progress colour. Before the transfer starts only the track is drawn.
 */
class CircularProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * One width in pixels (3 dp) is shared by both paints and by onDraw, which insets the ring by
     * half of it so the stroke is not cut at the view's edge.
     */
    private val strokeWidth = 3f * resources.displayMetrics.density
    private val arcBounds = RectF()
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircularProgressView.strokeWidth
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircularProgressView.strokeWidth
        strokeCap = Paint.Cap.ROUND
    }

    private var progress = 0f
    private var started = false

    /**
     * Colour of the ring's track; half-transparent black until set.
     */
    var progressBackgroundColor: Int = 0x66000000
        set(value) {
            field = value
            trackPaint.color = value
            invalidate()
        }

    init {
        trackPaint.color = progressBackgroundColor
        // -0x1 is 0xFFFFFFFF as a signed Int, which is opaque white, until setProgressColor
        // changes it.
        progressPaint.color = -0x1
    }

    /**
     * Sets the filled part, a fraction from 0 to 1; values outside are clamped.
     */
    fun setProgress(value: Float) {
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun getProgress(): Float = progress

    fun setProgressColor(color: Int) {
        progressPaint.color = color
        invalidate()
    }

    /**
     * Whether a transfer is running; the filled arc is drawn only while it is.
     */
    fun setProgressStarted(isStarted: Boolean) {
        started = isStarted
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize keeps an exact size from the layout, takes the smaller of 48 dp and the
        // limit under wrap_content, and uses 48 dp when unbounded.
        val fallback = (48 * resources.displayMetrics.density).toInt()
        val width = resolveSize(fallback, widthMeasureSpec)
        val height = resolveSize(fallback, heightMeasureSpec)
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = Math.min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        // A square no wider than the stroke would give empty or inverted bounds, so nothing is
        // drawn.
        if (size <= strokeWidth) return
        // E.g. 100x60 px, no padding, 3 px stroke: size 60, left 21.5, top 1.5, bounds 21.5..78.5
        // by 1.5..58.5, so the stroke exactly fills the 60 px square.
        val left = paddingLeft + (width - paddingLeft - paddingRight - size) / 2 + strokeWidth / 2
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2 + strokeWidth / 2
        arcBounds.set(left, top, left + size - strokeWidth, top + size - strokeWidth)
        canvas.drawOval(arcBounds, trackPaint)
        if (started && progress > 0f) {
            // The sweep starts at -90 degrees, which is twelve o'clock; progress 0.25 sweeps 90
            // degrees to three o'clock.
            canvas.drawArc(arcBounds, -90f, 360f * progress, false, progressPaint)
        }
    }
}
