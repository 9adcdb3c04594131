/*
 * Holds a language code and display name; code and name are set only within the module, while
 * isSelected can be toggled anywhere.
 */
package me.galmevan.core.database.model

class LanguageData {
    var code: String = ""
        internal set
    var name: String = ""
        internal set
    var isSelected: Boolean = false

    constructor()

    constructor(code: String, name: String) {
        this.code = code
        this.name = name
    }

    override fun toString(): String {
        return java.lang.String.format("code:%s, name:%s", code, name)
    }
}
