/*
 * Marker screen type for the contact picker; it declares nothing beyond ChatScreen.
 */
package me.galmevan.app.threads.contacts.picker;

import app.chat.ChatScreen;

public interface ContactPickerView extends ChatScreen {
}
