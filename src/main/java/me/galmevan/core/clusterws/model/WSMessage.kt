/*
 * Open socket message model with sender, recipient, head, attributes and body; the secondary
 * constructor fills attributes, recipient and an optional body.
 */
package me.galmevan.core.clusterws.model

open class WSMessage() : BaseModel() {

    var from: String? = null
    var head: MessageHead? = null
    var attr: MessageAttribute? = null
    var to: String? = null
    var body: MessageBody? = null

    constructor(attr: MessageAttribute?, to: String?, body: MessageBody? = null) : this() {
        this.attr = attr
        this.to = to
        this.body = body
    }
}
