/*
 * Cast list presenter, also a ProgressView, that filters casts by a query and says whether more
 * exist.
 */
package me.galmevan.app.cast.list;

import app.chat.Presenter;
import me.galmevan.app.main.ProgressView;

public interface CastListPresenter extends Presenter<CastListView>, ProgressView {

    boolean hasMoreCasts();

    void filterCasts(String query);
}
