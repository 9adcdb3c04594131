/*
 * PRESENTER, the only constant, carries the pair of ints a lifecycle subject emits: 0 for start
 * and 1 for stop.
 */
package me.galmevan.core.util.lifecycle

/**
 * The int values a lifecycle subject emits, as PresenterLifecycle maps them: start() when the
 * component starts and stop() when it stops.
 */
enum class LifecycleEvent(private val startValue: Int, private val stopValue: Int) {
    PRESENTER(0, 1);

    fun start(): Int = startValue

    fun stop(): Int = stopValue
}
