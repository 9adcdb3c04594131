/*
 * Records a user's membership in a project in the project_member table, with the user stored as a
 * foreign key that ORMLite refreshes on load. ORMLite uses the no-arg constructor, while the
 * two-argument one derives the row id from the user and project ids.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import timber.log.Timber
import me.galmevan.core.util.StringUtils

@DatabaseTable(tableName = ProjectMember.TABLE_NAME)
class ProjectMember {
    companion object {
        const val TABLE_NAME = "project_member"
        const val PROJECT_ID = "project_id"
        const val USER = "user"
    }

    @DatabaseField(id = true, columnName = "_id") var id: String? = null
    @DatabaseField(columnName = ProjectMember.PROJECT_ID) var projectId: String? = null
    @DatabaseField(columnName = ProjectMember.USER, foreign = true, foreignAutoRefresh = true) var user: User? = null

    constructor() {

    }

    constructor(projectId: String, user: User) : this() {
        // Joins StringUtils.secondHalf of the user id and StringUtils.firstHalf of the project id,
        // both split at "-", with a hyphen.
        id = String.format("%s-%s", StringUtils.secondHalf(user.id, "-"),
                StringUtils.firstHalf(projectId, "-"))
        this.projectId = projectId
        this.user = user
    }

    /**
     * Compares only the users' ids, so projectId plays no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        Timber.d("")
        return user!!.id == (other as ProjectMember).user!!.id
    }
}
