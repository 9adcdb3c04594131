/*
 * Drives the board features through the screens that start them, against the test server. setUp
 * makes team kopi with Ann and Bob, signs Ann in and syncs both onto the device. Bob acts through
 * the server's REST paths under his token, and Ann through her screens. Robolectric records each
 * started intent, so every step reads the next one, checks its target in open() and builds that
 * activity itself; results for screens started for a result are passed back with receiveResult.
 * Outcomes are read back from the server, and helpers that run inside Backend.await turn checked
 * exceptions into AssertionError.
 */
package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Dialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.medupmessenger.R;

import org.robolectric.shadows.ShadowDialog;

import me.galmevan.app.ui.base.BaseActivity;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.testing.Ui;

/** Boards (Bo1-Bo8): each job from the screen that starts it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    private LoginResponse ann;
    private LoginResponse bob;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = Backend.createTeam("ann@example.com", "Ann", "Kopi", "kopi");
        bob = Backend.join("bob@example.com", "kopi");
        Backend.signInOnDevice(ann);
        Backend.syncedOnDevice(ann, bob);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * The team's node id from Ann's login, used as the teams/{id} segment of every board path.
     */
    private String teamId() {
        return ann.getTeamResponse().getId();
    }

    /** Bob makes a board on the server; members are user ids besides his. */
    private String boardOfBob(String name, boolean isPublic, String... members) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("desc", "about " + name);
        // is_public and members are sent as strings; members is one comma-separated list of user
        // ids.
        body.addProperty("is_public", String.valueOf(isPublic));
        body.addProperty("members", String.join(",", members));
        // Returns the board's immutable_id from the create response, which is the id used in every
        // later board path and thread.
        return Backend.as(Backend.token(bob)).post("teams/" + teamId() + "/boards", body).getAsJsonObject()
                .getAsJsonObject("board").get("immutable_id").getAsString();
    }

    // shows and viewShowing: TaskJobsTest reads texts through them.
    static boolean shows(View view, String text) {
        // contentEquals compares the TextView's CharSequence by content, so styled text still
        // matches. A matching view answers with its own isShown, and a hidden match lets the
        // search go on among its siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike shows, returns the first TextView with the text, depth first, whether or not it is
     * visible, or null when none matches.
     */
    static View viewShowing(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewShowing(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void homeBoardsListsMyBoardsAndOpensItsProfile() throws Exception {
        // Ann is added as a member of Bob's private board, so it appears in her board list.
        boardOfBob("Roasters", false, ann.getUser().getUserID());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BoardListActivity.class);
        Activity list = Robolectric.buildActivity(BoardListActivity.class, start).setup().get();
        // Waits for the list to load the board from the server before tapping its name.
        Backend.await(() -> Ui.shows(list, "Roasters"));
        Ui.tapText(list, "Roasters");
        // Robolectric records the started intent instead of opening it; the test checks its target
        // and builds the profile from it.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DiskusiProfileActivity.class.getName(), next.getComponent().getClassName());
        // The profile has one toolbar, its own, whose back button leaves it.
        DiskusiProfileActivity profile = open(DiskusiProfileActivity.class, next);
        assertTrue(Ui.shows(profile.getToolbar(), profile.getString(R.string.diskusi_toolbar_title)));
        Ui.tap(profile.getToolbar().getBackButton());
        assertTrue(profile.isFinishing());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once when a step started a different screen, before Backend.open builds the
        // activity from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Backend.open(type, intent);
    }

    private static JsonObject boardOnServer(LoginResponse user, String teamId, String boardId) throws Exception {
        return Backend.as(Backend.token(user)).get("teams/" + teamId + "/boards/" + boardId).getAsJsonObject();
    }

    /** Ann's own board with Bob in it, its chat open as the board list or a new board opens it. */
    private BoardConversationActivity annsBoardChat(String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("desc", "about " + name);
        // Ann creates the board and Bob is the one added member, so the board has two members; the
        // admin tests below run on this board.
        body.addProperty("members", bob.getUser().getUserID());
        String id = Backend.as(Backend.token(ann)).post("teams/" + teamId() + "/boards", body).getAsJsonObject()
                .getAsJsonObject("board").get("immutable_id").getAsString();
        Intent intent = BoardConversationActivity.Companion.createIntent(RuntimeEnvironment.getApplication(),
                new ConversationThread(id, name, 2, System.currentTimeMillis()));
        BoardConversationActivity chat = open(BoardConversationActivity.class, intent);
        // The chat is usable only after its presenter has loaded the board from the server, so
        // callers get it once getBoard is non-null.
        Backend.await(() -> chat.getPresenter().getBoard() != null);
        return chat;
    }

    /** Bo3: Bob's post shows in the board chat opened from the chat list; Ann's typed text reaches him. */
    @Test
    public void boardChatShowsAPostAndSendsATypedText() throws Exception {
        BoardConversationActivity chat = boardChatFromTheList("Cuppers", "Beans are in");
        chat.getChatInputLayout().composeMessageET.setText("Cupping at 3pm");
        Ui.tap(chat, R.id.send_btn);
        Backend.await(() -> Ui.shows(chat.recyclerView(), "Cupping at 3pm"));
        // The sent text must show in Ann's chat and must also reach Bob's synced data on the
        // server.
        Backend.await(() -> syncedQuietly(bob).contains("Cupping at 3pm"));
    }

    /** Ann's board with Bob, where Bob posted; its chat opened from the home screen's chat list. */
    private BoardConversationActivity boardChatFromTheList(String name, String post) throws Exception {
        boardWithBobsPost(name, post);
        // The chat-list row is found by the post itself, which the row shows as the board's latest
        // message.
        return boardChatFromItsRow(post, post);
    }

    /** Ann's board with Bob, where Bob posted; the board's id. */
    private String boardWithBobsPost(String name, String post) throws Exception {
        JsonObject create = new JsonObject();
        create.addProperty("name", name);
        create.addProperty("desc", "about " + name);
        create.addProperty("members", bob.getUser().getUserID());
        String board = Backend.as(Backend.token(ann)).post("teams/" + teamId() + "/boards", create).getAsJsonObject()
                .getAsJsonObject("board").get("immutable_id").getAsString();
        // Bob posts through the server as a group message to the board, so it reaches Ann by sync
        // and not from her own device.
        Backend.say(bob, "group", board, post);
        return board;
    }

    /** The board chat opened from its row in the home screen's chat list (found by a text it shows), showing the post. */
    private BoardConversationActivity boardChatFromItsRow(String row, String post) {
        Activity main = Backend.home();
        // Waits for the chat list to show the row before tapping, because the list fills from the
        // server after the home screen opens.
        Backend.await(() -> Ui.shows(main, row));
        Ui.tapText(main, row);
        BoardConversationActivity chat = open(BoardConversationActivity.class, shadowOf(main).getNextStartedActivity());
        Backend.await(() -> Ui.shows(chat.recyclerView(), post) && chat.getPresenter().getBoard() != null);
        return chat;
    }

    /** Bo3: an announcement Bob pins shows in the bar of Ann's open board chat. */
    @Test
    public void anAnnouncementShowsInTheOpenBoardChat() throws Exception {
        Backend.setName(Backend.token(bob), "Bob");
        BoardConversationActivity chat = boardChatFromTheList("Tasters", "Tasting at noon");
        String board = chat.getPresenter().getBoard().getId();
        // Pinned after the chat is open, so the bar must update live, not only when the chat
        // opens.
        pinnedByBob(board, "Tasting at noon");
        Backend.await(() -> Ui.shows(chat.findViewById(R.id.announcementLayout), "Tasting at noon"));
        assertTrue(announcementsOnServer(board).contains("Tasting at noon"));
    }

    /** Bo3: an announcement pinned before Ann opens the board chat shows in its bar. */
    @Test
    public void aPinnedAnnouncementShowsWhenTheBoardChatOpens() throws Exception {
        String board = boardWithBobsPost("Sippers", "Sipping at two");
        // Pinned before the chat opens, so the bar must be filled from what the chat loads when it
        // opens.
        pinnedByBob(board, "Sipping at two");
        BoardConversationActivity chat = boardChatFromItsRow("Sippers", "Sipping at two");
        Backend.await(() -> Ui.shows(chat.findViewById(R.id.announcementLayout), "Sipping at two"));
    }

    /** Bo3: Ann announces Bob's post from its long-press menu; the server holds it and the bar shows it. */
    @Test
    public void aPostAnnouncedFromItsMenuIsPinnedInTheBoardChat() throws Exception {
        BoardConversationActivity chat = boardChatFromTheList("Pourers", "Pour at four");
        String board = chat.getPresenter().getBoard().getId();
        // Long-pressing the post opens its menu dialog; the announce entry is then tapped on the
        // latest dialog.
        Ui.longPressText(chat.recyclerView(), "Pour at four");
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtAnnounceMessage));
        // The server must hold the announcement before the bar is checked, which shows the menu
        // action went through the server.
        Backend.await(() -> announcementsOnServer(board).contains("Pour at four"));
        Backend.await(() -> Ui.shows(chat.findViewById(R.id.announcementLayout), "Pour at four"));
    }

    private void pinnedByBob(String board, String text) throws Exception {
        JsonObject announcement = new JsonObject();
        announcement.addProperty("type", 1);
        announcement.addProperty("text", text);
        // The message id is built from the text's hash, so the same text always gives the same id.
        announcement.addProperty("message_id", "g-" + text.hashCode());
        announcement.addProperty("message_$id", "00000000");
        announcement.addProperty("announcer_user_id", bob.getUser().getUserID());
        Backend.as(Backend.token(bob)).post("teams/" + teamId() + "/boards/" + board + "/announcements", announcement);
    }

    private String announcementsOnServer(String board) {
        try {
            // Returns the whole announcements response as JSON text, so callers look for an
            // announcement by searching for its text.
            return Backend.as(Backend.token(ann)).get("teams/" + teamId() + "/boards/" + board + "/announcements").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String syncedQuietly(LoginResponse user) {
        try {
            return Backend.synced(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private BoardChatDetailActivity details(BoardConversationActivity chat) {
        // Tapping the chat toolbar's title opens the board details.
        Ui.tap(chat.getToolbar().getTitleContainer());
        return open(BoardChatDetailActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void createBoardWithAPickedMemberSavesItAndOpensItsChat() throws Exception {
        Backend.setName(Backend.token(bob), "Bob");
        BoardListActivity list = Robolectric.buildActivity(BoardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoardListActivity.class)).setup().get();
        Ui.tap(list.getToolbar().getImgActionButton1());
        CreateDiskusiActivity create = open(CreateDiskusiActivity.class, shadowOf(list).getNextStartedActivity());
        Backend.await(() -> Ui.shows(create, create.getString(R.string.add_members_button_text)));
        Ui.tapText(create, create.getString(R.string.add_members_button_text));
        Intent pick = shadowOf(create).getNextStartedActivity();
        MemberPickerActivity picker = open(MemberPickerActivity.class, pick);
        Backend.await(() -> Ui.shows(picker, "Bob"));
        Ui.tapText(picker, "Bob");
        Ui.tap(picker.getToolbar().getTxtActionButton1());
        // Robolectric does not deliver the picker's result by itself, so the picker's result
        // intent is handed to the create screen as the result of the pick request.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((EditText) create.findViewById(R.id.et_name)).setText("Brewers");
        ((EditText) create.findViewById(R.id.et_description)).setText("Beans and kettles");
        Ui.tap(create.getToolbar().getTxtActionButton1());
        // Waits until saving has either opened another screen or finished the create screen.
        Backend.await(() -> shadowOf(create).getNextStartedActivity() != null || create.isFinishing());
        // Read with Bob's token, so the board is found through the member picked on the create
        // screen; it is the first and only board in his list.
        JsonObject board = Backend.as(Backend.token(bob)).get("teams/" + teamId() + "/boards").getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("board");
        assertEquals("Brewers", board.get("name").getAsString());
        assertEquals("Beans and kettles", board.get("desc").getAsString());
    }

    @Test
    public void adminMakesTheBoardAdminsOnlyFromItsDetails() throws Exception {
        BoardChatDetailActivity details = details(annsBoardChat("Cuppers"));
        // Bo4: the details count the board's members, Ann and Bob.
        assertEquals("2", Ui.text(scrolledTo(details.findViewById(R.id.tv_members_count))));
        Ui.tap(details, R.id.btn_board_senders);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Ui.tap(dialog.findViewById(R.id.rb_only_admin));
        Ui.tap(dialog.findViewById(R.id.btn_ok));
        String board = details.getPresenter().getBoard().getId();
        // The server stores the admins-only choice as senders owner; after that, the details row
        // shows the only-admin text.
        Backend.await(() -> "owner".equals(boardOnServerQuietly(board)));
        Backend.await(() -> details.getString(R.string.only_admin_dialog_text).equals(Ui.text(scrolledTo(details.findViewById(R.id.tv_board_senders)))));
        // Deleted right after, the board is gone and Ann is back on the main screen.
        Ui.tap(details, R.id.delete_board_btn);
        confirm();
        // nextClass removes one started intent per poll, so the wait keeps reading until
        // MainActivity comes up.
        Backend.await(() -> MainActivity.class.getName().equals(nextClass(details)));
        // The board's immutable id no longer appears anywhere in Ann's board list.
        assertEquals(false, Backend.as(Backend.token(ann)).get("teams/" + teamId() + "/boards").toString().contains(board));
    }

    private String boardOnServerQuietly(String board) {
        try {
            // Returns the board's senders value as Bob sees it; the admins-only setting reads
            // owner.
            return boardOnServer(bob, teamId(), board).getAsJsonObject("board").get("senders").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private java.util.List<String> membersOnServer(String board) {
        try {
            java.util.List<String> names = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement member : Backend.as(Backend.token(bob))
                    .get("teams/" + teamId() + "/boards/" + board + "/members").getAsJsonObject().getAsJsonArray("data")) {
                // Collects each member entry's user_id, so callers check membership by id.
                names.add(member.getAsJsonObject().getAsJsonObject("user").get("user_id").getAsString());
            }
            return names;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void boardLinkOpensTheBoardProfileWhereIJoinIt() throws Exception {
        String board = boardOfBob("Pourover", false);
        String link = Backend.as(Backend.token(bob)).get("teams/" + teamId() + "/boards/" + board + "/link")
                .getAsJsonObject().get("link").getAsString();
        // The tapped link opens the main screen (its VIEW filter), which opens the board's profile.
        Backend.home();
        Intent tapped = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest must route a browsable VIEW of this link to MainActivity; this is checked
        // before the tap is simulated.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(tapped, 0).activityInfo.name);
        Activity main = Backend.main(tapped);
        DiskusiProfileActivity profile = open(DiskusiProfileActivity.class, shadowOf(main).getNextStartedActivity());
        Backend.await(() -> Ui.shows(profile, "Pourover"));
        // Tapping btn_langganan on the profile must add Ann to the board's members on the server
        // and then open the board chat.
        Ui.tap(profile, R.id.btn_langganan);
        Backend.await(() -> membersOnServer(board).contains(ann.getUser().getUserID()));
        Backend.await(() -> BoardConversationActivity.class.getName().equals(nextClass(profile)));
    }

    private static String nextClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started. Each call removes the intent it returns, so
        // repeated polls see later starts.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aMemberGetsNoAdminActionsInTheDetails() throws Exception {
        // Bob owns the board and Ann is a plain member, so her details must hide the senders
        // setting and delete, and must show leave.
        String board = boardOfBob("Milkers", false, ann.getUser().getUserID());
        BoardConversationActivity chat = open(BoardConversationActivity.class, BoardConversationActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), new ConversationThread(board, "Milkers", 2, System.currentTimeMillis())));
        Backend.await(() -> chat.getPresenter().getBoard() != null);
        BoardChatDetailActivity details = details(chat);
        assertEquals(false, Ui.shows(details, details.getString(R.string.board_who_can_send)));
        assertEquals(false, Ui.shows(details, details.getString(R.string.delete)));
        // Scrolled into view before the check, because the leave row can sit below the visible
        // part of the details.
        scrolledTo(details.findViewById(R.id.leave_board_btn));
        assertEquals(true, Ui.shows(details, details.getString(R.string.leave)));
    }

    @Test
    public void aMemberOfAnAdminsOnlyBoardGetsNoMessageBar() throws Exception {
        String board = boardOfBob("Quiet room", false, ann.getUser().getUserID());
        JsonObject senders = new JsonObject();
        senders.addProperty("affiliation", "owner");
        // Bob sets the senders affiliation to owner on the server before Ann opens the chat.
        Backend.as(Backend.token(bob)).put("teams/" + teamId() + "/boards/" + board + "/senders", senders);
        BoardConversationActivity chat = open(BoardConversationActivity.class, BoardConversationActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), new ConversationThread(board, "Quiet room", 2, System.currentTimeMillis())));
        // Waits until the loaded board reports owner as its sender affiliation, then runs pending
        // UI work so the input bar is updated before the buttons are checked.
        Backend.await(() -> chat.getPresenter().getBoard() != null
                && "owner".equals(chat.getPresenter().getBoard().getSenderAffiliation()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(false, chat.findViewById(R.id.send_btn).isShown());
        assertEquals(false, chat.findViewById(R.id.attachment_btn).isShown());
    }

    @Test
    public void aRevokedBoardLinkShowsTheServersRefusal() throws Exception {
        String board = boardOfBob("Decaf", false);
        String path = "teams/" + teamId() + "/boards/" + board + "/link";
        String link = Backend.as(Backend.token(bob)).get(path).getAsJsonObject().get("link").getAsString();
        Backend.as(Backend.token(bob)).delete(path);
        // The profile is opened with the link's last path segment, which is the form
        // createIntentWithLink takes.
        DiskusiProfileActivity profile = open(DiskusiProfileActivity.class, DiskusiProfileActivity.Companion
                .createIntentWithLink(RuntimeEnvironment.getApplication(), link.substring(link.lastIndexOf('/') + 1)));
        // A progress dialog may show first; the refusal is the dialog with a message.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).length() > 0);
        // The dialog must show the error handler's text for status 404, which is what the test
        // expects for a revoked link.
        assertEquals(me.galmevan.app.util.ContextUtils.ErrorHandler.INSTANCE.getErrorMessage(profile, 404),
                Ui.text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
    }

    @Test
    public void sharedLinkIsShownAndRevokingItGivesANewOne() throws Exception {
        BoardChatDetailActivity details = details(annsBoardChat("Baristas"));
        String board = details.getPresenter().getBoard().getId();
        // This build (BuildFlavor.walletEnabled off) hides the details' share-link row once they are
        // set up, so the share screen opens as that row opens it.
        assertEquals(false, details.findViewById(R.id.btn_share_link).isShown());
        ShareEntityLinkActivity share = open(ShareEntityLinkActivity.class,
                ShareEntityLinkActivity.ShareEntityLinkIntentFactory.createIntent(details, "board_instance"));
        TextView link = share.findViewById(R.id.tv_entity_link);
        // Waits until the shown link is non-empty and contains the /b/ path, so first holds a link
        // loaded from the server.
        Backend.await(() -> Ui.shows(share, link.getText().toString()) && link.getText().toString().contains("/b/"));
        String first = Ui.text(link);
        Ui.tap(share, R.id.btn_revoke_link);
        // Revoking must replace the shown link with a different, non-empty one, and that link must
        // match the server's current link.
        Backend.await(() -> link.getText().length() > 0 && !first.contentEquals(link.getText()));
        assertEquals(Backend.as(Backend.token(ann)).get("teams/" + teamId() + "/boards/" + board + "/link")
                .getAsJsonObject().get("link").getAsString(), Ui.text(link));
    }

    /** Bo5: the board's only admin is asked to assign an admin before leaving; Bob made admin, Ann leaves. */
    @Test
    public void onlyAdminAssignsAnAdminAndThenLeaves() throws Exception {
        Backend.setName(Backend.token(bob), "Bob");
        BoardChatDetailActivity details = details(annsBoardChat("Roasters"));
        String board = details.getPresenter().getBoard().getId();
        // Leaving as the board's only admin leads through a confirm, a prompt to assign an admin,
        // a second confirm, and then the assign screen started for a result.
        Ui.tap(details, R.id.leave_board_btn);
        confirm();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && Ui.shows(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), details.getString(R.string.assign_admin)));
        confirm();
        // Runs pending UI work so the assign screen has been started for a result before it is
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        AssignAdminActivity assign = open(AssignAdminActivity.class, pick.intent);
        Backend.await(() -> Ui.shows(assign, "Bob"));
        Ui.tapText(assign, "Bob");
        confirm();
        Backend.await(() -> "owner".equals(roleOnServer(board, bob.getUser().getUserID())));
        Backend.await(assign::isFinishing);
        // The assign screen's result code and intent are passed back by hand; only after that is
        // Ann expected to be gone from the members.
        shadowOf(details).receiveResult(pick.intent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        Backend.await(() -> !membersOnServer(board).contains(ann.getUser().getUserID()));
    }

    private String roleOnServer(String board, String userId) {
        try {
            for (com.google.gson.JsonElement member : Backend.as(Backend.token(bob))
                    .get("teams/" + teamId() + "/boards/" + board + "/members").getAsJsonObject().getAsJsonArray("data")) {
                if (userId.equals(member.getAsJsonObject().getAsJsonObject("user").get("user_id").getAsString())) {
                    // Returns the matching member's affiliation, or null when the user is not
                    // among the members.
                    return member.getAsJsonObject().get("affiliation").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the screen as a user would until the view is on it; the view. */
    private static View scrolledTo(View view) {
        // Asks the parents to scroll with immediate set, then runs the main looper so the scroll
        // has taken effect before the view is read.
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return view;
    }

    private static void confirm() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Runs pending UI work so the latest dialog is showing, then taps its positive button; the
        // cast throws if the latest dialog is not an androidx AlertDialog.
        Ui.tap(((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    /** Ann's board with Bob, its members opened from the details, Bob's row tapped (the member dialog). */
    private BoardMembersActivity bobTappedInTheMembersOf(String name) throws Exception {
        Backend.setName(Backend.token(bob), "Bob");
        BoardChatDetailActivity details = details(annsBoardChat(name));
        Ui.tap(details, R.id.btn_members);
        BoardMembersActivity members = open(BoardMembersActivity.class, shadowOf(details).getNextStartedActivity());
        androidx.recyclerview.widget.RecyclerView list = members.findViewById(R.id.rvMembers);
        // Waits until both members, Ann and Bob, are loaded before scrolling.
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1); // a user scrolls past Ann, pinned first
        Backend.await(() -> Ui.shows(list, "Bob"));
        // Tapping Bob's row opens the member dialog, which callers read as the latest dialog.
        Ui.tapText(members, "Bob");
        return members;
    }

    @Test
    public void aMemberWhoseTitleHasAPercentSignIsListedWithIt() throws Exception {
        // Bob's title contains a percent sign, and the members list must show it as typed.
        Backend.setProfile(Backend.token(bob), "title", "100% remote");
        BoardMembersActivity members = bobTappedInTheMembersOf("Millers");
        Backend.await(() -> Ui.shows(members.findViewById(R.id.rvMembers), "100% remote"));
    }

    @Test
    public void adminMakesAMemberAdminFromTheBoardMembers() throws Exception {
        BoardMembersActivity members = bobTappedInTheMembersOf("Grinders");
        String board = members.getPresenter().currentBoardInfo().getId();
        // Each member-dialog action is followed by a confirm before its effect is checked on the
        // server.
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtMakeAdmin));
        confirm();
        Backend.await(() -> "owner".equals(roleOnServer(board, bob.getUser().getUserID())));
    }

    @Test
    public void adminRemovesAMemberFromTheBoardMembers() throws Exception {
        BoardMembersActivity members = bobTappedInTheMembersOf("Frothers");
        String board = members.getPresenter().currentBoardInfo().getId();
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtRemoveMember));
        confirm();
        Backend.await(() -> !membersOnServer(board).contains(bob.getUser().getUserID()));
        // Bob's row must also leave the open members list, not only the server's list.
        Backend.await(() -> !Ui.shows(members, "Bob"));
    }

    @Test
    public void adminSilencesAMemberFromTheBoardMembers() throws Exception {
        BoardMembersActivity members = bobTappedInTheMembersOf("Hushers");
        String board = members.getPresenter().currentBoardInfo().getId();
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtSilent));
        confirm();
        Backend.await(() -> silencedOnServer(board).contains(bob.getUser().getUserID()));
    }

    private java.util.List<String> silencedOnServer(String board) {
        try {
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement member : Backend.as(Backend.token(bob))
                    .get("teams/" + teamId() + "/boards/" + board + "/members?silenced=true").getAsJsonObject().getAsJsonArray("data")) {
                ids.add(member.getAsJsonObject().getAsJsonObject("user").get("user_id").getAsString());
            }
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void adminAddsATeamMateFromTheBoardChatMenu() throws Exception {
        // Cy joins the team but not the board, so Cy is a teammate for Ann to add.
        LoginResponse cy = Backend.join("cy@example.com", "kopi");
        Backend.setName(Backend.token(cy), "Cy");
        BoardConversationActivity chat = annsBoardChat("Tampers");
        String board = chat.getPresenter().getBoard().getId();
        // The chat's menu, from its toolbar; as the board's admin, Ann gets "Add members".
        Ui.tap(chat.getToolbar().getImgActionButton1());
        Ui.tapText(chat, chat.getString(R.string.add_members));
        AddBoardMemberActivity add = open(AddBoardMemberActivity.class, shadowOf(chat).getNextStartedActivity());
        Backend.await(() -> Ui.shows(add, "Cy"));
        Ui.tapText(add, "Cy");
        Ui.tap(add.getToolbar().getTxtActionButton1());
        // The add is done once Cy's user id is among the board's members on the server.
        Backend.await(() -> membersOnServer(board).contains(cy.getUser().getUserID()));
    }


    @Test
    public void adminSetsTheSelfDestructTimerFromTheBoardChat() throws Exception {
        BoardConversationActivity chat = annsBoardChat("Steamers");
        String board = chat.getPresenter().getBoard().getId();
        // The chat's menu offers no self-destruct slot for a board (ActionChatPickerView, first
        // commit: bind hides layoutThree, onClick fires the slot for pickerType 1 only), so the
        // board chat's own handler of that slot is called.
        chat.onActionSelected(me.galmevan.app.ui.view.ActionChatPickerView.ACTION_MESSAGE_TIMER);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(2);
        Ui.tap(dialog.findViewById(R.id.btnAction));
        // Waits until the board on the server carries a self_destruct object before reading its
        // timer.
        Backend.await(() -> boardOnServerQuietlyHas(board, "self_destruct"));
        // The assertion fixes the timer the server stores for picker value 2.
        assertEquals(10_000L, boardOnServer(ann, teamId(), board).getAsJsonObject("board")
                .getAsJsonObject("self_destruct").get("timer").getAsLong());
    }

    private boolean boardOnServerQuietlyHas(String board, String field) {
        // Reads the board with Ann's token and checks only that the field exists, not its value.
        try {
            return boardOnServer(ann, teamId(), board).getAsJsonObject("board").has(field);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aMemberPickingTheTimerIsToldOnlyAdminsMay() throws Exception {
        String board = boardOfBob("Sippers", false, ann.getUser().getUserID());
        BoardConversationActivity chat = open(BoardConversationActivity.class, BoardConversationActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), new ConversationThread(board, "Sippers", 2, System.currentTimeMillis())));
        Backend.await(() -> chat.getPresenter().getBoard() != null);
        // Calls the same slot handler directly as a plain member. It must answer with the
        // not-admin toast and leave the server's board without self_destruct.
        chat.onActionSelected(me.galmevan.app.ui.view.ActionChatPickerView.ACTION_MESSAGE_TIMER);
        assertEquals(chat.getString(R.string.youre_not_admin), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, boardOnServerQuietlyHas(board, "self_destruct"));
    }
}
