package me.galmevan.core.database.model

/**
 * Class to wrap a user and make it selectable
 *
 */
data class SelectableUser
/**
 * Construct a new selectable user
 *
 * @param user User to wrap
 * @param selected default selection state
 */
(val user: User,
 /**
  * @return if this object is selected
  */
 var selected: Boolean) : TeamEntity {

    /**
     * @return the name of this object
     */
    override val entityName: String
        get() = user.name ?: ""

    /**
     * @return the type of this object
     */
    override val type: Int
        get() = 0
}
