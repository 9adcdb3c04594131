package me.galmevan.app.main;

import me.galmevan.core.database.model.TeamMember;

public interface TeamMemberView extends app.chat.Presenter<MemberListView> {

    /**
     * Shows a single member; MemberListView declares the same call for list screens.
     */
    void showMember(TeamMember teamMember);

    void showMessage(String textMember);

    void showLoading();

    void hideDialog();

    String getTeamRole();

    /**
     * Attaches the list screen directly, without the tag that attach takes.
     */
    void setView(MemberListView view);

}
