/*
 * Keeps the images a picture picker works with: it copies picked gallery images, creates files for
 * camera shots, rotates pictures upright, makes thumbnails and clears them away again. Two shared
 * fields hold the state: tempFile, the private directory chosen by the last init call, and
 * photoFile, the last picked or captured image. Call an init method before anything that builds a
 * path in tempFile, because with tempFile still null, File(tempFile, name) gives a path made from
 * the name alone. A typical flow is copyIntentImage or createCameraImageFile, then
 * saveRotatedImage, which can hand getProfileImageFile to the cropper.
 */
package me.galmevan.app.ui.view.imagepicker

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber
import me.galmevan.core.util.view.splitBaseNameAndExtension

class ImageFileHelper {

    companion object {
        private var photoFile: File? = null
        /**
         * Despite its name this is a directory; each init call overwrites it, so all later paths
         * go into whichever cache was set up last.
         */
        private var tempFile: File? = null

        fun initPpCache(context: Context) {
            val cw = ContextWrapper(context)
            // getDir creates the directory under the app's private data when it is missing and
            // returns it either way.
            this.tempFile = cw.getDir("pp", Context.MODE_PRIVATE)
        }

        fun initCastCache(context: Context) {
            val cw = ContextWrapper(context)
            this.tempFile = cw.getDir("cast_pp", Context.MODE_PRIVATE)
        }

        fun initBoardCache(context: Context) {
            val cw = ContextWrapper(context)
            this.tempFile = cw.getDir("board_pp", Context.MODE_PRIVATE)
        }

        /**
         * Turns the picked URI into a file path with getPathFromUri, copies that file into
         * tempFile under a name such as galmevan_<millis>.jpg, records the copy as photoFile and
         * returns it; any failure returns null.
         */
        fun copyIntentImage(data: Intent, context: Context): File? {
            try {
                val fromFile = File(getPathFromUri(context, data.data)!!)
                val toFile = File(tempFile, "galmevan_" + System.currentTimeMillis() + ".jpg")
                copyFile(fromFile, toFile)
                // copyFile swallows IOExceptions and deletes the target, so whether the file
                // exists is the only sign of success.
                if (!toFile.exists()) return null
                photoFile = toFile
            } catch (e: Exception) {
                // Failures, including an unresolved path hitting !!, return null.
                return null
            }


            return photoFile
        }

        /**
         * When nothing has been picked or captured, this gives a new timestamped name that does
         * not exist on disk yet.
         */
        fun getProfileImageFile(): File {
            return photoFile ?: File(tempFile, "profile_" + System.currentTimeMillis() + ".jpg")
        }

        fun getProfileFile(): File {
            return File(tempFile, "profile.jpg")
        }

        fun getExistingProfileFile(): File? {
            val file = File(tempFile, "profile.jpg")
            val fallbackImage = if (file.exists()) file else null

            return fallbackImage
        }

        fun getExistingThumbnail(file: File): File? {
            // Uses the same name createThumbnail writes, so it finds a thumbnail made from a file
            // with the same base name.
            val thumbnailFile = File(tempFile, splitBaseNameAndExtension(file.name).first + "_thumbnail.jpg")
            val fallbackImage = if (thumbnailFile.exists()) thumbnailFile else null

            return fallbackImage
        }

        /**
         * Decodes only the bounds, picks a power-of-two sample size, decodes the smaller bitmap
         * and writes it into tempFile as a JPEG at quality 90. It returns File("") rather than
         * null on failure.
         */
        fun createThumbnail(file: File): File {
            var foutThumb = File("")
            val targetWidth = 200f
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, options)

            // Both sides are measured against 200 px, and the loop takes the smallest power of two
            // not below the smaller ratio. For 1600x1200 the ratios are 8 and 6, sampleSize goes
            // 2, 4, 8, and the decode is 200x150. An image of 200 px or less keeps sampleSize 1.
            val ratioSample = options.outWidth / targetWidth
            val ratioHeight = options.outHeight / targetWidth

            val ratioMin = minOf(ratioSample, ratioHeight)
            var sampleSize = 1
            var inSampleSize = 1
            while (inSampleSize < ratioMin) {
                sampleSize = sampleSize shl 1
                inSampleSize = sampleSize
            }

            options.inSampleSize = sampleSize
            options.inJustDecodeBounds = false
            // An unreadable or non-image file decodes to null, and the method then returns
            // File("").
            var thumbnail = BitmapFactory.decodeFile(file.absolutePath, options) ?: return File("")

            //create a file to write bitmap data
            var fout: FileOutputStream
            try {
                // Overwrites any thumbnail already made from a file with the same base name.
                foutThumb = File(tempFile, splitBaseNameAndExtension(file.name).first + "_thumbnail.jpg")
                fout = FileOutputStream(foutThumb)
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fout)
                fout.flush()
                fout.close()
                thumbnail.recycle()
            } catch (e: FileNotFoundException) {
                Timber.e(e.localizedMessage)
                foutThumb = File("")
            } catch (e: IOException) {
                Timber.e(e.localizedMessage)
                foutThumb = File("")
            }

            return foutThumb
        }

        /**
         * Loads the file, rotates it by its EXIF angle and writes it back to the same file as a
         * JPEG at quality 85. Bitmap.compress writes no EXIF data, so the rewritten file carries
         * no orientation tag to apply a second time.
         */
        fun saveRotatedImage(activity: Activity, file: File, isForProfil: Boolean): Boolean {
            var bitmap: Bitmap? = null
            try {
                bitmap = MediaStore.Images.Media.getBitmap(activity.contentResolver, Uri.fromFile(file))
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val matrix = Matrix()
            matrix.postRotate(getExifRotation(file).toFloat())
            bitmap?.let {
                bitmap = Bitmap.createBitmap(it, 0, 0, it.getWidth(), it.getHeight(), matrix, true)
            }
            // If loading failed, the file is left untouched and false is returned.
            if (bitmap == null) return false

            //create a file to write bitmap data
            var fout: FileOutputStream? = null
            try {
                fout = FileOutputStream(file)
                bitmap?.let {
                    it.compress(Bitmap.CompressFormat.JPEG, 85, fout)
                }
                fout!!.flush()
                fout.close()

                // saved
                if (isForProfil) {
                    // The cropper gets getProfileImageFile(), which is photoFile when one is set
                    // and not necessarily the file just rotated. It runs with request code 3, a
                    // circle crop, a 1:1 aspect and a black background.
                    ImagePickerLauncher.startCropper(activity, getProfileImageFile(), true, 1, 1, Color.BLACK)
                }

                return true
            } catch (e: FileNotFoundException) {
                Timber.e(e.localizedMessage)
            } catch (e: IOException) {
                Timber.e(e.localizedMessage)
            }

            // FileOutputStream truncates the file when it opens it, so reaching here after a write
            // error can leave the original partly overwritten.
            return false
        }

        /**
         * Maps the EXIF orientation to clockwise degrees. Any other value, flips included, a
         * missing tag or an IOException, gives 0.
         */
        fun getExifRotation(imgFile: File): Int {
            var rotate = 0
            try {
                val exif = ExifInterface(imgFile.absolutePath)
                val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return rotate
        }


        /**
         * Picks a branch by the kind of URI. For an external-storage document,
         * "primary:DCIM/a.jpg" becomes the external storage root plus "/DCIM/a.jpg", and other
         * volumes give null. For a media document, "image:42" queries _data in the image table
         * where _id is 42. Download ids are parsed as a long, Google Photos URIs give only their
         * last path segment, and file URIs give their path. Below KitKat the result is null.
         */
        fun getPathFromUri(context: Context, uri: Uri?): String? {
            var filePath: String? = null
            if (null != uri) {
                val needToCheckUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                // Below KitKat no path is resolved
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // DocumentProvider
                    if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
                        if (isExternalStorageDocument(uri)) { // ExternalStorageProvider
                            val docId = DocumentsContract.getDocumentId(uri)
                            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            if ("primary".equals(split[0], ignoreCase = true)) {
                                filePath = Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                            }
                        } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                            val id = DocumentsContract.getDocumentId(uri)

                            val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)!!)
                            filePath = getDataColumn(context, contentUri, null, null)
                        } else if (isMediaDocument(uri)) { // MediaProvider
                            val docId = DocumentsContract.getDocumentId(uri)

                            val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                            val type = split[0]

                            var contentUri: Uri? = null
                            if ("image" == type) {
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            } else if ("video" == type) {
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            } else if ("audio" == type) {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            }

                            // _ID is the "_id" column every MediaStore table shares, so one
                            // selection serves images, video and audio.
                            val selection = MediaStore.Images.Media._ID + "=?"
                            val selectionArgs = arrayOf(split[1])

                            // A media type other than image, video or audio leaves contentUri
                            // null, and the !! throws.
                            filePath = getDataColumn(context, contentUri!!, selection, selectionArgs)
                        }
                    } else if ("content".equals(uri.scheme, ignoreCase = true)) {
                        filePath = if (isGooglePhotosUri(uri)) {
                            uri.lastPathSegment
                        } else {
                            getDataColumn(context, uri, null, null)
                        }
                    } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                        filePath = uri.path
                    }
                }
            }
            return filePath
        }

        /**
         * Reads the _data column of the first row. It returns null when the query gives no cursor
         * or no rows, and the finally block closes the cursor on every path, the early return
         * included.
         */
        fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(column)
            try {
                cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                if (null != cursor && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(column)
                    val value = cursor.getString(index)
                    return value
                }
            } finally {
                if (cursor != null) {
                    cursor.close()
                }
            }
            return null
        }

        /**
         * Deletes any existing target, copies through file channels and deletes the source only
         * once both streams have closed. On an IOException the source stays, and the returned
         * target may be missing or partial.
         */
        fun moveFile(sideMessage: File, toFile: File): File {
            try {
                if (toFile.exists()) {
                    toFile.delete()
                }
                var inputStream: FileInputStream? = null
                var out: FileOutputStream? = null
                inputStream = FileInputStream(sideMessage)
                out = FileOutputStream(toFile)
                val inChannel = inputStream!!.channel
                val outChannel = out!!.channel
                inChannel!!.transferTo(0, inChannel.size(), outChannel)
                inputStream!!.close()
                out!!.close()

                sideMessage.delete()
            } catch (e: IOException) {
                Timber.e(e.localizedMessage)
            }

            return toFile
        }

        /**
         * Works like moveFile but keeps the source, and deletes the target on an IOException.
         */
        fun copyFile(sideMessage: File, toFile: File): File {
            try {
                Timber.e(sideMessage.path)
                Timber.e(toFile.path)
                if (toFile.exists()) {
                    toFile.delete()
                }

                var inputStream: FileInputStream? = null
                var out: FileOutputStream? = null
                inputStream = FileInputStream(sideMessage)
                out = FileOutputStream(toFile)
                val inChannel = inputStream!!.channel
                val outChannel = out!!.channel
                inChannel!!.transferTo(0, inChannel.size(), outChannel)
                inputStream!!.close()
                out!!.close()
            } catch (e: IOException) {
                Timber.e(e.localizedMessage)
                toFile.delete()
            }

            return toFile
        }

        /**
         * createTempFile adds generated characters between the prefix and ".jpg", so names stay
         * unique. Recording the file as photoFile makes getProfileImageFile return it later, and
         * an IOException here reaches the caller.
         */
        fun createCameraImageFile(): File? {
            val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera")

            if (!storageDir.exists()) {
                storageDir.mkdirs()
            }

            photoFile = File.createTempFile("galmevan_" + System.currentTimeMillis(), ".jpg", storageDir)

            return photoFile
        }

        /**
         * Deletes only the direct children of the current cache directory and keeps the directory
         * itself. File.delete does not remove a non-empty subdirectory, and photoFile still points
         * at its file after it is deleted.
         */
        fun clearTempFiles() {
            if (tempFile != null) {
                val children = tempFile!!.listFiles()
                if (children != null) {
                    for (file in children) {
                        file.delete()
                    }
                }

            }
        }

        /**
         * These four checks compare the URI authority with fixed provider names and choose the
         * branch in getPathFromUri.
         */
        fun isExternalStorageDocument(uri: Uri): Boolean {
            return "com.android.externalstorage.documents" == uri.authority
        }

        fun isDownloadsDocument(uri: Uri): Boolean {
            return "com.android.providers.downloads.documents" == uri.authority
        }

        fun isMediaDocument(uri: Uri): Boolean {
            return "com.android.providers.media.documents" == uri.authority
        }

        fun isGooglePhotosUri(uri: Uri): Boolean {
            return "com.google.android.apps.photos.content" == uri.authority
        }

        /** The picked or captured picture, as getProfileImageFile gives it. */
        val profileImageFile: File
            /**
             * The JvmName is required because the getter's default JVM name, getProfileImageFile,
             * would clash with the function of that name.
             */
            @JvmName("profileImageFileValue") get() = getProfileImageFile()

        /** Where the cropped picture is kept, as getProfileFile gives it. */
        val profileFile: File
            /**
             * It is renamed for the same clash, this time with getProfileFile.
             */
            @JvmName("profileFileValue") get() = getProfileFile()

        /** The kept picture when there is one, as getExistingProfileFile gives it. */
        val existingProfileFile: File?
            @JvmName("existingProfileFileValue") get() = getExistingProfileFile()
    }

}
