/*
 * Adds no methods; it only inherits ConversationBalloonHolder.MessageActionListener under this
 * name.
 */
package me.galmevan.app.chat.viewholder;

public interface MessageEventListener extends ConversationBalloonHolder.MessageActionListener {


}
