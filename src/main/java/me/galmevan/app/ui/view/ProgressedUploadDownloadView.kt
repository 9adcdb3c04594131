/*
 * Shows a circular progress ring with an overlay icon for an upload or download, and turns taps
 * into state changes. The state code (3 idle, 7 started) and the type code (19 upload, 17
 * download) decide the icon through setProgressViews, which the state setter calls on every
 * change. Progress reaches the ring either as a fraction through progress or as a count through
 * setProgressToMaximum, which needs maximum set first. The state, type, progress and colors are
 * saved into a Bundle that wraps the parent's saved state, and are restored from it.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.view.ViewCompat
import com.medupmessenger.R

class ProgressedUploadDownloadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    companion object ProgressedUploadDownloadCompanion {
        private var STATE_KEY = "STATE_ARGS"
        private var TYPE_KEY = "TYPE_ARGS"
        private var INSTANCE_STATE_KEY = "INSTANCE_STATE_ARGS"
        private var PROGRESS_KEY = "PROGRESS_ARGS"
        private var PROGRESS_TO_MAX_KEY = "PROGRESS_TO_MAX_ARGS"
        private var MAXIMUM_KEY = "MAXIMUM_ARGS"
        private var NON_IDLE_COLOR_KEY = "NON_IDLE_COLOR_ARGS"
        private var BACKGROUND_COLOR_KEY = "BACKGROUND_COLOR_ARGS"
        private var ICON_COLOR_KEY = "ICON_COLOR_ARGS"
    }

    /**
     * Assigned by initViews from the init block. Property initializers do not call custom setters,
     * so nothing touches it earlier.
     */
    private lateinit var circularProgressView: me.galmevan.app.ui.view.CircularProgressView
    private var progressImage: ImageView? = null
    var onProgressedClickListener: OnProgressedClickListener? = null
        /**
         * Renamed on the JVM because setOnProgressedClickListener is also declared as a function
         * below.
         */
        @JvmName("assignOnProgressedClickListener") set

    var progress: Float = 0.toFloat()
        set(value) {
            field = value
            circularProgressView.setProgress(value)
        }
    private var backgroundProgressColor: Int = 0
    private var iconColor: Int = 0
    private var iconTinted: Boolean = false

    // 3 is idle, 7 is started
    var state: Int = 3
        set(value) {
            // The initial value 3 is stored without running this setter, so no overlay icon is set
            // until state is first assigned.
            field = value
            setProgressViews(value)
        }
    // 19 is upload, 17 is download
    var type: Int =
            19
    private var progressColor: Int = -0x1
    var maximum: Int = -1
    private var progressToMaximum: Int = -1

    init {
        initViews()
    }

    private fun setProgressViews(upDownState: Int) {
        // Only the idle state depends on type: an idle upload shows the upload icon, either type
        // when started shows the cancel icon, and any other pair maps to 0. A change of type shows
        // only after the next state assignment.
        val drawable: Int = when (upDownState) {
            3 -> when (type) {
                19 -> R.drawable.ic_uploadoverlay
                17 -> R.drawable.ic_downloadoverlay
                else -> 0
            }
            7 -> R.drawable.ic_canceldownloadattachmentoverlay
            else -> 0
        }
        progressImage?.setImageResource(drawable)
        // Tinting applies only after enableIconTint has been called, and only from the next icon
        // change.
        if (iconTinted) {
            progressImage?.setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY)
        }
        circularProgressView.setProgressStarted(upDownState == 7)
    }

    private fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_progress_up_down, this)
        // requireViewById throws if the inflated layout lacks this id. findViewById below instead
        // leaves progressImage null, and the null-safe calls then skip it.
        circularProgressView = ViewCompat.requireViewById(this, R.id.circularProgress)
        progressImage = findViewById(R.id.progressImage)

        // Reports the current state, then toggles between idle and started
        setOnClickListener {
            // The listener sees the state from before the tap, and then the state toggles. For
            // example, an idle view reports 3, becomes 7 and shows the cancel icon; any state
            // other than 3 becomes 3.
            onProgressedClickListener?.onProgressedClick(state)
            state = if (state == 3) 7 else 3
            setProgressViews(state)
        }

        // Copies the ring's own background color, so a color is saved even if
        // setBackgroundProgressColor is never called.
        backgroundProgressColor = circularProgressView.progressBackgroundColor
        iconTinted = false
        iconColor = androidx.core.content.ContextCompat.getColor(context, R.color.colorProgress)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            progress = state.getFloat(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.PROGRESS_KEY)
            // Missing keys fall back to idle and upload; the int keys without a default read 0,
            // and the boolean reads false.
            this.state = state.getInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.STATE_KEY, 3)
            type = state.getInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.TYPE_KEY, 19)
            progressToMaximum = state.getInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.PROGRESS_TO_MAX_KEY)
            maximum = state.getInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.MAXIMUM_KEY)
            progressColor = state.getInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.NON_IDLE_COLOR_KEY)
            backgroundProgressColor = state.getInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.BACKGROUND_COLOR_KEY)
            iconTinted = state.getBoolean(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.ICON_COLOR_KEY)
            // The parent's state is stored nested under its own key, so it is unwrapped before
            // being passed up.
            return super.onRestoreInstanceState(state.getParcelable(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.INSTANCE_STATE_KEY))
        }

        super.onRestoreInstanceState(state)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.STATE_KEY, state)
        bundle.putInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.TYPE_KEY, type)
        bundle.putParcelable(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.INSTANCE_STATE_KEY, super.onSaveInstanceState())
        bundle.putFloat(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.PROGRESS_KEY, progress)
        bundle.putInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.PROGRESS_TO_MAX_KEY, progressToMaximum)
        bundle.putInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.MAXIMUM_KEY, maximum)
        bundle.putInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.NON_IDLE_COLOR_KEY, progressColor)
        bundle.putInt(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.BACKGROUND_COLOR_KEY, backgroundProgressColor)
        bundle.putBoolean(ProgressedUploadDownloadView.ProgressedUploadDownloadCompanion.ICON_COLOR_KEY, iconTinted)
        return bundle
    }

    fun setBackgroundProgressColor(color: Int) {
        backgroundProgressColor = color
        circularProgressView.progressBackgroundColor = color
    }

    fun setButtonVisibilty(visibilty: Int) {
        progressImage?.visibility = visibilty
    }

    fun setImageButtonResource(drawable: Int) {
        progressImage?.setImageResource(drawable)
    }

    fun setOnProgressedClickListener(listener: OnProgressedClickListener?) {
        onProgressedClickListener = listener
    }

    fun setProgressColor(progressColor: Int) {
        this.progressColor = progressColor
        circularProgressView.setProgressColor(progressColor)
    }

    fun getProgressToMaximum(): Int = progressToMaximum

    fun setProgressToMaximum(progressToMaximum: Int) {
        // Throws until maximum is set. With maximum 200, a value of 50 sets the ring to 0.25.
        if (maximum == -1)
            throw IllegalStateException("cannot perform update progress if maximum value has not been set")
        this.progressToMaximum = progressToMaximum
        circularProgressView.setProgress(progressToMaximum.toFloat() / maximum)
    }

    fun enableIconTint() {
        // Affects the icon only from the next setProgressViews call, which means the next state
        // change.
        this.iconTinted = true
    }

    public fun interface OnProgressedClickListener {
        public abstract fun onProgressedClick(state: Int)
    }

    /*
     * The state, type and progress as calls, the way the message rows set them.
     */
    @JvmName("changeState")
    fun setState(state: Int) {
        // Goes through the property setter, so the icon and ring update as on any state change.
        this.state = state
    }

    @JvmName("changeType")
    fun setType(type: Int) {
        this.type = type
    }

    @JvmName("changeProgress")
    fun setProgress(progress: Float) {
        this.progress = progress
    }

    /**
     * The click listener as a function of the state, the way the media rows set it.
     */
    fun setOnProgressedClickListener(onClick: (Int) -> Unit) {
        // Wraps the lambda so it goes through the same listener property as the interface
        // overload.
        setOnProgressedClickListener(object : OnProgressedClickListener {
            override fun onProgressedClick(state: Int) = onClick(state)
        })
    }
}
