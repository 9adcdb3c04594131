/*
 * The two lateinit fields throw if read before injection. apiService is a nullable field visible
 * to Java that reads as null until it is set, so callers must check it.
 */
package me.galmevan.app.service.handler

import app.network.di.ApiService
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.util.UserSessionManager

/**
 * What FirebaseNotificationService has the component inject before it handles a push or a new
 * token: the session settings, the preference store and the REST client. TaskMembersInjector sets
 * the fields directly.
 */
class MessagingServiceContainer {

    lateinit var preferences: UserSessionManager

    lateinit var database: PreferenceStore

    @JvmField
    var apiService: ApiService? = null
}
