/*
 * Holds one mention inside a chat message: the mentioned member, its start and end positions and
 * the mention text. Equality, hash and ordering read only start, so a list of mentions sorts by
 * descending start, and the start-only constructor gives an instance that can act as a lookup key.
 */
package me.galmevan.core.database.model

/**
 * ChatMessage mention class
 * contains mention information of a chat message.
 */
class Mention : Comparable<Mention> {
    lateinit var member: BoardMember
    var start = 0
    var end = 0
    lateinit var text: String

    constructor(member: BoardMember, start: Int, end: Int, text: String) {
        this.member = member
        this.start = start
        this.end = end
        this.text = text
    }

    constructor(start: Int) {
        this.start = start
    }

    override fun equals(obj: Any?): Boolean {
        return start == (obj as Mention).start
    }

    override fun hashCode(): Int {
        return start
    }

    override fun toString(): String {
        return "Mention{" +
                "member=" + member +
                ", start=" + start +
                ", end=" + end +
                ", text='" + text + '\'' +
                '}'
    }

    /**
     * For starts 3 and 10, 10.compareTo(3) is positive, so the mention at 10 sorts first.
     */
    override fun compareTo(another: Mention): Int {
        // Reverse Sorting
        return another.start.compareTo(start)
    }
}
