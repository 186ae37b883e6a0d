/*
 * Exercises the project screen, which is opened with the project's numeric id and guid as intent
 * extras. Tests seed data through Ui and open the activity. They check the header texts (expected
 * cost, sum, paid so far, still open) and the expense ListView. They also check what the
 * AddExpense dialog writes, read back through ExpenseDao and PaymentDao. start returns the
 * controller so a test can drive later lifecycle steps such as pause. open is package-visible for
 * the payments and settings tests.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solutions.lunalabs.projectcosts.Ui.click;
import static solutions.lunalabs.projectcosts.Ui.dialog;
import static solutions.lunalabs.projectcosts.Ui.type;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import solutions.lunalabs.projectcosts.adapters.ExpenseAdapter;
import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectContract;
import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.ExpenseGroup;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.Project;

@RunWith(RobolectricTestRunner.class)
public class ProjectScreenTest {

    private static ActivityController<ProjectActivity> start(Project project) {
        Intent intent = new Intent(Ui.context(), ProjectActivity.class);
        // The screen is given both the numeric id and the guid of the project.
        intent.putExtra(ProjectActivity.PROJECT_ID, project.getId());
        intent.putExtra(ProjectActivity.PROJECT_GUID, project.getGuid());
        return Robolectric.buildActivity(ProjectActivity.class, intent).setup();
    }

    static ProjectActivity open(Project project) {
        return start(project).get();
    }

    private static String text(ProjectActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View longPressFirstExpense(ProjectActivity activity) {
        ListView list = activity.findViewById(R.id.act_project_exp_list);
        // populateItems creates the ListView's rows; a long press on the first row opens
        // AddExpense for that expense, and the dialog's view is returned.
        shadowOf(list).populateItems();
        list.getChildAt(0).performLongClick();
        return dialog(activity, "AddExpense");
    }

    @Test
    public void showsProjectExpensesAndTotals() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Ui.payment(Ui.expense(project, "Bricks", 100), 30);
        Ui.expense(project, "Paint", 50);
        ProjectActivity activity = open(project);

        assertEquals("House", text(activity, R.id.act_project_title));
        // These are the notes and the expected cost the test expects from the project Ui.project
        // creates.
        assertEquals("House notes", text(activity, R.id.act_project_desc));
        assertEquals("500.00", text(activity, R.id.act_project_expected));
        // The sum is both expenses, 100 + 50 = 150.00; 30 has been paid, so 150 - 30 = 120.00 is
        // still open.
        assertEquals("150.00", text(activity, R.id.act_project_sum));
        assertEquals("30.00", text(activity, R.id.act_project_paid_so_far));
        assertEquals("120.00", text(activity, R.id.act_project_still_open));
        assertEquals(2, ((ListView) activity.findViewById(R.id.act_project_exp_list)).getAdapter().getCount());
    }

    @Test
    public void addFullyPaidExpenseRecordsPayment() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        ProjectActivity activity = open(project);
        activity.findViewById(R.id.act_project_add_expense).performClick();
        View dialog = dialog(activity, "AddExpense");
        type(dialog, R.id.edit_expense_name, "Windows");
        type(dialog, R.id.edit_expense_quantity, "3");
        type(dialog, R.id.edit_expense_notes, "double glazed");
        type(dialog, R.id.edit_expense_value, "450.00");
        // The spinner holds ExpenseGroup objects, and the loop selects the one named Wood from the
        // project's default groups.
        Spinner groups = dialog.findViewById(R.id.edit_expense_choose_group);
        for (int i = 0; i < groups.getCount(); i++) {
            if ("Wood".equals(((ExpenseGroup) groups.getItemAtPosition(i)).getName())) groups.setSelection(i);
        }
        ((CheckBox) dialog.findViewById(R.id.edit_expense_fully_paid)).setChecked(true);
        click(dialog, R.id.edit_expense_group_ok);

        List<Expense> expenses = new ExpenseDao(activity).findByProjectGuid(project.getGuid());
        assertEquals(1, expenses.size());
        Expense saved = expenses.get(0);
        assertEquals("Windows", saved.getName());
        assertEquals("Wood", saved.getGroup());
        assertEquals(3.0, saved.getQuantity(), 0);
        assertEquals(450.0, saved.getFullValue(), 0);
        // An expense added through the dialog is expected to carry USD, unlike the EUR of one made
        // by Ui.expense.
        assertEquals("USD", saved.getCurrency());
        List<Payment> payments = new PaymentDao(activity).findByExpenseGuid(saved.getGuid());
        assertEquals(1, payments.size());
        assertEquals(450.0, payments.get(0).getAmount(), 0);
        // The header updates without reopening the screen: the 450 payment shows as paid so far.
        assertEquals("450.00", text(activity, R.id.act_project_paid_so_far));
    }

    @Test
    public void expenseInAProjectWithoutGroupsIsSavedWithoutGroup() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        // Removing the project's group rows through the content provider leaves the dialog's group
        // spinner with nothing to select.
        Ui.context().getContentResolver().delete(ProjectContract.ExpenseGroup.CONTENT_URI, "project_id = ?", new String[]{"" + project.getId()});
        ProjectActivity activity = open(project);
        activity.findViewById(R.id.act_project_add_expense).performClick();
        View dialog = dialog(activity, "AddExpense");
        type(dialog, R.id.edit_expense_name, "Windows");
        type(dialog, R.id.edit_expense_value, "450.00");
        click(dialog, R.id.edit_expense_group_ok);

        List<Expense> expenses = new ExpenseDao(activity).findByProjectGuid(project.getGuid());
        assertEquals(1, expenses.size());
        // Without a group to pick, the expense is stored with a null group and still counts in the
        // sum.
        assertNull(expenses.get(0).getGroup());
        assertEquals("450.00", text(activity, R.id.act_project_sum));
    }

    @Test
    public void aProjectThatIsGoneClosesTheScreen() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        // The project is deleted before the screen opens, so its id and guid no longer match a
        // row, and the activity is expected to finish itself.
        new ProjectDao(Ui.context()).delete(project.getGuid());
        assertTrue(open(project).isFinishing());
    }

    @Test
    public void pauseClosesTheExpenseCursor() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Ui.expense(project, "Bricks", 100);
        ActivityController<ProjectActivity> controller = start(project);
        ListView list = controller.get().findViewById(R.id.act_project_exp_list);
        // The cursor is captured before pausing so the check is made on the cursor that was being
        // shown.
        Cursor shown = ((ExpenseAdapter) list.getAdapter()).getCursor();
        controller.pause();
        assertTrue(shown.isClosed());
    }

    @Test
    public void blankExpenseNameShowsToastAndSavesNothing() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        ProjectActivity activity = open(project);
        activity.findViewById(R.id.act_project_add_expense).performClick();
        View dialog = dialog(activity, "AddExpense");
        // A value is given but the name is left empty, so the missing name is the only fault.
        type(dialog, R.id.edit_expense_value, "10.00");
        click(dialog, R.id.edit_expense_group_ok);

        assertEquals(activity.getString(R.string.nameNotSet), ShadowToast.getTextOfLatestToast());
        assertTrue(new ExpenseDao(activity).findByProjectGuid(project.getGuid()).isEmpty());
    }

    @Test
    public void longPressEditsExpense() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Expense expense = Ui.expense(project, "Bricks", 100);
        ProjectActivity activity = open(project);
        View dialog = longPressFirstExpense(activity);
        // The fully paid option is offered only when adding; for an existing expense its row is
        // hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.edit_expense_fully_paid_row).getVisibility());
        type(dialog, R.id.edit_expense_name, "Red bricks");
        type(dialog, R.id.edit_expense_value, "120.00");
        click(dialog, R.id.edit_expense_group_ok);

        List<Expense> expenses = new ExpenseDao(activity).findByProjectGuid(project.getGuid());
        assertEquals(1, expenses.size());
        assertEquals(expense.getGuid(), expenses.get(0).getGuid());
        assertEquals("Red bricks", expenses.get(0).getName());
        // Fields not touched in the dialog keep their stored values: group Wood and currency EUR,
        // as Ui.expense set them.
        assertEquals("Wood", expenses.get(0).getGroup());
        assertEquals("EUR", expenses.get(0).getCurrency());
        // The edited expense is the only one, so its new value of 120.00 is the whole sum.
        assertEquals("120.00", text(activity, R.id.act_project_sum));
    }

    @Test
    public void longPressDeletesExpenseAndItsPayments() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Expense expense = Ui.expense(project, "Bricks", 100);
        Payment payment = Ui.payment(expense, 40);
        ProjectActivity activity = open(project);
        // Deleting from the expense dialog removes the expense and its payment, and the sum falls
        // to 0.00.
        click(longPressFirstExpense(activity), R.id.edit_expense_group_delete);

        assertNull(new ExpenseDao(activity).findByGuid(expense.getGuid()));
        assertNull(new PaymentDao(activity).findByGuid(payment.getGuid()));
        assertEquals("0.00", text(activity, R.id.act_project_sum));
    }
}
