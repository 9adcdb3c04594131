package me.galmevan.app.chat.viewholder;

import android.graphics.Bitmap;

import me.galmevan.app.util.MessageItemListener;
import me.galmevan.core.database.model.Message;

public interface AttachmentListener extends
        MessageItemListener,
        ConversationBalloonHolder.MessageActionListener {

    /**
     * Same signature as in MessageMenuListener and MessageReplyListener, so one implementation
     * handles all of them.
     */
    void onMessageEdited(Message message, int id);

    void onMessageDeleted(Message message, int id);

    void onMessageForwarded(Message message, int id);

    /**
     * Receives the decoded bitmap together with the message it belongs to.
     */
    void onImageLoaded(Bitmap bitmap, Message message);
}
