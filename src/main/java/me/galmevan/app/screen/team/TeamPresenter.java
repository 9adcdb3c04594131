package me.galmevan.app.screen.team;

import chat.ui.mvp.contract.BasePresenter;
import me.galmevan.app.main.ProgressView;

/**
 * Bound to TeamMemberView2, not TeamView, and is itself a ProgressView.
 */
public interface TeamPresenter extends BasePresenter<TeamMemberView2>, ProgressView {
    void setName(String name);
    boolean isEditable();
}
