package me.galmevan.app.service.handler

import app.chat.core.voip.CallSignaling
import app.chat.core.voip.ChatSession

/**
 * What FirebaseNotificationService has the component inject on the first VoIP push: the call
 * manager, which tells whether a call is already running and takes the caller of the push, and the
 * VoIP client manager, which the push wakes. CallMembersInjector sets the two fields directly.
 */
class MelbevexHandler {

    lateinit var chatSession: ChatSession

    lateinit var callSignaling: CallSignaling

    /** The calls in progress, their state and the remote user of the incoming one. */
    val callManager: ChatSession
        get() = chatSession

    /** The VoIP client: its login state, the push payload and the one-time key request. */
    val melbevexManager: CallSignaling
        get() = callSignaling
}
