/*
 * Bottom sheet with three buttons for picking a file, a gallery image or a camera shot; each click
 * reports to the host activity through FilePickerOptionListener and then closes the sheet.
 */
package me.galmevan.app.dialogs

import com.medupmessenger.R
import kotlinx.android.synthetic.main.dialog_file_picker_option.*

class FilePickerOptionDialog : BaseBottomSheetDialog() {

    private var listener: FilePickerOptionListener? = null

    private fun notifyFileOption() {
        listener?.onFileOption()
        dismiss()
    }

    private fun notifyGalleryOption() {
        listener?.onGalleryOption()
        dismiss()
    }

    private fun notifyCameraOption() {
        listener?.onCameraOption()
        dismiss()
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_file_picker_option
    }

    override fun initView() {
        // Stays null when the host does not implement the listener, in which case each button only
        // dismisses the sheet.
        listener = hostActivity as? FilePickerOptionListener

        btnFileOption.setOnClickListener {
            notifyFileOption()
        }

        btnGalleryOption.setOnClickListener {
            notifyGalleryOption()
        }

        btnCameraOption.setOnClickListener {
            notifyCameraOption()
        }

    }


    interface FilePickerOptionListener {
        fun onGalleryOption()
        fun onFileOption()
        fun onCameraOption()
    }


    companion object {
    }
}
