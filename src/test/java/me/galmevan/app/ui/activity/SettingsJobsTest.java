package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.util.UserSessionManager;

/** Settings and profile jobs (S2–S8) from the screens that start them, signed in against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private LoginResponse ann;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = Backend.createTeam("ann@example.org", "Ann", "Acme", "acme");
        Backend.signInOnDevice(ann);
        // Settings are reached from the main screen, after the first sync has stored the team.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity sync = open(InitializingActivity.class, next(main(new Intent())));
        Backend.await(() -> shadowOf(sync).peekNextStartedActivity() != null);
        main = main(next(sync));
    }

    private static MainActivity main(Intent intent) {
        return Backend.main(intent);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static UserSessionManager session() {
        return new UserSessionManager(RuntimeEnvironment.getApplication(), new SharedPrefsStore(RuntimeEnvironment.getApplication()));
    }

    /** Taps the text action (Next, Done) of the screen's toolbar. */
    private static void action(Activity screen, int toolbarId) {
        ((me.galmevan.app.ui.view.ToolbarGalmevan) screen.findViewById(toolbarId)).getTxtActionButton1().performClick();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the positive button of the confirmation the screen shows. */
    private static void confirm() {
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) != null);
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Activity settings() {
        return open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
    }

    @Test
    public void logoutEndsTheServerSessionWipesTheDeviceAndReturnsToGetStarted() {
        Activity settings = settings();
        Object component = me.galmevan.app.GalmevanApplication.Companion.requireAppComponent();
        settings.findViewById(R.id.btnDelete).performClick();
        confirm();
        // The socket close that the logout schedules, run as the platform's job service would.
        Backend.await(() -> !com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag("ws_connection_job").isEmpty());
        Backend.runScheduledJobs("ws_connection_job");
        Backend.await(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(GetStartedActivity.class.getName(), next(settings).getComponent().getClassName());
        assertTrue(settings.isFinishing());
        try {
            Backend.as(Backend.token(ann)).get("users/me/sessions/" + ann.getSession().getSessionID());
            throw new AssertionError("the server session is still open");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().startsWith("401"));
        }
        assertEquals(false, session().hasCurrentUser());
        assertTrue(component != me.galmevan.app.GalmevanApplication.Companion.requireAppComponent());
    }

    @Test
    public void accountShowsTheSignedInProfile() {
        Activity settings = settings();
        settings.findViewById(R.id.btnAccount).performClick();
        Activity account = open(AccountActivity.class, next(settings));
        assertEquals("Ann", ((TextView) account.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("ann@example.org", ((TextView) account.findViewById(R.id.tv_email_address)).getText().toString());
    }

    @Test
    public void editProfileSavesTheNewTitleOnTheServer() throws Exception {
        Activity account = open(AccountActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountActivity.class));
        account.findViewById(R.id.btn_edit_profile).performClick();
        Activity edit = open(EditProfileActivity.class, next(account));
        ((EditText) edit.findViewById(R.id.et_title)).setText("Engineer");
        action(edit, R.id.layoutToolbar);
        Backend.await(edit::isFinishing);
        JsonObject me = Backend.as(Backend.token(ann)).get("users/" + ann.getUser().getUserID()).getAsJsonObject();
        assertEquals("Engineer", me.get("title").getAsString());
        assertEquals("Engineer", session().getScopedString("PROFESSIONAL_TITLE_POSITION"));
    }

    @Test
    public void changePasswordSendsTheNewCodeAndCloses() {
        Activity settings = settings();
        settings.findViewById(R.id.btn_change_code).performClick();
        Activity change = open(ChangeCodeActivity.class, next(settings));
        ((EditText) change.findViewById(R.id.et_new_code)).setText("secret1");
        ((EditText) change.findViewById(R.id.et_new_code_verification)).setText("secret1");
        action(change, R.id.layoutToolbar);
        Backend.await(change::isFinishing);
        assertEquals(change.getString(R.string.your_password_has_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void translationTargetPickedIsSavedAndShownInSettings() {
        Activity settings = settings();
        settings.findViewById(R.id.translation_btn).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        Activity languages = open(LanguageAndTranslateSelectionActivity.class, pick);
        androidx.recyclerview.widget.RecyclerView list = languages.findViewById(R.id.selector_list);
        Backend.await(() -> list.getVisibility() == android.view.View.VISIBLE);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        list.findViewHolderForAdapterPosition(26).itemView.performClick();
        languages.onBackPressed();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, shadowOf(languages).getResultIntent());
        assertEquals("French", ((TextView) settings.findViewById(R.id.translation_tv)).getText().toString());
    }

    @Test
    public void aboutOpensPrivacyPolicyAndLicences() {
        Activity settings = settings();
        settings.findViewById(R.id.btnAbout).performClick();
        Activity about = open(AboutActivity.class, next(settings));
        about.findViewById(R.id.btnPrivacyPolicy).performClick();
        Activity privacy = open(WebViewActivity.class, next(about));
        assertEquals(privacy.getString(R.string.privacy_policy), ((me.galmevan.app.ui.view.ToolbarGalmevan) privacy.findViewById(R.id.layoutToolbar)).getTitle().toString());
        about.findViewById(R.id.btnLicense).performClick();
        Activity licences = open(LicenseActivity.class, next(about));
        assertEquals("file:///android_asset/open_source_licenses.html",
                shadowOf((android.webkit.WebView) licences.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void settingsTabShowsTheTeamAndOpensTheSettingsScreen() {
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        android.view.View tab = ((me.galmevan.app.adapter.FragmentTabAdapter) pager.getAdapter()).getItem(2).getView();
        Backend.await(() -> "Acme".contentEquals(((TextView) tab.findViewById(R.id.team_name_tv)).getText()));
        tab.findViewById(R.id.btnNotification).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(3, settings.requestCode);
    }

    @Test
    public void notificationSettingsOpenTheSystemScreenForThisApp() {
        Activity settings = settings();
        settings.findViewById(R.id.btnNotification).performClick();
        confirm();
        Intent system = next(settings);
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", system.getAction());
        assertEquals(settings.getPackageName(), system.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
