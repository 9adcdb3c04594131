/*
 * Lets the user pick part of an image file and overwrites the file with that part. onCreate
 * decodes the file named in the intent, builds a CropView over it with the requested shape, aspect
 * and background, and lays two buttons along the bottom. CropView sizes the frame and the covering
 * image in onSizeChanged and moves the image on drags. On Done, saveCrop asks it for the cropped
 * bitmap, writes it as JPEG and finishes. crop gives a bitmap only once onSizeChanged has run,
 * because before that both rectangles are empty.
 */
package me.galmevan.app.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.medupmessenger.R
import java.io.File
import java.io.FileOutputStream

/**
 * Crops an image file in place. The image fills a frame of the requested aspect ratio (drawn as a
 * circle for a circle crop); the user drags it to choose the part kept. Done writes that part back
 * to the same file as JPEG and returns RESULT_OK; cancel or back returns RESULT_CANCELED.
 */
class ImageCropperActivity : AppCompatActivity() {

    /**
     * These keys are private, so createIntent and onCreate are the only writer and reader, and the
     * two must change together.
     */
    companion object {
        private const val EXTRA_FILE = "CROP_FILE"
        private const val EXTRA_CIRCLE = "CROP_CIRCLE"
        private const val EXTRA_ASPECT_X = "CROP_ASPECT_X"
        private const val EXTRA_ASPECT_Y = "CROP_ASPECT_Y"
        private const val EXTRA_BACKGROUND = "CROP_BACKGROUND"

        fun createIntent(context: Context, imageFile: File, circleCrop: Boolean, aspectX: Int, aspectY: Int, backgroundColor: Int): Intent =
                Intent(context, ImageCropperActivity::class.java)
                        .putExtra(EXTRA_FILE, imageFile.absolutePath)
                        .putExtra(EXTRA_CIRCLE, circleCrop)
                        .putExtra(EXTRA_ASPECT_X, aspectX)
                        .putExtra(EXTRA_ASPECT_Y, aspectY)
                        .putExtra(EXTRA_BACKGROUND, backgroundColor)
    }

    private lateinit var imageFile: File
    private lateinit var cropView: CropView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val path = intent.getStringExtra(EXTRA_FILE)
        // A path that cannot be decoded, such as a missing file or one that is not an image,
        // leaves bitmap null, and the screen closes at once as cancelled.
        val bitmap = path?.let { BitmapFactory.decodeFile(it) }
        if (path == null || bitmap == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        imageFile = File(path)
        val background = intent.getIntExtra(EXTRA_BACKGROUND, Color.BLACK)
        // Aspect values below 1 are raised to 1, so onSizeChanged never divides by zero or by a
        // negative ratio: 0 by 9 becomes 1 by 9.
        cropView = CropView(this, bitmap,
                intent.getBooleanExtra(EXTRA_CIRCLE, false),
                intent.getIntExtra(EXTRA_ASPECT_X, 1).coerceAtLeast(1),
                intent.getIntExtra(EXTRA_ASPECT_Y, 1).coerceAtLeast(1),
                background)

        val buttons = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(background)
            addView(Button(context).apply {
                setText(R.string.cancel)
                // Cancel goes through onBackPressed, so it sets the same cancelled result as the
                // back key.
                setOnClickListener { onBackPressed() }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(Button(context).apply {
                setText(R.string.done)
                setOnClickListener { saveCrop() }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
        // The crop view fills the screen, and the button row sits over its bottom edge with the
        // same background colour.
        setContentView(FrameLayout(this).apply {
            setBackgroundColor(background)
            addView(cropView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            addView(buttons, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        })
    }

    private fun saveCrop() {
        // Null while CropView has no size yet.
        val cropped = cropView.crop()
        if (cropped == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            try {
                // The crop replaces the file's contents at JPEG quality 90, and use closes the
                // stream even when compress throws.
                FileOutputStream(imageFile).use { cropped.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                setResult(Activity.RESULT_OK)
            } catch (e: Exception) {
                timber.log.Timber.e(e, "Failed to save the cropped image")
                setResult(Activity.RESULT_CANCELED)
            }
        }
        // Every path reaches this line, so the caller always gets exactly one result.
        finish()
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_CANCELED)
        super.onBackPressed()
    }

    /**
     * Shows the bitmap scaled so that it covers the crop frame, and lets it be dragged while the
     * frame stays fully covered.
     */
    @SuppressLint("ViewConstructor")
    private class CropView(context: Context, private val bitmap: Bitmap, private val circle: Boolean,
                           private val aspectX: Int, private val aspectY: Int, private val background: Int) : View(context) {
        /**
         * Both rectangles are in view pixels: frame is the fixed crop area, and image is where the
         * whole bitmap is drawn, moving with drags.
         */
        private val frame = RectF()
        private val image = RectF()
        private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)
        private val shadePaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 2 * context.resources.displayMetrics.density
        }
        /**
         * The previous touch point, so each move applies only the distance since the last event.
         */
        private var lastX = 0f
        private var lastY = 0f

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            // The frame takes 80% of the smaller side, keeping the aspect ratio.
            val maxW = w * 0.8f
            val maxH = h * 0.8f
            // Example: a 1000 by 2000 view with a 1 by 1 aspect gives maxW 800, maxH 1600 and
            // scale 800, so the frame is 800 by 800 at (100, 600, 900, 1400).
            val scale = minOf(maxW / aspectX, maxH / aspectY)
            val fw = aspectX * scale
            val fh = aspectY * scale
            frame.set((w - fw) / 2, (h - fh) / 2, (w + fw) / 2, (h + fh) / 2)
            // The image covers the frame and starts centred on it.
            val cover = maxOf(fw / bitmap.width, fh / bitmap.height)
            // With a 400 by 200 bitmap in that frame, cover is max(2, 4) = 4, giving a 1600 by 800
            // image from (-300, 600) to (1300, 1400). Taking the larger factor makes the short
            // side fit the frame exactly and lets the long side overflow.
            val iw = bitmap.width * cover
            val ih = bitmap.height * cover
            image.set(frame.centerX() - iw / 2, frame.centerY() - ih / 2, frame.centerX() + iw / 2, frame.centerY() + ih / 2)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.x
                    lastY = event.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // The move is clamped so the image never uncovers part of the frame.
                    val dx = (event.x - lastX).coerceIn(minOf(frame.right - image.right, 0f), maxOf(frame.left - image.left, 0f))
                    val dy = (event.y - lastY).coerceIn(minOf(frame.bottom - image.bottom, 0f), maxOf(frame.top - image.top, 0f))
                    image.offset(dx, dy)
                    lastX = event.x
                    lastY = event.y
                    invalidate()
                }
            }
            // Returning true for ACTION_DOWN keeps the following move events coming to this view.
            return true
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawColor(background)
            canvas.drawBitmap(bitmap, null, image, bitmapPaint)
            // With EVEN_ODD, the frame shape drawn inside the full-view rectangle counts as
            // outside the path, so the shade darkens everything except the frame.
            val outside = Path().apply {
                fillType = Path.FillType.EVEN_ODD
                addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
                if (circle) addOval(frame, Path.Direction.CW) else addRect(frame, Path.Direction.CW)
            }
            canvas.drawPath(outside, shadePaint)
            if (circle) canvas.drawOval(frame, borderPaint) else canvas.drawRect(frame, borderPaint)
        }

        /**
         * The part of the bitmap under the frame, at the bitmap's own resolution; null before the
         * view has been laid out.
         */
        fun crop(): Bitmap? {
            if (image.width() <= 0f || frame.width() <= 0f) return null
            // Bitmap pixels per view pixel; the same factor holds vertically because image keeps
            // the bitmap's proportions. In the example it is 400 / 1600 = 0.25.
            val scale = bitmap.width / image.width()
            // The frame's offsets inside the image are scaled back: left is (100 + 300) * 0.25 =
            // 100 and top is 0, giving a 200 by 200 crop. The clamps keep rounding from reaching
            // past the bitmap's edges, which createBitmap rejects.
            val left = ((frame.left - image.left) * scale).toInt().coerceIn(0, bitmap.width - 1)
            val top = ((frame.top - image.top) * scale).toInt().coerceIn(0, bitmap.height - 1)
            val w = (frame.width() * scale).toInt().coerceIn(1, bitmap.width - left)
            val h = (frame.height() * scale).toInt().coerceIn(1, bitmap.height - top)
            return Bitmap.createBitmap(bitmap, left, top, w, h)
        }
    }
}
