/*
 * Presenter contract for composing a cast. A cast can be submitted, have its media replaced, or be
 * saved as a draft; each of these takes text fields, two files and a repost flag. Casts and boards
 * can also be found by name.
 */
package me.galmevan.app.c.board;

import io.reactivex.Observable;

import app.chat.Presenter;

import java.io.File;

import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.Cast;

public interface CastPresenter extends Presenter<CastView> {

    void submitCast(String castName, String castTitle, String castDesc, File castPressKit, File castFile, boolean isRepost);

    void updateCastMedia(String castId, String newMedia, String newThumb, File file, File file1, boolean isRepost);

    void saveDraftCast(String boardName, String castTitle, String castDesc, File castPressKit, File castFile, boolean isRepost);

    Cast findCastByName(String name);

    Board findBoardByName(String name);

    /**
     * The search text arrives as an RxJava Observable, so the implementation chooses how to
     * subscribe to it and how to react to each change.
     */
    void observeQuery(Observable<CharSequence> searchQueryObservable);
}
