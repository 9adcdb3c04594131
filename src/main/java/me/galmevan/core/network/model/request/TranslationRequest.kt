/*
 * Holds from, to and text; the two-argument constructor leaves from null, while to and text must
 * be set before they are read.
 */
package me.galmevan.core.network.model.request

class TranslationRequest {

    var from: String? = null
    lateinit var to: String
    lateinit var text: String

    constructor(to: String, text: String) {
        this.to = to
        this.text = text
    }

    constructor(from: String?, to: String, text: String) {
        this.from = from
        this.to = to
        this.text = text
    }

}
