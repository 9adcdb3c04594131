/*
 * Builds and drives a custom app bar made of a back button, a title block with an optional
 * subtitle and arrow icon, two action slots that each hold an image button and a text button, a
 * search input with a clear button, a connection status strip and a shadow. The constructor
 * creates these views and onFinishInflate binds them by child position, so the build order and the
 * lookup indices must stay in step. Every show, setup and configure entry point ends in the
 * private seven-argument configure, which stores its arguments so that resetSearch can rebuild the
 * same state after search mode. Clicks are offered as Observables: subscribing installs the click
 * listener on the view, and disposing removes it.
 */
package me.galmevan.app.ui.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.message.processor.ConnectionState
import com.medupmessenger.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observables.ConnectableObservable
import me.galmevan.app.util.KeyboardUtils
import me.galmevan.core.util.events.Emission.MARBLE
import me.galmevan.core.util.events.MainThreadGuard.checkMainThread
import me.galmevan.core.util.rx.TextViewChangeObservable
import me.galmevan.core.util.view.updateVisibility
import timber.log.Timber

class ToolbarGalmevan @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Keys for createObservable. Some keys share one stream: TITLE and SUBTITLE both listen on the
     * middle container, and TEXT_ACTION and IMAGE_ACTION_1 both listen on the first action slot.
     */
    enum class ToolbarElement {
        TOOLBAR,
        BACK_BUTTON,
        TITLE,
        SUBTITLE,
        TEXT_ACTION,
        IMAGE_ACTION_1,
        IMAGE_ACTION_2,
        TITLE_CONTAINER
    }

    /**
     * Set to true by showSearch and to false by resetSearch. The toolbar never reads it itself, so
     * a host that wants the system back key to close search must check it, or
     * isOverrideBackPressed, and then call resetSearch.
     */
    var overrideBackPressed: Boolean = false

    /**
     * Assigned only inside configure, and only while searchEnabled is true. Reading it before such
     * a configure throws UninitializedPropertyAccessException. Each configure replaces it with a
     * new published stream.
     */
    lateinit var searchObservable: ConnectableObservable<Boolean>
    /**
     * Read only in configure, so setSearchDisabled must come before the configure call it should
     * affect.
     */
    private var searchEnabled = true
    /**
     * Remembered so that every configure reapplies the arrow icon's visibility, which a direct
     * setImgArrowMenuVisibility call does not keep.
     */
    private var arrowMenuEnabled = false
    lateinit var backButton: ImageButton
        private set

    private lateinit var middleContainer: LinearLayout
    lateinit var titleContainer: LinearLayout
        private set
    private lateinit var txtTitle: TextView
    private lateinit var txtSubTitle: TextView

    lateinit var imgActionButton1: ImageButton
        private set
    lateinit var txtActionButton1: Button
        private set
    lateinit var imgActionButton2: ImageButton
        private set
    lateinit var txtActionButton2: Button
        private set

    private lateinit var imgArrowMenu: ImageView

    /**
     * Publicly settable, unlike the other view references, but onFinishInflate rebinds it to child
     * 4 each time it runs.
     */
    lateinit var shadowView: View

    lateinit var inputSearch: EditText
        private set
    private lateinit var btnClose: ImageButton

    private lateinit var connectionStatusLayout: RelativeLayout
    private lateinit var txtConnectionStatus: TextView
    /**
     * Held here for the screens to use. The toolbar never creates either value; it only disposes
     * searchDisposable in resetSearch.
     */
    var searchQueryObservable: Observable<String>? = null
    var searchDisposable: Disposable? = null

    /**
     * The last arguments given to configure. resetSearch and showSearchAction feed them back into
     * configure to restore or extend the same layout.
     */
    private var titleText: CharSequence? = null
    private var subTitleText: CharSequence? = null
    private var backButtonResId: Int = 0
    private var actionImage1Resource: Int = 0
    private var actionText1: CharSequence? = null
    private var actionImage2Resource: Int = 0
    /**
     * Set by every configure. The default back-button listener and resetSearch both read it, so a
     * back click or a resetSearch call before the first configure throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    /**
     * Binds every view field by position, so it depends on the exact child order that
     * buildChildren produces; any other order makes the casts throw ClassCastException. It also
     * installs the default back behaviour, which showSearch, resetSearch and a BACK_BUTTON
     * subscription later replace.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        backButton = getChildAt(0) as ImageButton
        backButton.setOnClickListener {
            activity.onBackPressed()
        }

        // Inside the middle row, the title block is at index 0, the second action slot at 1 and
        // the first slot at 2, matching the order in which buildChildren adds them.
        val rlMiddle = getChildAt(1) as RelativeLayout
        middleContainer = rlMiddle.getChildAt(0) as LinearLayout
        titleContainer = middleContainer.getChildAt(0) as LinearLayout
        txtTitle = titleContainer.getChildAt(0) as TextView
        imgArrowMenu = titleContainer.getChildAt(1) as ImageView
        txtSubTitle = middleContainer.getChildAt(1) as TextView

        val actionContainer1 = rlMiddle.getChildAt(2) as FrameLayout
        imgActionButton1 = actionContainer1.getChildAt(0) as ImageButton
        txtActionButton1 = actionContainer1.getChildAt(1) as Button
        // Index 1 is the second action slot; the first slot, read just above, sits at index 2.
        val actionContainer2 = rlMiddle.getChildAt(1) as FrameLayout
        imgActionButton2 = actionContainer2.getChildAt(0) as ImageButton
        txtActionButton2 = actionContainer2.getChildAt(1) as Button

        // The search row overlaps the middle row, because both are aligned to the top and to the
        // end of the back button. Only the visibility switches in showSearch and resetSearch
        // decide which row shows content.
        val rlSearch = getChildAt(2) as RelativeLayout
        inputSearch = rlSearch.getChildAt(0) as EditText
        btnClose = rlSearch.getChildAt(1) as ImageButton

        connectionStatusLayout = getChildAt(3) as RelativeLayout
        txtConnectionStatus = connectionStatusLayout.getChildAt(0) as TextView

        // Child 4 is the shadow line, placed below the status strip.
        shadowView = getChildAt(4)
    }

    /**
     * Enables whichever view of slot 1 is visible, checking the text button first. When neither
     * view is visible nothing changes, so the enabled state must be set again after the slot is
     * shown.
     */
    fun setAction1Enabled(enabled: Boolean) {
        when {
            txtActionButton1.visibility == VISIBLE -> txtActionButton1.isEnabled = enabled
            imgActionButton1.visibility == VISIBLE -> imgActionButton1.isEnabled = enabled
        }
    }

    fun setAction2Enabled(enabled: Boolean) {
        when {
            txtActionButton2.visibility == VISIBLE -> txtActionButton2.isEnabled = enabled
            imgActionButton2.visibility == VISIBLE -> imgActionButton2.isEnabled = enabled
        }
    }

    /**
     * A non-zero drawable shows the image button and hides the text button, so slot 1 shows one
     * view at a time. Zero only hides the image and leaves the text button as it was.
     */
    fun setActionImage1Resource(resId: Int) {
        if (resId != 0) { //Image Action 1 is visible
            if (imgActionButton1.visibility != VISIBLE) {
                setImageAction1Visibility(true)
            }
            if (txtActionButton1.visibility == VISIBLE) {
                setTextActionVisibility(false)
            }
            imgActionButton1.setImageResource(resId)
        } else {  //Image Action 1 not visible
            if (imgActionButton1.visibility == VISIBLE) {
                setImageAction1Visibility(false)
            }
        }
    }

    /**
     * Only the image view of slot 2 is handled here; the text button in that slot keeps its
     * current visibility.
     */
    fun setActionImage2Resource(resId: Int) {
        if (resId != 0) { //Image Action 2 is visible
            if (imgActionButton2.visibility != VISIBLE) {
                setImageAction2Visibility(true)
            }
            imgActionButton2.setImageResource(resId)
        } else {  //Image Action 2 not visible
            if (imgActionButton2.visibility == VISIBLE) {
                setImageAction2Visibility(false)
            }
        }
    }

    /**
     * Null or empty text hides the text button. Otherwise the button is shown with the text and
     * the image button of slot 1 is hidden. Example: setActionText1("Send") after
     * setActionImage1Resource(icon) leaves only the Send button visible.
     */
    fun setActionText1(text: CharSequence?) {
        if (!text.isNullOrEmpty()) { //Text Action 1 is visible
            if (txtActionButton1.visibility != VISIBLE) {
                setTextActionVisibility(true)
            }
            if (imgActionButton1.visibility == VISIBLE) {
                setImageAction1Visibility(false)
            }
            txtActionButton1.text = text
        } else {  //Text Action 1 not visible
            if (txtActionButton1.visibility == VISIBLE) {
                setTextActionVisibility(false)
            }
        }
    }

    /**
     * Follows the same rule as setActionText1, but keyed on a background resource. Passing 0 hides
     * the text button rather than clearing its background.
     */
    fun setActionText1Background(backgroundId: Int) {
        if (backgroundId != 0) { //Text Action 1 is visible
            if (txtActionButton1.visibility != VISIBLE) {
                setTextActionVisibility(true)
            }
            if (imgActionButton1.visibility == VISIBLE) {
                setImageAction1Visibility(false)
            }
            txtActionButton1.setBackgroundResource(backgroundId)
        } else {  //Text Action 1 not visible
            if (txtActionButton1.visibility == VISIBLE) {
                setTextActionVisibility(false)
            }
        }

    }

    /**
     * Shows or hides both views of slot 1 at once. Unlike the setters above, this can leave the
     * text and the image visible together.
     */
    fun setActionVisibility(visible: Boolean) {
        txtActionButton1.visibility = if (visible) VISIBLE else GONE
        imgActionButton1.visibility = if (visible) VISIBLE else GONE
    }

    fun setArrowMenuSelected(selected: Boolean) {
        imgArrowMenu.isSelected = selected
    }

    /**
     * A resource id of 0 hides the back button; any other id shows the button with that drawable.
     * showWithoutBackButton relies on the 0 case.
     */
    fun setBackButtonImageResource(resId: Int) {
        if (resId != 0) {
            if (backButton.visibility != VISIBLE) {
                setBackButtonVisibility(true)
            }
            backButton.setImageResource(resId)
        } else {
            if (backButton.visibility == VISIBLE) {
                setBackButtonVisibility(false)
            }
        }
    }

    fun setBackButtonVisibility(visible: Boolean) {
        backButton.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Connected states hide the strip. CONNECTING and both disconnect states show it with a
     * message. Any other state leaves the strip exactly as it was.
     */
    fun setConnectionStatus(c: ConnectionState) {
        when (c) {
            ConnectionState.WAS_CONNECTED,
            ConnectionState.CONNECTED,
            ConnectionState.AUTHENTICATED,
            ConnectionState.SUBSCRIBED -> hideConnectionStatus(c)
            ConnectionState.CONNECTING -> {
                connectionStatusLayout.visibility = VISIBLE
                txtConnectionStatus.text = context.getString(R.string.connecting)
            }
            ConnectionState.DISCONNECTING -> {
                connectionStatusLayout.visibility = VISIBLE
                txtConnectionStatus.text = context.getString(R.string.waiting_for_network)
            }
            ConnectionState.DISCONNECTED -> {
                connectionStatusLayout.visibility = VISIBLE
                txtConnectionStatus.text = context.getString(R.string.waiting_for_network)
            }
            else -> {
            }
        }
    }

    fun setImageAction1Visibility(visible: Boolean) {
        imgActionButton1.visibility = if (visible) VISIBLE else GONE
    }

    fun setImageAction2Visibility(visible: Boolean) {
        imgActionButton2.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Also stores the flag, so the choice survives later configure calls, which reapply
     * arrowMenuEnabled.
     */
    fun setImageArrowMenuEnabled(enabled: Boolean) {
        setImgArrowMenuVisibility(enabled)
        arrowMenuEnabled = enabled
    }

    /**
     * A direct visibility switch; the next configure overwrites it with arrowMenuEnabled.
     */
    fun setImgArrowMenuVisibility(visible: Boolean) {
        if (visible) {
            imgArrowMenu.visibility = VISIBLE
        } else {
            imgArrowMenu.visibility = GONE
        }
    }

    /**
     * Null or empty text hides the subtitle instead of showing a blank line. The old text stays in
     * the view, so getSubTitle still returns it.
     */
    fun setSubTitle(text: CharSequence?) {
        if (!text.isNullOrEmpty()) {
            //Sub title is visible
            if (txtSubTitle.visibility != VISIBLE) {
                setSubTitleVisibility(true)
            }
            txtSubTitle.text = text
        } else {
            //Sub title not visible
            if (txtSubTitle.visibility == VISIBLE) {
                setSubTitleVisibility(false)
            }
        }
    }

    fun setSubTitleVisibility(visible: Boolean) {
        txtSubTitle.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Switches only the text button of slot 1.
     */
    fun setTextActionVisibility(visible: Boolean) {
        txtActionButton1.visibility = if (visible) VISIBLE else GONE
    }

    /**
     * Follows the same rule as setSubTitle: null or empty text hides the title and keeps its
     * previous text.
     */
    fun setTitle(text: CharSequence?) {
        if (!text.isNullOrEmpty()) {
            //title is visible
            if (txtTitle.visibility != VISIBLE) {
                setTitleVisibility(true)
            }
            txtTitle.text = text
        } else {
            //title is not visible
            if (txtTitle.visibility == VISIBLE) {
                setTitleVisibility(false)
            }
        }

    }

    /**
     * Applies the colour to the title and subtitle together; the action buttons keep their own
     * colours.
     */
    fun setTitleTextColor(color: Int) {
        txtTitle.setTextColor(color)
        txtSubTitle.setTextColor(color)
    }

    fun setTitleVisibility(visible: Boolean) {
        txtTitle.visibility = if (visible) VISIBLE else GONE
    }

    fun getSubTitle(): CharSequence {
        return txtSubTitle.text
    }


    /**
     * Shows the back arrow and the title only. Because actionText1 is null, configure takes its
     * second branch and hides any action left over from an earlier call.
     */
    fun show(activity: Activity, title: CharSequence?) {
        configure(activity, title, null, R.drawable.ic_btn_back, 0, null, 0)
    }

    fun showWithActionImage(activity: Activity, title: CharSequence?, actionImage1: Int) {
        configure(activity, title, null, R.drawable.ic_btn_back, actionImage1,null, 0)
    }

    /**
     * Hides the whole toolbar. No configure call makes it visible again; only show() does.
     */
    fun hide() {
        this.visibility = View.GONE
    }

    /**
     * Used when a child is added without layout params: full width and content height.
     */
    override fun generateDefaultLayoutParams(): RelativeLayout.LayoutParams {
        return ToolbarLayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    }

    fun showWithoutBackButton(activity: Activity, title: CharSequence?, actionImage1: Int) {
        configure(activity, title, null, 0, actionImage1, null, 0)
    }


    /**
     * Leaves search mode. The input is set to GONE before configure runs, so hideSearchInput
     * inside configure does nothing; the text and focus are cleared afterwards instead. Needs an
     * earlier configure, because it reads activity.
     */
    fun resetSearch() {
        KeyboardUtils.hideKeyboard(context as Activity)
        inputSearch.visibility = View.GONE
        btnClose.visibility = View.GONE
        // Restores the default back behaviour that showSearch replaced. A BACK_BUTTON subscription
        // stays detached from the view.
        backButton.setOnClickListener { activity.onBackPressed() }
        overrideBackPressed = false
        // Rebuilds the title, subtitle, back button and actions from the saved fields, and creates
        // a new searchObservable when search is enabled.
        configure(activity, titleText, subTitleText, backButtonResId, actionImage1Resource, actionText1, actionImage2Resource)

        inputSearch.setText("")
        inputSearch.clearFocus()
        // Ends the subscription that the screen stored through setSearchDisposable. The field is
        // not set to null afterwards.
        searchDisposable?.dispose()
    }

    /**
     * Used for children declared in XML, so those children carry ToolbarLayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet): ToolbarLayoutParams {
        return ToolbarLayoutParams(context, attrs)
    }

    fun showWithBackAndActions(activity: Activity, title: CharSequence?, backButton: Int, actionImage1: Int, actionImage2: Int) {
        configure(activity, title, null, backButton, actionImage1, null, actionImage2)
    }

    fun showWithSubTitle(activity: Activity, title: CharSequence?, subTitle: CharSequence?, backButton: Int) {
        configure(activity, title, subTitle, backButton, 0, null, 0)
    }

    fun showWithSubTitleAndActionImage(activity: Activity, title: CharSequence?, subTitle: CharSequence?, backButton: Int, actionImage1: Int) {
        configure(activity, title, subTitle, backButton, actionImage1, null, 0)
    }

    fun showWithSubTitleAndActionText(activity: Activity, title: CharSequence?, subTitle: CharSequence?, backButton: Int, actionText1: CharSequence?) {
        configure(activity, title, subTitle, backButton, 0, actionText1, 0)
    }

    /**
     * Every public entry point ends here. It stores the arguments, applies the title, subtitle and
     * back button, closes any open search input and then picks the action layout. CheckResult is
     * suppressed because the subscription at the end is not kept.
     */
    @SuppressLint("CheckResult")
    private fun configure(activity: Activity,
                          title: CharSequence?,
                          subTitle: CharSequence?,
                          backButton: Int,
                          actionImage1: Int,
                          actionText1: CharSequence?,
                          actionImage2: Int) {
        this.activity = activity

        //save recent configuration in case of search is triggered
        this.titleText = title
        this.subTitleText = subTitle
        this.backButtonResId = backButton
        this.actionImage1Resource = actionImage1
        this.actionText1 = actionText1
        this.actionImage2Resource = actionImage2

        setTitle(title)
        setSubTitle(subTitle)


        setBackButtonImageResource(backButton)


        // Assumes the view's context is an Activity; a wrapped context makes this cast throw
        // ClassCastException.
        KeyboardUtils.hideKeyboard(context as Activity)
        hideSearchInput()

        when {
            // Only a non-null empty text counts here, because null?.isEmpty() is null, not true.
            // So show(activity, title), with actionImage1 0 and actionText1 null, skips this
            // branch and lands in the next one, which hides the same views through the setters.
            actionImage1 == 0 && actionText1?.isEmpty() == true -> {
                setImageAction1Visibility(false)
                setImageAction2Visibility(false)
                setTextActionVisibility(false)
            }
            // Slot 2 is hidden here. The text is applied before the image, so when both are given
            // the image wins: setActionImage1Resource hides the text button that was just shown.
            actionImage2 == 0 -> {
                setActionText1(actionText1)
                setActionImage1Resource(actionImage1)
                setImageAction2Visibility(false)
            }
            else -> {
                setActionText1(actionText1)
                setActionImage1Resource(actionImage1)
                setActionImage2Resource(actionImage2)
            }
        }
        // Reapplies the stored arrow state, overriding any direct setImgArrowMenuVisibility call
        // made since the last configure.
        setImgArrowMenuVisibility(arrowMenuEnabled)
        if (searchEnabled) {
            // QueryLengthChecker maps each text change to true when the query is longer than one
            // character. Because of publish(), no events reach subscribers until a caller calls
            // connect() on searchObservable.
            searchObservable = TextViewChangeObservable(inputSearch, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(QueryLengthChecker)
                    .publish()

            // Once the stream is connected, the clear button is shown only for queries of two or
            // more characters. Each configure adds a new subscription on a new stream.
            searchObservable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        if (it) btnClose.visibility = View.VISIBLE else btnClose.visibility = View.GONE
                    }
        }
    }

    /**
     * Takes effect on the next configure; an existing searchObservable stays in place.
     */
    fun setSearchDisabled(disabled: Boolean) {
        this.searchEnabled = !disabled
    }

    /**
     * Switches to search mode. It hides the title, subtitle, arrow and all action views, shows the
     * back button and the input, and routes the back button to resetSearch followed by the
     * callback with an empty string. The default callback does nothing.
     */
    fun showSearch(onBackPressed: (String) -> Unit = NoOpStringCallback) {
        imgActionButton1.visibility = View.GONE
        imgActionButton2.visibility = View.GONE
        txtActionButton1.visibility = View.GONE
        txtSubTitle.visibility = GONE
        imgArrowMenu.visibility = View.GONE
        txtTitle.visibility = GONE
        backButton.visibility = View.VISIBLE
        inputSearch.visibility = View.VISIBLE
        KeyboardUtils.showKeyboard(context as Activity, inputSearch)
        inputSearch.requestFocus()
        // Replaces any earlier back listener, including one from a BACK_BUTTON subscription, until
        // resetSearch restores activity.onBackPressed.
        backButton.setOnClickListener {
            resetSearch()
            onBackPressed.invoke("")
        }
        overrideBackPressed = true
        btnClose.setOnClickListener { inputSearch.setText("") }
    }

    /**
     * RxJava mapper for the search stream: "a" maps to false and "ab" maps to true.
     */
    private object QueryLengthChecker : io.reactivex.functions.Function<CharSequence, Boolean> {
        override fun apply(t: CharSequence) = isLongQuery(t)

        private fun isLongQuery(t: CharSequence) = t.length > 1
    }

    /**
     * The default callback for showSearch, so callers can leave it out.
     */
    private object NoOpStringCallback : (String) -> Unit {
        override fun invoke(p1: String) {
        }
    }

    /**
     * Logs the state name and hides the strip. setConnectionStatus also calls it for the connected
     * states.
     */
    fun hideConnectionStatus(connectionState: ConnectionState) {
        Timber.d("HIDE CONNECTION STATUS: " + connectionState.name)
        connectionStatusLayout.visibility = View.GONE
    }

    fun hideShadow() {
        updateVisibility(shadowView, visible = false)
    }

    /**
     * Each call builds a new Observable, and subscribing installs its listener on the target view.
     * A view keeps only one click listener, so the newest subscription on a view replaces earlier
     * ones. Disposing sets the listener to null, which also removes any listener that other code
     * set later.
     */
    fun createObservable(element: ToolbarElement): Observable<Any> {
        return when (element) {
            ToolbarElement.BACK_BUTTON -> BackButtonObservable()
            ToolbarElement.TITLE, ToolbarElement.SUBTITLE -> TitleObservable()
            ToolbarElement.TEXT_ACTION, ToolbarElement.IMAGE_ACTION_1 -> ActionOneObservable()
            ToolbarElement.IMAGE_ACTION_2 -> ActionTwoObservable()
            ToolbarElement.TOOLBAR -> ToolbarObservable()
            ToolbarElement.TITLE_CONTAINER -> TitleContainerObservable()

        }
    }

    /**
     * The selected state picks between the two drawable pairs, and the count picks within a pair.
     * For example, selected with a count of 0 gives ic_arrowmenucollapsewithnotif, and not
     * selected with a count of 3 gives ic_arrowmenuexpand.
     */
    fun updateArrowMenuIcon(numberOfNotification: Int) {
        if (imgArrowMenu.isSelected) {
            imgArrowMenu.setImageResource(if (numberOfNotification == 0) R.drawable.ic_arrowmenucollapsewithnotif else R.drawable.ic_arrowmenuexpandwithnotif)
        } else {
            imgArrowMenu.setImageResource(if (numberOfNotification == 0) R.drawable.ic_arrowmenucollapse else R.drawable.ic_arrowmenuexpand)
        }
    }

    /**
     * Does nothing when the input is already hidden, which resetSearch relies on.
     */
    fun hideSearchInput() {
        if (inputSearch.visibility == View.VISIBLE) {
            inputSearch.setText("")
            inputSearch.clearFocus()
            inputSearch.visibility = View.GONE
            btnClose.visibility = View.GONE
        }
    }

    /**
     * Consumes only the search key, after hiding the keyboard. Returning false for other actions
     * lets the EditText handle them. The query text is not read here.
     */
    fun setOnSearchActionListener() {
        inputSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                //search
                KeyboardUtils.hideKeyboard(context as Activity)
                true
            } else {
                false
            }
        }
    }

    /**
     * Only adds constructors; RelativeLayout rules such as START_OF and BELOW work on it as usual.
     */
    class ToolbarLayoutParams : RelativeLayout.LayoutParams {
        constructor(c: Context, attrs: AttributeSet) : super(c, attrs) {}

        constructor(width: Int, height: Int) : super(width, height) {}
    }

    /**
     * Marker interfaces; each one is implemented by one of the disposable classes below.
     */
    interface TitleClickListener : View.OnClickListener

    interface ToolbarClickListener : View.OnClickListener

    interface BackClickListener : View.OnClickListener

    interface ActionClickListener : View.OnClickListener

    /**
     * Each observable below follows the same order: check the thread, hand the observer its
     * disposable, then install that disposable as the click listener. This lets the observer
     * dispose before any click arrives.
     */
    private inner class TitleContainerObservable : Observable<Any>() {
        override fun subscribeActual(observer: Observer<in Any>) {
            // When checkMainThread returns false, the method returns without installing a
            // listener.
            if (!checkMainThread(observer)) return

            val disposable = TitleContainerDisposable(observer)
            observer.onSubscribe(disposable)
            titleContainer.setOnClickListener(disposable)
        }
    }

    /**
     * MainThreadDisposable from RxAndroid runs onDispose on the main thread, where the click
     * listener is cleared.
     */
    private inner class TitleContainerDisposable(private val observer: Observer<in Any>) :
            MainThreadDisposable(), TitleClickListener {

        override fun onDispose() {
            titleContainer.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            observer.onNext(MARBLE)
        }
    }

    /**
     * Listens on the whole middle container, so clicks on the title and the subtitle both emit.
     */
    private inner class TitleObservable : Observable<Any>() {

        override fun subscribeActual(observer: Observer<in Any>) {
            if (!checkMainThread(observer)) return
            val disposable = TitleDisposable(observer)
            observer.onSubscribe(disposable)
            middleContainer.setOnClickListener(disposable)
        }

    }

    private inner class TitleDisposable(private val observer: Observer<in Any>) :
            MainThreadDisposable(), TitleClickListener {
        override fun onDispose() {
            middleContainer.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            observer.onNext(MARBLE)
        }
    }

    private inner class ToolbarObservable : Observable<Any>() {
        override fun subscribeActual(observer: Observer<in Any>) {
            if (!checkMainThread(observer)) return
            val disposable = ToolbarDisposable(observer)
            observer.onSubscribe(disposable)
            // Replaces the toolbar's own click listener, not the listeners of its children.
            this@ToolbarGalmevan.setOnClickListener(disposable)
        }
    }

    private inner class ToolbarDisposable(private val observer: Observer<in Any>) : MainThreadDisposable(), ToolbarClickListener {

        override fun onDispose() {
            this@ToolbarGalmevan.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            observer.onNext(MARBLE)
        }
    }

    /**
     * Serves TEXT_ACTION and IMAGE_ACTION_1. One disposable listens on both views of slot 1, so a
     * click on either view emits.
     */
    private inner class ActionOneObservable : Observable<Any>() {
        override fun subscribeActual(observer: Observer<in Any>) {
            if (!checkMainThread(observer)) return
            val disposable = ActionDisposable(observer)
            observer.onSubscribe(disposable)
            imgActionButton1.setOnClickListener(disposable)
            txtActionButton1.setOnClickListener(disposable)
        }
    }

    private inner class ActionTwoObservable : Observable<Any>() {

        override fun subscribeActual(observer: Observer<in Any>) {
            if (!checkMainThread(observer)) return
            val disposable = ActionDisposable(observer)
            // Set before onSubscribe, so a disposal at any point clears the listeners of slot 2
            // and not those of slot 1.
            disposable.actionOne = false
            observer.onSubscribe(disposable)
            imgActionButton2.setOnClickListener(disposable)
            txtActionButton2.setOnClickListener(disposable)
        }
    }

    private inner class ActionDisposable(private val observer: Observer<in Any>) :
            MainThreadDisposable(), ActionClickListener {
        /**
         * Selects the slot that onDispose clears; true means slot 1.
         */
        var actionOne = true

        override fun onDispose() {
            if (actionOne) {
                imgActionButton1.setOnClickListener(null)
                txtActionButton1.setOnClickListener(null)
            } else {
                imgActionButton2.setOnClickListener(null)
                txtActionButton2.setOnClickListener(null)
            }
        }

        override fun onClick(v: View) {
            observer.onNext(MARBLE)
        }
    }

    /**
     * Subscribing detaches the default activity.onBackPressed listener. After disposal the back
     * button has no listener until showSearch or resetSearch sets one.
     */
    private inner class BackButtonObservable : Observable<Any>() {
        override fun subscribeActual(observer: Observer<in Any>) {
            if (!checkMainThread(observer)) return
            val disposable = BackButtonDisposable(observer)
            observer.onSubscribe(disposable)
            backButton.setOnClickListener(disposable)
        }
    }

    private inner class BackButtonDisposable(private val observer: Observer<in Any>) :
            MainThreadDisposable(), BackClickListener {
        override fun onDispose() {
            backButton.setOnClickListener(null)
        }

        override fun onClick(v: View) {
            observer.onNext(MARBLE)
        }
    }

    // ---- Members the screens call, and the toolbar's own views ----

    /**
     * The layouts declare the toolbar without children, so it builds them itself, in the order
     * onFinishInflate reads them: back button, the middle row (title block, action 2, action 1),
     * the search row (input, close), the connection status bar and the shadow.
     */
    init {
        // Runs after the property initializers above it, since Kotlin runs initializers and init
        // blocks in declaration order, so the flags that configure reads already hold their
        // defaults. Children are built only when none exist yet.
        if (childCount == 0) {
            buildChildren()
        }
        // A toolbar made in code is never inflated, so its views are bound here as well.
        onFinishInflate()
    }

    /**
     * Converts dp to pixels, rounded to the nearest pixel. At density 2.625, dp(56) gives 147.0 +
     * 0.5, which truncates to 147, and dp(4) gives 10.5 + 0.5 = 11.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Generated ids are needed because RelativeLayout rules refer to siblings by id; views that no
     * rule names get no id.
     */
    private fun buildChildren() {
        // One shared height for the back button, the two top rows and the 48 dp buttons, so the
        // rows line up.
        val rowHeight = dp(56)

        val back = ImageButton(context)
        back.id = View.generateViewId()
        back.setImageResource(R.drawable.ic_btn_back)
        back.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        // Pinned to the top start corner. The middle and search rows use END_OF on its id, and the
        // status strip uses BELOW.
        addView(back, RelativeLayout.LayoutParams(dp(48), rowHeight).apply {
            addRule(ALIGN_PARENT_START)
            addRule(ALIGN_PARENT_TOP)
        })

        val middleRow = RelativeLayout(context)
        middleRow.id = View.generateViewId()
        val action1 = FrameLayout(context).apply { id = View.generateViewId() }
        val action2 = FrameLayout(context).apply { id = View.generateViewId() }
        val middle = LinearLayout(context).apply {
            id = View.generateViewId()
            orientation = LinearLayout.VERTICAL
            gravity = android.view.Gravity.CENTER_VERTICAL
        }
        val titleRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = android.view.Gravity.CENTER_VERTICAL
        }
        val title = TextView(context).apply {
            setSingleLine(true)
            ellipsize = android.text.TextUtils.TruncateAt.END
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 18f)
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
        titleRow.addView(title, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val arrow = ImageView(context).apply {
            setImageResource(R.drawable.ic_arrowmenuexpand)
            visibility = GONE
        }
        titleRow.addView(arrow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            marginStart = dp(4)
        })
        middle.addView(titleRow, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val subTitle = TextView(context).apply {
            setSingleLine(true)
            ellipsize = android.text.TextUtils.TruncateAt.END
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f)
            visibility = GONE
        }
        middle.addView(subTitle, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // Builds both slots the same way: an image button at index 0 and a text button at index 1,
        // both hidden. This matches getChildAt(0) and getChildAt(1) in onFinishInflate.
        for (container in arrayOf(action2, action1)) {
            container.addView(ImageButton(context).apply {
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                visibility = GONE
            }, FrameLayout.LayoutParams(dp(48), rowHeight, android.view.Gravity.CENTER))
            container.addView(Button(context).apply {
                setBackgroundColor(android.graphics.Color.TRANSPARENT)
                isAllCaps = false
                visibility = GONE
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        }
        // Stretches from the start edge up to slot 2, so long titles ellipsize instead of running
        // under the actions. Slot 2 sits before slot 1, which is pinned to the end.
        middleRow.addView(middle, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight).apply {
            addRule(ALIGN_PARENT_START)
            addRule(START_OF, action2.id)
        })
        middleRow.addView(action2, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight).apply {
            addRule(START_OF, action1.id)
        })
        middleRow.addView(action1, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, rowHeight).apply {
            addRule(ALIGN_PARENT_END)
        })
        addView(middleRow, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight).apply {
            addRule(END_OF, back.id)
            addRule(ALIGN_PARENT_TOP)
        })

        // Placed the same way as the middle row, so the input takes over the title area when it is
        // shown.
        val searchRow = RelativeLayout(context)
        val close = ImageButton(context).apply {
            id = View.generateViewId()
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            setBackgroundColor(android.graphics.Color.TRANSPARENT)
            visibility = GONE
        }
        val input = EditText(context).apply {
            setSingleLine(true)
            hint = context.getString(R.string.search)
            // IME_ACTION_SEARCH shows the search key that setOnSearchActionListener checks for.
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            visibility = GONE
        }
        // Ends before the close button, whose generated id this rule needs.
        searchRow.addView(input, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_VERTICAL)
            addRule(START_OF, close.id)
        })
        searchRow.addView(close, RelativeLayout.LayoutParams(dp(48), rowHeight).apply {
            addRule(ALIGN_PARENT_END)
        })
        addView(searchRow, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight).apply {
            addRule(END_OF, back.id)
            addRule(ALIGN_PARENT_TOP)
        })

        // Given an id so the shadow can sit BELOW it. It starts hidden until setConnectionStatus
        // shows it.
        val status = RelativeLayout(context).apply {
            id = View.generateViewId()
            setBackgroundColor(0x33000000)
            visibility = GONE
        }
        status.addView(TextView(context).apply {
            setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f)
        }, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
        addView(status, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
            addRule(BELOW, back.id)
        })

        val shadow = View(context).apply { setBackgroundColor(0x1F000000) }
        addView(shadow, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp(2)).apply {
            addRule(BELOW, status.id)
        })
    }

    /**
     * Shows or hides one of the toolbar's own views.
     */
    private fun updateVisibility(view: View, visible: Boolean) {
        // Calls the imported View extension of the same name; hideShadow reaches it through this
        // member.
        view.updateVisibility(visible)
    }

    /**
     * Clicks on one element, as createObservable gives them.
     */
    fun clicks(element: ToolbarElement): Observable<Any> = createObservable(element)

    /**
     * Returns the same kind of stream as clicks and createObservable; all three build a new
     * Observable on every call.
     */
    fun observe(element: ToolbarElement): Observable<Any> = createObservable(element)

    /**
     * Makes the toolbar visible again after hide.
     */
    fun show() {
        // Only restores visibility; the title and actions stay as the last configure left them.
        visibility = View.VISIBLE
    }

    /**
     * The back drawable is passed explicitly, so 0 hides the back button.
     */
    fun show(activity: Activity, title: CharSequence?, subTitle: CharSequence?, backButton: Int, actionImage1: Int) {
        configure(activity, title, subTitle, backButton, actionImage1, null, 0)
    }

    /**
     * Title, subtitle, back button and a text action, as the forms with a Send or Next action use.
     */
    fun configure(activity: Activity, title: CharSequence?, subTitle: CharSequence?, backButton: Int, actionText1: CharSequence?) {
        // A public overload, told apart from the private configure by its five parameters. It sets
        // no action image.
        configure(activity, title, subTitle, backButton, 0, actionText1, 0)
    }

    @JvmOverloads
    fun setup(activity: Activity, title: CharSequence?, subTitle: CharSequence? = null,
              backButton: Int = R.drawable.ic_btn_back, actionText1: CharSequence? = null) {
        configure(activity, title, subTitle, backButton, 0, actionText1, 0)
    }

    /**
     * Shows the title with the back button for the given screen.
     */
    fun setTitle(activity: Activity, title: CharSequence?) {
        configure(activity, title, null, R.drawable.ic_btn_back, 0, null, 0)
    }

    /**
     * Reads the current view text, which after setTitle(null) is still the old title, because
     * hiding keeps the text.
     */
    var title: CharSequence?
        get() = txtTitle.text
        /**
         * Renamed on the JVM because the generated setTitle would clash with the
         * setTitle(CharSequence?) method.
         */
        @JvmName("setTitleText")
        set(value) = setTitle(value)

    /**
     * The tag on the text button remembers the last resource set through this property. The getter
     * returns 0 when nothing was set this way. Setting 0 hides the text button of slot 1.
     */
    var actionText1Background: Int
        get() = txtActionButton1.tag as? Int ?: 0
        @JvmName("setActionText1BackgroundResource")
        set(value) {
            txtActionButton1.tag = value
            setActionText1Background(value)
        }

    /**
     * A read-only accessor that mirrors overrideBackPressed.
     */
    val isOverrideBackPressed: Boolean
        get() = overrideBackPressed

    /**
     * Puts the search icon in the first action slot; a click on it opens the search input. A
     * toolbar not configured yet is configured for its activity first, so searchObservable is
     * there to subscribe to.
     */
    fun showSearchAction() {
        // Uses the configured activity when there is one, otherwise the view's context, which must
        // then be an Activity.
        val host = if (this::activity.isInitialized) activity else context as Activity
        // A saved back id of 0 is replaced with the back arrow, so a toolbar first shown without a
        // back button gains one here.
        configure(host, titleText, subTitleText, if (backButtonResId != 0) backButtonResId else R.drawable.ic_btn_back,
                R.drawable.ic_searches, null, 0)
        // Set after configure, replacing any listener from an IMAGE_ACTION_1 or TEXT_ACTION
        // subscription on this button.
        imgActionButton1.setOnClickListener { showSearch() }
    }

    /**
     * Opens the search input.
     */
    fun showSearchLayout() {
        showSearch()
    }

    /**
     * Opens the search input when it is closed, and closes it when it is open.
     */
    fun toggleSearch() {
        // The input's visibility is the only search-mode state checked here.
        if (inputSearch.visibility == View.VISIBLE) resetSearch() else showSearch()
    }

    // Accessor-style calls from Kotlin screens; renamed on the JVM so they do not clash with the
    // properties' own accessors.
    @JvmName("inputSearchView")
    fun getInputSearch(): EditText = inputSearch

    /**
     * Throws UninitializedPropertyAccessException before the first configure that runs with search
     * enabled.
     */
    @JvmName("searchStream")
    fun getSearchObservable(): ConnectableObservable<Boolean> = searchObservable

    @JvmName("queryStream")
    fun getSearchQueryObservable(): Observable<String>? = searchQueryObservable

    /**
     * Only stores the value; resetSearch is where searchDisposable gets disposed.
     */
    @JvmName("useSearchQueryObservable")
    fun setSearchQueryObservable(observable: Observable<String>?) {
        searchQueryObservable = observable
    }

    @JvmName("useSearchDisposable")
    fun setSearchDisposable(disposable: Disposable?) {
        searchDisposable = disposable
    }

    /**
     * The toolbar elements under the names the screens use for them.
     */
    object Element {
        @JvmField val TOOLBAR = ToolbarElement.TOOLBAR
        @JvmField val BACK_BUTTON = ToolbarElement.BACK_BUTTON
        @JvmField val TITLE = ToolbarElement.TITLE
        @JvmField val SUBTITLE = ToolbarElement.SUBTITLE
        @JvmField val TEXT_ACTION = ToolbarElement.TEXT_ACTION
        @JvmField val IMAGE_ACTION_1 = ToolbarElement.IMAGE_ACTION_1
        @JvmField val IMAGE_ACTION_2 = ToolbarElement.IMAGE_ACTION_2
        @JvmField val TITLE_CONTAINER = ToolbarElement.TITLE_CONTAINER

        @JvmStatic
        fun values(): Array<ToolbarElement> = ToolbarElement.values()
    }

    object ButtonType {
        val TEXT_ACTION = ToolbarElement.TEXT_ACTION
    }

    object ElementType {
        val TEXT_ACTION = ToolbarElement.TEXT_ACTION
    }

    object ActionType {
        val TEXT_ACTION = ToolbarElement.TEXT_ACTION
        val IMAGE_ACTION_1 = ToolbarElement.IMAGE_ACTION_1
    }

    object ToolbarAction {
        val IMAGE_ACTION_1 = ToolbarElement.IMAGE_ACTION_1
    }

    object ClickTarget {
        val TITLE = ToolbarElement.TITLE
        val TITLE_CONTAINER = ToolbarElement.TITLE_CONTAINER
        val IMAGE_ACTION_1 = ToolbarElement.IMAGE_ACTION_1
    }
}
