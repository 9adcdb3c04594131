/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package me.galmevan.core.database.model

class ConversationRoom
