/*
 * An image view that draws its bitmap through the product of two matrices: a base matrix that fits
 * the bitmap into the view and a supplementary matrix that holds user zoom and panning.
 * getImageViewMatrix combines them into a reused matrix, and every change reassigns imageMatrix so
 * the view redraws. A bitmap set before the first layout is stored in pendingRunnable and replayed
 * from onLayout. zoomTo caps the scale at mMaxZoom and recenters the image, and animateZoom drives
 * zoomTo in steps posted to a Handler.
 */
package me.galmevan.app.ui.view.imagepicker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Handler
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.ImageView

internal abstract class ZoomableImageView : androidx.appcompat.widget.AppCompatImageView {
    /**
     * Recomputed by computeFitMatrix whenever the bitmap or the view size changes.
     */
    protected var mBaseMatrix: Matrix = Matrix()
    /**
     * Holds only the user's zoom and pan; layout changes keep it, and setBitmapDisplayed resets it
     * only when asked.
     */
    protected var mSuppMatrix: Matrix = Matrix()
    /**
     * getImageViewMatrix returns this same instance each time, so a caller that needs to keep the
     * result must copy it.
     */
    private val imageViewMatrixTemp = Matrix()
    private val matrixValues = FloatArray(9)
    protected val mBitmapDisplayed = RotatedBitmap(null)
    /**
     * Stays -1 until the first layout.
     */
    var mThisWidth = -1
    var mThisHeight = -1
    /**
     * Set to the value of minZoom each time a bitmap is displayed.
     */
    var mMaxZoom: Float = 0.toFloat()
    internal var mLeft: Int = 0
    internal var mRight: Int = 0
    internal var mTop: Int = 0
    internal var mBottom: Int = 0
    /**
     * The no-argument Handler uses the looper of the constructing thread, normally the UI thread,
     * so animation steps run there.
     */
    protected var mHandler: Handler
    private var pendingRunnable: Runnable? = null
    /** If set, bitmaps replaced in this view are handed to it for recycling  */
    var recycler: BitmapRecycler? = null

    /**
     * Sets a new bitmap for the view to display. Leaves prior rotation and zoom intact.
     *
     * @param bitmap null to remove bitmap
     * @param rotation rotation of the new bitmap
     */
    private fun replaceBitmap(bitmap: Bitmap?, rotation: Int) {
        super.setImageBitmap(bitmap)
        val drawable = drawable
        // Dithering reduces banding when the bitmap is scaled.
        drawable?.setDither(true)
        val oldBitmap = mBitmapDisplayed.bitmap
        mBitmapDisplayed.setBitmap(bitmap)
        mBitmapDisplayed.rotation = rotation
        // Only a different, non-null previous bitmap goes to the recycler, so setting the same
        // bitmap again never recycles the bitmap still on screen.
        if (oldBitmap != null && oldBitmap != bitmap && recycler != null) {
            if (recycler != null) {
                recycler!!.recycle(oldBitmap)
            }
        }
    }

    constructor(context: Context) : super(context) {
        mHandler = Handler()
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mHandler = Handler()
        initialize()
    }

    private fun initialize() {
        scaleType = ImageView.ScaleType.MATRIX
    }

    protected open fun translateBy(x: Float, y: Float) {
        mSuppMatrix.postTranslate(x, y)
    }

    protected fun getImageViewMatrix(): Matrix {
        imageViewMatrixTemp.set(mBaseMatrix)
        imageViewMatrixTemp.postConcat(mSuppMatrix)
        return imageViewMatrixTemp
    }

    val scale: Float
        get() = getMatrixScale(mSuppMatrix)

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // scale reads the supplementary matrix, so 1.0 means no user zoom; while zoomed in, Back
        // zooms out and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && scale > 1.0f) {
            // First zoom back before exiting
            zoomToCenter(1f)
        } else {
            return super.onKeyDown(keyCode, event)
        }
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        mLeft = left
        mRight = right
        mTop = top
        mBottom = bottom

        mThisWidth = right - left
        mThisHeight = bottom - top
        if (pendingRunnable != null) {
            val temp = pendingRunnable
            // Cleared before running, because the replayed call may defer itself again and store a
            // new runnable.
            pendingRunnable = null
            temp!!.run()
        }
        if (mBitmapDisplayed.bitmap != null) {
            // The fit is recomputed for the new size while the user's zoom and pan stay in
            // mSuppMatrix.
            computeFitMatrix(mBitmapDisplayed, mBaseMatrix)
            imageMatrix = getImageViewMatrix()
        }
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        replaceBitmap(bitmap, 0)
    }

    fun displayBitmap(bitmap: Bitmap, resetSupp: Boolean) {
        setBitmapDisplayed(RotatedBitmap(bitmap), resetSupp)
    }

    fun setBitmapDisplayed(rotatedBitmap: RotatedBitmap, resetSupp: Boolean) {
        // Exit early if self is not laid out
        if (width <= 0) {
            // Only the latest deferred bitmap is kept; an earlier pending one is replaced.
            pendingRunnable = object : Runnable {
                override fun run() {
                    setBitmapDisplayed(rotatedBitmap, resetSupp)
                }
            }
            return
        }

        if (rotatedBitmap.bitmap != null) {
            // The fit matrix is computed before the bitmap is swapped in, so the new image is
            // drawn with a matching base matrix.
            computeFitMatrix(rotatedBitmap, mBaseMatrix)
            replaceBitmap(rotatedBitmap.bitmap, rotatedBitmap.rotation)
        } else {
            mBaseMatrix.reset()
            setImageBitmap(null)
        }
        if (resetSupp)
            mSuppMatrix.reset()
        imageMatrix = getImageViewMatrix()
        mMaxZoom = minZoom
    }

    fun centerImage(horizontal: Boolean, vertical: Boolean) {
        if (mBitmapDisplayed.bitmap == null) return
        val bitmap = mBitmapDisplayed.bitmap ?: return
        val matrix = getImageViewMatrix()
        val rect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        matrix.mapRect(rect)
        val height = rect.height()
        val width = rect.width()
        var deltaX = 0f
        var deltaY = 0f
        if (vertical) {
            val viewHeight = this.height
            if (height < viewHeight) {
                // Example: view height 1000 and mapped height 600 with top 100 give deltaY 200 -
                // 100 = 100, so the image spans 200 to 800.
                deltaY = (viewHeight - height).toFloat() / 2 - rect.top
            } else if (rect.top > 0) {
                // A taller image with a gap at the top moves up so its top edge meets the view
                // edge; a gap at the bottom is closed the same way below.
                deltaY = -rect.top
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom
            }
        }
        if (horizontal) {
            val viewWidth = this.width
            if (width < viewWidth) {
                deltaX = (viewWidth - width).toFloat() / 2 - rect.left
            } else if (rect.left > 0) {
                deltaX = -rect.left
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right
            }
        }
        translateBy(deltaX, deltaY)
        imageMatrix = getImageViewMatrix()
    }

    protected fun getMatrixValue(matrix: Matrix, whichValue: Int): Float {
        matrix.getValues(matrixValues)
        return matrixValues[whichValue]
    }

    protected fun getMatrixScale(matrix: Matrix): Float {
        // Only MSCALE_X is read; this class adds only scales and translations to the supplementary
        // matrix, so that entry is the zoom factor.
        return getMatrixValue(matrix, Matrix.MSCALE_X)
    }

    /**
     * Calculates a Matrix for fitting provided bitmap into available space (internal)
     */
    private fun computeFitMatrix(bitmap: RotatedBitmap, matrix: Matrix) {
        // Original values
        val tW = width.toFloat()
        val tH = height.toFloat()
        val bW = bitmap.rotatedHeight.toFloat()
        val bH = bitmap.rotatedWidth.toFloat()

        val rotation = bitmap.rotation

        matrix.reset()
        // The scale is capped at 2. Example: view 1000x800 with bW 500 and bH 200 gives min(2, 2,
        // 4, 2) = 2, and the translation is (0, 200), centering the result.
        val fitScale = Math.min(Math.min(tW / bW, 2.0f), Math.min(tH / bH, 2.0f))

        matrix.postConcat(bitmap.rotationMatrix)
        matrix.postScale(fitScale, fitScale)
        matrix.postTranslate((tW - bW * fitScale) / 2, (tH - bH * fitScale) / 2)
    }

    protected val minZoom: Float
        get() {
            // Without a bitmap the value is 1.
            if (mBitmapDisplayed.bitmap == null) {
                return 1f
            }
            // Example: rotatedHeight 2000 over width 1000 gives 2 and rotatedWidth 1500 over
            // height 1000 gives 1.5, so the value is 2 * 4 = 8.
            return Math.max(mBitmapDisplayed.rotatedHeight / mThisWidth.toFloat(), mBitmapDisplayed.rotatedWidth / mThisHeight.toFloat()) * 4
        }

    protected open fun zoomTo(newScale: Float, cX: Float, cY: Float) {
        val oldScale = scale
        val target = if (newScale > mMaxZoom) mMaxZoom else newScale
        // postScale multiplies, so the ratio to the current scale is applied; from 2 to 3 the
        // factor is 1.5.
        val scale = target / oldScale
        mSuppMatrix.postScale(scale, scale, cX, cY)
        imageMatrix = getImageViewMatrix()
        // Recentering after each zoom keeps the image centered or touching the edges once it
        // changes size.
        centerImage(true, true)
    }

    protected fun animateZoom(newScale: Float, cX: Float, cY: Float, duration: Float) {
        val oldScale = scale

        val target = newScale
        // Example: from 1 to 3 over 200 ms, delta is 0.01 per ms, so the scale is 2 after 100 ms.
        val delta = (target - oldScale) / duration
        val startTime = System.currentTimeMillis()

        mHandler.post(
                object : Runnable {
                    override fun run() {
                        val now = System.currentTimeMillis()
                        // Elapsed time is capped at duration, so the last step lands exactly on
                        // the target, still subject to the mMaxZoom cap in zoomTo.
                        val currentMs = Math.min(duration, (now - startTime).toFloat())
                        val newScale = oldScale + (delta * currentMs)
                        zoomTo(newScale, cX, cY)
                        if (currentMs < duration)
                            // Reposts itself until duration has elapsed, giving one step per
                            // message loop pass.
                            mHandler.post(this)
                    }
                }
        )
    }

    protected fun zoomToCenter(scale: Float) {
        // Zooms around the middle of the view.
        zoomTo(scale, width / 2f, height / 2f)
    }

    protected fun translateMatrix(x: Float, y: Float) {
        // Unlike zoomTo, the pan is applied as given, with no recentering afterwards.
        translateBy(x, y)
        imageMatrix = getImageViewMatrix()
    }

    /**
     * Receives each bitmap that replaceBitmap displaces.
     */
    internal interface BitmapRecycler {
        fun recycle(bitmap: Bitmap)
    }

    companion object

}
