/*
 * Both fields are nullable and exposed as plain Java fields, so the injector writes them directly.
 * Each stays null until it does, and readers must handle null.
 */
package me.galmevan.app.service.handler

import app.message.processor.ChatSocketManager
import me.galmevan.core.util.NotificationHelper

/**
 * What FirebaseNotificationService has the component inject on the first chat push: the helper
 * that shows the notification and the socket manager that the push may wake. NotifierMembersInjector
 * sets the fields directly.
 */
class NotificationHandler {

    @JvmField
    var notificationHelper: NotificationHelper? = null

    @JvmField
    var chatManager: ChatSocketManager? = null
}
