/*
 * Plain holder for a team entry keyed by user id, with a name and an unread-chat flag; it carries
 * no ORMLite annotations.
 */
package me.galmevan.core.database.model

class Team {
    var userID: String = ""
    var teamName: String = ""
    internal var hasNewChat: Boolean = false

    constructor() {}
    constructor(userID: String) {
        this.userID = userID
    }

    constructor(
        userID: String,
        teamName: String,
        hasNewChat: Boolean
    ) {
        this.userID = userID
        this.teamName = teamName
        this.hasNewChat = hasNewChat
    }

    /**
     * Teams match when their userID values match, whatever their name or chat flag.
     */
    override fun equals(other: Any?): Boolean {
        return (other as Team).userID == userID
    }

    fun hasNewChat(): Boolean {
        return hasNewChat
    }

    fun setHasNewChat(value: Boolean) {
        hasNewChat = value
    }
}
