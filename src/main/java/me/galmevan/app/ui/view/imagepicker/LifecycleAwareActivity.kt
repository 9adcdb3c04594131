/*
 * An Activity that relays its create, start, stop and destroy events to registered listeners,
 * always after the superclass has handled the event. Listeners are added through
 * addLifecycleListener, which skips duplicates, and each event loops over a snapshot of the list.
 */
package me.galmevan.app.ui.view.imagepicker

import android.app.Activity
import android.os.Bundle

import java.util.ArrayList

internal open class LifecycleAwareActivity : Activity() {

    private val listeners = ArrayList<LifecycleListener>()

    interface LifecycleListener {

        fun onCreate2(activity: LifecycleAwareActivity)

        fun onDestroy2(activity: LifecycleAwareActivity)

        fun onStart2(activity: LifecycleAwareActivity)

        fun onStop2(activity: LifecycleAwareActivity)
    }

    /**
     * Gives an empty onCreate2 and leaves the other three callbacks for subclasses to implement.
     */
    abstract class LifecycleListenerAdapter : LifecycleAwareActivity.LifecycleListener {

        override fun onCreate2(activity: LifecycleAwareActivity) {

        }
    }

    fun addLifecycleListener(listener: LifecycleListener) {

        // Duplicates are found with equals, so a listener registered twice is still notified once
        // per event.
        if (listeners.contains(listener)) {
            return
        }

        listeners.add(listener)
    }

    fun removeLifecycleListener(listener: LifecycleListener) {

        // Removing a listener that was never added does nothing.
        listeners.remove(listener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Callbacks iterate over a copy of the list, so a listener may be added or removed
        // from inside a callback.
        for (listener in ArrayList(listeners)) listener.onCreate2(this)
    }

    override fun onDestroy() {

        // Listeners are notified only after the superclass has finished its own teardown.
        super.onDestroy()

        for (listener in ArrayList(listeners)) listener.onDestroy2(this)
    }

    override fun onStart() {

        super.onStart()

        for (listener in ArrayList(listeners)) listener.onStart2(this)
    }

    override fun onStop() {

        super.onStop()

        for (listener in ArrayList(listeners)) listener.onStop2(this)
    }
}
