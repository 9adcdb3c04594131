/*
 * Robolectric tests drive the app's team screens against the in-process server that Backend runs.
 * Before each test, setUp creates the team "acme" with Ann as its first user, adds Bob as a
 * member, and saves Ann's login on the device. Each test opens screens with Backend.open, acts on
 * them, and then checks the result on screen or by reading the server as Ann through the
 * invitations, teamName and role helpers. The static helpers handle shared chores: reaching the
 * main tabs, reading the last dialog, simulating drawn frames and finding list rows. tearDown
 * destroys every screen that Backend.open built.
 */
package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.medupmessenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.testing.Ui;

/** Teams jobs T1-T9: the team's admin Ann, signed in on this device, and Bob, a member. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    /**
     * Login of the team's first user. Every server read and write in the helpers uses its token.
     */
    private LoginResponse ann;
    /**
     * Login of the joined member. Its user id is used in server paths such as users/{id} and the
     * worker delete.
     */
    private LoginResponse bob;

    @Before
    public void setUp() throws Exception {
        // Must come first, because createTeam and join send their sign-up requests to the server
        // that start() brings up.
        Backend.start();
        // createTeam requests a "create" code, reads it from what the server prints, and founds
        // team "Acme" with code "acme".
        ann = Backend.createTeam("ann@example.com", "Ann", "Acme", "acme");
        bob = Backend.join("bob@example.com", "acme");
        // Ann's login, not Bob's, is the one the app finds on the device.
        Backend.signInOnDevice(ann);
    }

    @After
    public void tearDown() {
        // Pauses, stops and destroys every screen recorded by Backend.open, skipping any that
        // throw, then stops the server.
        Backend.stop();
    }

    @Test
    public void homeTabShowsTheUserTheTeamAppsAndOpensEachEntry() throws Exception {
        // Posted before the main screen opens, so the apps grid can show it on its first load.
        install("Payroll");
        Activity main = startMain();
        View home = openTab(main, 0);
        assertEquals("Ann", Ui.text(main, R.id.tv_name));
        // await idles the main looper every 20 ms until the condition holds, and fails after 20 s.
        Backend.await(() -> Ui.shows(home, "Payroll"));
        // labels and screens are parallel arrays: tapping labels[i] must start screens[i]. A new
        // entry needs both arrays, at the same index.
        String[] labels = {main.getString(R.string.account), main.getString(R.string.team_details),
                main.getString(R.string.team_members), main.getString(R.string.boards),
                main.getString(R.string.siaran_section_title), main.getString(R.string.tasks), main.getString(R.string.storage_title)};
        Class<?>[] screens = {AccountActivity.class, TeamDetailsActivity.class, TeamMemberListActivity.class,
                BoardListActivity.class, CastListActivity.class, TasksListActivity.class, StorageFilesListActivity.class};
        for (int i = 0; i < labels.length; i++) {
            Ui.tapText(home, labels[i]);
            // getNextStartedActivity removes the intent it returns, so each pass reads the intent
            // from its own tap. A tap that starts nothing yields null here.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void adminRenamesTheTeam() throws Exception {
        Activity details = Backend.open(TeamDetailsActivity.class, null);
        Ui.tapText(details, details.getString(R.string.edit_team));
        // Built from the recorded intent, so the edit screen gets the same extras the details
        // screen put in.
        Activity edit = Backend.open(EditTeamProfileActivity.class, shadowOf(details).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Acme Works");
        action(edit);
        // Reads the name back from the server, which proves that the toolbar action sent the
        // change.
        Backend.await(() -> "Acme Works".equals(teamName()));
        Backend.await(edit::isFinishing);
    }

    @Test
    public void teamDetailsShowTheTeamAndOpenMemberManagement() {
        Activity details = Backend.open(TeamDetailsActivity.class, null);
        // Both values come from the createTeam call in setUp.
        assertEquals("Acme", Ui.text(details, R.id.tv_team_name));
        assertEquals("acme", Ui.text(details, R.id.txtTeamID));
        Ui.tapText(details, details.getString(R.string.manage_members));
        assertEquals(ManageMembersActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminMakesAMemberAdmin() throws Exception {
        Activity manage = Backend.open(ManageMembersActivity.class, null);
        Backend.await(() -> Ui.shows(manage, "bob@example.com"));
        Ui.tapText(manage, "bob@example.com");
        Ui.tapText(dialog(), manage.getString(R.string.assign_admin));
        positive();
        // role() turns any failed read into an AssertionError, which escapes await at once rather
        // than being retried.
        Backend.await(() -> "admin".equals(role(bob)));
    }

    @Test
    public void adminInvitesByEmail() throws Exception {
        Activity invited = Backend.open(InvitedTeamMembersActivity.class, null);
        Ui.tap(invited, R.id.invitemember_fab);
        Activity invite = Backend.open(InviteTeamMemberActivity.class, shadowOf(invited).getNextStartedActivity());
        // The field can exist before it is shown, so the wait requires both.
        Backend.await(() -> invite.findViewById(R.id.et_email) != null && invite.findViewById(R.id.et_email).isShown());
        ((EditText) invite.findViewById(R.id.et_email)).setText("carol@example.com");
        action(invite);
        Backend.await(invite::isFinishing);
        // setUp invites nobody, so index 0 is the only invitation.
        assertEquals("carol@example.com", invitations().get(0).getAsString());
    }

    /** T5: a malformed address is refused on its row with the reason, and nobody is invited. */
    @Test
    public void aMalformedAddressIsMarkedOnItsRow() throws Exception {
        Activity invited = Backend.open(InvitedTeamMembersActivity.class, null);
        Ui.tap(invited, R.id.invitemember_fab);
        Activity invite = Backend.open(InviteTeamMemberActivity.class, shadowOf(invited).getNextStartedActivity());
        Backend.await(() -> invite.findViewById(R.id.et_email) != null && invite.findViewById(R.id.et_email).isShown());
        ((EditText) invite.findViewById(R.id.et_email)).setText("carol@example");
        action(invite);
        Backend.await(() -> Ui.shows(invite, "Invalid email address."));
        // The server list stays empty, so the refused address never left the device.
        assertEquals(0, invitations().size());
    }

    @Test
    public void adminCancelsAPendingInvitation() throws Exception {
        // Created through REST before the screen opens, so the list can show it on its first load.
        invite("dave@example.com");
        Activity manage = Backend.open(ManageMembersActivity.class, null);
        Ui.tapText(manage, manage.getString(R.string.invite_members));
        Activity invited = Backend.open(InvitedTeamMembersActivity.class, shadowOf(manage).getNextStartedActivity());
        Backend.await(() -> Ui.shows(invited, "dave@example.com"));
        Ui.longPressText(invited.getWindow().getDecorView(), "dave@example.com");
        positive();
        // Checks both the server and the screen, because removing the row alone would not prove
        // the invitation was cancelled.
        Backend.await(() -> invitations().size() == 0);
        Backend.await(() -> !Ui.shows(invited, "dave@example.com"));
    }

    /** Searching the invitations for an address that none has leaves only the empty state, with no rows. */
    @Test
    public void aSearchMatchingNoInvitationShowsNoRows() throws Exception {
        invite("dave@example.com");
        Activity invited = Backend.open(InvitedTeamMembersActivity.class, null);
        Backend.await(() -> Ui.shows(invited, "dave@example.com"));
        // The toolbar exposes its first image action, which opens the search, and the search
        // input.
        me.galmevan.app.ui.view.ToolbarGalmevan toolbar = invited.findViewById(R.id.layoutToolbar);
        Ui.tap(toolbar.getImgActionButton1());
        toolbar.getInputSearch().setText("zed");
        Backend.await(() -> Ui.shows(invited, invited.getString(R.string.no_result)));
        // Checked once the empty state shows, so the filter has already been applied.
        assertEquals(false, Ui.shows(invited, "dave@example.com"));
    }

    @Test
    public void memberDirectoryListsColleaguesAndOpensAProfile() {
        Activity list = Backend.open(TeamMemberListActivity.class, null);
        Backend.await(() -> Ui.shows(list, "bob@example.com"));
        Ui.tapText(list, "bob@example.com");
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(FigurProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void profileOfAColleagueOpensAChatWithThem() {
        Activity list = Backend.open(TeamMemberListActivity.class, null);
        Backend.await(() -> Ui.shows(list, "bob@example.com"));
        Ui.tapText(list, "bob@example.com");
        Activity profile = Backend.open(FigurProfileActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("bob@example.com", Ui.text(profile, R.id.tv_name));
        Ui.tap(profile, R.id.btn_langganan);
        // peek leaves the intent in place, so the wait can poll it; the get below then removes it.
        Backend.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(PersonalConversationActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsOpensTheListOfAllTeamApps() throws Exception {
        // Eight apps, named "App 1" to "App 8".
        for (int i = 1; i <= 8; i++) {
            install("App " + i);
        }
        Activity main = startMain();
        View home = openTab(main, 0);
        Backend.await(() -> Ui.shows(home, "App 7"));
        RecyclerView grid = main.findViewById(R.id.rv_apps);
        // The adapter holds all eight apps, whatever the grid draws.
        assertEquals(8, grid.getAdapter().getItemCount());
        Ui.tapText(home, main.getString(R.string.see_more_app_button_text));
        Intent all = shadowOf(main).getNextStartedActivity();
        Activity apps = Backend.open(AppsListActivity.class, all);
        Backend.await(() -> Ui.shows(apps, "App 1"));
        Ui.tapText(apps, "App 1");
        assertEquals(FigurProfileActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeamNameShorterThanThreeIsRefusedAndNotSent() {
        Activity details = Backend.open(TeamDetailsActivity.class, null);
        Ui.tapText(details, details.getString(R.string.edit_team));
        Activity edit = Backend.open(EditTeamProfileActivity.class, shadowOf(details).getNextStartedActivity());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Ac");
        action(edit);
        assertTrue(Ui.shows(dialog(), edit.getString(R.string.company_name_must_alphanumeric)));
        // Still the name set in setUp, so nothing was sent.
        assertEquals("Acme", teamName());
    }

    @Test
    public void removingAMemberTheServerNoLongerHasShowsItsErrorAndKeepsTheRow() throws Exception {
        Activity manage = Backend.open(ManageMembersActivity.class, null);
        Backend.await(() -> Ui.shows(manage, "bob@example.com"));
        // Bob is removed on the server while the screen still lists him, so the app's own remove
        // request comes back with 404.
        Backend.as(Backend.token(ann)).delete("teams/acme/workers/" + bob.getUser().getUserID());
        Ui.tapText(manage, "bob@example.com");
        Ui.tapText(dialog(), manage.getString(R.string.remove_member));
        positive();
        // The server's refusal (404) reads as its own text.
        String refusal = manage.getString(R.string.error_404);
        // The newest dialog must be both showing and carrying the refusal text.
        Backend.await(() -> ShadowDialog.getLatestDialog().isShowing() && Ui.shows(dialog(), refusal));
        assertTrue(Ui.shows(manage, "bob@example.com"));
    }

    @Test
    public void switchingTeamFromTheSwitcherShowsItsProgressAndRestartsInTheOtherTeam() throws Exception {
        // Same address, second team, so Ann now holds a login in each.
        LoginResponse beta = Backend.createTeam("ann@example.com", "Ann", "Beta", "beta");
        Backend.signInOnDevice(beta);
        // Acme's login is saved after Beta's. The test then treats Acme as the current team.
        Backend.signInOnDevice(ann);
        Activity main = startMain();
        // The switcher lists both teams over the tabs; the current one is Acme.
        Backend.await(() -> Ui.shows(main, "Beta"));
        Ui.tapText(main, "Beta");
        assertTrue(Ui.shows(dialog(), main.getString(R.string.switch_team_confirmation)));
        positive();
        // The switch's progress (message 11, which the array lacked) showed until the restart.
        String switching = main.getResources().getStringArray(R.array.progress_message)[11];
        boolean shown = false;
        // Every dialog shown is scanned, not only the newest, because the restart can follow the
        // progress dialog.
        for (Dialog progress : ShadowDialog.getShownDialogs()) {
            shown |= progress instanceof android.app.ProgressDialog
                    && switching.contentEquals(shadowOf((android.app.ProgressDialog) progress).getMessage());
        }
        assertTrue(shown);
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(InitializingActivity.class.getName(), restart.getComponent().getClassName());
        // The restart carries the Beta login's user id, which selects the team to switch to.
        assertEquals(beta.getUser().getUserID(), restart.getStringExtra("SWITCH_TEAM_USER_ID"));
    }

    // ---- helpers ----

    /** The launcher with the first sync done (as ChatPresenter marks it): the main tabs. */
    private Activity startMain() {
        Context context = RuntimeEnvironment.getApplication();
        // What the first sync leaves (InitializingActivity): the team's members stored, HAS_INIT set.
        Activity directory = Backend.open(TeamMemberListActivity.class, null);
        // Waiting for Bob's row ensures the members have been fetched before the main screen
        // starts.
        Backend.await(() -> rowWithText(directory.findViewById(R.id.rv_entities), "bob@example.com") != null);
        // The flag is stored through the same session manager class the app uses, under the scoped
        // key "HAS_INIT".
        new me.galmevan.core.util.UserSessionManager(context, new me.galmevan.core.database.SharedPrefsStore(context)).putScopedLong("HAS_INIT", 1);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Backend.main records the controller, so tearDown destroys the main screen too.
        return Backend.main(launch);
    }

    private void install(String name) throws Exception {
        JsonObject app = new JsonObject();
        app.addProperty("name", name);
        // Any non-success status becomes an IOException, which fails the test.
        Backend.as(Backend.token(ann)).post("teams/acme/apps", app);
    }

    private void invite(String email) throws Exception {
        JsonObject body = new JsonObject();
        JsonArray emails = new JsonArray();
        emails.add(email);
        body.add("emails", emails);
        // The server expects the addresses as an array under "emails", even for one.
        Backend.as(Backend.token(ann)).post("teams/acme/invited-users", body);
    }

    private JsonArray invitations() {
        try {
            JsonArray emails = new JsonArray();
            // Each entry of "data" holds its address at invited_user.email, and only those
            // addresses are collected.
            for (JsonElement entry : Backend.as(Backend.token(ann)).get("teams/acme/invited-users").getAsJsonObject().getAsJsonArray("data")) {
                emails.add(entry.getAsJsonObject().getAsJsonObject("invited_user").get("email"));
            }
            return emails;
        } catch (Exception e) {
            // Rethrown unchecked so the helper can be called inside await's lambdas, which cannot
            // throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private String teamName() {
        try {
            // The team's name is read from the "message" field of the response.
            return Backend.as(Backend.token(ann)).get("teams?team_id=acme").getAsJsonObject().get("message").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String role(LoginResponse user) {
        try {
            return Backend.as(Backend.token(ann)).get("users/" + user.getUser().getUserID()).getAsJsonObject().get("role").getAsString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the text action (Send, Done) of the screen's toolbar. */
    static void action(Activity activity) {
        // The action button is reached through the toolbar's layoutToolbar view, so the screen
        // must contain one.
        Ui.tap(((me.galmevan.app.ui.view.ToolbarGalmevan) activity.findViewById(R.id.layoutToolbar)).getTxtActionButton1());
    }

    /** The window of the dialog shown last. */
    static View dialog() {
        // Idles first, so a dialog whose showing was posted to the looper exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the positive button of the confirmation shown last. */
    static void positive() {
        // button1 is the platform id of an AlertDialog's positive button.
        Ui.tap(dialog().findViewById(android.R.id.button1));
    }

    /** Taps a tab of the main screen (0 home, 1 chats, 2 settings), lets the pager scroll there and returns the tab's page. */
    static View openTab(Activity main, int index) {
        // The main screen lays itself out once its start checks are done.
        Backend.await(() -> main.findViewById(R.id.viewPager) != null);
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewPager);
        // The tab strip is found by position as the sibling right after the pager's parent, so
        // changing that layout breaks this lookup.
        ViewGroup column = (ViewGroup) pager.getParent().getParent();
        com.google.android.material.tabs.TabLayout tabs = (com.google.android.material.tabs.TabLayout)
                column.getChildAt(column.indexOfChild((View) pager.getParent()) + 1);
        Ui.tap(tabs.getTabAt(index).view);
        // Frames let the pager finish its scroll before the page is read.
        frames(main);
        // The page is taken from the adapter's fragment for that index, not from whatever the
        // pager currently shows.
        return ((me.galmevan.app.adapter.FragmentTabAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The frames a device would draw for a while: Robolectric draws none by itself, and pagers and lists scroll while drawing. */
    static void frames(Activity screen) {
        View root = screen.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Forty frames of 16 ms each advance the clock 640 ms, with a draw after each step.
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Confirms the confirmation dialog shown last. */
    static void clickPositive() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Casting requires the last dialog to be an androidx AlertDialog. The idle afterwards runs
        // what the click posted.
        Ui.tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
    }

    /** The row of a list that shows text (an empty text: a row with an empty field), after laying the list out. */
    static View rowWithText(RecyclerView list, String text) {
        ShadowLooper.idleMainLooper();
        // Exact measuring at 1080 by 1920 makes the list create its rows. Only rows that fit
        // within that height get checked, so one further down returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly. Visibility is
     * checked on that TextView only, not on its ancestors.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().equals(text)) {
            return true;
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
}
