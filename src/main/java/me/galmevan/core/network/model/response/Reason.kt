/*
 * Pairs a reason type with its data string. The constants give the known type values to compare
 * type against, and toString quotes both fields.
 */
package me.galmevan.core.network.model.response

data class Reason(var type: String? = null,
                  var data: String? = null) {
    override fun toString(): String {
        return "Reason{type='$type', data='$data'}"
    }

    companion object {
        const val MUTUAL = "mutual_friends"

        const val CONTACT = "in_contact"
        const val SAME_BOARD = "same_board"
        const val OTHER = "other"
    }
}
