/*
 * Shows the member list of the selected board, keeps it in step with bus events and runs
 * per-member admin actions. getボード resolves the board from the repository, and falls back to the
 * id stored by searchMembers. Every request takes its board id from getボード. searchMembers must run
 * first, because it stores that id and subscribes to member and board events that reload the
 * selected board and update the view. updateBoardProfile pages members in steps of pageSize using
 * page, which the view drives through getProgress and setProgress. setSilence, assignOwner and
 * removeMember show progress while a repository call runs and update the view on success.
 */
package me.galmevan.app.screen.board.admin

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.util.events.ReactiveLogger
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.BoardEvent
import me.galmevan.core.util.events2.BoardMemberEvent
import me.galmevan.core.util.events2.BoardMemberEvent.BoardMemberEventType
import timber.log.Timber
import java.sql.SQLException

class BoardMemberPresenter2(private val boardRepository: BoardRepository, private val userRepository: UserDao) : BasePresenter<BoardMemberView>(), BoardMemberPresenter {
    // Loads the board by its stored id when no board is selected yet.
    fun getボード(): Board {
        // If no board is selected and boardID is known, the stored board is loaded and inserted so
        // that getSelectedBoard returns it. When that still yields nothing, or an SQLException is
        // thrown, an empty Board() is returned instead. Each call goes to the repository again,
        // and several methods call this more than once.
        return try {
            var board = boardRepository.getSelectedBoard()
            if (board == null) {
                val storedBoard = boardID?.let { id -> boardRepository.findBoardById(id) }
                if (storedBoard != null) boardRepository.insertBoard(storedBoard)
                board = boardRepository.getSelectedBoard() ?: Board()
            }
            board
        } catch (e: SQLException) {
            e.printStackTrace()
            Board()
        }
    }

    /**
     * Set only by searchMembers; while it is null the fallback in getボード cannot load a board.
     */
    private var boardID: String? = null
    val pageSize: Int = 30
    /**
     * One-based page number, read and written through getページ and setページ.
     */
    private var page: Int = 1
    override var view: BoardMemberView? = super.view

    override fun currentMember(): BoardMember {
        // Builds a member for the cached user with the board's affiliation and status 1 when the
        // board is silenced, otherwise 0.
        return BoardMember(userRepository.getCachedUser()).apply {
            this.affiliation = getボード().affiliation
            status = if (getボード().isSilenced) 1 else 0
        }
    }

    override fun searchMembers(s: String?) {
        // The argument is kept as the board id used by the getボード fallback.
        boardID = s

        // Only member events for the current board get through. They are handled on the scheduler
        // from AndroidSchedulers.mainThread().
        val disposable = EventBus.consumerInstance().consumeBoardMemberEvent { currentEvent -> matchesBoardEvent(currentEvent) }
            .compose<BoardMemberEvent>(ReactiveLogger.debugOperator())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.handleBoardEvent(it) }, BusErrorLogger)
        addDisposable(disposable)

        // Board events pass only when their id equals the current board's id. Each match reloads
        // the selected board before refreshBoard, so the view reads the stored state after the
        // change.
        val disposable2 = EventBus.consumerInstance().consumeBoardEvent { e -> e.board.id == getボード().id }
            .compose<BoardEvent>(ReactiveLogger.debugOperator())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                boardRepository.reloadSelectedBoard()
                requireView().refreshBoard()
            }, ChangeErrorLogger)
        addDisposable(disposable2)
    }

    override fun updateBoardProfile(s: String?, s1: String?, b1: Boolean?) {
        // The page number picks the loading indicator: page 1 calls hideLoading and later pages
        // call showLoadingMore.
        if (page == 1) {
            requireView().hideLoading()
        } else {
            requireView().showLoadingMore()
        }
        // The `?: return` leaves without a request when the board has no id, and then no
        // page-loaded callback fires.
        addDisposable(
            boardRepository.fetchMembersByIds(s, getボード().id ?: return, s1, b1, pageSize, page)
                .toList()
                .map(MemberIdentity)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent{ users, error ->
                    if (page == 1) {
                        requireView().onFirstPageLoaded()
                    } else {
                        requireView().onNextPageLoaded()
                    }
                }
                .subscribe({
                    // MemberIdentity drops no items, so this compares the fetched count; e.g. 30
                    // of 30 keeps paging and 7 ends it.
                    if (it.size < pageSize) {
                        requireView().onLastPageReached()
                    }
                    requireView().showMembers(it)
                }, { error ->
                    RxHelper.errorConsumer(requireView()).accept(error)
                })
        )
    }

    override fun setSilence(s: String, z1: Boolean) {
        // Wraps the single user id in a list for the repository call.
        val arrayList = ArrayList<String>().apply { add(s) }
        addDisposable(
            boardRepository.fetchMembersByUserIds(getボード().id ?: return, arrayList, z1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .subscribe({
                    requireView().hideProgress()
                    // Only the first result is used, and the view is updated only when it is
                    // non-null.
                    val boardMember = it[0]
                    if (boardMember != null) {
                        requireView().updateMember(boardMember)
                    }
                }, RxHelper.errorConsumer(requireView()))
        )
    }

    override fun showBoard(board: Board) {
        boardRepository.insertBoard(board)
    }

    override fun assignOwner(b: BoardMember) {
        addDisposable(
            boardRepository.checkMembership(getボード().id ?: return, b.user!!.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .subscribe({
                    requireView().hideProgress()
                    // The affiliation is changed locally only after the call succeeds, and the
                    // view then receives the same object.
                    b.affiliation = "owner"
                    requireView().updateMember(b)
                    requireView().onOwnerAssigned()
                }, RxHelper.errorConsumer(requireView()))
        )
    }

    override fun removeMember(b: BoardMember) {
        addDisposable(
            boardRepository.requestBoardAction(getボード().id ?: return, b.user!!.id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .subscribe({
                    requireView().hideProgress()
                    requireView().onMemberRemoved(b)
                }, RxHelper.errorConsumer(requireView()))
        )
    }

    private fun handleBoardEvent(b: BoardMemberEvent) {
        // The reload runs for every event that passes the filter, including types the when
        // ignores.
        boardRepository.reloadSelectedBoard()
        when (b.type) {
            BoardMemberEventType.updateAssignAdmin, BoardMemberEventType.updateSilence -> requireView().updateMember(b.member)
            BoardMemberEventType.memberAdded -> {
                boardRepository.reloadSelectedBoard()
                requireView().onMemberAdded()
            }
            BoardMemberEventType.memberRemoved -> {
                boardRepository.reloadSelectedBoard()
                requireView().refreshBoard()
                requireView().onMemberRemoved(b.member)
            }
            else -> {}
        }
    }

    fun getページ(): Int {
        return page
    }

    fun setページ(i: Int) {
        this.page = i
    }

    private fun matchesBoardEvent(b: BoardMemberEvent): Boolean {
        // Keeps only events whose member belongs to the board currently returned by getボード.
        return b.member.boardID == getボード().id && b.member != null
    }

    /**
     * Both loggers only log. Under Rx rules an error still ends that bus subscription, so no
     * further events arrive until searchMembers subscribes again.
     */
    internal object ChangeErrorLogger : Consumer<Throwable> {
        override fun accept(value: Throwable) {
            Timber.e(value)
        }
    }

    internal object BusErrorLogger : Consumer<Throwable> {
        override fun accept(value: Throwable) {
            Timber.e(value)
        }
    }

    // In guest mode unverified users are labelled "Pasien" and verified users are shown by their title.
    internal object MemberIdentity : Function<List<BoardMember>, List<BoardMember>> {

        override fun apply(values: List<BoardMember>): List<BoardMember> {
            // The members are changed in place, and only in guest mode. An unverified user gets
            // title "Pasien" and keeps the name. A verified user's name becomes the title, or "-"
            // when the title is null.
            if (BuildFlavor.guestModeEnabled) {
                for (member in values) {
                    val user = member.user ?: continue

                    if (!user.isVerified) {
                        user.title = "Pasien"
                    } else {
                        user.name = user.title ?: "-"
                    }
                }
            }
            return values
        }
    }

    /**
     * Delegates to getボード, so it gets the same fallback to a stored or empty board.
     */
    override fun currentBoardInfo(): Board = getボード()

    override fun getProgress(): Int = getページ()

    override fun setProgress(progress: Int) = setページ(progress)

    companion object
}
