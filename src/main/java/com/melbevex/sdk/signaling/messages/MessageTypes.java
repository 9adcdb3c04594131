/*
 * Defines three runtime type adapter factories that turn a wire label into a concrete message
 * class, plus a helper that filters custom headers. Request and call messages carry their label in
 * the name field, while events carry it in the event field. Each registered label selects one
 * subclass of RequestMessage, CallMessage or EventMessage, so adding a message means adding both
 * the subclass and its registerSubtype line here. The factories are static and built once when the
 * class loads.
 */
package com.melbevex.sdk.signaling.messages;

import com.melbevex.sdk.internal.utils.GoogleRuntimeTypeAdapterFactory;

import java.util.HashMap;
import java.util.Map;

public class MessageTypes{
    /**
     * Request labels: names starting with a double underscore cover connection and peer connection
     * control and ping and pong, while plain names cover the login and OAuth refresh steps.
     */
    public static final GoogleRuntimeTypeAdapterFactory<RequestMessage> requestTypeAdapter = GoogleRuntimeTypeAdapterFactory.of(RequestMessage.class, "name")
            .registerSubtype(CreateConnectionMessage.class, "__createConnection")
            .registerSubtype(ConfirmPcMessage.class, "__confirmPC")
            .registerSubtype(ConnectionFailedMessage.class, "__connectionFailed")
            .registerSubtype(ConnectionSuccessfulMessage.class, "__connectionSuccessful")
            .registerSubtype(CreatePcMessage.class, "__createPC")
            .registerSubtype(DestroyPcMessage.class, "__destroyPC")
            .registerSubtype(MuteLocalMessage.class, "__muteLocal")
            .registerSubtype(PongMessage.class, "__pong")
            .registerSubtype(PingMessage.class, "__ping")
            .registerSubtype(LoginMessage.class, "login")
            .registerSubtype(LoginSuccessfulMessage.class, "loginSuccessful")
            .registerSubtype(LoginFailedMessage.class, "loginFailed")
            .registerSubtype(LoginGenerateOneTimeKeyMessage.class, "loginGenerateOneTimeKey")
            .registerSubtype(LoginUsingOneTimeKeyMessage.class, "loginUsingOneTimeKey")
            .registerSubtype(RefreshOauthTokenMessage.class, "refreshOauthToken")
            .registerSubtype(RefreshOauthTokenFailedMessage.class, "refreshOauthTokenFailed")
            .registerSubtype(RefreshOauthTokenSuccessfulMessage.class, "refreshOauthTokenSuccessful");

    /**
     * Call labels mix case styles, for example ReInvite and AcceptReInvite against handleReInvite,
     * and handleSIPInfo against sendSIPInfo, so each label string must be kept exactly as it
     * appears on the wire.
     */
    public static final GoogleRuntimeTypeAdapterFactory<CallMessage> callTypeAdapter = GoogleRuntimeTypeAdapterFactory.of(CallMessage.class, "name")
            .registerSubtype(AddCandidateCallMessage.class, "__addCandidate")
            .registerSubtype(HandleIncomingConnectionCallMessage.class, "handleIncomingConnection")
            .registerSubtype(RejectCallMessage.class, "rejectCall")
            .registerSubtype(AcceptCallMessage.class, "acceptCall")
            .registerSubtype(CreateCallMessage.class, "createCall")
            .registerSubtype(CallConferenceMessage.class, "callConference")
            .registerSubtype(ReInviteCallMessage.class, "ReInvite")
            .registerSubtype(HandleAcceptReinviteCallMessage.class, "handleAcceptReinvite")
            .registerSubtype(AcceptReInviteCallMessage.class, "AcceptReInvite")
            .registerSubtype(HandleReInviteCallMessage.class, "handleReInvite")
            .registerSubtype(DisconnectCallMessage.class, "disconnectCall")
            .registerSubtype(HandleConnectionConnectedCallMessage.class, "handleConnectionConnected")
            .registerSubtype(HandleConnectionDisconnectedCallMessage.class, "handleConnectionDisconnected")
            .registerSubtype(HandleConnectionFailedCallMessage.class, "handleConnectionFailed")
            .registerSubtype(HandleSipEventCallMessage.class, "handleSipEvent")
            .registerSubtype(HandleRingOutCallMessage.class, "handleRingOut")
            .registerSubtype(StopRingingCallMessage.class, "stopRinging")
            .registerSubtype(HandleSipInfoCallMessage.class, "handleSIPInfo")
            .registerSubtype(SendSipInfoCallMessage.class, "sendSIPInfo")
            .registerSubtype(RegisterPushTokenCallMessage.class, "registerPushToken")
            .registerSubtype(UnregisterPushTokenCallMessage.class, "unregisterPushToken")
            .registerSubtype(PushFeedbackCallMessage.class, "pushFeedback")
            .registerSubtype(StartEarlyMediaCallMessage.class, "startEarlyMedia")
            .registerSubtype(HandleRejectReinviteCallMessage.class, "handleRejectReinvite");

    /**
     * Unlike the other two factories, this one is keyed on the event field, so an event's JSON
     * carries its label under event rather than name.
     */
    public static final GoogleRuntimeTypeAdapterFactory<EventMessage> eventTypeAdapter = GoogleRuntimeTypeAdapterFactory.of(EventMessage.class, "event")
            .registerSubtype(GetUserEvent.class, "getUser")
            .registerSubtype(EditUserEvent.class, "editUser")
            .registerSubtype(GetUsersEvent.class, "getUsers")
            .registerSubtype(SubscribeEvent.class, "subscribe")
            .registerSubtype(UnsubscribeEvent.class, "unsubscribe")
            .registerSubtype(SetStatusEvent.class, "setStatus")
            .registerSubtype(CreateConversationEvent.class, "createConversation")
            .registerSubtype(GetConversationEvent.class, "getConversation")
            .registerSubtype(GetConversationsEvent.class, "getConversations")
            .registerSubtype(JoinConversationEvent.class, "joinConversation")
            .registerSubtype(LeaveConversationEvent.class, "leaveConversation")
            .registerSubtype(AddParticipantsEvent.class, "addParticipants")
            .registerSubtype(RemoveParticipantsEvent.class, "removeParticipants")
            .registerSubtype(EditParticipantsEvent.class, "editParticipants")
            .registerSubtype(EditConversationEvent.class, "editConversation")
            .registerSubtype(EditMessageEvent.class, "editMessage")
            .registerSubtype(SendMessageEvent.class, "sendMessage")
            .registerSubtype(RemoveMessageEvent.class, "removeMessage")
            .registerSubtype(TypingMessageEvent.class, "typingMessage")
            .registerSubtype(IsReadEvent.class, "isRead")
            .registerSubtype(RetransmitEventsEvent.class, "retransmitEvents")
            .registerSubtype(ManageNotificationEvent.class, "manageNotification")
            .registerSubtype(GetSubscriptionListEvent.class, "getSubscriptionList")
            .registerSubtype(GetPublicConversationsEvent.class, "getPublicConversations");

    /**
     * Copies into a new map only the headers whose key starts with X- or equals VI-CallData. Null
     * input gives null, and an empty map gives an empty map. For example, X-Foo=1, Contact=a,
     * VI-CallData=b yields X-Foo=1 and VI-CallData=b.
     */
    public static Map<String, String> extractCustomHeaders(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        Map<String, String> customHeaders = new HashMap<>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey().substring(0,2).equals("X-") || header.getKey().equals("VI-CallData")) {
                customHeaders.put(header.getKey(), header.getValue());
            }
        }
        return customHeaders;
    }
}
