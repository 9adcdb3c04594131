/*
 * ORMLite data access for TeamMember rows, filtered through a join to User rows. Callers pass in a
 * User QueryBuilder, which each query method resets and then fills with its own user conditions.
 * The member side is split by role: rows with role "invited" are invitations, and all other rows
 * are members.
 */
package me.galmevan.core.database.dao

import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.support.ConnectionSource
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.database.model.User

class TeamMemberDao(source: ConnectionSource) : BaseDaoImpl<TeamMember, String>(source, TeamMember::class.java) {

    fun saveMember(member: TeamMember) {
        createOrUpdate(member)
    }

    fun deleteMember(id: String) {
        deleteById(id)
    }

    fun getVisibleMembers(userBuilder: QueryBuilder<User, String>): List<TeamMember> {
        // The reset drops any state an earlier call left on the caller's shared builder. This is
        // needed before its conditions are rebuilt.
        userBuilder.reset()
        // Visible means not blocked and not the user's own profile. getNonBlockedMembers differs
        // only by keeping the own profile.
        userBuilder.where().eq("is_blocked", false).and().not().eq("own_profile", true)
        val memberBuilder = queryBuilder()
        memberBuilder.where().not().eq("role", "invited")
        // The join ties each member to its User row, and the user conditions are ANDed with the
        // role filter. Members with no matching user are left out.
        memberBuilder.join(userBuilder)
        return query(memberBuilder.prepare())
    }

    fun deleteInvitedMembers() {
        val deleteBuilder = deleteBuilder()
        deleteBuilder.where().eq("role", "invited")
        // Removes every invited row, without looking at the users they belong to.
        deleteBuilder.delete()
    }

    fun getNonBlockedMembers(userBuilder: QueryBuilder<User, String>): List<TeamMember> {
        userBuilder.reset()
        userBuilder.where().eq("is_blocked", false)
        val memberBuilder = queryBuilder()
        memberBuilder.where().not().eq("role", "invited")
        memberBuilder.join(userBuilder)
        return query(memberBuilder.prepare())
    }

    fun getInvitedMembers(userBuilder: QueryBuilder<User, String>): List<TeamMember> {
        userBuilder.reset()
        userBuilder.where().eq("is_blocked", false)
        val memberBuilder = queryBuilder()
        memberBuilder.where().eq("role", "invited")
        memberBuilder.join(userBuilder)
        return query(memberBuilder.prepare())
    }

    fun searchInvitedMembers(userBuilder: QueryBuilder<User, String>, query: String): List<TeamMember> {
        userBuilder.reset()
        // A second where() call would replace the first, so both conditions share one Where
        val userWhere = userBuilder.where()
        // Name matching works like message search. For example, "an" matches "Anna" and "Jo Ann"
        // but not "Dan".
        userWhere.and(userWhere.eq("is_blocked", false), userWhere.like("name", "$query%").or().like("name", "% $query%"))
        val memberBuilder = queryBuilder()
        memberBuilder.where().eq("role", "invited")
        memberBuilder.join(userBuilder)
        return query(memberBuilder.prepare())
    }

    fun getMember(id: String): TeamMember? {
        // Returns null when no member has this id.
        return queryForFirst(queryBuilder().where().eq("_id", id).prepare())
    }

    fun updateMemberColumn(id: String, key: String, value: Any?): Int {
        // Returns the count of rows updated.
        val builder = updateBuilder().updateColumnValue(key, value)
        builder.where().idEq(id)
        return builder.update()
    }
}
