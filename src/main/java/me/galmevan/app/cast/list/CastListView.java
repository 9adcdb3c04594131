package me.galmevan.app.cast.list;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.Cast;

/**
 * showEmpty pairs with hideEmpty, and showLoading pairs with hideLoading.
 */
public interface CastListView extends ChatScreen {

    void showCasts(List<Cast> casts);

    void showEmpty();

    void hideEmpty();

    void showLoading();

    void hideLoading();

    void showRetry();

    /** The first page's request has ended: the list replaces the progress bar. */
    default void showError() {
        showRetry();
    }

    /** A later page's request has ended: the load-more row goes. */
    default void showLoadMoreError() {
        hideEmpty();
    }

    /** No further page exists. */
    default void hideLoadMore() {
        hideLoading();
    }
}
