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
}
