/*
 * Exercises the task screens: the task list, a task's details and the create/update form, starting
 * from tasks placed directly on the server. setUp creates a team of two users, names the second,
 * signs the first in on the device and syncs both users so their names are known locally. Helpers
 * post tasks straight to the server with a JSON body of title, description, priority, assignee IDs
 * and optional checklist texts. The screens are then built with Robolectric from the intents each
 * previous screen started, mirroring the user's taps. Outcomes are read back from the server,
 * polled with Backend.await where the app saves asynchronously, or looked for as text on screen.
 */
package me.galmevan.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;
import me.galmevan.core.testing.Ui;

/** Tasks (Ta1-Ta3): from the home shortcut to the task list, a task's details and the task form. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    /**
     * The user signed in on the device; the tests act through the screens as this user.
     */
    private LoginResponse ann;
    /**
     * The second team member: assigner or assignee of most tasks, and the identity used to read
     * tasks back from the server.
     */
    private LoginResponse bob;

    /**
     * The second user is named before the sync, so the device knows that user by name, which the
     * edit test waits for in the details.
     */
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

    /** The assigner gives the other user a task on the server. */
    private String task(LoginResponse from, LoginResponse to, String title, int priority) throws Exception {
        // The description is derived from the title, e.g. "Order filters" gives "Please order
        // filters".
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("desc", "Please " + title.toLowerCase());
        body.addProperty("priority", priority);
        JsonArray assignees = new JsonArray();
        assignees.add(to.getUser().getUserID());
        body.add("assignees", assignees);
        // The server's reply wraps the created task under "task"; only its id is returned to the
        // caller.
        return Backend.as(Backend.token(from)).post("users/me/tasks", body).getAsJsonObject()
                .getAsJsonObject("task").get("id").getAsString();
    }

    private String taskFromBob(String title) throws Exception {
        // Sent by the second user to the signed-in one with priority 0.
        return task(bob, ann, title, 0);
    }

    /** A task given on the server with one checklist item, "Empty the hopper"; its id. */
    private String taskWithTheHopper(LoginResponse from, LoginResponse to, String title) throws Exception {
        // Unlike task(), this body carries no description or priority, only the title, one
        // assignee and one checklist text.
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        JsonArray assignees = new JsonArray();
        assignees.add(to.getUser().getUserID());
        body.add("assignees", assignees);
        JsonArray checklists = new JsonArray();
        checklists.add("Empty the hopper");
        body.add("checklists", checklists);
        return Backend.as(Backend.token(from)).post("users/me/tasks", body).getAsJsonObject()
                .getAsJsonObject("task").get("id").getAsString();
    }

    private JsonObject taskOnServer(String id) throws Exception {
        // Tasks are read with the second user's token, so this only works for tasks that user gave
        // or was given; every caller here uses such a task.
        return Backend.as(Backend.token(bob)).get("users/me/tasks/" + id).getAsJsonObject().getAsJsonObject("task");
    }

    /** The task list as the home screen's tasks shortcut opens it. */
    private TasksListActivity taskList() {
        // An explicit intent with no extras, as the home shortcut starts it; setup() then runs the
        // activity through create, start and resume.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TasksListActivity.class);
        return Robolectric.buildActivity(TasksListActivity.class, start).setup().get();
    }

    /** The details of the listed task, opened by tapping its row. */
    private TaskDetailActivity detailsFromTheList(String title) {
        TasksListActivity list = taskList();
        // The list loads from the server asynchronously; tapping before the title shows would find
        // no row.
        Backend.await(() -> Ui.shows(list, title));
        Ui.tapText(list, title);
        Intent open = shadowOf(list).getNextStartedActivity();
        // The tap must open the details screen; any other started activity fails here before being
        // built.
        assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(TaskDetailActivity.class, open).setup().get();
    }

    /** The task form as the list's create button opens it. */
    private CreateUpdateTaskActivity formFromTheList() {
        TasksListActivity list = taskList();
        // The floating create button starts the form, built from that recorded intent.
        Ui.tap(list, R.id.createtask_fab);
        return Robolectric.buildActivity(CreateUpdateTaskActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void taskListShowsATaskGivenToMeAndOpensItsDetails() throws Exception {
        taskFromBob("Descale the kettle");
        TaskDetailActivity detail = detailsFromTheList("Descale the kettle");
        assertEquals("Descale the kettle", Ui.text(detail, R.id.txtTitle));
    }

    @Test
    public void prioritisedTaskShowsInTheList() throws Exception {
        task(bob, ann, "Call the plumber", 1);
        TasksListActivity list = taskList();
        Backend.await(() -> Ui.shows(list, "Call the plumber"));
    }

    @Test
    public void taskDetailsMarkTheTaskDone() throws Exception {
        String id = taskFromBob("Order filters");
        TaskDetailActivity detail = detailsFromTheList("Order filters");
        // The no-due-date text only shows once the task has loaded, so the status tap acts on
        // loaded details.
        Backend.await(() -> Ui.shows(detail, detail.getString(R.string.no_due_date)));
        Ui.tap(detail, R.id.btnStatus);
        // The lambda cannot throw checked exceptions, so a failed server read is rethrown as an
        // AssertionError.
        Backend.await(() -> {
            try {
                return taskOnServer(id).get("is_completed").getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Opened again, the details refresh the task from the server and show it done. (The first
        // screen's own refresh may land after the click and show the state it loaded.)
        TaskDetailActivity again = Robolectric.buildActivity(TaskDetailActivity.class, detail.getIntent()).setup().get();
        // The status button's activated state is what shows a task as done.
        Backend.await(() -> again.findViewById(R.id.btnStatus).isActivated());
    }

    @Test
    public void editedDescriptionShowsInTheDetails() throws Exception {
        // The signed-in user is the assigner here, and the edit entry is reached from that user's
        // details menu.
        task(ann, bob, "Water the plants", 0);
        TaskDetailActivity detail = detailsFromTheList("Water the plants");
        // The assignee's row is in the list before the edit.
        Backend.await(() -> Ui.shows(detail, "Bob"));
        Ui.tap(detail.getToolbar().getImgActionButton1());
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the edit item, as a tap on that menu
        // row would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_edit_task));
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        CreateUpdateTaskActivity form = Robolectric.buildActivity(CreateUpdateTaskActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.inputDescription)).setText("Twice a week");
        Ui.tap(form.getToolbar().getTxtActionButton1());
        // Saving an existing task asks for confirmation; the update button in that dialog must be
        // tapped for the save to go ahead.
        Ui.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.update_task));
        Backend.await(form::isFinishing);
        // The form's result is delivered to the details by hand, since the two activities were
        // built separately; the details then reload and show the new description.
        shadowOf(detail).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Backend.await(() -> "Twice a week".equals(Ui.text(detail, R.id.txtDescription)));
    }

    /** An item edited in the form, after a new row was typed into, is saved with the text typed into it. */
    @Test
    public void checklistItemEditedInTheFormIsSavedAsTyped() throws Exception {
        String id = taskWithTheHopper(ann, bob, "Descale the boiler");
        TaskDetailActivity detail = detailsFromTheList("Descale the boiler");
        // The checklist item is loaded asynchronously, so the menu is only opened after it shows.
        Backend.await(() -> Ui.shows(detail, "Empty the hopper"));
        Ui.tap(detail.getToolbar().getImgActionButton1());
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_edit_task));
        CreateUpdateTaskActivity form = Robolectric.buildActivity(CreateUpdateTaskActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        androidx.recyclerview.widget.RecyclerView items = form.findViewById(R.id.rvChecklist);
        Backend.await(() -> Ui.shows(items, "Empty the hopper"));
        Ui.tapText(form, form.getString(R.string.task_checklist_hint));
        // Idling the main looper binds the new row, so getChildAt(1) below finds it under the
        // existing item at index 0.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Typed as a user types, a few letters at a time.
        EditText added = items.getChildAt(1).findViewById(R.id.et_email);
        // Text is set in steps to mimic typing; the edited first row must keep its own final text
        // rather than text typed into the new row.
        added.setText("R");
        added.setText("Rinse");
        EditText edited = items.getChildAt(0).findViewById(R.id.et_email);
        edited.setText("Empty the hopper t");
        edited.setText("Empty the hopper twice");
        Ui.tap(form.getToolbar().getTxtActionButton1());
        Ui.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.update_task));
        Backend.await(form::isFinishing);
        // Only the first checklist entry on the server is checked: it must hold the full edited
        // text.
        assertEquals("Empty the hopper twice", taskOnServer(id).getAsJsonArray("checklists").get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void newTaskFromTheListIsSavedOnTheServer() throws Exception {
        CreateUpdateTaskActivity form = formFromTheList();
        ((EditText) form.findViewById(R.id.et_title)).setText("Buy milk");
        ((EditText) form.findViewById(R.id.inputDescription)).setText("Two litres");
        Ui.tapText(form, form.getString(R.string.priority));
        // The priority choice is made in a dialog; the high option is stored on the server as
        // priority 1, as asserted below.
        Ui.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getString(R.string.priority_high));
        // A due date (the picker opens on today) and a checklist item, typed into the row "Add item" adds.
        Ui.tapText(form, form.getString(R.string.due_date));
        // The date picker is accepted at its initial date, and the shown date is kept to compare
        // with the details later.
        Ui.tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        String due = Ui.text(form, R.id.txtDueDate);
        // Each tap on the add-item hint adds one empty checklist row.
        for (int i = 0; i < 7; i++) {
            Ui.tapText(form, form.getString(R.string.task_checklist_hint));
        }
        androidx.recyclerview.widget.RecyclerView items = form.findViewById(R.id.rvChecklist);
        // Idling binds the added rows, so child 0 can be typed into.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((EditText) items.getChildAt(0).findViewById(R.id.et_email)).setText("Rinse the jug");
        // Below seven items the form still scrolls to its assignees.
        Ui.tapText(form, form.getString(R.string.add_assignee));
        // The assignee entry must still open its picker after rows were added; the started intent
        // is consumed here.
        assertEquals(AddTaskAssigneeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        Ui.tap(form.getToolbar().getTxtActionButton1());
        Backend.await(form::isFinishing);
        // Asks for the signed-in user's open tasks; setUp creates none, so the first entry in data
        // is the task just saved.
        JsonObject task = Backend.as(Backend.token(ann)).get("users/me/tasks?is_completed=false").getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonObject("task");
        assertEquals("Buy milk", task.get("title").getAsString());
        assertEquals("Two litres", task.get("desc").getAsString());
        assertEquals(1, task.get("priority").getAsInt());
        assertEquals("Rinse the jug", task.getAsJsonArray("checklists").get(0).getAsJsonObject().get("text").getAsString());
        // The details show the date and the item the server stored.
        TaskDetailActivity detail = detailsFromTheList("Buy milk");
        // Both the date and the item are waited for, since the details load from the server
        // asynchronously.
        Backend.await(() -> due.equals(Ui.text(detail, R.id.txtDueDate)) && Ui.shows(detail, "Rinse the jug"));
    }

    /** A task saved from the form with no due date picked has none. */
    @Test
    public void aTaskSavedWithoutADueDateHasNone() {
        CreateUpdateTaskActivity form = formFromTheList();
        ((EditText) form.findViewById(R.id.et_title)).setText("Sweep the porch");
        // Only a title is given; the save must still go through and close the form.
        Ui.tap(form.getToolbar().getTxtActionButton1());
        Backend.await(form::isFinishing);
        TaskDetailActivity detail = detailsFromTheList("Sweep the porch");
        Backend.await(() -> Ui.shows(detail, detail.getString(R.string.no_due_date)));
    }

    @Test
    public void checklistItemTickedInTheDetailsIsCheckedOnTheServer() throws Exception {
        String id = taskWithTheHopper(bob, ann, "Clean the grinder");
        TaskDetailActivity detail = detailsFromTheList("Clean the grinder");
        Backend.await(() -> Ui.shows(detail, "Empty the hopper"));
        // Tapping the item's text ticks it; the server read below must then report is_checked true
        // for the first item.
        Ui.tapText(detail, "Empty the hopper");
        Backend.await(() -> {
            try {
                return taskOnServer(id).getAsJsonArray("checklists").get(0).getAsJsonObject().get("is_checked").getAsBoolean();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void taskFormRefusesABlankTitle() {
        CreateUpdateTaskActivity form = formFromTheList();
        // The Done action text only shows while the title has non-blank text.
        String done = form.getString(R.string.done);
        ((EditText) form.findViewById(R.id.et_title)).setText("   ");
        // A title of spaces alone counts as blank, so Done stays hidden until real text is typed.
        assertFalse(Ui.shows(form, done));
        ((EditText) form.findViewById(R.id.et_title)).setText("Wash cups");
        assertTrue(Ui.shows(form, done));
    }
}
