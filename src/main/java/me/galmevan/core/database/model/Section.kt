package me.galmevan.core.database.model

/**
 * Always reports type 0 and the name passed in.
 */
class Section(private val sectionName: String) : TeamEntity {

    /**
     * @return The name of the section this object represents
     */
    override val entityName: String
        get() = sectionName

    /**
     * @return The type of this entity
     */
    override val type: Int
        get() = 0
}
