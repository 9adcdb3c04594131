package me.galmevan.app.util;

import androidx.annotation.NonNull;

import me.galmevan.core.database.model.Message;

/**
 * Handles item-wise message actions
 */
public interface MessageItemListener {

    /**
     * Handles an action on a message item
     * @param message   The associated message
     * @param action    The action
     */
    void onMessageItemAction(@NonNull final Message message, final int action);
}
