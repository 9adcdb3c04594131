/*
 * Builds a dialog with gallery, camera and remove-photo options for a profile ImageView. The
 * constructor prepares the image cache and a permission helper, builds the dialog, and hides the
 * remove option when the view shows a default placeholder. The camera and gallery options close
 * the dialog, request runtime permissions and open the matching picker in ImagePickerLauncher once
 * access is granted, or show a toast when it is denied. Removing restores defaultImage and clears
 * temporary files. updateRemovePhotoVisibility relies on createDialog having bound the lateinit
 * views, which the constructor does.
 */
package me.galmevan.app.ui.view.imagepicker

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.medupmessenger.R

internal class ProfilePicDialog(
    private val activity: Activity,
    private val imgProfpic: ImageView,
    private val defaultImage: Int
) {
    private val permissions: com.tbruyelle.rxpermissions2.RxPermissions

    var dialog: Dialog? = null
        private set
    private lateinit var txtGallery: TextView
    private lateinit var txtCamera: TextView
    private lateinit var txtRemovePhoto: TextView

    init {
        ImagePathHolder("profile.jpg", "pp", "pp")
        ImageFileHelper.initPpCache(activity)
        this.permissions = com.tbruyelle.rxpermissions2.RxPermissions(activity)
        this.createDialog()
        // A drawable loaded from a resource shares its ConstantState with other loads of that
        // resource, so identity comparison tells whether the view shows that placeholder. If the
        // view has no drawable, the access throws and the catch leaves the option visible.
        try {
            // Hide "remove photo" while one of the default placeholders is shown
            if (imgProfpic.drawable.constantState ===
                ContextCompat.getDrawable(activity, R.drawable.ic_defaultprofpic)?.constantState
                || imgProfpic.drawable.constantState ===
                ContextCompat.getDrawable(activity, R.drawable.ic_defaultdiscussion)?.constantState
            ) {
                txtRemovePhoto.visibility = View.GONE
                // The camera button uses the top shape while remove is hidden and the center shape
                // while it is visible.
                txtCamera.setBackgroundResource(R.drawable.shape_submit_top_btn)
            }
        } catch (e: Exception) {
        }
    }

    @SuppressLint("CheckResult")
    fun requestCameraPermission() {
        // The dialog is dismissed before the request, so it stays closed whatever the result.
        dialog?.dismiss()
        // RxPermissions emits a single true only when all three permissions are granted; one
        // denial is enough to show the toast.
        permissions.request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).subscribe { granted ->
            if (granted) {
                ImagePickerLauncher.startCamera(activity)
            } else {
                Toast.makeText(activity, "PERMISSION DENIED!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @SuppressLint("CheckResult")
    fun requestGalleryPermission() {
        dialog?.dismiss()
        // Only read access is needed to pick an existing image.
        permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe { granted ->
            if (granted) {
                ImagePickerLauncher.pickFromGallery(activity)
            } else {
                Toast.makeText(activity, "PERMISSION DENIED!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun createDialog() {
        // Called once from init; a later call builds a fresh Dialog and rebinds the three lateinit
        // views to it.
        dialog = Dialog(activity, R.style.Theme_Dialog)

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setContentView(R.layout.dialog_set_profpic)
        dialog?.let {
            txtGallery = it.findViewById<TextView>(R.id.txtGallery) as TextView
            txtGallery.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requestGalleryPermission()
                }
            })
            txtCamera = it.findViewById<TextView>(R.id.txtCamera) as TextView
            txtCamera.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requestCameraPermission()
                }
            })
            txtRemovePhoto = (it.findViewById<TextView>(R.id.txtRemovePhoto) as TextView)
            txtRemovePhoto.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Restores the placeholder, hides this option and restyles the camera button
                    // to match, so the view and the menu stay consistent.
                    imgProfpic.setImageResource(defaultImage)
                    txtRemovePhoto.visibility = View.GONE
                    txtCamera.setBackgroundResource(R.drawable.shape_submit_top_btn)
                    ImageFileHelper.clearTempFiles()
                    it.dismiss()
                }
            })
        }
    }

    fun updateRemovePhotoVisibility(visibility: Int) {
        txtRemovePhoto.visibility = visibility
        // Only VISIBLE changes the camera background; GONE or INVISIBLE leave it unchanged.
        if (visibility == View.VISIBLE)
            txtCamera.setBackgroundResource(R.drawable.shape_submit_center_btn)
    }
}
