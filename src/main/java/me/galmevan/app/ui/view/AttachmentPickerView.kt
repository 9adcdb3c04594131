/*
 * Shows a panel of seven attachment choices that a host opens and closes, and reports which one
 * was tapped. onFinishInflate looks up the seven child buttons in a fixed order and registers this
 * view as their click listener. onClick turns the tapped button's position in that list into one
 * of the ATTACHMENT_ constants, passes it to the listener given to setListener, and then schedules
 * the panel to close. toggleWithAnimation either flips visibility at once or runs a circular
 * reveal, depending on the animated flag and the platform level.
 */
package me.galmevan.app.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.medupmessenger.R
import timber.log.Timber

class AttachmentPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(
        context, attrs, defStyleAttr), View.OnClickListener {

    interface AttachmentListener {
        fun onAttachmentSelected(attachmentId: Int)
    }

    /**
     * Values 0 to 5 are matched to buttons by their index in itemViews inside onClick, so the
     * lookup order in onFinishInflate must follow these numbers; ATTACHMENT_FILE is reported for
     * any other clicked view.
     */
    companion object {
        const val ATTACHMENT_GALLERY = 0
        const val ATTACHMENT_CAMERA = 1
        const val ATTACHMENT_DOCUMENT = 2
        const val ATTACHMENT_LOCATION = 3
        const val ATTACHMENT_CONTACT = 4
        const val ATTACHMENT_SCHEDULE = 5
        const val ATTACHMENT_FILE = 6
    }

    private var listener: AttachmentListener? = null
    private var itemViews: List<View>? = null
    /**
     * Stays false until setListener is called, so until then the picker toggles without animation.
     */
    private var animated: Boolean = false

    fun setListener(listener: AttachmentListener, animated: Boolean) {
        this.listener = listener
        this.animated = animated
    }

    fun toggleVisibility() {
        visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
    }

    fun toggleWithAnimation() {
        // The circular reveal needs API 21; below that, or when animation was not requested,
        // visibility is flipped immediately.
        if (animated && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Timber.d("animating attachment picker view")
            playRevealAnimation()
        } else {
            toggleVisibility()
        }
    }

    /**
     * Reports the choice first, then after 200 ms calls toggleWithAnimation, which closes the
     * panel because it is visible at that moment.
     */
    override fun onClick(v: View) {
        when {
            // Each branch compares the clicked view by identity with the view at that index; the
            // file button at index 6 reaches the else branch.
            v === itemViews?.get(0) -> listener?.onAttachmentSelected(ATTACHMENT_GALLERY)
            v === itemViews?.get(1) -> listener?.onAttachmentSelected(ATTACHMENT_CAMERA)
            v === itemViews?.get(2) -> listener?.onAttachmentSelected(ATTACHMENT_DOCUMENT)
            v === itemViews?.get(3) -> listener?.onAttachmentSelected(ATTACHMENT_LOCATION)
            v === itemViews?.get(4) -> listener?.onAttachmentSelected(ATTACHMENT_CONTACT)
            v === itemViews?.get(5) -> listener?.onAttachmentSelected(ATTACHMENT_SCHEDULE)
            else -> listener?.onAttachmentSelected(ATTACHMENT_FILE)
        }

        // Hide the picker shortly after a selection
        handler.postDelayed({ toggleWithAnimation() }, 200)
    }

    override fun onDetachedFromWindow() {
        listener = null

        // Unregisters this view from each child button and drops the list before the superclass
        // handles the detach.
        itemViews?.forEach{
            it.setOnClickListener(null)
        }

        itemViews = null
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // requireViewById throws if any of these ids is missing from the inflated layout, so all
        // seven children must exist.
        itemViews = arrayListOf<View>(
                ViewCompat.requireViewById(this, R.id.gallery_attachment),
                ViewCompat.requireViewById(this, R.id.camera_attachment),
                ViewCompat.requireViewById(this, R.id.document_attachment),
                ViewCompat.requireViewById(this, R.id.location_attachment),
                ViewCompat.requireViewById(this, R.id.contact_attachment),
                ViewCompat.requireViewById(this, R.id.schedule_attachment),
                ViewCompat.requireViewById(this, R.id.file_attachment)
        )

        itemViews?.forEach{
            it?.setOnClickListener( this)
        }
    }

    /**
     * The circle is centred on the bottom-left corner, and its radius runs between 0 and the
     * view's width: opening a 400 px wide view grows it from 0 to 400 over 350 ms. The current
     * visibility picks the direction, so callers need not track whether the panel is open.
     */
    fun playRevealAnimation() {
        // Circular reveal anchored at the bottom-left corner
        val centerX = 0
        val centerY = height
        val startRadius: Int
        val endRadius: Int
        if (visibility != View.VISIBLE) {
            startRadius = 0
            endRadius = width
        } else {
            startRadius = width
            endRadius = 0
        }

        val animator = ViewAnimationUtils.createCircularReveal(this, centerX, centerY, startRadius.toFloat(), endRadius.toFloat())
        animator.duration = 350

        // Opening sets VISIBLE when the animation starts, so the view appears as the circle grows;
        // closing sets GONE only when it ends, so the shrinking circle stays visible until it
        // finishes.
        if (visibility != View.VISIBLE) {
            //enter
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    visibility = View.VISIBLE
                    Timber.e("start enter animation")
                }
            })
        } else {
            //leave
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                }
            })
        }

        animator.start()
    }


    /**
     * Opens or closes the picker, animated where it was set up to be.
     */
    fun toggle() {
        toggleWithAnimation()
    }
}
