/*
 * Holds a new project's name, description and participants. The no-argument constructor leaves all
 * three unset, so reading them before assignment throws.
 */
package me.galmevan.core.network.model.request

class CreateProjectRequest {

    lateinit var name: String
    lateinit var desc: String
    lateinit var participants: List<String>
    constructor()
    constructor(name: String, desc: String, participants: List<String>) {
        this.name = name
        this.desc = desc
        this.participants = participants
    }
}
