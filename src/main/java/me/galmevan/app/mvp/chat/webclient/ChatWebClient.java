/*
 * Declares an empty final class with no fields, constructors or methods beyond the defaults.
 */
package me.galmevan.app.mvp.chat.webclient;

public final class ChatWebClient {

}
