/*
 * Socket authentication payload carrying an action, an id and a token.
 */
package me.galmevan.core.clusterws.model

class WSAuthentication(
    var action: String?,
    var id: String?,
    var token: String?
)
