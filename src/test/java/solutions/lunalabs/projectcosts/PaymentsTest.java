/*
 * Tests the payments screen for one expense, reached the way a user gets there. The project screen
 * is opened, its first expense row is tapped, and PaymentsActivity is built from the intent that
 * tap produced. Each test seeds a project and one expense through Ui. It then checks the header
 * texts, the colour of the full price, the recycler's row count and the payments read back through
 * PaymentDao. openFromProjectScreen is package-visible, and SettingsTest reuses it.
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
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.Project;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    static PaymentsActivity openFromProjectScreen(Project project) {
        ProjectActivity projectActivity = ProjectScreenTest.open(project);
        ListView list = projectActivity.findViewById(R.id.act_project_exp_list);
        // A ListView under Robolectric has no child rows until populateItems lays them out, so
        // getChildAt(0) would otherwise be null.
        shadowOf(list).populateItems();
        list.getChildAt(0).performClick();
        // The tap only records an intent; building the activity from it means the expense shown
        // comes from the extras the project screen supplied.
        Intent started = shadowOf(projectActivity).getNextStartedActivity();
        return Robolectric.buildActivity(PaymentsActivity.class, started).setup().get();
    }

    private static TextView view(PaymentsActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static RecyclerView list(PaymentsActivity activity) {
        // As with any RecyclerView, it gets an explicit measure and layout so that
        // findViewHolderForAdapterPosition can find bound rows.
        RecyclerView list = activity.findViewById(R.id.act_payments_recycler);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void showsExpenseAndColoursFullValueByWhatIsPaid() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Expense expense = Ui.expense(project, "Bricks", 100);
        Ui.payment(expense, 30);
        PaymentsActivity activity = openFromProjectScreen(project);

        assertEquals("Bricks", view(activity, R.id.act_payments_exp_name).getText().toString());
        // These are the quantity and currency the test expects for an expense made by Ui.expense.
        assertEquals("(2.0 x)", view(activity, R.id.act_payments_exp_quantity).getText().toString());
        assertEquals("100.00 EUR", view(activity, R.id.act_payments_full_price).getText().toString());
        // The difference is the full value minus what is paid: 100 - 30 = 70.00.
        assertEquals("70.00 EUR", view(activity, R.id.act_payments_difference).getText().toString());
        // The full price is drawn red while part of it is still unpaid.
        assertEquals(Color.RED, view(activity, R.id.act_payments_full_price).getCurrentTextColor());
        assertEquals(1, list(activity).getAdapter().getItemCount());

        Ui.payment(expense, 70);
        // A fresh activity is built from the same intent so that the second payment is part of
        // what it shows.
        PaymentsActivity paid = Robolectric.buildActivity(PaymentsActivity.class, activity.getIntent()).setup().get();
        // 30 + 70 covers the 100, so the full price turns colorBlue and nothing remains open.
        assertEquals(activity.getColor(R.color.colorBlue), view(paid, R.id.act_payments_full_price).getCurrentTextColor());
        assertEquals("0.00 EUR", view(paid, R.id.act_payments_difference).getText().toString());
    }

    @Test
    public void addEditAndDeletePayment() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Expense expense = Ui.expense(project, "Bricks", 100);
        PaymentsActivity activity = openFromProjectScreen(project);

        activity.findViewById(R.id.act_payments_add_payment).performClick();
        View dialog = dialog(activity, "AddPayment");
        // A payment that is only being added has nothing to delete, so the delete button is
        // hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.edit_payment_delete).getVisibility());
        type(dialog, R.id.edit_payment_value, "25.50");
        type(dialog, R.id.edit_payment_notes, "first");
        click(dialog, R.id.edit_payment_ok);
        List<Payment> payments = new PaymentDao(activity).findByExpenseGuid(expense.getGuid());
        assertEquals(1, payments.size());
        assertEquals(25.5, payments.get(0).getAmount(), 0);
        assertEquals("first", payments.get(0).getNotes());
        // The open screen updates at once: 100 - 25.50 = 74.50 left to pay.
        assertEquals("74.50 EUR", view(activity, R.id.act_payments_difference).getText().toString());

        // Tapping a row reopens the AddPayment dialog, filled with that payment's amount formatted
        // to two decimals.
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog = dialog(activity, "AddPayment");
        assertEquals("25.50", ((TextView) dialog.findViewById(R.id.edit_payment_value)).getText().toString());
        type(dialog, R.id.edit_payment_value, "30.00");
        click(dialog, R.id.edit_payment_ok);
        payments = new PaymentDao(activity).findByExpenseGuid(expense.getGuid());
        // Editing replaces the amount and adds no second payment.
        assertEquals(1, payments.size());
        assertEquals(30.0, payments.get(0).getAmount(), 0);

        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        click(dialog(activity, "AddPayment"), R.id.edit_payment_delete);
        assertNull(new PaymentDao(activity).findByGuid(payments.get(0).getGuid()));
        // After the delete, both the stored row and the list row are gone.
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void emptyAmountSavesNothing() {
        Project project = Ui.project("House", 1_700_000_000_000L);
        Expense expense = Ui.expense(project, "Bricks", 100);
        PaymentsActivity activity = openFromProjectScreen(project);
        activity.findViewById(R.id.act_payments_add_payment).performClick();
        // Submitting with the value field left empty must store nothing; no toast is checked here.
        click(dialog(activity, "AddPayment"), R.id.edit_payment_ok);

        assertTrue(new PaymentDao(activity).findByExpenseGuid(expense.getGuid()).isEmpty());
    }
}
