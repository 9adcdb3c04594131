/*
 * Shows a profile picture that opens a profile screen when tapped, instead of the parent's picture
 * preview. onClick picks the target from fields that callers set: a set team member wins, and
 * otherwise the type code together with userID chooses the intent. onAttachedToWindow installs
 * customClickListener when one is set, and otherwise the view itself, so a custom listener
 * bypasses this routing entirely.
 */
package me.galmevan.app.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import me.galmevan.core.util.log.Log2
import me.galmevan.app.ui.activity.UserProfileActivity
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.TeamMember

@SuppressLint("AppCompatCustomView")
class ProfileImageView : ProfpicImageView, View.OnClickListener {

    /**
     * These type codes drive the click routing only. They are separate from the parent's picture
     * types 0, 1 and 2 passed to loadImage, so the two sets must not be mixed.
     */
    companion object ProfileImageCompanion {
        private var TYPE_USER: Int = 10
        private var TYPE_THREAD: Int = 11
        var TYPE_DIRECT_USER: Int = 12
        var TYPE_CAST: Int = 13
        private var TYPE_BOARD: Int = 15

        fun threadType() = TYPE_THREAD
        fun directUserType() = TYPE_DIRECT_USER
        fun castType() = TYPE_CAST
        fun boardType() = TYPE_BOARD
        fun userType() = TYPE_USER

        // Types under the names the adapters use.
        val CAST_TYPE: Int
            get() = TYPE_CAST
        val USER_TYPE: Int
            get() = TYPE_USER

        // Types under the names the conversation and message rows use.
        @get:JvmName("typeCastValue")
        val TypeCast: Int
            get() = TYPE_CAST
        fun getTypeCast() = TYPE_CAST
        val TypeUser: Int
            get() = TYPE_USER
        val TypeThread: Int
            get() = TYPE_THREAD
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Defaults to the user type, so a view whose type is never set opens the profile for userID on
     * click.
     */
    var type: Int =
            TYPE_USER
    var teamMember: TeamMember? = null
    var thread: ConversationThread? = null
    var customClickListener: View.OnClickListener? = null
    var threadID: String? = null
    var userID: String? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after the parent's onAttachedToWindow has set the view as listener, so this call
        // decides which handler stays; the parent clears it again on detach.
        setOnClickListener(customClickListener ?: this)
    }

    /**
     * Does not call the parent's onClick, so the picture preview never opens from this view. The
     * board type, and any other value without a branch, leaves the click with no effect.
     */
    override fun onClick(v: View?) {
        if (clickDisabled)
            return
        Log2.Logger.log("PROFPIC TYPE: $type")
        // A set team member takes precedence over the type
        when {
            teamMember != null -> {
                val team_member = teamMember
                team_member?.let {
                    context.startActivity(BuildFlavor.createProfileIntent(context, it.user))
                }
            }
            // The user and direct-user types open the same profile intent; with a null userID
            // nothing starts.
            type == TYPE_USER -> {
                userID?.let {
                    context.startActivity(BuildFlavor.createFigurProfileIntent(context, it))
                }
            }
            type == TYPE_THREAD -> {
                thread?.let {

                }
            }
            type == TYPE_DIRECT_USER -> {
                userID?.let {
                    context.startActivity(BuildFlavor.createFigurProfileIntent(context, it))
                }
            }
            // Casts open UserProfileActivity directly rather than going through BuildFlavor.
            type == TYPE_CAST ->
                userID?.let {
                    context.startActivity(UserProfileActivity.createIntent(context, it))
                }
        }
    }

    override fun setImageResource(resId: Int) {
        // Cancels any pending Glide load first, so a late network result cannot replace the
        // resource set here.
        GlideHelper.getRequestManager(this).clear(this)
        super.setImageResource(resId)
    }

    // Setter calls of the adapters; renamed on the JVM beside the properties' own setters.
    @JvmName("applyType")
    fun setType(type: Int) {
        this.type = type
    }

    @JvmName("applyThreadID")
    fun setThreadID(threadID: String?) {
        this.threadID = threadID
    }

    @JvmName("applyUserID")
    fun setUserID(userID: String?) {
        this.userID = userID
    }
}
