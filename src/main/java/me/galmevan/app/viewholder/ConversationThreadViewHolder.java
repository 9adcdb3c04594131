package me.galmevan.app.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.medupmessenger.R;

import c.b.a.a.a_2;
import kotlinx.android.extensions.LayoutContainer;
import me.galmevan.app.base.holder.BaseRecyclerViewHolder;
import me.galmevan.app.ui.view.ProfileImageView;
import me.galmevan.app.ui.view.ProfpicImageView;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.User;
import me.galmevan.core.util.DateUtils2;

/**
 * One thread of the conversation list (view_conversation_list_row): picture, name, the latest
 * message with its sender in group threads, its time and the unread badge. A click opens the
 * thread; a long press asks for its actions.
 */
public class ConversationThreadViewHolder extends BaseRecyclerViewHolder<ConversationThread>
        implements LayoutContainer, View.OnLongClickListener {

    /**
     * What the thread rows report to their list.
     */
    public interface ThreadActionListener {
        void onThreadClick(ConversationThread thread);

        void onThreadLongClick(ConversationThread thread, int position);
    }

    private final View containerView;
    /**
     * The list's subscriptions, cleared together when the list goes away.
     */
    private final a_2 disposableBag;
    /**
     * In a picking list the row shows whether its thread is picked.
     */
    private final boolean selectable;
    private ThreadActionListener listener;
    private ConversationThread thread;

    public ConversationThreadViewHolder(View containerView, a_2 disposableBag, boolean selectable) {
        super(containerView);
        this.containerView = containerView;
        this.disposableBag = disposableBag;
        this.selectable = selectable;
        containerView.setOnLongClickListener(this);
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    /**
     * Sets the listener the row reports to.
     */
    public void bindUntilEvent(ThreadActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindData(ConversationThread item, int position) {
        bind(item, position);
    }

    @Override
    public void bind(ConversationThread item, int position) {
        thread = item;
        if (item == null) {
            return;
        }
        TextView name = containerView.findViewById(R.id.name_tv);
        TextView latest = containerView.findViewById(R.id.latest_chat_tv);
        TextView latestFrom = containerView.findViewById(R.id.latest_chat_from_tv);
        TextView info = containerView.findViewById(R.id.info_tv);
        TextView badge = containerView.findViewById(R.id.notification_badge);
        ProfileImageView avatar = containerView.findViewById(R.id.avatar);

        if (name != null) {
            name.setText(item.getThreadName());
        }
        if (latest != null) {
            latest.setText(item.getLatestChat() != null ? item.getLatestChat() : "");
        }
        if (latestFrom != null) {
            // The sender is named only in group (board, cast) threads.
            User from = item.getLatestChatFromUser();
            String fromName = from != null ? from.getName() : null;
            boolean showFrom = item.getType() != 1 && !TextUtils.isEmpty(fromName);
            latestFrom.setText(showFrom ? fromName + ":" : "");
            latestFrom.setVisibility(showFrom ? View.VISIBLE : View.GONE);
        }
        if (info != null) {
            info.setText(item.getLatestChatTime() > 0 ? DateUtils2.formatRelativeDate(item.getLatestChatTime()) : "");
        }
        if (badge != null) {
            int unread = item.getUnreadCount();
            badge.setText(unread > 99 ? "99+" : String.valueOf(unread));
            badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        }
        if (avatar != null && item.getThreadId() != null) {
            // Personal threads show the user's picture, boards (2) and casts (5) their own.
            int type = item.getType();
            avatar.setType(type == 1 ? ProfileImageView.ProfileImageCompanion.userType()
                    : type == 2 ? ProfileImageView.ProfileImageCompanion.boardType()
                    : ProfileImageView.ProfileImageCompanion.castType());
            avatar.setUserID(item.getThreadId());
            avatar.setThreadID(item.getThreadId());
            avatar.loadImage(item.getThreadId(),
                    type == 1 ? ProfpicImageView.ProfpicImageCompanion.getDefaultType() : type == 2 ? 1 : 2,
                    item.getLastModified());
        }
        if (selectable) {
            containerView.setSelected(item.isSelected());
        }
    }

    @Override
    public void onClick(View view) {
        if (listener != null && thread != null) {
            listener.onThreadClick(thread);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener == null || thread == null) {
            return false;
        }
        listener.onThreadLongClick(thread, getAdapterPosition());
        return true;
    }
}
