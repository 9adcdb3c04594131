/*
 * Presenter contract for an account screen: it checks the login state, finds and saves a User,
 * removes a token given its key, and finds a TeamMember by team name.
 */
package me.galmevan.app.c.board;

import app.chat.Presenter;

import me.galmevan.core.database.model.TeamMember;
import me.galmevan.core.database.model.User;

public interface AccountPresenter extends Presenter<AccountView> {

    boolean isLoggedIn();

    User findUser(String userName);

    void saveUser(User user);

    void removeToken(String apiKey);

    TeamMember findTeamMember(String teamName);
}
