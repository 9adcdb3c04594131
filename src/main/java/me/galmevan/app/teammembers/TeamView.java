/*
 * Team screen contract: it shows a list of team members, an empty state, or the team's
 * conversation thread.
 */
package me.galmevan.app.teammembers;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.TeamMember;

public interface TeamView extends ChatScreen {
    void showMembers(List<TeamMember> teamMembers);

    void showEmptyState();

    void showTeamThread(ConversationThread thread);
}
