package me.galmevan.app.screen.team;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.ConfirmationView;
import me.galmevan.core.database.model.TeamMember;

/**
 * The view TeamPresenter drives: team members plus show and hide progress calls.
 */
public interface TeamMemberView2 extends ChatScreen, ConfirmationView {
    void showTeamMembers(List<TeamMember> members);
    void showProgress();
    void hideProgress();

    /**
     * A later page is being fetched: the list's load-more row shows (confirm).
     */
    default void showLoadMore() {
        confirm();
    }

    /**
     * The later page arrived or failed: the load-more row goes (cancel).
     */
    default void hideLoadMore() {
        cancel();
    }

    /**
     * A short page came back, so nothing follows: the list is closed (dismiss).
     */
    default void showEmptyState() {
        dismiss();
    }
}
