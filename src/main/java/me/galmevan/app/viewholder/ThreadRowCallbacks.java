/*
 * Callback interface a thread row reports to: a tap passes the row's thread, and a long press
 * passes the thread and its position.
 */
package me.galmevan.app.viewholder;

import me.galmevan.core.database.model.ConversationThread;

/**
 * What a thread row of the conversation lists reports (see ConversationThreadViewHolder).
 */
public interface ThreadRowCallbacks {
    void onThreadClick(ConversationThread thread);

    /**
     * A long press on the row at the given list position.
     */
    void onThreadLongClick(ConversationThread thread, int position);
}
