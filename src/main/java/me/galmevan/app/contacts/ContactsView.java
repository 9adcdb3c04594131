/*
 * Marker screen type for the contacts presenter; it declares no methods of its own.
 */
package me.galmevan.app.contacts;

import app.chat.ChatScreen;

public interface ContactsView extends ChatScreen {
}
