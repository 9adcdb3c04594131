/*
 * Puts MessageItemListener and the balloon action listener under one type; it adds no methods.
 */
package me.galmevan.app.chat.viewholder;

import me.galmevan.app.util.MessageItemListener;

public interface MessageOptionListener extends
        MessageItemListener,
        ConversationBalloonHolder.MessageActionListener {

}
