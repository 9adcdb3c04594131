package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.medupmessenger.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;

/** Tasks (Ta1-Ta3): from the home shortcut to the task list, a task's details and the task form. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private LoginResponse ann;
    private LoginResponse bob;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = Backend.createTeam("ann@example.com", "Ann", "Kopi", "kopi");
        bob = Backend.join("bob@example.com", "kopi");
        Backend.setName(Backend.token(bob), "Bob");
        Backend.signInOnDevice(ann);
        Backend.syncedOnDevice(ann, bob);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Bob gives Ann a task on the server. */
    private String taskFromBob(String title) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("desc", "Please " + title.toLowerCase());
        JsonArray assignees = new JsonArray();
        assignees.add(ann.getUser().getUserID());
        body.add("assignees", assignees);
        return Backend.as(Backend.token(bob)).post("users/me/tasks", body).getAsJsonObject()
                .getAsJsonObject("task").get("id").getAsString();
    }

    private JsonObject taskOnServer(String id) throws Exception {
        return Backend.as(Backend.token(bob)).get("users/me/tasks/" + id).getAsJsonObject().getAsJsonObject("task");
    }

    /** The task list as the home screen's tasks shortcut opens it. */
    private TasksListActivity taskList() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TasksListActivity.class);
        return Robolectric.buildActivity(TasksListActivity.class, start).setup().get();
    }

    private static void click(Activity activity, String text) {
        View view = BoardJobsTest.viewShowing(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    @Test
    public void taskListShowsATaskGivenToMeAndOpensItsDetails() throws Exception {
        taskFromBob("Descale the kettle");
        TasksListActivity list = taskList();
        Backend.await(() -> BoardJobsTest.shows(list.getWindow().getDecorView(), "Descale the kettle"));
        click(list, "Descale the kettle");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void taskDetailsMarkTheTaskDone() throws Exception {
        String id = taskFromBob("Order filters");
        TasksListActivity list = taskList();
        Backend.await(() -> BoardJobsTest.shows(list.getWindow().getDecorView(), "Order filters"));
        click(list, "Order filters");
        android.content.Intent open = shadowOf(list).getNextStartedActivity();
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        detail.findViewById(R.id.btnStatus).performClick();
        Backend.await(() -> {
            try {
                return taskOnServer(id).get("is_completed").getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Opened again, the details refresh the task from the server and show it done. (The first
        // screen's own refresh may land after the click and show the state it loaded.)
        TaskDetailActivity again = Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
        Backend.await(() -> again.findViewById(R.id.btnStatus).isActivated());
    }

    @Test
    public void newTaskFromTheListIsSavedOnTheServer() throws Exception {
        TasksListActivity list = taskList();
        list.findViewById(R.id.createtask_fab).performClick();
        CreateUpdateTaskActivity form = Robolectric.buildActivity(CreateUpdateTaskActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("Buy milk");
        ((EditText) form.findViewById(R.id.inputDescription)).setText("Two litres");
        form.getToolbar().getTxtActionButton1().performClick();
        Backend.await(form::isFinishing);
        JsonObject task = Backend.as(Backend.token(ann)).get("users/me/tasks?is_completed=false").getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("task");
        assertEquals("Buy milk", task.get("title").getAsString());
        assertEquals("Two litres", task.get("desc").getAsString());
    }

    @Test
    public void taskFormRefusesABlankTitle() {
        TasksListActivity list = taskList();
        list.findViewById(R.id.createtask_fab).performClick();
        CreateUpdateTaskActivity form = Robolectric.buildActivity(CreateUpdateTaskActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.et_title)).setText("   ");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertFalse(form.getToolbar().getTxtActionButton1().isShown());
        ((EditText) form.findViewById(R.id.et_title)).setText("Wash cups");
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(form.getToolbar().getTxtActionButton1().isShown());
    }
}
