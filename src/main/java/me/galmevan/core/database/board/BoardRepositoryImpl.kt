/*
 * Bridges board-related server calls to local ORMLite storage. Most methods send a request through
 * the API service on the io scheduler, map the response with ModelMapper, and write boards,
 * members, conversation threads or announcements to their DAOs before emitting the result.
 * Team-scoped requests read TEAM_ID from the session manager on every call, while the database
 * helper is opened once, for the USER_ID present at construction. A selected board is held in
 * memory: insertBoard sets it, clearCache clears it and clearBoards reloads it from storage.
 * Member lookups by user and board id decide whether server results insert new member rows or
 * update existing ones.
 */
package me.galmevan.core.database.board

import android.content.Context
import android.util.Pair
import app.network.di.ApiService
import com.j256.ormlite.dao.Dao
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Scheduler
import java.util.concurrent.Executor
import io.reactivex.Single
import java.io.File
import java.sql.SQLException
import java.util.concurrent.Callable
import timber.log.Timber
import me.galmevan.core.database.DaoProvider
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.dao.BoardDao
import me.galmevan.core.database.dao.BoardMemberDao
import me.galmevan.core.database.dao.ChatAnnouncementDao
import me.galmevan.core.database.dao.ConversationThreadDao
import me.galmevan.core.database.dao.UserDao
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.ChatAnnouncement
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.BoardResponse
import me.galmevan.core.util.DateUtils2 as DateUtils
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.BoardEvent

class BoardRepositoryImpl(context: Context, private val apiHelper: ApiService, private val preferences: UserSessionManager) : BoardRepository, Dao.DaoObserver {

    private val dbHelper: DaoProvider
    private val boardDao: BoardDao
    private val memberDao: BoardMemberDao
    private val userDao: UserDao
    private val announcementDao: ChatAnnouncementDao
    private val threadDao: ConversationThreadDao
    /**
     * Only the keys are used, and onChange notifies each of them. While the map is null, onChange
     * does nothing.
     */
    private var listeners: MutableMap<BoardChangeListener, Any>? = null

    /**
     * Kept in memory only, so a new instance starts with no selected board.
     */
    private var currentBoard: Board? = null

    init {
        // The database is chosen by the USER_ID read here, so this instance keeps using that
        // user's database even if the session value changes later.
        dbHelper = DatabaseHelperImpl.getInstance(context, preferences.getScopedString("USER_ID"))
        boardDao = dbHelper.getBoardDao()
        memberDao = dbHelper.getWebClientKeyDao()
        userDao = dbHelper.getUserDao()
        announcementDao = dbHelper.getChatAnnouncementDao()
        threadDao = dbHelper.getConversationListDao()
    }

    /**
     * Drops only the in-memory selected board. Stored rows are left as they are.
     */
    override fun clearCache() {
        insertBoard(null)
    }

    /**
     * The mapped board is written through boardDao.save before it is emitted, whereas mergeBoard
     * elsewhere uses insertIfAbsent.
     */
    override fun fetchBoard(boardId: String): Single<Board> {
        return apiHelper.getBoardById(preferences.getScopedString("TEAM_ID"), boardId)
                .subscribeOn(Schedulers.io())
                .map { ModelMapper.mapBoardWithMembership(it) }
                .map { cacheBoard(it) }

    }

    fun cacheBoard(board: Board) :Board{
        boardDao.save(board)
        return board
    }

    override fun sendBoardDelete(boardId: String): Single<BaseResponse> {
        return apiHelper.deleteBoard(boardId, preferences.getScopedString("TEAM_ID"))
                .subscribeOn(Schedulers.io())
    }

    /**
     * Emits only the link field of the board-link response.
     */
    override fun fetchBoardName(boardId: String): Single<String> {
        return apiHelper.getBoardLink(preferences.getScopedString("TEAM_ID"), boardId)
                .subscribeOn(Schedulers.io())
                .map { it.link }
    }

    override fun fetchBoardAvatar(boardId: String): Single<String> {
        // Calls revokeBoardLink first and, once that succeeds, requests the link again through
        // fetchBoardName, so the emitted string is the link read after the revoke call.
        return apiHelper.revokeBoardLink(preferences.getScopedString("TEAM_ID"), boardId)
                .subscribeOn(Schedulers.io())
                .flatMap { fetchBoardName(boardId) }
    }

    override fun createBoard(users: List<User>, name: String, description: String, category: String, isPublic: Boolean, avatarFile: File?, coverFile: File?): Single<Board> {
        return apiHelper.createBoard(name, description, category, isPublic, avatarFile, coverFile,preferences.getScopedString("TEAM_ID"))
                .subscribeOn(Schedulers.io())
                .map { response -> response.board!!.apply {
                    response.board = this
                } }
                .map { ModelMapper.mapBoard(it) }
                .map {
                    // mergeBoard stores the board through insertIfAbsent, and the same object is
                    // passed on downstream.
                    mergeBoard(it)
                    it
                }
                .doOnSuccess {
                    // Each given user is saved as a member of the new board, so three users give
                    // three saveMember calls. If the returned board has a null id, no members are
                    // written.
                    for (user in users) {
                        val id = it.id
                        if (id != null) {
                            memberDao.saveMember(BoardMember(id, user))
                        }
                    }
                }
    }

    override fun checkMembership(boardId: String, userId: String): Single<Boolean> {
        // Success of assignAdmin always maps to true, and a request error reaches the subscriber
        // as the Single's error.
        return apiHelper.assignAdmin(boardId, userId, preferences.getScopedString("TEAM_ID"))
                .subscribeOn(Schedulers.io())
                .map { true }
                .doOnSuccess {
                    // The local change happens only when a stored member with a non-null id
                    // exists. Its affiliation column is then set to owner.
                    val member = findMember(userId, boardId)
                    if (member != null)
                        member.id?.let { id -> updateMemberColumn(id, "affiliation", "owner") }
                }
    }

    override fun fetchBoardDetail(link: String): Single<BoardResponse>{
        return apiHelper.checkBoardByLink(link).subscribeOn(Schedulers.io())
    }

    override fun fetchBoardThread(boardId: String): Single<ConversationThread> {
        return apiHelper.joinPublicBoard(preferences.getScopedString("TEAM_ID"), boardId)
                .subscribeOn(Schedulers.io())
                .map {
                    // Joining creates a local conversation thread with type 2 and the current time
                    // converted by DateUtils.toUtcMillis. A missing board name becomes an empty
                    // string.
                    val thread = ConversationThread(it.boardID, it.boardName ?: "", 2, DateUtils.toUtcMillis(System.currentTimeMillis()))
                    threadDao.createThreadIfNotExists(thread)
                    thread
                }
    }

    override fun fetchThread(link: String): Single<ConversationThread> {
        return apiHelper.joinBoardByLink(link)
                .subscribeOn(Schedulers.io())
                .map {
                    // Builds the same thread as fetchBoardThread, but the board is joined through
                    // a link instead of a team and board id.
                    val thread = ConversationThread(it.boardID, it.boardName ?: "", 2, DateUtils.toUtcMillis(System.currentTimeMillis()))
                    threadDao.createThreadIfNotExists(thread)
                    thread
                }
    }

    override fun insertBoard(board: Board?) {
        currentBoard = board
    }

    override fun saveAnnouncement(announcement: ChatAnnouncement) {
        announcementDao.save(announcement)
    }

    override fun removeBoardLocal(boardId: String) {
        // Passes the board id to announcementDao.removeById, the same call that sendJoinRequest
        // makes with an announcement id.
        announcementDao.removeById(boardId)
    }

    override fun removeMember(boardId: String, userId: String): Single<BaseResponse> {
        return apiHelper.updateBoardSen(boardId, userId)
                .subscribeOn(Schedulers.io())
    }

    override fun linkThread(thread: ConversationThread) {
        // Both deletes are keyed on the thread id. threadId must be non-null, or the member delete
        // throws.
        boardDao.removeById(thread.threadId)
        memberDao.deleteMembersByBoard(thread.threadId!!)
    }

    /**
     * Each emitted member is also written to storage as a side effect of the mapping, except the
     * current user.
     */
    override fun observeMembers(query: String, boardId: String, filter: String?, isSilenced: Boolean, limit: Int, offset: Int): Flowable<BoardMember> {
        return apiHelper.getMembers(query, boardId, preferences.getScopedString("TEAM_ID"), filter, isSilenced, limit, offset)
                .subscribeOn(Schedulers.io())
                .map { it.data }
                .flatMapIterable { it }
                .map {
                    var member: BoardMember? = null
                    // The current user is not stored as a member
                    if (it.user?.userID != preferences.getScopedString("USER_ID")) {
                        val userID = it.user?.userID
                        if (userID != null) {
                            member = findMember(userID, boardId)
                        }

                        // With no stored row, addMember stores the user, any inviter and the
                        // member itself.
                        if (member == null) {
                            addMember(ModelMapper.mapBoardMember(it, boardId))
                        } else {
                            // With an existing row, the mapped member takes the stored id so that
                            // updateMember targets that row.
                            memberDao.updateMember(ModelMapper.mapBoardMember(it, boardId).apply { id = member.id })
                            ModelMapper.mapBoardMember(it, boardId)
                        }
                    }
                    // The value of the if block is discarded. Every item, the current user
                    // included, is emitted as a freshly mapped member.
                    ModelMapper.mapBoardMember(it, boardId)

                }

    }

    override fun observeAnnouncements(boardId: String, page: Int): Flowable<ChatAnnouncement> {
        return apiHelper.getBoardAnnouncements(boardId, page)
                .subscribeOn(Schedulers.io())
                .map {
                    // Runs once per response, before any item is saved, so the board's stored
                    // announcements are replaced by the items of this page.
                    announcementDao.deleteByBoardId(boardId)
                    it.data
                }
                .flatMapIterable { it }
                .map {
                    val chatAnnouncement = ModelMapper.mapChatAnnouncement(it)
                    // Tags each announcement with the board id so it is stored under that board.
                    chatAnnouncement.threadID = boardId
                    announcementDao.save(chatAnnouncement)
                    chatAnnouncement
                }
    }

    override fun getScheduler(): Scheduler {
        // This is the DAO scheduler from the database helper. searchBoards, fetchAllMembers and
        // sendJoinRequest subscribe on it.
        return dbHelper.getScheduler()
    }

    override fun getExecutor(): Executor {
        return dbHelper.getQueryExecutor()
    }

    /**
     * Callback used by onChange to tell registered listeners that stored data changed.
     */
    interface BoardChangeListener {
        fun notifyChange()
    }

    override fun fetchBoards(offset: Int, limit: Int, query: String): Single<List<Board>> {
        return apiHelper.getBoards(preferences.getScopedString("TEAM_ID"), offset, limit, query)
                .subscribeOn(Schedulers.io())
                .map { it.data }
                .flatMapIterable { it }
                .map {
                    // Thread creation is skipped when the item or its board id is null. Mapping
                    // and merging still run for that item.
                    if(it?.boardResponse?.boardID != null){
                        val thread = ConversationThread(it.boardResponse!!.boardID, it.boardResponse!!.boardName ?: "", 2, DateUtils.toUtcMillis(System.currentTimeMillis()))
                        threadDao.createThreadIfNotExists(thread)
                    }
                    val mapBoardWithMembership = ModelMapper.mapBoardWithMembership(it)
                    mergeBoard(mapBoardWithMembership)
                    mapBoardWithMembership
                }.toList()
    }

    /**
     * Unlike fetchBoards, this subscribes on the database scheduler and creates no conversation
     * threads. Each result is still merged into storage.
     */
    override fun searchBoards(offset: Int, limit: Int, query: String): Single<List<Board>> {
        return apiHelper.getPublicBoards(preferences.getScopedString("TEAM_ID"), offset, limit, query)
                .subscribeOn(getScheduler())
                .map { it.data }
                .flatMapIterable { it }
                .map {
                    it.boardResponse
                    val mapBoardWithMembership = ModelMapper.mapBoardWithMembership(it)
                    mergeBoard(mapBoardWithMembership)
                    mapBoardWithMembership
                }.toList()
    }
    override fun getSelectedBoard(): Board? {
        return currentBoard
    }

    /**
     * Returned members are mapped but not stored.
     */
    override fun fetchMembers(boardId: String, offset: Int, limit: Int, query: String): Single<List<BoardMember>> {
        return apiHelper.getNonBoardMembers(boardId, offset, limit, query)
                .subscribeOn(Schedulers.io())
                .map { it.data }
                .flatMapIterable { it }
                .map { ModelMapper.mapBoardMember(it, boardId) }
                .toList()
    }

    override fun fetchAllMembers(boardId: String): Single<List<BoardMember>> {
        // Reads the stored board and its active members on the database scheduler, then decides
        // where to load from on io. A board missing from storage makes it!! throw, which fails the
        // Single.
        return Single.fromCallable(Callable { this.findBoardById(boardId) })
                .map { Pair.create(it!!.membersCount, getLocalMembers(boardId)) }
                .subscribeOn(getScheduler())
                .observeOn(Schedulers.io())
                .flatMap {
                    // Local members are complete when they cover everyone except the current user
                    if (it.second != null &&
                            (it.second).isNotEmpty() && it.second?.size == (it.first - 1)) {
                        // For example, membersCount 6 with 5 local members takes this branch.
                        // Counts of 6 and 3, or an empty local list, go to the server instead.
                        Timber.e("load it observe on other thread %d -- %d", it.first, it.second?.size)
                        Single.just(it.second)
                    } else {
                        Timber.e("LOAD MEMBER FROM SERVER BY THIS METHOD ONLY HAPPENS ONCE")
                        // Loads one server page of up to 1000 members starting at offset 1.
                        // observeMembers stores them, and members whose user id equals USER_ID are
                        // dropped.
                        observeMembers("", boardId, null, false, 1000, 1)
                                .filter { it.user?.id != preferences.getScopedString("USER_ID") }
                                .toList()
                    }
                }
    }

    override fun findBoardById(boardId: String): Board? {
        return boardDao.findById(boardId)
    }

    override fun mergeBoard(board: Board) : Board {
        // Returns the argument itself rather than any row read back from storage.
        boardDao.insertIfAbsent(board)
        return board
    }

    fun getLocalMembers(boardId: String): List<BoardMember> {
        return memberDao.getActiveMembers(boardId)
    }

    override fun addMember(member: BoardMember): BoardMember {
        val inviter = member.inviter
        // The inviter is stored only when it differs from the current user. The member's user is
        // stored whenever present, and then the member row is saved.
        if (inviter != null && preferences.getScopedString("USER_ID") != inviter.id) {
            userDao.addUserIfMissing(inviter)
        }
        val user = member.user
        if (user != null) {
            userDao.addUserIfMissing(user)
        }
        memberDao.saveMember(member)
        return member
    }

    override fun fetchMembersByUserIds(userIds: ArrayList<String>, boardId: String): Single<List<BoardMember>> {
        // Adds the users on the server. The returned members are mapped but not written locally.
        return apiHelper.addMembers(boardId, userIds, preferences.getScopedString("TEAM_ID"))
                .subscribeOn(Schedulers.io())
                .map { it.data }
                .flatMapIterable { it }
                .map { ModelMapper.mapBoardMember(it, boardId) }
                .toList()
    }

    override fun updateMemberColumn(memberId: String, column: String?, value: Any) {
        // column must be non-null, because a null column throws here.
        memberDao.updateMemberColumn(memberId, column!!, value)
    }

    override fun fetchMembersByIds(boardId: String, userIds: ArrayList<String>, isSilenced: Boolean): Single<List<BoardMember>> {
        return apiHelper.setSilenceMembers(boardId, userIds, isSilenced, preferences.getScopedString("TEAM_ID"))
                .subscribeOn(Schedulers.io())
                .map { it.data }
                .flatMapIterable { it }
                .map {
                    var member: BoardMember? = null
                    val userID = it.user?.userID
                    if (userID != null) {
                        member = findMember(userID, boardId)
                    }

                    // Status 1 marks silenced and 0 not silenced. It is written both to the stored
                    // row and to the emitted object. Users with no local row are emitted as mapped
                    // from the response.
                    if (isSilenced) {
                        member?.id?.let { id -> updateMemberColumn(id, "status", 1) }
                        member?.status = 1

                    } else {
                        member?.id?.let { id -> updateMemberColumn(id, "status", 0) }
                        member?.status = 0
                    }
                    // For example, with isSilenced true and no local row, the emitted object is
                    // the mapped member with status SILENCED.
                    member ?: ModelMapper.mapBoardMember(it, boardId).apply { status = if (isSilenced) BoardMember.SILENCED else BoardMember.NORMAL }
                }
                .toList()
    }

    override fun updateMemberField(boardId: String, column: String?, value: Any): Int {
        // Writes a column of the board row through boardDao.updateField and returns whatever that
        // call returns.
        return boardDao.updateField(boardId, column, value)
    }

    override fun setMemberRole(boardId: String, membersCount: Int) {
        // The board is loaded before the column update, so its in-memory membersCount is set by
        // hand. The event is posted only when the board exists.
        val board = boardDao.findById(boardId)
        boardDao.updateField(boardId, "members_count", membersCount)
        board?.membersCount = membersCount
        board?.let {
            EventBus.getInstance().post(BoardEvent.BoardEventType.updateMemberCount, it)
        }
    }

    override fun postAnnouncement(threadId: String, type: Int, title: String, content: String, image: String, link: String?): Single<ChatAnnouncement> {
        // The author id sent to the server is the USER_ID from the session. The created
        // announcement is stored under threadId.
        return apiHelper.createBoardAnnouncement(threadId, type, title, content, preferences.getScopedString("USER_ID"), image, link)
                .subscribeOn(Schedulers.io())
                .map {
                    val announcement = ModelMapper.mapChatAnnouncement(it)
                    announcement.threadID = threadId
                    announcementDao.save(announcement)
                    announcement
                }
    }

    override fun clearBoards() {
        // Refreshes the selected board object, then reads it again by id and reselects it. With no
        // selected id, the selection becomes null.
        boardDao.refresh(getSelectedBoard())
        val board = getSelectedBoard()?.id?.let { findBoardById(it) }
        insertBoard(board)
    }

    override fun findMember(userId: String, boardId: String): BoardMember? {
        return memberDao.findMember(userId, boardId)
    }

    override fun sendLeaveRequest(boardId: String): Single<BaseResponse> {
        return apiHelper.leaveBoard(boardId, preferences.getScopedString("TEAM_ID"))
                .subscribeOn(Schedulers.io())
    }

    override fun sendJoinRequest(boardId: String, announcementId: String): Single<BaseResponse> {
        // Deletes the announcement on the server, then removes the stored row on the database
        // scheduler and passes the server response through unchanged.
        return apiHelper.deleteBoardAnnouncement(boardId, announcementId)
                .subscribeOn(Schedulers.io())
                .flatMap { response ->
                    Single.fromCallable(Callable {
                        announcementDao.removeById(announcementId)
                        response
                    }).subscribeOn(getScheduler())
                }
    }

    override fun markMember(userId: String, boardId: String) {
        // An SQLException from the lookup or the delete is printed and swallowed, so callers see
        // no failure.
        try {
            val member = memberDao.findMember(userId, boardId)
            memberDao.delete(member)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun requestBoardAction(boardId: String, userId: String): Single<BaseResponse> {
        // After the server removes the member, the matching local row is deleted inside
        // doOnSuccess.
        return apiHelper.removeMember(boardId, userId, preferences.getScopedString("TEAM_ID"))
                .subscribeOn(Schedulers.io())
                .doOnSuccess {
                    val member = findMember(userId, boardId)
                    memberDao.delete(member)

                }
    }

    override fun onChange() {
        // Called as the Dao.DaoObserver. Each listener key receives notifyChange.
        if (listeners != null) {
            for (listener in listeners!!.keys) {
                listener.notifyChange()
            }
        }
    }


    /**
     * Sends the timer in milliseconds together with the TEAM_ID. Nothing is stored locally.
     */
    override fun setSelfDestroyTimer(boardId: String, timerMillis: Long): Single<BaseResponse> =
            apiHelper.setSelfDestroyTimer(boardId, timerMillis, preferences.getScopedString("TEAM_ID"))
                    .subscribeOn(Schedulers.io())
}
