/*
 * Declares a presenter that invites a list of users to a board and also reports progress as a
 * ProgressView. The default page methods read and write that same progress value.
 */
package me.galmevan.app.board.create;

import java.util.List;

import app.chat.Presenter;
import me.galmevan.app.main.ProgressView;
import me.galmevan.core.database.model.User;

public interface InviteMemberPresenter extends Presenter<InviteMemberView>, ProgressView {
    void inviteUsers(String boardId, List<User> users);

    @Override
    int getProgress();

    @Override
    void setProgress(int status);

    /** The page being loaded, counted from 1: another name for the progress. */
    default int getPage() {
        return getProgress();
    }

    /**
     * Setting the page sets the progress, so both names always hold one shared value.
     */
    default void setPage(int page) {
        setProgress(page);
    }
}
