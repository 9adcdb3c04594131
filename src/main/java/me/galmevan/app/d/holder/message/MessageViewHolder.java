package me.galmevan.app.d.holder.message;

import android.content.Context;
import android.view.View;

import me.galmevan.app.base.holder.BaseRecyclerViewHolder;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;

/**
 * Base holder for message rows; the row type is fixed when it is built.
 */
public abstract class MessageViewHolder extends BaseRecyclerViewHolder<Message> implements
        View.OnLongClickListener {

    private final int type;

    /**
     * Null until setConversation is called, so getConversation may return null.
     */
    private ConversationThread conversation;

    public MessageViewHolder(final View containerView,
                             final int type) {
        super(containerView);
        this.type = type;
    }

    public final ConversationThread getConversation() {
        return conversation;
    }

    protected final int getType() {
        return type;
    }

    public final void setConversation(final ConversationThread conversation) {
        this.conversation = conversation;
    }

    /**
     * Default binding does nothing; subclasses override it. Callers have to handle Exception
     * because of the throws clause.
     */
    @Override
    public void bindData(final Message item, final int position) throws Exception {

    }

    /**
     * The form the adapter calls: a message row binds through bindData, so subclasses that override
     * bind and call super.bind get the base row (balloon, time, quote) bound first.
     */
    @Override
    public void bind(final Message item, final int position) throws Exception {
        bindData(item, position);
    }

    /**
     * The context of the row's view.
     */
    protected final Context context() {
        return itemView.getContext();
    }

    /**
     * The thread the row belongs to, as setConversation.
     */
    public final void setThread(final ConversationThread thread) {
        setConversation(thread);
    }

    /**
     * A click on the row; rows that react to clicks override it.
     */
    @Override
    public void onClick(final View view) {
        super.onClick(view);
    }
}
