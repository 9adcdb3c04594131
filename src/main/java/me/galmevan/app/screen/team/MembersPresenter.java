/*
 * Declares a team members presenter that invites users given by their usernames.
 */
package me.galmevan.app.screen.team;

import java.util.List;

import app.chat.Presenter;

public interface MembersPresenter extends Presenter<MembersView> {
    void inviteMembers(List<String> usernames);
}
