package me.galmevan.app.screen.team;

import java.util.List;

import chat.ui.mvp.contract.BasePresenter;

/**
 * Invites members by username, taking all of them in a single call.
 */
public interface MembersPresenter extends BasePresenter<MembersView> {
    void inviteMembers(List<String> usernames);
}
