/*
 * Converts chat messages in both directions between the wire types (MessageModel, MessageBody) and
 * the stored Message entity. toMessage copies the header fields first, then calls applyHead for
 * reply or forward data and applyStatus for delivery status, and then copies the body fields
 * chosen by the numeric body type. toMessageBody builds the wire body for a stored message, and
 * quoteToMessageBody rebuilds the body of a quoted message. Thumbnails are bytes on the Message
 * side and Base64 text (NO_WRAP) on the wire side. The object keeps no state between calls.
 */
package me.galmevan.core.util

import android.util.Base64
import app.message.processor.AckManager
import java.util.Arrays
import me.galmevan.core.clusterws.model.MessageBody
import me.galmevan.core.clusterws.model.MessageModel
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageQuote
import me.galmevan.core.database.model.User
import me.galmevan.core.util.view.toUtcMillis

object MessageConverter {
    fun toMessage(model: MessageModel, isSent: Boolean): Message {
        // A missing model id gives the Message an empty-string id.
        val message = Message(model.id ?: "")
        // 2 marks an outgoing message and 1 an incoming one; toMessageBody also forces 2 on the
        // message it is given.
        message.inOutType = if (isSent) 2 else 1
        message.serverID = model.serverID ?: ""
        // Without a sentTime, the current clock passed through toUtcMillis is used instead.
        message.time = model.sentTime ?: System.currentTimeMillis().toUtcMillis()
        message.isFromServer = model.isFromServer
        message.isMentioned = model.attr?.mention ?: false
        applyHead(model, message)
        applyStatus(model, message)

        // messageType is set only when the body and its type are present, so a null body keeps the
        // Message default.
        model.body?.type
            ?.toInt()
            ?.also { message.messageType = it }

        val type = model.body?.type

        // A null body, or a type not listed here, copies no body fields; the message then carries
        // only header, quote and status data.
        when (type) {
            // text
            1 -> {
                message.message = model.body?.text ?: ""
            }
            // location
            2 -> {
                message.locationName = model.body?.locationName
                message.locationAddress = model.body?.locationAddress
                message.locationURL = model.body?.locationURL
                // A location body must carry a latitude and a longitude, otherwise the !! throws
                // and the whole conversion fails.
                message.locationLatitude = model.body?.locationLatitude!!.toDouble()
                message.locationLongitude = model.body?.locationLongitude!!.toDouble()
            }
            // contact
            3 -> {
                message.contactName = model.body?.contactName
                // The stored form keeps the brackets and commas of the printed value, and
                // toMessageBody later strips and splits that form. Removing spaces also strips
                // them inside the numbers, so "[12 34, 56]" is stored as "[1234,56]".
                message.contactPhoneList = model.body?.contactNumber.toString().replace(" ", "")
            }
            // video
            6 -> {
                message.message = model.body?.text ?: ""
                // A missing attachment size is stored as 0.
                message.mediaSize = model.body?.attachmentSize?.toLong() ?: 0
                message.serverMediaUri = model.body?.attachmentURL
                message.mediaName = model.body?.attachmentName
                message.mediaThumb = model.body?.attachmentThumbnail?.let {
                    // The image data-URI prefix, whether jpeg or png, is removed so that only the
                    // encoded payload reaches Base64Helper.decodeBase64.
                    Base64Helper.decodeBase64(it.replace("data:image/jpeg;base64,".toRegex(), "")
                        .replace("data:image/png;base64,".toRegex(), ""))
                }
            }
            // audio
            7 -> {
                message.mediaSize = model.body?.attachmentSize?.toLong() ?: 0
                message.serverMediaUri = model.body?.attachmentURL
            }
            // image
            5 -> {
                message.imageDimension = model.body?.attachmentDimension
                message.message = model.body?.text ?: ""
                message.mediaSize = model.body?.attachmentSize?.toLong() ?: 0
                message.serverMediaUri = model.body?.attachmentURL
                message.mediaName = model.body?.attachmentName
                message.mediaThumb = model.body?.attachmentThumbnail?.let {
                    Base64Helper.decodeBase64(it.replace("data:image/jpeg;base64,".toRegex(), "")
                        .replace("data:image/png;base64,".toRegex(), ""))
                }
            }
            // document
            8 -> {
                message.mediaSize = model.body?.attachmentSize?.toLong() ?: 0
                message.serverMediaUri = model.body?.attachmentURL
                message.mediaName = model.body?.attachmentName
                message.documentExtension = model.body?.attachmentExtension
            }
            // URL preview
            11 -> {
                message.message = model.body?.text ?: ""
                message.titlePreview = model.body?.titleLink
                message.descriptionPreview = model.body?.descriptionLink
                message.urlPreview = model.body?.urlLink
                // The preview image URL is stored in serverMediaUri, and toMessageBody sends that
                // field back as the last argument of the URL preview body.
                message.serverMediaUri = model.body?.imageUrlLink
            }
        }
        return message
    }

    fun applyStatus(model: MessageModel, message: Message) {
        // Only these three ack types change the status: read-ok becomes 2, sent becomes 6 and
        // error becomes 7. Any other value leaves the existing message.status as it is.
        when (model.status) {
            AckManager.readOkType -> {
                message.status = 2
            }
            AckManager.sentType -> {
                message.status = 6
            }
            AckManager.errorType -> {
                message.status = 7
            }
        }
    }

    fun applyHead(model: MessageModel, message: Message) {
        val head = model.head
        // A message with no head, or a head with no type, gets no quote and no forward data.
        if (head == null || head.type == null) {
            return
        }
        when (head.type) {
            // reply
            1 -> {
                val body = head.body
                val messageQuote = MessageQuote()
                // Both the quote id and its serverId take the head's serverId, or the empty string
                // when it is absent.
                messageQuote.id = head.serverId ?: ""
                messageQuote.serverId = head.serverId ?: ""
                // Only quoted image (5) and video (6) bodies keep a thumbnail; the text is copied
                // for every type.
                if (body?.type == 5 ||
                    body?.type == 6
                ) {
                    messageQuote.mediaThumb = head.body?.attachmentThumbnail?.let {
                        Base64Helper.decodeBase64(it.replace("data:image/jpeg;base64,".toRegex(), "")
                            .replace("data:image/png;base64,".toRegex(), ""))
                    }
                    messageQuote.message = head.body?.text ?: ""
                } else {
                    messageQuote.message = head.body?.text ?: ""
                }
                body?.type
                    ?.toInt()
                    ?.also { messageQuote.messageType = it }
                message.messageQuote = messageQuote
            }
            // forward
            2 -> {
                message.forwardedFrom = head.attr?.name
                // The forwarding user is built from head.from alone, with an empty id when the
                // sender is absent.
                message.forwardedFromUser = User(head.from ?: "")
            }
        }
    }

    fun toMessageBody(message: Message): MessageBody {
        val out = MessageBody()
        // This mutates the caller's Message, so any message serialised here is marked outgoing
        // afterwards.
        message.inOutType = 2
        when (message.messageType) {
            2 -> {
                out.initLocationBody(
                    message.messageType, message.locationName ?: "", message.locationAddress ?: "", message.locationURL
                    ?: "", message.locationLatitude.toString(), message.locationLongitude
                        .toString()
                )
            }
            3 -> {
                // contactPhoneList must not be null. "[1234,56]" loses its brackets to become
                // "1234,56" and then splits into ["1234", "56"]. dropLastWhile drops trailing
                // empty entries, such as one left by a trailing comma.
                out.initContactBody(
                    message.messageType,
                    message.contactName ?: "",
                    Arrays.asList(
                        *message.contactPhoneList!!
                            .replace("\\[".toRegex(), "")
                            .replace("\\]".toRegex(), "")
                            .split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    )
                )
            }
            7 -> {
                out.initAudioBody(
                    message.messageType,
                    message.mediaSize.toDouble(),
                    message.serverMediaUri.orEmpty()
                )
            }
            6 -> {
                // Video passes serverMediaThumbUri in the thumbnail-URI slot, while image below
                // passes null there and sets attachmentDimension instead.
                out.initMediaBody(
                    message.messageType, message.message, message.mediaSize
                        .toDouble(), message.serverMediaUri.orEmpty(), message
                        .serverMediaThumbUri, message.mediaName,
                    message.mediaThumb?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
                )
            }
            5 -> {
                out.attachmentDimension = message.imageDimension
                out.initMediaBody(
                    message.messageType, message.message, message.mediaSize
                        .toDouble(), message.serverMediaUri.orEmpty(), null, message.mediaName,
                    message.mediaThumb?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
                )
            }
            8 -> {
                out.initDocumentBody(
                    message.messageType,
                    message.mediaSize.toDouble(),
                    message.serverMediaUri.orEmpty(),
                    message.mediaName,
                    message.documentExtension.orEmpty()
                )
            }
            11 -> {
                out.initURLPreviewBody(
                    message.messageType, message.message, message.titlePreview
                        .orEmpty(),
                    message.descriptionPreview.orEmpty(),
                    message.urlPreview.orEmpty(), message.serverMediaUri.orEmpty()
                )
            }
            else -> {
                // Type 1 and any type not listed above are sent as a text body.
                out.initTextBody(message.messageType, message.message)
            }
        }
        return out
    }

    fun quoteToMessageBody(quote: MessageQuote): MessageBody {
        val body = MessageBody()
        body.type = quote.messageType
        // Image and video quotes send only the thumbnail and leave out the quoted text that
        // applyHead stored. Every other type sends only the text.
        when (quote.messageType) {
            5, 6 -> {
                body.attachmentThumbnail = quote.mediaThumb?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
            }
            else -> {
                body.text = quote.message
            }
        }
        return body
    }
}
