/*
 * Adds one callback to SentMessageHolder.MessageActionListener that receives a changed Task, with
 * no position argument.
 */
package me.galmevan.app.chat.holder;

import me.galmevan.core.database.model.Task;

public interface TaskListener extends SentMessageHolder.MessageActionListener {

    void onTaskChanged(Task task);

}
