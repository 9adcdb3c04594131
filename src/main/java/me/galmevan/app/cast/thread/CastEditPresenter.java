/*
 * Presenter for editing a cast: renaming, saving or deleting it, and checking a name string for
 * validity.
 */
package me.galmevan.app.cast.thread;

import app.chat.Presenter;
import me.galmevan.core.database.model.Cast;

public interface CastEditPresenter extends Presenter<CastEditView> {

    void updateCastName(String castName);

    void saveCast(Cast cast);

    void deleteCast(Cast cast);

    boolean isNameValid(String s);
}
