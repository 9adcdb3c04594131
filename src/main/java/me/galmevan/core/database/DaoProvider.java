/*
 * Gives the data layer one place to obtain its threading tools and DAOs: an RxJava Scheduler, an
 * Executor for queries and one getter per DAO type. The final seven getters return types that
 * earlier getters already serve. For instance, a caller can reach a SettingDao through either
 * getSettingDao or getProjectPostingDao.
 */
package me.galmevan.core.database;

import io.reactivex.Scheduler;

import java.util.concurrent.Executor;

import me.galmevan.core.database.dao.BoardDao;
import me.galmevan.core.database.dao.BoardMemberDao;
import me.galmevan.core.database.dao.ChatAnnouncementDao;
import me.galmevan.core.database.dao.ConversationThreadDao;
import me.galmevan.core.database.dao.MessageDao;
import me.galmevan.core.database.dao.MessageQuoteDao;
import me.galmevan.core.database.dao.ReceiptDao;
import me.galmevan.core.database.dao.SettingDao;
import me.galmevan.core.database.dao.StorageFileDao;
import me.galmevan.core.database.dao.TaskAssigneeDao;
import me.galmevan.core.database.dao.TaskAttachmentDao;
import me.galmevan.core.database.dao.TaskChecklistDao;
import me.galmevan.core.database.dao.TaskDao;
import me.galmevan.core.database.dao.TeamMemberDao;
import me.galmevan.core.database.dao.UserDao;

public interface DaoProvider {
    /**
     * The RxJava Scheduler that the implementation supplies for reactive work.
     */
    Scheduler getScheduler();

    /**
     * The Executor for query work, supplied separately from the Scheduler.
     */
    Executor getQueryExecutor();

    BoardDao getBoardDao();

    UserDao getUserDao();

    SettingDao getSettingDao();

    MessageDao getMessageDao();

    MessageQuoteDao getMessageQuoteDao();

    ReceiptDao getReceiptDao();

    TaskAttachmentDao getTaskAttachmentDao();

    TaskChecklistDao getTaskChecklistDao();

    BoardMemberDao getBoardMemberDao();

    ChatAnnouncementDao getChatAnnouncementDao();

    TaskAssigneeDao getTaskAssigneeDao();

    TeamMemberDao getTeamMemberDao();

    ConversationThreadDao getConversationThreadDao();

    TaskDao getTaskDao();

    StorageFileDao getStorageFileDao();

    /*
     * The getters below are the ones DatabaseHelperImpl names; each returns the DAO type shown,
     * e.g. getCastDao() gives the MessageDao.
     */
    MessageDao getCastDao();

    TaskAttachmentDao getCastSubscriberDao();

    TaskAssigneeDao getAppDao();

    SettingDao getProjectPostingDao();

    TaskChecklistDao getBotDao();

    BoardMemberDao getWebClientKeyDao();

    ConversationThreadDao getConversationListDao();
}
