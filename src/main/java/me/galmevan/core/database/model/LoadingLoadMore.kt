/*
 * Placeholder TeamEntity whose type defaults to 1000 and whose entityName is one constant shared
 * by every instance; equality compares only dataType.
 */
package me.galmevan.core.database.model

data class LoadingLoadMore(val dataType: Int = TYPE_LOAD_MORE) : TeamEntity {

    override val type: Int
        get() = dataType
    override val entityName: String
        get() = ENTITY_NAME

    companion object {
        const val ENTITY_NAME = "ENTITY_NAME_LoadingLoadMore"
        /**
         * Type for loading more check
         */
        const val TYPE_LOAD_MORE = 1000
    }
}
