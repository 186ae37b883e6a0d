/*
 * Drives the overview screen under Robolectric the way a user would. Each test seeds projects
 * through the Ui helpers, builds OverviewActivity, and then taps the add button or long-presses
 * the first list row to reach the project dialog. It checks the result through the DAOs and the
 * list adapter's item count. The tests share no fields, but the count assertions only hold if each
 * starts with an empty database. longPressFirstProject is package-visible so other tests can reach
 * the same dialog.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solutions.lunalabs.projectcosts.Ui.click;
import static solutions.lunalabs.projectcosts.Ui.context;
import static solutions.lunalabs.projectcosts.Ui.dialog;
import static solutions.lunalabs.projectcosts.Ui.type;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.ExpenseGroupDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.Project;

@RunWith(RobolectricTestRunner.class)
public class OverviewJobsTest {

    /**
     * setup() takes the activity through its create, start and resume steps before the test
     * touches any view.
     */
    private OverviewActivity start() {
        return Robolectric.buildActivity(OverviewActivity.class).setup().get();
    }

    /**
     * A RecyclerView binds no view holders until it has been measured and laid out, so the list
     * first gets an explicit 1000 by 2000 frame; without it findViewHolderForAdapterPosition(0)
     * would return null. The row's long click is expected to open the dialog tagged
     * EditProjectDialog, whose view is returned.
     */
    static View longPressFirstProject(OverviewActivity activity) {
        RecyclerView list = activity.findViewById(R.id.overview_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        return dialog(activity, "EditProjectDialog");
    }

    @Test
    public void fabCreatesProjectWithDefaultGroupsAndListsIt() {
        OverviewActivity activity = start();
        activity.findViewById(R.id.overview_add_project).performClick();
        View dialog = dialog(activity, "EditProjectDialog");
        // A project that is only being created has nothing to delete, so the dialog hides its
        // delete button.
        assertEquals(View.GONE, dialog.findViewById(R.id.edit_project_delete).getVisibility());
        type(dialog, R.id.edit_project_name, "House");
        type(dialog, R.id.edit_project_notes, "Roof");
        type(dialog, R.id.edit_project_expected_cost, "1200.50");
        click(dialog, R.id.edit_project_ok);

        List<Project> projects = new ProjectDao(activity).findAll();
        assertEquals(1, projects.size());
        Project saved = projects.get(0);
        assertEquals("House", saved.getName());
        assertEquals("Roof", saved.getNotes());
        // The expected cost is stored as a double, so it is compared with a small tolerance.
        assertEquals(1200.50, saved.getExpectedCost(), 0.001);
        // A newly created project has no end timestamp yet.
        assertNull(saved.getEndTs());
        // Creating a project also creates its default expense groups, looked up by the project's
        // numeric id; the test expects nine of them.
        assertEquals(9, new ExpenseGroupDao(activity).findAllForProject(saved.getId()).size());
        // The open list picks up the new project without the activity being rebuilt.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.overview_list)).getAdapter().getItemCount());
    }

    @Test
    public void blankNameOrUnreadableCostShowsToastAndSavesNothing() {
        OverviewActivity activity = start();
        activity.findViewById(R.id.overview_add_project).performClick();
        View dialog = dialog(activity, "EditProjectDialog");
        // A name made only of spaces counts as blank and must be rejected with the nameNotSet
        // toast.
        type(dialog, R.id.edit_project_name, "   ");
        click(dialog, R.id.edit_project_ok);
        assertEquals(activity.getString(R.string.nameNotSet), ShadowToast.getTextOfLatestToast());

        // The same dialog view is filled in again with a valid name, so the second rejection can
        // only come from the cost "lots", which cannot be read as a number.
        type(dialog, R.id.edit_project_name, "House");
        type(dialog, R.id.edit_project_expected_cost, "lots");
        click(dialog, R.id.edit_project_ok);
        assertEquals(activity.getString(R.string.fixNumberError), ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt may leave a project row behind.
        assertTrue(new ProjectDao(activity).findAll().isEmpty());
    }

    @Test
    public void longPressEditsProject() {
        // This is the only project, so it is row 0 when the list is shown.
        Project project = Ui.project("Old name", 1000L);
        OverviewActivity activity = start();
        View dialog = longPressFirstProject(activity);
        assertEquals("Old name", ((android.widget.TextView) dialog.findViewById(R.id.edit_project_name)).getText().toString());
        type(dialog, R.id.edit_project_name, "New name");
        click(dialog, R.id.edit_project_ok);

        List<Project> projects = new ProjectDao(activity).findAll();
        assertEquals(1, projects.size());
        assertEquals("New name", projects.get(0).getName());
        // The edit updates the existing row: the guid is unchanged and the count is still one, so
        // no copy was inserted.
        assertEquals(project.getGuid(), projects.get(0).getGuid());
    }

    @Test
    public void deleteRemovesProjectWithItsExpensesPaymentsAndGroups() {
        // Garage gets the later start timestamp and is expected to be the first row, so the long
        // press targets it rather than Other.
        Project project = Ui.project("Garage", 1_700_000_000_000L);
        Expense expense = Ui.expense(project, "Door", 300);
        Ui.payment(expense, 100);
        Project other = Ui.project("Other", 1_600_000_000_000L);
        // A second project with its own expense and payment shows that the delete reaches only the
        // chosen project's records.
        Payment kept = Ui.payment(Ui.expense(other, "Kept", 10), 5);
        OverviewActivity activity = start();
        click(longPressFirstProject(activity), R.id.edit_project_delete);

        assertNull(new ProjectDao(activity).findByGuid(project.getGuid()));
        assertTrue(new ExpenseDao(activity).findByProjectGuid(project.getGuid()).isEmpty());
        assertTrue(new PaymentDao(activity).findByExpenseGuid(expense.getGuid()).isEmpty());
        // Groups are looked up by the project's numeric id; expenses and payments are looked up by
        // guid.
        assertTrue(new ExpenseGroupDao(activity).findAllForProject(project.getId()).isEmpty());
        assertEquals(kept.getGuid(), new PaymentDao(activity).findByGuid(kept.getGuid()).getGuid());
        // Only Other is left in the list after the delete.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.overview_list)).getAdapter().getItemCount());
    }

    /** A finger drag on the list: negative dy moves the finger up, which scrolls the list down. */
    private static void drag(View list, int dy) {
        // All events share the same down time, and the moves are 100 ms apart, each advancing the
        // finger by a fifth of dy. For example, dy -150 gives y values 170, 140, 110, 80 and 50,
        // and the ACTION_UP also lands at 50.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 200, 0));
        for (int step = 1; step <= 5; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100 * step, MotionEvent.ACTION_MOVE, 100, 200 + dy * step / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, 100, 200 + dy, 0));
    }

    @Test
    public void addButtonHidesOnScrollDownAndComesBackOnScrollUp() {
        // Thirty projects with distinct timestamps make the list long enough to scroll.
        for (int i = 0; i < 30; i++) Ui.project("Project " + i, 1_700_000_000_000L + i);
        OverviewActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.overview_list);
        View add = activity.findViewById(R.id.overview_add_project);

        drag(list, -150);
        // Idling the main looper for a second lets posted work, such as animations, run before the
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Either INVISIBLE or GONE counts as hidden.
        assertTrue(add.getVisibility() != View.VISIBLE);
        drag(list, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Dragging back the other way must make the button exactly VISIBLE again.
        assertEquals(View.VISIBLE, add.getVisibility());
    }

    @Test
    public void shareSendsLinkWithGuid() {
        Project project = Ui.project("Shared", 1000L);
        OverviewActivity activity = start();
        // Sharing is reached from the same long-press dialog as editing and deleting.
        click(longPressFirstProject(activity), R.id.edit_project_share);

        // Robolectric records a started intent instead of launching anything, so the test reads
        // back what the share button sent.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text ends with the project's guid.
        assertEquals("https://share.example/projectcosts?guid=" + project.getGuid(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
