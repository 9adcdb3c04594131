/*
 * Drives the settings and profile screens end to end under Robolectric, starting each test from
 * the main screen of a freshly signed-in user. setUp starts the backend, creates a team with one
 * user, signs that user in on the device and opens the main screen. Each test then taps its way to
 * a screen and builds that screen with Backend.open from the intent the previous screen recorded.
 * tab() and settings() build on each other, since the settings screen is only reachable through
 * the tab. Results are checked both on screen and on the server using the user's token, and the
 * backend is stopped after every test so no server state carries over.
 */
package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.medupmessenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.testing.Ui;
import me.galmevan.core.util.UserSessionManager;

/** Settings and profile jobs (S2–S8) from the screens that start them, signed in against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** A team ID address: this build shows the password change to those only. */
    private static final String EMAIL = "1001@orbitchat.example";

    /**
     * Login response of the team's creator; tests take its token, user ID and session ID from it
     * to query the server as that user.
     */
    private LoginResponse ann;
    /**
     * Main screen opened in setUp; every test starts here and reads the intents it started.
     */
    private Activity main;

    /**
     * The order matters: the team must exist before the device sign-in, and the sign-in must
     * happen before home() opens the main screen for that user.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = Backend.createTeam(EMAIL, "Ann", "Acme", "acme");
        Backend.signInOnDevice(ann);
        // Settings are reached from the main screen, after the first sync has stored the team.
        main = Backend.home();
    }

    /**
     * Stopping the backend after every test keeps one test's server data out of the next.
     */
    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * A new manager over the app's shared preferences is built on each call, so assertions read
     * what the app has stored by that point.
     */
    private static UserSessionManager session() {
        return new UserSessionManager(RuntimeEnvironment.getApplication(), new SharedPrefsStore(RuntimeEnvironment.getApplication()));
    }

    /** Taps the text action (Next, Done) of the screen's toolbar. */
    private static void action(Activity screen) {
        // The view found as layoutToolbar is cast to the app's toolbar type; a screen without one
        // fails here rather than tapping nothing.
        Ui.tap(((me.galmevan.app.ui.view.ToolbarGalmevan) screen.findViewById(R.id.layoutToolbar)).getTxtActionButton1());
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so a second call yields
     * the following start, or null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the positive button of the confirmation the screen shows. */
    private static void confirm() {
        // The dialog may appear a moment after the tap that asks for it, so this waits until it is
        // showing and has its positive button (button1) before tapping.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) != null);
        TeamJobsTest.positive();
    }


    /** The settings tab of the main screen, once it shows the team. */
    private View tab() {
        // Tab index 2 is opened through the shared helper, then the wait for the team name ensures
        // the tab has loaded the synced team before callers tap its entries.
        View tab = TeamJobsTest.openTab(main, 2);
        Backend.await(() -> Ui.shows(tab, "Acme"));
        return tab;
    }

    /** The settings screen, as the tab's entries that it holds open it. */
    private Activity settings() {
        // The entry must start the settings screen for a result with SETTINGS_REQUEST; any other
        // request code fails the assertion before the screen is built.
        Ui.tapText(tab(), main.getString(R.string.toolbar_title_translation));
        org.robolectric.shadows.ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SETTINGS_REQUEST, opened.requestCode);
        return Backend.open(SettingActivity.class, opened.intent);
    }

    /** SettingsFragment.REQUEST_SETTINGS, which MainActivity hands on to the tab. */
    private static final int SETTINGS_REQUEST = 3;

    @Test
    public void logoutFromTheSettingsTabEndsTheServerSessionWipesTheDeviceAndReturnsToGetStarted() {
        View tab = tab();
        // The application component is captured before logout so the last assertion can prove that
        // a different one exists after the wipe.
        Object component = me.galmevan.app.GalmevanApplication.Companion.requireAppComponent();
        Ui.tapText(tab, main.getString(R.string.logout));
        // The confirmation must carry the logout message, so the wrong dialog cannot be confirmed
        // by mistake.
        assertTrue(Ui.shows(TeamJobsTest.dialog(), main.getString(R.string.confirm_logout_account)));
        confirm();
        // The socket close that the logout schedules, run as the platform's job service would.
        Backend.await(() -> !com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag("ws_connection_job").isEmpty());
        Backend.runScheduledJobs("ws_connection_job");
        // The move to the get-started screen follows the job run here, so the test waits for a
        // started activity before reading it.
        Backend.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(GetStartedActivity.class.getName(), next(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Reading the old session must fail: the backend client reports the failure as an
        // IOException whose message starts with the status 401, and a successful read falls
        // through to the AssertionError.
        try {
            Backend.as(Backend.token(ann)).get("users/me/sessions/" + ann.getSession().getSessionID());
            throw new AssertionError("the server session is still open");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("401"));
        }
        assertEquals(false, session().hasCurrentUser());
        // A reference comparison: after the wipe the application must hand out a new component
        // object, not the one captured before.
        assertTrue(component != me.galmevan.app.GalmevanApplication.Companion.requireAppComponent());
    }

    @Test
    public void accountShowsTheSignedInProfile() {
        Ui.tapText(tab(), main.getString(R.string.account));
        Activity account = Backend.open(AccountActivity.class, next(main));
        assertEquals("Ann", Ui.text(account, R.id.tv_name));
        assertEquals(EMAIL, Ui.text(account, R.id.tv_email_address));
    }

    @Test
    public void editProfileSavesTheNewTitleOnTheServer() throws Exception {
        Ui.tapText(tab(), main.getString(R.string.account));
        Activity account = Backend.open(AccountActivity.class, next(main));
        Ui.tapText(account, account.getString(R.string.edit_profile));
        Activity edit = Backend.open(EditProfileActivity.class, next(account));
        ((EditText) edit.findViewById(R.id.et_title)).setText("Engineer");
        action(edit);
        Backend.await(edit::isFinishing);
        // The title is checked twice: on the server user record read by user ID, and in the app's
        // preferences under the scoped key PROFESSIONAL_TITLE_POSITION.
        JsonObject me = Backend.as(Backend.token(ann)).get("users/" + ann.getUser().getUserID()).getAsJsonObject();
        assertEquals("Engineer", me.get("title").getAsString());
        assertEquals("Engineer", session().getScopedString("PROFESSIONAL_TITLE_POSITION"));
    }

    @Test
    public void changePasswordSendsTheNewCodeAndCloses() {
        Activity settings = settings();
        Ui.tapText(settings, settings.getString(R.string.change_password));
        Activity change = Backend.open(ChangeCodeActivity.class, next(settings));
        ((EditText) change.findViewById(R.id.et_new_code)).setText("secret1");
        ((EditText) change.findViewById(R.id.et_new_code_verification)).setText("secret1");
        action(change);
        Backend.await(change::isFinishing);
        // The success toast must be the latest one shown, so a toast from an earlier step cannot
        // pass this check.
        assertEquals(change.getString(R.string.your_password_has_updated), ShadowToast.getTextOfLatestToast());
        // The server kept it: it signs Ann in on another device.
        assertEquals(ann.getUser().getUserID(), Backend.api().requestLogin(new me.galmevan.core.network.model.request.LoginRequest.Builder()
                .clientID("client-1").clientSecret("secret").deviceID("device-2").deviceName("Tablet")
                .emailAddress(EMAIL).teamID("acme").verificationCode("secret1").build()).blockingGet().getUser().getUserID());
    }

    @Test
    public void translationTargetPickedIsSavedAndShownInSettings() {
        Activity settings = settings();
        Ui.tapText(settings, settings.getString(R.string.toolbar_title_translation));
        // The for-result intent is kept, because it is needed below to deliver the language
        // screen's result back to settings.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity languages = Backend.open(LanguageAndTranslateSelectionActivity.class, pick);
        androidx.recyclerview.widget.RecyclerView list = languages.findViewById(R.id.selector_list);
        // The list loads asynchronously; taps before it is visible would find no rows.
        Backend.await(() -> list.getVisibility() == android.view.View.VISIBLE);
        // The user scrolls the list down to French.
        list.scrollToPosition(26);
        // The scroll only takes effect once frames run, so the French row must be laid out before
        // tapTextcan find it.
        TeamJobsTest.frames(languages);
        Ui.tapText(languages, "French");
        Ui.tap(((me.galmevan.app.ui.view.ToolbarGalmevan) languages.findViewById(R.id.layoutToolbar)).getBackButton());
        // The two activities are built separately, so the language screen's result is handed to
        // settings by hand with the same intent that started it.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(languages).getResultIntent());
        // The user scrolls the settings down to the translation entry.
        assertEquals("French", translation(settings));
        // Settings opened again from the tab keep it (S7).
        Activity again = Backend.open(SettingActivity.class, settings.getIntent());
        Backend.await(() -> "French".equals(translation(again)));
    }

    /** The translation target the settings show, scrolled to as a user does. */
    private static String translation(Activity settings) {
        View shown = settings.findViewById(R.id.translation_tv);
        // Asking for the view's whole rectangle scrolls its parent until the entry is on screen,
        // as a user would before reading it.
        shown.requestRectangleOnScreen(new android.graphics.Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
        return Ui.text(shown);
    }

    @Test
    public void aboutOpensPrivacyPolicyAndLicences() {
        Ui.tapText(tab(), main.getString(R.string.about));
        Activity about = Backend.open(AboutActivity.class, next(main));
        Ui.tapText(about, about.getString(R.string.privacy_policy));
        Activity privacy = Backend.open(WebViewActivity.class, next(about));
        assertTrue(Ui.shows(privacy, privacy.getString(R.string.privacy_policy)));
        // The about screen is still in use after the privacy page opened from it, so its licence
        // entry can be tapped directly.
        Ui.tapText(about, about.getString(R.string.license));
        Activity licences = Backend.open(LicenseActivity.class, next(about));
        // The licences come from a bundled asset page, so the check is on the URL the web view
        // last loaded rather than on any network request.
        assertEquals("file:///android_asset/open_source_licenses.html",
                shadowOf((android.webkit.WebView) licences.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void settingsTabShowsTheTeamAndOpensTheSettingsScreen() {
        View tab = tab();
        assertEquals("Acme", Ui.text(tab.findViewById(R.id.team_name_tv)));
        Ui.tapText(tab, main.getString(R.string.notification_settings));
        // This entry must start settings for a result with SETTINGS_REQUEST, the same request the
        // settings() helper relies on.
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(SETTINGS_REQUEST, settings.requestCode);
    }

    @Test
    public void notificationSettingsOpenTheSystemScreenForThisApp() {
        Activity settings = settings();
        Ui.tapText(settings, settings.getString(R.string.notification_settings));
        // A confirmation is shown before the app leaves for the system screen; without confirming,
        // no intent is started.
        confirm();
        Intent system = next(settings);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", system.getAction());
        // The system screen is opened for this app only: the intent must carry the app's own
        // package name in the app-package extra.
        assertEquals(settings.getPackageName(), system.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
