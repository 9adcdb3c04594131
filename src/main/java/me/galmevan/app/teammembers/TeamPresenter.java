/*
 * Presenter for team members: it loads the team, selects members, removes one member, and handles
 * dismissal.
 */
package me.galmevan.app.teammembers;

import app.chat.Presenter;
import me.galmevan.core.database.model.TeamMember;

public interface TeamPresenter extends Presenter<TeamView> {
    void loadTeam();

    void selectMembers();

    void onDismiss();

    void removeMember(TeamMember teamMember);
}
