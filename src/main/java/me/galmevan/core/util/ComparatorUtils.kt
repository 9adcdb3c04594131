package me.galmevan.core.util

import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.User
import java.util.Comparator

/**
 * Utility object to provide commonly used [Comparator] objects.
 *
 */
object ComparatorUtils {

    /**
     * Both arguments must be User, or the casts throw ClassCastException.
     */
    object UserNameComparator : Comparator<Any> {

        override fun compare(o1: Any?, o2: Any?): Int {
            val user1 = o1 as User

            if (!user1.isOwnProfile) {
                (o2 as User).isOwnProfile
            }

            // The order comes from the names only, ignoring case.
            val name1 = user1.name.orEmpty()
            val name2 = (o2 as User).name.orEmpty()
            return name1.compareTo(name2, true)
        }
    }

    /**
     * [Message] compare function that provides oldest messages first.
     *
     */
    object AscendingTimeComparator : Comparator<Message> {

        override fun compare(o1: Message, o2: Message): Int {
            val time1 = o1.time
            val time2 = o2.time
            // Equal times give 0, so a stable sort keeps messages with the same time in their
            // insertion order.
            if (time1 < time2) {
                return -1
            } else if (time1 == time2) {
                return 0
            }
            return 1
        }
    }

    private class ReversedComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {

        override fun compare(o1: T, o2: T): Int {
            // Swapping the arguments inverts the order without copying any data.
            return comparator.compare(o2, o1)
        }
    }


    val userNameComparator: Comparator<*>
        get() = UserNameComparator

    /**
     * An order of 1 gives oldest first, and any other value gives newest first.
     */
    fun getMessageComparator(order: Int): Comparator<Message> {
        val comparator: Comparator<Message> = AscendingTimeComparator
        return if (order != 1) wrapReversed(
            comparator) else comparator
    }

    private fun wrapReversed(comparator: Comparator<Message>): Comparator<Message> {
        return ComparatorUtils.ReversedComparator(
            comparator)
    }

    /**
     * The order of the sorted pickers (people added to a board, cast or task): users by name,
     * ignoring case. The items must be User.
     */
    fun defaultComparator(): Comparator<Any> = UserNameComparator
}
