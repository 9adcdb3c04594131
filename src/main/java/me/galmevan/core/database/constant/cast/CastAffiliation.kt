package me.galmevan.core.database.constant.cast

/**
 * Cast.affiliation / CastSubscriber.affiliation codes: the values CastRepositoryImpl maps the
 * server's roles onto (ADMIN_AFFILIATION, SUBSCRIBER_AFFILIATION, NONE_AFFILIATION there).
 */
object CastAffiliation {
    const val ADMIN = 0
    const val SUBSCRIBER = 1
    const val NONE = 2
    const val noneAffiliation = NONE

    /**
     * The affiliation sent to the server to take a subscriber out of the cast: a role that is
     * neither "admin" nor "subscriber", which reads back as none.
     */
    fun unsubscribeTag() = "none"

    /**
     * The code a subscriber has locally once unsubscribed.
     */
    fun unsubscribedAffiliation() = NONE
}
