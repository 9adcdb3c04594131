package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.annotation.LooperMode;

import com.medupmessenger.R;

import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;

/** The conversation jobs (C1–C11) from the program's start, against the server replacement. */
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

    private static String startedClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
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
        members.measure(0, 0);
        members.layout(0, 0, 480, 800);
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            View row = members.findViewHolderForAdapterPosition(i).itemView;
            if (hasText(row, "bob@acme.test")) {
                row.performClick();
            }
        }
        Intent[] chat = new Intent[1];
        Backend.await(() -> (chat[0] = shadowOf(picker).getNextStartedActivity()) != null);
        assertEquals(PersonalConversationActivity.class.getName(), chat[0].getComponent().getClassName());
        me.galmevan.core.database.model.ConversationThread thread = chat[0].getParcelableExtra(me.galmevan.app.ui.base.ConversationActivity.EXTRA_THREAD);
        assertEquals(bob.getUser().getUserID(), thread.getThreadId());
    }

    /** Bob has written to Alice; Alice opens his chat from her conversation list as the list does. */
    private PersonalConversationActivity chatWithBob() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.chat_list);
        Backend.await(() -> list.getAdapter().getItemCount() > 0);
        me.galmevan.core.database.model.ConversationThread thread =
                ((me.galmevan.app.adapter.ConversationListAdapter) list.getAdapter()).getThreads().get(0);
        return open(PersonalConversationActivity.class,
                PersonalConversationActivity.Companion.createIntent(main, thread));
    }

    private static void send(Activity chat, String text) {
        ((android.widget.EditText) chat.findViewById(R.id.input_message_et)).setText(text);
        chat.findViewById(R.id.send_btn).performClick();
    }

    // h3 pending
    public void personalChatSendsTypedTextToThePeer() throws Exception {
        PersonalConversationActivity chat = chatWithBob();
        send(chat, "Lunch at noon?");
        Backend.await(() -> recentText(bob).contains("Lunch at noon?"));
    }

    // h3 pending
    public void chatTitleOpensThePeersDetails() throws Exception {
        PersonalConversationActivity chat = chatWithBob();
        View title = findText(chat.getToolbar(), "bob@acme.test");
        ((View) title.getParent().getParent()).performClick();
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(PersonalChatDetailActivity.class.getName(), details.getComponent().getClassName());
        Activity screen = open(PersonalChatDetailActivity.class, details);
        assertEquals("bob@acme.test", ((android.widget.TextView) screen.findViewById(R.id.tv_name)).getText().toString());
    }

    // h3 pending
    public void messageInfoListsWhoReadIt() throws Exception {
        PersonalConversationActivity chat = chatWithBob();
        send(chat, "Read me");
        String[] serverId = new String[1];
        Backend.await(() -> (serverId[0] = sentServerId(chat, "Read me")) != null);
        Backend.read(bob, serverId[0]);
        me.galmevan.core.database.model.Message sent = null;
        for (me.galmevan.core.database.model.Message m : chat.getCurrentMessages()) {
            if ("Read me".equals(m.getMessage())) {
                sent = m;
            }
        }
        chat.onMessageInfo(sent, 0);
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(ReceiptDetailActivity.class.getName(), info.getComponent().getClassName());
        Activity receipts = open(ReceiptDetailActivity.class, info);
        RecyclerView readers = receipts.findViewById(R.id.rvReceipts);
        Backend.await(() -> readers.getAdapter().getItemCount() == 1);
        readers.measure(0, 0);
        readers.layout(0, 0, 480, 800);
        assertNotNull(findText(readers, "bob@acme.test"));
    }

    private static String sentServerId(PersonalConversationActivity chat, String text) {
        for (me.galmevan.core.database.model.Message m : chat.getCurrentMessages()) {
            if (text.equals(m.getMessage()) && m.getServerID() != null && !m.getServerID().isEmpty()) {
                return m.getServerID();
            }
        }
        return null;
    }

    // h3 pending
    public void forwardSendsTheMessageToEveryChatPicked() throws Exception {
        LoginResponse carol = Backend.join("carol@acme.test", "acme");
        Backend.say(carol, alice.getUser().getUserID(), "Hello from Carol");
        PersonalConversationActivity chat = chatWithBob();
        me.galmevan.core.database.model.Message[] hi = new me.galmevan.core.database.model.Message[1];
        Backend.await(() -> (hi[0] = messageWith(chat, "Hi Alice")) != null);
        chat.onForwardMessage(hi[0], 0);
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(MessageForwardActivity.class.getName(), forward.getComponent().getClassName());
        MessageForwardActivity picker = open(MessageForwardActivity.class, forward);
        RecyclerView threads = picker.findViewById(R.id.rvMembers);
        Backend.await(() -> rowWith(threads, "bob@acme.test") != null && rowWith(threads, "carol@acme.test") != null);
        rowWith(threads, "bob@acme.test").findViewById(R.id.btn_check).performClick();
        rowWith(threads, "carol@acme.test").findViewById(R.id.btn_check).performClick();
        picker.getToolbar().getTxtActionButton1().performClick();
        String aliceId = alice.getUser().getUserID();
        Backend.await(() -> lastFrom(carol, aliceId).contains("Hi Alice") && lastFrom(bob, aliceId).contains("Hi Alice"));
    }

    /** The last message of the user's chat with the peer, when the peer sent it ("" otherwise). */
    private static String lastFrom(LoginResponse user, String peer) {
        try {
            for (com.google.gson.JsonElement chat : Backend.as(Backend.token(user)).get("users/me/chats/recent")
                    .getAsJsonObject().getAsJsonArray("data")) {
                com.google.gson.JsonObject message = chat.getAsJsonObject().getAsJsonObject("message");
                if (peer.equals(chat.getAsJsonObject().get("peer").getAsString()) && peer.equals(message.get("from").getAsString())) {
                    return message.toString();
                }
            }
            return "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static me.galmevan.core.database.model.Message messageWith(PersonalConversationActivity chat, String text) {
        for (me.galmevan.core.database.model.Message m : chat.getCurrentMessages()) {
            if (text.equals(m.getMessage())) {
                return m;
            }
        }
        return null;
    }

    // h3 pending
    public void sharedTextGoesToTheChatPicked() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        home();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "See this");
        MainActivity main = open(MainActivity.class, share);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SendToChatActivity.class.getName(), pick.getComponent().getClassName());
        SendToChatActivity picker = open(SendToChatActivity.class, pick);
        RecyclerView threads = picker.findViewById(R.id.rvMembers);
        Backend.await(() -> threads.getAdapter() != null && threads.getAdapter().getItemCount() > 0);
        threads.measure(0, 0);
        threads.layout(0, 0, 480, 800);
        ((View) findText(threads, "bob@acme.test").getParent()).performClick();
        Intent chat = shadowOf(picker).getNextStartedActivity();
        while (chat != null && !chat.getComponent().getClassName().equals(PersonalConversationActivity.class.getName())) {
            chat = shadowOf(picker).getNextStartedActivity();
        }
        PersonalConversationActivity target = open(PersonalConversationActivity.class, chat);
        assertEquals("See this", ((android.widget.TextView) target.findViewById(R.id.input_message_et)).getText().toString());
    }

    // h3 pending
    public void attendanceClockInSendsTheCommandAndOpensTheLocation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = home();
        me.galmevan.core.database.model.ConversationThread app = new me.galmevan.core.database.model.ConversationThread();
        app.setThreadId("_app_attendance_");
        app.setThreadName("Attendance");
        app.setType(1);
        AppsConversationActivity chat = open(AppsConversationActivity.class,
                AppsConversationActivity.IntentLauncher.createIntent(main, app));
        send(chat, "/in");
        Intent[] location = new Intent[1];
        Backend.await(() -> (location[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(CurrentLocationActivity.class.getName(), location[0].getComponent().getClassName());
        assertEquals("/in", location[0].getStringExtra("type"));
        Backend.await(() -> recentText(alice).contains("/in"));
    }

    @Test
    public void searchFindsAMessageAndOpensItInContext() throws Exception {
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
        open(MessagePreviewActivity.class, preview);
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
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String recentText(LoginResponse user) {
        try {
            return Backend.as(Backend.token(user)).get("users/me/chats/recent").toString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
