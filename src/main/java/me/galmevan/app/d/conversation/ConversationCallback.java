/*
 * Declares no methods, so it serves only as a type.
 */
package me.galmevan.app.d.conversation;

public interface ConversationCallback {

}
