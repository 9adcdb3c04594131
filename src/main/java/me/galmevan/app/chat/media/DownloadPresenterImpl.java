/*
 * Presenter for the download screen that holds its view in its own field. The getView and setView
 * overrides read and write that field, not the base class's storage. The field starts with
 * whatever the base class returns at construction time.
 */
package me.galmevan.app.chat.media;

import app.chat.BasePresenter;

import javax.inject.Inject;

import me.galmevan.core.database.repository.message.MessageRepository;

public final class DownloadPresenterImpl extends BasePresenter<DownloadScreen> implements DownloadPresenter {

    // starts out with the view held by the base class
    private DownloadScreen mView = super.getView();

    @Override
    public DownloadScreen getView() {
        return mView;
    }

    /**
     * Only this class's field changes here; the view stored by BasePresenter keeps its earlier
     * value.
     */
    @Override
    public void setView(DownloadScreen view) {
        this.mView = view;
    }

    @Inject
    public DownloadPresenterImpl(MessageRepository messageRepository) {

    }

}
