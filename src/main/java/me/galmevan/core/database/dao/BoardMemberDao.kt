/*
 * ORMLite data access for BoardMember rows keyed by a String id. It looks up a member by board and
 * user, lists a board's active members, deletes a whole board's membership, and writes single
 * columns by id. Each method builds and runs its own query.
 */
package me.galmevan.core.database.dao

import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import me.galmevan.core.database.model.BoardMember

class BoardMemberDao(connectionSource: ConnectionSource) :
    BaseDaoImpl<BoardMember, String>(connectionSource, BoardMember::class.java) {

    fun findMember(user: String, boardId: String): BoardMember? {
        // The lookup runs inside ORMLite batch mode. It returns the first row matching both board
        // and user, or null when there is none.
        return callBatchTasks<BoardMember> {
            queryBuilder().where().eq("board_id", boardId).and().eq("user", user).queryForFirst()
        }
    }

    fun updateMember(member: BoardMember) {
        update(member)
    }

    fun getActiveMembers(boardId: String): List<BoardMember> {
        // Excludes status 2. Rows with a NULL status are dropped as well, since NOT (NULL = 2) is
        // not true in SQL.
        return queryBuilder().where().eq("board_id", boardId).and().not().eq("status", 2).query()
    }

    fun deleteMembersByBoard(boardId: String): Int {
        val deleteBuilder = deleteBuilder()
        deleteBuilder.where().eq("board_id", boardId)
        return delete(deleteBuilder.prepare())
    }

    fun saveMember(member: BoardMember) {
        createOrUpdate(member)
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has this id.
     */
    fun updateMemberColumn(id: String, key: String, value: Any?): Int {
        val updateBuilder = updateBuilder().updateColumnValue(key, value)
        updateBuilder.where().idEq(id)
        return updateBuilder.update()
    }
}
