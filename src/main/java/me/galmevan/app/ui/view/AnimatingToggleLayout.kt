/*
 * Shows one child at a time and animates between them. On inflation the child ids are recorded,
 * the first child is made visible and the others are hidden. showView plays a shared exit
 * animation on the current child and an enter animation on the new one, then records the new one
 * as current. Both animations use the same fast-out-slow-in interpolator.
 */
package me.galmevan.app.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import com.medupmessenger.R

import io.reactivex.functions.Consumer

import me.galmevan.core.util.AnimationUtils2

class AnimatingToggleLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val enterAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_toggle_in)
    private val exitAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_toggle_out)

    private var childIds: IntArray? = null
    private var currentView: View? = null

    init {
        val animationInterpolator = androidx.interpolator.view.animation.FastOutSlowInInterpolator()
        enterAnimation.interpolator = animationInterpolator
        exitAnimation.interpolator = animationInterpolator
    }

    /**
     * Can be called again after children change; it resets so that only child 0 is visible and
     * current. With no children, currentView keeps its old value.
     */
    fun recordChildren() {
        val numChildren = childCount
        childIds = IntArray(numChildren)

        for (index in 0 until numChildren) {
            val child = getChildAt(index)
            childIds?.set(index, child.id)
            if (index == 0) {
                child.visibility = View.VISIBLE
                currentView = child
            } else {
                child.visibility = View.GONE
            }
        }
    }

    @Deprecated("Reactive action to shows the given view as current active view")
    fun asConsumer(): Consumer<in View> = object : Consumer<View> {
        override fun accept(view: View) {
            showView(view)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        recordChildren()
    }

    fun showView(view: View?) {
        // Asking for the current view again does nothing, so no animation restarts. A null view
        // hides the current one and leaves none shown.
        if (view == currentView) return
        if (currentView != null) {
            // Only the first emission of the visibility stream is taken.
            AnimationUtils2.animateVisibility(currentView!!, exitAnimation, View.GONE)
                    .take(1)
                    .subscribe()

        }

        if (view != null) {
            AnimationUtils2.showWithAnimation(view, enterAnimation)
        }

        currentView = view
    }
}
