/*
 * Marker screen type for the board thread presenter; it adds no methods.
 */
package me.galmevan.app.chat.detail;

import app.chat.ChatScreen;

public interface BoardThreadView extends ChatScreen {

}
