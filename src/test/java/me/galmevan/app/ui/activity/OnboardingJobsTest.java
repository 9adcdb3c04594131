/*
 * Drives the app's start, team-ID check, code request, code entry, sign-up and first-sync screens
 * under Robolectric against a test backend. Each test opens a screen with Backend.open, types into
 * its fields and taps the toolbar action. It then takes the Intent that screen started, through
 * next or awaitNext, and opens it as the following screen, so a whole flow is a chain of recorded
 * intents. Server calls finish asynchronously, so checks wait with Backend.await for a started
 * activity or a dialog. Session values are read back through a new UserSessionManager over shared
 * preferences.
 */
package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.medupmessenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.network.model.request.SignupRequest;
import me.galmevan.core.network.model.request.VerificationRequest;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.testing.Ui;
import me.galmevan.core.util.UserSessionManager;

/** Start, routing and onboarding jobs (B2–B5, A2–A6) from the screens that start them, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingJobsTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test makes its own teams and codes through this backend;
        // tearDown stops it after each test.
        Backend.start();
    }

    private static MainActivity main(Intent intent) {
        // Starts the main screen as the launcher would; tests use it both with an empty intent and
        // with AFTER_INIT or link intents.
        return Backend.main(intent);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Taps the text action (Next, Done) of the screen's toolbar. */
    private static void action(Activity screen, int toolbarId) {
        // The view under toolbarId must be a ToolbarGalmevan, or the cast throws; every screen
        // here passes R.id.layoutToolbar.
        Ui.tap(((me.galmevan.app.ui.view.ToolbarGalmevan) screen.findViewById(toolbarId)).getTxtActionButton1());
    }

    private static Intent next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so repeated calls walk through
        // every started activity in order and return null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent awaitNext(Activity activity) {
        // Waits with peek, which leaves the intent in place, and only then takes it with next, so
        // the intent the wait saw is the one returned.
        Backend.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return next(activity);
    }

    /** Whether a dialog on the screen shows this message. */
    private static boolean dialogShown(String text) {
        // Iterates over a copy of Robolectric's list of shown dialogs; that list also holds
        // dialogs already closed, so isShowing filters them out and a closed progress dialog no
        // longer counts.
        for (android.app.Dialog dialog : new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
            if (dialog.isShowing() && Ui.shows(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    private static UserSessionManager session() {
        // A new manager on each call reads the same application shared preferences the screens
        // wrote, so it sees their latest values.
        return new UserSessionManager(RuntimeEnvironment.getApplication(), new SharedPrefsStore(RuntimeEnvironment.getApplication()));
    }

    private static SignupRequest request(String type, String email, String teamCode) {
        // Only the type goes through the builder; email and team are set afterwards, and teamCode
        // is null for a new team.
        SignupRequest request = new SignupRequest.Builder().type(type).build();
        request.setEmailAddress(email);
        request.setTeamID(teamCode);
        return request;
    }

    @Test
    public void teamIdCheckAcceptsAnExistingTeamAndAsksForTheEmail() {
        // The team is made with ID acme so the check below finds it.
        Backend.createTeam("ann@example.org", "Ann", "Acme", "acme");
        Activity getStarted = Backend.open(GetStartedActivity.class, null);
        Ui.tapText(getStarted, getStarted.getString(R.string.join_team));
        Activity check = Backend.open(TeamIDCheckActivity.class, next(getStarted));
        ((EditText) check.findViewById(R.id.et_team_id)).setText("acme");
        action(check, R.id.layoutToolbar);
        // The check asks the server before moving on, hence the wait instead of next.
        Intent ask = awaitNext(check);
        assertEquals(RequestVerificationCodeActivity.class.getName(), ask.getComponent().getClassName());
        // The sign-up request travels between the screens under SignupActivity's extra key, and
        // the test reads it back from there.
        SignupRequest carried = ask.getParcelableExtra(SignupActivity.Companion.getExtraKey());
        assertEquals("acme", carried.getTeamID());
        assertEquals(VerificationRequest.Companion.getTYPE_JOIN(), carried.getType());
    }

    /** This build's start screen offers joining only; a new team starts from the team ID check's link. */
    @Test
    public void createTeamAsksForTheEmailSendsACodeAndOpensCodeEntry() {
        Activity getStarted = Backend.open(GetStartedActivity.class, null);
        Ui.tap(getStarted, R.id.btn_join_team);
        Activity check = Backend.open(TeamIDCheckActivity.class, next(getStarted));
        // The create link starts the code request at once, with no server call, so next is enough
        // here.
        Ui.tapText(check, check.getString(R.string.create_team));
        Intent create = next(check);
        assertEquals(VerificationRequest.Companion.getTYPE_CREATE(),
                ((SignupRequest) create.getParcelableExtra(SignupActivity.Companion.getExtraKey())).getType());
        Activity ask = Backend.open(RequestVerificationCodeActivity.class, create);
        ((EditText) ask.findViewById(R.id.et_email)).setText("bob@example.org");
        action(ask, R.id.layoutToolbar);
        // Sending the code is a server call, so the code entry's intent is awaited.
        Intent verify = awaitNext(ask);
        assertEquals(VerifyCodeActivity.class.getName(), verify.getComponent().getClassName());
        SignupRequest carried = verify.getParcelableExtra(SignupActivity.Companion.getExtraKey());
        assertEquals("bob@example.org", carried.getEmailAddress());
        // The request's progress dialog closes once the code is sent.
        Backend.await(() -> !dialogShown(ask.getResources().getStringArray(R.array.progress_message)[0]));
    }

    /** B5: closed after the code was sent, the app starts again on the code entry, with the address and team kept. */
    @Test
    @org.robolectric.annotation.Config(shadows = TaskStacks.class)
    public void signUpResumesOnTheCodeEntryAfterTheAppIsClosed() {
        Backend.createTeam("ann@example.org", "Ann", "Acme", "acme");
        // Unlike the sign-up-form test, the address is joined to acme first, so its code leads to
        // the first sync and not to the form.
        Backend.join("bob@example.org", "acme");
        Activity getStarted = Backend.open(GetStartedActivity.class, null);
        Ui.tapText(getStarted, getStarted.getString(R.string.join_team));
        Activity check = Backend.open(TeamIDCheckActivity.class, next(getStarted));
        ((EditText) check.findViewById(R.id.et_team_id)).setText("acme");
        action(check, R.id.layoutToolbar);
        Activity ask = Backend.open(RequestVerificationCodeActivity.class, awaitNext(check));
        ((EditText) ask.findViewById(R.id.et_email)).setText("bob@example.org");
        action(ask, R.id.layoutToolbar);
        // Waits until the code has been sent, so the app is relaunched in the state B5 describes.
        awaitNext(ask);
        // Started again from the launcher, the app rebuilds the sign-up steps up to the code entry.
        Activity launcher = main(new Intent());
        Intent resumed = null;
        // The launcher may start several screens as a task stack; this drains them all and keeps
        // the last VerifyCodeActivity intent, leaving resumed null if none was started.
        for (Intent started = next(launcher); started != null; started = next(launcher)) {
            resumed = VerifyCodeActivity.class.getName().equals(started.getComponent().getClassName()) ? started : resumed;
        }
        Activity verify = Backend.open(VerifyCodeActivity.class, resumed);
        assertTrue(Ui.shows(verify, "bob@example.org"));
        ((EditText) verify.findViewById(R.id.et_verification_code)).setText(
                Backend.requestCode("bob@example.org", VerificationRequest.Companion.getTYPE_JOIN(), "acme"));
        action(verify, R.id.layoutToolbar);
        assertEquals(InitializingActivity.class.getName(), awaitNext(verify).getComponent().getClassName());
    }

    /**
     * Starts a task stack's screens as a screen starts several, where Android would start them:
     * Robolectric's activity manager drops the stack that android.app.TaskStackBuilder hands it.
     */
    @org.robolectric.annotation.Implements(android.app.TaskStackBuilder.class)
    public static class TaskStacks {
        /**
         * Robolectric injects the TaskStackBuilder this shadow stands in for, so its intents and
         * source context can be read.
         */
        @org.robolectric.annotation.RealObject private android.app.TaskStackBuilder stack;

        @org.robolectric.annotation.Implementation
        protected void startActivities(android.os.Bundle options, android.os.UserHandle user) {
            // The source context is read from the builder's private field by reflection, so this
            // depends on that framework field's name.
            android.content.Context source = org.robolectric.util.ReflectionHelpers.getField(stack, "mSourceContext");
            // Starts all of the stack's intents in their stack order with the given options; the
            // user argument is not used.
            source.startActivities(stack.getIntents(), options);
        }
    }

    @Test
    public void theEmailedCodeSignsInAndStartsTheFirstSync() {
        Backend.createTeam("ann@example.org", "Ann", "Acme", "acme");
        Backend.join("bob@example.org", "acme");
        // The code the backend issues for this join, which codeEntered then types.
        String code = Backend.requestCode("bob@example.org", VerificationRequest.Companion.getTYPE_JOIN(), "acme");
        Activity verify = codeEntered(code);
        Intent init = awaitNext(verify);
        assertEquals(InitializingActivity.class.getName(), init.getComponent().getClassName());
        // Values are read with getScopedString, as the sign-in stores them.
        assertEquals("bob@example.org", session().getScopedString("EMAIL_ADDRESS"));
        // A non-empty auth token shows the code actually signed in.
        assertNotEquals("", session().getScopedString("AUTH_TOKEN"));
    }

    /** Bob's code entry for joining Acme, as the code request opens it, with the code typed and Next pressed. */
    private Activity codeEntered(String code) {
        // createIntent builds the same intent the code request screen starts, carrying a join
        // request for acme.
        Activity verify = Backend.open(VerifyCodeActivity.class,
                VerifyCodeActivity.Companion.createIntent(RuntimeEnvironment.getApplication(),
                        request(VerificationRequest.Companion.getTYPE_JOIN(), "bob@example.org", "acme")));
        ((EditText) verify.findViewById(R.id.et_verification_code)).setText(code);
        action(verify, R.id.layoutToolbar);
        return verify;
    }

    @Test
    public void aWrongCodeShowsTheServersRefusal() {
        Backend.createTeam("ann@example.org", "Ann", "Acme", "acme");
        Backend.requestCode("bob@example.org", VerificationRequest.Companion.getTYPE_JOIN(), "acme");
        // The code typed here is expected to be refused by the server.
        Activity verify = codeEntered("000000");
        // The server's code (401) has its own text, not the generic one.
        String refusal = verify.getString(R.string.error_401);
        Backend.await(() -> dialogShown(refusal));
        // Only the 401 text may show; the generic error dialog must not appear.
        assertEquals(false, dialogShown(verify.getString(R.string.something_wrong)));
        // A refused code starts no further screen and stores no token.
        assertEquals(null, shadowOf(verify).peekNextStartedActivity());
        assertEquals("", session().getScopedString("AUTH_TOKEN"));
    }

    @Test
    public void termsLinkOpensTheTermsPage() {
        Activity getStarted = Backend.open(GetStartedActivity.class, null);
        Ui.tapText(getStarted, getStarted.getString(R.string.terms_of_service));
        Activity web = Backend.open(WebViewActivity.class, next(getStarted));
        // The WebView's last loaded URL must be the build flavor's terms URL.
        assertEquals(me.galmevan.app.util.features.BuildFlavor.INSTANCE.getTermsUrl(),
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** A5: a new address's code opens the sign-up form, whose name and title make the member. */
    @Test
    public void aNewAddressGetsTheSignupFormThatMakesTheMember() throws Exception {
        // The address is not joined here, so after its code the app treats it as new and opens the
        // sign-up form.
        LoginResponse ann = Backend.createTeam("ann@example.org", "Ann", "Acme", "acme");
        String code = Backend.requestCode("bob@example.org", VerificationRequest.Companion.getTYPE_JOIN(), "acme");
        Activity verify = codeEntered(code);
        Activity signup = Backend.open(SignupActivity.class, awaitNext(verify));
        assertEquals("Acme", Ui.text(signup, R.id.tv_team_name));
        ((EditText) signup.findViewById(R.id.et_name)).setText("Bob");
        ((EditText) signup.findViewById(R.id.et_title)).setText("Engineer");
        action(signup, R.id.layoutToolbar);
        assertEquals(InitializingActivity.class.getName(), awaitNext(signup).getComponent().getClassName());
        // Reads the team's worker list with the founder's token; the raw response text is searched
        // for the new name and title.
        String members = Backend.as(Backend.token(ann)).get("teams/" + ann.getTeamResponse().getId() + "/workers").toString();
        // The members text is the failure message, so a failing run shows what the server
        // returned.
        assertTrue(members, members.contains("\"Bob\"") && members.contains("Engineer"));
        assertEquals("bob@example.org", session().getScopedString("EMAIL_ADDRESS"));
    }

    /** A5, T2: a new team's ID is refused while another team holds it; a free one goes on to the founder's form and makes the team. */
    @Test
    public void aNewTeamTakesAFreeIdAndNotATakenOne() throws Exception {
        Backend.createTeam("ann@example.org", "Ann", "Acme", "acme");
        // A new team has no team ID yet, so the team argument is null.
        String code = Backend.requestCode("bob@example.org", VerificationRequest.Companion.getTYPE_CREATE(), null);
        Activity verify = Backend.open(VerifyCodeActivity.class, VerifyCodeActivity.Companion.createIntent(RuntimeEnvironment.getApplication(),
                request(VerificationRequest.Companion.getTYPE_CREATE(), "bob@example.org", null)));
        ((EditText) verify.findViewById(R.id.et_verification_code)).setText(code);
        action(verify, R.id.layoutToolbar);
        Activity edit = Backend.open(EditTeamProfileActivity.class, awaitNext(verify));
        ((EditText) edit.findViewById(R.id.et_name)).setText("Northwind");
        ((EditText) edit.findViewById(R.id.inputID)).setText("acme");
        action(edit, R.id.layoutToolbar);
        // A taken ID brings the 409 text in a dialog.
        Backend.await(() -> dialogShown(edit.getString(R.string.error_409)));
        // After the refusal the form stays open, so the ID can be changed and sent again.
        assertEquals(null, shadowOf(edit).peekNextStartedActivity());
        ((EditText) edit.findViewById(R.id.inputID)).setText("northwind9");
        action(edit, R.id.layoutToolbar);
        Activity founder = Backend.open(SignupActivity.class, awaitNext(edit));
        ((EditText) founder.findViewById(R.id.et_name)).setText("Bob");
        action(founder, R.id.layoutToolbar);
        assertEquals(InitializingActivity.class.getName(), awaitNext(founder).getComponent().getClassName());
        // For a taken ID, checkTeamID's message is the holding team's name, so this shows the team
        // now exists under the new ID.
        assertEquals("Northwind", Backend.api().checkTeamID("northwind9").blockingGet().getMessage());
    }

    /** Signs Ann in on the device and runs the first sync from the launcher, as after a login. */
    private LoginResponse signedInAndSynced() {
        LoginResponse ann = Backend.createTeam("ann@example.org", "Ann", "Acme", "acme");
        // Signs the account in on the device without going through the screens.
        Backend.signInOnDevice(ann);
        // Grants the storage permissions before launching; the assertion below expects the
        // launcher's first started screen to be InitializingActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // A signed-in account that has not synced yet is routed by the launcher to
        // InitializingActivity.
        Activity main = main(new Intent());
        Intent init = next(main);
        assertEquals(InitializingActivity.class.getName(), init.getComponent().getClassName());
        Activity sync = Backend.open(InitializingActivity.class, init);
        // The sync finishes asynchronously and then starts the main screen, which the helper
        // checks before returning.
        Intent after = awaitNext(sync);
        assertEquals(MainActivity.class.getName(), after.getComponent().getClassName());
        return ann;
    }

    @Test
    public void firstSyncAfterLoginFetchesTheTeamAndOpensMain() {
        signedInAndSynced();
        // After the sync the session is marked initialized and holds the team's name.
        assertTrue(session().isInitialized());
        assertEquals("Acme", session().getScopedString("TEAM_NAME"));
    }

    @Test
    public void mainShowsTheThreeTabsOnConversationsAndOpensProfileLinks() {
        signedInAndSynced();
        // A tapped board or cast link reaches the main screen through its VIEW filter (Bo7, Ca6).
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://orbit-chat.example/b/board-1"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        Intent cast = new Intent(link).setData(android.net.Uri.parse("https://orbit-chat.example/c/cast-1"));
        // Both link intents must resolve to MainActivity through the package manager, that is,
        // through the manifest's intent filters.
        for (Intent tapped : new Intent[]{link, cast}) {
            assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(tapped, 0).activityInfo.name);
        }
        // AFTER_INIT opens the main screen as it is opened after the first sync, here carrying the
        // board link as its data.
        Activity main = main(link.putExtra("AFTER_INIT", true));
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Three tabs, with the middle page, index 1, selected.
        assertEquals(1, pager.getCurrentItem());
        // The board link makes the main screen start DiskusiProfileActivity straight away.
        Intent profile = next(main);
        assertEquals(DiskusiProfileActivity.class.getName(), profile.getComponent().getClassName());
    }

    @Test
    public void addTeamFromTheSwitcherOpensTheTeamIdCheckAsAnAddition() {
        signedInAndSynced();
        Activity main = main(new Intent().putExtra("AFTER_INIT", true));
        // The team switcher shows over the tabs when the main screen opens.
        assertTrue(Ui.shows(main, "Acme"));
        Ui.tapText(main, main.getString(R.string.add_team));
        Activity check = Backend.open(TeamIDCheckActivity.class, next(main));
        // The check screen's header shows the add-team text, which shows it was opened for adding
        // a team.
        assertEquals(check.getString(R.string.add_team_header), Ui.text(check, R.id.tv_header));
    }

    @Test
    public void anOutdatedBuildGetsTheForcedUpdateDialog() throws Exception {
        // The server started with a minimum build above this one (9), as the README's start does.
        System.setProperty("galmevan.minimumBuild", "100");
        // The property is cleared in finally even if the start fails, so later tests do not
        // inherit the raised minimum.
        try {
            Backend.start();
        } finally {
            System.clearProperty("galmevan.minimumBuild");
        }
        signedInAndSynced();
        Activity main = main(new Intent().putExtra("AFTER_INIT", true));
        String update = main.getString(R.string.please_update);
        // The update dialog shows once the main screen has the server's minimum build, so the test
        // waits for it.
        Backend.await(() -> dialogShown(update));
    }
}

