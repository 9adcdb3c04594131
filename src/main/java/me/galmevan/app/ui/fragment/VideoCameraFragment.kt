/*
 * Video recording screen built on CameraX: a preview and a VideoCapture use case are bound to the
 * fragment's view lifecycle. Side buttons switch lens, torch and grid, and the record button
 * starts and stops recording with a pulsing alpha and a one-second timer. A finished clip is
 * compressed, and its new path is returned to the activity as a result. Order matters: initView
 * posts PreviewAttachRunnable, which sets displayId and performs the first bind. Until then
 * `preview` and `videoCapture` are uninitialised, and the display listener uses both to follow
 * rotation.
 */
package me.galmevan.app.ui.fragment

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraX
import androidx.camera.core.FlashMode
import androidx.camera.core.Preview
import androidx.camera.core.PreviewConfig
import androidx.camera.core.VideoCapture
import androidx.camera.core.VideoCaptureConfig
import androidx.navigation.Navigation
import com.camera.util.preview.view.CameraProvider
import com.medupmessenger.R
import com.vincent.videocompressor.VideoCompress
import kotlinx.android.synthetic.main.fragment_video_camera.*
import me.galmevan.core.util.log.Log2
import me.galmevan.app.contacts.ContactsPresenter
import me.galmevan.app.contacts.ContactsView
import me.galmevan.app.base.mvp.BaseMvpFragment
import me.galmevan.app.dialogs.common.LoadingDialog
import me.galmevan.app.ui.activity.CamActivity
import me.galmevan.app.util.features.flipImage
import me.galmevan.app.util.features.mainExecutor
import me.galmevan.app.util.time.TimeFormatter
import me.galmevan.core.util.view.setBottomMargin
import me.galmevan.core.util.view.setEndMargin
import me.galmevan.core.util.view.setFullScreen
import me.galmevan.core.util.view.setOnApplyWindowInsets
import me.galmevan.core.util.view.updateVisibility
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import me.galmevan.app.GalmevanApplication

class VideoCameraFragment : BaseMvpFragment<ContactsPresenter>(), ContactsView{

    private var gridEnabled = false
    private var torchEnabled = false
    private var recording = false
    /**
     * Read by bindCamera for both use cases; toggleCamera replaces it and rebinds.
     */
    private var lensFacing = CameraX.LensFacing.BACK

    /**
     * Lazy because fab_record_video exists only after the view is inflated. Alpha runs 1 → 0.5 → 1
     * with no end, until toggleRecording or onError cancels it. Cancelling can leave the button
     * half faded, so onAnimationCancel restores full alpha.
     */
    private val animateRecord by lazy {
        ObjectAnimator.ofFloat(fab_record_video, View.ALPHA, 1f, 0.5f).apply {
            repeatMode = ObjectAnimator.REVERSE
            repeatCount = ObjectAnimator.INFINITE

            addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                }

                override fun onAnimationCancel(animation: Animator?) {
                    fab_record_video.alpha = 1f
                }
                override fun onAnimationStart(animation: Animator?) {
                }
            })
        }
    }

    /**
     * Held as an ordinal rather than a FlashMode; every assignment, including the reset in
     * initView, updates btn_flash's icon through FlashModeProperty.
     */
    private var flashMode by FlashModeProperty(FlashMode.OFF.ordinal, this)

    private lateinit var displayManager: DisplayManager
    private lateinit var preview: Preview
    /**
     * Assigned only in bindCamera, so neither holds a value before the posted
     * PreviewAttachRunnable runs.
     */
    private lateinit var videoCapture: VideoCapture

    // seconds shown by the recording timer
    private var timerCount = 0

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment; the timer
     * ticks and both removeCallbacksAndMessages calls go through it.
     */
    private val handler = Handler()
    /**
     * Each tick shows the current count, then increments it and reposts itself one second later.
     * The first tick shows formatDuration(0), and the one a second later shows formatDuration(1).
     * Only resetTimer or onDestroyView stops the chain.
     */
    private fun startTimer() {
        getBaseActivity().runOnUiThread(object : Runnable {
            override fun run() {
                tv_record.text = TimeFormatter.getInstance().formatDuration(timerCount++)
                Log2.Logger.debug("TIMER: ${tv_record.text}")
                handler.postDelayed(this, 1000)
            }
        })
    }

    private fun showTimer() {
        tv_record.visibility = View.VISIBLE
        startTimer()
    }

    /**
     * Passing null removes every pending post on this handler, including the self-reposting tick,
     * so the count restarts at 0 on the next showTimer.
     */
    private fun resetTimer() {
        Log2.Logger.debug("HIDE TIMER")
        tv_record.text = TimeFormatter.getInstance().formatDuration(0)
        tv_record.visibility = View.INVISIBLE
        timerCount = 0
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * -1 until PreviewAttachRunnable stores the preview's display id; displayListener ignores
     * events for any other display.
     */
    internal var displayId: Int = -1


    private fun setupPreviewInsets() {
        view_finder.setFullScreen()
        // Portrait adds the bottom system inset under the record button, and any other orientation
        // adds the right inset as an end margin, keeping the button clear of the navigation bar.
        layout_record_button.setOnApplyWindowInsets { insets ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                this.setBottomMargin(insets.systemWindowInsetBottom)
            }
            else{
                this.setEndMargin(insets.systemWindowInsetRight)
            }
        }
        btn_flash.setOnApplyWindowInsets(TOP_INSET_LISTENER)
    }

    /**
     * API 24+ takes the first entry of the configuration's locale list, and older versions use the
     * single deprecated locale field; the result formats the compressed file's name.
     */
    private fun getCurrentLocale(): Locale {
        val res = resources
        val config = res.configuration
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getLocaleFromConfig(config)
        } else {
            getLocaleLegacy(config)
        }
    }

    @Suppress("DEPRECATION")
    fun getLocaleLegacy(config: Configuration): Locale {
        return config.locale
    }

    @TargetApi(Build.VERSION_CODES.N)
    fun getLocaleFromConfig(config: Configuration): Locale {
        return config.locales.get(0)
    }


    /**
     * Reads view_finder.display, so it may run only once the view is attached, which is why the
     * first call comes from a posted runnable. Each call makes new use cases with the current
     * lens, 16:9, 24 fps and the display's rotation. It then re-wires the record button so that
     * clicks reach this instance of `videoCapture`.
     */
    @SuppressLint("RestrictedApi")
    private fun bindCamera(){

        val screenAspectRatio = AspectRatio.RATIO_16_9

        val previewConfig = PreviewConfig.Builder().apply {
            setLensFacing(lensFacing)
            setTargetAspectRatio(screenAspectRatio)
            setTargetRotation(view_finder.display.rotation)
        }.build()

        preview = CameraProvider.newInstance(previewConfig, view_finder)


        val videoCaptureConfig = VideoCaptureConfig.Builder().apply {
            setLensFacing(lensFacing)
            setTargetAspectRatio(screenAspectRatio)
            setVideoFrameRate(24)
            setTargetRotation(view_finder.display.rotation)
        }.build()

        this@VideoCameraFragment.videoCapture = VideoCapture(videoCaptureConfig)

        fab_record_video.setOnClickListener{
            toggleRecording(videoCapture)
        }

    // Tying the use cases to viewLifecycleOwner stops the camera when the fragment's view is
    // destroyed, not the fragment itself.
    CameraX.bindToLifecycle(viewLifecycleOwner, preview, videoCapture)
    }

    /**
     * Unbinds every use case and then binds fresh ones; both the first bind and lens switches go
     * through here.
     */
    internal fun unbindCamera(){
        CameraX.unbindAll()
        bindCamera()
    }

    @SuppressLint("RestrictedApi")
    fun toggleCamera(){
        // The flip callback's flag chooses the lens: true picks BACK and false picks FRONT. The
        // timer is reset before rebinding to the new lens.
        btn_switch_camera.flipImage(lensFacing == CameraX.LensFacing.BACK, 180f, R.drawable.ic_outline_camera_rear, R.drawable.ic_outline_camera_front){
            areFront ->
            this.lensFacing = if(areFront) CameraX.LensFacing.BACK else CameraX.LensFacing.FRONT
            resetTimer()
            CameraX.getCameraWithLensFacing(lensFacing)
            unbindCamera()
        }
    }

    fun toggleFlash(){
        // Assigning flashMode also swaps the icon through the delegate; the torch is then set on
        // the current preview.
        btn_flash.flipImage(flashMode == FlashMode.ON.ordinal, 360f, R.drawable.ic_flash_off, R.drawable.ic_flash_on){
            mode -> torchEnabled = mode
            flashMode = if(torchEnabled) FlashMode.ON.ordinal else FlashMode.OFF.ordinal
            preview.enableTorch(torchEnabled)
        }
    }


    fun toggleGrid(){
        // Only the grid group's visibility changes; GONE also takes it out of layout.
        btn_grid.flipImage(gridEnabled, 180f, R.drawable.ic_grid_off, R.drawable.ic_grid_on){
            mode -> gridEnabled = mode

            group_grid_lines.visibility = if(gridEnabled) View.VISIBLE else View.GONE
        }
    }

    /**
     * Resets flash and grid to off, then watches display changes only while view_finder is
     * attached. Binding happens last, through a post on view_finder: a posted runnable runs only
     * once the view is attached, so its display can be read.
     */
    override fun initView() {
        flashMode = FlashMode.OFF.ordinal

        gridEnabled = false
        btn_grid.setImageResource(if(gridEnabled) R.drawable.ic_grid_on else R.drawable.ic_grid_off)
        group_grid_lines.visibility = if(gridEnabled) View.VISIBLE else View.GONE

        setupPreviewInsets()
        displayManager = requireContext().getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displayManager.registerDisplayListener(displayListener, null)
        view_finder.addOnAttachStateChangeListener(object: View.OnAttachStateChangeListener{
            override fun onViewAttachedToWindow(v: View?) {
                displayManager.registerDisplayListener(displayListener, null)
            }

            override fun onViewDetachedFromWindow(v: View?) {
                displayManager.unregisterDisplayListener(displayListener)
            }
        })

        view_finder.post(PreviewAttachRunnable(view_finder, this))
        btn_switch_camera.setOnClickListener { toggleCamera() }
        btn_grid.setOnClickListener { toggleGrid() }
        btn_flash.setOnClickListener { toggleFlash() }
        btn_switch_media.setOnClickListener {
            Navigation.findNavController(getBaseView()).navigate(R.id.action_video_to_photo)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The listener and the timer's ticks read views of this view, so they stop here.
        displayManager.unregisterDisplayListener(displayListener)
        handler.removeCallbacksAndMessages(null)
    }



    @SuppressLint("RestrictedApi")
    private fun toggleRecording(videoCapture: VideoCapture) {
         // Raw capture named by current epoch milliseconds ("<millis>.mp4"); after compression it
         // is deleted.
         val file =
            File(presenter.getDataStore().getMediaDirectory(), "${System.currentTimeMillis()}.mp4")
        // Called with the state before the toggle, so starting passes false and stopping passes
        // true, the value onError uses to show the switch.
        btn_switch_media.updateVisibility(recording)
        if (!recording) {
            animateRecord.start()
            showTimer()

            // Callbacks arrive on the main executor, so they can touch views directly.
            videoCapture.startRecording(
                file,
                requireContext().mainExecutor(),
                object : VideoCapture.OnVideoSavedListener {
                    override fun onVideoSaved(file: File) {
                        resetTimer()
                        // The compressed copy goes in the same directory as
                        // VID_yyyyMMdd_HHmmss.mp4, using the screen's locale for the digits.
                        val f = "${presenter.getDataStore().getMediaDirectory()}${File.separator}VID_${SimpleDateFormat("yyyyMMdd_HHmmss", getCurrentLocale()).format(Date())}.mp4"
                        // Dialog work inside these callbacks is wrapped in runOnUiThread, while
                        // file deletion, setting the result and finishing are not.
                        VideoCompress.compressVideoLow(file.absolutePath, f, object: VideoCompress.CompressListener{
                            // hides the progress dialog and closes the screen without a result
                            override fun onFail() {
                                getBaseActivity().runOnUiThread {
                                    progressDialog?.dismiss()
                                }
                                getBaseActivity().finish()
                            }

                            override fun onProgress(percent: Float) {

                            }

                            // shows the progress dialog
                            override fun onStart() {
                                getBaseActivity().runOnUiThread{
                                    progressDialog = LoadingDialog.build(getBaseActivity(), 5, false)
                                    progressDialog?.show()
                                }

                            }

                            // deletes the raw recording and returns the compressed file's path
                            override fun onSuccess() {
                                getBaseActivity().runOnUiThread {
                                    progressDialog?.dismiss()
                                }
                                file.delete()
                                // The caller reads the compressed file's path from the
                                // CamActivity.RESULT_EXTRA_NAME extra.
                                getBaseActivity().setResult(RESULT_OK, Intent().putExtra(CamActivity.RESULT_EXTRA_NAME, f))
                                getBaseActivity().finish()
                            }
                        })
                    }

                    override fun onError(
                        error: VideoCapture.VideoCaptureError,
                        message: String,
                        cause: Throwable?
                    ) {
                        // Stops the pulse and the timer, shows the media switch again and reports
                        // the message by toast and log.
                        animateRecord.cancel()
                        resetTimer()
                        recording = false
                        btn_switch_media.updateVisibility(true)
                        val msg = "Video capture failed: $message"
                        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
                        Log.e("CameraXApp", msg)
                        cause?.printStackTrace()
                    }
                })
        } else {
            // stopRecording ends the capture; the saved file then arrives through onVideoSaved, or
            // a failure through onError.
            resetTimer()
            animateRecord.cancel()
            videoCapture.stopRecording()
        }
        // Runs after both branches, so a tap that starts recording leaves `recording` true and the
        // next tap takes the stop branch.
        recording = !recording
    }

    override fun layoutId() = R.layout.fragment_video_camera

    override fun initPresenter() {
        GalmevanApplication.requireAppComponent().inject(this)
    }

    /**
     * Only changes to the preview's own display count. When one arrives, the new rotation is given
     * to both use cases so that preview and recorded video follow the device.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        @SuppressLint("RestrictedApi")
        override fun onDisplayChanged(displayId: Int) {
            getBaseView()?.run {
                if (displayId == this@VideoCameraFragment.displayId) {
                    display?.let { display ->
                        preview.setTargetRotation(display.rotation)
                        videoCapture.setTargetRotation(display.rotation)
                    }
                }
            }
        }
        // Added and removed displays need no action, since only the rotation of the current
        // display is used.
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
    }


    /** The fragment's inflated view. */
    private fun getBaseView(): View = view

}
