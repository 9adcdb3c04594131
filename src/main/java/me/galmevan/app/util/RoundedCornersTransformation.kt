/*
 * Defines which corners to round and a Glide transformation that redraws a bitmap through a
 * rounded-rectangle path. transform paints the source with a bitmap shader, so each source pixel
 * keeps its position and the path only decides which pixels are copied; radii turns the corner
 * type into the eight values Path.addRoundRect expects. key() feeds both the disk cache key and
 * hashCode, and equals compares the same three fields, so instances with equal settings share
 * cached results.
 */
package me.galmevan.app.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.charset.Charset
import java.security.MessageDigest

/**
 * Which corners of a picture are rounded.
 */
object Corners {
    enum class CornerType {
        ALL,
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT,
        TOP, BOTTOM, LEFT, RIGHT,
        OTHER_TOP_LEFT, OTHER_TOP_RIGHT, OTHER_BOTTOM_LEFT, OTHER_BOTTOM_RIGHT,
        DIAGONAL_FROM_TOP_LEFT, DIAGONAL_FROM_TOP_RIGHT
    }
}

/**
 * Glide transformation that rounds the chosen corners of a picture with the given radius (px),
 * inset by margin (px) on every side.
 */
class RoundedCornersTransformation @JvmOverloads constructor(
        private val radius: Int,
        private val margin: Int,
        private val cornerType: Corners.CornerType = Corners.CornerType.ALL) : BitmapTransformation() {

    /**
     * outWidth and outHeight are not read; the result always has the source bitmap's own size.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // The corners and the margin strip lie outside the path and are never painted here, so the
        // result needs an alpha channel.
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // The margin crops rather than scales: e.g. a 100x80 bitmap with margin 5 keeps pixels
        // 5..95 by 5..75 in the same place.
        val rect = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        val path = Path()
        path.addRoundRect(rect, radii(), Path.Direction.CW)
        canvas.drawPath(path, paint)
        return result
    }

    /**
     * The x/y radii of the top-left, top-right, bottom-right and bottom-left corners, in that order.
     */
    private fun radii(): FloatArray {
        val r = radius.toFloat()
        val tl: Boolean
        val tr: Boolean
        val br: Boolean
        val bl: Boolean
        // The when covers every enum value, so each of the four vals is assigned exactly once; the
        // OTHER_ types round every corner except the named one.
        when (cornerType) {
            Corners.CornerType.ALL -> { tl = true; tr = true; br = true; bl = true }
            Corners.CornerType.TOP_LEFT -> { tl = true; tr = false; br = false; bl = false }
            Corners.CornerType.TOP_RIGHT -> { tl = false; tr = true; br = false; bl = false }
            Corners.CornerType.BOTTOM_LEFT -> { tl = false; tr = false; br = false; bl = true }
            Corners.CornerType.BOTTOM_RIGHT -> { tl = false; tr = false; br = true; bl = false }
            Corners.CornerType.TOP -> { tl = true; tr = true; br = false; bl = false }
            Corners.CornerType.BOTTOM -> { tl = false; tr = false; br = true; bl = true }
            Corners.CornerType.LEFT -> { tl = true; tr = false; br = false; bl = true }
            Corners.CornerType.RIGHT -> { tl = false; tr = true; br = true; bl = false }
            Corners.CornerType.OTHER_TOP_LEFT -> { tl = false; tr = true; br = true; bl = true }
            Corners.CornerType.OTHER_TOP_RIGHT -> { tl = true; tr = false; br = true; bl = true }
            Corners.CornerType.OTHER_BOTTOM_LEFT -> { tl = true; tr = true; br = true; bl = false }
            Corners.CornerType.OTHER_BOTTOM_RIGHT -> { tl = true; tr = true; br = false; bl = true }
            Corners.CornerType.DIAGONAL_FROM_TOP_LEFT -> { tl = true; tr = false; br = true; bl = false }
            Corners.CornerType.DIAGONAL_FROM_TOP_RIGHT -> { tl = false; tr = true; br = false; bl = true }
        }
        fun of(rounded: Boolean) = if (rounded) r else 0f
        // Each corner needs an x and a y radius; e.g. TOP with radius 12 gives [12, 12, 12, 12, 0,
        // 0, 0, 0].
        return floatArrayOf(of(tl), of(tl), of(tr), of(tr), of(br), of(br), of(bl), of(bl))
    }

    /**
     * Holds every field that changes the output, so a new radius, margin or corner type gives a
     * new cache key.
     */
    private fun key() = "me.galmevan.app.util.RoundedCornersTransformation(radius=$radius, margin=$margin, cornerType=${cornerType.name})"

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Charset.forName("UTF-8")))
    }

    override fun equals(other: Any?): Boolean =
            other is RoundedCornersTransformation && other.radius == radius && other.margin == margin && other.cornerType == cornerType

    override fun hashCode(): Int = key().hashCode()
}
