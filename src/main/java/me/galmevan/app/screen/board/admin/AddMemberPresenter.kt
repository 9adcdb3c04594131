/*
 * Loads pages of users who are not yet members of the selected board, filtered by a search string,
 * and records member additions on that board. updateBoardName asks the repository for one page and
 * remembers the raw page size. It then drops members without a user, renames "Pasien" users
 * through UserNameMapper and hands the users to the view on the main thread. The view reads and
 * sets page through getProgress and setProgress, and page picks both the requested page and the
 * loading indicator. After setTags succeeds, the board's member count is raised, saved and posted
 * on the event bus.
 */
package me.galmevan.app.screen.board.admin

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.BoardMember
import me.galmevan.core.database.model.User
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.BoardEvent

class AddMemberPresenter(teamMemberRepository: TeamMemberRepository, private val boardRepository: BoardRepository) : BasePresenter<BoardInfoView>(), BoardInfoPresenter {
    /**
     * One-based page number; updateBoardName never advances it, so the caller sets the next page
     * through setProgress.
     */
    var page: Int = 1
    override fun getProgress(): Int = page
    override fun setProgress(progress: Int) {
        page = progress
    }
    val pageSize: Int = 30
 
    override var view: BoardInfoView? = super.view

    override fun updateBoardName(s: String) {
        if (page == 1) {
            requireView().showLoading()
        } else {
            requireView().showLoadingMore()
        }
        // Captured before null users are filtered out, so the last-page check sees the
        // repository's page size; e.g. 30 rows with 2 null users show 28 users but do not end
        // paging.
        var rawCount = 0
        addDisposable(
            boardRepository.getNonBoardMembers(currentBoard().id, pageSize, page, s)
                .doOnSuccess { members -> rawCount = members.size }
                .toFlowable()
                .flatMapIterable(MemberListIdentity)
                .filter { member -> member.user != null }
                .map(UserNameMapper)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnEvent { users, error ->
                    if (page == 1) {
                        // doOnEvent fires on success and on error alike, so the page-loaded
                        // callback always runs before showUsers or the error consumer.
                        requireView().onFirstPageLoaded()
                    } else {
                        requireView().onNextPageLoaded()
                    }
                }
                .subscribe({ users ->
                    if (rawCount < pageSize) {
                        // A short page means no more pages exist; e.g. 12 raw rows is fewer than
                        // 30.
                        requireView().onLastPageReached()
                    }
                    requireView().showUsers(users)
                }, { error ->
                    RxHelper.errorConsumer(requireView()).accept(error)
                }))
    }
 
    override fun currentBoard(): Board {
        // Requires a selected board; the !! throws when the repository has none.
        return boardRepository.getSelectedBoard()!!
    }

    override fun setTags(b: ArrayList<String>) {
        val id = currentBoard().id
        addDisposable(
            boardRepository.updateMemberField(b, id)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(requireView(), true, false))
                .subscribe({ boardMember ->
                    requireView().hideProgress()
                    requireView().onMembersAdded()
                    // The board is re-read, its count raised by the number of entries in b (e.g.
                    // 40 plus 3 gives 43), and saved before the event is posted.
                    val board = currentBoard()
                    board.membersCount += b.size
                    boardRepository.insertBoard(board)
                    EventBus.producerInstance().post(BoardEvent.BoardEventType.updateMemberCount, board)
                }, { error ->
                    RxHelper.errorConsumer(requireView()).accept(error)
                }))
    }

    /**
     * Returns the list unchanged so flatMapIterable can emit each member on its own.
     */
    internal object MemberListIdentity : Function<List<BoardMember>, List<BoardMember>> {

        override fun apply(values: List<BoardMember>): List<BoardMember> {
            return values
        }
    }

    // Users whose name starts with "Pasien" are shown by their title instead.
    internal object UserNameMapper : Function<BoardMember, User> {

        override fun apply(value: BoardMember): User? {
            val user = value.user
            if (user != null) {
                // The length check keeps substring(0,6) from throwing on short names; a null name
                // counts as empty and is left alone. For example, name "Pasien 01" with title
                // "Ward A" becomes name "Ward A" and title "Pasien", and a missing title gives
                // name "-".
                if ((user.name ?: "").length >= 6) {
                    if (user.name!!.substring(0,6).trim() == "Pasien") {
                        user.name = user.title ?: "-"
                        user.title = "Pasien"
                    }
                }
            }
            // Returns the same User object, changed in place; it is null only for a member without
            // a user, and the filter upstream removes those.
            return user
        }
    }
}
