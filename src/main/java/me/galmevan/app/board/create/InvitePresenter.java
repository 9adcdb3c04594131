package me.galmevan.app.board.create;

import java.io.File;
import java.util.List;

import app.chat.Presenter;
import io.reactivex.Observable;
import me.galmevan.core.database.model.User;

public interface InvitePresenter extends Presenter<InviteView> {
    void bindSearch(Observable<CharSequence> inputChanges);

    /**
     * Creates a board from the selected users, profile text, a privacy flag, and cover and picture
     * files.
     */
    void createBoard(List<User> selectedUsers, String username, String name,
                     String description, boolean privacy, File coverImage, File pictureImage);

    void onBoardCreated();

    /** Shows the signed-in user, who is always a member of the new board. */
    default void loadCurrentUser() {
        onBoardCreated();
    }
}
