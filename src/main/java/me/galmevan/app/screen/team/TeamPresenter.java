/*
 * Declares a team presenter that drives TeamMemberView2 with progress, renames the team and
 * reports whether it is editable.
 */
package me.galmevan.app.screen.team;

import app.chat.Presenter;
import me.galmevan.app.main.ProgressView;

public interface TeamPresenter extends Presenter<TeamMemberView2>, ProgressView {
    void setName(String name);
    boolean isEditable();
}
