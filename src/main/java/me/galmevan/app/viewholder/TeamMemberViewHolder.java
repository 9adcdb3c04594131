/*
 * Fills a member row's views from a TeamMember and its User, and passes clicks on the row back to
 * a TeamMemberListener. The holder keeps the member it last bound, so clicks report the row's
 * current item even after the row is reused for another member. Any of three setters stores the
 * listener in the same field; until one runs, clicks and long presses do nothing. rowType is only
 * stored and returned, never read by bind.
 */
package me.galmevan.app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.medupmessenger.R;

import kotlinx.android.extensions.LayoutContainer;
import me.galmevan.app.base.holder.BaseRecyclerViewHolder;
import me.galmevan.core.database.model.TeamMember;
import me.galmevan.core.database.model.User;

/**
 * One team member row (view_member_row): name, title, verified badge and the member's role. A
 * click reports the member; a long press asks to delete (remove, decline) it.
 */
public class TeamMemberViewHolder extends BaseRecyclerViewHolder<TeamMember>
        implements LayoutContainer, View.OnLongClickListener {

    /**
     * What the member rows report to their list.
     */
    public interface TeamMemberListener {
        void onMemberClick(TeamMember member);

        void onDeleteClick(TeamMember member);
    }

    /** Row styles: a plain member row, a pending invitation (to decline), a member to choose. */
    public static final int ROW_DEFAULT = 0;
    public static final int ROW_DECLINE = 1;
    public static final int ROW_SELECT = 2;

    private final View containerView;
    private final int rowType;
    private TeamMember member;
    private TeamMemberListener listener;

    /**
     * @param rowType the row style the list gives its rows, kept for the list to read back
     */
    public TeamMemberViewHolder(View containerView, int rowType) {
        super(containerView);
        this.containerView = containerView;
        this.rowType = rowType;
        // The long-press handler is set once here, while onClick is an override of the base
        // holder's method.
        containerView.setOnLongClickListener(this);
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    public int getRowType() {
        return rowType;
    }

    /**
     * Sets the listener the row reports to (the list adapters call it under this name).
     */
    public void getListener(TeamMemberListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the listener the row reports to, as getListener.
     */
    public void bindUntilEvent(TeamMemberListener listener) {
        this.listener = listener;
    }

    public void setListener(TeamMemberListener listener) {
        this.listener = listener;
    }

    @Override
    public void bindData(TeamMember item, int position) {
        bind(item, position);
    }

    /**
     * A null member empties the row.
     */
    @Override
    public void bind(TeamMember item, int position) {
        member = item;
        User user = item != null ? item.getUser() : null;
        // Views are looked up on every bind and each is null-checked, so a layout lacking one of
        // them still binds the rest.
        TextView name = containerView.findViewById(R.id.tv_name);
        TextView title = containerView.findViewById(R.id.txtTitle);
        TextView affiliation = containerView.findViewById(R.id.txtAffiliation);
        ImageView verified = containerView.findViewById(R.id.imgVerifiedAccount);
        if (name != null) {
            name.setText(user != null ? user.getName() : "");
        }
        if (title != null) {
            String text = user != null ? user.getTitle() : null;
            title.setText(text != null ? text : "");
            // A missing or empty title hides the view, so it takes no space.
            title.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
        if (affiliation != null) {
            // Only admins and invited members carry a label; plain members show none.
            String role = item != null ? item.getRole() : null;
            boolean labelled = TeamMember.ADMIN_ROLE.equals(role) || TeamMember.INVITED_ROLE.equals(role);
            // The role string itself is the label text.
            affiliation.setText(labelled ? role : "");
            affiliation.setVisibility(labelled ? View.VISIBLE : View.GONE);
        }
        if (verified != null) {
            // The badge shows only for a verified user; an empty row hides it.
            verified.setVisibility(user != null && user.isVerified() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks on an unbound row, or before a listener is set, are ignored.
        if (listener != null && member != null) {
            listener.onMemberClick(member);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (listener == null || member == null) {
            // Returning false leaves the long press unconsumed when there is nothing to report.
            return false;
        }
        listener.onDeleteClick(member);
        return true;
    }
}
