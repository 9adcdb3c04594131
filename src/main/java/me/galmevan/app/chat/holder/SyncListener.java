/*
 * Marker over SentMessageHolder.MessageActionListener; it adds no callbacks and needs no extra
 * implementation.
 */
package me.galmevan.app.chat.holder;

public interface SyncListener extends SentMessageHolder.MessageActionListener {
}
