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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;

/** Teams jobs T1-T9: the team's admin Ann, signed in on this device, and Bob, a member. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

    private LoginResponse ann;
    private LoginResponse bob;
    private org.robolectric.android.controller.ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = Backend.createTeam("ann@example.com", "Ann", "Acme", "acme");
        bob = Backend.join("bob@example.com", "acme");
        Backend.signInOnDevice(ann);
    }

    @After
    public void tearDown() {
        if (mainScreen != null) {
            // Its net receiver is the app's singleton's: it goes when the screen goes.
            mainScreen.pause().stop().destroy();
        }
        Backend.stop();
    }

    @Test
    public void homeTabShowsTheUserAndTheTeamApps() throws Exception {
        install("Payroll");
        Activity main = startMain();
        assertEquals("Ann", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        Backend.await(() -> rowWithText(main.findViewById(R.id.rv_apps), "Payroll") != null);
        main.findViewById(R.id.btn_members).performClick();
        assertEquals(TeamMemberListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminRenamesTheTeam() throws Exception {
        Activity details = Robolectric.buildActivity(TeamDetailsActivity.class).setup().get();
        details.findViewById(R.id.btnEditTeam).performClick();
        Activity edit = Robolectric.buildActivity(EditTeamProfileActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText("Acme Works");
        clickToolbarAction(edit);
        Backend.await(() -> "Acme Works".equals(teamName()));
        Backend.await(edit::isFinishing);
    }

    @Test
    public void teamDetailsShowTheTeamAndOpenMemberManagement() {
        Activity details = Robolectric.buildActivity(TeamDetailsActivity.class).setup().get();
        assertEquals("Acme", ((TextView) details.findViewById(R.id.tv_team_name)).getText().toString());
        assertEquals("acme", ((TextView) details.findViewById(R.id.txtTeamID)).getText().toString());
        details.findViewById(R.id.btnManageMember).performClick();
        assertEquals(ManageMembersActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminMakesAMemberAdmin() throws Exception {
        Activity manage = Robolectric.buildActivity(ManageMembersActivity.class).setup().get();
        RecyclerView members = manage.findViewById(R.id.rvMembers);
        Backend.await(() -> rowWithText(members, "bob@example.com") != null);
        rowWithText(members, "bob@example.com").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtMakeAdmin).performClick();
        clickPositive();
        Backend.await(() -> "admin".equals(role(bob)));
    }

    @Test
    public void adminInvitesByEmail() throws Exception {
        Activity invited = Robolectric.buildActivity(InvitedTeamMembersActivity.class).setup().get();
        invited.findViewById(R.id.invitemember_fab).performClick();
        Activity invite = Robolectric.buildActivity(InviteTeamMemberActivity.class, shadowOf(invited).getNextStartedActivity()).setup().get();
        RecyclerView rows = invite.findViewById(R.id.rvEmail);
        rowWithText(rows, "");
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_email)).setText("carol@example.com");
        clickToolbarAction(invite);
        Backend.await(invite::isFinishing);
        assertEquals("carol@example.com", invitations().get(0).getAsString());
    }

    @Test
    public void adminCancelsAPendingInvitation() throws Exception {
        invite("dave@example.com");
        Activity manage = Robolectric.buildActivity(ManageMembersActivity.class).setup().get();
        manage.findViewById(R.id.layoutButtonInviteMembers).performClick();
        Activity invited = Robolectric.buildActivity(InvitedTeamMembersActivity.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        RecyclerView rows = invited.findViewById(R.id.rvMembers);
        Backend.await(() -> rowWithText(rows, "dave@example.com") != null);
        rowWithText(rows, "dave@example.com").performLongClick();
        clickPositive();
        Backend.await(() -> invitations().size() == 0);
        Backend.await(() -> rowWithText(rows, "dave@example.com") == null);
    }

    @Test
    public void memberDirectoryListsColleaguesAndOpensAProfile() {
        Activity list = Robolectric.buildActivity(TeamMemberListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_entities);
        Backend.await(() -> rowWithText(rows, "bob@example.com") != null);
        rowWithText(rows, "bob@example.com").performClick();
        Intent profile = shadowOf(list).getNextStartedActivity();
        assertEquals(FigurProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void profileOfAColleagueOpensAChatWithThem() {
        Activity list = Robolectric.buildActivity(TeamMemberListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_entities);
        Backend.await(() -> rowWithText(rows, "bob@example.com") != null);
        rowWithText(rows, "bob@example.com").performClick();
        Activity profile = Robolectric.buildActivity(FigurProfileActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("bob@example.com", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        profile.findViewById(R.id.btn_langganan).performClick();
        Backend.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(PersonalConversationActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreAppsOpensTheListOfAllTeamApps() throws Exception {
        for (int i = 1; i <= 8; i++) {
            install("App " + i);
        }
        Activity main = startMain();
        RecyclerView grid = main.findViewById(R.id.rv_apps);
        Backend.await(() -> rowWithText(grid, "App 7") != null);
        assertEquals(8, grid.getAdapter().getItemCount());
        rowWithText(grid, main.getString(R.string.see_more_app_button_text)).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        Activity apps = Robolectric.buildActivity(AppsListActivity.class, all).setup().get();
        RecyclerView rows = apps.findViewById(R.id.rv_entities);
        Backend.await(() -> rowWithText(rows, "App 8") != null);
        rowWithText(rows, "App 8").performClick();
        assertEquals(FigurProfileActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTeamNameShorterThanThreeIsRefusedAndNotSent() {
        Activity details = Robolectric.buildActivity(TeamDetailsActivity.class).setup().get();
        details.findViewById(R.id.btnEditTeam).performClick();
        Activity edit = Robolectric.buildActivity(EditTeamProfileActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText("Ac");
        clickToolbarAction(edit);
        ShadowLooper.idleMainLooper();
        assertEquals(edit.getString(R.string.company_name_must_alphanumeric), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Acme", teamName());
    }

    @Test
    public void removingAMemberTheServerNoLongerHasShowsTheErrorAndKeepsTheRow() throws Exception {
        Activity manage = Robolectric.buildActivity(ManageMembersActivity.class).setup().get();
        RecyclerView members = manage.findViewById(R.id.rvMembers);
        Backend.await(() -> rowWithText(members, "bob@example.com") != null);
        Backend.as(Backend.token(ann)).delete("teams/acme/workers/" + bob.getUser().getUserID());
        rowWithText(members, "bob@example.com").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtRemoveMember).performClick();
        ShadowLooper.idleMainLooper();
        String confirmation = message(ShadowDialog.getLatestDialog());
        clickPositive();
        Backend.await(() -> ShadowDialog.getLatestDialog().isShowing() && message(ShadowDialog.getLatestDialog()) != null
                && !message(ShadowDialog.getLatestDialog()).equals(confirmation));
        assertTrue(rowWithText(members, "bob@example.com") != null);
    }

    // ---- helpers ----

    /** The launcher with the first sync done (as ChatPresenter marks it): the main tabs. */
    private Activity startMain() {
        Context context = RuntimeEnvironment.getApplication();
        // What the first sync leaves (InitializingActivity): the team's members stored, HAS_INIT set.
        Activity directory = Robolectric.buildActivity(TeamMemberListActivity.class).setup().get();
        Backend.await(() -> rowWithText(directory.findViewById(R.id.rv_entities), "bob@example.com") != null);
        new me.galmevan.core.util.UserSessionManager(context, new me.galmevan.core.database.SharedPrefsStore(context)).putScopedLong("HAS_INIT", 1);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        mainScreen = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return mainScreen.get();
    }

    private void install(String name) throws Exception {
        JsonObject app = new JsonObject();
        app.addProperty("name", name);
        Backend.as(Backend.token(ann)).post("teams/acme/apps", app);
    }

    private void invite(String email) throws Exception {
        JsonObject body = new JsonObject();
        JsonArray emails = new JsonArray();
        emails.add(email);
        body.add("emails", emails);
        Backend.as(Backend.token(ann)).post("teams/acme/invited-users", body);
    }

    private JsonArray invitations() {
        try {
            JsonArray emails = new JsonArray();
            for (JsonElement entry : Backend.as(Backend.token(ann)).get("teams/acme/invited-users").getAsJsonObject().getAsJsonArray("data")) {
                emails.add(entry.getAsJsonObject().getAsJsonObject("invited_user").get("email"));
            }
            return emails;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String teamName() {
        try {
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

    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    static void clickToolbarAction(Activity activity) {
        ((me.galmevan.app.ui.view.ToolbarGalmevan) activity.findViewById(R.id.layoutToolbar)).getTxtActionButton1().performClick();
    }

    /** Confirms the confirmation dialog shown last. */
    static void clickPositive() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The row of a list that shows text (an empty text: a row with an empty field), after laying the list out. */
    static View rowWithText(RecyclerView list, String text) {
        ShadowLooper.idleMainLooper();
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
