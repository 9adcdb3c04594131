package me.galmevan.app.mvp;

import app.chat.Presenter;

/**
 * Presenter contract for screens that implement TaskView.
 */
public interface TaskPresenter extends Presenter<TaskView> {

}
