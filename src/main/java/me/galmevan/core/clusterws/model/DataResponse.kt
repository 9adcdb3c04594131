/*
 * Holds an optional ack or message, a copy flag and the source session id.
 */
package me.galmevan.core.clusterws.model

class DataResponse {

    var ack: AckMessage? = null
    var message: MessageModel? = null

    var isCopy: Boolean = false
    var fromSessionID: String? = null
}
