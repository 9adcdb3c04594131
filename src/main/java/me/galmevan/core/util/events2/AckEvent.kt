/*
 * Pairs an AckMessage with its acknowledgement kind: read, sent, delete or error.
 */
package me.galmevan.core.util.events2

import me.galmevan.core.clusterws.model.AckMessage

class AckEvent(val type: AckEventType, val message: AckMessage) {
    enum class AckEventType { read, sent, delete, error }
}
