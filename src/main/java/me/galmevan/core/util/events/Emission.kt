/*
 * A single-constant enum used as a shared marker value for streams.
 */
package me.galmevan.core.util.events

/**
 * The one value a stream emits when only the fact of an emission matters (a click, a finished
 * animation), or that is passed where an argument is required but never read.
 */
enum class Emission {
    MARBLE
}
