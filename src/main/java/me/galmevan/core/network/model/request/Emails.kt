/*
 * Wraps a list of email strings. The empty constructor leaves the list unassigned until it is set.
 */
package me.galmevan.core.network.model.request

class Emails {

    lateinit var emails: List<String>

    constructor()
    constructor(emails: List<String>){
        this.emails = emails
    }

}
