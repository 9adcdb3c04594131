/*
 * Declares how messages are stored, synced and searched. It mixes blocking writes that throw
 * SQLException, Single reads, and Flowable streams that emit either whole lists or single
 * messages. Writes find a message by local id, by server id or through a named column, and
 * saveMessageAndNotify adds a flag for notification. Progress, end and playback events go to
 * MessageListener objects that are added and removed through the listener pair.
 */
package me.galmevan.core.database.repository.message;

import android.annotation.SuppressLint;
import android.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.Single;

import app.message.processor.MessageProcessor;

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

public interface MessageRepository extends BaseRepository {

    void removeMessagesByThread(String threadId) throws SQLException;

    void clearMessages() throws SQLException;

    Single<List<Message>> fetchMessagesPage(final String threadId, final String nonce);

    /**
     * Streams whole lists, whereas observeMessagesByType through observeMessagesFiltered emit one
     * Message at a time.
     */
    Flowable<List<Message>> observeMessages();

    Flowable<List<Message>> observeMessagesOfThread(String threadId);

    Flowable<List<Message>> observeUnsentMessages(final String threadId);

    Flowable<List<Message>> observeFailedMessages(final String threadId);

    Single<Message> fetchLatestMessage();

    Single<List<UnreadMessageResponse>> fetchUnreadMessages(List<String> ids);

    Single<TranslationResponse> translateMessage(String messageId, String senderId, String content);

    Message findMessageById(String messageId);

    void markAsRead(String threadId);

    Flowable<Message> observeMessagesByType(final String boardId, final int type);

    Flowable<Message> observeMessagesSince(final ConversationThread conversationThread, final long id);

    Flowable<Message> observeMessageRange(final ConversationThread conversationThread, final long id, final long configRows, final int frequency);

    Flowable<Message> observeMessagesFiltered(final String boardId, final boolean unreadOnly, final int unreadCount);

    /**
     * Exposes the MessageDao itself, so callers can query the table directly, outside this
     * interface.
     */
    MessageDao getMessageDao();

    void updateMessageField(String messageId, String columnName, Object newValue) throws SQLException;

    boolean hasMessage(String id);

    /**
     * Same parameter list as updateMediaStatus, so the compiler cannot catch a call to the
     * wrong one. Check the name at each call site.
     */
    int updateSentStatusByServerId(final String serverId, final int status) throws SQLException;

    int updateMediaStatus(final String messageId, final int mediaStatus) throws SQLException;

    int updateSentStatus(final String messageId, final int status) throws SQLException;

    /**
     * Declares the broad Exception rather than SQLException, so callers must catch any checked
     * exception.
     */
    boolean verifyMessage(Message message) throws Exception;

    void saveQuote(MessageQuote quote) throws SQLException;

    /**
     * Returns a boxed Integer, so a caller that unboxes it must allow for null.
     */
    Integer getLastMessageSeq(final String threadId) throws SQLException;

    int saveMessage(ConversationThread conversationThread, Message message, String text, User associatedUser);

    /**
     * Takes the saveMessage arguments plus a shouldNotify flag.
     */
    int saveMessageAndNotify(ConversationThread conversationThread, Message message, String text, User associatedUser, boolean shouldNotify);

    /**
     * The lint suppression turns off Android's check for switch statements over an IntDef value
     * that leave out some of its constants.
     */
    @SuppressLint("SwitchIntDef")
    void notifyMessageChanged(ConversationThread conversationThread, Message message, boolean isEdit);

    /**
     * Pairs each matching Message with its ConversationThread, using Android's Pair.
     */
    Single<List<Pair<Message, ConversationThread>>> observeMessagePairs(final String query);

    Flowable<Message> observeMessagesByQuery(MessageProcessor messageProcessor, final String threadId, final String query, final String type);

    Single<ListDataResponse<SearchMessageModel>> searchMessages(MessageProcessor messageProcessor, String query, String messageSubType);

    /**
     * Takes an okdownload DownloadTask.
     */
    void registerDownloadListener(com.liulishuo.okdownload.DownloadTask downloadListener);

    void addMessageListener(MessageListener messageListener);

    void removeMessageListener(MessageListener messageListener);

    /**
     * Blocking check by thread id and local id that may throw SQLException.
     */
    boolean hasPendingMessage(String threadId, String localId) throws SQLException;

}
