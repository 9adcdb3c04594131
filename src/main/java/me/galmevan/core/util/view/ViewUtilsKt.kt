package me.galmevan.core.util.view

import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowInsets

/**
 * Set visibility flags each time the method is used.
 */
fun View.updateVisibility(visible: Boolean, invisible: Boolean = false) {
    // When both flags are true, visible wins; when both are false, the result is GONE.
    visibility = when {
        visible -> VISIBLE
        invisible -> INVISIBLE
        else -> GONE
    }
}

/**
 * Make a view visible if it's not.
 */
fun View.makeVisible() {
    if (visibility != VISIBLE) {
        visibility = VISIBLE
    }
}

/**
 * Make a view invisible if it's not.
 */
fun View.makeInvisible() {
    if (visibility != INVISIBLE) {
        visibility = INVISIBLE
    }
}

/**
 * Make a view gone if it's not.
 */
fun View.makeGone() {
    if (visibility != GONE) {
        visibility = GONE
    }
}

/**
 * Get a flag of whether a view is visible.
 */
@get:Suppress("unused")
inline val View.isVisible: Boolean
    get() = visibility == VISIBLE

/**
 * Set top margin for a view.
 */
@Suppress("unused")
fun View.setTopMargin(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        topMargin = margin
    }.also {
        // Reassigning layoutParams requests a new layout so the margin takes effect. The cast
        // throws if the parent's params carry no margins.
        layoutParams = it
    }
}

/**
 * Set Bottom margin for a view.
 */
@Suppress("unused")
fun View.setBottomMargin(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        bottomMargin = margin
    }.also {
        layoutParams = it
    }
}

/**
 * Set end margin for a view.
 */
@Suppress("unused")
fun View.setEndMargin(margin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).apply {
        marginEnd = margin
    }.also {
        layoutParams = it
    }
}


/**
 * Add listener into the [View], which will receive the window insets change events.
 */
inline fun View.setOnApplyWindowInsets(crossinline listener: View.(insets: WindowInsets) -> Unit) {
    // The request is served on a later layout pass, by which time the listener below is installed,
    // so it receives the current insets at least once.
    requestApplyInsets()
    setOnApplyWindowInsetsListener { v, insets ->
        listener.invoke(v, insets)
        // Returning the insets unconsumed lets child views still receive them.
        insets
    }
}

/**
 * Lay out the view as full screen, behind the system bars.
 */
inline fun View.setFullScreen() {
    // This assignment replaces any other system UI flags already set. Content draws behind the
    // bars without hiding them, so views must pad themselves from the insets.
    systemUiVisibility =
        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
}

/**
 * Visibility value of a gone view.
 */
fun visibilityGone(): Int = GONE

/**
 * Visibility value of an invisible view.
 */
fun visibilityInvisible(): Int = INVISIBLE

/**
 * Visibility value of a visible view.
 */
fun visibilityVisible(): Int = VISIBLE

/**
 * Whether the given visibility value means visible.
 */
fun isVisibilityVisible(value: Int): Boolean = value == VISIBLE

/**
 * Whether this visibility value means visible.
 */
fun Int.isVisibleFlag(): Boolean = isVisibilityVisible(this)

/**
 * updateVisibility called with the view as its first argument and the hidden state chosen
 * (invisible keeps the view's space); a missing view is left alone.
 */
@JvmName("updateVisibilityOf")
fun updateVisibility(view: View?, visible: Boolean, invisible: Boolean) {
    view?.updateVisibility(visible, invisible)
}

/**
 * The same flag as [isVisible], for callers that ask for it as a call.
 */
@JvmName("isVisibleNow")
fun View.isVisible(): Boolean = visibility == VISIBLE

/**
 * updateVisibility called with the view as its first argument; a missing view is left alone.
 */
fun updateVisibility(view: View?, visible: Boolean) {
    view?.updateVisibility(visible)
}

/**
 * isVisible called with the view as its argument.
 */
@JvmName("isVisibleOf")
fun isVisible(view: View): Boolean = view.isVisible()
