/*
 * Robolectric tests that drive the app's call flows against a backend started for each test. The
 * device's signed-in user, Ann, works through CallService, CallActivity, IncomingCallActivity and
 * the push service. Bob and Cid are separate MelbevexClient instances in the same process, and
 * their callbacks land in an Events recorder. Most checks wait with Backend.await on a condition
 * instead of asserting at once, because clients report on their own threads. Service starts are
 * read back from the shadow application's queue with nextServiceAction, and notification intents
 * are replayed by hand to stand for the user's taps.
 */
package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.medupmessenger.R;
import com.melbevex.sdk.Melbevex;
import com.melbevex.sdk.call.Call;
import com.melbevex.sdk.call.CallListener;
import com.melbevex.sdk.call.CallSettings;
import com.melbevex.sdk.call.CallStatistics;
import com.melbevex.sdk.call.Endpoint;
import com.melbevex.sdk.call.VideoStream;
import com.melbevex.sdk.client.ClientConfig;
import com.melbevex.sdk.client.ClientEventListener;
import com.melbevex.sdk.client.ClientState;
import com.melbevex.sdk.client.LoginError;
import com.melbevex.sdk.client.MelbevexClient;
import com.melbevex.sdk.client.ServerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import app.chat.core.voip.CallSignaling;
import app.chat.core.voip.ChatSession;
import me.galmevan.app.GalmevanApplication;
import me.galmevan.app.dialogs.InstanceKeys;
import me.galmevan.app.service.FirebaseNotificationService;
import me.galmevan.app.service.voip.CallDependencies;
import me.galmevan.app.service.voip.CallService;
import me.galmevan.app.ui.view.ToolbarGalmevan;
import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.database.model.User;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.testing.Ui;
import me.galmevan.core.util.Constants;
import me.galmevan.core.util.UserSessionManager;

/**
 * The call jobs (V1-V5): the signed-in user of this device on one end, another user of the
 * server replacement on a second call client of the same process on the other end.
 */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {

    /**
     * Supplies strings, shadows and the context for every service and activity intent built here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every client made by peer() is recorded here, so tearDown disconnects it even when a test
     * fails partway through.
     */
    private final List<MelbevexClient> peers = new ArrayList<>();
    /**
     * Ann is the account signed in on the device; id() reads the user id that the call clients log
     * in with.
     */
    private LoginResponse ann;
    private LoginResponse bob;
    /**
     * Filled by the application component's inject; gives the tests the app's CallSignaling and
     * call manager.
     */
    private CallDependencies calls;

    @Before
    public void setUp() throws Exception {
        // The backend is started first, because the accounts below are created on it.
        Backend.start();
        ann = Backend.createTeam("ann@calls.test", "Ann", "Calls", "calls1");
        // Bob joins with the same code the team was created with, so Ann and Bob are on one team.
        bob = Backend.join("bob@calls.test", "calls1");
        Backend.signInOnDevice(ann);
        calls = new CallDependencies();
        GalmevanApplication.Companion.requireAppComponent().inject(calls);
    }

    @After
    public void tearDown() {
        // The app's signaling and every peer are shut down before the backend stops.
        calls.getCallSignaling().logout();
        for (MelbevexClient peer : peers) {
            peer.disconnect();
        }
        Backend.stop();
    }

    @Test
    public void startCallFromChatRingsConnectsAndHangsUp() throws Exception {
        // Collects Bob's callbacks; incoming is set once his client receives a call.
        Events bobSide = new Events();
        peer(bob, bobSide);

        CallActivity screen = callScreenFromChat();
        // The caller's first endpoint must carry Ann's user id, so the app calls under the app's
        // own id.
        Backend.await(() -> bobSide.incoming != null);
        assertEquals(id(ann), bobSide.incoming.getEndpoints().get(0).getUsername());
        // Before Bob answers, the screen's status text reads as ringing.
        assertEquals(app.getString(R.string.call_ringing), status(screen));

        bobSide.incoming.answer(new CallSettings());
        // After the answer, the status text switches to the ongoing-call string, and the app must
        // also have started CallService with the answered action.
        Backend.await(() -> app.getString(R.string.ongoing_call_notification_text).equals(status(screen)));
        nextServiceAction(CallService.Companion.getActionCallAnswered());

        Ui.tapText(screen, app.getString(R.string.hangup_notif_button_text));
        // Hanging up must reach both ends: Bob's side records the disconnect, and the screen
        // finishes.
        Backend.await(() -> bobSide.events.contains("disconnected") && screen.isFinishing());
    }

    @Test
    public void callToAnOfflineUserClosesTheCallScreen() {
        // No peer is logged in as Bob here, so the call cannot connect; the screen must close by
        // itself and leave no current call in the manager.
        CallActivity screen = callScreenFromChat();
        Backend.await(screen::isFinishing);
        assertEquals(null, calls.getVoxCallManager().getCurrentCall());
    }

    @Test
    public void pushWakesTheClientAndTheIncomingCallIsAnswered() throws Exception {
        // Ann's device got its push token (as Firebase hands it to the app) while its call client was
        // logged in, and registered it with the call service; now its call client is offline.
        CallSignaling signaling = calls.getCallSignaling();
        // Requesting a one-time key for Ann logs the app's own client in; the next line waits for
        // that.
        signaling.requestOneTimeKey(id(ann));
        Backend.await(() -> signaling.getConnectionState() == Constants.AuthState.LOGGEDIN);
        // The token is handed over while the client is logged in, as the comment above requires.
        Robolectric.buildService(FirebaseNotificationService.class).create().get().onNewToken("fcm-ann");
        signaling.logout(); // after the registration on the client's one thread
        // Once the client is disconnected, the only way Bob's call can reach Ann is the push path
        // below.
        Backend.await(() -> signaling.getClient().getClientState() == ClientState.DISCONNECTED);

        Events bobSide = new Events();
        MelbevexClient bobClient = peer(bob, bobSide);
        CallSettings asTheApp = new CallSettings();
        // These headers carry Bob's id and name; the ring screen's display-name check further down
        // rests on X-Caller-Name.
        asTheApp.extraHeaders = new java.util.HashMap<>();
        asTheApp.extraHeaders.put("X-Caller-Id", id(bob));
        asTheApp.extraHeaders.put("X-Caller-Name", "Bob");
        Call outgoing = bobClient.call(id(ann), asTheApp);
        // The listener is set before start, so no event the call raises after it starts is missed.
        outgoing.setCallListener(bobSide);
        outgoing.start();

        FirebaseNotificationService push = Robolectric.buildService(FirebaseNotificationService.class).create().get();
        push.onMessageReceived(push(Collections.singletonMap("melbevex", "{\"userid\":\"" + id(ann) + "@calls.voip\"}")));
        Intent incoming = nextServiceAction(CallService.Companion.getActionCallIncoming());
        // Robolectric only records service starts, so the recorded incoming intent is used to
        // create and start the service explicitly.
        CallService service = Robolectric.buildService(CallService.class, incoming).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.incoming_call_notif_text), shown.extras.getString(Notification.EXTRA_TEXT));

        // The notification's content intent can hold several intents; the last one opens the
        // ringing screen.
        Intent ringing = last(shadowOf(shown.contentIntent).getSavedIntents());
        IncomingCallActivity ringScreen = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup().get();
        assertEquals("Bob", Ui.text(ringScreen, R.id.txtDisplayName));
        // The microphone permission is granted before the tap, so answering runs with it in place.
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        Ui.tapText(ringScreen, app.getString(R.string.answer));
        Backend.await(() -> shadowOf(ringScreen).peekNextStartedActivity() != null);
        // The answer opens the call screen, which is built here; Bob's listener then reports the
        // connected call.
        Robolectric.buildActivity(CallActivity.class, shadowOf(ringScreen).getNextStartedActivity()).setup();
        Backend.await(() -> bobSide.events.contains("connected"));
    }

    @Test
    public void addAndRemoveParticipantChangeTheConferenceOnTheServer() throws Exception {
        // Cid only exists on the server; he gets no client, because the test checks only the
        // conference record.
        LoginResponse cid = Backend.join("cid@calls.test", "calls1");
        Events bobSide = new Events();
        CallActivity screen = answeredCall(bobSide);

        // The add-participant action shows only while the call manager reports video
        // (CallPresenter.onCallAudioStarted -> setCameraState), never on an audio call; its handler.
        ((ToolbarGalmevan) screen.findViewById(R.id.layoutToolbar)).getImgActionButton1().performClick();
        // The click must open the member picker.
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemberPickerActivity.class.getName(), picker.getComponent().getClassName());
        ArrayList<User> picked = new ArrayList<>();
        picked.add(new User(id(cid), "Cid"));
        // Plays back the picker returning Cid under the user key, which is how the screen learns
        // whom to add.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(InstanceKeys.Companion.getUserKey(), picked));

        // The conference id appears in the call manager's headers once the conference has been set
        // up.
        Backend.await(() -> calls.getVoxCallManager().getHeaders().containsKey("X-Conference-Id"));
        String conference = calls.getVoxCallManager().getHeaders().get("X-Conference-Id");
        // The team id is read from the scoped session store to build the conference's server path.
        String team = new UserSessionManager(app, new SharedPrefsStore(app)).getScopedString("TEAM_ID");
        String held = serverHolds(ann, "teams/" + team + "/conferences/" + conference);
        // The server's conference must list both Cid and Bob; the held text is the failure
        // message.
        assertTrue(held, held.contains(id(cid)) && held.contains(id(bob)));

        // The participant row's remove button shows only on a call screen started as the conference's
        // admin (is_conference_admin), which no caller starts; the screen's own handler of that button.
        screen.onCancel(new User(id(cid), "Cid"));
        // Removing Cid must take him off the server's conference again.
        Backend.await(() -> !serverHolds(ann, "teams/" + team + "/conferences/" + conference).contains(id(cid)));
    }

    @Test
    public void ongoingCallNotificationHangsUp() throws Exception {
        Events bobSide = new Events();
        CallActivity screen = answeredCall(bobSide);

        Intent answered = nextServiceAction(CallService.Companion.getActionCallAnswered());
        // The answered-action start the app made is turned into a running service, so its
        // foreground notification can be inspected.
        CallService service = Robolectric.buildService(CallService.class, answered).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.ongoing_call_notification_text), shown.extras.getString(Notification.EXTRA_TEXT));
        // The first action on the ongoing notification is hang-up.
        Notification.Action hangup = shown.actions[0];
        assertEquals(app.getString(R.string.hangup_notif_button_text), hangup.title.toString());

        Intent hangupIntent = shadowOf(hangup.actionIntent).getSavedIntent();
        // The action's saved intent is replayed as a second start command with start id 2, as
        // tapping the button would send it.
        CallService again = Robolectric.buildService(CallService.class, hangupIntent).create().startCommand(0, 2).get();
        Backend.await(() -> bobSide.events.contains("disconnected"));
        // After the hang-up, the service must have stopped itself.
        assertTrue(shadowOf(again).isStoppedBySelf());
    }

    @Test
    public void voipLoginThenAccountSwitchLogsTheClientInAsTheNewAccount() throws Exception {
        // Bob is also signed in on the device, so the account switch has a second account to move
        // to.
        Backend.signInOnDevice(bob); // a second account on this device
        CallSignaling signaling = calls.getCallSignaling();
        signaling.requestOneTimeKey(id(ann));
        Backend.await(() -> signaling.getConnectionState() == Constants.AuthState.LOGGEDIN);

        // The account switch as MainPresenter makes it once the socket has closed.
        signaling.clearCallsFor(id(bob));
        signaling.reset();
        Backend.await(() -> signaling.getConnectionState() == Constants.AuthState.LOGGEDIN
                && id(bob).equals(signaling.getUserId()));

        Events cidSide = new Events();
        MelbevexClient cid = peer(Backend.join("cid@calls.test", "calls1"), cidSide);
        // Nobody is logged in as Ann after the switch, so this call must fail with 480.
        Call toAnn = cid.call(id(ann), new CallSettings());
        toAnn.setCallListener(cidSide);
        toAnn.start();
        Backend.await(() -> cidSide.events.contains("failed 480"));
        // A call to Bob must now reach the app, which then holds exactly one call.
        cid.call(id(bob), new CallSettings()).start();
        Backend.await(() -> calls.getVoxCallManager().getCalls().size() == 1);
    }

    @Test
    public void declineOnTheRingingScreenRefusesTheCall() throws Exception {
        CallSignaling signaling = calls.getCallSignaling();
        // Here the app's client is logged in directly, so the call arrives without a push.
        signaling.requestOneTimeKey(id(ann));
        Backend.await(() -> signaling.getConnectionState() == Constants.AuthState.LOGGEDIN);
        Events bobSide = new Events();
        Call outgoing = peer(bob, bobSide).call(id(ann), new CallSettings());
        outgoing.setCallListener(bobSide);
        outgoing.start();

        Intent incoming = nextServiceAction(CallService.Companion.getActionCallIncoming());
        CallService service = Robolectric.buildService(CallService.class, incoming).create().startCommand(0, 1).get();
        // The ringing screen comes from the last saved intent of the incoming notification's
        // content intent.
        Intent ringing = last(shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntents());
        IncomingCallActivity ringScreen = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup().get();
        Ui.tapText(ringScreen, app.getString(R.string.decline));
        // Declining must fail Bob's call with 603 and close the ringing screen.
        Backend.await(() -> bobSide.events.contains("failed 603"));
        Backend.await(ringScreen::isFinishing);
    }

    // ---- the two ends ----

    /** The chat's call action: CallService started without an action, which opens the call screen. */
    private CallActivity callScreenFromChat() {
        // The extras name the callee; without an action, the service opens the call screen.
        Intent fromChat = new Intent(app, CallService.class).putExtra("USER_ID", id(bob)).putExtra("USER_NAME", "Bob");
        Robolectric.buildService(CallService.class, fromChat).create().startCommand(0, 1);
        // Fails unless the service's start was the call screen.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen.getComponent().getClassName());
        return Robolectric.buildActivity(CallActivity.class, screen).setup().get();
    }

    /** Ann calls Bob from the chat and Bob answers: the call screen once it shows the ongoing call. */
    private CallActivity answeredCall(Events bobSide) throws Exception {
        // Bob's client is logged in before the screen opens, so the ring can reach him.
        peer(bob, bobSide);
        CallActivity screen = callScreenFromChat();
        Backend.await(() -> bobSide.incoming != null);
        bobSide.incoming.answer(new CallSettings());
        Backend.await(() -> app.getString(R.string.ongoing_call_notification_text).equals(status(screen)));
        return screen;
    }

    /** A second call client logged in as the user of login with a one-time key and the server's token. */
    private MelbevexClient peer(LoginResponse login, Events events) throws Exception {
        // Each peer gets its own single-thread executor and a default config.
        MelbevexClient client = Melbevex.getClientInstance(Executors.newSingleThreadExecutor(), app, new ClientConfig());
        peers.add(client);
        client.setClientListener(events);
        // The call listener is attached before the call is stored in incoming, so once a test sees
        // incoming set, that call's events are already being recorded.
        client.setIncomingCallListener((call, video, headers) -> {
            call.setCallListener(events);
            events.incoming = call;
        });
        // The client must be connected before it can request a key; the key then arrives through
        // onOneTimeKeyGenerated.
        client.connect(false, new ArrayList<>());
        Backend.await(() -> client.getClientState() == ClientState.CONNECTED);
        client.requestOneTimeKey(id(login));
        Backend.await(() -> events.key != null);
        // The backend, authenticated as that user, exchanges the one-time key for a login token.
        String token = Backend.as(Backend.token(login)).get("melbevex/token?key=" + events.key)
                .getAsJsonObject().get("token").getAsString();
        client.loginWithOneTimeKey(id(login), token);
        Backend.await(() -> client.getClientState() == ClientState.LOGGED_IN);
        return client;
    }

    /**
     * Returns the JSON text that the given path holds on the server, fetched as that user; an
     * IOException is rethrown unchecked so the call can sit inside await lambdas.
     */
    private static String serverHolds(LoginResponse user, String path) {
        try {
            return Backend.as(Backend.token(user)).get(path).toString();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static String id(LoginResponse login) {
        return login.getUser().getUserID();
    }

    private static String status(Activity screen) {
        return Ui.text(screen, R.id.txtStatus);
    }

    /** The next service start with this action, waiting for it while the looper runs. */
    private Intent nextServiceAction(String action) {
        // One-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        Backend.await(() -> {
            Intent next;
            // Drains the started-service queue until a match is found, dropping non-matching
            // starts for good; with queue [answered, incoming] and incoming wanted, answered is
            // lost and incoming is returned. With no match, await tries again.
            while (found[0] == null && (next = shadowOf(app).getNextStartedService()) != null) {
                found[0] = action.equals(next.getAction()) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** An FCM message with this data, as the messaging service receives it. */
    private static RemoteMessage push(Map<String, String> data) throws Exception {
        // RemoteMessage is built through its declared Map constructor, made accessible by
        // reflection.
        java.lang.reflect.Constructor<RemoteMessage> make = RemoteMessage.class.getDeclaredConstructor(Map.class);
        make.setAccessible(true);
        return make.newInstance(data);
    }

    private static Intent last(Intent[] intents) {
        // Expects at least one intent; an empty array throws an index exception.
        return intents[intents.length - 1];
    }

    /** What a peer's client and calls report. */
    private static final class Events implements ClientEventListener, CallListener {
        /**
         * Callbacks come on client threads while the test thread reads, hence the concurrent list
         * and the volatile fields.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        volatile String key;
        volatile Call incoming;

        @Override public void onOneTimeKeyGenerated(String key) { this.key = key; }
        @Override public void onLoginFailed(LoginError error) { events.add("login failed " + error); }
        @Override public void onLoginSuccessful(String name, ServerInfo info) { }
        @Override public void onRefreshTokenFailed(LoginError error) { }
        @Override public void onRefreshTokenSuccess(ServerInfo info) { }
        @Override public void onCallConnected(Call call) { events.add("connected"); }
        @Override public void onCallAccepted(Call call) { }
        @Override public void onCallDisconnected(Call call, Map<String, String> headers, boolean elsewhere) { events.add("disconnected"); }
        /**
         * Records the SIP code, for example "failed 603" after a decline and "failed 480" when the
         * callee is not logged in.
         */
        @Override public void onCallFailed(Call call, int code, String reason, Map<String, String> headers) { events.add("failed " + code); }
        @Override public void onCallEnded(Call call) { }
        @Override public void onLocalVideoStreamRemoved(Call call, VideoStream stream) { }
        @Override public void onLocalVideoStreamAdded(Call call, VideoStream stream) { }
        @Override public void onMessageReceived(Call call, String text) { }
        @Override public void onSipInfoReceived(Call call, Map<String, String> headers) { }
        @Override public void onCallInfoReceived(Call call, Map<String, String> headers) { }
        @Override public void onInfoReceived(Call call, String type, String content, Map<String, String> headers) { }
        @Override public void onEndpointAdded(Call call, Endpoint endpoint) { }
        @Override public void onCallStatistics(Call call, CallStatistics statistics) { }
        @Override public void onCallRinging(Call call, Map<String, String> headers) { }
        @Override public void onCallAudioStarted(Call call) { }
    }
}
