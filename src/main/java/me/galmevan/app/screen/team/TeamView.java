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
}
