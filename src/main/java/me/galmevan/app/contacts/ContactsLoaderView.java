/*
 * Screen the contacts loader fills: it receives a contact count and the list of contacts.
 */
package me.galmevan.app.contacts;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.Contact;

public interface ContactsLoaderView extends ChatScreen {
    void showContactCount(int count);

    void showContacts(List<Contact> contacts);
}
