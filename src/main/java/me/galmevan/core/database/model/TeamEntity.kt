/*
 * Shared shape for team listings: a display name and an integer kind.
 */
package me.galmevan.core.database.model

interface TeamEntity {
    val entityName: String
    val type: Int
}
