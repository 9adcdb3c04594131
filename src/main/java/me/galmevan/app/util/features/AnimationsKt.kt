/*
 * View-animation helpers plus small threading and list utilities. The reveal pair grows or shrinks
 * a circular clip on a view group from a button's centre; the hide variant reports its start
 * through a callback and removes the view at the end. The flip turns an image button about its Y
 * axis, while a main-thread coroutine swaps the drawable partway through.
 */
package me.galmevan.app.util.features

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Uses no synchronization, so initialisation runs only once only when every access comes from one
 * thread.
 */
fun <T> lazyUnsafe(initializer: () -> T) = lazy(LazyThreadSafetyMode.NONE, initializer)

fun postDelayed(after: Long, unit: TimeUnit = TimeUnit.MILLISECONDS, action: () -> Unit) {
    // The no-argument Handler binds to the calling thread's Looper, so the caller's thread needs
    // one; e.g. after = 2 with TimeUnit.SECONDS posts after 2000 ms.
    Handler().postDelayed(InvokeRunnable(action), unit.toMillis(after))
}

fun ViewGroup.revealFrom(
    button: ImageButton
) {
    this.visibility = View.VISIBLE
    // Centre of the button from its position and size, e.g. x = 100 and width = 56 give cx = 128.
    val cx = button.x.toInt() + button.width / 2
    val cy = button.y.toInt() + button.height / 2
    // The end radius is this view's width in portrait and its height otherwise.
    val finalRadius =
        (if (button.context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) this.width else this.height).toFloat()
    with(
        ViewAnimationUtils.createCircularReveal(
            this,
            cx,
            cy,
            0f,
            finalRadius
        )
    ) {
        duration = 500
        start()
    }
}

fun ViewGroup.hideWithReveal(button: ImageButton, onStartHide: () -> Unit) {
    val cx = button.x.toInt() + button.width / 2
    val cy = button.y.toInt() + button.height / 2
    val finalRadius =
        (if (button.context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) this.width else this.height).toFloat()
    with(
        ViewAnimationUtils.createCircularReveal(
            this,
            cx,
            cy,
            finalRadius,
            0f
        )
    ) {
        duration = 500
        // This listener only forwards the start of the shrink to onStartHide; the second one
        // handles the end.
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                onStartHide()
            }
        })
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Hidden once the clip reaches zero so the view does not show at full size again
                // after the animator finishes.
                this@hideWithReveal.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        start()
    }
}

fun flipImage(
    button: ImageButton,
    front: Boolean,
    rotation: Float,
    frontResource: Int,
    backResource: Int,
    onFlipped: (Boolean) -> Unit
) {
    // front = true turns rotationY to 0, otherwise to rotation; in both cases onFlipped then
    // receives the opposite of front.
    if (front) {
        // If the button already sits at 0, it is first set to rotation so there is a turn to
        // animate.
        if (button.rotationY == 0f)
            button.rotationY = rotation

        val animator = button.animate().rotationY(0f)
        animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                onFlipped(!front)
            }
        })
        animator.duration = 200

        // The drawable is swapped 100 ms in, half of the 200 ms turn, on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            button.setImageResource(frontResource)
        }
    } else {
        if (button.rotationY == rotation)
            button.rotationY = 0f

        val animator = button.animate().rotationY(rotation)
        animator.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                onFlipped(!front)
            }
        })
        animator.duration = 200

        GlobalScope.launch(Dispatchers.Main) {
            delay(100)
            button.setImageResource(backResource)
        }
    }
}

/**
 * Returns the main executor for the given context.
 */
fun Context.mainExecutor(): Executor {
    // The Context getter exists from API 28; older versions go through ContextCompat.
    return if (Build.VERSION.SDK_INT >= 28) {
        this.mainExecutor
    } else {
        ContextCompat.getMainExecutor(this)
    }
}

/**
 * Keeps, in order, each element for which comparator matches nothing in other; an empty other
 * keeps all, e.g. [1, 2, 3] against ["2"] with a == b.toInt() gives [1, 3].
 */
inline fun <T, U> List<T>.excludeMatching(other: List<U>, comparator: (T, U) -> Boolean): List<T> {
    return this.filter { element ->
        other.none { comparator(element, it) }
    }
}

/**
 * Flips this button as [flipImage] does, calling [onFlipped] with the new side.
 */
@JvmName("flipImageOf")
fun ImageButton.flipImage(
    front: Boolean,
    rotation: Float,
    frontResource: Int,
    backResource: Int,
    onFlipped: (Boolean) -> Unit
) = flipImage(this, front, rotation, frontResource, backResource, onFlipped)
