/*
 * Presenter for a cast's subscribers that is also a ProgressView. setCast supplies the cast and
 * getCast reads one back; subscribe takes a query and a bracket, unsubscribe takes one subscriber,
 * and refresh reloads.
 */
package me.galmevan.app.cast.subscriber;

import app.chat.Presenter;
import me.galmevan.app.main.ProgressView;
import me.galmevan.core.database.model.Cast;
import me.galmevan.core.database.model.CastSubscriber;
import me.galmevan.core.database.model.User;

public interface CastSubscribersPresenter extends Presenter<CastSubscribersView>, ProgressView {
    void subscribe(String query, String bracket);

    void setCast(Cast cast);

    void unsubscribe(CastSubscriber subscriber);

    Cast getCast();

    User getCurrentUser();

    void refresh();
}
