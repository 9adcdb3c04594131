/*
 * Presenter for a board screen that is both a ChatView and the Presenter of a BoardView. It
 * selects a message within a thread at a given position, and looks up a Board or a Cast by its id.
 */
package me.galmevan.app.boards;

import app.chat.Presenter;
import app.chat.data.ChatView;

import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.Cast;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;

public interface BoardPresenter extends ChatView, Presenter<BoardView> {

    void selectMessage(ConversationThread thread, Message message, int position);

    Board findBoard(String boardId);

    Cast findCast(String castId);

}
