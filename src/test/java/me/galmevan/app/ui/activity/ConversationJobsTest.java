package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.medupmessenger.R;

import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;

/** The conversation jobs from the program's start (launcher, first sync, home), against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    private LoginResponse alice;
    private LoginResponse bob;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        alice = Backend.createTeam("alice@acme.test", "Alice", "Acme", "acme");
        bob = Backend.join("bob@acme.test", "acme");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Backend.signInOnDevice(alice);
    }

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        // Closed as Android closes them: MainActivity lets go of the app-wide network receiver.
        for (org.robolectric.android.controller.ActivityController<?> screen : opened) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen already finished
            }
        }
        Backend.stop();
    }

    private <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The launcher, the first sync it routes to, then the home screen that sync opens. */
    private MainActivity home() {
        Activity first = open(MainActivity.class);
        Intent init = shadowOf(first).getNextStartedActivity();
        assertEquals(InitializingActivity.class.getName(), init.getComponent().getClassName());
        Activity sync = open(InitializingActivity.class, init);
        Intent[] next = new Intent[1];
        Backend.await(() -> (next[0] = shadowOf(sync).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return open(MainActivity.class, next[0]);
    }

    @Test
    public void conversationListShowsAnIncomingChatAndOpensIt() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.chat_list);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalConversationActivity.class.getName(), chat.getComponent().getClassName());
        me.galmevan.core.database.model.ConversationThread thread = chat.getParcelableExtra(me.galmevan.app.ui.base.ConversationActivity.EXTRA_THREAD);
        assertEquals(bob.getUser().getUserID(), thread.getThreadId());
    }

    @Test
    public void newChatPicksAColleagueAndOpensTheirChat() {
        MainActivity main = home();
        ((ViewGroup) main.findViewById(R.id.layoutNoData)).getChildAt(3).performClick();
        Intent newChat = shadowOf(main).getNextStartedActivity();
        assertEquals(NewChatActivity.class.getName(), newChat.getComponent().getClassName());
        NewChatActivity picker = open(NewChatActivity.class, newChat);
        RecyclerView members = picker.findViewById(R.id.rvMembers);
        Backend.await(() -> members.getAdapter().getItemCount() >= 2);
        // The first use shows the tutorial.
        Backend.await(() -> picker.getFragmentManager().findFragmentByTag("CREATE_BOARD_TUTORIAL_STATE") != null);
        members.measure(0, 0);
        members.layout(0, 0, 480, 800);
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            View row = members.findViewHolderForAdapterPosition(i).itemView;
            if (BoardJobsTest.viewShowing(row, "bob@acme.test") != null) {
                row.performClick();
            }
        }
        Intent[] chat = new Intent[1];
        Backend.await(() -> (chat[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(PersonalConversationActivity.class.getName(), chat[0].getComponent().getClassName());
        me.galmevan.core.database.model.ConversationThread thread = chat[0].getParcelableExtra(me.galmevan.app.ui.base.ConversationActivity.EXTRA_THREAD);
        assertEquals(bob.getUser().getUserID(), thread.getThreadId());
    }

    @Test
    public void messageInfoListsWhoReadIt() throws Exception {
        // Alice's message (sent from her other device) that Bob has read.
        String serverId = Backend.say(alice, bob.getUser().getUserID(), "Read me");
        Backend.read(bob, serverId);
        MainActivity main = home();
        me.galmevan.core.database.model.Message sent = new me.galmevan.core.database.model.Message("p-read-me", serverId);
        Activity receipts = open(ReceiptDetailActivity.class, ReceiptDetailActivity.Companion.createIntent(main, sent));
        RecyclerView readers = receipts.findViewById(R.id.rvReceipts);
        Backend.await(() -> rowWith(readers, "bob@acme.test") != null);
        assertEquals("1", ((android.widget.TextView) receipts.findViewById(R.id.tv_right_section_title)).getText().toString());
    }

    @Test
    public void searchFindsAMessageAndOpensItInContextThenInItsChat() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Earlier note");
        Backend.say(bob, alice.getUser().getUserID(), "The budget report is ready");
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.chat_list);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        main.getToolbar().getImgActionButton1().performClick();
        main.getToolbar().getInputSearch().setText("bu");
        androidx.fragment.app.Fragment[] search = new androidx.fragment.app.Fragment[1];
        Backend.await(() -> (search[0] = searchFragment(main)) != null && search[0].getView() != null);
        main.getToolbar().getInputSearch().setText("budget");
        RecyclerView hits = search[0].getView().findViewById(R.id.chat_list);
        View[] row = new View[1];
        Backend.await(() -> (row[0] = rowWith(hits, "The budget report is ready")) != null);
        row[0].performClick();
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        MessagePreviewActivity previewed = open(MessagePreviewActivity.class, preview);
        Backend.await(() -> rowWith(previewed.findViewById(R.id.chat_list), "The budget report is ready") != null);
        // Replying opens the chat at the hit: the page around it comes from the server (the first
        // sync kept only the chat's latest message on the device).
        previewed.findViewById(R.id.btn_reply_message).performClick();
        RecyclerView messages = open(PersonalConversationActivity.class, shadowOf(previewed).getNextStartedActivity())
                .findViewById(R.id.recyclerView);
        Backend.await(() -> rowWith(messages, "Earlier note") != null);
    }

    @Test
    public void personalChatSendsATextAndShowsTheReply() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        Backend.await(() -> rowWith(messages, "Hi Alice") != null);
        chat.getChatInputLayout().composeMessageET.setText("Lunch at noon?");
        chat.findViewById(R.id.send_btn).performClick();
        Backend.await(() -> rowWith(messages, "Lunch at noon?") != null);
        Backend.await(() -> synced(bob).contains("Lunch at noon?"));
        Backend.say(bob, alice.getUser().getUserID(), "Sure");
        Backend.await(() -> rowWith(messages, "Sure") != null);
    }

    @Test
    public void chatTitleOpensThePeersDetailsAndTheirSharedMedia() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        chat.getToolbar().getTitleContainer().performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(PersonalChatDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity details = open(PersonalChatDetailActivity.class, next);
        assertEquals(chat.getThread().getThreadName(), ((android.widget.TextView) details.findViewById(R.id.tv_name)).getText().toString());
        details.findViewById(R.id.btn_shared_media).performClick();
        Intent media = shadowOf(details).getNextStartedActivity();
        assertEquals(SharedMediaActivity.class.getName(), media.getComponent().getClassName());
    }

    @Test
    public void forwardFromTheChatPicksAColleaguesChatThatSendsTheMessage() throws Exception {
        LoginResponse carol = Backend.join("carol@acme.test", "acme");
        Backend.say(carol, alice.getUser().getUserID(), "Morning");
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        Backend.await(() -> (row[0] = rowWith(messages, "Hi Alice")) != null);
        row[0].performLongClick();
        android.app.Dialog actions = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.txtForwardMessage).performClick();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(MessageForwardActivity.class.getName(), next.getComponent().getClassName());
        MessageForwardActivity forward = open(MessageForwardActivity.class, next);
        RecyclerView targets = forward.findViewById(R.id.rvMembers);
        View[] target = new View[1];
        Backend.await(() -> (target[0] = rowWith(targets, "carol@acme.test")) != null);
        target[0].performClick();
        forward.getToolbar2().getTxtActionButton1().performClick();
        // The screen waits half a second before it opens the chosen chat.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent opened = shadowOf(forward).getNextStartedActivity();
        assertEquals(PersonalConversationActivity.class.getName(), opened.getComponent().getClassName());
        me.galmevan.core.database.model.ConversationThread to = opened.getParcelableExtra(me.galmevan.app.ui.base.ConversationActivity.EXTRA_THREAD);
        assertEquals(carol.getUser().getUserID(), to.getThreadId());
        // The chosen chat sends its copy through the forward job; Carol gets it.
        open(PersonalConversationActivity.class, opened);
        Backend.runScheduledJobs("multiple_forward_job");
        Backend.await(() -> synced(carol).contains("Hi Alice"));
    }

    private static String synced(LoginResponse user) {
        try {
            return Backend.synced(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** C4: the first sync keeps a chat's latest message only; opening the chat pulls the history before it. */
    @Test
    public void openingAChatPullsTheHistoryTheDeviceLacks() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Earlier note");
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        RecyclerView messages = bobsChat().findViewById(R.id.recyclerView);
        Backend.await(() -> rowWith(messages, "Earlier note") != null);
    }

    /** C4 reply: the message sent after "reply" carries the quoted one as its head. */
    @Test
    public void replyInThePersonalChatQuotesTheMessage() throws Exception {
        String quoted = Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        Backend.await(() -> (row[0] = rowWith(messages, "Hi Alice")) != null);
        row[0].performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtReplyMessage).performClick();
        chat.getChatInputLayout().composeMessageET.setText("Hi Bob");
        chat.findViewById(R.id.send_btn).performClick();
        // The head (type 1, a quote) names the quoted message by its server id.
        Backend.await(() -> synced(bob).contains("\"head\":{\"type\":1") && synced(bob).contains("\"$id\":\"" + quoted + "\",\"id\":"));
    }

    /** C4 announcement: a message announced from its actions is pinned in the chat, on the server and in the bar. */
    @Test
    public void announcedMessageIsPinnedInThePersonalChat() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Standup at nine");
        PersonalConversationActivity chat = bobsChat();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        View[] row = new View[1];
        Backend.await(() -> (row[0] = rowWith(messages, "Standup at nine")) != null);
        row[0].performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtAnnounceMessage).performClick();
        Backend.await(() -> {
            try {
                return Backend.as(Backend.token(bob)).get("users/me/chats/" + alice.getUser().getUserID() + "/announcements")
                        .toString().contains("Standup at nine");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Backend.await(() -> chat.findViewById(R.id.announcementLayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theOpenChatTakesItsMessagesWithoutNotifyingAndAClosedOneNotifies() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        Backend.say(bob, alice.getUser().getUserID(), "Still there?");
        Backend.await(() -> rowWith(messages, "Still there?") != null);
        assertEquals(false, notified("Still there?"));
        opened.get(opened.size() - 1).pause().stop().destroy();
        Backend.say(bob, alice.getUser().getUserID(), "Bye then");
        Backend.await(() -> notified("Bye then"));
    }

    @Test
    public void appChatOpensFromTheHomeAppsGridThroughTheAppsProfileAndSendsATextToTheApp() throws Exception {
        AppsConversationActivity chat = appChat("Helpdesk", null);
        String appId = chat.getThread().getThreadId();
        chat.getChatInputLayout().composeMessageET.setText("Reset my password");
        chat.findViewById(R.id.send_btn).performClick();
        Backend.await(() -> synced(alice).contains("Reset my password") && synced(alice).contains(appId));
    }

    /** C6: "/in" in the attendance chat opens the clock-in screen; the device's fix it sends goes to the app. */
    @Test
    public void clockInInTheAttendanceChatSendsTheDevicesFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppsConversationActivity chat = appChat("Attendance", "_app_attendance_");
        chat.getChatInputLayout().composeMessageET.setText("/in");
        chat.findViewById(R.id.send_btn).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        org.robolectric.shadows.ShadowActivity.IntentForResult clockIn = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CurrentLocationActivity.class.getName(), clockIn.intent.getComponent().getClassName());
        CurrentLocationActivity location = open(CurrentLocationActivity.class, clockIn.intent);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(-6.2);
        here.setLongitude(106.8);
        here.setTime(System.currentTimeMillis());
        // The screen starts tracking off the main thread; each fix it takes goes to the address lookup.
        Backend.await(() -> {
            shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
        });
        location.findViewById(R.id.btn_send_current_location).performClick();
        shadowOf(chat).receiveResult(clockIn.intent, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        Backend.await(() -> synced(alice).contains("_app_attendance_") && synced(alice).contains("106.8"));
    }

    /** An app installed by the admin (under its own id when given), opened from the home apps grid through its profile. */
    private AppsConversationActivity appChat(String name, String appId) throws Exception {
        com.google.gson.JsonObject install = new com.google.gson.JsonObject();
        install.addProperty("name", name);
        install.addProperty("app_id", appId);
        Backend.as(Backend.token(alice)).post("teams/acme/apps", install);
        MainActivity main = home();
        RecyclerView grid = main.findViewById(R.id.rv_apps);
        View[] cell = new View[1];
        Backend.await(() -> (cell[0] = rowWith(grid, name)) != null);
        cell[0].performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FigurProfileActivity.class.getName(), next.getComponent().getClassName());
        Activity profile = open(FigurProfileActivity.class, next);
        profile.findViewById(R.id.btn_langganan).performClick();
        Intent[] chatIntent = new Intent[1];
        Backend.await(() -> (chatIntent[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(AppsConversationActivity.class.getName(), chatIntent[0].getComponent().getClassName());
        return open(AppsConversationActivity.class, chatIntent[0]);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = TaskStackInstrumentation.class)
    public void textSharedFromAnotherAppOpensThePickedChatWithTheTextInItsComposer() throws Exception {
        PersonalConversationActivity chat = sharedToBob(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "See the minutes"));
        assertEquals("See the minutes", chat.getChatInputLayout().composeMessageET.getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = TaskStackInstrumentation.class)
    public void photoSharedFromAnotherAppOpensInTheChatsMediaPreview() throws Exception {
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "dock.jpg");
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        PersonalConversationActivity chat = sharedToBob(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(photo)));
        Intent preview = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(SendMediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The picker's copy of the photo, under the name it gives (an added ".jpg").
        java.io.File copy = new java.io.File(preview.getStringExtra(SendToChatActivity.Companion.getExtrasKey()));
        assertEquals(true, copy.getName().startsWith("dock.jpg") && copy.length() == 3);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = TaskStackInstrumentation.class)
    public void documentSharedFromAnotherAppIsSentToThePickedChatAsAFile() throws Exception {
        java.io.File document = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.pdf");
        java.nio.file.Files.write(document.toPath(), new byte[] {1, 2, 3});
        PersonalConversationActivity chat = sharedToBob(new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(document)));
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        Backend.await(() -> rowWith(messages, "minutes.pdf") != null);
    }

    /** Shares into the app as another app does (ACTION_SEND to the launcher), picks Bob's chat and opens it. */
    private PersonalConversationActivity sharedToBob(Intent share) throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        home();
        MainActivity main = open(MainActivity.class, share.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SendToChatActivity.class.getName(), next.getComponent().getClassName());
        SendToChatActivity picker = open(SendToChatActivity.class, next);
        RecyclerView targets = picker.findViewById(R.id.rvMembers);
        View[] target = new View[1];
        Backend.await(() -> (target[0] = rowWith(targets, "bob@acme.test")) != null);
        target[0].findViewById(R.id.btn_check).performClick();
        // The picker starts the chat over MainActivity as a task stack; the chat, its top, is the latest started.
        Intent chatIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalConversationActivity.class.getName(), chatIntent.getComponent().getClassName());
        PersonalConversationActivity chat = open(PersonalConversationActivity.class, chatIntent);
        assertEquals(bob.getUser().getUserID(), chat.getThread().getThreadId());
        return chat;
    }

    /** Records the screens of a task stack (startActivities as a user), which Robolectric 4.18.1 drops, as started ones. */
    @org.robolectric.annotation.Implements(android.app.Instrumentation.class)
    public static class TaskStackInstrumentation extends org.robolectric.shadows.ShadowInstrumentation {
        @org.robolectric.annotation.Implementation
        protected int execStartActivitiesAsUser(android.content.Context who, android.os.IBinder contextThread, android.os.IBinder token,
                Activity target, Intent[] intents, android.os.Bundle options, int userId) {
            execStartActivities(who, contextThread, token, target, intents, options);
            return 0;
        }
    }

    private static boolean notified(String text) {
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
            if (String.valueOf(notification.extras).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Bob's chat, opened from the conversation list as C1 does. */
    private PersonalConversationActivity bobsChat() {
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.chat_list);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        return open(PersonalConversationActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static androidx.fragment.app.Fragment searchFragment(MainActivity main) {
        for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof me.galmevan.app.ui.fragment.ChatSearchFragment) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows the text, once the list has laid it out. */
    private static View rowWith(RecyclerView list, String text) {
        if (list.getAdapter() == null) {
            return null;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (BoardJobsTest.viewShowing(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
