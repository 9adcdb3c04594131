/*
 * Four typed values kept together, with data-class equality and copying.
 */
package app.tuple

import java.io.Serializable

data class Quad<A, B, C, D>(
        val first: A,
        val second: B,
        val third: C,
        val fourth: D) : Serializable {
}
