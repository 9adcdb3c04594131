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
}
