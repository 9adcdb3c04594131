/*
 * Marker screen type that adds no members beyond those of ChatScreen.
 */
package me.galmevan.app.base;

import app.chat.ChatScreen;

public interface AppBaseView extends ChatScreen {

}
