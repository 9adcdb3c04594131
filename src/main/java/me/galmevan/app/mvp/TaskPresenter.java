package me.galmevan.app.mvp;

import app.chat.Presenter;

/**
 * Presenter contract for screens that implement TaskView.
 */
public interface TaskPresenter extends Presenter<TaskView> {

    /**
     * The team's members that a task can be assigned to, for the screen's showMembers.
     */
    void loadMembers();

}
