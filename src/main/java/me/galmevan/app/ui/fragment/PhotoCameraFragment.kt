/*
 * Runs the photo camera screen: a CameraX preview bound to the view lifecycle, a lens switch, a
 * torch toggle and a shutter. lensFacing and torchEnabled hold the user's choices. bindCamera
 * builds a new preview from them, so a lens switch rebinds, while the torch toggle only changes
 * the current preview. takePhoto reads the viewfinder's bitmap, writes it as a PNG into the cache
 * folder and passes that file to SaveImageTask together with the image folder.
 */
package me.galmevan.app.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraX
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.navigation.Navigation
import com.camera.util.preview.view.CameraProvider
import com.medupmessenger.R
import java.io.File
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.fragment_photo_camera.*
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.contacts.ContactsPresenter
import me.galmevan.app.contacts.ContactsView
import me.galmevan.app.util.time.SaveImageTask
import me.galmevan.core.util.log.Log2

/**
 * Photo screen, the counterpart of [VideoCameraFragment]: a CameraX preview with torch and lens
 * switch. A shot takes the frame the viewfinder shows, writes it raw into the cache folder and
 * hands it to [SaveImageTask], which stores it as a JPEG in the image folder and returns its path
 * to the hosting screen.
 */
class PhotoCameraFragment : BaseMvpFragment<ContactsPresenter>(), ContactsView {

    private var lensFacing = CameraX.LensFacing.BACK
    /**
     * Kept apart from the preview so that a rebind after a lens switch keeps the torch as the user
     * last set it.
     */
    private var torchEnabled = false
    /**
     * The preview currently bound, null until the first bind; the torch toggle acts on it.
     */
    private var preview: Preview? = null

    override fun layoutId() = R.layout.fragment_photo_camera

    override fun initPresenter() {
        GalmevanApplication.requireAppComponent().inject(this)
    }

    override fun initView() {
        btn_flash.setImageResource(R.drawable.ic_flash_off)
        // The display, and with it the rotation, is known only once the view is attached.
        view_finder.post { bindCamera() }
        btn_switch_camera.setOnClickListener { toggleCamera() }
        btn_flash.setOnClickListener { toggleFlash() }
        fab_take_photo.setOnClickListener { takePhoto() }
        btn_switch_media.setOnClickListener {
            Navigation.findNavController(view).navigate(R.id.action_photo_to_video)
        }
    }

    /** Binds a fresh preview for the current lens to the view's lifecycle. */
    @SuppressLint("RestrictedApi")
    private fun bindCamera() {
        val previewConfig = PreviewConfig.Builder().apply {
            setLensFacing(lensFacing)
            setTargetAspectRatio(AspectRatio.RATIO_16_9)
            // Without a display the target rotation is left unset.
            view_finder.display?.let { setTargetRotation(it.rotation) }
        }.build()
        // Unbinding first drops the previous preview, so after a lens switch only the new one is
        // bound.
        CameraX.unbindAll()
        val newPreview = CameraProvider.newInstance(previewConfig, view_finder)
        newPreview.enableTorch(torchEnabled)
        preview = newPreview
        CameraX.bindToLifecycle(viewLifecycleOwner, newPreview)
    }

    private fun toggleCamera() {
        lensFacing = if (lensFacing == CameraX.LensFacing.BACK) CameraX.LensFacing.FRONT else CameraX.LensFacing.BACK
        bindCamera()
    }

    private fun toggleFlash() {
        torchEnabled = !torchEnabled
        btn_flash.setImageResource(if (torchEnabled) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
        preview?.enableTorch(torchEnabled)
    }

    /**
     * With no frame shown yet nothing is taken and the user is told so.
     */
    private fun takePhoto() {
        val frame: Bitmap? = view_finder.bitmap
        if (frame == null) {
            Log2.Logger.debug("PHOTO: no frame in the viewfinder")
            Toast.makeText(requireContext(), R.string.camera_not_ready, Toast.LENGTH_SHORT).show()
            return
        }
        // The file is named by the current time in milliseconds. PNG is lossless, so
        // Bitmap.compress ignores the quality value of 100.
        val raw = File(presenter.getDataStore().getCacheDir(), "${System.currentTimeMillis()}.png")
        // use closes the stream even when compress throws.
        FileOutputStream(raw).use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        SaveImageTask(getBaseActivity(), presenter.getDataStore().getImageDir()).execute(raw)
    }
}
