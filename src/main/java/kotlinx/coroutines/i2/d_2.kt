/*
 * Hands each Runnable to one a_2 built from the four constructor values, and if a_2 throws
 * RejectedExecutionException the work goes to k0.j instead. b(parallelism) returns an f_2 wrapping
 * this dispatcher, marked l_2.PROBABLY_BLOCKING.
 */
package kotlinx.coroutines.i2

import java.util.concurrent.RejectedExecutionException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.b1
import kotlinx.coroutines.k0
import kotlinx.coroutines.z

open class d_2(
    private val b: Int,
    private val c: Int,
    private val f: Long,
    private val g: String
) : b1() {
    private var a: a_2 = z()

    /**
     * The secondary constructor takes b and c defaults from m and always uses m.d for f.
     */
    constructor(b: Int = m.b, c: Int = m.c, g: String = "DefaultDispatcher") : this(b, c, m.d, g)

    private fun z(): a_2 = a_2(b, c, f, g)

    override fun a(context: CoroutineContext, block: Runnable) {
        try {
            a.a(block)
        } catch (e: RejectedExecutionException) {
            // the scheduler refused the task, so k0 runs it instead
            k0.j.a(context, block)
        }
    }

    fun b(parallelism: Int): z {
        require(parallelism > 0) { "Expected positive parallelism level, but have $parallelism" }
        // A count of zero or below fails here, so b(0) throws IllegalArgumentException before any
        // f_2 is made.
        return f_2(this, parallelism, l_2.PROBABLY_BLOCKING)
    }

    fun a(block: Runnable, taskContext: j_2, fair: Boolean) {
        try {
            a.a(block, taskContext, fair)
        } catch (e: RejectedExecutionException) {
            // This fallback passes k0.j the result of a.a(block, taskContext), not the raw block,
            // and the fair flag is not used.
            k0.j.a(a.a(block, taskContext))
        }
    }
}
