package app.cast.detail;

import me.galmevan.core.database.model.Cast;
import me.galmevan.core.database.model.ConversationThread;

import app.chat.Presenter;

/**
 * Presenter side of the cast chat detail screen, bound to a CastChatView.
 */
public interface CastChatDetailContract extends Presenter<CastChatView> {
    void refresh();

    ConversationThread getConversationThread();

    Cast getCast();

    void openCastDetail();

    void onCastLoaded();
}
