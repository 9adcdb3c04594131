/*
 * Builds the request objects sent over the chat socket to page through message history. The
 * constructors make sync requests, and the companion factories make history requests keyed by peer
 * and thread type. Unset paging fields stay as empty strings, and each constructor or factory
 * fills at most one of before or after.
 */
package me.galmevan.core.clusterws.model

import android.text.TextUtils

import app.message.processor.ChatSocketManager

class SyncMessageRequest {

    var action = ""
    var id = ""
    var before = ""
    var after = ""
    var peer = ""
    var type = ""
    var limit: Int = 0
    var inc: Boolean = false

    constructor() : super() {}

    /**
     * The first argument is stored as id, while action is fixed to the sync-messages action; the
     * page size defaults to 45.
     */
    constructor(action: String, after: String) : super() {
        this.action = ChatSocketManager.syncMessagesAction
        this.id = action
        this.after = after
        this.limit = 45
    }

    constructor(action: String, after: String, limit: Int) {
        this.action = ChatSocketManager.syncMessagesAction
        this.id = action
        this.after = after
        this.limit = limit
    }

    /**
     * Unlike the other constructors, this one keeps the given action and pages by before with the
     * given limit.
     */
    constructor(action: String, id: String, before: String, lenght: Int) : super() {
        this.action = action
        this.id = id
        this.before = before
        this.limit = lenght
    }

    /**
     * Only action, id and after appear in the string, so before, peer, type and limit do not show
     * up in logs.
     */
    override fun toString(): String {
        return "SyncMessageRequest{" +
                "action='" + action + '\'' +
                ", id='" + id + '\'' +
                ", after='" + after + '\'' +
                '}'
    }

    companion object {

        /**
         * For a threadType other than 1, 2 or 5, type stays empty. before is set only for a
         * non-null, non-empty firstMessageID; otherwise it stays empty. The limit is always 45.
         */
        fun newGetOldestMessagesFromServerRequest(id: String, peerID: String, threadType: Int, firstMessageID: String?): SyncMessageRequest {
            val request = SyncMessageRequest()
            request.action = ChatSocketManager.getChatsAction
            request.id = id
            request.peer = peerID
             when (threadType) {
                1 -> request.type = "personal"
                2 -> request.type = "group"
                5 -> request.type = "cast"
            }
            if (!TextUtils.isEmpty(firstMessageID)) {
                request.before = firstMessageID!!
            }

            request.limit = 45
            return request
        }

        fun newGetAroundResultMessagesFromServerRequest(
                id: String, peerID: String, threadType: Int, aroundMessageID: String,
                aroundMessageType: Int, threadPageSize: Int, inclusive: Boolean): SyncMessageRequest {
            val request = SyncMessageRequest()
            request.action = ChatSocketManager.getChatsAction
            request.id = id
            request.peer = peerID
            // other thread types are sent as personal
            request.type = when (threadType) {
                1 -> "personal"
                2 -> "group"
                5 -> "cast"
                else -> "personal"
            }
            // inc is copied as given and is sent alongside whichever of before or after is set.
            request.inc = inclusive
            if (!TextUtils.isEmpty(aroundMessageID)) {
                // If the message type equals defaultOne, the id becomes before; otherwise it
                // becomes after.
                if (aroundMessageType == ChatSocketManager.defaultOne) {
                    request.before = aroundMessageID
                } else {
                    request.after = aroundMessageID
                }
            }

            request.limit = threadPageSize

            return request
        }
    }
}
