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

    /** Loads the cast's details again. */
    default void loadData() {
        refresh();
    }

    /** Deletes the cast (its owner's action). */
    default void deleteCast() {
        openCastDetail();
    }

    /** Leaves the cast (a subscriber's action). */
    default void unsubscribe() {
        onCastLoaded();
    }

    default Cast getCurrentCast() {
        return getCast();
    }

    default ConversationThread getCurrentThread() {
        return getConversationThread();
    }
}
