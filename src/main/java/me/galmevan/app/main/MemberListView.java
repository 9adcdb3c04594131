/*
 * Extends ChatScreen with calls that push TeamMember data into a list screen and toggle one row by
 * position.
 */
package me.galmevan.app.main;

import java.util.List;

import me.galmevan.core.database.model.TeamMember;

public interface MemberListView extends app.chat.ChatScreen {

    void showMembers(List<TeamMember> member);

    void showMember(TeamMember text);

    void updateMemberState(int position, boolean enabled);
}
