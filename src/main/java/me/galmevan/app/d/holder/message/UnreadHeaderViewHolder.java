/*
 * Fills its one label with the unread count of the marker message it is bound with.
 */
package me.galmevan.app.d.holder.message;

import android.view.View;
import android.widget.TextView;

import com.medupmessenger.R;

import me.galmevan.core.database.model.Message;

/**
 * The row that marks where the unread messages begin (view_unread_info_row). Its message is the
 * section marker the presenter adds, whose unreadCount says how many messages follow it.
 */
public final class UnreadHeaderViewHolder extends MessageViewHolder {

    public UnreadHeaderViewHolder(final View containerView, final int type) {
        super(containerView, type);
    }

    @Override
    public void bindData(final Message item, final int position) {
        TextView label = itemView.findViewById(R.id.tv_unread_info);
        if (item == null || label == null) {
            return;
        }
        // The count is formatted into the unread_messages_count string as its argument. A null
        // item or a missing label leaves the row as it was.
        label.setText(itemView.getContext().getString(R.string.unread_messages_count, item.getUnreadCount()));
    }

    @Override
    public boolean onLongClick(final View v) {
        return false;
    }
}
