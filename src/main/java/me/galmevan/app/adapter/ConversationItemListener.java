/*
 * One listener type for the whole conversation list, joining the reply, attachment, menu, status,
 * sync, receipt, selection, task and message callbacks so a single object can be handed to every
 * row. Two pairs of parents share simple names, MessageEventListener and MessageStatusListener,
 * from the holder and viewholder packages; the holder ones are written fully qualified, while the
 * imports name the viewholder ones.
 */
package me.galmevan.app.adapter;

import me.galmevan.app.chat.holder.ConversationListener;
import me.galmevan.app.chat.holder.MessageListener;
import me.galmevan.app.chat.holder.MessageReceiptListener;
import me.galmevan.app.chat.holder.ReplyMessageHolder;
import me.galmevan.app.chat.holder.SyncListener;
import me.galmevan.app.chat.holder.TaskListener;
import me.galmevan.app.chat.viewholder.AttachmentListener;
import me.galmevan.app.chat.viewholder.MessageActionListener;
import me.galmevan.app.chat.viewholder.MessageEventListener;
import me.galmevan.app.chat.viewholder.MessageMenuListener;
import me.galmevan.app.chat.viewholder.MessageOptionListener;
import me.galmevan.app.chat.viewholder.MessageReplyListener;
import me.galmevan.app.chat.viewholder.MessageSelectListener;
import me.galmevan.app.chat.viewholder.MessageStatusListener;
import me.galmevan.app.chat.viewholder.TaskMessageListener;

public interface ConversationItemListener extends
        ReplyMessageHolder.ReplyActionListener,
        MessageOptionListener,
        me.galmevan.app.chat.holder.MessageEventListener,
        AttachmentListener,
        SyncListener,
        MessageSelectListener,
        me.galmevan.app.chat.holder.MessageStatusListener,
        MessageMenuListener,
        MessageReceiptListener,
        MessageReplyListener,
        MessageListener,
        MessageActionListener,
        MessageStatusListener,
        ConversationListener,
        MessageEventListener,
        TaskListener,
        TaskMessageListener {

}
