/*
 * Drives the cast screens end to end against the test Backend: each test starts the backend,
 * creates a team whose creator administers the casts, and adds one joined member. Casts are made
 * either directly with the admin's token or through the create screen. One account is signed in on
 * the device, and each next screen is built from the intent the previous screen recorded, as the
 * system would launch it. Both what the views show and what the server returns are asserted.
 * Helpers chain list, profile, feed and details, and the backend is stopped after every test so
 * nothing carries over.
 */
package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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

import me.galmevan.app.ui.base.ConversationActivity;
import me.galmevan.app.ui.view.ToolbarGalmevan;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.testing.Ui;

/** Cast jobs Ca1-Ca6: Ann, the team's admin, runs the cast "News"; Bob is a member of the team. */
@RunWith(RobolectricTestRunner.class)
public class CastJobsTest {

    /**
     * Account of the team's creator; every createCast call and every link, announcement or
     * subscriber request goes through its token, so it acts as the cast admin throughout.
     */
    private LoginResponse ann;
    /**
     * Account that joins the existing team; it is the subscriber, or the one signed in on the
     * device, in most tests.
     */
    private LoginResponse bob;

    /**
     * The team must exist before the join, which names it by its slug, so these two calls keep
     * this order.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = Backend.createTeam("ann@example.com", "Ann", "Acme", "acme");
        bob = Backend.join("bob@example.com", "acme");
    }

    /**
     * Stopping after each test keeps casts and sign-ins from one test out of the next.
     */
    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void castListShowsCastsAndOpensTheirProfile() throws Exception {
        createCast("News", bob);
        createCast("Sports", bob);
        Backend.signInOnDevice(bob);
        // setup() takes the activity through create, start and resume, so its first load has begun
        // when the wait starts.
        Activity list = Robolectric.buildActivity(CastListActivity.class).setup().get();
        Backend.await(() -> Ui.shows(list, "News") && Ui.shows(list, "Sports"));
        // The search narrows the list to the casts whose name holds the text.
        ((EditText) list.findViewById(R.id.et_search)).setText("spo");
        // Checking both conditions in one wait keeps the test from passing on a list that has not
        // yet been filtered.
        Backend.await(() -> !Ui.shows(list, "News") && Ui.shows(list, "Sports"));
        Ui.tapText(list, "Sports");
        // The tap only records the intent; the profile is then built from that same intent.
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SiaranProfileActivity.class.getName(), open.getComponent().getClassName());
        // The profile has one toolbar, its own, whose back button leaves it.
        Activity profile = Robolectric.buildActivity(SiaranProfileActivity.class, open).setup().get();
        ToolbarGalmevan toolbar = profile.findViewById(R.id.layoutToolbar);
        assertTrue(Ui.shows(toolbar, profile.getString(R.string.siaran_toolbar_title)));
        Ui.tap(toolbar.getBackButton());
        // The tap counts as leaving only if the profile has been asked to finish.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void memberCreatesACastAndLandsInItsFeed() throws Exception {
        Backend.signInOnDevice(ann);
        Activity list = Robolectric.buildActivity(CastListActivity.class).setup().get();
        // The list toolbar's first image action starts the create screen, whose intent is taken
        // here to build it.
        Ui.tap(((ToolbarGalmevan) list.findViewById(R.id.layoutToolbar)).getImgActionButton1());
        Activity create = Robolectric.buildActivity(CreateSiaranActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.et_name)).setText("Town Hall");
        ((EditText) create.findViewById(R.id.et_description)).setText("Monthly news");
        // The text action submits the form; the wait that follows looks for the screen it starts.
        Ui.tap(((ToolbarGalmevan) create.findViewById(R.id.layoutToolbar)).getTxtActionButton1());
        // peek leaves the intent in place, so the assertion below can still take it with
        // getNextStartedActivity.
        Backend.await(() -> shadowOf(create).peekNextStartedActivity() != null);
        assertEquals(CastConversationActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // The admin has no other cast in this test, so the first entry of her server-side list
        // must be the new one.
        assertEquals("Town Hall", castsOf(ann).get(0).getAsJsonObject().getAsJsonObject("cast").get("name").getAsString());
    }

    @Test
    public void memberSubscribesThroughACastLink() throws Exception {
        String id = createCast("News");
        // The share link is read with the admin's token; only its last path segment reaches the
        // app below.
        String link = Backend.as(Backend.token(ann)).get("teams/acme/casts/" + id + "/link").getAsJsonObject().get("link").getAsString();
        Backend.signInOnDevice(bob);
        Context context = RuntimeEnvironment.getApplication();
        // A tapped link reaches the main screen (its VIEW filter), which opens the cast's profile so.
        assertEquals(MainActivity.class.getName(), context.getPackageManager().resolveActivity(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo.name);
        // The id is the text after the last slash: a link ending in /k7 gives k7, and a link with
        // no slash would pass whole, since lastIndexOf then returns -1.
        Intent open = SiaranProfileActivity.Companion.newIntentForLink(context, link.substring(link.lastIndexOf('/') + 1));
        Activity profile = Robolectric.buildActivity(SiaranProfileActivity.class, open).setup().get();
        Backend.await(() -> Ui.shows(profile, "News"));
        assertEquals("News", Ui.text(profile, R.id.tv_name));
        // This button must start the cast's conversation and leave the member with exactly one
        // cast on the server.
        Ui.tap(profile, R.id.btn_langganan);
        Backend.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(CastConversationActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, castsOf(bob).size());
    }

    @Test
    public void subscriberOpensTheFeedAndSeesTheAdminsAnnouncement() throws Exception {
        String id = createCast("News", bob);
        JsonObject announcement = new JsonObject();
        announcement.addProperty("type", 0);
        announcement.addProperty("text", "Office closed on Friday");
        // Posted with the admin's token before the member signs in, so the feed must load the
        // announcement rather than receive it live.
        Backend.as(Backend.token(ann)).post("teams/acme/casts/" + id + "/announcements", announcement);
        Backend.signInOnDevice(bob);
        Activity feed = openFeedFromTheList("News");
        Backend.await(() -> Ui.shows(feed.findViewById(R.id.announcementLayout), "Office closed on Friday"));
    }

    /** Ann, signed in, makes a cast through the cast list's new-cast action; the feed it opens. */
    private ConversationActivity<?> newCastFeed(String name) {
        // Signs the admin in, so every test using this helper acts as the admin on the device.
        Backend.signInOnDevice(ann);
        Activity list = Robolectric.buildActivity(CastListActivity.class).setup().get();
        Ui.tap(((ToolbarGalmevan) list.findViewById(R.id.layoutToolbar)).getImgActionButton1());
        Activity create = Robolectric.buildActivity(CreateSiaranActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.et_name)).setText(name);
        Ui.tap(((ToolbarGalmevan) create.findViewById(R.id.layoutToolbar)).getTxtActionButton1());
        Backend.await(() -> shadowOf(create).peekNextStartedActivity() != null);
        // As elsewhere, peek in the wait keeps the intent for this getNextStartedActivity call.
        return Robolectric.buildActivity(CastConversationActivity.class, shadowOf(create).getNextStartedActivity()).setup().get();
    }

    /** Ca3: the admin posts in the feed of the cast she made; it shows there and the server holds it. */
    @Test
    public void theAdminPostsInTheFeedOfHerNewCast() throws Exception {
        ConversationActivity<?> feed = newCastFeed("Town Hall");
        feed.chatInputLayout().composeMessageET.setText("Office closed on Friday");
        Ui.tap(feed, R.id.send_btn);
        Backend.await(() -> Ui.shows(feed.recyclerView(), "Office closed on Friday"));
        // The post must also reach the server; synced turns a failed read into an assertion
        // failure, so it can run inside the wait.
        Backend.await(() -> synced(ann).contains("Office closed on Friday"));
    }

    /** A cast Ann makes with Bob as subscriber, and her first post, reach Bob's open app: its chat list, then the feed. */
    @Test
    public void aNewCastAndItsFirstPostReachASubscribersOpenApp() throws Exception {
        Backend.signInOnDevice(bob);
        // Home is opened before the cast exists, so the cast and its post must arrive while it
        // runs, not in a first load.
        Activity main = Backend.home();
        String id = createCast("Night Shift Notes", bob);
        Backend.await(() -> Ui.shows(main, "Night Shift Notes"));
        // Posted as the admin to the cast's id; the home row must then show it as the latest text.
        Backend.say(ann, "cast", id, "Grinder fixed");
        Backend.await(() -> Ui.shows(main, "Grinder fixed"));
        Ui.tapText(main, "Night Shift Notes");
        ConversationActivity<?> feed = Backend.open(CastConversationActivity.class, shadowOf(main).getNextStartedActivity());
        Backend.await(() -> Ui.shows(feed.recyclerView(), "Grinder fixed"));
    }

    /**
     * Wraps the backend read so a failure becomes an AssertionError, letting await conditions call
     * it and still fail the test.
     */
    private static String synced(LoginResponse user) {
        try {
            return Backend.synced(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aRevokedCastLinkShowsAnErrorInsteadOfACast() throws Exception {
        String id = createCast("News");
        String link = Backend.as(Backend.token(ann)).get("teams/acme/casts/" + id + "/link").getAsJsonObject().get("link").getAsString();
        // Deleting the link after reading it gives the app a token the server no longer knows.
        Backend.as(Backend.token(ann)).delete("teams/acme/casts/" + id + "/link");
        Backend.signInOnDevice(bob);
        Intent open = SiaranProfileActivity.Companion.newIntentForLink(RuntimeEnvironment.getApplication(), link.substring(link.lastIndexOf('/') + 1));
        Activity profile = Robolectric.buildActivity(SiaranProfileActivity.class, open).setup().get();
        // The expected text comes from the app's own error mapping for status 404, so no message
        // string is written into the test.
        String notFound = me.galmevan.app.util.ContextUtils.ErrorHandler.INSTANCE.getErrorMessage(profile, 404);
        // An error dialog must be showing with that text, and the cast's name must never appear on
        // the profile.
        Backend.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Ui.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), notFound));
        assertEquals(false, Ui.shows(profile, "News"));
    }

    @Test
    public void subscriberOpensTheCastDetailsFromTheFeedAndUnsubscribes() throws Exception {
        createCast("News", bob);
        Backend.signInOnDevice(bob);
        Activity details = openDetailsFromTheFeed("News");
        assertEquals("News", Ui.text(details, R.id.tv_name));
        // The unsubscribe control is found by its text; clickPositive then accepts the
        // confirmation it raises.
        Ui.tapText(details, details.getString(R.string.unsubscribe_button_text));
        clickPositive();
        Backend.await(() -> shadowOf(details).peekNextStartedActivity() != null);
        // Leaving sends the user to the main screen, and the server then lists no cast for the
        // member.
        assertEquals(MainActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, castsOf(bob).size());
    }

    @Test
    public void theAdminDeletesTheCastFromTheDetailsOfItsNewFeed() throws Exception {
        Activity details = openDetails(newCastFeed("Town Hall"), "Town Hall");
        Ui.tapText(details, details.getString(R.string.delete));
        clickPositive();
        Backend.await(() -> shadowOf(details).peekNextStartedActivity() != null);
        // Any started screen ends the delete flow; the server must then hold no cast for the
        // admin.
        assertEquals(0, castsOf(ann).size());
    }

    @Test
    public void adminMakesASubscriberAnAdminFromTheSubscriberList() throws Exception {
        String id = createCast("News", bob);
        Backend.signInOnDevice(ann);
        // Runs before the details screen so the team's members are stored on the device when the
        // subscriber list is read.
        storeTheTeamsMembers();
        Activity details = openDetailsFromTheFeed("News");
        Ui.tapText(details, details.getString(R.string.subscribers));
        Activity members = Robolectric.buildActivity(CastMembersActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        RecyclerView rows = members.findViewById(R.id.rvMembers);
        // Rows may be off screen, so scrolledTo walks the adapter until the member's row is drawn.
        Backend.await(() -> scrolledTo(rows, "bob@example.com"));
        Ui.tapText(members, "bob@example.com");
        // The row's tap opens a dialog whose make-admin action then asks for confirmation.
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txtMakeAdmin));
        clickPositive();
        // Polls the server's subscriber list, filtered by affiliation, until the member's id is
        // among the admins.
        Backend.await(() -> subscriberAffiliation(id, "admin").contains(bob.getUser().getUserID()));
        // Bob's row changed in place: Ann's own row stays and Bob has one row.
        Backend.await(() -> scrolledTo(rows, "Ann") && scrolledTo(rows, "bob@example.com"));
        // Two rows, the admin's and the member's, show that the promotion replaced the row rather
        // than adding one.
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    // ---- helpers ----

    /** Confirms the confirmation dialog shown last. */
    private static void clickPositive() {
        // Idling first runs posted main-thread work, so a dialog shown after the tap exists before
        // the latest dialog is read.
        ShadowLooper.idleMainLooper();
        // The latest dialog must be an androidx AlertDialog, or the cast throws.
        Ui.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Scrolls the list as a user would until it shows the text. */
    private static boolean scrolledTo(RecyclerView list, String text) {
        // The adapter is re-read on every pass; with no adapter or no items the loop never runs
        // and the result is false.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolling one position at a time brings each row on screen in turn, and the loop
            // stops at the first position that shows the text.
            list.scrollToPosition(i);
            if (Ui.shows(list, text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the cast's feed from the list, then its details by the feed's toolbar title, as a user taps them. */
    private Activity openDetailsFromTheFeed(String name) {
        return openDetails(openFeedFromTheList(name), name);
    }

    /** The details of the cast a feed shows, by the feed's toolbar title. */
    private Activity openDetails(Activity feed, String name) {
        ToolbarGalmevan toolbar = feed.findViewById(R.id.layoutToolbar);
        // Waiting for the title makes the tap land on a toolbar that already names the cast.
        Backend.await(() -> Ui.shows(toolbar, name));
        // The title area, not a menu item, starts the details screen.
        Ui.tap(toolbar.getTitleContainer());
        return Robolectric.buildActivity(CastChatDetailActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
    }

    /** What the first sync leaves (as TeamJobsTest's startMain): the team's members, the user among them, stored. */
    private void storeTheTeamsMembers() {
        // Opening the member directory and waiting for the member's row makes the app fetch and
        // store the team's members.
        Activity directory = Robolectric.buildActivity(TeamMemberListActivity.class).setup().get();
        Backend.await(() -> scrolledTo(directory.findViewById(R.id.rv_entities), "bob@example.com"));
    }

    /** The ids of the cast's subscribers with this affiliation, as the server holds them. */
    private java.util.List<String> subscriberAffiliation(String castId, String affiliation) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        try {
            // Reads the admin's view of the subscribers with the given affiliation and collects
            // each entry's user.user_id in server order.
            for (com.google.gson.JsonElement entry : Backend.as(Backend.token(ann)).get("teams/acme/casts/" + castId
                    + "/subscribers?affiliation=" + affiliation).getAsJsonObject().getAsJsonArray("data")) {
                ids.add(entry.getAsJsonObject().getAsJsonObject("user").get("user_id").getAsString());
            }
        } catch (Exception e) {
            // Any request or parse failure becomes an AssertionError, so callers inside await need
            // no checked exceptions.
            throw new AssertionError(e);
        }
        return ids;
    }

    /** The cast list, the cast's profile, its button: the feed. */
    private Activity openFeedFromTheList(String name) {
        Activity list = Robolectric.buildActivity(CastListActivity.class).setup().get();
        // The list loads asynchronously, so the name must be on screen before it can be tapped.
        Backend.await(() -> Ui.shows(list, name));
        Ui.tapText(list, name);
        Activity profile = Robolectric.buildActivity(SiaranProfileActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        Backend.await(() -> Ui.shows(profile, name));
        // The profile's button leads to the feed; peek in the wait keeps the intent for the build
        // below.
        Ui.tap(profile, R.id.btn_langganan);
        Backend.await(() -> shadowOf(profile).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(CastConversationActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /** Ann creates a cast with the given subscribers, as the create screen does; returns its id. */
    private String createCast(String name, LoginResponse... subscribers) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("desc", "About " + name);
        // Ids are joined with commas: for ids a and b the loop appends a, then ,b, giving a,b,
        // because the separator is skipped while the builder is empty.
        StringBuilder ids = new StringBuilder();
        for (LoginResponse subscriber : subscribers) {
            ids.append(ids.length() == 0 ? "" : ",").append(subscriber.getUser().getUserID());
        }
        body.addProperty("subscribers", ids.toString());
        // Posts with the admin's token and returns cast.id from the reply; callers put it in their
        // request paths.
        return Backend.as(Backend.token(ann)).post("teams/acme/casts", body).getAsJsonObject()
                .getAsJsonObject("cast").get("id").getAsString();
    }

    /**
     * A user's casts as the server holds them, read with that user's own token.
     */
    private com.google.gson.JsonArray castsOf(LoginResponse user) {
        try {
            return Backend.as(Backend.token(user)).get("users/me/casts").getAsJsonObject().getAsJsonArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
