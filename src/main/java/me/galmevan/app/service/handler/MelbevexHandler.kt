/*
 * Both fields are lateinit, so reading either getter before the injector sets them throws
 * UninitializedPropertyAccessException. The getters expose the same two objects under other names.
 */
package me.galmevan.app.service.handler

import app.chat.core.voip.CallSignaling
import app.chat.core.voip.ChatSession

/**
 * What FirebaseNotificationService has the component inject on the first call push: the call
 * manager that knows the calls in progress and the signaling session that the push wakes.
 * CallMembersInjector sets the fields directly.
 */
class MelbevexHandler {

    lateinit var chatSession: ChatSession

    lateinit var callSignaling: CallSignaling

    /** The calls in progress and the remote user of the next one. */
    val callManager: ChatSession
        get() = chatSession

    /** The signaling client's session: its login state and the push it handles. */
    val melbevexManager: CallSignaling
        get() = callSignaling
}
