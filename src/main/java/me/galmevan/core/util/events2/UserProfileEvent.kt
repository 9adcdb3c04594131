/*
 * Signals an updateProfile change; the User argument is a plain constructor parameter and is not
 * kept as a property.
 */
package me.galmevan.core.util.events2

import me.galmevan.core.database.model.User

class UserProfileEvent(val type: UserProfileEventType, user: User) {
    enum class UserProfileEventType {
        updateProfile,
    }
}
