/*
 * Stores a quoted message in the message_quote table through ORMLite annotations and makes it
 * Parcelable, so it can travel in Android bundles and intents. writeToParcel and
 * Creator.createFromParcel walk the same fixed sequence: id, serverId, messageType, the nested
 * user, fromUserName, message and thumbnail bytes. Equality and hash use only id.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.Arrays

@DatabaseTable(tableName = MessageQuote.TABLE_NAME)
class MessageQuote(
        @DatabaseField(id = true, columnName = "_id") var id: String = "",
        @DatabaseField(columnName = "server_id") var serverId: String = "",
        @DatabaseField(columnName = "message_type") var messageType: Int = 0,
        @DatabaseField(columnName = "user_source", foreign = true, foreignAutoRefresh = true) var fromUser: User = User(),
        @DatabaseField(columnName = MessageQuote.FROM_USER_NAME) var fromUserName: String? = null,
        @DatabaseField(columnName = "message") var message: String = "",
        @DatabaseField(columnName = "media_thumb", dataType = DataType.BYTE_ARRAY) var mediaThumb: ByteArray? = null
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<MessageQuote> = MessageQuote.Creator()
    const val FROM_USER_NAME = "from_user_name"
    const val TABLE_NAME = "message_quote"
  }

  override fun equals(other: Any?): Boolean = other is MessageQuote && id == other.id

  override fun hashCode(): Int = id.hashCode()

  /**
   * Arrays.toString prints the thumbnail bytes one by one, or "null" when there is no thumbnail.
   */
  override fun toString(): String = "MessageQuote{id='" + id + "', messageType=" + messageType +
          ", fromUser=" + fromUser + ", message='" + message + "', mediaThumb=" + Arrays.toString(mediaThumb) + "}"

  override fun describeContents() = 0

  /**
   * The user is written inline by its own writeToParcel, so the reader must consume it with
   * User.CREATOR at exactly this position. Adding a field means changing both sides in the same
   * order.
   */
  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.apply {
      writeString(id)
      writeString(serverId)
      writeInt(messageType)
      fromUser.writeToParcel(dest, 0)
      writeString(fromUserName)
      writeString(message)
      writeByteArray(mediaThumb)
    }
  }

  class Creator : Parcelable.Creator<MessageQuote> {

    /**
     * Null strings read back as empty for the non-null properties, while fromUserName and
     * mediaThumb keep null.
     */
    override fun createFromParcel(source: Parcel): MessageQuote = MessageQuote(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readInt(),
            User.CREATOR.createFromParcel(source),
            source.readString(),
            source.readString() ?: "",
            source.createByteArray()
    )

    override fun newArray(size: Int): Array<MessageQuote?> = arrayOfNulls(size)
  }
}
