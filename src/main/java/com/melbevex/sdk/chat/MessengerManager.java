/*
 * Carries chat commands from the SDK caller to a shared Connection and routes each server response
 * back to whoever asked for it. processUserCommand tags a command with a random token, stores its
 * callback and a response timeout under that token, and queues the command; a repeating task on
 * the same single-threaded scheduler then sends one queued command every 220 ms. Incoming
 * SessionInfoMessages are decoded on that scheduler and matched to a stored callback by their
 * session id. The result is run on the client executor, either on that callback or, when none
 * matches, on every registered MessageVisitor. Multi-part answers build up in collectedEvents
 * against a countdown in expectedEventCounts until they are complete. A closed connection stops
 * polling, drops the queue and fails each stored callback with code 10003.
 */
package com.melbevex.sdk.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.melbevex.sdk.core.ClientContext;
import com.melbevex.sdk.internal.Log2;
import com.melbevex.sdk.signaling.messages.EventMessage;
import com.melbevex.sdk.signaling.messages.LoginSuccessMessage;
import com.melbevex.sdk.signaling.messages.ManageNotificationEvent;
import com.melbevex.sdk.signaling.messages.MessageEnvelope;
import com.melbevex.sdk.signaling.messages.MessageMetadata;
import com.melbevex.sdk.signaling.messages.SessionInfoMessage;
import com.melbevex.sdk.core.transport.Connection;
import com.melbevex.sdk.core.transport.ConnectionListener;
import com.melbevex.sdk.core.transport.MessageListener;
import com.melbevex.sdk.internal.utils.BackgroundExecutor;
import com.melbevex.sdk.messaging.ActionType;
import com.melbevex.sdk.messaging.ConversationSummary;
import com.melbevex.sdk.messaging.Event;
import com.melbevex.sdk.messaging.EventType;
import com.melbevex.sdk.messaging.MessageInfo;
import com.melbevex.sdk.messaging.MessageInfo2;
import com.melbevex.sdk.messaging.MessageMarker;
import com.melbevex.sdk.messaging.MessageVisitor;
import com.melbevex.sdk.messaging.MessagingError;
import com.melbevex.sdk.messaging.ResultCallback;
import com.melbevex.sdk.messaging.UserData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Implements both transport listener interfaces so the one instance can register itself with the
 * connection and receive incoming messages as well as connect and close notifications.
 */
class MessengerManager implements MessageListener, ConnectionListener {

    /**
     * Created lazily by the synchronized getInstance, so at most one manager exists per class
     * loader.
     */
    private static MessengerManager instance = null;
    /**
     * Field initialisers run before the constructor body, so the connection is already set when
     * the constructor registers this object as a listener.
     */
    private Connection connection = Connection.getInstance();
    private Gson gson;
    /**
     * Single worker thread that runs command building, response decoding, the polling tick and
     * disconnect cleanup one after another; pendingCommands is a plain LinkedList and pollingTask
     * a plain field, so outside the constructor they are touched only from tasks on this thread.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Handle to the repeating send task; null means polling is stopped, and both start paths check
     * for null first so a second repeating task is never scheduled on top of a running one.
     */
    private ScheduledFuture pollingTask;
    /**
     * Copy-on-write list, so the loops on the callback executor walk a snapshot and need no lock
     * even if a visitor is added or removed meanwhile.
     */
    private CopyOnWriteArrayList<MessageVisitor> listeners;
    /**
     * FIFO of commands waiting to be sent: enqueue caps it at 100 entries and eventDispatcher
     * drains one entry per tick.
     */
    private LinkedList<EventMessage> pendingCommands;
    /**
     * Single-result callbacks keyed by request token. Responses, errors, timeouts and disconnect
     * all take the callback out with remove, so only the first path to reach a token gets it and
     * later paths see null.
     */
    private ConcurrentHashMap<String, ResultCallback<? extends Event>> completionHandlers;
    /**
     * Callbacks for GET_USERS requests, which receive the whole collected list in one call once
     * the countdown for their token reaches zero.
     */
    private ConcurrentHashMap<String, ResultCallback<List<MessageInfo2>>> userListHandlers;
    /**
     * Callbacks for GET_CONVERSATIONS requests, handled in the same list-and-countdown way as
     * userListHandlers.
     */
    private ConcurrentHashMap<String, ResultCallback<List<ConversationSummary>>> conversationListHandlers;
    /**
     * Partial results for multi-part answers, keyed by token; the onRetransmitEvents branch
     * ignores a part unless a list for its token is already present here.
     */
    private ConcurrentHashMap<String, List<? extends Event>> collectedEvents;
    /**
     * Number of parts still expected per token. Each accepted part lowers it by one, and zero
     * means the list is complete.
     */
    private ConcurrentHashMap<String, Integer> expectedEventCounts;
    /**
     * Pending response-timeout futures per token, so a response that arrives in time can cancel
     * its timer.
     */
    private ConcurrentHashMap<String, ScheduledFuture> timeoutFutures;
    /**
     * Action of each request still in flight. onConnectionClosed reads it to label the error it
     * reports, and cancelTimeout removes the entry once a response arrives.
     */
    private ConcurrentHashMap<String, ActionType> requestActions;
    /**
     * Guarded by this: set on LoginSuccessMessage, cleared on connection close, and read under the
     * same lock by failIfNotLoggedIn.
     */
    private boolean loggedIn;

    private MessengerManager() {
        gson = new GsonBuilder().create();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        listeners = new CopyOnWriteArrayList<>();
        pendingCommands = new LinkedList<>();
        completionHandlers = new ConcurrentHashMap<>();
        userListHandlers = new ConcurrentHashMap<>();
        conversationListHandlers = new ConcurrentHashMap<>();
        collectedEvents = new ConcurrentHashMap<>();
        expectedEventCounts = new ConcurrentHashMap<>();
        timeoutFutures = new ConcurrentHashMap<>();
        requestActions = new ConcurrentHashMap<>();
        loggedIn = false;

        // From here on, this object receives every message and connection-state change on the
        // transport's own threads, which is why onMessage hands its work over to the scheduler.
        connection.addMessageListener(this);
        connection.addConnectionListener(this);

        // initial service state
        if (ClientContext.getContext() != null) {
            // A non-null client context when the manager is built counts as an existing session,
            // so the manager starts logged in and starts polling at once instead of waiting for a
            // LoginSuccessMessage or onConnected.
            loggedIn = true;
            if (pollingTask == null) {
                // The zero initial delay sends the first queued command at once. After that the
                // pace is at most one command per 220 ms, so a full queue of 100 takes about 22
                // seconds to drain.
                pollingTask = scheduler.scheduleAtFixedRate(
                        eventDispatcher, 0, 220, TimeUnit.MILLISECONDS);
            }
        }
    }

    /**
     * Synchronized lazy creation: concurrent first callers can't build two managers, each with its
     * own scheduler and connection listeners.
     */
    static synchronized MessengerManager getInstance() {
        if (instance == null) {
            instance = new MessengerManager();
        }

        return instance;
    }

    /**
     * Returns at once. All work runs on the scheduler, so the caller learns the outcome only
     * through completionHandler or, when that is null, through the registered visitors.
     */
    void processUserCommand(final Map<String, Object> params, final ActionType actionType,
                            final ResultCallback<MessageInfo2> completionHandler) {
        scheduler.execute(() -> {
            // The response to this command is matched by comparing its session id with this token,
            // so each request needs a value that is unique across requests in flight.
            String messageToken = UUID.randomUUID().toString();

            // The action is recorded before anything else so that a disconnect during the wait can
            // still name the action in the 10003 error it reports.
            requestActions.put(messageToken, actionType);
            // The timer runs on BackgroundExecutor, not the scheduler, so it starts counting even
            // if the command sits in the queue for a while. The timer, the handler and the action
            // record are all set up before the action type is checked.
            startResponseTimeout(messageToken, actionType);

            // A null handler is not stored, so the matching response finds no callback and is
            // broadcast to the visitors.
            if (completionHandler != null) {
                completionHandlers.put(messageToken, completionHandler);
            }

            // build event message and enqueue it
            if (actionType == ActionType.MANAGE_NOTIFICATIONS) {
                // Only MANAGE_NOTIFICATIONS builds a message here. If the queue already holds 100
                // commands, enqueue drops this one without notice, and the caller then hears only
                // through the response timeout.
                enqueue(new ManageNotificationEvent(messageToken, params));
            } else {
                Log2.error("MessengerManager: processUserCommand:  Unknown action type");
            }
        });
    }

    /**
     * Runs on the transport's thread. The login flag is updated right away under the lock, and
     * decoding is then moved to the scheduler.
     */
    @Override
    public void onMessage(final MessageEnvelope message) {
        // A login message sets the flag but does not return, so it still goes through the
        // SessionInfoMessage check below.
        if (message instanceof LoginSuccessMessage) {
            synchronized (this) {
                Log2.debug("MessengerManager: onMessage: client is logged in");
                loggedIn = true;
            }
        }

        // Only SessionInfoMessage carries the chat responses decoded below; every other envelope
        // type stops here.
        if (!(message instanceof SessionInfoMessage)) {
            return;
        }

        // Decoding on the scheduler keeps it in order with command submission and with the
        // disconnect cleanup that clears these maps.
        scheduler.execute(() -> {
            SessionInfoMessage sessionInfoMessage = (SessionInfoMessage) message;
            // The metadata type names the action this message answers, and ProtocolMapper turns it
            // into the ActionType used to label results and errors.
            final String rawAction = sessionInfoMessage.getMetadata().type;
            final ActionType action = ProtocolMapper.parseAction(rawAction);
            // startTime is passed as the root id into every event built below.
            final Long rootId = sessionInfoMessage.getMetadata().startTime;
            // endTime, or 0 when absent, becomes the sequence stamped on the conversations and
            // messages built below, e.g. endTime 57 gives a conversation with sequence 57.
            final long urversion = sessionInfoMessage.getMetadata().endTime != null ? sessionInfoMessage.getMetadata().endTime : 0;
            // A missing sequence field counts as 0 and is passed on unchanged in the timed and
            // message events.
            final long sequence = sessionInfoMessage.getMetadata().sequence != null ? sessionInfoMessage.getMetadata().sequence : 0;
            // The session id is the request token; null marks a message the client did not ask
            // for, which some branches reject and others broadcast.
            final String requestToken = sessionInfoMessage.getSessionId();

            // Each branch follows one pattern: cancel the timer, take the stored callback, parse
            // the payload, then run success on the callback or broadcast to the visitors, or
            // report a parse failure through failResponse. Unknown tokens fall to default and are
            // only logged.
            switch (sessionInfoMessage.getToken()) {
                // Serves both a single GET_USER and each part of a GET_USERS list, which arrives
                // as one onGetUser message per user under the same token.
                case "onGetUser": {
                    // A user answer must belong to a request, so an untokened one is logged and
                    // dropped without a broadcast.
                    if (requestToken == null) {
                        Log2.error("MessengerManager: onGetUser: unexpected message");
                        return;
                    }

                    // A parse failure fails the whole request. For a list, any parts already
                    // collected are discarded along with the counter.
                    UserData userData = parseUser(sessionInfoMessage);
                    if (userData == null) {
                        cancelTimeout(requestToken);

                        if (action == ActionType.GET_USER) {
                            // Raw cast, because completionHandlers stores callbacks with a
                            // wildcard event type.
                            ResultCallback<MessageInfo2> handler = (ResultCallback) completionHandlers.remove(requestToken);

                            failResponse(action, handler);
                        }

                        if (action == ActionType.GET_USERS) {
                            // The counter and the list are removed before the handler, so any
                            // later part for this token no longer passes the list check and is not
                            // counted.
                            expectedEventCounts.remove(requestToken);
                            collectedEvents.remove(requestToken);

                            ResultCallback<List<MessageInfo2>> handler = userListHandlers.remove(requestToken);

                            failResponse(action, handler);
                        }
                        return;
                    }

                    // The event is built first and then either added to a list or delivered alone,
                    // depending on which maps still hold the token.
                    ObjectRequest getUserEvent = new ObjectRequest(action, rootId, EventType.ON_GET_USER,
                            userData);

                    // List mode needs all three maps to hold the token. If any entry was removed,
                    // for example by an earlier failure, the part is handled like a single answer
                    // instead.
                    final boolean isGetUsers = expectedEventCounts.containsKey(requestToken) &&
                            collectedEvents.containsKey(requestToken) &&
                            userListHandlers.containsKey(requestToken);

                    if (isGetUsers) {
                        int expectedCount = expectedEventCounts.get(requestToken);

                        // Parts beyond the expected count are not added. For example, an expected
                        // count of 2 accepts two users and leaves the counter at 0, and a third
                        // part leaves both list and counter unchanged.
                        if (expectedCount >= 1) {
                            ((List) collectedEvents.get(requestToken)).add(getUserEvent);
                            expectedEventCounts.put(requestToken, expectedCount - 1);
                        }
                    }

                    // cancel timeout for getUser, getUsers
                    if (action == ActionType.GET_USER ||
                            (action == ActionType.GET_USERS && !expectedEventCounts.containsKey(requestToken)) ||
                            (isGetUsers && expectedEventCounts.get(requestToken) == 0)) {
                        // For a list, the timer stops only when the countdown reaches 0. With 3
                        // parts expected, the first two arrivals leave the timer running, so a
                        // list that stalls part-way still times out.
                        cancelTimeout(requestToken);
                    }

                    // The lambda reads expectedEventCounts again when it runs on the callback
                    // executor, not at scheduling time.
                    runOnCallbackThread(() -> {
                        if (isGetUsers) {
                            // When the countdown reads 0, the counter, the handler and the
                            // collected list are all removed, and the list is handed over as the
                            // success result.
                            if (expectedEventCounts.get(requestToken) == 0) {
                                expectedEventCounts.remove(requestToken);

                                ResultCallback<List<MessageInfo2>> handler = userListHandlers.remove(requestToken);
                                if (handler != null) {
                                    Log2.info("MessengerManager: invoke completion handler onGetUsers");
                                    // Raw cast: the list holds the ObjectRequest events collected
                                    // for this token, not values built as MessageInfo2.
                                    handler.onSuccess((List) collectedEvents.remove(requestToken));
                                }
                            }
                        } else {
                            // A single GET_USER whose callback is still stored gets the event;
                            // anything else, including a list part that fell out of list mode, is
                            // broadcast through visit.
                            if (action == ActionType.GET_USER && completionHandlers.containsKey(requestToken)) {
                                ResultCallback handler = completionHandlers.remove(requestToken);

                                if (handler != null) {
                                    Log2.info("MessengerManager: invoke completion handler onGetUser");
                                    handler.onSuccess(getUserEvent);
                                }
                            } else {
                                // No callback matched, so every non-null visitor gets the event;
                                // the null check allows for null entries in the list.
                                for (MessageVisitor visitor : listeners) {
                                    if (visitor != null) {
                                        Log2.debug("Invoke onGetUser");
                                        visitor.visit(getUserEvent);
                                    }
                                }
                            }
                        }
                    });

                    break;
                }

                // Answers an edit of user data: the callback is taken first so that even a parse
                // failure is reported to the right place.
                case "onEditUser": {
                    // cancelTimeout returns early on a null token, so unsolicited edits pass
                    // through here without harm.
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    // Copied into a final local so the lambdas below can capture it.
                    final ResultCallback handler = insertHandler;
                    UserData userData = parseUser(sessionInfoMessage);

                    // With no stored callback, failResponse still reports the 10004 error,
                    // broadcast through notifyError to the visitors.
                    if (userData == null) {
                        failResponse(action, handler);
                        return;
                    }

                    ObjectRequest response = new ObjectRequest(action, rootId, EventType.ON_EDIT_USER,
                            userData);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onEditUser");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onEditUser");
                                    // Unsolicited user edits reach visitors through visitUpdate,
                                    // not visit.
                                    visitor.visitUpdate(response);
                                }
                            }
                        }
                    });
                    break;
                }

                // The ids are read from the payload's "user_id" array and delivered as an
                // IdListRequest.
                case "onSubscribe": {
                    cancelTimeout(requestToken);

                    ResultCallback mappedHandler = null;

                    if (requestToken != null) {
                        mappedHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = mappedHandler;
                    // parseIdList gives an empty list, not null, when the field is missing, so
                    // only a malformed value fails the response.
                    List<Long> users = parseIdList(sessionInfoMessage, "user_id");

                    if (users == null) {
                        failResponse(action, handler);
                        return;
                    }

                    IdListRequest response = new IdListRequest(action, rootId, EventType.ON_SUBSCRIBE,
                            users);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onSubscribe");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onSubscribe");
                                    // Unsolicited subscription answers reach visitors through
                                    // visit.
                                    visitor.visit(response);
                                }
                            }
                        }
                    });
                    break;
                }

                // Same shape as onSubscribe: ids from "user_id", wrapped as an ON_UNSUBSCRIBE
                // IdListRequest.
                case "onUnsubscribe": {
                    cancelTimeout(requestToken);

                    ResultCallback mappedHandler = null;
                    if (requestToken != null) {
                        mappedHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = mappedHandler;
                    List<Long> users = parseIdList(sessionInfoMessage, "user_id");

                    if (users == null) {
                        failResponse(action, handler);
                        return;
                    }

                    IdListRequest subscribeEvent = new IdListRequest(action, rootId, EventType.ON_UNSUBSCRIBE,
                            users);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onUnsubscribe");
                            handler.onSuccess(subscribeEvent);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onUnsubscribe");
                                    // Unsolicited unsubscribe answers reach visitors through
                                    // visitUpdate.
                                    visitor.visitUpdate(subscribeEvent);
                                }
                            }
                        }
                    });

                    break;
                }

                // The ids here come from the payload's "subscriptions" array, not from "user_id".
                case "onGetSubscriptionList": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    List<Long> subs = parseIdList(sessionInfoMessage, "subscriptions");

                    if (subs == null) {
                        failResponse(action, handler);
                        return;
                    }

                    IdListRequest response = new IdListRequest(action, rootId, EventType.ON_GET_SUBSCRIPTION_LIST, subs);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onGetSubscriptionList");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onGetSubscriptionList");
                                    // Unsolicited subscription lists reach visitors through
                                    // visitRemove.
                                    visitor.visitRemove(response);
                                }
                            }
                        }
                    });

                    break;
                }

                // The conversation payload is parsed by parseConversation, which stamps endTime as
                // its sequence, and is wrapped in a TimedRequest that also carries endTime and
                // sequence.
                case "onCreateConversation": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    MessageMarker conversation = parseConversation(sessionInfoMessage, urversion);

                    if (conversation == null) {
                        failResponse(action, handler);
                        return;
                    }

                    TimedRequest response = new TimedRequest(action, rootId, EventType.ON_CREATE_CONVERSATION,
                            conversation, urversion, sequence);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onCreateConversation");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onCreateConversation");
                                    // Unsolicited conversation creation reaches visitors through
                                    // visitClear.
                                    visitor.visitClear(response);
                                }
                            }
                        }
                    });

                    break;
                }

                // Looks up no callback and cancels no timer: removals are always broadcast to the
                // visitors, and only the "uuid" field of the payload is read.
                case "onRemoveConversation": {
                    String uuid;
                    try {
                        JsonObject payload = sessionInfoMessage.getMetadata().payload.getAsJsonObject();
                        uuid = payload.get("uuid").getAsString();
                    } catch (JsonParseException jpe) {
                        Log2.error("MessengerManager: onMessage " + rawAction + ": failed to parse json: " + jpe.getMessage());

                        // The handler is null, so a parse failure is broadcast as a 10004 error to
                        // the visitors.
                        failResponse(action, null);
                        return;
                    }

                    // A Conversation is built from the uuid alone and stamped with endTime, enough
                    // for visitors to find the conversation and order the removal.
                    Conversation c = new Conversation(uuid);
                    c.setSequence(urversion);

                    TimedRequest response = new TimedRequest(action, rootId, EventType.ON_REMOVE_CONVERSATION,
                            c, urversion, sequence);
                    runOnCallbackThread(() -> {
                        for (MessageVisitor visitor : listeners) {
                            if (visitor != null) {
                                Log2.debug("Invoke onRemoveConversation");
                                visitor.visitUpdate(response);
                            }
                        }
                    });

                    break;
                }

                // Works like onGetUser but for conversations: a single GET_CONVERSATION or one
                // part of a GET_CONVERSATIONS list, collected under the same token.
                case "onGetConversation": {
                    if (requestToken == null) {
                        Log2.error("MessengerManager: onGetConversation: unexpected message");
                        return;
                    }

                    MessageMarker conversation = parseConversation(sessionInfoMessage, urversion);
                    if (conversation == null) {
                        // A parse failure ends the request; for a list, the counter and the
                        // partial list are dropped before the error is reported.
                        cancelTimeout(requestToken);

                        if (action == ActionType.GET_CONVERSATION) {
                            ResultCallback handler = completionHandlers.remove(requestToken);

                            failResponse(action, handler);
                        }

                        if (action == ActionType.GET_CONVERSATIONS) {
                            expectedEventCounts.remove(requestToken);
                            collectedEvents.remove(requestToken);

                            ResultCallback<List<ConversationSummary>> handler = conversationListHandlers.remove(requestToken);

                            failResponse(action, handler);
                        }
                        return;
                    }

                    TimedRequest response = new TimedRequest(action, rootId, EventType.ON_GET_CONVERSATION,
                            conversation, urversion, sequence);

                    // List mode again needs the token in the counter, the collected lists and
                    // conversationListHandlers at once.
                    final boolean isGetConversations = expectedEventCounts.containsKey(requestToken) &&
                            collectedEvents.containsKey(requestToken) &&
                            conversationListHandlers.containsKey(requestToken);

                    if (isGetConversations) {
                        int expectedCount = expectedEventCounts.get(requestToken);

                        // Same guard as for users: once the countdown reaches 0, further parts are
                        // not added.
                        if (expectedCount >= 1) {
                            ((List) collectedEvents.get(requestToken)).add(response);
                            expectedEventCounts.put(requestToken, expectedCount - 1);
                        }
                    }

                    // cancel timeout for getConversation, getConversations
                    if (action == ActionType.GET_CONVERSATION ||
                            action == ActionType.GET_CONVERSATIONS && !expectedEventCounts.containsKey(requestToken) ||
                            isGetConversations && expectedEventCounts.get(requestToken) == 0) {
                        // The condition has no inner parentheses, but && binds tighter than ||, so
                        // it reads the same as the user case: single request, list without
                        // counter, or counter at 0.
                        cancelTimeout(requestToken);
                    }

                    runOnCallbackThread(() -> {
                        if (isGetConversations) {
                            // The completed list goes to the list callback in one call, with the
                            // counter, handler and list all removed from their maps.
                            if (expectedEventCounts.get(requestToken) == 0) {
                                expectedEventCounts.remove(requestToken);

                                ResultCallback<List<ConversationSummary>> handler = conversationListHandlers.remove(requestToken);
                                if (handler != null) {
                                    Log2.info("MessengerManager: invoke completion handler onGetConversations");
                                    handler.onSuccess((List) collectedEvents.remove(requestToken));
                                }
                            }
                        } else {
                            // A stored single-conversation callback takes priority; otherwise the
                            // event is broadcast through visit.
                            if (action == ActionType.GET_CONVERSATION && completionHandlers.containsKey(requestToken)) {
                                ResultCallback handler = completionHandlers.remove(requestToken);

                                if (handler != null) {
                                    Log2.info("MessengerManager: invoke completion handler onGetConversation");
                                    handler.onSuccess(response);
                                }
                            } else {
                                for (MessageVisitor visitor : listeners) {
                                    if (visitor != null) {
                                        Log2.debug("Invoke onGetConversation");
                                        visitor.visit(response);
                                    }
                                }
                            }
                        }
                    });

                    break;
                }

                // The payload holds a "uuid" array of string ids, which becomes a SubscribeRequest
                // carrying that string list.
                case "onGetPublicConversations": {
                    cancelTimeout(requestToken);

                    ResultCallback mappedHandler = null;
                    if (requestToken != null) {
                        mappedHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = mappedHandler;
                    List<String> conversations = new ArrayList<>();

                    // The catch covers RuntimeException, so a missing "uuid" field or a value that
                    // is not an array fails the request here instead of escaping the scheduler
                    // task.
                    try {
                        JsonObject metadata = sessionInfoMessage.getMetadata().payload.getAsJsonObject();
                        JsonArray array = metadata.get("uuid").getAsJsonArray();
                        if (array != null) {
                            for (int i = 0; i < array.size(); i++) {
                                String uuid = array.get(i).getAsString();
                                conversations.add(uuid);
                            }
                        }
                    } catch (RuntimeException jpe) {
                        failResponse(action, handler);
                        Log2.error("MessengerManager: onMessage " + rawAction + ": failed to parse json: " + jpe.getMessage());
                        return;
                    }

                    SubscribeRequest response = new SubscribeRequest(action, rootId,
                            EventType.ON_GET_PUBLIC_CONVERSATIONS, conversations);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onGetPublicConversations");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onSubscribe");
                                    visitor.visit(response);
                                }
                            }
                        }
                    });
                    break;
                }

                case "onEditConversation": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    // Edited conversations are parsed like created ones, with endTime stamped as
                    // the sequence.
                    MessageMarker conversation = parseConversation(sessionInfoMessage, urversion);

                    if (conversation == null) {
                        failResponse(action, handler);
                        return;
                    }

                    TimedRequest response = new TimedRequest(action, rootId, EventType.ON_EDIT_CONVERSATION,
                            conversation, urversion, sequence);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onEditConversation");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onEditConversation");
                                    // Unsolicited conversation edits reach visitors through
                                    // visitRemove.
                                    visitor.visitRemove(response);
                                }
                            }
                        }
                    });

                    break;
                }

                // Reads the boolean "online" field; the broad catch turns a missing field or a
                // wrong type into a 10004 failure.
                case "onSetStatus": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    boolean available;

                    try {
                        JsonObject payload = sessionInfoMessage.getMetadata().payload.getAsJsonObject();
                        available = payload.get("online").getAsBoolean();
                    } catch (RuntimeException jpe) {
                        Log2.error("MessengerManager: onMessage " + rawAction + ": failed to parse json: " + jpe.getMessage());

                        failResponse(action, handler);
                        return;
                    }

                    // The status answer is delivered as a BooleanRequest carrying the "online"
                    // value.
                    BooleanRequest response = new BooleanRequest(action, rootId, EventType.ON_SET_STATUS,
                            available);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onSetStatus");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onSetStatus");
                                    visitor.visit(response);
                                }
                            }
                        }
                    });
                    break;
                }

                case "onEditMessage": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    // parseMessage stamps endTime as the message's sequence, so edits can be
                    // ordered against other events.
                    MessageInfo messageInfo = parseMessage(sessionInfoMessage, urversion);

                    if (messageInfo == null) {
                        failResponse(action, handler);
                        return;
                    }

                    MessageRequest response = new MessageRequest(action, rootId, EventType.ON_EDIT_MESSAGE,
                            messageInfo, urversion, sequence);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onEditMessage");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onEditMessage");
                                    // Unsolicited message edits reach visitors through
                                    // visitRemove.
                                    visitor.visitRemove(response);
                                }
                            }
                        }
                    });
                    break;
                }

                case "onSendMessage": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    // Sent messages are parsed the same way and delivered as an ON_SEND_MESSAGE
                    // MessageRequest.
                    MessageInfo messageInfo = parseMessage(sessionInfoMessage, urversion);

                    if (messageInfo == null) {
                        failResponse(action, handler);
                        return;
                    }

                    MessageRequest response = new MessageRequest(action, rootId, EventType.ON_SEND_MESSAGE,
                            messageInfo, urversion, sequence);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onSendMessage");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onSendMessage");
                                    // Unsolicited sent messages reach visitors through
                                    // visitUpdate.
                                    visitor.visitUpdate(response);
                                }
                            }
                        }
                    });
                    break;
                }

                case "onRemoveMessage": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    // Removal notices carry a full message payload, parsed like edits and sends.
                    MessageInfo messageInfo = parseMessage(sessionInfoMessage, urversion);

                    if (messageInfo == null) {
                        failResponse(action, handler);
                        return;
                    }

                    MessageRequest response = new MessageRequest(action, rootId, EventType.ON_REMOVE_MESSAGE,
                            messageInfo, urversion, sequence);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onRemoveMessage");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onRemoveMessage");
                                    // Unsolicited removals reach visitors through visit.
                                    visitor.visit(response);
                                }
                            }
                        }
                    });
                    break;
                }

                // Carries the conversation id from the payload and endTime as the long value of a
                // StringLongRequest.
                case "onTyping": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    String conversation;

                    try {
                        JsonObject payload = sessionInfoMessage.getMetadata().payload.getAsJsonObject();
                        conversation = payload.get("conversation").getAsString();
                    } catch (JsonParseException jpe) {
                        Log2.error("MessengerManager: onMessage " + rawAction + ": failed to parse json: " + jpe.getMessage());

                        failResponse(action, handler);
                        return;
                    }

                    StringLongRequest response = new StringLongRequest(action, rootId,
                            EventType.ON_TYPING, conversation, urversion);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler onTyping");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke onTyping");
                                    visitor.visit(response);
                                }
                            }
                        }
                    });
                    break;
                }

                // Unlike onTyping, the long value here is the payload's own "seq" field, not
                // endTime, so the read position comes from the payload.
                case "isRead": {
                    cancelTimeout(requestToken);

                    ResultCallback insertHandler = null;
                    if (requestToken != null) {
                        insertHandler = completionHandlers.remove(requestToken);
                    }

                    final ResultCallback handler = insertHandler;
                    String conversation;
                    long seq;

                    try {
                        JsonObject payload = sessionInfoMessage.getMetadata().payload.getAsJsonObject();
                        conversation = payload.get("conversation").getAsString();
                        seq = payload.get("seq").getAsLong();
                    } catch (JsonParseException jpe) {
                        Log2.error("MessengerManager: onMessage " + rawAction + ": failed to parse json: " + jpe.getMessage());

                        failResponse(action, handler);
                        return;
                    }

                    StringLongRequest response = new StringLongRequest(action, rootId,
                            EventType.IS_READ, conversation, seq);
                    runOnCallbackThread(() -> {
                        if (handler != null) {
                            Log2.info("MessengerManager: invoke completion handler isRead");
                            handler.onSuccess(response);
                        } else {
                            for (MessageVisitor visitor : listeners) {
                                if (visitor != null) {
                                    Log2.debug("Invoke isRead");
                                    visitor.visitUpdate(response);
                                }
                            }
                        }
                    });
                    break;
                }

                // Each message carries one retransmitted event inside its payload, and the attempt
                // field announces how many events make up the whole answer.
                case "onRetransmitEvents": {
                    if (requestToken == null) {
                        Log2.error("MessengerManager: onRetransmitEvents: unexpected message");
                        return;
                    }

                    // attempt is the announced total number of events for this token.
                    int totalEvents = sessionInfoMessage.getMetadata().attempt;
                    // A negative total, or no collection list for the token, ends the branch
                    // without a report, and any timer for the token keeps running.
                    if (totalEvents < 0 || collectedEvents.get(requestToken) == null) {
                        return;
                    }

                    // Only the first part sets the countdown, so later parts don't reset it.
                    if (!expectedEventCounts.containsKey(requestToken)) {
                        expectedEventCounts.put(requestToken, totalEvents);
                    }

                    try {
                        JsonObject metadata = sessionInfoMessage.getMetadata().payload.getAsJsonObject();

                        // parse event
                        MessageMetadata eventMetadata = gson.fromJson(metadata.get("payload").toString(),
                                MessageMetadata.class);

                        String rawEvent = metadata.get("event").getAsString();
                        // ProtocolMapper sorts the inner event into a conversation event or a
                        // message event, which decides the class it is parsed into.
                        EventType event = ProtocolMapper.parseEvent(rawEvent);

                        try {
                            List<Event> events = (List) collectedEvents.get(requestToken);

                            if (ProtocolMapper.isConversationEvent(event)) {
                                Conversation conversation = gson.fromJson(eventMetadata.payload.toString(), Conversation.class);
                                // The conversation takes the inner event's endTime as its
                                // sequence, not the outer message's.
                                conversation.setSequence(eventMetadata.endTime);
                                TimedRequest timedEvent = new TimedRequest(ProtocolMapper.parseAction(eventMetadata.type),
                                        eventMetadata.startTime, event, conversation,
                                        eventMetadata.endTime, eventMetadata.sequence);
                                events.add(timedEvent);

                                // Each accepted event lowers the countdown by one.
                                int expectedCount = expectedEventCounts.get(requestToken);
                                expectedEventCounts.put(requestToken, expectedCount - 1);
                            } else if (ProtocolMapper.isMessageEvent(event)) {
                                Message2 retransmittedMessage = gson.fromJson(eventMetadata.payload.toString(), Message2.class);
                                retransmittedMessage.setSequence(eventMetadata.endTime);
                                MessageRequest me = new MessageRequest(ProtocolMapper.parseAction(eventMetadata.type),
                                        eventMetadata.startTime, event, retransmittedMessage,
                                        eventMetadata.endTime, eventMetadata.sequence);
                                events.add(me);

                                int expectedCount = expectedEventCounts.get(requestToken);
                                expectedEventCounts.put(requestToken, expectedCount - 1);
                            } else {
                                // Events of other types are neither added nor counted, so the list
                                // may never reach the announced size and only the timeout then
                                // ends the request.
                                Log2.error("MessengerManager: onMessage " + metadata + ": failed to process incoming message: unexpected event type");
                            }
                        } catch (JsonParseException jpe) {
                            // An inner parse failure drops the partial list and the counter and
                            // fails the request through its stored callback.
                            Log2.error("MessengerManager: onMessage " + metadata + ": failed to parse json: " + jpe.getMessage());
                            ResultCallback handler = completionHandlers.remove(requestToken);

                            collectedEvents.remove(requestToken);
                            expectedEventCounts.remove(requestToken);

                            failResponse(action, handler);
                            return;
                        }
                    } catch (RuntimeException e) {
                        Log2.error("MessengerManager: onMessage " + rawAction + ": failed to parse json: " + e.getMessage());

                        // The outer failure path only looks the handler up without removing it,
                        // and leaves the collection and counter as they are.
                        ResultCallback handler = completionHandlers.get(requestToken);
                        failResponse(action, handler);
                        return;
                    }

                    // The answer is complete when the list size equals the announced total, not
                    // when the countdown reaches 0. For example, total 3: after the third accepted
                    // event the size is 3, so the events are delivered.
                    if (collectedEvents.get(requestToken).size() == totalEvents) {
                        cancelTimeout(requestToken);
                        expectedEventCounts.remove(requestToken);

                        // The metadata height and width go into the PagedRequest unchanged,
                        // alongside the collected events.
                        PagedRequest response = new PagedRequest(action, rootId,
                                EventType.ON_RETRANSMIT_EVENTS, (List<Event>) collectedEvents.remove(requestToken),
                                sessionInfoMessage.getMetadata().height,
                                sessionInfoMessage.getMetadata().width);

                        // The callback is removed on the scheduler thread before the hand-off, so
                        // the lambda captures a fixed reference.
                        ResultCallback<PagedRequest> handler = (ResultCallback) completionHandlers.remove(requestToken);
                        runOnCallbackThread(() -> {
                            if (handler != null) {
                                Log2.info("MessengerManager: invoke completion handler onRetransmitEvents");
                                handler.onSuccess(response);
                            } else {
                                for (MessageVisitor visitor : listeners) {
                                    if (visitor != null) {
                                        Log2.debug("Invoke onRetransmitEvents");
                                        visitor.visit(response);
                                    }
                                }
                            }
                        });
                    }
                    break;
                }

                // Server errors must name a request, so an untokened error is only logged.
                case "onError": {
                    if (requestToken == null) {
                        Log2.error("MessengerManager: onError: unexpected message");
                        return;
                    }

                    cancelTimeout(requestToken);

                    // A missing error code is reported as 0.
                    int errCode = sessionInfoMessage.getMetadata().code != null ?
                            sessionInfoMessage.getMetadata().code : 0;
                    final ServiceError response = new ServiceError(action, EventType.ON_ERROR, errCode,
                            sessionInfoMessage.getMetadata().description);

                    // Which map holds the token decides who receives the error; for list requests
                    // the partial results are discarded first.
                    boolean isGetUsers = userListHandlers.containsKey(requestToken);
                    boolean isGetConversations = conversationListHandlers.containsKey(requestToken);
                    boolean hasProgress = isGetUsers || isGetConversations;

                    if (hasProgress) {
                        collectedEvents.remove(requestToken);
                        expectedEventCounts.remove(requestToken);
                    }

                    runOnCallbackThread(() -> {
                        if (isGetUsers) {
                            ResultCallback<List<MessageInfo2>> handler = userListHandlers.remove(requestToken);
                            if (handler != null) {
                                Log2.warning("MessengerManager: invoke completion handler onError for getUsers");
                                handler.onError(response);
                            }
                        } else if (isGetConversations) {
                            ResultCallback<List<ConversationSummary>> handler = conversationListHandlers.remove(requestToken);
                            if (handler != null) {
                                Log2.warning("MessengerManager: invoke completion handler onError for getConversations");
                                handler.onError(response);
                            }
                        } else {
                            // Single requests go through notifyError, which broadcasts the error
                            // to visitors when no callback is stored.
                            ResultCallback<? extends Event> handler = completionHandlers.remove(requestToken);
                            notifyError(response, handler);
                        }
                    });
                    break;
                }

                // Tokens with no branch are logged and dropped; any timer for their request keeps
                // running.
                default:
                    Log2.error("MessengerManager: onMessage: Unknown event type");
                    break;
            }
        });
    }

    /**
     * Restarts sending after a reconnect. The null check runs on the scheduler, in order with the
     * cancel in onConnectionClosed.
     */
    @Override
    public void onConnected() {
        scheduler.execute(() -> {
            if (pollingTask == null) {
                pollingTask = scheduler.scheduleAtFixedRate(
                        eventDispatcher, 0, 220, TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * The flag is cleared at once, on the caller's thread, so failIfNotLoggedIn rejects new work
     * even before the queued cleanup runs.
     */
    @Override
    public void onConnectionClosed(String reason) {
        synchronized (this) {
            loggedIn = false;
        }
        scheduler.execute(() -> {
            if (pollingTask != null) {
                // cancel(true) also interrupts a tick that is running at that moment.
                pollingTask.cancel(true);
                pollingTask = null;
            }

            // Queued commands are discarded and never sent; their callbacks are failed below.
            pendingCommands.clear();

            // The error is built from requestActions before cancelTimeout removes that entry, so
            // it still names the original action.
            for (Map.Entry<String, ResultCallback<? extends Event>> entry : completionHandlers.entrySet()) {
                ServiceError error = new ServiceError(requestActions.get(entry.getKey()), EventType.ON_ERROR,
                        10003, "Client is not logged in.");

                cancelTimeout(entry.getKey());
                notifyError(error, entry.getValue());
            }

            // List requests have no recorded action label here, so their errors always name
            // GET_USERS or GET_CONVERSATIONS.
            for (Map.Entry<String, ResultCallback<List<MessageInfo2>>> entry : userListHandlers.entrySet()) {
                cancelTimeout(entry.getKey());
                ServiceError error = new ServiceError(ActionType.GET_USERS, EventType.ON_ERROR,
                        10003, "Client is not logged in.");
                notifyError(error, entry.getValue());
            }

            for (Map.Entry<String, ResultCallback<List<ConversationSummary>>> entry : conversationListHandlers.entrySet()) {
                cancelTimeout(entry.getKey());
                ServiceError error = new ServiceError(ActionType.GET_CONVERSATIONS, EventType.ON_ERROR,
                        10003, "Client is not logged in.");
                notifyError(error, entry.getValue());
            }

            // Clearing happens after the errors are scheduled; notifyError captured each handler
            // reference, so clearing the maps doesn't stop delivery.
            completionHandlers.clear();
            collectedEvents.clear();
            expectedEventCounts.clear();
            conversationListHandlers.clear();
            userListHandlers.clear();
            requestActions.clear();
        });
    }

    /**
     * Every callback and visitor call goes through the client's executor, keeping user code off
     * the scheduler and transport threads.
     */
    private void runOnCallbackThread(Runnable command) {
        ClientContext.getExecutor().execute(command);
    }

    /**
     * A stored callback gets onError; with no callback, every non-null visitor gets the error
     * through visit.
     */
    void notifyError(final MessagingError error, final ResultCallback handler) {
        // Uses the singleton's executor hand-off, which is this same instance once construction
        // has finished.
        MessengerManager.getInstance().runOnCallbackThread(() -> {
            if (handler != null) {
                Log2.warning("Invoke completion handler onError with code: " + error.getCode() +
                        " for action: " + error.getAction());
                handler.onError(error);
            } else {
                for (MessageVisitor visitor : listeners) {
                    if (visitor != null) {
                        Log2.warning("Invoke onError with code: " + error.getCode() +
                                " for action: " + error.getAction());
                        visitor.visit(error);
                    }
                }
            }
        });
    }

    /**
     * Returns true after reporting a 10003 error through handler or the visitors, so a true result
     * means the request has already been answered.
     */
    boolean failIfNotLoggedIn(ActionType action,
                              ResultCallback handler) {
        boolean isLoggedIn;
        synchronized (this) {
            isLoggedIn = loggedIn;
        }

        if (!isLoggedIn) {
            final ServiceError error = new ServiceError(action, EventType.ON_ERROR, 10003, "Client is not logged in.");
            notifyError(error, handler);
            return true;
        }

        return false;
    }

    /**
     * Runs once per polling tick and sends at most one command. poll returns null on an empty
     * queue, so idle ticks do nothing.
     */
    private Runnable eventDispatcher = () -> {
        EventMessage command = pendingCommands.poll();
        if (command != null) {
            connection.send(command);
        }
    };

    /**
     * Above 100 pending commands new ones are dropped, which bounds memory while the connection
     * can't keep up.
     */
    private void enqueue(EventMessage command) {
        if (pendingCommands.size() < 100) {
            pendingCommands.add(command);
        }
    }

    /**
     * Returns null on a JSON parse error so callers can report failResponse; on success the
     * conversation carries urversion as its sequence.
     */
    private MessageMarker parseConversation(final SessionInfoMessage sessionInfoMessage, long urversion) {
        try {
            Conversation conversation = gson.fromJson(
                    sessionInfoMessage.getMetadata().payload.toString(), Conversation.class);
            conversation.setSequence(urversion);
            return conversation;
        } catch (JsonParseException jpe) {
            Log2.error("MessengerManager: onMessage " +
                    sessionInfoMessage + ": failed to parse json: " + jpe.getMessage());
            return null;
        }
    }

    /**
     * Parses the payload into UserPayload and returns it as UserData; null marks a parse failure.
     */
    private UserData parseUser(final SessionInfoMessage sessionInfoMessage) {
        try {
            return gson.fromJson(sessionInfoMessage.getMetadata().payload.toString(), UserPayload.class);
        } catch (JsonParseException jpe) {
            Log2.error("MessengerManager: onMessage " +
                    sessionInfoMessage + ": failed to parse json: " + jpe.getMessage());
            return null;
        }
    }

    /**
     * Gives null only on a parse error, an empty list when the object lacks the field, and
     * otherwise one long per array element.
     */
    private List<Long> parseIdList(final SessionInfoMessage sessionInfoMessage, String jsonElementName) {
        List<Long> result = new ArrayList<>();

        try {
            JsonObject metadata = sessionInfoMessage.getMetadata().payload.getAsJsonObject();
            if (metadata != null && metadata.has(jsonElementName)) {
                JsonArray array;
                array = metadata.get(jsonElementName).getAsJsonArray();
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        long userId = array.get(i).getAsLong();
                        result.add(userId);
                    }
                }
            }
        } catch (JsonParseException jpe) {
            Log2.error("MessengerManager: onMessage " +
                    sessionInfoMessage + ": failed to parse json: " + jpe.getMessage());
            return null;
        }
        return result;
    }

    /**
     * Code 10004 marks a response that arrived but couldn't be decoded, as opposed to 10002 for a
     * timeout and 10003 for no login.
     */
    private void failResponse(final ActionType action, final ResultCallback handler) {
        Log2.warning("MessengerManager: invoke failed to process response event");
        notifyError(new ServiceError(action, EventType.ON_ERROR, 10004, "Failed to process response."), handler);
    }

    /**
     * Arms a one-shot timer with a delay of 40000 on BackgroundExecutor. If it fires, it reports
     * 10002 for the token, and its own future is stored so cancelTimeout can stop it.
     */
    private void startResponseTimeout(final String requestToken, final ActionType action) {
        ScheduledFuture timeoutFuture = BackgroundExecutor.getInstance().schedule(() -> {
            // Only completionHandlers is checked, so for a list request, or a request whose
            // callback is gone, the timeout error is broadcast to the visitors.
            timeoutFutures.remove(requestToken);
            final ResultCallback<? extends Event> handler = completionHandlers.remove(requestToken);
            final ServiceError error = new ServiceError(action, EventType.ON_ERROR, 10002, "Response timeout.");
            notifyError(error, handler);
        }, 40000);
        timeoutFutures.put(requestToken, timeoutFuture);
    }

    /**
     * Null or empty tokens are ignored, so branches can call this before checking whether their
     * message carried a token.
     */
    private void cancelTimeout(String requestToken) {
        if (requestToken == null || requestToken.isEmpty()) {
            return;
        }
        ScheduledFuture timeoutFuture = timeoutFutures.remove(requestToken);
        if (timeoutFuture != null) {
            Log2.debug("MessengerManager: cancelAndRemoveTimeoutFuture: canceled for: " + requestToken);
            // cancel(true) can interrupt the timeout task if it has already started running.
            timeoutFuture.cancel(true);
        }
        // Forgetting the action means a later disconnect no longer reports an error for a request
        // that has already been answered.
        requestActions.remove(requestToken);
    }

    /**
     * Returns null on a JSON parse error; on success the message carries the given sequence, which
     * callers pass as the response's endTime.
     */
    private MessageInfo parseMessage(SessionInfoMessage sessionInfoMessage, final long sequence) {
        try {
            Message2 m = gson.fromJson(
                    sessionInfoMessage.getMetadata().payload.toString(), Message2.class);
            m.setSequence(sequence);
            return m;
        } catch (JsonParseException jpe) {
            Log2.error("MessengerManager: onMessage " + sessionInfoMessage + ": failed to parse json: " + jpe.getMessage());
            return null;
        }
    }
}
