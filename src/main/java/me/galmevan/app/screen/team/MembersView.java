/*
 * Lists what the team members screen shows: a list of InputText items or an empty state.
 */
package me.galmevan.app.screen.team;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.core.network.model.response.InputText;

public interface MembersView extends ChatScreen {
    void showInputs(List<InputText> texts);

    void showEmptyState();
}
