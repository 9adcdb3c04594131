/*
 * Loads image files into bitmaps that are downsampled, fitted to size limits and turned upright
 * from their EXIF orientation, and encodes bitmaps as JPEG. Decoding runs in two passes: a
 * bounds-only decode fills the options' outWidth and outHeight, calculateInSampleSize picks a
 * power-of-two step from them, and a second decode reads the pixels at that step. loadThumbnail
 * defers this work to a ThumbnailCallable, which runs when its Maybe is subscribed.
 */
package me.galmevan.core.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.media.ExifInterface
import io.reactivex.Maybe
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Callable

class ImageUtils {

    companion object {

        /**
         * The 48 by 48 size only bounds the sample step; the thumbnail keeps its aspect ratio and
         * can be larger in each dimension.
         */
        fun loadThumbnail(imgPath: String): Maybe<ByteArray> {
            return Maybe.fromCallable(ThumbnailCallable(imgPath,
                48, 48))
        }

        /**
         * Maps the EXIF orientation tag to clockwise degrees; a missing tag, a mirrored
         * orientation or an unreadable file gives 0.
         */
        fun getExifRotation(imageFile: File): Int {
            var rotate = 0
            try {
                val exif: ExifInterface
                exif = ExifInterface(imageFile.absolutePath)
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)
                rotate = when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    else -> 0
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return rotate
        }

        fun decodeScaledBitmap(imgFile: File, dstWidth: Int, dstHeight: Int): Bitmap {

            val options = BitmapFactory.Options()
            // Bounds-only pass: no pixels are decoded, and only outWidth and outHeight are filled
            // for the sample size.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imgFile.absolutePath, options)

            options.inSampleSize = calculateInSampleSize(options, dstWidth, dstHeight)
            options.inJustDecodeBounds = false
            val src = BitmapFactory.decodeFile(imgFile.absolutePath, options)

            val matrix = Matrix()
            // Turns the bitmap upright; a 90 or 270 degree turn swaps its width and height.
            matrix.postRotate(getExifRotation(imgFile).toFloat())

            return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
        }

        fun toJpegBytes(bitmap: Bitmap): ByteArray {
            val byteStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteStream)
            return byteStream.toByteArray()
        }

        /**
         * Returns the largest power of two whose halved dimensions still meet the request. For
         * example, 4000x3000 with 48x48 halves to 2000 and 1500, which stay at least 48 until
         * 1500/32 = 46, so 32 is returned and the image decodes to 125x93.
         */
        private fun calculateInSampleSize(
            options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1

            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }

            return inSampleSize
        }

        /**
         * Exceptions are printed, not rethrown, and the stream is closed in finally, so the path
         * is returned either way.
         */
        fun saveBitmap(context: Context, bmp: Bitmap, toFile: File): String {
            var out: FileOutputStream? = null
            try {
                out = FileOutputStream(toFile)
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    if (null != out) {
                        out.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            return toFile.absolutePath
        }

        /**
         * Fits the image within 2304 wide by 4096 tall without upscaling, rotates it by EXIF, and
         * returns it decoded from a quality-70 JPEG.
         */
        fun compressImage(imageFile: File): Bitmap {

            val o = BitmapFactory.Options()
            o.inJustDecodeBounds = true
            var b = BitmapFactory.decodeFile(imageFile.absolutePath, o)
            var originalHeight = o.outHeight
            var originalWidth = o.outWidth
            val REQUIRED_HEIGHT = 4096.0f
            val REQUIRED_WIDTH = 2304.0f

            // 0.5625 is 2304/4096, the limits' own ratio: narrower images are bounded by height
            // and wider ones by width, so 3072x8192 becomes 1536x4096 and 4096x3072 becomes
            // 2304x1728.
            val ASPECT_RATIO_SMALLER = 0.5625f // The aspect ratio of if it is like 9x16 instead of 16x9.
            val ratioabc = originalWidth / originalHeight.toFloat()
            // Images larger than the limits are fitted into them, keeping the aspect ratio.
            if (originalHeight > REQUIRED_HEIGHT || originalWidth > REQUIRED_WIDTH) {
                if (ratioabc < ASPECT_RATIO_SMALLER) {
                    originalWidth = (REQUIRED_HEIGHT / originalHeight * originalWidth).toInt()
                    originalHeight = REQUIRED_HEIGHT.toInt()
                } else {
                    if (ratioabc > ASPECT_RATIO_SMALLER) {
                        originalHeight = (REQUIRED_WIDTH / originalWidth * originalHeight).toInt()
                    } else {
                        originalHeight = REQUIRED_HEIGHT.toInt()
                    }
                    originalWidth = REQUIRED_WIDTH.toInt()
                }
            }

            // Targets the fitted size, so 4096x3072 fitted to 2304x1728 still gets a sample size
            // of 1, since half of 3072 is below 1728.
            o.inSampleSize = ImageUtils.calculateInSampleSize(o, originalWidth, originalHeight)
            o.inJustDecodeBounds = false
            o.inDither = false
            o.inPurgeable = true
            o.inInputShareable = true
            o.inTempStorage = ByteArray(16 * 1024)

            try {
                // Pixel pass; o.outWidth and outHeight now hold the sampled size, which the scale
                // factors below divide by.
                b = BitmapFactory.decodeFile(imageFile.absolutePath, o)
            } catch (oom: OutOfMemoryError) {
                oom.printStackTrace()
            }

            var c: Bitmap? = null

            try {
                c = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888)
            } catch (oom: OutOfMemoryError) {
                oom.printStackTrace()
            }

            // Fitted size over sampled size, e.g. 2304/4096 = 1728/3072 = 0.5625 on both axes.
            val scaleX = originalWidth / o.outWidth.toFloat()
            val scaleY = originalHeight / o.outHeight.toFloat()
            val pX = originalWidth / 2.0f
            val pY = originalHeight / 2.0f

            val mScale = Matrix()
            mScale.setScale(scaleX, scaleY, pX, pY)

            val canvas = Canvas(c!!)
            canvas.setMatrix(mScale)
            // The bitmap is drawn centred on (pX, pY), and the matrix scales about that same
            // point, so the scaled image fills c.
            canvas.drawBitmap(b, pX - b.width / 2, pY - b.height / 2, Paint(Paint.FILTER_BITMAP_FLAG))


            try {

                val filePath = imageFile.absolutePath
                val exif = ExifInterface(filePath)
                // Default 0 is the undefined orientation, which, like the flipped orientations,
                // adds no rotation.
                val orientation1 = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)

                val matrix = Matrix()

                if (orientation1 == ExifInterface.ORIENTATION_ROTATE_90) {

                    matrix.postRotate(90f)

                } else if (orientation1 == ExifInterface.ORIENTATION_ROTATE_180) {

                    matrix.postRotate(180f)

                } else if (orientation1 == ExifInterface.ORIENTATION_ROTATE_270) {

                    matrix.postRotate(270f)

                }

                // Rotating after scaling swaps width and height for 90 or 270 degrees, e.g.
                // 2304x1728 becomes 1728x2304.
                c = Bitmap.createBitmap(c, 0, 0, c.width, c.height,
                        matrix, true)

            } catch (e: IOException) {
                e.printStackTrace()
            }


            val baos2 = ByteArrayOutputStream()
            c!!.compress(Bitmap.CompressFormat.JPEG, 70, baos2)
            // Decoding the quality-70 JPEG back makes the returned bitmap carry that compression
            // loss.
            b = BitmapFactory.decodeByteArray(baos2.toByteArray(), 0, baos2.toByteArray().size)

            return b
        }

        /**
         * The picture in a camera file, fitted and turned upright as compressImage does.
         */
        @Throws(IOException::class)
        fun loadBitmap(imageFile: File): Bitmap {
            // Missing files and directories fail here with FileNotFoundException instead of inside
            // decoding.
            if (!imageFile.isFile) throw java.io.FileNotFoundException(imageFile.path)
            return compressImage(imageFile)
        }
    }

    /**
     * Holds the path and requested size until the Maybe is subscribed; call then runs the scaled
     * decode and the quality-90 JPEG encoding on the subscribing thread.
     */
    private class ThumbnailCallable constructor(
        private val path: String,
        private val width: Int,
        private val height: Int
    ) : Callable<ByteArray> {

        override fun call(): ByteArray {
            val f = File(path)
            val bitmap = decodeScaledBitmap(f, width, height)
            return toJpegBytes(bitmap)
        }
    }
}
