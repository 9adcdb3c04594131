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

    /**
     * A tap on a received picture: it opens, as onMessageForwarded does for a tap on a sent one.
     */
    default void onImageClick(Message message, int id) {
        onMessageForwarded(message, id);
    }

    /**
     * The download toggle in its start state (3): the download starts, as onMessageDeleted.
     */
    default void onDownloadClick(Message message, int id) {
        onMessageDeleted(message, id);
    }

    /**
     * The download toggle in any other state: the running download stops, as onMessageEdited.
     */
    default void onCancelDownloadClick(Message message, int id) {
        onMessageEdited(message, id);
    }
}
