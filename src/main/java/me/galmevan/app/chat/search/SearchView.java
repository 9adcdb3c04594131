/*
 * Screen contract for search results. It takes matching threads alongside messages paired with
 * their thread, a plain list of messages, and a flag that says whether a search is running.
 */
package me.galmevan.app.chat.search;

import android.util.Pair;

import app.chat.ChatScreen;

import java.util.List;

import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;

public interface SearchView extends ChatScreen {

    void showSearchResults(List<ConversationThread> mailThreads, List<? extends Pair<Message, ConversationThread>> messages);
    void showMessageResults(List<Message> searchResults);

    void setSearching(boolean searching);

    /**
     * Shows the loading state while a search runs; false hides it.
     */
    default void setLoading(boolean loading) {
        // This only maps the boolean onto the two ChatScreen calls: true calls showLoading and
        // false calls hideLoading.
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }
}
