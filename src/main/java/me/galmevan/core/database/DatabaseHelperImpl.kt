/*
 * Opens one SQLite file per user id through ORMLite, builds and migrates its tables, and hands out
 * DAOs that all work on the helper's connection source. getInstance keeps a single helper in the
 * companion object and swaps it when a different non-empty user id arrives, so callers reach DAOs
 * and the query thread through that one instance. Each DAO getter builds its DAO on first call and
 * caches it in a field, and close clears the fields it lists. Schema work runs through the
 * open-helper callbacks: onCreate makes any missing tables, and onUpgrade adds columns according
 * to the stored version and then calls onCreate for tables that came later. The helper also owns
 * one background thread, offered both as a plain Executor and as an RxJava Scheduler.
 */
package me.galmevan.core.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.medupmessenger.R
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.sql.SQLException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import me.galmevan.core.database.dao.BoardDao
import me.galmevan.core.database.dao.BoardMemberDao
import me.galmevan.core.database.dao.ChatAnnouncementDao
import me.galmevan.core.database.dao.ConversationThreadDao
import me.galmevan.core.database.dao.MessageDao
import me.galmevan.core.database.dao.MessageQuoteDao
import me.galmevan.core.database.dao.ReceiptDao
import me.galmevan.core.database.dao.SettingDao
import me.galmevan.core.database.dao.StorageFileDao
import me.galmevan.core.database.dao.TaskAssigneeDao
import me.galmevan.core.database.dao.TaskAttachmentDao
import me.galmevan.core.database.dao.TaskChecklistDao
import me.galmevan.core.database.dao.TaskDao
import me.galmevan.core.database.dao.TeamMemberDao
import me.galmevan.core.database.dao.UserDao
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.Bot
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageQuote
import me.galmevan.core.database.model.Project
import me.galmevan.core.database.model.ProjectMember
import me.galmevan.core.database.model.ProjectPosting
import me.galmevan.core.database.model.ProjectPostingAttachment
import me.galmevan.core.database.model.Receipt
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.model.StorageFile
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.model.TaskAssignee
import me.galmevan.core.database.model.TaskAttachment
import me.galmevan.core.database.model.TaskChecklist
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.model.User
import me.galmevan.core.database.model.WebClientKey
import timber.log.Timber

/**
 * The file name is the user id plus ".db", so each user gets a separate database; getInstance
 * passes "default" when the id is empty. databaseVersion is the schema version given to
 * SQLiteOpenHelper: when a file stores a lower number, onUpgrade runs with that number as oldVer.
 * The raw resource holds ORMLite's table configuration for the model classes.
 */
class DatabaseHelperImpl(context: Context ,userId: String): OrmLiteSqliteOpenHelper(context, "${userId}.db", null, databaseVersion, R.raw.wb_ormlite_config), DaoProvider {

    companion object{
        /**
         * The one shared helper; getInstance replaces it when the requested user id changes.
         */
        private var instance: DatabaseHelperImpl? = null
        /**
         * Raising this value sends every existing file with a lower stored version through
         * onUpgrade on its next open, and onUpgrade's branches are keyed on that old value.
         */
        private var databaseVersion = 21
        /**
         * Id of the user whose file the current instance opened; after the first getInstance call
         * it is either a real id or "default".
         */
        private var userId = ""

        // Opens a new helper when none exists or another non-empty user id is requested
        @Synchronized fun getInstance(context: Context, userId: String): DatabaseHelperImpl {
            // Example: with a helper open for "u1", a call with "u2" builds a new helper on u2.db.
            // A later call with an empty id returns the u2 helper, because an empty id never
            // forces a switch. A very first call with an empty id stores "default" and opens
            // default.db.
            if (instance == null || (this.userId != userId && !TextUtils.isEmpty(userId))) {
                instance = null
                this.userId = if(TextUtils.isEmpty(userId)) "default" else userId
                instance = DatabaseHelperImpl(context, this.userId)
            }
            // Cannot be null here: either the existing instance was kept because it was non-null,
            // or one was just assigned.
            return instance!!
        }

        /**
         * The repositories' entry point: the same shared helper as getInstance, so every
         * repository of a user works on one connection and one query thread.
         */
        fun create(context: Context, userId: String): DatabaseHelperImpl = getInstance(context, userId)
    }


    /**
     * DAO cache, filled by the getters below on first call. Several field names differ from the
     * type they hold (projectPostingDao holds the SettingDao, botDao the TaskChecklistDao), so go
     * by the declared type and the getter that fills the field.
     */
    private var teamMemberDao: TeamMemberDao? = null
    private var userDao: UserDao? = null
    private var projectPostingDao: SettingDao? = null
    private var webClientKeyDao: BoardMemberDao? = null
    private var conversationListDao: ConversationThreadDao? = null
    private var messageDao: MessageDao? = null
    private var receiptDao: ReceiptDao? = null
    private var boardDao: BoardDao? = null
    private var taskDao: TaskDao? = null
    private var boardMemberDao: TaskAssigneeDao? = null
    private var botDao: TaskChecklistDao? = null
    private var projectDao: TaskAttachmentDao? = null
    private var messageQuoteDao: MessageQuoteDao? = null
    private var storageFileDao: StorageFileDao? = null
    private var chatAnnouncementDao: ChatAnnouncementDao? = null
    /**
     * A single worker thread, so every task handed to this executor, or to the scheduler built on
     * it, runs one at a time in submission order.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()
    /**
     * RxJava view of the same thread: work passed to subscribeOn or observeOn with this scheduler
     * lands on the executor above, so Rx callers and plain Executor callers share one queue.
     */
    private val scheduler: Scheduler = Schedulers.from(executor)

    /**
     * Deletes the rows of every listed table one table after another, with no transaction around
     * the calls. An exception part way through leaves the tables after the failing one with their
     * rows, and the caller is not told.
     */
    fun clearAllTables() {
        try {
            // clearTable removes rows but keeps the table and its columns, so the stored schema
            // version and the cached DAOs stay valid afterwards.
            TableUtils.clearTable(connectionSource, ConversationThread::class.java)
            TableUtils.clearTable(connectionSource, Message::class.java)
            TableUtils.clearTable(connectionSource, BoardMember::class.java)
            TableUtils.clearTable(connectionSource, User::class.java)
            TableUtils.clearTable(connectionSource, TeamMember::class.java)
            TableUtils.clearTable(connectionSource, Setting::class.java)
            TableUtils.clearTable(connectionSource, Bot::class.java)
            TableUtils.clearTable(connectionSource, Receipt::class.java)
            TableUtils.clearTable(connectionSource, Board::class.java)
            TableUtils.clearTable(connectionSource, WebClientKey::class.java)
            TableUtils.clearTable(connectionSource, Project::class.java)
            TableUtils.clearTable(connectionSource, ProjectMember::class.java)
            TableUtils.clearTable(connectionSource, ProjectPosting::class.java)
            TableUtils.clearTable(connectionSource, ProjectPostingAttachment::class.java)
            TableUtils.clearTable(connectionSource, Task::class.java)
            TableUtils.clearTable(connectionSource, TaskAssignee::class.java)
            TableUtils.clearTable(connectionSource, TaskChecklist::class.java)
            TableUtils.clearTable(connectionSource, TaskAttachment::class.java)
            TableUtils.clearTable(connectionSource, MessageQuote::class.java)
            TableUtils.clearTable(connectionSource, StorageFile::class.java)
            TableUtils.clearTable(connectionSource, ChatAnnouncement::class.java)
        } catch (e: SQLException) {
            // Failures while clearing are ignored
        }
    }

    /**
     * ORMLite's close shuts the connection source first. The DAO fields reset here are rebuilt by
     * their getters on the next call.
     */
    override fun close() {
        super.close()
        teamMemberDao = null
        conversationListDao = null
        userDao = null
        receiptDao = null
        boardDao = null
        taskDao = null
        boardMemberDao = null
        botDao = null
        projectDao = null
        messageQuoteDao = null
        storageFileDao = null
        chatAnnouncementDao = null
    }

    /**
     * Builds the MessageDao on first call and returns the cached one afterwards; getMessageDao and
     * most of onUpgrade's statements on the message table go through here.
     */
    override fun getCastDao(): MessageDao {
        if (messageDao == null) {
            try {
                // getConnectionSource() is this helper's own ORMLite connection source, so every
                // DAO built here reads and writes the same per-user file.
                messageDao = MessageDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return messageDao!!
    }

    /**
     * Same lazy pattern for the TaskAttachmentDao, which getTaskAttachmentDao also returns.
     */
    override fun getCastSubscriberDao(): TaskAttachmentDao {
        if (projectDao == null) {
            try {
                projectDao = TaskAttachmentDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return projectDao!!
    }

    /**
     * Lazily builds the TaskAssigneeDao, kept in boardMemberDao; getTaskAssigneeDao delegates
     * here.
     */
    override fun getAppDao(): TaskAssigneeDao {
        if (boardMemberDao == null) {
            try {
                boardMemberDao = TaskAssigneeDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return boardMemberDao!!
    }

    /**
     * Lazily built; onUpgrade uses it for the board columns added to files at version 20 or lower.
     */
    override fun getBoardDao(): BoardDao {
        if (boardDao == null) {
            try {
                boardDao = BoardDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return boardDao!!
    }

    /**
     * Lazily built; onUpgrade uses it to add local_path when upgrading from version 1 or 2.
     */
    override fun getStorageFileDao(): StorageFileDao {
        if (storageFileDao == null) {
            try {
                storageFileDao = StorageFileDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return storageFileDao!!
    }

    /**
     * Lazily builds the SettingDao, kept in projectPostingDao; getSettingDao delegates here.
     */
    override fun getProjectPostingDao(): SettingDao {
        if (projectPostingDao == null) {
            try {
                projectPostingDao = SettingDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return projectPostingDao!!
    }

    /**
     * Lazily built and cached like the getters above.
     */
    override fun getReceiptDao(): ReceiptDao {
        if (receiptDao == null) {
            try {
                receiptDao = ReceiptDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return receiptDao!!
    }

    /**
     * Same thread as getQueryExecutor, seen through RxJava.
     */
    override fun getScheduler(): Scheduler {
        return scheduler
    }

    /**
     * Lazily builds the TaskChecklistDao, kept in botDao; getTaskChecklistDao delegates here.
     */
    override fun getBotDao(): TaskChecklistDao {
        if (botDao == null) {
            try {
                botDao = TaskChecklistDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return botDao!!
    }

    /**
     * Lazily built; onUpgrade uses it to add the summary column for files at versions 1 to 3.
     */
    override fun getUserDao(): UserDao {
        if (userDao == null) {
            try {
                userDao = UserDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return userDao!!
    }

    /**
     * Called when the file has no schema yet and at the end of onUpgrade; tables that already
     * exist are skipped. Tables are created in this order. A failure
     * stops at that table and is only logged, so the open goes ahead with just the tables created
     * before it.
     */
    override fun onCreate(sqliteDatabase: SQLiteDatabase, connectionSource: ConnectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade call this method again: tables already in the
            // file are skipped, so only those a file never had are created. Example: a file
            // upgraded from version 1 gets chat_announcement through createTable in the version-1
            // branch, and this call then skips it.
            TableUtils.createTableIfNotExists(connectionSource, ConversationThread::class.java)
            TableUtils.createTableIfNotExists(connectionSource, BoardMember::class.java)
            TableUtils.createTableIfNotExists(connectionSource, User::class.java)
            TableUtils.createTableIfNotExists(connectionSource, TeamMember::class.java)
            TableUtils.createTableIfNotExists(connectionSource, Setting::class.java)
            TableUtils.createTableIfNotExists(connectionSource, Message::class.java)
            TableUtils.createTableIfNotExists(connectionSource, Bot::class.java)
            TableUtils.createTableIfNotExists(connectionSource, Receipt::class.java)
            TableUtils.createTableIfNotExists(connectionSource, Board::class.java)
            TableUtils.createTableIfNotExists(connectionSource, WebClientKey::class.java)
            TableUtils.createTableIfNotExists(connectionSource, Project::class.java)
            TableUtils.createTableIfNotExists(connectionSource, ProjectMember::class.java)
            TableUtils.createTableIfNotExists(connectionSource, ProjectPosting::class.java)
            TableUtils.createTableIfNotExists(connectionSource, ProjectPostingAttachment::class.java)
            TableUtils.createTableIfNotExists(connectionSource, Task::class.java)
            TableUtils.createTableIfNotExists(connectionSource, TaskAssignee::class.java)
            TableUtils.createTableIfNotExists(connectionSource, TaskChecklist::class.java)
            TableUtils.createTableIfNotExists(connectionSource, TaskAttachment::class.java)
            TableUtils.createTableIfNotExists(connectionSource, MessageQuote::class.java)
            TableUtils.createTableIfNotExists(connectionSource, StorageFile::class.java)
            TableUtils.createTableIfNotExists(connectionSource, ChatAnnouncement::class.java)
        } catch (e: SQLException) {
            // Only logged, not rethrown. When onUpgrade calls this method, a failure here never
            // reaches onUpgrade's catch, so the upgrade still completes and the new version is
            // stored.
            Timber.e( e, "Unable to create database")
        }

    }

    /**
     * Each when branch lists every change from that old version up to the newest column set, so
     * exactly one branch runs per upgrade instead of a chain. The branch for a higher version is
     * always a tail of the branch for a lower one. Versions 17 to 20 match no branch and only get
     * the board block, and every successful path ends in onCreate.
     */
    override fun onUpgrade(sqliteDatabase: SQLiteDatabase, connectionSource: ConnectionSource, oldVer: Int, newVer: Int) {
        try {
            // Example: a file at version 5 runs the 5 branch (forwarded_from_user through
            // message_draft), then the board block because 5 <= 20, then onCreate. A file at
            // version 18 skips the when entirely.
            when (oldVer) {
                1 -> {
                    // executeRaw runs the SQL text as given, so the table comes from the
                    // statement, not from the DAO; on the next line the message DAO alters
                    // storage_file. SQLite accepts ADD without the COLUMN keyword.
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_server BOOLEAN")
                    getCastDao().executeRaw("ALTER TABLE 'storage_file' ADD COLUMN file_status INTEGER;")
                    getStorageFileDao().executeRaw("ALTER TABLE 'storage_file' ADD COLUMN local_path VARCHAR;")
                    // createTable, unlike createTableIfNotExists, throws if chat_announcement
                    // already exists; that SQLException reaches the catch below and aborts the
                    // upgrade. ADD COLUMN fails the same way on a column that is already there, so
                    // these lists depend on the stored version matching the columns the file
                    // really has.
                    TableUtils.createTable(connectionSource, ChatAnnouncement::class.java)
                    getUserDao().executeRaw("ALTER TABLE 'user' ADD COLUMN summary VARCHAR;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN server_id VARCHAR;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN forwarded_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_latest_chat_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN has_more_chat_to_load BOOLEAN;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_api BOOLEAN")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    // Rows that existed before has_more_chat_to_load was added would hold NULL in
                    // the new column; this sets it to 1 for all of them.
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                2 -> {
                    // The version-1 list without its first two statements.
                    getStorageFileDao().executeRaw("ALTER TABLE 'storage_file' ADD COLUMN local_path VARCHAR;")
                    TableUtils.createTable(connectionSource, ChatAnnouncement::class.java)
                    getUserDao().executeRaw("ALTER TABLE 'user' ADD COLUMN summary VARCHAR;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN server_id VARCHAR;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN forwarded_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_latest_chat_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN has_more_chat_to_load BOOLEAN;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_api BOOLEAN")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                3 -> {
                    // The version-2 list without local_path; chat_announcement and summary are
                    // still added here.
                    TableUtils.createTable(connectionSource, ChatAnnouncement::class.java)
                    getUserDao().executeRaw("ALTER TABLE 'user' ADD COLUMN summary VARCHAR;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN server_id VARCHAR;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN forwarded_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_latest_chat_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN has_more_chat_to_load BOOLEAN;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_api BOOLEAN")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                4 -> {
                    // Starts at message server_id; the table creation and summary column are not
                    // repeated.
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN server_id VARCHAR;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN forwarded_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_latest_chat_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN has_more_chat_to_load BOOLEAN;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_api BOOLEAN")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                5 -> {
                    // The version-4 list without message server_id.
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN forwarded_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_latest_chat_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN has_more_chat_to_load BOOLEAN;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_api BOOLEAN")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                6 -> {
                    // Starts at thread_latest_chat_from_user.
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_latest_chat_from_user VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN has_more_chat_to_load BOOLEAN;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_api BOOLEAN")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                7 -> {
                    // Starts at has_more_chat_to_load, which the UPDATE further down fills with 1.
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN has_more_chat_to_load BOOLEAN;")
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_api BOOLEAN")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                8 -> {
                    // Starts at from_api.
                    getCastDao().executeRaw("ALTER TABLE 'message' ADD from_api BOOLEAN")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                // Versions 9 to 11 share one list, as do 12 and 13 and also 14 and 15, because
                // their stored schemas are treated the same here.
                9, 10, 11 -> {
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN server_id VARCHAR;")
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                12, 13 -> {
                    // Leaves out the message_quote server_id column that the 9 to 11 group adds.
                    getMessageQuoteDao().executeRaw("ALTER TABLE 'message_quote' ADD COLUMN from_user_name VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN thread_last_loaded_chat_id VARCHAR;")
                    getConversationListDao().executeRaw("UPDATE 'conversation_list' SET has_more_chat_to_load = 1;")
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                14, 15 -> {
                    // Only the announcement's message_server_id and the draft column are added.
                    getChatAnnouncementDao().executeRaw("ALTER TABLE 'chat_announcement' ADD COLUMN message_server_id VARCHAR;")
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
                16 -> {
                    // Version 16 needs only the draft column.
                    getConversationListDao().executeRaw("ALTER TABLE 'conversation_list' ADD COLUMN message_draft VARCHAR;")
                }
            }
            // Files at version 20 or lower get these board columns and the message thumbnail
            // column. The column name is written exactly as it appears here.
            if (oldVer <= 20) {
                getBoardDao().executeRaw("ALTER TABLE 'board' ADD COLUMN sender_affiliation VARCHAR;")
                getBoardDao().executeRaw("ALTER TABLE 'board' ADD COLUMN plan VARCHAR;")
                getBoardDao().executeRaw("ALTER TABLE 'board' ADD COLUMN creator_name VARCHAR;")
                getBoardDao().executeRaw("ALTER TABLE 'board' ADD COLUMN description VARCHAR;")
                getCastDao().executeRaw("ALTER TABLE 'message' ADD COLUMN serverMediaThumbUri VARCHAR;")
            }
            // Runs after the ALTER statements, so a table first created here comes straight from
            // its model and is never altered in the same upgrade.
            onCreate(sqliteDatabase, connectionSource)
        } catch (e: SQLException) {
            // The exception is logged and rethrown, so SQLiteOpenHelper rolls back the upgrade and
            // keeps the old stored version; the next open runs the upgrade again.
            Timber.e( e, "Unable to upgrade database version $oldVer to new $newVer" )
            throw RuntimeException(e)
        }

    }

    /**
     * Lazily built; onUpgrade uses it for the message_quote server_id and from_user_name columns.
     */
    override fun getMessageQuoteDao(): MessageQuoteDao {
        if (messageQuoteDao == null) {
            try {
                messageQuoteDao = MessageQuoteDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return messageQuoteDao!!
    }

    /**
     * Lazily built; onUpgrade adds message_server_id through it for files at versions 1 to 15.
     */
    override fun getChatAnnouncementDao(): ChatAnnouncementDao {
        if (chatAnnouncementDao == null) {
            try {
                chatAnnouncementDao = ChatAnnouncementDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return chatAnnouncementDao!!
    }

    /**
     * Lazily builds the BoardMemberDao, kept in webClientKeyDao; getBoardMemberDao delegates here.
     */
    override fun getWebClientKeyDao(): BoardMemberDao {
        if (webClientKeyDao == null) {
            try {
                webClientKeyDao = BoardMemberDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
        return webClientKeyDao!!
    }

    /**
     * Lazily builds the ConversationThreadDao, whose statements in onUpgrade target
     * conversation_list; getConversationThreadDao delegates here.
     */
    override fun getConversationListDao(): ConversationThreadDao {
        if (conversationListDao == null) {
            try {
                conversationListDao = ConversationThreadDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
        return conversationListDao!!
    }

    /**
     * Lazily built and cached like the other getters.
     */
    override fun getTeamMemberDao(): TeamMemberDao {
        if (teamMemberDao == null) {
            try {
                teamMemberDao = TeamMemberDao(getConnectionSource())
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
        return teamMemberDao!!
    }

    /**
     * Same lazy pattern, but a construction failure is also sent to Timber before the stack trace
     * is printed.
     */
    override fun getTaskDao(): TaskDao {
        if (this.taskDao == null) {
            try {
                this.taskDao = TaskDao(getConnectionSource())
            } catch (e: SQLException) {
                Timber.e( e.message )
                e.printStackTrace()
            }

        }
        return taskDao!!
    }

    /**
     * Returns the single-thread executor that also backs getScheduler.
     */
    override fun getQueryExecutor(): Executor {
        return executor
    }

    /*
     * DaoProvider's own names for the DAOs above; each returns the same cached instance.
     */
    override fun getSettingDao(): SettingDao = getProjectPostingDao()

    /**
     * Delegates to getCastDao, so the MessageDao is cached in messageDao whichever name a caller
     * uses.
     */
    override fun getMessageDao(): MessageDao = getCastDao()

    /**
     * Delegates to getCastSubscriberDao and shares its cached instance.
     */
    override fun getTaskAttachmentDao(): TaskAttachmentDao = getCastSubscriberDao()

    /**
     * Delegates to getBotDao and shares its cached instance.
     */
    override fun getTaskChecklistDao(): TaskChecklistDao = getBotDao()

    /**
     * Delegates to getWebClientKeyDao and shares its cached instance.
     */
    override fun getBoardMemberDao(): BoardMemberDao = getWebClientKeyDao()

    /**
     * Delegates to getAppDao and shares its cached instance.
     */
    override fun getTaskAssigneeDao(): TaskAssigneeDao = getAppDao()

    /**
     * Delegates to getConversationListDao, the same DAO that onUpgrade uses for conversation_list.
     */
    override fun getConversationThreadDao(): ConversationThreadDao = getConversationListDao()
}
