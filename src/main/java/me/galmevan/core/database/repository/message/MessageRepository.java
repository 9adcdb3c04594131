package me.galmevan.core.database.repository.message;

import android.annotation.SuppressLint;
import android.util.Pair;

import e.c.g_2;
import e.c.z;

import app.message.processor.d_2;

import java.sql.SQLException;
import java.util.List;

import me.galmevan.core.clusterws.model.SearchMessageModel;
import me.galmevan.core.database.dao.MessageDao;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;
import me.galmevan.core.database.model.MessageQuote;
import me.galmevan.core.database.model.User;
import me.galmevan.core.database.repository.BaseRepository;
import me.galmevan.core.network.model.response.ListDataResponse;
import me.galmevan.core.network.model.response.TranslationResponse;
import me.galmevan.core.network.model.response.UnreadMessageResponse;

/**
 * Message storage, counting, search and listener registration.
 */
public interface MessageRepository extends BaseRepository {

    void removeMessagesByThread(String threadId) throws SQLException;

    void clearMessages() throws SQLException;

    z<List<Message>> fetchMessagesPage(final String threadId, final String nonce);

    g_2<List<Message>> observeMessages();

    g_2<List<Message>> observeMessagesOfThread(String threadId);

    g_2<List<Message>> observeUnsentMessages(final String threadId);

    g_2<List<Message>> observeFailedMessages(final String threadId);

    z<Message> fetchLatestMessage();

    z<List<UnreadMessageResponse>> fetchUnreadMessages(List<String> ids);

    z<TranslationResponse> translateMessage(String messageId, String senderId, String content);

    Message findMessageById(String messageId);

    void markAsRead(String threadId);

    g_2<Message> observeMessagesByType(final String boardId, final int type);

    g_2<Message> observeMessagesSince(final ConversationThread conversationThread, final long id);

    g_2<Message> observeMessageRange(final ConversationThread conversationThread, final long id, final long configRows, final int frequency);

    g_2<Message> observeMessagesFiltered(final String boardId, final boolean unreadOnly, final int unreadCount);

    MessageDao getMessageDao();

    /**
     * Writes the named column of the message with this id.
     */
    void updateMessageField(String messageId, String columnName, Object newValue) throws SQLException;

    boolean hasMessage(String id);

    /**
     * Same parameter list as countMessagesByStatus, so the compiler cannot catch a call to the
     * wrong one. Check the name at each call site.
     */
    int countMessagesForThread(final String threadId, final int status) throws SQLException;

    int countMessagesByStatus(final String threadId, final int status) throws SQLException;

    int countMessagesByKind(final String threadId, final int kind) throws SQLException;

    /**
     * Declares plain Exception, so callers must handle any checked exception.
     */
    boolean verifyMessage(Message message) throws Exception;

    void saveQuote(MessageQuote quote) throws SQLException;

    /**
     * The declared type is a boxed Integer, which allows null; unboxing a null result throws.
     */
    Integer getLastMessageSeq(final String threadId) throws SQLException;

    int saveMessage(ConversationThread conversationThread, Message message, String text, User associatedUser);

    /**
     * Takes the same arguments as saveMessage plus a shouldNotify flag.
     */
    int saveMessageAndNotify(ConversationThread conversationThread, Message message, String text, User associatedUser, boolean shouldNotify);

    /**
     * The lint annotation on this declaration silences warnings about switches over int-def values
     * that do not cover every constant.
     */
    @SuppressLint("SwitchIntDef")
    void notifyMessageChanged(ConversationThread conversationThread, Message message, boolean isEdit);

    z<List<Pair<Message, ConversationThread>>> observeMessagePairs(final String query);

    g_2<Message> observeMessagesByQuery(d_2 messageProcessor, final String threadId, final String query, final String type);

    z<ListDataResponse<SearchMessageModel>> searchMessages(d_2 messageProcessor, String query, String messageSubType);

    void registerDownloadListener(com.liulishuo.okdownload.d_2 downloadListener);

    void addMessageListener(MessageListener messageListener);

    /**
     * Counterpart of addMessageListener; pass it the same instance that was added.
     */
    void removeMessageListener(MessageListener messageListener);

    /**
     * Checks by thread and local id together, and can throw SQLException.
     */
    boolean hasPendingMessage(String threadId, String localId) throws SQLException;

}
