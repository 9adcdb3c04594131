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
}
