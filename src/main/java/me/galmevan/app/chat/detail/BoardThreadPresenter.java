/*
 * Presenter for a board's thread screen, giving access to the thread and the current user.
 */
package me.galmevan.app.chat.detail;

import app.chat.Presenter;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.User;

public interface BoardThreadPresenter extends Presenter<BoardThreadView> {

    ConversationThread getThread();

    User getCurrentUser();
}
