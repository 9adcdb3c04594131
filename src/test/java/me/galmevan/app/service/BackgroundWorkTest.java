/*
 * Exercises the app's background paths under Robolectric against the test server. Jobs are
 * scheduled through their companions and run by tag with Backend.runScheduledJobs. Push intents go
 * straight to FirebaseNotificationService.onStartCommand, and the screen-on receiver is called
 * directly. Results are checked where they land: the socket's state, the local message row, the
 * server's session or chat records, posted notifications, or the main screen's team list. tearDown
 * cancels every job, so nothing scheduled in one test is still pending in the next.
 */
package me.galmevan.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evernote.android.job.JobManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.medupmessenger.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.chat.job.SendReadReceiptJob;
import app.chat.job.SocketConnectionJob;
import app.chat.job.UpdateReadJob;
import app.message.processor.ChatSocketManager;
import app.message.processor.ConnectionState;
import me.galmevan.app.GalmevanApplication;
import me.galmevan.app.main.TeamDependencies;
import me.galmevan.app.service.receiver.ScreenReceiver;
import me.galmevan.app.ui.activity.MainActivity;
import me.galmevan.core.clusterws.model.AckMessage;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;
import me.galmevan.core.database.model.MessageBuilder;
import me.galmevan.core.database.model.User;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.testing.Ui;

/** Background work (R2–R13): the scheduled jobs as the job service runs them, push, the screen-on receiver. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    /**
     * Robolectric's application context; the tests use it to schedule jobs, reach system services
     * and build intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private LoginResponse ann;
    private LoginResponse bob;
    private TeamDependencies app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = Backend.createTeam("ann@builders.test", "Ann", "Builders", "builders");
        bob = Backend.join("bob@builders.test", "builders");
        Backend.signInOnDevice(ann);
        app = new TeamDependencies();
        GalmevanApplication.Companion.requireAppComponent().inject(app);
    }

    @After
    public void tearDown() {
        app.webSocketConnection.disconnect(ChatSocketManager.CloseReason.APP_KILLED);
        // Cancelled between the socket close and the server stop, so no job from this test is left
        // pending.
        JobManager.instance().cancelAll();
        Backend.stop();
    }

    private ChatSocketManager subscribed() {
        ChatSocketManager socket = app.webSocketConnection;
        socket.reconnect(false);
        Backend.await(() -> socket.getConnectionState() == ConnectionState.SUBSCRIBED);
        return socket;
    }

    private ConversationThread threadWith(LoginResponse peer) {
        // A one-to-one thread keyed by the peer's user id, with type 1 as the personal chats in
        // these tests use.
        return new ConversationThread(peer.getUser().getUserID(), peer.getUser().getUserName(), 1, System.currentTimeMillis());
    }

    /** A message Ann wrote in the thread, stored as the conversation screen stores it. */
    private Message written(ConversationThread thread, String text, int type) {
        Message message = new MessageBuilder().id(1).message(text).messageType(type).build(1);
        message.setThreadID(thread.getThreadId());
        message.setFromUser(new User(ann.getUser().getUserID()));
        // Saved locally before anything is sent or acknowledged, so the jobs and acks below have a
        // stored row to update by its local id.
        app.messageRepository.saveMessageAndNotify(thread, message, null, null, true);
        return message;
    }

    private JsonObject lastMessageSeenBy(LoginResponse user) throws Exception {
        // Takes the first entry of the user's recent chats; these tests have a single
        // conversation, so that entry is the chat with the other member.
        return Backend.as(Backend.token(user)).get("users/me/chats/recent").getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("message");
    }

    @Test
    public void connectionJobGoesOnlineThenClosesTheSocket() throws Exception {
        ChatSocketManager socket = app.webSocketConnection;
        // Both actions use the same tag, ws_connection_job; the action passed at scheduling
        // decides whether running the job connects or closes.
        SocketConnectionJob.Companion.scheduleSocketAction(SocketConnectionJob.Companion.getOnlineAction(), context);
        Backend.runScheduledJobs("ws_connection_job");
        Backend.await(() -> socket.getConnectionState() == ConnectionState.SUBSCRIBED);

        // SettingActivity schedules the close action when it leaves the account.
        SocketConnectionJob.Companion.scheduleSocketAction(SocketConnectionJob.Companion.getCloseSocketAction(), context);
        Backend.runScheduledJobs("ws_connection_job");
        // Waiting for the socket to be dropped first makes the DISCONNECTED check follow the close
        // instead of racing it.
        Backend.await(() -> socket.getSocket() == null);
        assertEquals(ConnectionState.DISCONNECTED, socket.getConnectionState());
    }

    @Test
    public void updateReadJobMarksTheAckedMessagesRead() {
        ConversationThread thread = threadWith(bob);
        Message message = written(thread, "Seen this?", 1);

        // The ack lists the local message id and a server id for Bob's read. Running the job must
        // apply it to the stored row even though no socket is connected.
        UpdateReadJob.Companion.scheduleUpdate(new AckMessage("read", Arrays.asList(message.getId()),
                bob.getUser().getUserID(), Arrays.asList("srv-1"), null, System.currentTimeMillis()), false);
        Backend.runScheduledJobs("update_read_job");

        Message read = app.messageRepository.findMessageById(message.getId());
        assertEquals(Message.STATUS_SEND_READ, read.getStatus());
        // One reader in a one-to-one thread gives a read counter of 1.
        assertEquals(1, read.getReadCounter());
    }

    @Test
    public void readReceiptJobTellsTheSenderTheThreadWasRead() throws Exception {
        subscribed();
        String annId = ann.getUser().getUserID();
        String serverId = Backend.say(bob, annId, "Are you there?");
        String bobId = bob.getUser().getUserID();
        // Waits until Bob's message has arrived over the socket and is stored in his thread, so
        // there is something to mark read.
        Backend.await(() -> !app.messageRepository.getMessageDao().getPendingMessages(bobId).isEmpty());

        // The conversation screen's markRead schedules it for the open thread.
        app.messageRepository.markAsRead(bobId);
        SendReadReceiptJob.Companion.scheduleReadReceipt(bobId);
        Backend.runScheduledJobs("send_read_receipt_job");

        Backend.await(() -> {
            try {
                JsonObject sent = lastMessageSeenBy(bob);
                // The receipt has reached the server once Bob's latest message is the one he sent
                // and its read count is 1.
                return serverId.equals(sent.get("$id").getAsString()) && sent.get("$read_count").getAsInt() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void screenOnReconnectsTheSocket() {
        ChatSocketManager socket = app.webSocketConnection;
        // Nothing has connected since setUp, so any subscription after the broadcast comes from
        // the receiver.
        assertNull(socket.getSocket());

        new ScreenReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));

        Backend.await(() -> socket.getConnectionState() == ConnectionState.SUBSCRIBED);
    }

    private static Intent push(String action) {
        return new Intent(action);
    }

    /** Hands the service what the messaging library delivers; it handles each in turn on its own thread. */
    private static void deliver(FirebaseNotificationService service, Intent intent) {
        // Calls onStartCommand directly with no flags and start id 1, skipping the Android service
        // start path.
        service.onStartCommand(intent, 0, 1);
    }

    private static String deviceToken(LoginResponse login) throws Exception {
        JsonObject session = Backend.as(Backend.token(login)).get("users/me/sessions/" + login.getSession().getSessionID())
                .getAsJsonObject().getAsJsonObject("session");
        // Gives null when the session has no device_token, so the token wait keeps polling instead
        // of throwing.
        return session.has("device_token") ? session.get("device_token").getAsString() : null;
    }

    @Test
    public void aRefreshedPushTokenGoesToTheSessionOfEverySignedInTeam() throws Exception {
        // A second team is signed in on the same device, so the refreshed token has two sessions
        // to reach.
        LoginResponse dan = Backend.createTeam("dan@movers.test", "Dan", "Movers", "movers");
        Backend.signInOnDevice(dan);
        FirebaseNotificationService service = Robolectric.setupService(FirebaseNotificationService.class);
        deliver(service, push("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-1"));

        // Two refreshes in a row. The wait passes only once both sessions hold the later token, so
        // a session left with push-1 fails the test.
        deliver(service, push("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-2"));

        Backend.await(() -> {
            try {
                return "push-2".equals(deviceToken(ann)) && "push-2".equals(deviceToken(dan));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aChatPushForAnotherSignedInTeamIsShownAndMarksItOnTheMainScreen() throws Exception {
        // The device shows Movers' main screen, whose team list has nothing new for Builders.
        View builders = buildersRowOnMoversMainScreen();
        // Lets the main screen finish loading and runs its pending UI work. The hidden indicator
        // is then checked after the team list has settled, not before it was drawn.
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(false, builders.findViewById(R.id.chatnotif_iv).isShown());
        // Bob's message is on the server before the push arrives. Its text differs from the push
        // body, so the notification text checked below comes from the push extras.
        Backend.say(bob, ann.getUser().getUserID(), "Are you free?");
        FirebaseNotificationService service = Robolectric.setupService(FirebaseNotificationService.class);

        // A chat push for Ann in Builders, carrying the peer, the server message id, the team's
        // node id and slug, and the title and body to show.
        deliver(service, push("com.google.firebase.MESSAGING_EVENT").putExtra("type", "1")
                .putExtra("user_id", ann.getUser().getUserID()).putExtra("peer", bob.getUser().getUserID())
                .putExtra("msg_$id", "srv-9").putExtra("team_node_id", ann.getTeamResponse().getId())
                .putExtra("team_id", "builders").putExtra("title", "Bob").putExtra("body", "Call me back"));

        Backend.await(() -> shownTexts().contains("Call me back"));
        // The main screen's team list marks Builders as having a new chat.
        Backend.await(() -> builders.findViewById(R.id.chatnotif_iv).getVisibility() == View.VISIBLE);
    }

    /** A chat left unread in another signed-in team marks that team when the main screen opens. */
    @Test
    public void anotherTeamsUnreadChatMarksItWhenTheMainScreenOpens() throws Exception {
        Backend.say(bob, ann.getUser().getUserID(), "Are you free?");
        View builders = buildersRowOnMoversMainScreen();
        Backend.await(() -> builders.findViewById(R.id.chatnotif_iv).getVisibility() == View.VISIBLE);
    }

    /** Signs in to a second team, Movers, and opens its main screen from the launcher; the team list's Builders row. */
    private View buildersRowOnMoversMainScreen() {
        Backend.signInOnDevice(Backend.createTeam("dan@movers.test", "Dan", "Movers", "movers"));
        MainActivity main = Backend.home();
        // The row is the parent of the TextView showing Builders, which is where the chatnotif_iv
        // indicator sits.
        return (View) Ui.find(main.getWindow().getDecorView(), "Builders").getParent();
    }

    @Test
    public void anEventPushIsShown() throws Exception {
        FirebaseNotificationService service = Robolectric.setupService(FirebaseNotificationService.class);

        // A push of another type with only a title and body is still posted as a notification with
        // that body.
        deliver(service, push("com.google.firebase.MESSAGING_EVENT").putExtra("type", "500")
                .putExtra("title", "Builders").putExtra("body", "Bob joined the team"));

        Backend.await(() -> shownTexts().contains("Bob joined the team"));
    }

    private java.util.List<String> shownTexts() {
        java.util.List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
            // String.valueOf turns a notification with no text into the string null instead of
            // throwing, so the list can still be searched.
            texts.add(String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** The device's geocoder, knowing one place. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class KnownPlace {
        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            android.location.Address address = new android.location.Address(java.util.Locale.getDefault());
            address.setAddressLine(0, "Jalan Sudirman 1");
            address.setAddressLine(1, "Jakarta");
            return Arrays.asList(address);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = KnownPlace.class)
    public void theGeocodingServiceAnswersWithTheAddressLines() {
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        // Array slots let the anonymous receiver hand back its result code and text, since it can
        // capture only effectively final locals.
        String[] answer = new String[2];
        // As CurrentLocationActivity starts it.
        Intent intent = new Intent(context, FetchAddressIntentService.class)
                .putExtra("me.galmevan.RECEIVER", new android.os.ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, android.os.Bundle resultData) {
                        answer[0] = String.valueOf(resultCode);
                        answer[1] = resultData.getString("me.galmevan.RESULT_DATA_KEY");
                    }
                })
                .putExtra("me.galmevan.LOCATION_DATA_EXTRA", here);

        // Runs the intent service's work synchronously on the test thread instead of on a worker.
        Robolectric.buildIntentService(FetchAddressIntentService.class, intent).create().handleIntent();

        assertEquals("0", answer[0]);
        // The service's reply for this address is result code 0 and the address lines joined with
        // a newline.
        assertEquals("Jalan Sudirman 1\nJakarta", answer[1]);
    }

    @Test
    public void theCameraReachesThePhotoFileThroughTheAppsFileProvider() throws Exception {
        // Shared storage as a device lays it out: the public folders under the storage root.
        java.nio.file.Path storage = java.nio.file.Files.createTempDirectory("storage");
        // Points both the storage root and the public directory at the temp folder and marks it
        // mounted, so the picker has somewhere to create the photo file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A plain activity hosts the camera launch, and Robolectric records the intent it starts.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();

        me.galmevan.app.ui.view.imagepicker.ImagePickerLauncher.INSTANCE.startCamera(host);

        android.net.Uri output = shadowOf(host).getNextStartedActivityForResult().intent
                .getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The EXTRA_OUTPUT uri must name the app's own provider authority: the package name plus
        // .provider.
        assertEquals(context.getPackageName() + ".provider", output.getAuthority());
        // The camera app reaches the photo file through the app's provider.
        try (android.database.Cursor found = context.getContentResolver().query(output, null, null, null, null)) {
            // The query goes through the provider, which must report the profile image file's name
            // as the display name.
            found.moveToFirst();
            assertEquals(me.galmevan.app.ui.view.imagepicker.ImageFileHelper.Companion.getProfileImageFile().getName(),
                    found.getString(found.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
        }
    }
}
