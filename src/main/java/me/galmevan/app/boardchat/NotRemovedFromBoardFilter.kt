package me.galmevan.app.boardchat

import me.galmevan.core.util.events2.BoardEvent
import me.galmevan.core.util.events2.BoardEvent.BoardEventType

/**
 * Passes every event except the removal of the user from the board
 */
object NotRemovedFromBoardFilter : (BoardEvent) -> Boolean {
    /**
     * Exact negation of RemovedFromBoardFilter, so the two bus listeners never both handle one
     * event.
     */
    override fun invoke(boardEvent: BoardEvent): Boolean {
        return boardEvent.type != BoardEventType.updateRemovedFromBoard
    }
}
