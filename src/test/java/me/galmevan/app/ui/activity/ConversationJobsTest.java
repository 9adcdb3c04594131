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
import me.galmevan.core.testing.Ui;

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

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void conversationListShowsAnIncomingChatAndOpensIt() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        MainActivity main = Backend.home();
        Backend.await(() -> Ui.shows(main, "Hi Alice"));
        Ui.tapText(main, "Hi Alice");
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalConversationActivity.class.getName(), chat.getComponent().getClassName());
        me.galmevan.core.database.model.ConversationThread thread = chat.getParcelableExtra(me.galmevan.app.ui.base.ConversationActivity.EXTRA_THREAD);
        assertEquals(bob.getUser().getUserID(), thread.getThreadId());
    }

    @Test
    public void newChatPicksAColleagueAndOpensTheirChat() {
        MainActivity main = Backend.home();
        // The empty chat list's action is the new chat's start (ChatListFragment).
        Backend.await(() -> Ui.shows(main, main.getString(R.string.no_chats_yet)));
        Ui.tapText(main, main.getString(R.string.new_chat));
        NewChatActivity picker = Backend.open(NewChatActivity.class, shadowOf(main).getNextStartedActivity());
        // The picker's own toolbar, and no stray second bar.
        assertEquals(null, picker.findViewById(R.id.toolbar2));
        // The first use shows the tutorial.
        Backend.await(() -> picker.getFragmentManager().findFragmentByTag("CREATE_BOARD_TUTORIAL_STATE") != null);
        Backend.await(() -> Ui.shows(picker.findViewById(R.id.rvMembers), "bob@acme.test"));
        Ui.tapText(picker.findViewById(R.id.rvMembers), "bob@acme.test");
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
        PersonalConversationActivity chat = bobsChat();
        Backend.await(() -> Ui.shows(chat, "Read me"));
        Ui.longPressText(chat.getWindow().getDecorView(), "Read me");
        Ui.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtMessageInfo));
        Activity receipts = Backend.open(ReceiptDetailActivity.class, shadowOf(chat).getNextStartedActivity());
        Backend.await(() -> Ui.shows(receipts, "bob@acme.test"));
        assertEquals("1", Ui.text(receipts, R.id.tv_right_section_title));
        // C10: the time Bob read it (today: the time alone, no 01/01/70 date).
        assertEquals(false, Ui.text(rowOf(receipts, "bob@acme.test").findViewById(R.id.txtDescription)).contains("/"));
        // A reader's row offers nothing to delete.
        assertEquals(false, rowOf(receipts, "bob@acme.test").findViewById(R.id.btnDelete).isShown());
    }

    @Test
    public void searchFindsAMessageAndOpensItInContextThenInItsChat() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Earlier note");
        Backend.say(bob, alice.getUser().getUserID(), "The budget report is ready");
        MainActivity main = Backend.home();
        Backend.await(() -> Ui.shows(main, "The budget report is ready"));
        Ui.tap(main.getToolbar().getImgActionButton1());
        main.getToolbar().getInputSearch().setText("bu");
        Backend.await(() -> searchResults(main) != null);
        main.getToolbar().getInputSearch().setText("budget");
        Backend.await(() -> scrolledTo(searchResults(main), "The budget report is ready") != null);
        RecyclerView hits = searchResults(main);
        Ui.tapText(hits, "The budget report is ready");
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(MessagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        MessagePreviewActivity previewed = Backend.open(MessagePreviewActivity.class, preview);
        Backend.await(() -> Ui.shows(previewed.findViewById(R.id.chat_list), "The budget report is ready"));
        // Replying opens the chat at the hit: the page around it comes from the server (the first
        // sync kept only the chat's latest message on the device).
        Ui.tap(previewed, R.id.btn_reply_message);
        Activity chat = Backend.open(PersonalConversationActivity.class, shadowOf(previewed).getNextStartedActivity());
        Backend.await(() -> Ui.shows(chat, "Earlier note"));
    }

    @Test
    public void personalChatSendsATextAndShowsTheReply() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        Backend.await(() -> Ui.shows(chat, "Hi Alice"));
        chat.getChatInputLayout().composeMessageET.setText("Lunch at noon?");
        Ui.tap(chat, R.id.send_btn);
        Backend.await(() -> Ui.shows(chat, "Lunch at noon?"));
        Backend.await(() -> synced(bob).contains("Lunch at noon?"));
        // Bob reads it before he answers: his read ack, which comes first, shows no toast.
        Backend.read(bob, Backend.as(Backend.token(bob)).get("users/me/chats/recent").getAsJsonObject().getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonObject("message").get("$id").getAsString());
        Backend.say(bob, alice.getUser().getUserID(), "Sure");
        Backend.await(() -> Ui.shows(chat, "Sure"));
        org.junit.Assert.assertNull(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A request note and a request from a colleague each show in the chat as a row of their own, under the greeting. */
    @Test
    public void aRequestNoteFromAColleagueShowsInTheChat() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        for (int type : new int[] {10, 9}) {
            com.google.gson.JsonObject request = new com.google.gson.JsonObject();
            request.addProperty("type", type);
            Backend.send(bob, Backend.message(bob, "personal", alice.getUser().getUserID(), request));
        }
        PersonalConversationActivity chat = bobsChat();
        RecyclerView rows = chat.findViewById(R.id.recyclerView);
        Backend.await(() -> Ui.shows(rows, "Hi Alice") && rows.getChildCount() == 3 && rows.getChildAt(2).isShown());
    }

    /** C4: an empty composer offers the record button, not Send; typed text brings Send. */
    @Test
    public void anEmptyComposerOffersNoSend() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        Backend.await(() -> Ui.shows(chat, "Hi Alice"));
        assertEquals(false, chat.findViewById(R.id.send_btn).isShown());
        chat.getChatInputLayout().composeMessageET.setText("Hi");
        assertEquals(true, chat.findViewById(R.id.send_btn).isShown());
    }

    /** C1: the chat's badge counts what came in while it was closed, live messages too; reading the chat clears it. */
    @Test
    public void theBadgeCountsUnreadMessagesUntilTheChatIsRead() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "One");
        Backend.say(bob, alice.getUser().getUserID(), "Two");
        MainActivity main = Backend.home();
        Backend.await(() -> Ui.shows(main, "Two"));
        Backend.say(bob, alice.getUser().getUserID(), "Three");
        Backend.await(() -> Ui.shows(main, "Three"));
        View row = rowOf(main, "Three");
        Backend.await(() -> "3".equals(Ui.text(row.findViewById(R.id.notification_badge))));
        Ui.tap(row);
        Backend.controllerOf(main).pause();
        Backend.open(PersonalConversationActivity.class, shadowOf(main).getNextStartedActivity());
        Backend.await(() -> !rowOf(main, "Three").findViewById(R.id.notification_badge).isShown());
    }

    /** The chat menu's details slot opens the peer's details. */
    @Test
    public void theChatMenuOpensThePeersDetails() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        Ui.tap(chat.getToolbar().getImgActionButton1());
        Ui.tapText(chat, chat.getString(R.string.user_details));
        assertEquals(PersonalChatDetailActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    /** A 40x30 PNG, one orange fill. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAACgAAAAeCAYAAABe3VzdAAAAPUlEQVR4nO3OIQEAIADAMOIQkYi0ggjIIybmN/aa52ejDggK1gFBwTogKFgHBAXrgKBgHRAUrAOCgnXg5QLNlkN2RsrxIAAAAABJRU5ErkJggg==";

    /** The photo and video rows lay out in the open chat and show their pictures: Bob's, and Alice's from her other device; a received photo's download overlay downloads it. */
    @Test
    public void chatShowsItsPhotosAndVideos() throws Exception {
        byte[] photo = java.util.Base64.getDecoder().decode(PHOTO);
        String url = Backend.upload(Backend.token(bob), "uploads", "dock.png", "image/png", photo)
                .getAsJsonObject().get("url").getAsString();
        media(bob, alice.getUser().getUserID(), 5, "Dock at dawn", url);
        media(alice, bob.getUser().getUserID(), 5, "Pier at noon", url);
        media(bob, alice.getUser().getUserID(), 6, "Ferry Leaving", url);
        PersonalConversationActivity chat = bobsChat();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        for (String caption : new String[] {"Dock at dawn", "Pier at noon", "Ferry Leaving"}) {
            Backend.await(() -> pictureShown(scrolledTo(messages, caption)));
        }
        // Bob's photo isn't on the device yet: its download overlay downloads it, and the row stays.
        download(messages, "Dock at dawn");
        me.galmevan.core.database.model.Message dock = null;
        for (me.galmevan.core.database.model.Message message : chat.chatAdapter().getDatas()) {
            dock = "Dock at dawn".equals(message.getMessage()) ? message : dock;
        }
        java.io.File saved = new java.io.File(app.media.MediaStorage.Companion.getMediaPath(dock, "medupmessenger", chat.getFilesDir().getPath()));
        assertEquals(photo.length, saved.length());
    }

    /** F4: a tapped photo opens the full-screen viewer, which pages through the chat's photos the device holds. */
    @Test
    public void aTappedPhotoOpensTheViewerOverTheChatsPhotos() throws Exception {
        byte[] photo = java.util.Base64.getDecoder().decode(PHOTO);
        String url = Backend.upload(Backend.token(bob), "uploads", "dock.png", "image/png", photo)
                .getAsJsonObject().get("url").getAsString();
        media(bob, alice.getUser().getUserID(), 5, "Dock at dawn", url);
        media(bob, alice.getUser().getUserID(), 5, "Pier at noon", url);
        PersonalConversationActivity chat = bobsChat();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        download(messages, "Dock at dawn", "Pier at noon");
        Ui.tap(scrolledTo(messages, "Pier at noon").findViewById(R.id.view_conversation_image));
        MediaPreviewActivity viewer = Backend.open(MediaPreviewActivity.class, shadowOf(chat).getNextStartedActivity());
        androidx.viewpager.widget.ViewPager pages = viewer.findViewById(R.id.fullscreen_view_pager);
        Backend.await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2 && onPage(pages, "Pier at noon"));
        // A swipe to the other page shows the other photo.
        pages.setCurrentItem(1 - pages.getCurrentItem());
        Backend.await(() -> onPage(pages, "Dock at dawn"));
    }

    /** Whether the viewer's current page (once scrolled to, as it animates there) shows the photo and its caption. */
    private static boolean onPage(androidx.viewpager.widget.ViewPager pages, String caption) {
        androidx.fragment.app.Fragment page = ((me.galmevan.app.adapter.MediaPagerAdapter) pages.getAdapter()).getRegisteredFragment(pages.getCurrentItem());
        return page != null && page.getView() != null && Ui.find(page.getView(), caption) != null
                && ((android.widget.ImageView) page.getView().findViewById(R.id.fullscreen_content_iv)).getDrawable() != null;
    }

    /** Taps each received photo's download overlay; the row stays and shows the photo without it. */
    private static void download(RecyclerView messages, String... captions) {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new FilesJobsTest.DeviceMediaStore());
        Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class, "com.medupmessenger.com.liulishuo.okdownload");
        for (String caption : captions) {
            Backend.await(() -> pictureShown(scrolledTo(messages, caption)));
            Ui.tap(scrolledTo(messages, caption).findViewById(R.id.upload_download_toggle));
            Backend.await(() -> {
                View row = scrolledTo(messages, caption);
                return row != null && pictureShown(row) && !row.findViewById(R.id.upload_download_toggle).isShown();
            });
        }
    }

    /** C2: the chat's search finds a message only the server holds (the first sync kept the latest one). */
    @Test
    public void theChatsSearchFindsAMessageOnTheServer() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Budget draft attached");
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        Ui.tap(chat.getToolbar().getImgActionButton1());
        Ui.tapText(chat, chat.getString(R.string.search));
        chat.getToolbar().getInputSearch().setText("draft");
        Backend.await(() -> Ui.shows(chat.findViewById(R.id.frameSearchResult), "Budget draft attached"));
    }

    /** C2: the main screen's search finds a chat by its name. */
    @Test
    public void searchFindsAChatByName() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        MainActivity main = Backend.home();
        Backend.await(() -> Ui.shows(main, "Hi Alice"));
        Ui.tap(main.getToolbar().getImgActionButton1());
        main.getToolbar().getInputSearch().setText("bo");
        Backend.await(() -> searchResults(main) != null);
        main.getToolbar().getInputSearch().setText("bob");
        Backend.await(() -> scrolledTo(searchResults(main), "bob@acme.test") != null);
    }

    /** A photo (5) or video (6) message with a caption, sent over the socket as the user's app sends it. */
    private static void media(LoginResponse from, String to, int type, String caption, String url) throws Exception {
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("type", type);
        body.addProperty("text", caption);
        body.addProperty("file_url", url);
        body.addProperty("file_name", "dock.png");
        body.addProperty("file_size", 70);
        body.addProperty("file_dim", "40x30");
        body.addProperty("file_thumb", "data:image/png;base64," + PHOTO);
        Backend.send(from, Backend.message(from, "personal", to, body));
    }

    /** Whether the row shows its picture on the screen. */
    private static boolean pictureShown(View row) {
        if (row == null) {
            return false;
        }
        android.widget.ImageView picture = row.findViewById(R.id.view_conversation_image);
        return picture.isShown() && picture.getWidth() > 0 && picture.getHeight() > 0 && picture.getDrawable() != null
                && picture.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /**
     * The frame a device would draw next, for a list whose window takes no more layout passes: under
     * Robolectric the main screen's root stays layout-requested after its first pass with no
     * traversal scheduled, so what changes on it (the search results) is laid out here, within the
     * list's own bounds.
     */
    private static void frame(RecyclerView list) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        if (list.isLayoutRequested()) {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        }
    }

    /** Scrolls the list as a user would until a row shows the text; that row, or null. */
    private static View scrolledTo(RecyclerView list, String text) {
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            list.scrollToPosition(i);
            frame(list);
            if (Ui.shows(list, text)) {
                return rowOf(list, text);
            }
        }
        return null;
    }

    @Test
    public void chatTitleOpensThePeersDetailsAndTheirSharedMedia() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        Ui.tap(chat.getToolbar().getTitleContainer());
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(PersonalChatDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity details = Backend.open(PersonalChatDetailActivity.class, next);
        assertEquals(chat.getThread().getThreadName(), Ui.text(details, R.id.tv_name));
        Ui.tap(details, R.id.btn_shared_media);
        Intent media = shadowOf(details).getNextStartedActivity();
        assertEquals(SharedMediaActivity.class.getName(), media.getComponent().getClassName());
    }

    @Test
    public void forwardFromTheChatPicksAColleaguesChatThatSendsTheMessage() throws Exception {
        LoginResponse carol = Backend.join("carol@acme.test", "acme");
        Backend.say(carol, alice.getUser().getUserID(), "Morning");
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        Backend.await(() -> Ui.shows(chat, "Hi Alice"));
        Ui.longPressText(chat.getWindow().getDecorView(), "Hi Alice");
        // This build (the partner flavour) offers no forward among a message's actions
        // (BuildFlavor.canForwardMessages), so the forward screen is opened as that action opens it.
        android.app.Dialog actions = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(false, actions.findViewById(R.id.txtForwardMessage).isShown());
        actions.dismiss();
        me.galmevan.core.database.model.Message hi = null;
        for (me.galmevan.core.database.model.Message message : chat.chatAdapter().getDatas()) {
            hi = "Hi Alice".equals(message.getMessage()) ? message : hi;
        }
        MessageForwardActivity forward = Backend.open(MessageForwardActivity.class,
                MessageForwardActivity.Companion.createIntent(chat, hi, chat.getThread()));
        Backend.await(() -> Ui.shows(forward, "carol@acme.test"));
        assertEquals(false, Ui.shows(forward, forward.getString(R.string.no_contact_available)));
        // Colleagues' chats are listed as team members, not as boards.
        assertEquals(true, Ui.shows(forward, forward.getString(R.string.team_members)));
        assertEquals(false, Ui.shows(forward, forward.getString(R.string.boards)));
        Ui.tap(rowOf(forward, "carol@acme.test").findViewById(R.id.btn_check));
        Ui.tap(forward.getToolbar2().getTxtActionButton1());
        // The screen waits half a second before it opens the chosen chat.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent opened = shadowOf(forward).getNextStartedActivity();
        assertEquals(PersonalConversationActivity.class.getName(), opened.getComponent().getClassName());
        me.galmevan.core.database.model.ConversationThread to = opened.getParcelableExtra(me.galmevan.app.ui.base.ConversationActivity.EXTRA_THREAD);
        assertEquals(carol.getUser().getUserID(), to.getThreadId());
        // The chosen chat sends its copy through the forward job; Carol gets it.
        PersonalConversationActivity carolsChat = Backend.open(PersonalConversationActivity.class, opened);
        Backend.runScheduledJobs("multiple_forward_job");
        Backend.await(() -> synced(carol).contains("Hi Alice"));
        Backend.await(() -> Ui.shows(carolsChat.findViewById(R.id.recyclerView), "Hi Alice"));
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
        Activity chat = bobsChat();
        Backend.await(() -> Ui.shows(chat, "Earlier note"));
    }

    /** C4 reply: the message sent after "reply" carries the quoted one as its head. */
    @Test
    public void replyInThePersonalChatQuotesTheMessage() throws Exception {
        String quoted = Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        Backend.await(() -> Ui.shows(chat, "Hi Alice"));
        Ui.longPressText(chat.getWindow().getDecorView(), "Hi Alice");
        Ui.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtReplyMessage));
        chat.getChatInputLayout().composeMessageET.setText("Hi Bob");
        Ui.tap(chat, R.id.send_btn);
        // The head (type 1, a quote) names the quoted message by its server id.
        Backend.await(() -> synced(bob).contains("\"head\":{\"type\":1") && synced(bob).contains("\"$id\":\"" + quoted + "\",\"id\":"));
    }

    /** C4 announcement: a message announced from its actions is pinned in the chat, on the server and in the bar. */
    @Test
    public void announcedMessageIsPinnedInThePersonalChat() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Standup at nine");
        PersonalConversationActivity chat = bobsChat();
        Backend.await(() -> Ui.shows(chat, "Standup at nine"));
        Ui.longPressText(chat.getWindow().getDecorView(), "Standup at nine");
        Ui.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txtAnnounceMessage));
        Backend.await(() -> {
            try {
                return Backend.as(Backend.token(bob)).get("users/me/chats/" + alice.getUser().getUserID() + "/announcements")
                        .toString().contains("Standup at nine");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Backend.await(() -> Ui.shows(chat.findViewById(R.id.announcementLayout), "Standup at nine"));
    }

    @Test
    public void theOpenChatTakesItsMessagesWithoutNotifyingAndAClosedOneNotifies() throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        PersonalConversationActivity chat = bobsChat();
        Backend.say(bob, alice.getUser().getUserID(), "Still there?");
        Backend.await(() -> Ui.shows(chat, "Still there?"));
        assertEquals(false, notified("Still there?"));
        Backend.controllerOf(chat).pause().stop().destroy();
        Backend.say(bob, alice.getUser().getUserID(), "Bye then");
        Backend.await(() -> notified("Bye then"));
    }

    @Test
    public void appChatOpensThroughTheAppsProfileAndSendsATextToTheApp() throws Exception {
        AppsConversationActivity chat = appChat("Helpdesk", null);
        String appId = chat.getThread().getThreadId();
        chat.getChatInputLayout().composeMessageET.setText("Reset my password");
        Ui.tap(chat, R.id.send_btn);
        Backend.await(() -> synced(alice).contains("Reset my password") && synced(alice).contains(appId));
    }

    /** C6: "/in" in the attendance chat opens the clock-in screen; the device's fix it sends goes to the app. */
    @Test
    public void clockInInTheAttendanceChatSendsTheDevicesFix() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppsConversationActivity chat = appChat("Attendance", "_app_attendance_");
        chat.getChatInputLayout().composeMessageET.setText("/in");
        Ui.tap(chat, R.id.send_btn);
        org.robolectric.shadows.ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        org.robolectric.shadows.ShadowActivity.IntentForResult clockIn = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CurrentLocationActivity.class.getName(), clockIn.intent.getComponent().getClassName());
        CurrentLocationActivity location = Backend.open(CurrentLocationActivity.class, clockIn.intent);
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
        Ui.tap(location, R.id.btn_send_current_location);
        shadowOf(chat).receiveResult(clockIn.intent, Activity.RESULT_OK, shadowOf(location).getResultIntent());
        Backend.await(() -> synced(alice).contains("_app_attendance_") && synced(alice).contains("106.8"));
    }

    /** An app installed by the admin (under its own id when given), its profile opened from the home tab's apps grid, then its chat from the profile. */
    private AppsConversationActivity appChat(String name, String appId) throws Exception {
        com.google.gson.JsonObject install = new com.google.gson.JsonObject();
        install.addProperty("name", name);
        install.addProperty("app_id", appId);
        String id = Backend.as(Backend.token(alice)).post("teams/acme/apps", install).getAsJsonObject()
                .getAsJsonObject("app").get("app_id").getAsString();
        MainActivity main = Backend.home();
        View apps = TeamJobsTest.openTab(main, 0);
        Backend.await(() -> Ui.shows(apps, name));
        Ui.tapText(apps, name);
        Activity profile = Backend.open(FigurProfileActivity.class, shadowOf(main).getNextStartedActivity());
        Backend.await(() -> Ui.shows(profile, name));
        Ui.tap(profile, R.id.btn_langganan);
        Intent[] chatIntent = new Intent[1];
        Backend.await(() -> (chatIntent[0] = shadowOf(profile).getNextStartedActivity()) != null);
        assertEquals(AppsConversationActivity.class.getName(), chatIntent[0].getComponent().getClassName());
        return Backend.open(AppsConversationActivity.class, chatIntent[0]);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = TaskStackInstrumentation.class)
    public void textSharedFromAnotherAppOpensThePickedChatWithTheTextInItsComposer() throws Exception {
        PersonalConversationActivity chat = sharedToBob(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "See the minutes"));
        assertEquals("See the minutes", chat.getChatInputLayout().composeMessageET.getText().toString());
        Ui.tap(chat, R.id.send_btn);
        Backend.await(() -> Ui.shows(chat.findViewById(R.id.recyclerView), "See the minutes"));
        Backend.await(() -> synced(bob).contains("See the minutes"));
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
        Backend.await(() -> Ui.shows(chat, "minutes.pdf"));
        // The file is uploaded first; the upload's result sends the message with the file's server address.
        FilesJobsTest.uploadedThenSentTo(bob);
    }

    /** Searching the share picker keeps the matching colleagues under their own heading, with no casts heading. */
    @Test
    public void sharePickerSearchListsMatchingColleaguesUnderTheirHeading() throws Exception {
        Backend.say(Backend.join("carol@acme.test", "acme"), alice.getUser().getUserID(), "Morning");
        Backend.say(Backend.join("dan@example.com", "acme"), alice.getUser().getUserID(), "Hello");
        SendToChatActivity picker = sharedWith(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Agenda"));
        Backend.await(() -> Ui.shows(picker, "dan@example.com"));
        ((android.widget.EditText) picker.findViewById(R.id.inputSearch)).setText("acme");
        Backend.await(() -> !Ui.shows(picker, "dan@example.com"));
        assertEquals(true, Ui.shows(picker, "bob@acme.test") && Ui.shows(picker, "carol@acme.test"));
        assertEquals(true, Ui.shows(picker, picker.getString(R.string.team_members)));
        assertEquals(false, Ui.shows(picker, picker.getString(R.string.cast_list_section_text)));
    }

    /** Bob greets Alice; then shares into the app as another app does (ACTION_SEND to the launcher), which opens the chat picker. */
    private SendToChatActivity sharedWith(Intent share) throws Exception {
        Backend.say(bob, alice.getUser().getUserID(), "Hi Alice");
        Backend.home();
        MainActivity main = Backend.open(MainActivity.class, share.setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SendToChatActivity.class.getName(), next.getComponent().getClassName());
        return Backend.open(SendToChatActivity.class, next);
    }

    /** Shares into the app as another app does, picks Bob's chat and opens it. */
    private PersonalConversationActivity sharedToBob(Intent share) throws Exception {
        SendToChatActivity picker = sharedWith(share);
        Backend.await(() -> Ui.shows(picker, "bob@acme.test"));
        Ui.tap(rowOf(picker, "bob@acme.test").findViewById(R.id.btn_check));
        // The picker starts the chat over MainActivity as a task stack; the chat, its top, is the latest started.
        Intent chatIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonalConversationActivity.class.getName(), chatIntent.getComponent().getClassName());
        PersonalConversationActivity chat = Backend.open(PersonalConversationActivity.class, chatIntent);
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
        MainActivity main = Backend.home();
        RecyclerView list = main.findViewById(R.id.chat_list);
        Backend.await(() -> list.getChildCount() > 0);
        Ui.tap(list.getChildAt(0));
        return Backend.open(PersonalConversationActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The list of the search results on the screen (ChatSearchFragment's), or null. */
    private static RecyclerView searchResults(MainActivity main) {
        for (androidx.fragment.app.Fragment page : main.getSupportFragmentManager().getFragments()) {
            for (androidx.fragment.app.Fragment child : page.getChildFragmentManager().getFragments()) {
                if (child instanceof me.galmevan.app.ui.fragment.ChatSearchFragment && child.getView() != null && child.getView().isShown()) {
                    return child.getView().findViewById(R.id.chat_list);
                }
            }
        }
        return null;
    }

    private static View rowOf(Activity screen, String text) {
        return rowOf(screen.getWindow().getDecorView(), text);
    }

    /** The row of the list under root that shows the text. */
    private static View rowOf(View root, String text) {
        View view = Ui.find(root, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }
}
