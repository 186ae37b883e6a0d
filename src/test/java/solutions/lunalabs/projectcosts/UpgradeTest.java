/*
 * Checks that the app upgrades old database files when OverviewActivity first opens its database.
 * The tests build a version 3 file with rows, a version 3 file whose expense time column has
 * another name, and a version 1 file. oldDatabase creates the file at the app's database path and
 * stamps its user_version; each test closes the file before launching, so the app's open sees that
 * version and upgrades it. The results are then read through the DAOs, the content provider and
 * ProjectActivity to check kept rows, new guid columns and computed totals.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.UUID;

import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectContract;
import solutions.lunalabs.projectcosts.database.ProjectDBAdapter;
import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.Project;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static SQLiteDatabase oldDatabase(int version) {
        Context context = Ui.context();
        // The databases directory may not exist yet for the app, and SQLite does not create
        // missing parent directories.
        context.getDatabasePath(ProjectDBAdapter.PROJECT_DB_NAME).getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(ProjectDBAdapter.PROJECT_DB_NAME), null);
        // Sets SQLite's user_version, which the app's open compares with its own schema version.
        db.setVersion(version);
        return db;
    }

    /** The version 3 tables; expenseTime names the expense table's time column. */
    private static SQLiteDatabase version3Database(String expenseTime) {
        SQLiteDatabase db = oldDatabase(3);
        db.execSQL("CREATE TABLE project (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, notes TEXT, status TEXT, expected_cost NUMERIC, lat NUMERIC, lon NUMERIC, startTs TEXT, endTs TEXT)");
        db.execSQL("CREATE TABLE expense_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, notes TEXT, project_id NUMERIC)");
        // The time column is named by the caller: "timeTs" in the upgrade test, "time_ts" in the
        // test of a failed expense rebuild.
        db.execSQL("CREATE TABLE expense (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, notes TEXT, full_value TEXT, currency TEXT, " + expenseTime + " TEXT, project_id NUMERIC, group_id NUMERIC)");
        db.execSQL("CREATE TABLE payment (_id INTEGER PRIMARY KEY AUTOINCREMENT, expense_id NUMERIC, currency TEXT, amount NUMERIC, notes TEXT, time_ts TEXT)");
        return db;
    }

    @Test
    public void version3DatabaseUpgradesAndTheAppWorksOn() {
        SQLiteDatabase db = version3Database("timeTs");
        db.execSQL("INSERT INTO project (_id, name, notes, expected_cost, startTs) VALUES (1, 'Old house', 'kept', 900, '1500000000000')");
        db.execSQL("INSERT INTO expense_group (_id, name, project_id) VALUES (7, 'Wood', 1)");
        db.execSQL("INSERT INTO expense (_id, name, notes, full_value, currency, timeTs, project_id, group_id) VALUES (3, 'Beams', 'oak', '200', 'EUR', '1500000000000', 1, 7)");
        // A second expense with no group (a NULL group_id) and a value of zero, so the upgrade
        // must also carry an expense that has no group row.
        db.execSQL("INSERT INTO expense (_id, name, notes, full_value, currency, timeTs, project_id, group_id) VALUES (4, 'Screws', '', '0', 'EUR', '1400000000000', 1, NULL)");
        // The payment gets its _id from AUTOINCREMENT; expense_id 3 ties it to "Beams".
        db.execSQL("INSERT INTO payment (expense_id, currency, amount, notes, time_ts) VALUES (3, 'EUR', 50, 'deposit', '1500000000000')");
        db.close();

        Robolectric.buildActivity(OverviewActivity.class).setup();

        // The project is found by its old _id 1, so the upgrade keeps row ids.
        Project project = new ProjectDao(Ui.context()).findById(1);
        assertEquals("Old house", project.getName());
        assertNotNull(project.getGuid());
        List<Expense> expenses = new ExpenseDao(Ui.context()).findByProjectGuid(project.getGuid());
        assertEquals(2, expenses.size());
        // The test does not rely on the order findByProjectGuid returns, so it picks "Beams" by
        // name.
        Expense expense = expenses.get(0).getName().equals("Beams") ? expenses.get(0) : expenses.get(1);
        assertEquals("Beams", expense.getName());
        assertEquals("Wood", expense.getGroup());
        // The text value '200' from the old full_value column must read back as the number 200.0.
        assertEquals(200.0, expense.getFullValue(), 0);
        assertEquals(1500000000000L, (long) expense.getTime());
        assertNotNull(expense.getGuid());
        List<Payment> payments = new PaymentDao(Ui.context()).findByExpenseGuid(expense.getGuid());
        assertEquals(1, payments.size());
        assertEquals(50.0, payments.get(0).getAmount(), 0);
        // Each row gets its own guid; a payment sharing its expense's guid fails here.
        assertNotEquals(expense.getGuid(), payments.get(0).getGuid());

        ProjectActivity screen = ProjectScreenTest.open(project);
        // The sum is 200 + 0 over both expenses and the paid amount is the single payment of 50,
        // each shown with two decimals.
        assertEquals("200.00", ((TextView) screen.findViewById(R.id.act_project_sum)).getText().toString());
        assertEquals("50.00", ((TextView) screen.findViewById(R.id.act_project_paid_so_far)).getText().toString());

        Expense added = new Expense();
        added.setGuid(UUID.randomUUID().toString());
        added.setProjectGuid(project.getGuid());
        added.setName("Nails");
        added.setQuantity(100.0);
        // update is called with a guid that is not stored yet, and quantity is a column the
        // version 3 table lacks; reading 100.0 back shows the upgraded table has the column and
        // update stores the new row.
        new ExpenseDao(Ui.context()).update(added);
        assertEquals(100.0, new ExpenseDao(Ui.context()).findByGuid(added.getGuid()).getQuantity(), 0);
    }

    @Test
    public void failedExpenseRebuildLeavesTheExpenseTableUsable() {
        // With time_ts in place of timeTs the expense rebuild fails, as the test name says; the
        // asserts check that expenses still save and read, and that no expense_org table is left.
        SQLiteDatabase db = version3Database("time_ts");
        db.close();

        Robolectric.buildActivity(OverviewActivity.class).setup();

        Project project = Ui.project("New", 1L);
        Expense added = Ui.expense(project, "Nails", 5);
        assertEquals("Nails", new ExpenseDao(Ui.context()).findByGuid(added.getGuid()).getName());
        // Opening the database by name through the context reaches the same file as
        // getDatabasePath above.
        Cursor tables = Ui.context().openOrCreateDatabase(ProjectDBAdapter.PROJECT_DB_NAME, 0, null).rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"expense_org"});
        assertEquals(0, tables.getCount());
        tables.close();
    }

    @Test
    public void version1DatabaseOpensOnTheCurrentEmptySchema() {
        SQLiteDatabase db = oldDatabase(1);
        db.execSQL("CREATE TABLE project (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
        // The row 'gone' must not survive: a version 1 file ends up on the current schema with no
        // rows, as the count of 0 below shows.
        db.execSQL("INSERT INTO project (name) VALUES ('gone')");
        db.close();

        Robolectric.buildActivity(OverviewActivity.class).setup();

        Cursor cursor = Ui.context().getContentResolver().query(ProjectContract.Project.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        // The content provider's columns include expected_cost and guid, which the version 1 table
        // did not have.
        assertTrue(cursor.getColumnIndex("expected_cost") >= 0 && cursor.getColumnIndex("guid") >= 0);
        cursor.close();
        // A project saved after the upgrade gets an id under which it can be found again.
        assertNotNull(new ProjectDao(Ui.context()).findById(Ui.project("New", 1L).getId()));
    }
}
