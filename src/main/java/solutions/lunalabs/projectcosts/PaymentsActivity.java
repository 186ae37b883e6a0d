/*
 * Shows one expense, its payments, and how much of the expense's full value the payments leave
 * open or exceed. onCreate needs the expense id extra, loads the expense once through ExpenseDao,
 * and fills the header. onResume then runs loadData, which queries the payments by the expense
 * guid, sums them and colours the full price by whether the sum matches. Adding and editing go
 * through EditPaymentDialog, one dialog at a time thanks to dialogLock. A saved payment triggers a
 * payment sync and a reload, and onPause releases the list cursor.
 */
package solutions.lunalabs.projectcosts;

import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.math.BigDecimal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.adapters.PaymentsRecyclerAdapter;
import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectContract;
import solutions.lunalabs.projectcosts.database.sync.SyncerAdmin;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.util.BigDecimalUtil;

/**
 * This activity aggregates multiple payments for a specific expense.
 * This activity also shows the remaining amount to be paid, or paid overhead.
 */
public class PaymentsActivity extends AbstractProjectActivity {
    public static final String EXPENSE_ID = "CurrentExpenseId";
    public static final String EXPENSE_GUID = "CurrentExpenseGuid";
    private static final Logger logger = LoggerFactory.getLogger(PaymentsActivity.class);
    /**
     * Rounded to 2 decimals once in onCreate; loadData compares the payment sum against it on
     * every reload.
     */
    private BigDecimal currentExpenseFullValue;
    private Expense currentExpense;
    private TextView paymentDifference;

    /**
     * Blocks a second payment dialog, for example from a quick double tap, until the open one
     * reports an edit or a dismissal.
     */
    private boolean dialogLock = false;

    private RecyclerView mRecyclerView;
    private PaymentsRecyclerAdapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;
    private Long currentExpenseId;
    private String currentExpenseGuid;
    private FloatingActionButton addPayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);

        // The screen can't work without an expense id, so a missing extra fails at once rather
        // than later.
        if (getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(EXPENSE_ID)) {
            throw new IllegalArgumentException("Project ID should be set!");
        } else {
            currentExpenseId = getIntent().getExtras().getLong(EXPENSE_ID);
        }

        ExpenseDao expensesDao = new ExpenseDao(this);

        currentExpense = expensesDao.findById(currentExpenseId);
        // The id and guid are taken from the loaded expense, and all payment queries and new
        // payments use that guid.
        currentExpenseId = currentExpense.getId();
        currentExpenseGuid = currentExpense.getGuid();
        currentExpenseFullValue = BigDecimalUtil.getDecimal(currentExpense.getFullValue(), 2);

        TextView expenseName = findViewById(R.id.act_payments_exp_name);
        TextView exsenseQuantity = findViewById(R.id.act_payments_exp_quantity);
        TextView expenseDesc = findViewById(R.id.act_payments_exp_desc);
        TextView expenseFullValue = findViewById(R.id.act_payments_full_price);
        paymentDifference = findViewById(R.id.act_payments_difference);

        expenseName.setText(currentExpense.getName());
        // A quantity of 3 shows as "(3 x)".
        exsenseQuantity.setText("(" + currentExpense.getQuantity() + " x)");
        expenseDesc.setText(currentExpense.getNotes());
        expenseFullValue.setText(FormattingUtil.formatMoney(currentExpense.getFullValue(), currentExpense.getCurrency()));

        mRecyclerView = findViewById(R.id.act_payments_recycler);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new PaymentsRecyclerAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setPaymentsClickListener(new PaymentsRecyclerAdapter.PaymentClickListener() {
            @Override
            public void onClick(Long paymentId) {
                // A tapped row edits that payment; the add button passes null to create a new one.
                openDialog(paymentId, currentExpenseId, currentExpenseGuid);
            }
        });

        addPayment = findViewById(R.id.act_payments_add_payment);
        addPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog(null, currentExpenseId, currentExpenseGuid);
            }
        });
    }

    private void openDialog(Long paymentId, Long currentExpenseId, String expenseGuid) {
        if (!dialogLock) {
            dialogLock = true;
            EditPaymentDialog dialog = new EditPaymentDialog();
            Bundle args = new Bundle();
            // PaymentId is sent only when editing; the expense id and guid are always sent so a
            // new payment can be linked.
            if(paymentId != null) {
                args.putLong("PaymentId", paymentId);
            }
            args.putLong("ExpenseId", currentExpenseId);
            args.putString("ExpenseGuid", expenseGuid);
            dialog.setArguments(args);
            dialog.setListener(new EditPaymentDialog.PaymentEditedListener() {
                @Override
                public void paymentEdited(Long paymentId) {
                    // Push payment changes and refresh the list and totals before unlocking for
                    // the next dialog.
                    SyncerAdmin admin = new SyncerAdmin(PaymentsActivity.this);
                    admin.syncPayments();
                    loadData();
                    dialogLock = false;
                }

                @Override
                public void dismissed() {
                    dialogLock = false;
                }
            });
            dialog.show(getSupportFragmentManager(), "AddPayment");
        }
    }

    @Override
    protected void onPause() {
        unloadData();
        super.onPause();
    }

    private void loadData() {
        if (mAdapter != null) {
            Uri uri = ProjectContract.Payment.CONTENT_URI;
            String[] columns = ProjectContract.Payment.ALL_COLUMNS;
            // and then query the content resolver and pass the result to the cursor adapter
            String[] args = new String[]{
                    currentExpenseGuid
            };
            // Payments are matched by expense_guid, not by id, and listed newest first by time_ts.
            Cursor cursor = getContentResolver().query(uri, columns, "expense_guid = ?", args,
                    "time_ts DESC");
            mAdapter.swapCursor(cursor);

            // update expense fullvalue check remaining
            PaymentDao paymentDao = new PaymentDao(this);
            BigDecimal sum = BigDecimalUtil.getDecimal(paymentDao.sumByExpenseGuid(currentExpenseGuid), 2);

            // BigDecimal.equals compares scale as well as value (1.0 differs from 1.00), so this
            // relies on both sides passing through getDecimal with 2. Only an exact match turns
            // the full price blue.
            if (sum.equals(currentExpenseFullValue)) {
                // 0 remaining, color it -> blue
                TextView fullValue = findViewById(R.id.act_payments_full_price);
                fullValue.setTextColor(getResources().getColor(R.color.colorBlue));
            } else {
                // some remaining, color it -> red
                TextView fullValue = findViewById(R.id.act_payments_full_price);
                fullValue.setTextColor(Color.RED);
            }
            // Example: a full value of 100.00 and payments summing to 60.00 leave a difference of
            // 40.00, and the full price is shown in red.
            BigDecimal difference = BigDecimalUtil.subtract(currentExpenseFullValue, sum, 2);
            paymentDifference.setText(FormattingUtil.formatMoney(difference.doubleValue(), currentExpense.getCurrency()));
        }
    }

    private void unloadData() {
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The data is reloaded on each resume because onPause released the cursor; the totals are
        // also recomputed, and a server sync is requested.
        loadData();
        OverviewActivity.syncWithServer();
    }
}
