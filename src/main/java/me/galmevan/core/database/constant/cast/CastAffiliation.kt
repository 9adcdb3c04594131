/*
 * Holds the integer affiliation codes, plus the pair of values used when a subscriber is made
 * admin: the text tag sent to the server and the code stored locally afterwards.
 */
package me.galmevan.core.database.constant.cast

/**
 * Cast.affiliation / CastSubscriber.affiliation codes: the values CastRepositoryImpl maps the
 * server's roles onto (ADMIN_AFFILIATION, SUBSCRIBER_AFFILIATION, NONE_AFFILIATION there).
 */
object CastAffiliation {
    const val ADMIN = 0
    const val SUBSCRIBER = 1
    const val NONE = 2
    /**
     * Same value as NONE, 2, under a second name.
     */
    const val noneAffiliation = NONE

    /**
     * The affiliation that the subscriber list's make-admin action (CastMembersActivity.assignAdmin
     * through CastSubscriberPresenter.unsubscribe) sends to the server; updateCastTags then stores
     * the subscriber as admin.
     */
    fun unsubscribeTag() = "admin"

    /**
     * The code that subscriber has locally afterwards: admin.
     */
    fun unsubscribedAffiliation() = ADMIN
}
