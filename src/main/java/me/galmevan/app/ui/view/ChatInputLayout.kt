/*
 * A chat composer layout that joins a mention-aware text field, an attachment button and a
 * right-hand toggle that swaps between a send button and a press-and-hold voice record button.
 * Views are bound once inflation finishes. The Rx streams for text changes and for record presses,
 * slides and releases are built and subscribed when the layout attaches to a window, then disposed
 * together on detach. Text changes keep messageBuilder in sync, swap the send and record buttons,
 * and drive start and stop calls on the TypingDelegate. A record press starts a 20 ms ticker for
 * the elapsed-time label; a release, or a slide to half the wrapper's width or less, ends it, and
 * RecordDelegate hears whether the clip was sent or cancelled.
 */
package me.galmevan.app.ui.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver
import com.linkedin.android.spyglass.ui.MentionsEditText
import com.medupmessenger.R
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.jvm.JvmOverloads
import me.galmevan.core.util.log.Logger
import me.galmevan.app.ui.activity.BoardConversationActivity
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.util.events.Emission
import me.galmevan.core.util.events.ReactiveLogger
import me.galmevan.core.util.rx.ViewClickObservable
import me.galmevan.core.util.AnimationUtils2

/**
 * Must be inflated from a layout holding the ids looked up in bindViews, because the lateinit
 * views are set there and are read below without checks.
 */
class ChatInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyle: Int = 0)
    : LinearLayout(context, attrs, defStyle) {

    lateinit var attachmentButton: ImageButton
    lateinit var composeMessageET: MentionConversationEditText

    /**
     * The JvmName on the setter keeps it from clashing on the JVM with the explicit
     * setMessageBuilder function. The builder is created lazily by the setters and by each text
     * change, so it is null until one of those runs, or after a caller passes null.
     */
    var messageBuilder: MessageBuilder? = null
        @JvmName("assignMessageBuilder") set
    private lateinit var rightToggle: AnimatingToggleLayout
    private lateinit var recordButton: ChatMicRecordView
    private lateinit var recordSliderHolder: RecordSliderHolder
    private lateinit var recordSliderWrapper: View
    private lateinit var recordTimeTV: TextView
    private lateinit var sendButton: ImageButton

    /**
     * Elapsed recording time in milliseconds. It is reset to 0 when a recording starts, written by
     * each tick, and read by finishRecording to decide whether the clip is sent.
     */
    private val recordElapsed = AtomicLong(0)

    /**
     * Remembers the previous focus state, so the focus listener in setupComposeFocus reports a
     * stop only on a change from focused to unfocused.
     */
    private var composeFocused = false

    private var composeTextDisposable: Disposable? = null
    private var recordCancelDisposable: Disposable? = null
    private var recordMoveDisposable: Disposable? = null
    private var recordStartDisposable : Disposable? = null
    private var recordTouchDisposable: Disposable? = null

    /**
     * Holds the four subscriptions made on attach, so detach can end them with one call.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * Cached so the stream subscribed on attach and the tick stream's stop signal come from the
     * same instance. It is rebuilt only once the matching disposable reports that it is disposed.
     */
    private var recordCancelStream: Observable<Any>? = null
    private var recordStartStream: Observable<Any>? = null

    /**
     * Subscription of the elapsed-time ticker. It is replaced on each record start and disposed on
     * finish and on detach.
     */
    private var tickDisposable: Disposable? = null

    private var typingDelegate: TypingDelegate? = null
    private var recordDelegate: RecordDelegate? = null

    /**
     * True between onTypingStarted and the timeout's onTypingStopped. The compareAndSet calls on
     * it make each of the two happen once per typing burst.
     */
    private val typingActive = AtomicBoolean(false)
    // Single instance so that removeCallbacks can cancel a pending timeout
    private val typingTimeoutTask = Runnable {
        // Runs cancelThresholdMillis after the last non-empty text change. The compareAndSet turns
        // a late or repeated run into a no-op once the flag is already false.
        if (typingActive.compareAndSet(true, false)) {
            if (typingDelegate != null) typingDelegate?.onTypingStopped()
        }
    }

    /**
     * A String snapshot of the field, so later edits do not change a value that was already read.
     */
    val text: CharSequence
        get() = composeMessageET.text.toString()

    /**
     * Runs on every attach, so a reattach builds fresh subscriptions after onDetachedFromWindow
     * disposed the previous ones.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val config = WordTokenizerConfig.Builder()
                .setThreshold(99999999)
                .build()

        composeMessageET.setTokenizer(WordTokenizer(config))
        val ctx = context
        // Mention callbacks are wired only when the host is a BoardConversationActivity, which
        // must implement the cast interfaces or the casts throw ClassCastException. The query
        // receiver is set only when the debug menu flag is on.
        if (ctx is BoardConversationActivity) {
            if (BuildFlavor.debugMenuEnabled)
                composeMessageET.setQueryTokenReceiver(ctx as QueryTokenReceiver)
            composeMessageET.setSuggestionsVisibilityManager(ctx as SuggestionsVisibilityManager)
            composeMessageET.setAvoidPrefixOnTap(true)
            composeMessageET.addMentionWatcher(ctx as MentionsEditText.MentionWatcher)
        }

        // Each stream does its work in doOnNext operators, so a bare subscribe() is enough to run
        // it.
        composeTextDisposable = observeComposeText().subscribe()
        recordTouchDisposable = buildTouchStream().subscribe()
        recordMoveDisposable = buildMoveStream().subscribe()
        // Uses ?. because buildStartStream is typed nullable, although it builds a stream whenever
        // none is cached.
        recordStartDisposable = buildStartStream()?.subscribe()
        disposables = CompositeDisposable().apply {
            addAll(composeTextDisposable, recordTouchDisposable, recordMoveDisposable,
                    recordStartDisposable)
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Disposing the composite ends the text, touch, move and release subscriptions. The ticker
        // is held apart and needs its own dispose.
        disposables?.dispose()
        tickDisposable?.dispose()
        // Clearing the delegates means any callback that still runs after detach, such as a
        // pending typing timeout, finds no delegate to call.
        typingDelegate = null
        recordDelegate = null

    }

    /**
     * Views must be bound here, before attach, because onAttachedToWindow builds its streams from
     * them.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        bindViews()
        setupComposeFocus()
    }

    fun setInputTextHint(hintText: String) {
        composeMessageET.hint = hintText
    }

    fun setIsTypingDelegate(delegate: TypingDelegate) {
        typingDelegate = delegate
    }

    /**
     * Creates the builder on demand, so calling this before any text is typed still records the
     * mention flag.
     */
    fun setMentionedToBuilder(mentioned: Boolean) {
        if (messageBuilder == null)
            messageBuilder = MessageBuilder()

        messageBuilder?.mentioned(mentioned)
    }

    fun setMessageBuilder(builder: MessageBuilder?){
         messageBuilder = builder
    }
    /**
     * Uses the same lazy creation. The text set here is overwritten by the next change in the
     * compose field.
     */
    fun setMessageToBuilder(text: String) {
        if (messageBuilder == null)
            messageBuilder = MessageBuilder()

        messageBuilder?.message(text)
    }

    fun setRecordDelegate(delegate: RecordDelegate) {
        recordDelegate = delegate
    }

    /**
     * On each release, this stream first stops the ticker and reports sent or cancelled, then
     * slides the hint back from the release X, then restores the compose views. The cached stream
     * is returned unless its subscription was disposed, for example by a detach; in that case a
     * new stream is built from releaseEvents.
     */
    private fun buildStartStream(): Observable<Any>? {
        if (recordStartDisposable?.isDisposed == true) {
            Logger.debug("DISPOSED")
            recordStartStream = null
        }
        if (recordStartStream == null) {
            recordStartStream = recordButton.releaseEvents
                    .doOnNext { finishRecording(false) }
                    .doOnNext { recordSliderHolder.animateCancel(it) }
                    .map(NewObjectMapper)
                    .doOnNext { onRecordPosted() }
        }
        return recordStartStream
    }

    private fun setupComposeFocus() {
        composeMessageET.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (composeFocused && !hasFocus && typingDelegate != null)
                typingDelegate?.onTypingStopped()
            composeFocused = hasFocus
        }
    }

    /**
     * requireViewById throws if an id is missing, so a layout that lacks one of these views fails
     * here rather than later.
     */
    private fun bindViews() {
        rightToggle = ViewCompat.requireViewById(this, R.id.right_button_toggle)

        composeMessageET = ViewCompat.requireViewById(this, R.id.input_message_et)

        // When the field gains focus, the host window is asked to keep the soft keyboard visible.
        // The context must be an Activity or the cast throws.
        composeMessageET.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if(hasFocus){
                (context as Activity).window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            }

        }

        attachmentButton = ViewCompat.requireViewById(this, R.id.attachment_btn)
        sendButton = ViewCompat.requireViewById(this, R.id.send_btn)
        recordButton = ViewCompat.requireViewById(this, R.id.record_btn)
        recordSliderHolder = RecordSliderHolder(ViewCompat.requireViewById(this, R.id.slide_to_cancel))
        recordTimeTV = ViewCompat.requireViewById(this, R.id.record_time)
        recordSliderWrapper = ViewCompat.requireViewById(this, R.id.recording_wrapper)
    }

    /**
     * Reverses onRecordStart: it hides the timer and the slider, shows the text field, the idle
     * record button and the attachment button again, and returns focus to the field.
     */
    private fun onRecordPosted() {
        Logger.debug("ONPOSTRECORD")
        AnimationUtils2.fadeOut(recordTimeTV, animationDuration).take(1).subscribe()
        AnimationUtils2.fadeOut(recordSliderWrapper, animationDuration).take(1).subscribe()
        AnimationUtils2.fadeIn(composeMessageET, animationDuration)
        recordButton.idleButton?.let { AnimationUtils2.fadeIn(it, animationDuration) }
        AnimationUtils2.fadeIn(attachmentButton, animationDuration)
        composeMessageET.requestFocus()
    }

    /**
     * Called by the touch stream on each press. It resets the label and the elapsed time to zero,
     * replaces any running ticker so only one runs, swaps the compose views for the recording
     * views, then tells the delegate.
     */
    private fun onRecordStart() {
        AnimationUtils2.fadeIn(recordTimeTV, animationDuration)
        recordTimeTV.text = DateUtils.formatElapsedTime(0)

        recordElapsed.set(0L)
        tickDisposable?.dispose()
        tickDisposable = buildTickStream().subscribe()

        AnimationUtils2.fadeIn(recordSliderWrapper, animationDuration)
        recordButton.idleButton?.let { AnimationUtils2.fadeOut(it, animationDuration) }?.take(1)?.subscribe()
        // INVISIBLE rather than GONE keeps the views' space, so the row does not reflow while
        // recording.
        AnimationUtils2.fadeOutToVisibility(composeMessageET, animationDuration, View.INVISIBLE).take(1).subscribe()
        AnimationUtils2.fadeOutToVisibility(attachmentButton, animationDuration, View.INVISIBLE).take(1).subscribe()

        recordDelegate?.onRecordStarted()
    }

    /**
     * On each cancel event, the end X is flat-mapped to the slide-back animation, which emits only
     * when that animation ends. finishRecording(true) and onRecordPosted therefore run after the
     * slider has returned. Errors before and after the animation step are logged by the error
     * operators.
     */
    private fun buildRecordCancelStream(): Observable<Any>? {
        if (recordCancelDisposable?.isDisposed == true) {
            recordCancelStream = null
        }
        if (recordCancelStream == null) {
            recordCancelStream = recordButton.cancelEvents
                    .compose(ReactiveLogger.errorOperator("record button cancel"))
                    .flatMap(recordSliderHolder.buildSlideAnimator())
                    .compose(ReactiveLogger.errorOperator("record button cancelled, now calling post record"))
                    .doOnNext {
                        finishRecording(true)
                        onRecordPosted()
                    }
        }
        return recordCancelStream
    }

    /**
     * Ticks every 20 ms on the computation scheduler. RecordTickMapper turns tick index n into
     * (n+1)*20 ms, so index 49 gives 1000 ms, which the label shows as one second. Each value is
     * stored and displayed on the main thread, and the ticker stops at the first cancel or release
     * event.
     */
    private fun buildTickStream(): Observable<Long> {
        return Observable.interval(20L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map(RecordTickMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { recordElapsed.set(it) }
                .doOnNext { recordTimeTV.text = DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(it)) }
                .takeUntil(Observable.merge(buildRecordCancelStream(), buildStartStream())
                        .take(1)
                        .compose(ReactiveLogger.debugOperator()))
    }

    /**
     * Each press stores the touch X as the slider's origin, starts recording, and maps to a marker
     * emission.
     */
    private fun buildTouchStream(): Observable<Any> {
        return recordButton.touches()
                .doOnNext { recordSliderHolder.setSlideOffset(it) }
                .doOnNext { onRecordStart() }
                .map(MarbleMapper)
    }

    /**
     * Each move carries a pair. The second value drags the slider, and the first is divided by the
     * wrapper width. A ratio of 0.5 or less cancels the recording; for example, x 240 on a 600 px
     * wrapper gives 0.4 and cancels.
     */
    private fun buildMoveStream(): Observable<Float> {
        return recordButton.moves()
                .doOnNext { pair -> recordSliderHolder.animateSlide(pair.second) }
                .map { it.first / recordSliderWrapper.width }
                .doOnNext { if (it <= 0.5) recordButton.cancel() }
    }

    /**
     * This is the same call the move stream makes when the slide ratio falls to 0.5.
     */
    fun cancelRecording() {
        recordButton?.cancel()
    }

    /**
     * publish shares a single textChanges subscription between both zip inputs, so each change is
     * seen once. The first branch updates messageBuilder, picks the record button for empty text
     * or the send button otherwise, and hands that button to the toggle. zip with TextSelector
     * then passes the text on unchanged.
     */
    fun observeComposeText(): Observable<String> {
        val consumer = rightToggle?.asConsumer()
        return composeMessageET.textChanges()
                .map(ToTextMapper)
                .publish { texts ->
                    Observable.zip(
                            texts.map {
                                if (messageBuilder == null)
                                    messageBuilder = MessageBuilder()

                                messageBuilder?.message(it)

                                if (TextUtils.isEmpty(it))
                                    recordButton
                                else
                                    sendButton
                            }.doOnNext { consumer?.accept(it) },
                            texts,
                            TextSelector
                    )
                }
                .doOnNext {
                    // Only non-empty text starts typing or re-arms the timeout, so clearing the
                    // field leaves the pending timeout to end the burst. For example, changes at 0
                    // ms and 600 ms leave one timeout due at 1600 ms.
                    if (it.isNotEmpty()) {
                        if (typingActive.compareAndSet(false, true)) {
                            typingDelegate?.onTypingStarted()
                        }

                        // New text re-enables a send button that the last send tap disabled.
                        if (!sendButton.isEnabled)
                            sendButton.isEnabled = true

                        removeCallbacks(typingTimeoutTask)
                        postDelayed(typingTimeoutTask, cancelThresholdMillis.toLong())
                    }
                }
    }

    fun observeAttachmentClicks(): Observable<Any> {
        return ViewClickObservable(attachmentButton)
    }

    /**
     * Returns the current builder, which may be null before any text or setter call.
     */
    fun peekMessageBuilder(builder: MessageBuilder) : MessageBuilder?{
        return messageBuilder
    }

    /**
     * Also re-enables the send button that the last send tap disabled.
     */
    fun clearComposeText() {
        composeMessageET.setText("")
        sendButton.isEnabled = true
    }

    /**
     * Disabling on the first tap makes further taps do nothing until clearComposeText or new
     * non-empty text enables the button again.
     */
    fun setOnSendClick(onSend: ()->Unit) {
        sendButton.setOnClickListener {
            if(sendButton.isEnabled) {
                sendButton.isEnabled = false
                onSend()
            }
        }
    }

    /**
     * Exceptions, such as rightToggle not yet being bound, are printed and swallowed, so a call
     * made before inflation finishes has no effect.
     */
    fun showRecordButton(show: Boolean) {
        try {
            val consumer = rightToggle.asConsumer()
            val view = if (show) recordButton else sendButton
            consumer.accept(view)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * The ticker is stopped first, so recordElapsed holds its final value. A clip is sent only if
     * it was not cancelled and lasted more than 1000 ms: 1020 ms sends, while exactly 1000 ms
     * counts as cancelled.
     */
    private fun finishRecording(cancelled: Boolean) {
        Logger.debug("tick should ended")
        tickDisposable?.dispose()
        val elapsed = recordElapsed.get()
        if (recordDelegate != null) {
            if (elapsed > 1000L && !cancelled)
                recordDelegate?.onRecordSent()
            else
                recordDelegate?.onRecordCancelled()
        }
    }

    interface TypingDelegate {
        fun onTypingStarted()

        fun onTypingStopped()
    }

    /**
     * onRecordStarted follows each press. Each finishRecording then calls exactly one of
     * onRecordSent or onRecordCancelled.
     */
    interface RecordDelegate {
        fun onRecordStarted()

        fun onRecordSent()

        fun onRecordCancelled()
    }

    /**
     * Moves the slide-to-cancel hint: its X origin is set on press, it follows the finger leftward
     * during moves, and it slides back and fades on release or cancel.
     */
    private class RecordSliderHolder internal constructor(private val slideView: View) {
        /**
         * Signals the end of a cancel animation; the inner stream built by buildSlideAnimator
         * waits on it.
         */
        val hideSubject = PublishSubject.create<Any>()
        private val hideStream: Observable<Any>
            get() = hideSubject
                    .hide()
                    .compose(ReactiveLogger.warnOperator("hide animation"))

        private var slideStartX = 0f

        /**
         * The offset is never positive: a start of 500 and a finger at 420 give -80, while a
         * finger right of the start gives 0.
         */
        private fun computeSlideOffset(toXDelta: Float): Float {
            return -Math.max(0f, slideStartX - toXDelta)
        }

        internal fun animateSlide(moveX: Float) {
            val offset = computeSlideOffset(moveX)
            val trans = TranslateAnimation(Animation.ABSOLUTE, offset,
                    Animation.ABSOLUTE, offset,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f)

            // Zero duration with fill before and after applies the translation at once and keeps
            // it, so each move repositions the view immediately.
            trans.duration = 0
            trans.fillAfter = true
            trans.fillBefore = true
            slideView.startAnimation(trans)
        }

        fun setSlideOffset(startX: Float) {
            slideStartX = startX
            AnimationUtils2.fadeIn(slideView, animationDuration)
        }

        fun animateCancel(endX: Float) {
            // Slides from the current offset back to 0 while fading out, without a completion
            // signal; the release path uses it.
            val set = AnimationSet(true)
            val to = TranslateAnimation(Animation.ABSOLUTE, computeSlideOffset(endX),
                    Animation.ABSOLUTE, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f)

            val alpha = AlphaAnimation(1f, 0f)

            set.addAnimation(to)
            set.addAnimation(alpha)
            set.duration = ChatMicRecordView.slideAnimationDuration()
            set.fillAfter = true
            slideView.visibility = View.GONE
            slideView.startAnimation(set)
        }


        fun buildSlideAnimator(): Function<in Float, out ObservableSource<Any>> {
            return Function<Float, ObservableSource<Any>> { endX ->
                val set = AnimationSet(true)
                val to = TranslateAnimation(Animation.ABSOLUTE, computeSlideOffset(endX),
                        Animation.ABSOLUTE, 0f,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f)

                val alpha = AlphaAnimation(1f, 0f)

                set.addAnimation(to)
                set.addAnimation(alpha)
                set.duration = ChatMicRecordView.slideAnimationDuration()
                set.fillAfter = true
                set.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationEnd(animation: Animation) {
                        hideSubject.onNext(Emission.MARBLE)
                    }

                    override fun onAnimationRepeat(animation: Animation) {}

                    override fun onAnimationStart(animation: Animation) {}
                })
                slideView.visibility = View.GONE
                slideView.startAnimation(set)
                // take(1) ends the inner stream after one end signal, so each cancel emits once
                // downstream and then completes.
                return@Function hideStream.take(1)
            }
        }
    }

    companion object {
        /**
         * Fade duration in milliseconds for the compose and recording view swaps.
         */
        private var animationDuration = 170
        /**
         * Typing timeout in milliseconds, counted from the last non-empty text change.
         */
        private var cancelThresholdMillis = 1000
    }

    /**
     * Emits a new Object for each release and drops the release X.
     */
    private object NewObjectMapper : Function<Float, Any> {
        override fun apply(t: Float) = Object()
    }

    private object MarbleMapper : Function<Float, Any> {
        override fun apply(t: Float) = Emission.MARBLE
    }

    private object RecordTickMapper: Function<Long, Long> {
        /**
         * Converts an interval index to elapsed ms: 0 gives 20 and 1 gives 40, matching the 20 ms
         * period.
         */
        override fun apply(t: Long) = t * 20 + 20
    }

    /**
     * Keeps the text from each zipped pair and drops the chosen view.
     */
    private object TextSelector : BiFunction<View, String, String> {
        override fun apply(t1: View, t2: String) = t2
    }

    private object ToTextMapper : Function<CharSequence, String> {
        override fun apply(t: CharSequence) = t.toString()
    }

    // ---- Members the conversation screens call ----

    /**
     * The composer's builder holding the typed text, as peekMessageBuilder gives it.
     */
    fun fillBuilder(builder: MessageBuilder): MessageBuilder? = peekMessageBuilder(builder)

    /**
     * Gives the same result as fillBuilder.
     */
    fun applyTo(builder: MessageBuilder): MessageBuilder? = peekMessageBuilder(builder)

    /**
     * Each call returns a new click observable for the attachment button.
     */
    fun attachmentClicks(): Observable<Any> = observeAttachmentClicks()

    /**
     * An empty composer shows the record button, otherwise the send button.
     */
    fun setComposeEmpty(empty: Boolean) {
        rightToggle.showView(if (empty) recordButton else sendButton)
    }

    /**
     * Has the same effect as setComposeEmpty.
     */
    fun updateInputState(empty: Boolean) {
        setComposeEmpty(empty)
    }
}
