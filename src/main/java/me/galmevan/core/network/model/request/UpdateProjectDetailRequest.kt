/*
 * Request holder for two strings, name and desc, set via constructor or directly.
 */
package me.galmevan.core.network.model.request

class UpdateProjectDetailRequest {

    lateinit var name: String
    lateinit var desc: String

    /**
     * Leaves both fields unset, so reading either before assignment throws.
     */
    constructor()

    constructor(name: String, desc: String) {
        this.name = name
        this.desc = desc
    }
}
