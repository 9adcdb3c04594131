/*
 * Shows a drawable through one working matrix: resetZoom builds the fit-and-centre transform,
 * pinches and double taps scale it about a focus point, drags translate it, and keepInBounds
 * corrects each change before the matrix is assigned to the view. zoom holds the scale relative to
 * that fitted state and is what the pinch, double-tap and pan code reads. A new drawable or a size
 * change discards the current zoom and pan.
 */
package me.galmevan.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image that fits the view and can be zoomed with two fingers (up to four times) or a double
 * tap, and panned while zoomed. A single tap still reaches the click listener.
 */
class TouchImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val imageMatrixValues = Matrix()
    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // A double tap on a zoomed image returns to the fit; otherwise it doubles the size
            // about the tap point.
            if (zoom > MIN_ZOOM) resetZoom() else zoomBy(DOUBLE_TAP_ZOOM, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // At the fitted size drags are left alone; the gesture distances are old position
            // minus new, hence the negation.
            if (zoom <= MIN_ZOOM) return false
            imageMatrixValues.postTranslate(-distanceX, -distanceY)
            keepInBounds()
            return true
        }
    })

    // False while the image view's own constructor runs (it may already set a drawable then).
    private var ready = false

    init {
        scaleType = ScaleType.MATRIX
        ready = true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        resetZoom()
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        // Before ready is set the field initialisers have not run; the fit is applied later by
        // onSizeChanged.
        if (ready) resetZoom()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // Always consuming keeps the whole gesture coming here; taps reach the click listener only
        // through onSingleTapConfirmed.
        return true
    }

    /**
     * Back to the whole picture, centred in the view.
     */
    fun resetZoom() {
        // zoom is reset even when no drawable or size exists yet, so the next gesture starts from
        // the fitted state.
        zoom = MIN_ZOOM
        val image = drawable ?: return
        // Drawables without an intrinsic size report -1, which would give a negative fit.
        if (width == 0 || height == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        val fit = Math.min(width.toFloat() / image.intrinsicWidth, height.toFloat() / image.intrinsicHeight)
        imageMatrixValues.reset()
        imageMatrixValues.postScale(fit, fit)
        // E.g. a 2000x500 image in a 1000x500 view: fit min(0.5, 1) = 0.5, scaled to 1000x250,
        // then moved down 125 px.
        imageMatrixValues.postTranslate((width - image.intrinsicWidth * fit) / 2, (height - image.intrinsicHeight * fit) / 2)
        imageMatrix = imageMatrixValues
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        val target = (zoom * factor).coerceIn(MIN_ZOOM, MAX_ZOOM)
        // The matrix gets only the part of the factor left after clamping; e.g. zoom 3 times
        // factor 2 clamps to 4, so the matrix scales by 4/3.
        val applied = target / zoom
        zoom = target
        imageMatrixValues.postScale(applied, applied, focusX, focusY)
        keepInBounds()
    }

    /**
     * Keeps the picture over the view: no empty margin where the zoomed picture is larger, centred
     * where it is smaller.
     */
    private fun keepInBounds() {
        val image = drawable ?: return
        val bounds = RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat())
        imageMatrixValues.mapRect(bounds)
        val dx = when {
            // E.g. view 1000 px wide, image mapped to 800 px starting at 50: dx = 100 - 50 = 50,
            // which centres it; a 2000 px image starting at 100 gets -100, so no margin shows at
            // the left.
            bounds.width() <= width -> (width - bounds.width()) / 2 - bounds.left
            bounds.left > 0 -> -bounds.left
            bounds.right < width -> width - bounds.right
            else -> 0f
        }
        val dy = when {
            bounds.height() <= height -> (height - bounds.height()) / 2 - bounds.top
            bounds.top > 0 -> -bounds.top
            bounds.bottom < height -> height - bounds.bottom
            else -> 0f
        }
        imageMatrixValues.postTranslate(dx, dy)
        imageMatrix = imageMatrixValues
    }

    private companion object {
        const val MIN_ZOOM = 1f
        const val MAX_ZOOM = 4f
        const val DOUBLE_TAP_ZOOM = 2f
    }
}
