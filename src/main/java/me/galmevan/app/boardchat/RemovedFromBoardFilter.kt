package me.galmevan.app.boardchat

import me.galmevan.core.util.events2.BoardEvent
import me.galmevan.core.util.events2.BoardEvent.BoardEventType

/**
 * Passes only the events that remove the user from the board
 */
object RemovedFromBoardFilter : (BoardEvent) -> Boolean {
    /**
     * True only for updateRemovedFromBoard; used by the bus listener that attachView adds.
     */
    override fun invoke(boardEvent: BoardEvent): Boolean {
        return boardEvent.type == BoardEventType.updateRemovedFromBoard
    }
}
