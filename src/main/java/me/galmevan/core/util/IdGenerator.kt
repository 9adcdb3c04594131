/*
 * Hands out random version-4 UUIDs from one shared instance. nextId, newId, generate and next all
 * give a new value on each call and keep no state.
 */
package me.galmevan.core.util

import java.util.UUID

/**
 * Makes the ids this client gives its messages and socket requests: a random UUID, unique across
 * devices without asking the server. Message ids get their thread-type prefix ("p-", "g-", "c-")
 * from the caller, after toString().
 */
class IdGenerator private constructor() {

    fun nextId(): UUID = UUID.randomUUID()

    companion object {
        val instance = IdGenerator()

        fun newId(): UUID = instance.nextId()

        fun generate(): UUID = instance.nextId()

        fun next(): UUID = instance.nextId()
    }
}
