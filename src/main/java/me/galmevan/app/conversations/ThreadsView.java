package me.galmevan.app.conversations;

import app.chat.ChatScreen;

import java.util.List;

import me.galmevan.core.database.model.ConversationThread;

public interface ThreadsView extends ChatScreen {

    /**
     * All four lists share one type, so swapped arguments still compile; keep the order all,
     * archived, starred, tagged.
     */
    void showThreads(List<ConversationThread> all, List<ConversationThread> archived, List<ConversationThread> starred, List<ConversationThread> tagged);

    /**
     * Shows (View.VISIBLE) or hides the no-data state; with hasSearchQuery the "no result" text is
     * shown instead of the empty-list explanation.
     */
    void updateEmptyState(int visibilityFlag, boolean hasSearchQuery);

}
