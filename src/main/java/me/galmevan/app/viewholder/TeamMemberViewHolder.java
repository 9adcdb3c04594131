package me.galmevan.app.viewholder;

import android.view.View;
import android.widget.TextView;

import com.medupmessenger.R;

import kotlinx.android.extensions.LayoutContainer;
import me.galmevan.app.base.holder.BaseRecyclerViewHolder;
import me.galmevan.app.ui.view.ProfileImageView;
import me.galmevan.app.ui.view.ProfpicImageView;
import me.galmevan.core.database.model.TeamMember;
import me.galmevan.core.database.model.User;

/**
 * One team member in a member list (layout view_member_row): picture, name, title, verified mark
 * and role. The row style decides what a tap on the row means: in a decline row (pending
 * invitations) it asks to decline the member, in every other row it picks the member.
 */
public class TeamMemberViewHolder extends BaseRecyclerViewHolder<TeamMember> implements LayoutContainer {

    /** A plain member row: a tap picks the member. */
    public static final int ROW_DEFAULT = 0;
    /** A row of a list to choose a member from: a tap picks the member. */
    public static final int ROW_SELECT = 1;
    /** A row of a pending invitation: a tap asks to decline it. */
    public static final int ROW_DECLINE = 2;

    /**
     * What the rows report their taps to.
     */
    public interface TeamMemberListener {

        void onMemberClick(TeamMember member);

        /**
         * The member of a decline row.
         */
        void onDeleteClick(TeamMember member);
    }

    private final View containerView;
    private final int rowStyle;
    private TeamMember member;
    private TeamMemberListener listener;

    public TeamMemberViewHolder(View containerView, int rowStyle) {
        super(containerView);
        this.containerView = containerView;
        this.rowStyle = rowStyle;
    }

    @Override
    public View getContainerView() {
        return containerView;
    }

    @Override
    public void bindData(TeamMember item, int position) {
        member = item;
        User user = item.getUser();
        ProfileImageView picture = containerView.findViewById(R.id.iv_profpic);
        picture.setTeamMember(item);
        picture.setUserID(user.getId());
        picture.loadImage(user.getId() == null ? "" : user.getId(), ProfpicImageView.ProfpicImageCompanion.getDefaultType(),
                user.getLastModified());
        ((TextView) containerView.findViewById(R.id.tv_name)).setText(user.getName());
        String title = user.getTitle();
        ((TextView) containerView.findViewById(R.id.txtTitle)).setText(title == null || title.isEmpty() ? "-" : title);
        containerView.findViewById(R.id.imgVerifiedAccount).setVisibility(user.isVerified() ? View.VISIBLE : View.GONE);
        TextView role = containerView.findViewById(R.id.txtAffiliation);
        // Only admins carry a role label; members and invitations show none.
        boolean admin = TeamMember.ADMIN_ROLE.equals(item.getRole());
        role.setText(admin ? item.getRole() : "");
        role.setVisibility(admin ? View.VISIBLE : View.GONE);
    }

    /**
     * The same as bindData.
     */
    public void bind(TeamMember item, int position) {
        bindData(item, position);
    }

    /**
     * Sets where this row reports its taps.
     */
    public void bindUntilEvent(TeamMemberListener listener) {
        this.listener = listener;
    }

    /**
     * The same as bindUntilEvent(listener): sets where this row reports its taps.
     */
    public void getListener(TeamMemberListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (listener == null || member == null) {
            return;
        }
        if (rowStyle == ROW_DECLINE) {
            listener.onDeleteClick(member);
        } else {
            listener.onMemberClick(member);
        }
    }
}
