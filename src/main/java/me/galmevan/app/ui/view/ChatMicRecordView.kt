/*
 * Turns touches on a record button into press, drag, release and cancel streams for voice
 * recording, and animates a separate indicator icon to follow them. onFinishInflate takes the
 * button and the icon from the first two children. All touch streams come from one shared
 * observable on the button, which is rebuilt after each attach or detach. A press sets
 * recordInProgress and shows the indicator, and drags and releases pass only while the flag is
 * set; a release clears it after a 200 ms delay. endRecording clears the flag and emits the
 * indicator's last x on cancelEvents, which plays the same exit animation.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.Pair
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageButton
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import me.galmevan.core.util.rx.view.TouchEventObservable
import java.util.concurrent.TimeUnit

/**
 * Provides button interface to record voice messages.
 */
class ChatMicRecordView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null,
            defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr), View.OnTouchListener {

    // Source of cancelEvents; within this class, only endRecording pushes values into it.
    private val cancelSubject: PublishSubject<Float>

    private lateinit var idleRecordBtn: AppCompatImageButton
    private var indicator: IconAnimator? = null
    private var recordStream: Observable<MotionEvent>? = null
    // Set by a press and cleared by a release, by endRecording or by cancelEvents; it decides
    // which touches the move and release streams let through.
    private var recordInProgress: Boolean = false

    init {
        cancelSubject = PublishSubject.create<Float>()
    }

    fun getIdleButton(): View {
        return idleRecordBtn
    }

    // Touch events of the record button, created lazily and shared
    private val recordBtnStream: Observable<MotionEvent>
        get() {
            // share() makes every subscriber of the press, move and release streams use one
            // TouchEventObservable on the button instead of one each. The cached instance is
            // dropped on attach and detach, so the next read builds a fresh one.
            if (recordStream == null) {
                val button = idleRecordBtn
                recordStream = TouchEventObservable(button, ValidActionFilter)
                        .share()
            }

            return recordStream!!
        }

    // Merging with never() keeps this stream from completing even if the button stream completes.
    // Each drag also moves the indicator, using the view x, which is the second value of the pair.
    val movePositions: Observable<Pair<Float, Float>>
        get() = Observable
                .merge(recordBtnStream, Observable.never())
                .filter({ touch -> touch.action == MotionEvent.ACTION_MOVE && recordInProgress })
                .map(MovePairMapper)
                .doOnNext({ pair -> indicator?.moves(pair.second) })


    // The flag is checked when the touch arrives but cleared only after the delay. delay moves
    // emission onto RxJava's computation scheduler, so observeOn brings it back to the main thread
    // before the indicator and the flag are touched.
    val releaseEvents: Observable<Float>
        get() = Observable
                .merge(recordBtnStream, Observable.never())
                .filter({ touch -> (touch.action == MotionEvent.ACTION_CANCEL || touch.action == MotionEvent.ACTION_UP) && recordInProgress })
                .map(UpXMapper)
                .delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext({ x -> indicator?.playExitAnimation(x) })
                .doOnNext({ x -> recordInProgress = false })


    // Every ACTION_DOWN passes whatever the flag's state, starting the indicator at the press x
    // and marking a recording as in progress.
    val pressEvents: Observable<Float>
        get() = Observable
                .merge(recordBtnStream, Observable.never())
                .filter(DownActionFilter)
                .map(DownXMapper)
                .doOnNext({ x -> indicator?.showIndicator(x) })
                .doOnNext({ x -> recordInProgress = true })


    // Clearing the cache here means the next read of the streams builds a new touch observable for
    // the attached button.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        recordStream = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        recordStream = null
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout must put the record button at child 0 and the indicator ImageView at child 1;
        // the casts throw otherwise.
        idleRecordBtn = getChildAt(0) as AppCompatImageButton
        val indicatorIcon = getChildAt(1) as ImageView
        indicator = IconAnimator(indicatorIcon)
    }

    // endRecording clears recordInProgress before it emits, so its value passes this filter. The
    // indicator then plays its exit animation from that x, and the flag is cleared again.
    val cancelEvents: Observable<Float>
        get() = cancelSubject
                .hide()
                .filter({ aBoolean -> !recordInProgress })
                .doOnNext({ x -> indicator?.playExitAnimation(x) })
                .doOnNext({ x -> recordInProgress = false })

    fun endRecording() {
        // Does nothing when no recording is in progress, so a second call, or a call after a
        // release has been handled, emits nothing.
        if (recordInProgress) {
            recordInProgress = false
            if (indicator != null) {
                cancelSubject.onNext(indicator!!.currentX)
            }
        }
    }

    // Returning false leaves every event unconsumed by this listener.
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return false
    }

    // Uses view animations only, so each run changes where the icon is drawn, not its layout
    // position. Horizontal offsets are measured from the press x and clamped, so the icon follows
    // leftward drags only.
    private class IconAnimator(private val icon: ImageView) {

        /**
         * The last x given to moves, showIndicator or playExitAnimation; endRecording reports this
         * value.
         */
        var currentX: Float = 0.toFloat()
            private set
        private var startX: Float = 0f
        private var iconOffset: Int

        init {
            // icon.width is read here and again on each press. It is 0 before layout, which gives
            // an offset of 0. For a width of 100 the offset is -25.
            iconOffset = -icon.width / 4
        }

        /**
         * Rightward movement is clamped to zero: with startX 300, an x of 220 gives -80 and an x
         * of 350 gives 0.
         */
        private fun offsetFor(x: Float): Float {
            return -Math.max(0f, startX - x)
        }

        fun moves(x: Float) {
            currentX = x

            val offset = offsetFor(x)
            // A zero-length animation held by fillAfter pins the icon at the new offset at once;
            // vertically it stays a quarter of its height up, as showIndicator left it.
            val anim = TranslateAnimation(
                    Animation.ABSOLUTE, offset + iconOffset,
                    Animation.ABSOLUTE, offset + iconOffset,
                    Animation.RELATIVE_TO_SELF, -0.25f,
                    Animation.RELATIVE_TO_SELF, -0.25f)
            anim.duration = 0
            anim.fillAfter = true
            anim.fillBefore = true

            icon.startAnimation(anim)
        }

        fun showIndicator(x: Float) {
            icon.visibility = View.VISIBLE
            iconOffset = -icon.width / 4
            startX = x
            currentX = x

            // Grows the icon from half to full size around its centre, held a quarter of its size
            // up and to the left, with an overshoot; fillAfter keeps this end state until moves
            // replaces it.
            val set = AnimationSet(true)

            val offset = TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.25f,
                    Animation.RELATIVE_TO_SELF, -0.25f,
                    Animation.RELATIVE_TO_SELF, -0.25f,
                    Animation.RELATIVE_TO_SELF, -0.25f)

            val scale = ScaleAnimation(0.5f, 1f,
                    0.5f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)

            set.addAnimation(offset)
            set.addAnimation(scale)

            set.fillBefore = true
            set.fillAfter = true
            set.duration = ChatMicRecordView.duration
            set.interpolator = OvershootInterpolator()

            icon.startAnimation(set)
        }

        fun playExitAnimation(x: Float) {
            currentX = x

            val offset = offsetFor(x)
            // Passing false keeps each child's own interpolator rather than sharing one.
            val set = AnimationSet(false)

            val scale = ScaleAnimation(1f, 0.5f,
                    1f, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)
            // Slides the icon from its dragged position back to the rest offset while it shrinks
            // to half size: for a drag offset of -80 and an iconOffset of -25, it moves from -105
            // to -25.
            val anim = TranslateAnimation(Animation.ABSOLUTE, iconOffset + offset,
                    Animation.ABSOLUTE, iconOffset.toFloat(),
                    Animation.RELATIVE_TO_SELF, -0.25f,
                    Animation.RELATIVE_TO_SELF, -0.25f)

            scale.interpolator = AnticipateOvershootInterpolator(1.5f)
            anim.interpolator = DecelerateInterpolator()

            set.addAnimation(scale)
            set.addAnimation(anim)

            set.duration = ChatMicRecordView.duration
            set.interpolator = AnticipateOvershootInterpolator(1.5f)
            set.fillAfter = true

            set.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationEnd(animation: Animation) {
                    // Hides the icon only if this set is still its current animation, so an
                    // indicator started by a newer press is left visible.
                    if (icon.animation === animation) icon.visibility = View.GONE
                }
            })

            icon.clearAnimation()
            icon.startAnimation(set)
        }
    }

    companion object {
        // Duration of the indicator animations, in milliseconds
        private var animationDuration: Long = 220
        /**
         * Read by IconAnimator for both its show and exit animations, and returned by
         * slideAnimationDuration as well.
         */
        val duration: Long
            get() = animationDuration

        /**
         * Duration of the slide-to-cancel animation, kept equal to the indicator's.
         */
        fun slideAnimationDuration(): Long = animationDuration
    }

    // ---- Members the chat input calls ----

    /**
     * The idle record button, or null before the view is inflated.
     */
    val idleButton: View?
        @JvmName("idleButtonOrNull")
        get() = if (this::idleRecordBtn.isInitialized) idleRecordBtn else null

    /**
     * Presses on the record button (the x where each starts a recording).
     */
    fun touches(): Observable<Float> = pressEvents

    /**
     * Drags while recording, as (raw x, view x) pairs.
     */
    fun moves(): Observable<Pair<Float, Float>> = movePositions

    /**
     * Stops the recording in progress, reporting it on cancelEvents.
     */
    fun cancel() {
        // Goes through endRecording, so it has no effect unless a recording is in progress.
        endRecording()
    }
}
