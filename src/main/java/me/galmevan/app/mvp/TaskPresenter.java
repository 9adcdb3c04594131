package me.galmevan.app.mvp;

import app.chat.core.mvp.MvpPresenter;

/**
 * Presenter contract for screens that implement TaskView.
 */
public interface TaskPresenter extends MvpPresenter<TaskView> {

}
