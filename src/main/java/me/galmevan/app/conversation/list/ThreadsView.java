/*
 * Thread list screen contract. The index methods update, insert or remove a single row by
 * position, while showThreads, appendThreads and addThread work on a whole list or one thread;
 * getThreads hands back a list of threads.
 */
package me.galmevan.app.conversation.list;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.ConversationThread;

public interface ThreadsView extends ChatScreen {
    void showEmpty();

    void updateThreadAt(int i, ConversationThread conversationThread);

    void addThread(ConversationThread thread);

    void insertThreadAt(int i, ConversationThread conversationThread);

    void setRefreshing(boolean refreshing);

    void removeThreadAt(int position);

    void showUnreadCount(int unreadCount);

    void showThreads(List<ConversationThread> threads);

    void appendThreads(List<ConversationThread> threads);

    List<ConversationThread> getThreads();
}
