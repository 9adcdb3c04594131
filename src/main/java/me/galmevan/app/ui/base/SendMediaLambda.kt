/*
 * Sends an uploaded media message when invoked. It reads the message's saved path, caption, size
 * and thumbnail, then calls the conversation presenter as a ChatView. The message subtype decides
 * whether the image send or the video send is used.
 */
package me.galmevan.app.ui.base

import app.chat.data.ChatView
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.database.model.UploadMediaMessage

internal class SendMediaLambda(private val message:UploadMediaMessage, private val activity: ConversationActivity<*>,private val builder:MessageBuilder) : () -> Unit {
    override fun invoke() {

        // Only images pass a dimension and only videos pass a thumbnail file path. Any other
        // subtype sends nothing.
        if (message is UploadMediaMessage.ImageMediaMessage) {
            val path = message.savedPath
            val caption = message.caption
            val dimension = message.dimension
            val size = message.fileSize
            val thumbByte = message.thumbByte
            (activity.presenter as ChatView).sendImageMessage(builder, path, caption, dimension, size, thumbByte)
        } else if (message is UploadMediaMessage.VideoMediaMessage) {
            (activity.presenter as ChatView).sendVideoMessage(builder, message.savedPath, message.caption, message.fileSize, message.thumbByte,message.thumbFilePath)
        }

    }

}
