/*
 * Field-injected carrier for notification, signaling and session objects; CallService creates and
 * injects it in onCreate before reading them.
 */
package me.galmevan.app.service.voip

import app.chat.core.voip.CallSignaling
import app.chat.core.voip.ChatSession
import me.galmevan.core.util.NotificationHelper
import javax.inject.Inject

class CallDependencies {
    @Inject
    lateinit var notificationHelper: NotificationHelper

    @Inject
    lateinit var callSignaling: CallSignaling

    @Inject
    lateinit var voxCallManager: ChatSession

}
