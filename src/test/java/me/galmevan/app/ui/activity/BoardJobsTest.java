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

    private String teamId() {
        return ann.getTeamResponse().getId();
    }

    /** Bob makes a board on the server; members are user ids besides his. */
    private String boardOfBob(String name, boolean isPublic, String... members) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("desc", "about " + name);
        body.addProperty("is_public", String.valueOf(isPublic));
        body.addProperty("members", String.join(",", members));
        return Backend.as(Backend.token(bob)).post("teams/" + teamId() + "/boards", body).getAsJsonObject()
                .getAsJsonObject("board").get("immutable_id").getAsString();
    }

    static boolean shows(View view, String text) {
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
        boardOfBob("Roasters", false, ann.getUser().getUserID());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), BoardListActivity.class);
        Activity list = Robolectric.buildActivity(BoardListActivity.class, start).setup().get();
        View root = list.getWindow().getDecorView();
        Backend.await(() -> shows(root, "Roasters"));
        View row = viewShowing(root, "Roasters");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DiskusiProfileActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void click(Activity activity, String text) {
        View view = viewShowing(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static JsonObject boardOnServer(LoginResponse user, String teamId, String boardId) throws Exception {
        return Backend.as(Backend.token(user)).get("teams/" + teamId + "/boards/" + boardId).getAsJsonObject();
    }

    /** Ann's own board with Bob in it, its chat open as the board list or a new board opens it. */
    private BoardConversationActivity annsBoardChat(String name) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("desc", "about " + name);
        body.addProperty("members", bob.getUser().getUserID());
        String id = Backend.as(Backend.token(ann)).post("teams/" + teamId() + "/boards", body).getAsJsonObject()
                .getAsJsonObject("board").get("immutable_id").getAsString();
        Intent intent = BoardConversationActivity.Companion.createIntent(RuntimeEnvironment.getApplication(),
                new ConversationThread(id, name, 2, System.currentTimeMillis()));
        BoardConversationActivity chat = open(BoardConversationActivity.class, intent);
        Backend.await(() -> chat.getPresenter().getBoard() != null);
        return chat;
    }

    private BoardChatDetailActivity details(BoardConversationActivity chat) {
        chat.getToolbar().getTitleContainer().performClick();
        return open(BoardChatDetailActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void createBoardWithAPickedMemberSavesItAndOpensItsChat() throws Exception {
        Backend.setName(Backend.token(bob), "Bob");
        BoardListActivity list = Robolectric.buildActivity(BoardListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoardListActivity.class)).setup().get();
        list.getToolbar().getImgActionButton1().performClick();
        CreateDiskusiActivity create = open(CreateDiskusiActivity.class, shadowOf(list).getNextStartedActivity());
        click(create, create.getString(R.string.add_members_button_text));
        Intent pick = shadowOf(create).getNextStartedActivity();
        MemberPickerActivity picker = open(MemberPickerActivity.class, pick);
        Backend.await(() -> shows(picker.getWindow().getDecorView(), "Bob"));
        click(picker, "Bob");
        picker.getToolbar().getTxtActionButton1().performClick();
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ((EditText) create.findViewById(R.id.et_name)).setText("Brewers");
        ((EditText) create.findViewById(R.id.et_description)).setText("Beans and kettles");
        assertTrue(create.getToolbar().getTxtActionButton1().isEnabled());
        create.getToolbar().getTxtActionButton1().performClick();
        Backend.await(() -> shadowOf(create).getNextStartedActivity() != null || create.isFinishing());
        JsonObject board = Backend.as(Backend.token(bob)).get("teams/" + teamId() + "/boards").getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("board");
        assertEquals("Brewers", board.get("name").getAsString());
        assertEquals("Beans and kettles", board.get("desc").getAsString());
    }

    @Test
    public void adminMakesTheBoardAdminsOnlyFromItsDetails() throws Exception {
        BoardChatDetailActivity details = details(annsBoardChat("Cuppers"));
        details.findViewById(R.id.btn_board_senders).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.RadioGroup) dialog.findViewById(R.id.rg_board_senders)).check(R.id.rb_only_admin);
        dialog.findViewById(R.id.btn_ok).performClick();
        String board = details.getPresenter().getBoard().getId();
        Backend.await(() -> "owner".equals(boardOnServerQuietly(board)));
        Backend.await(() -> details.getString(R.string.only_admin_dialog_text)
                .contentEquals(((TextView) details.findViewById(R.id.tv_board_senders)).getText()));
    }

    private String boardOnServerQuietly(String board) {
        try {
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
        // MainActivity opens a link .../b/<link id> so (handleViewIntent), once past the first sync.
        Intent started = DiskusiProfileActivity.Companion.createIntentWithLink(RuntimeEnvironment.getApplication(),
                link.substring(link.lastIndexOf('/') + 1));
        DiskusiProfileActivity profile = open(DiskusiProfileActivity.class, started);
        Backend.await(() -> shows(profile.getWindow().getDecorView(), "Pourover"));
        profile.findViewById(R.id.btn_langganan).performClick();
        Backend.await(() -> membersOnServer(board).contains(ann.getUser().getUserID()));
        Backend.await(() -> BoardConversationActivity.class.getName().equals(nextClass(profile)));
    }

    private static String nextClass(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aMemberGetsNoAdminActionsInTheDetails() throws Exception {
        String board = boardOfBob("Milkers", false, ann.getUser().getUserID());
        BoardConversationActivity chat = open(BoardConversationActivity.class, BoardConversationActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), new ConversationThread(board, "Milkers", 2, System.currentTimeMillis())));
        Backend.await(() -> chat.getPresenter().getBoard() != null);
        BoardChatDetailActivity details = details(chat);
        assertEquals(View.GONE, details.findViewById(R.id.btn_board_senders).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.delete_board_btn).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.leave_board_btn).getVisibility());
    }

    @Test
    public void aMemberOfAnAdminsOnlyBoardGetsNoMessageBar() throws Exception {
        String board = boardOfBob("Quiet room", false, ann.getUser().getUserID());
        JsonObject senders = new JsonObject();
        senders.addProperty("affiliation", "owner");
        Backend.as(Backend.token(bob)).put("teams/" + teamId() + "/boards/" + board + "/senders", senders);
        BoardConversationActivity chat = open(BoardConversationActivity.class, BoardConversationActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), new ConversationThread(board, "Quiet room", 2, System.currentTimeMillis())));
        Backend.await(() -> chat.getPresenter().getBoard() != null
                && "owner".equals(chat.getPresenter().getBoard().getSenderAffiliation()));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, chat.findViewById(R.id.chatInputLayout).getVisibility());
    }

    @Test
    public void aRevokedBoardLinkShowsTheServersRefusal() throws Exception {
        String board = boardOfBob("Decaf", false);
        String path = "teams/" + teamId() + "/boards/" + board + "/link";
        String link = Backend.as(Backend.token(bob)).get(path).getAsJsonObject().get("link").getAsString();
        Backend.as(Backend.token(bob)).delete(path);
        DiskusiProfileActivity profile = open(DiskusiProfileActivity.class, DiskusiProfileActivity.Companion
                .createIntentWithLink(RuntimeEnvironment.getApplication(), link.substring(link.lastIndexOf('/') + 1)));
        // A progress dialog may show first; the refusal is the dialog with a message.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).length() > 0);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(me.galmevan.app.util.ContextUtils.ErrorHandler.INSTANCE.getErrorMessage(profile, 404),
                message.getText().toString());
    }

    @Test
    public void sharedLinkIsShownAndRevokingItGivesANewOne() throws Exception {
        BoardChatDetailActivity details = details(annsBoardChat("Baristas"));
        String board = details.getPresenter().getBoard().getId();
        details.findViewById(R.id.btn_share_link).performClick();
        ShareEntityLinkActivity share = open(ShareEntityLinkActivity.class, shadowOf(details).getNextStartedActivity());
        TextView link = share.findViewById(R.id.tv_entity_link);
        Backend.await(() -> link.getText().toString().contains("/b/"));
        String first = link.getText().toString();
        share.findViewById(R.id.btn_revoke_link).performClick();
        Backend.await(() -> link.getText().length() > 0 && !first.contentEquals(link.getText()));
        assertEquals(Backend.as(Backend.token(ann)).get("teams/" + teamId() + "/boards/" + board + "/link")
                .getAsJsonObject().get("link").getAsString(), link.getText().toString());
    }

    /** Bo5: the board's only admin is asked to assign an admin before leaving; Bob made admin, Ann leaves. */
    @Test
    public void onlyAdminAssignsAnAdminAndThenLeaves() throws Exception {
        Backend.setName(Backend.token(bob), "Bob");
        BoardChatDetailActivity details = details(annsBoardChat("Roasters"));
        String board = details.getPresenter().getBoard().getId();
        details.findViewById(R.id.leave_board_btn).performClick();
        confirm();
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && viewShowing(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView(), details.getString(R.string.assign_admin)) != null);
        confirm();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        AssignAdminActivity assign = open(AssignAdminActivity.class, pick.intent);
        Backend.await(() -> shows(assign.findViewById(R.id.rvMembers), "Bob"));
        click(assign, "Bob");
        confirm();
        Backend.await(() -> "owner".equals(roleOnServer(board, bob.getUser().getUserID())));
        Backend.await(assign::isFinishing);
        shadowOf(details).receiveResult(pick.intent, shadowOf(assign).getResultCode(), shadowOf(assign).getResultIntent());
        Backend.await(() -> !membersOnServer(board).contains(ann.getUser().getUserID()));
    }

    private String roleOnServer(String board, String userId) {
        try {
            for (com.google.gson.JsonElement member : Backend.as(Backend.token(bob))
                    .get("teams/" + teamId() + "/boards/" + board + "/members").getAsJsonObject().getAsJsonArray("data")) {
                if (userId.equals(member.getAsJsonObject().getAsJsonObject("user").get("user_id").getAsString())) {
                    return member.getAsJsonObject().get("affiliation").getAsString();
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void confirm() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Ann's board with Bob, its members opened from the details, Bob's row tapped (the member dialog). */
    private BoardMembersActivity bobTappedInTheMembersOf(String name) throws Exception {
        Backend.setName(Backend.token(bob), "Bob");
        BoardChatDetailActivity details = details(annsBoardChat(name));
        details.findViewById(R.id.btn_members).performClick();
        BoardMembersActivity members = open(BoardMembersActivity.class, shadowOf(details).getNextStartedActivity());
        androidx.recyclerview.widget.RecyclerView list = members.findViewById(R.id.rvMembers);
        Backend.await(() -> list.getAdapter().getItemCount() == 2);
        list.scrollToPosition(1); // Ann, pinned first, fills the short list
        Backend.await(() -> shows(list, "Bob"));
        click(members, "Bob");
        return members;
    }

    @Test
    public void adminMakesAMemberAdminFromTheBoardMembers() throws Exception {
        BoardMembersActivity members = bobTappedInTheMembersOf("Grinders");
        String board = members.getPresenter().currentBoardInfo().getId();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtMakeAdmin).performClick();
        confirm();
        Backend.await(() -> "owner".equals(roleOnServer(board, bob.getUser().getUserID())));
    }

    @Test
    public void adminRemovesAMemberFromTheBoardMembers() throws Exception {
        BoardMembersActivity members = bobTappedInTheMembersOf("Frothers");
        String board = members.getPresenter().currentBoardInfo().getId();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRemoveMember).performClick();
        confirm();
        Backend.await(() -> !membersOnServer(board).contains(bob.getUser().getUserID()));
        Backend.await(() -> !shows(members.findViewById(R.id.rvMembers), "Bob"));
    }

    @Test
    public void adminSilencesAMemberFromTheBoardMembers() throws Exception {
        BoardMembersActivity members = bobTappedInTheMembersOf("Hushers");
        String board = members.getPresenter().currentBoardInfo().getId();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSilent).performClick();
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
        LoginResponse cy = Backend.join("cy@example.com", "kopi");
        Backend.setName(Backend.token(cy), "Cy");
        BoardConversationActivity chat = annsBoardChat("Tampers");
        String board = chat.getPresenter().getBoard().getId();
        chat.findViewById(R.id.search_menu).performClick();
        AddBoardMemberActivity add = open(AddBoardMemberActivity.class, shadowOf(chat).getNextStartedActivity());
        Backend.await(() -> shows(add.getWindow().getDecorView(), "Cy"));
        click(add, "Cy");
        add.getToolbar().getTxtActionButton1().performClick();
        Backend.await(() -> membersOnServer(board).contains(cy.getUser().getUserID()));
    }


    @Test
    public void adminSetsTheSelfDestructTimerFromTheBoardChat() throws Exception {
        BoardConversationActivity chat = annsBoardChat("Steamers");
        String board = chat.getPresenter().getBoard().getId();
        // The chat menu forwards its timed-chat slot for personal chats only; the board chat's own handler is this.
        chat.onActionSelected(me.galmevan.app.ui.view.ActionChatPickerView.ACTION_MESSAGE_TIMER);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((android.widget.NumberPicker) dialog.findViewById(R.id.numberPicker)).setValue(2);
        dialog.findViewById(R.id.btnAction).performClick();
        Backend.await(() -> boardOnServerQuietlyHas(board, "self_destruct"));
        assertEquals(10_000L, boardOnServer(ann, teamId(), board).getAsJsonObject("board")
                .getAsJsonObject("self_destruct").get("timer").getAsLong());
    }

    private boolean boardOnServerQuietlyHas(String board, String field) {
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
        chat.onActionSelected(me.galmevan.app.ui.view.ActionChatPickerView.ACTION_MESSAGE_TIMER);
        assertEquals(chat.getString(R.string.youre_not_admin), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(false, boardOnServerQuietlyHas(board, "self_destruct"));
    }
}
