/*
 * Shows a chat's action menu, a row of eight menu items in a fixed order, and reports which one
 * was tapped. After inflation onFinishInflate finds the items and registers the view as their
 * click handler. bind (or setup/configure) then stores the listener and flags, sets labels and
 * icons, and hides items by chat type. onClick maps the tapped item to an action index for
 * MenuClickListener. toggle shows or hides the menu, either at once or with a circular reveal.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import com.medupmessenger.R

import me.galmevan.core.util.Constants

class ActionChatPickerView : FrameLayout, View.OnClickListener {

    /**
     * Menu items in the order the INDEX_* values assume; null after detach, and then every lookup
     * through it is skipped.
     */
    private var menuViews: List<View?>? = null

    private var listener: MenuClickListener? = null
    /**
     * Only a true value lets toggleWithAnimation animate; bind resets it to false.
     */
    private var animateOnToggle: Boolean = false
    /**
     * Chat type from bind. Only type 1 reports taps on the timed-chat item, and only type 2 can
     * report the add-member item as ADD_MEMBERS.
     */
    private var pickerType: Int = 1
    /**
     * Swaps the labels and reports of the search and add-member items in both bind and onClick.
     */
    private var canAddMembers: Boolean = false

    protected lateinit var layoutOne: RelativeLayout
    protected lateinit var layoutTwo: RelativeLayout
    protected lateinit var layoutThree: RelativeLayout
    protected lateinit var layoutFour: RelativeLayout
    protected lateinit var txtMute: TextView
    protected lateinit var txtDetail: TextView
    lateinit var txtTimedChat: TextView
        protected set
    protected lateinit var txtAddMember: TextView
    protected lateinit var txtSearch: TextView
    protected lateinit var imgSearch: ImageView
    protected lateinit var imgAddMember: ImageView

    companion object {

        /**
         * Positions into menuViews, and also the values passed to MenuClickListener.onMenuClick.
         */
        private val INDEX_DETAILS = 0
        private var INDEX_MEDIA = 1
        private var INDEX_MUTE = 2
        private var INDEX_TIMED_CHAT = 3
        private var INDEX_ADD_MEMBERS = 4
        private var INDEX_PROJECT = 5
        private var INDEX_SEARCH = 6
        private var INDEX_TASK = 7

        fun getDetailsIndex(): Int {
            return INDEX_DETAILS
        }

        fun getMediaIndex(): Int {
            return INDEX_MEDIA
        }

        fun getMuteIndex(): Int {
            return INDEX_MUTE
        }

        fun getTimedChatIndex(): Int {
            return INDEX_TIMED_CHAT
        }

        fun getAddMembersIndex(): Int {
            return INDEX_ADD_MEMBERS
        }

        fun getProjectIndex(): Int {
            return INDEX_PROJECT
        }

        fun getSearchIndex(): Int {
            return INDEX_SEARCH
        }

        // Action ids the screens compare with; each is the position of its menu item.
        const val detailsAction = Actions.DETAILS
        const val mediaAction = Actions.MEDIA
        const val searchAction = Actions.SEARCH
        // The personal chat's names: SEARCH opens the details, MUTE the search.
        const val SEARCH = Actions.DETAILS
        const val MEDIA = Actions.MEDIA
        const val MUTE = Actions.SEARCH
        const val ACTION_DETAIL = Actions.DETAILS
        const val ACTION_CHAT_DETAIL = Actions.DETAILS
        const val ACTION_SHARED_MEDIA = Actions.MEDIA
        const val ACTION_MUTE = Actions.MUTE
        // Boards are ignored rather than muted, from the same menu item.
        const val ACTION_IGNORED = Actions.MUTE
        const val ACTION_MESSAGE_TIMER = Actions.TIMED_CHAT
        const val ACTION_ADD_MEMBER = Actions.ADD_MEMBERS
        const val ACTION_BOARD_ID = Actions.PROJECT
        const val ACTION_SEARCH = Actions.SEARCH
    }

    /**
     * Hides and relabels the items for one chat. The last four steps run for every type: task and
     * project stay hidden, layoutFour shows and layoutThree hides. timedChat is not read here.
     */
    fun bind(
        listener: MenuClickListener?,
        pickerType: Int,
        timedChat: Boolean,
        isMuted: Boolean,
        canAddMembers: Boolean
    ) {
        this.listener = listener
        this.animateOnToggle = false
        this.pickerType = pickerType
        this.canAddMembers = canAddMembers

        // The label names the action a tap will take, so a muted chat shows "unmute".
        txtMute.setText(if (!isMuted) R.string.mute else R.string.unmute)
        if (pickerType != 2) {
            txtDetail.text = context.getString(R.string.user_details)
            menuViews?.get(INDEX_ADD_MEMBERS)?.visibility = View.GONE
            menuViews?.get(INDEX_TIMED_CHAT)?.visibility = View.VISIBLE
        } else {
            layoutThree.visibility = View.GONE
            txtAddMember.text = context.getString(R.string.add_members_cap)
        }
        // The search slot shows the add-member icon and label, and the add-member slot shows
        // search, which matches the swapped reports in onClick.
        if (canAddMembers) {
            menuViews?.get(INDEX_ADD_MEMBERS)?.visibility = View.VISIBLE
            imgSearch.setImageResource(R.drawable.ic_addmember_chatmenu)
            txtSearch.text = context.getString(R.string.add_members)
            imgAddMember.setImageResource(R.drawable.ic_search_chatmenu)
            txtAddMember.text = context.getString(R.string.search)

        } else {
            menuViews?.get(INDEX_ADD_MEMBERS)?.visibility = View.GONE
            imgSearch.setImageResource(R.drawable.ic_search_chatmenu)
            txtSearch.text = context.getString(R.string.search)
            imgAddMember.setImageResource(R.drawable.ic_addmember_chatmenu)
            txtAddMember.text = context.getString(R.string.add_members)
        }
        menuViews?.get(INDEX_TASK)?.visibility = View.GONE
        layoutFour.visibility = View.VISIBLE
        layoutThree.visibility = View.GONE
        menuViews?.get(INDEX_PROJECT)?.visibility = View.GONE
    }

    /**
     * Switches between VISIBLE and GONE at once; INVISIBLE also counts as hidden and becomes
     * VISIBLE.
     */
    fun toggleVisibility() {
        visibility = if (visibility != View.VISIBLE) View.VISIBLE else View.GONE
    }

    fun toggleWithAnimation() {
        // Circular reveal needs API 21, so older devices and an animateOnToggle of false get the
        // instant toggle.
        if (!animateOnToggle || Build.VERSION.SDK_INT < 21) {
            toggleVisibility()
        } else {
            timber.log.Timber.d("animating attachment picker view")
            animateReveal()
        }

    }

    /**
     * Each branch compares by identity against the item stored at that index. The first matching
     * branch decides the action, and a tap that matches no branch reports nothing.
     */
    override fun onClick(v: View) {
        if (v == menuViews?.get(INDEX_ADD_MEMBERS)) {
            timber.log.Timber.e("ADD MEMBERS TYPE")
        } else if (v == menuViews?.get(INDEX_SEARCH)) {
            timber.log.Timber.e("SEARCH TYPE")
        }
        // When members can be added, the search and add-member slots swap roles.
        if (v == menuViews?.get(INDEX_DETAILS)) {
            listener?.onMenuClick(INDEX_DETAILS)
        } else if (v == menuViews?.get(INDEX_MEDIA)) {
            listener?.onMenuClick(INDEX_MEDIA)
        } else if (v == menuViews?.get(INDEX_MUTE)) {
            listener?.onMenuClick(INDEX_MUTE)
        } else if (v == menuViews?.get(INDEX_TIMED_CHAT) && this.pickerType == 1) {
            listener?.onMenuClick(INDEX_TIMED_CHAT)
        } else if (v == menuViews?.get(INDEX_ADD_MEMBERS) && this.pickerType == 2 && !canAddMembers) {
            timber.log.Timber.e("CLICK ADD MEMBERS")
            listener?.onMenuClick(INDEX_ADD_MEMBERS)
        } else if (v == menuViews?.get(INDEX_SEARCH) && canAddMembers) {
            timber.log.Timber.e("CLICK ADD MEMBERS")
            listener?.onMenuClick(INDEX_ADD_MEMBERS)
        } else if (v == menuViews?.get(INDEX_SEARCH)) {
            timber.log.Timber.e("CLICK SEARCH")
            listener?.onMenuClick(INDEX_SEARCH)
        } else if (v == menuViews?.get(INDEX_ADD_MEMBERS) && canAddMembers) {
            timber.log.Timber.e("CLICK SEARCH")
            listener?.onMenuClick(INDEX_SEARCH)
        } else if (v == menuViews?.get(INDEX_TASK)) {
            listener?.onMenuClick(INDEX_TASK)
        }
    }

    /**
     * Drops the listener and the click hookups when the view leaves the window. After that,
     * onClick and bind find no menu items.
     */
    override fun onDetachedFromWindow() {
        listener = null
        menuViews?.forEach { view ->
            view?.setOnClickListener(null)
        }
        menuViews = null
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        layoutOne = ViewCompat.requireViewById(this, R.id.layoutOne)
        layoutTwo = ViewCompat.requireViewById(this, R.id.layoutTwo)
        layoutThree = ViewCompat.requireViewById(this, R.id.layoutThree)
        layoutFour = ViewCompat.requireViewById(this, R.id.layoutFour)
        txtMute = ViewCompat.requireViewById(this, R.id.txtMute)
        txtDetail = ViewCompat.requireViewById(this, R.id.txtDetail)
        txtTimedChat = ViewCompat.requireViewById(this, R.id.txtTimedChat)
        txtAddMember = ViewCompat.requireViewById(this, R.id.txtAddMember)
        txtSearch = ViewCompat.requireViewById(this, R.id.txtSearch)
        imgSearch = ViewCompat.requireViewById(this, R.id.imgSearch)
        imgAddMember = ViewCompat.requireViewById(this, R.id.imgAddMember)
        // findViewById may return null for an item missing from the layout, which is why the list
        // and every access are nullable. The list order must match INDEX_DETAILS through
        // INDEX_TASK.
        menuViews = arrayListOf(
            findViewById(R.id.details_menu), findViewById(R.id.media_menu),
            findViewById(R.id.mute_menu),
            findViewById(R.id.timedchat_menu),
            findViewById(R.id.addmembers_menu),
            findViewById(R.id.project_menu),
            findViewById(R.id.search_menu),
            findViewById(R.id.task_menu)
        )

        menuViews?.forEach { view ->
            view?.setOnClickListener(this)
        }
    }

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
    }

    /**
     * Zero or a negative duration shows the self-destroy label. Otherwise the duration's position
     * in timedChatDurations picks the label at the same position in the timer_timed_chat array, so
     * the two lists must stay in the same order.
     */
    fun setChatTimer(duration: Long) {
        txtTimedChat.text = if (duration <= 0)
            context.getString(R.string.self_destroy)
        else
            context.resources.getStringArray(R.array.timer_timed_chat)[Constants.analyticsEvents.timedChatDurations().indexOf(duration)]
    }

    /**
     * Reveals from the top-right corner (x = width, y = 0). With a width of 300 and the view
     * hidden, the radius grows from 0 to 300 over 150 ms. A shown view shrinks from 300 to 0.
     */
    fun animateReveal() {

        val startX = this.width
        val positions: IntArray = if (visibility != View.VISIBLE)
            intArrayOf(0, width)
        else
            intArrayOf(width, 0)
        val animator = ViewAnimationUtils.createCircularReveal(
            this, startX, 0,
            positions[0].toFloat(), positions[1].toFloat()
        )
        animator.duration = 150
        // Showing sets VISIBLE when the animation starts, and hiding sets GONE only when it ends,
        // so the clip runs on a visible view.
        if (visibility != View.VISIBLE) {
            animator.addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    visibility = View.VISIBLE
                    timber.log.Timber.e("start enter animation")
                }
            })
        } else {
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    visibility = View.GONE
                }
            })
        }
        animator.start()
    }

    interface MenuClickListener {

        /**
         * Implementors supply only onActionSelected, and the view calls this default, which
         * forwards the index unchanged.
         */
        fun onMenuClick(index: Int) = onActionSelected(index)

        /**
         * The chosen menu item, one of the action constants (the INDEX_* positions).
         */
        fun onActionSelected(actionId: Int)
    }

    // ---- Members the conversation screens call ----

    /**
     * The menu listener under the name the cast screen uses.
     */
    interface OnActionListener : MenuClickListener

    /**
     * Binds the menu; a thread type not known yet counts as a personal chat (1).
     */
    fun setup(listener: MenuClickListener?, pickerType: Int?, timedChat: Boolean, isMuted: Boolean, canAddMembers: Boolean) {
        // setup and configure do the same thing, both passing a null type as 1.
        bind(listener, pickerType ?: 1, timedChat, isMuted, canAddMembers)
    }

    fun configure(listener: MenuClickListener?, pickerType: Int?, timedChat: Boolean, isMuted: Boolean, canAddMembers: Boolean) {
        bind(listener, pickerType ?: 1, timedChat, isMuted, canAddMembers)
    }

    fun toggle() {
        toggleWithAnimation()
    }

    /**
     * The menu positions under the names the screens compare actions with.
     */
    object Actions {
        const val DETAILS = 0
        const val MEDIA = 1
        const val MUTE = 2
        const val TIMED_CHAT = 3
        const val ADD_MEMBERS = 4
        const val PROJECT = 5
        const val SEARCH = 6
    }
}
