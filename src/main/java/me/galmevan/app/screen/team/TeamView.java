package me.galmevan.app.screen.team;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.ConfirmationView;
import me.galmevan.core.database.model.Cast;
import me.galmevan.core.database.model.TeamMember;

/**
 * Team screen that is also a ConfirmationView.
 */
public interface TeamView extends ChatScreen, ConfirmationView {
    void clearMembers();

    void showMembers(List<TeamMember> members);

    /**
     * Takes the whole list together with the member being added to it.
     */
    void addMemberToList(List<TeamMember> members, TeamMember member);

    void showMember(TeamMember member);

    /**
     * Silence is set by list position, not by member, so the position must match the shown list.
     */
    void setSilence(int position, boolean silence);

    void showCasts(List<Cast> casts);

    void updateMember(TeamMember teamMember);

    void showLoading();

    void hideLoading();

    /**
     * The first page of members is being fetched.
     */
    default void showMembersLoading() {
        showLoading();
    }

    default void hideMembersLoading() {
        hideLoading();
    }

    /**
     * A later page is being fetched: the list's load-more row shows (confirm).
     */
    default void showLoadingMore() {
        confirm();
    }

    default void hideLoadingMore() {
        cancel();
    }

    /**
     * A short later page came back, so nothing follows: the list is closed (dismiss).
     */
    default void showEndOfList() {
        dismiss();
    }
}
