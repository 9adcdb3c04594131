/*
 * Models a user's membership in a board as an ORMLite row that can also travel in a Parcel and
 * serve as a mention in a Spyglass text field. Columns are mapped through the companion's name
 * constants, and user and inviter are stored as foreign User rows. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order. Equality, hashing and
 * the mention texts all depend on the user rather than on the row id.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable
import android.text.Spannable
import com.linkedin.android.spyglass.mentions.Mentionable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import me.galmevan.core.util.StringUtils

@DatabaseTable(tableName = BoardMember.TABLE_NAME)
class BoardMember : Mentionable, TeamEntity {
	@DatabaseField(columnName = "_id", id = true)
	var id: String? = null // compound primary key built from userId and boardId
	@DatabaseField(columnName = BOARD_ID)
	var boardID: String? = null

	/**
	 * The column holds the user's key. foreignAutoRefresh makes ORMLite load the whole User
	 * whenever a member is read.
	 */
	@DatabaseField(columnName = USER, foreign = true, foreignAutoRefresh = true)
	var user: User? = null
	/**
	 * Only the column gets this default; the Kotlin property still starts out null.
	 */
	@DatabaseField(columnName = AFFILIATION, defaultValue = MEMBER_AFFILIATION)
	var affiliation: String? = null
	@DatabaseField(columnName = STATUS)
	var status: Int = 0 // 0 - normal, 1 - silenced, 2 - invited
	@DatabaseField(columnName = INVITER, foreign = true, foreignAutoRefresh = true)
	var inviter: User? = null
	@DatabaseField(columnName = SHOW_PHONE_NUMBER)
	var isShowPhoneNumber: Boolean = false

	/**
	 * This is neither a database field nor written to the Parcel, so it is lost on both round
	 * trips.
	 */
	var spannableName: Spannable? = null

	constructor() {}

	constructor(id: String?, boardID: String?, user: User?, affiliation: String?, status: Int, inviter: User?,
				isShowPhoneNumber: Boolean) {
		this.id = id
		this.boardID = boardID
		this.user = user
		this.affiliation = affiliation
		this.status = status
		this.inviter = inviter
		this.isShowPhoneNumber = isShowPhoneNumber
	}

	constructor(boardID: String?, user: User) {
		// The key joins with a hyphen a piece of the user id and a piece of the board id, each cut
		// at '-' by StringUtils. Affiliation stays null, status stays 0 and inviter stays null.
		this.id = String.format("%s-%s", StringUtils.firstHalf(user.id, "-"), StringUtils.secondHalf(boardID, "-"))
		this.user = user
		this.boardID = boardID
	}

	constructor(user: User) {
		this.user = user
	}

	/**
	 * Members are equal when their users share an id, whatever the board. Anything that is not a
	 * BoardMember is unequal; both users must be non-null, or this throws.
	 */
	override fun equals(obj: Any?): Boolean {
		return obj is BoardMember && user!!.id == obj.user!!.id
	}

	override fun hashCode(): Int {
		// This hashes the same user id that equals compares, and a null user or id hashes to 0.
		return user?.id.hashCode()
	}

	override fun getDeleteStyle(): Mentionable.MentionDeleteStyle? {
		return Mentionable.MentionDeleteStyle.FULL_DELETE
	}

	override val entityName: String get() {
		return if (user != null) user!!.name ?: "" else ""
	}

	/**
	 * The id is derived from the name, so members with equal names share an id. User and name must
	 * be non-null.
	 */
	override fun getSuggestibleId(): Int {
		return user!!.name!!.hashCode()
	}
	override fun getSuggestiblePrimaryText(): String? {
		return user!!.name
	}

	override fun getTextForDisplayMode(mode: Mentionable.MentionDisplayMode?): String? {
		// The display mode is ignored. A missing user or name lands in the catch and yields an
		// empty string.
		try {
			return "@" + user!!.name!!
		} catch (e: Exception) {
		}

		return ""
	}

	override fun toString(): String {
		return "BoardMember{" +
			"id='" + id + '\''.toChar() +
			", boardID='" + boardID + '\''.toChar() +
			", user=" + user +
			'}'.toChar()
	}

	override fun describeContents(): Int {
		return 0
	}
	override val type: Int get() {
		return 0
	}
	override fun writeToParcel(parcel: Parcel, i: Int) {
		parcel.writeString(this.id)
		parcel.writeString(this.boardID)
		// Each nullable User is preceded by a 1 or 0 flag, so the reader knows whether a nested
		// User follows.
		if (this.user != null) {
			parcel.writeInt(1)
			this.user!!.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeString(this.affiliation)
		parcel.writeInt(this.status)
		if (this.inviter != null) {
			parcel.writeInt(1)
			this.inviter!!.writeToParcel(parcel, 0)
		} else {
			parcel.writeInt(0)
		}
		parcel.writeInt(if (this.isShowPhoneNumber) 1 else 0)
	}


	class Creator : Parcelable.Creator<BoardMember> {
		override fun createFromParcel(parcel: Parcel): BoardMember {
			// Kotlin evaluates these arguments left to right, which keeps the reads in step with
			// writeToParcel.
			return BoardMember(parcel.readString(), parcel.readString(), if (parcel.readInt() != 0)
				User.CREATOR.createFromParcel(parcel)
			else
				null
				, parcel.readString(), parcel.readInt(), if (parcel.readInt() != 0)
				User.CREATOR.createFromParcel(parcel)
			else
				null
				, parcel.readInt() != 0)
		}

		override fun newArray(i: Int): Array<BoardMember?> {
			return arrayOfNulls(i)
		}
	}

	companion object {
		const val TABLE_NAME = "board_member"
		const val ID = "id"
		const val USER = "user"
		const val BOARD_ID = "board_id"
		const val AFFILIATION = "affiliation"
		const val STATUS = "status"
		const val INVITER = "inviter"
		const val SHOW_PHONE_NUMBER = "show_phone_number"
		const val OWNER_AFFILIATION = "owner"
		const val MEMBER_AFFILIATION = "member"
		const val INVITED = 2
		const val NORMAL = 0
		const val SILENCED = 1
		@JvmField
		val CREATOR: Parcelable.Creator<BoardMember> = Creator()
	}
}
