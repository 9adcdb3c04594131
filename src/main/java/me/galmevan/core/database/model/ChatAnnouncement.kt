/*
 * Maps a chat announcement to an ORMLite table, recording the announced message, who announced it
 * and when, plus an optional thumbnail as raw bytes. Column names come from the companion
 * constants, so renaming one changes the schema.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.Arrays

@DatabaseTable(tableName = ChatAnnouncement.TABLE_NAME)
class ChatAnnouncement {
	@DatabaseField(columnName = ID, id = true)
	var id: String? = null
	@DatabaseField(columnName = TEXT)
	var text: String? = null
	@DatabaseField(columnName = THUMBNAIL, dataType = DataType.BYTE_ARRAY)
	var mediaThumb: ByteArray? = null
	@DatabaseField(columnName = MESSAGE_ID)
	var messageID: String? = ""
	@DatabaseField(columnName = MESSAGE_SERVER_ID)
	var messageServerId: String? = ""
	@DatabaseField(columnName = ANNOUNCER_USER_ID)
	var announcerUserID: String? = ""
	@DatabaseField(columnName = ANNOUNCER_NAME)
	var announcerName: String? = ""
	/**
	 * This is stored in the column named board_id, as THREAD_ID below defines.
	 */
	@DatabaseField(columnName = THREAD_ID)
	var threadID: String? = ""
	@DatabaseField(columnName = CREATED_TIME)
	var createdTime: Long = 0
	@DatabaseField(columnName = TYPE)
	var type: Int = 0

	/**
	 * Lists only some fields: messageServerId, threadID and type are left out, and the thumbnail
	 * prints as its full byte list.
	 */
	override fun toString(): String {
		return "ChatAnnouncement{" +
			"id='" + id + '\''.toChar() +
			", text='" + text + '\''.toChar() +
			", mediaThumb=" + Arrays.toString(mediaThumb) +
			", messageID='" + messageID + '\''.toChar() +
			", announcerUserID='" + announcerUserID + '\''.toChar() +
			", announcerName='" + announcerName + '\''.toChar() +
			", createdTime=" + createdTime +
			'}'.toChar()
	}

	companion object {
		const val TABLE_NAME = "chat_announcement"
		/**
		 * Unlike BoardMember's ID constant, this one names the actual key column, _id.
		 */
		const val ID = "_id"
		const val TEXT = "text"
		const val THUMBNAIL = "thumbnail"
		const val THREAD_ID = "board_id"
		const val CREATED_TIME = "created_time"
		const val MESSAGE_ID = "message_id"
		const val MESSAGE_SERVER_ID = "message_server_id"
		const val ANNOUNCER_USER_ID = "announcer_user_id"
		const val ANNOUNCER_NAME = "announcer_name"
		const val TYPE = "type"
	}
}
