package me.galmevan.app.cast.subscriber;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.app.main.ConfirmationView;
import me.galmevan.core.database.model.CastSubscriber;

/**
 * Subscribers screen that is also a ConfirmationView; it shows one entry or a whole list.
 */
public interface CastSubscribersView extends ChatScreen, ConfirmationView {
    void showLoading();

    void showSubscriber(CastSubscriber subscriber);

    void showSubscribers(List<CastSubscriber> data);

    void hideLoading();

    void showEmptyState();

    void showError();

    /** A later page is loading. */
    default void showLoadMore() {
        confirm();
    }

    /** A later page's request has ended. */
    default void showLoadMoreError() {
        cancel();
    }

    /** No further page exists. */
    default void hideLoadMore() {
        dismiss();
    }
}
