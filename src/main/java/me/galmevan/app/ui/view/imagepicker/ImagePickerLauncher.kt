/*
 * Starts the activities for picking a picture, each for a result under its own request code: 1 for
 * the camera, 2 for the gallery and 3 for the cropper. The caller's onActivityResult tells them
 * apart by that code. startCamera gets its target file from ImageFileHelper, which also records it
 * as photoFile, and passes it to the camera.
 */
package me.galmevan.app.ui.view.imagepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File
import timber.log.Timber
import me.galmevan.app.ui.activity.ImageCropperActivity

object ImagePickerLauncher {

    /**
     * Builds the cropper intent with ImageCropperActivity.createIntent and starts it with request
     * code 3.
     */
    fun startCropper(activity: Activity, imageFile: File, circleCrop: Boolean, aspectX: Int, aspectY: Int, backgroundColor: Int) {
        activity.startActivityForResult(ImageCropperActivity.createIntent(activity, imageFile, circleCrop, aspectX, aspectY, backgroundColor), 3)
    }

    fun pickFromGallery(activity: Activity) {
        val pickIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(pickIntent, 2)
    }

    fun startCamera(activity: Activity)  {
        try {
            val photoFile = ImageFileHelper.createCameraImageFile()
            val takePictureIntent = buildCameraIntent(activity, photoFile)
            activity.startActivityForResult(takePictureIntent, 1)
        } catch (ex: Exception) {
         // This catch also covers a failure to create the file and a path that FileProvider
         // rejects, so the camera just does not open.
         Timber.e(ex, "Failed to prepare camera: ")
        }
    }

    private fun buildCameraIntent(activity: Activity?, photoFile: File?): Intent {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Without a file or an activity, the intent has no EXTRA_OUTPUT.
        if (photoFile != null && activity != null) {
            val intentUri: Uri
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                // The authority is the package name plus ".provider" and must match a FileProvider
                // the app declares. getUriForFile throws for files outside that provider's
                // configured paths.
                intentUri = FileProvider.getUriForFile(activity,
                        activity.applicationContext.packageName + ".provider",
                        photoFile)
            } else {
                // When external storage is not mounted, CropFileProvider's authorityUri is used in
                // place of a URI for the file.
                intentUri = CropFileProvider.authorityUri
            }
            Timber.e(intentUri.path)
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, intentUri)
        }
        return takePictureIntent
    }

    /** The launcher itself, for callers that reach it through an instance. */
    val instance: ImagePickerLauncher
        get() = this
}
