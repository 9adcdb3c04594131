/*
 * Item and balloon listener that is also told, through onTaskChanged, when a task changes.
 */
package me.galmevan.app.chat.viewholder;

import me.galmevan.app.util.MessageItemListener;
import me.galmevan.core.database.model.Task;

public interface TaskMessageListener extends
        MessageItemListener,
        ConversationBalloonHolder.MessageActionListener {

    void onTaskChanged(Task task);
}
