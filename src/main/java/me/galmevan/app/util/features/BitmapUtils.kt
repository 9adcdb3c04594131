/*
 * Saves bitmaps as JPEG files or bytes, renders a view into a bitmap at screen size, and loads
 * image files downscaled and turned upright. Loading goes from loadBitmap through loadBitmapAsync,
 * which wraps the work in a Maybe, into decodeScaledBitmap. That function reads only the image
 * bounds, picks a power-of-two sample size with calculateInSampleSize, decodes the pixels, then
 * rotates by the angle readExifRotation takes from EXIF. No state is shared between calls.
 */
package me.galmevan.app.util.features

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.ExifInterface
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import io.reactivex.Maybe
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Callable

fun Bitmap.saveBitmap(outputDir: File, fileName: String): File {
    val outputFile = File(outputDir, fileName)
    // An existing file with the same name is deleted and recreated, so the new JPEG replaces it
    // instead of being appended to it.
    if (outputFile.exists()) {
        outputFile.delete()
    }
    outputFile.createNewFile()
    val os = FileOutputStream(outputFile)
    val bitmapBytes = toJpegBytes()
    os.write(bitmapBytes)
    os.flush()
    os.close()
    return outputFile
}

fun Bitmap.toJpegBytes(): ByteArray {
    val bytesStream = ByteArrayOutputStream()
    // Quality is 90 out of 100, and the whole encoded image is kept in memory before it is
    // returned.
    compress(Bitmap.CompressFormat.JPEG, 90, bytesStream)
    return bytesStream.toByteArray()
}

fun captureLayout(context: Context, layout: View): Bitmap {
    val displayMetrics = DisplayMetrics()
    // The cast needs an Activity context, and any other Context throws ClassCastException.
    val windowManager = (context as Activity).windowManager
    windowManager.defaultDisplay.getMetrics(displayMetrics)
    layout.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    layout.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
    layout.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
    layout.buildDrawingCache()
    // The bitmap takes the measured size, so measure must run before this line.
    val bitmap: Bitmap = Bitmap.createBitmap(
            layout.measuredWidth,
            layout.measuredHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    layout.draw(canvas)
    return bitmap
}

fun loadBitmap(path: String): Maybe<Bitmap> {
    return loadBitmapAsync(File(path))
}

fun loadBitmapAsync(file: File): Maybe<Bitmap> {

    // The decode runs only when the Maybe is subscribed to, and 550 is used as both the required
    // width and height.
    return Maybe.fromCallable(Callable {
        val bitmap = decodeScaledBitmap(file, 550, 550)
        bitmap
    })
}

fun decodeScaledBitmap(file: File, higherNum: Int, lowerNum: Int): Bitmap {
    //Decode image size
    val o = BitmapFactory.Options()
    // With this flag set, decodeFile only fills outWidth and outHeight and allocates no pixels.
    o.inJustDecodeBounds = true
    BitmapFactory.decodeFile(file.absolutePath, o)

    //Find the correct scale value. It should be the power of 2
    val scale = calculateInSampleSize(o, higherNum, lowerNum)

    //Decode with inSampleSize
    o.inSampleSize = scale
    o.inJustDecodeBounds = false

    val bitmap = BitmapFactory.decodeFile(file.absolutePath, o)
    val matrix = Matrix()

    val rotation = readExifRotation(file)

    // A rotation of 0 leaves the matrix as identity, and the filter flag smooths rotated pixels.
    matrix.postRotate(rotation.toFloat())

    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width,
            bitmap.height, matrix, true)
}

fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
    // Raw height and width of image
    val imgHeight = options.outHeight
    val imgWidth = options.outWidth
    var inSampleSize = 1

    // For example, a 2000x1500 image with a 550x550 request has halves 1000x750, so the sample
    // size doubles to 2. The next check, 500 >= 550, fails, and the image decodes at 1000x750.
    // Images no larger than the request keep a sample size of 1.
    if (imgHeight > reqHeight || imgWidth > reqWidth) {

        val halfHeight = imgHeight / 2
        val halfWidth = imgWidth / 2

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth) {
            inSampleSize *= 2
        }
    }

    return inSampleSize
}

fun readExifRotation(file: File): Int {
    var rotationInDegrees = 0
    try {
        val exif: ExifInterface = ExifInterface(file.absolutePath)
        val extAttr = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

        // Only the three plain rotation tags are mapped, and mirrored or unknown orientations fall
        // back to 0.
        rotationInDegrees = when (extAttr) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90

            ExifInterface.ORIENTATION_ROTATE_180 -> 180

            ExifInterface.ORIENTATION_ROTATE_270 -> 270

            else -> 0
        }
    } catch (e: IOException) {
        // An IOException is only printed, so the rotation stays 0.
        e.printStackTrace()
    }

    return rotationInDegrees
}
