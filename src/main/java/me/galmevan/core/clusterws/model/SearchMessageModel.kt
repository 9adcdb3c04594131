/*
 * Pairs a peer string with a message; setters are module-internal.
 */
package me.galmevan.core.clusterws.model

class SearchMessageModel {
    var peer: String? = null
        internal set
    var message: MessageModel? = null
        internal set
}
