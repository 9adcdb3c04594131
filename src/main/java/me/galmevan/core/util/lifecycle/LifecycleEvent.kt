package me.galmevan.core.util.lifecycle

/**
 * The scopes a lifecycle stream can follow, each with the Int values its stream emits when the
 * scope starts and when it stops.
 */
enum class LifecycleEvent(private val startValue: Int, private val stopValue: Int) {
    PRESENTER(0, 1);

    fun start(): Int = startValue

    fun stop(): Int = stopValue
}
