/*
 * Robolectric tests of the group management screen. They cover listing, adding, renaming for all
 * projects, closing the cursor on pause, and rejecting a blank name. Most tests reach the screen
 * by tapping settings on the project screen and reusing the intent it starts. Results are read
 * back from ExpenseGroupDao by project id, so the checks see the stored data, not only the list.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solutions.lunalabs.projectcosts.Ui.click;
import static solutions.lunalabs.projectcosts.Ui.dialog;
import static solutions.lunalabs.projectcosts.Ui.type;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import solutions.lunalabs.projectcosts.adapters.GroupsCursorAdapter;
import solutions.lunalabs.projectcosts.database.ExpenseGroupDao;
import solutions.lunalabs.projectcosts.model.ExpenseGroup;
import solutions.lunalabs.projectcosts.model.Project;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private static ManageGroupsActivity openFromProjectScreen(Project project) {
        ProjectActivity projectActivity = ProjectScreenTest.open(project);
        projectActivity.findViewById(R.id.act_project_settings).performClick();
        // Reusing the started intent means the project id extra comes from the real navigation,
        // not from the test.
        Intent started = shadowOf(projectActivity).getNextStartedActivity();
        return Robolectric.buildActivity(ManageGroupsActivity.class, started).setup().get();
    }

    private static List<String> names(Project project) {
        // Stored names for one project, read fresh from the DAO each time.
        return new ExpenseGroupDao(Ui.context()).findAllForProject(project.getId()).stream().map(ExpenseGroup::getName).toList();
    }

    /**
     * Opens EditGroup, types the name and sets the all-projects box. It does not confirm, so the
     * caller picks the button.
     */
    private static View newGroupDialog(ManageGroupsActivity activity, String name, boolean allProjects) {
        activity.findViewById(R.id.createNewGroup).performClick();
        View dialog = dialog(activity, "EditGroup");
        type(dialog, R.id.edit_expense_group_name, name);
        ((CheckBox) dialog.findViewById(R.id.edit_expense_group_all_projects)).setChecked(allProjects);
        return dialog;
    }

    @Test
    public void listsProjectGroupsAndAddsOne() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Project other = Ui.project("Garage", 1_600_000_000_000L);
        ManageGroupsActivity activity = openFromProjectScreen(project);
        ListView list = activity.findViewById(R.id.manageGroupsListView);
        // A new project starts with 9 groups in the list.
        assertEquals(9, list.getAdapter().getCount());

        click(newGroupDialog(activity, "Plumbing", false), R.id.edit_expense_group_ok);

        assertTrue(names(project).contains("Plumbing"));
        // With all-projects unchecked, the other project does not get the new group.
        assertTrue(!names(other).contains("Plumbing"));
        // The open list updates to 10 without the activity being restarted.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void allProjectsAddsAndRenamesEverywhere() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Project other = Ui.project("Garage", 1_600_000_000_000L);
        ManageGroupsActivity activity = openFromProjectScreen(project);
        click(newGroupDialog(activity, "Plumbing", true), R.id.edit_expense_group_ok);
        assertTrue(names(project).contains("Plumbing"));
        assertTrue(names(other).contains("Plumbing"));

        ListView list = activity.findViewById(R.id.manageGroupsListView);
        // populateItems makes the ListView build its child views, so they can be searched by text.
        shadowOf(list).populateItems();
        View painting = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // painting stays null if no row shows that text. The click below then throws, which
            // fails the test.
            if ("Painting".equals(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString())) painting = list.getChildAt(i);
        }
        painting.performClick();
        View dialog = dialog(activity, "EditGroup");
        // The edit dialog opens with the group's current name filled in.
        assertEquals("Painting", ((TextView) dialog.findViewById(R.id.edit_expense_group_name)).getText().toString());
        type(dialog, R.id.edit_expense_group_name, "Paint");
        ((CheckBox) dialog.findViewById(R.id.edit_expense_group_all_projects)).setChecked(true);
        click(dialog, R.id.edit_expense_group_ok);

        // With all-projects checked, the rename replaces the old name in both projects.
        assertTrue(names(project).contains("Paint") && !names(project).contains("Painting"));
        assertTrue(names(other).contains("Paint") && !names(other).contains("Painting"));
    }

    @Test
    public void pauseClosesTheGroupCursor() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        // Builds the intent directly with PROJECT_ID, skipping the project screen.
        Intent intent = new Intent(Ui.context(), ManageGroupsActivity.class).putExtra(ManageGroupsActivity.PROJECT_ID, project.getId());
        ActivityController<ManageGroupsActivity> controller = Robolectric.buildActivity(ManageGroupsActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.manageGroupsListView);
        // Holds on to the adapter's current cursor so its state can be checked after pause.
        Cursor shown = ((GroupsCursorAdapter) list.getAdapter()).getCursor();
        controller.pause();
        assertTrue(shown.isClosed());
    }

    @Test
    public void blankGroupNameShowsToastAndSavesNothing() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        ManageGroupsActivity activity = openFromProjectScreen(project);
        // A name made of a single space counts as blank.
        click(newGroupDialog(activity, " ", true), R.id.edit_expense_group_ok);

        assertEquals(activity.getString(R.string.nameNotSet), ShadowToast.getTextOfLatestToast());
        // Nothing is added, even with all-projects checked, so the count stays at 9.
        assertEquals(9, names(project).size());
    }
}
