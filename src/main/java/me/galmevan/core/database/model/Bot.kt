/*
 * Maps a bot to an ORMLite table keyed by its _id, with equality and hashing both based on that id
 * alone.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = Bot.TABLE_NAME)
class Bot {
	@DatabaseField(columnName = "_id", id = true)
	var id: String? = ""
	@DatabaseField
	var name: String? = ""
	@DatabaseField
	var description: String? = null
	/**
	 * New rows default to the HANDSHAKE state at the column level.
	 */
	@DatabaseField(defaultValue = HANDSHAKE)
	var state: String? = null
	@DatabaseField(columnName = "last_modified")
	var lastModified: Long = 0
		private set

	override fun equals(obj: Any?): Boolean {
		return this.id == (obj as Bot).id
	}

	override fun hashCode(): Int {
		return id?.hashCode() ?: 0
	}

	companion object {
		const val TABLE_NAME = "bot"

		val DESCRIPTION = "description"
		val STATE = "state"
		val PRESENCE = "online"

		const val HANDSHAKE = "handshake"
	}
}
