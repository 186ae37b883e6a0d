/*
 * Binds expense rows from a cursor into list items. Each column is read only if the cursor has it,
 * and the matching view is hidden otherwise. For each row, PaymentDao is queried by the expense
 * guid for a payment summary text and a payment sum. The full value is shown in the row's
 * currency, green when the sum equals it at two decimals and red otherwise. Clicks and long clicks
 * pass the row's id and guid to listeners set on the adapter.
 */
package solutions.lunalabs.projectcosts.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.FormattingUtil;
import solutions.lunalabs.projectcosts.R;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.util.BigDecimalUtil;

public class ExpenseAdapter extends CursorAdapter {

    private static final Logger logger = LoggerFactory.getLogger(ExpenseAdapter.class);

    /**
     * Obtained once from the context's layout inflater service and used for every row created in
     * newView.
     */
    private LayoutInflater mInflater;

    public ExpenseAdapter(Context context, Cursor c) {
        super(context, c, 0);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private ExpClickListener clickListener;

    private ExpLongClickListener longClickListener;

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // newView only inflates the row and caches its child views in a ViewHolder stored as the
        // tag; all data is set in bindView, which the CursorAdapter calls for both new and
        // recycled rows.
        View view = mInflater.inflate(R.layout.expense_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.parentLayout = view.findViewById(R.id.exp_item_parent);
        viewHolder.expenseRowIndex = view.findViewById(R.id.exp_item_row_index);
        viewHolder.expenseName = view.findViewById(R.id.exp_item_name);
        viewHolder.expenseQuantity = view.findViewById(R.id.exp_item_quantity);
        viewHolder.expenseNotes = view.findViewById(R.id.exp_item_notes);
        viewHolder.expenseDate = view.findViewById(R.id.exp_item_date);
        viewHolder.expenseTime = view.findViewById(R.id.exp_item_time);
        viewHolder.expenseFullValue = view.findViewById(R.id.exp_item_full_value);
        viewHolder.expensePayments = view.findViewById(R.id.exp_item_payments);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // A view without a holder was not made by newView and is left as it is.
        if(viewHolder == null) return;

        // Cursor positions start at 0, so the first row is labelled "1.".
        viewHolder.expenseRowIndex.setText((cursor.getPosition() + 1) + ".");

        int index = cursor.getColumnIndex("_id");
        if (index > -1) {
            viewHolder.expenseId = cursor.getLong(index);
            // Odd positions (the 2nd, 4th, … rows) get colorOne2 and even ones white; this shading
            // is applied only when an _id column exists.
            viewHolder.parentLayout.setBackgroundResource((cursor.getPosition() % 2 == 1) ? R.color.colorOne2 : R.color.white);
        }

        index = cursor.getColumnIndex("guid");
        if (index > -1) {
            // Read before the payment lookups further down, which are keyed by this guid.
            viewHolder.expenseGuid = cursor.getString(index);
        }

        index = cursor.getColumnIndex("name");
        if (index > -1) {
            viewHolder.expenseName.setText(cursor.getString(index));
        }

        index = cursor.getColumnIndex("quantity");
        if (index > -1) {
            // A quantity of 0 hides the label; any other value is formatted by FormattingUtil and
            // followed by " x", e.g. a quantity of 3 shows as the formatted 3 then " x".
            if(cursor.getDouble(index) != 0){
                viewHolder.expenseQuantity.setText(FormattingUtil.formatNumber(cursor.getDouble(index)) + " x");
                viewHolder.expenseQuantity.setVisibility(View.VISIBLE);
            }
            else viewHolder.expenseQuantity.setVisibility(View.GONE);
        }
        else viewHolder.expenseQuantity.setVisibility(View.GONE);

        index = cursor.getColumnIndex("notes");
        if (index > -1) {
            viewHolder.expenseNotes.setText(cursor.getString(index));
            viewHolder.expenseNotes.setVisibility(View.VISIBLE);
        }
        else viewHolder.expenseNotes.setVisibility(View.GONE);

        index = cursor.getColumnIndex("time_ts");
        if (index > -1) {
            // time_ts is taken as epoch milliseconds; only the date view is shown, and the time
            // view stays hidden in both branches.
            Long timeMillis = cursor.getLong(index);
            String dateString = FormattingUtil.dateToString(new Date(timeMillis));
            viewHolder.expenseDate.setText(dateString);
            viewHolder.expenseDate.setVisibility(View.VISIBLE);
            viewHolder.expenseTime.setVisibility(View.GONE);
        }
        else {
            viewHolder.expenseDate.setVisibility(View.GONE);
            viewHolder.expenseTime.setVisibility(View.GONE);
        }

        String paymentText = null;
        Double payedValue = null;
        Double sum = null;
        // The column's presence decides the branch, not its value: with a full_value column the
        // amount is shown even when it is 0, otherwise the row shows "/" in black. Despite its
        // name, payedValue holds the full value, not the amount paid.
        index = cursor.getColumnIndex("full_value");
        if(index > -1){
            Double fullValue = cursor.getDouble(index);
            PaymentDao paymentDao = new PaymentDao(context);
            // Every bind runs two lookups: one for the summary text shown under the expense and
            // one for the numeric sum compared below.
            paymentText = paymentDao.sumTextByExpenseGuid(viewHolder.expenseGuid);
            sum = paymentDao.sumByExpenseGuid(viewHolder.expenseGuid);
            payedValue = fullValue;
        }
        if (payedValue != null) {
            // BigDecimal.equals compares scale as well as value (10.0 is not equal to 10.00), so
            // both sides go through the same getDecimal call with 2 before the comparison.
            BigDecimal sumBD = BigDecimalUtil.getDecimal(sum, 2);
            BigDecimal fullValueBD = BigDecimalUtil.getDecimal(payedValue, 2);
            String currencyCode = null;
            index = cursor.getColumnIndex("currency");
            if(index > -1){
                String currencyString = cursor.getString(index);
                // The stored string must be a valid ISO 4217 code, because Currency.getInstance
                // rejects anything else; without a currency column, currencyCode stays null when
                // passed to formatMoney.
                Currency currency = Currency.getInstance(currencyString);
                currencyCode = currency.getCurrencyCode();
            }
            viewHolder.expenseFullValue.setText(FormattingUtil.formatMoney(fullValueBD.doubleValue(), currencyCode));
            if(sumBD.equals(fullValueBD)){
                viewHolder.expenseFullValue.setTextColor(Color.GREEN);
            }
            else viewHolder.expenseFullValue.setTextColor(Color.RED);
        } else {
            viewHolder.expenseFullValue.setText("/");
            viewHolder.expenseFullValue.setTextColor(Color.BLACK);
        }

        if(paymentText != null){
            viewHolder.expensePayments.setText(paymentText);
            viewHolder.expensePayments.setVisibility(View.VISIBLE);
        }
        else viewHolder.expensePayments.setVisibility(View.GONE);

        // Listeners are reattached on every bind, and they read the holder's id and guid only when
        // tapped, so they always report the row the view currently shows.
        setItemClick(viewHolder);
        setItemLongClick(viewHolder);
    }

    private void setItemClick(final ViewHolder viewHolder) {
        viewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) clickListener.onClick(viewHolder.expenseId, viewHolder.expenseGuid);            }
        });
    }

    private void setItemLongClick(final ViewHolder viewHolder) {
        viewHolder.parentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when no listener is set, so
                // lifting the finger still counts as a normal click.
                if(longClickListener != null){
                    longClickListener.onClick(viewHolder.expenseId, viewHolder.expenseGuid);
                    return true;
                }
                else return false;
            }
        });
    }

    public interface ExpClickListener{
        public void onClick(Long expId, String expGuid);
    }

    public interface ExpLongClickListener {
        public void onClick(Long expId, String expGuid);
    }

    public void setClickListener(ExpClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ExpLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Each inflated row has one holder, reused across binds; expenseId and expenseGuid hold the
     * last bound row's data for the click handlers.
     */
    private static class ViewHolder{
        View parentLayout;
        TextView expenseRowIndex;
        Long expenseId;
        String expenseGuid;
        TextView expenseName;
        TextView expenseQuantity;
        TextView expenseNotes;
        TextView expenseDate;
        TextView expenseTime;
        TextView expenseFullValue;
        TextView expensePayments;
    }
}
