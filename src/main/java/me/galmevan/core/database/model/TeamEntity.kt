package me.galmevan.core.database.model

/**
 * Lets members and other entities share one list. getType tells them apart, and TeamMember returns
 * 0.
 */
interface TeamEntity {
    fun getEntityName(): String
    fun getType(): Int
}
