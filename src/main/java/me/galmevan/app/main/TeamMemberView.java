package me.galmevan.app.main;

import me.galmevan.core.database.model.TeamMember;

public interface TeamMemberView extends g.b.a.b.b_2<MemberListView> {

    /**
     * Shows a single member; MemberListView declares the same call for list screens.
     */
    void showMember(TeamMember teamMember);

    void showMessage(String textMember);

    void showLoading();

    void hideDialog();

    String getTeamId();

}
