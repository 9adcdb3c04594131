package me.galmevan.app.board.cast;

import chat.ui.mvp.contract.BasePresenter;

/**
 * Presenter for the info screen, bound to an InfoView through BasePresenter.
 */
public interface InfoPresenter extends BasePresenter<InfoView> {
    void loadInfo();

    void refreshInfo();

    void openSettings();

    void exitBoard();
}
