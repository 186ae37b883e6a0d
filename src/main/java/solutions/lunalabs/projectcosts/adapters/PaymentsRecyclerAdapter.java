/*
 * Binds payment rows from a database cursor into list items. onCreateViewHolder inflates the
 * payment_item layout and the ViewHolder caches its child views. onBindViewHolder then reads
 * optional columns by name (_id, notes, time_ts, amount, currency) from the cursor's current row
 * and fills those views. Each bind also attaches a click handler that passes the row's id to
 * whatever PaymentClickListener is set when the click happens.
 */
package solutions.lunalabs.projectcosts.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.FormattingUtil;
import solutions.lunalabs.projectcosts.R;
import solutions.lunalabs.projectcosts.util.BigDecimalUtil;

public class PaymentsRecyclerAdapter extends CursorRecyclerViewAdapter<PaymentsRecyclerAdapter.ViewHolder> {
    private static final Logger logger = LoggerFactory.getLogger(PaymentsRecyclerAdapter.class);
    /**
     * Optional; while it is null, clicks are ignored. It is read at click time, so it can be set
     * or replaced after rows are bound.
     */
    private PaymentClickListener paymentClickListener;

    public PaymentsRecyclerAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View paymentItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.payment_item, viewGroup, false);
        return new ViewHolder(paymentItem);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, Cursor cursor) {
        // Cursor positions start at 0, so the shown number starts at 1: position 4 shows "5.".
        int rowIndex = cursor.getPosition() + 1;
        holder.paymentRowIndex.setText(rowIndex + ".");
        // The icon is hidden on every bind; nothing here makes it visible.
        holder.paymentIcon.setVisibility(View.GONE);

        // Each column is looked up by name and skipped when getColumnIndex returns -1. A cursor
        // lacking a column then either leaves that view untouched or uses the fallback below.
        int idColIndex = cursor.getColumnIndex("_id");
        if (idColIndex > -1){
            holder.paymentId = cursor.getLong(idColIndex);

            // Rows are striped by 0-based position: positions 1, 3, 5 get colorOne2 and the others
            // white. The color is set on every bind because a recycled holder still has the
            // previous row's background.
            if(cursor.getPosition()%2 == 1) {
                holder.parentLayout.setBackgroundResource(R.color.colorOne2);
            }else {
                holder.parentLayout.setBackgroundResource(R.color.white);
            }
        }

        int notesColIndex = cursor.getColumnIndex("notes");
        if(notesColIndex > -1) {
            String notes = cursor.getString(notesColIndex);
            holder.paymentNotes.setText(notes);
        }

        int timeTsIndex = cursor.getColumnIndex("time_ts");
        if(timeTsIndex > -1) {
            // time_ts is taken as milliseconds for java.util.Date. The separate time view stays
            // hidden whether or not the column exists.
            Long timeTs = cursor.getLong(timeTsIndex);
            String timeStr = FormattingUtil.dateToString(new Date(timeTs));
            holder.paymentDate.setText(timeStr);
            holder.paymentDate.setVisibility(View.VISIBLE);
            holder.paymentTime.setVisibility(View.GONE);

        }else {
            holder.paymentDate.setVisibility(View.GONE);
            holder.paymentTime.setVisibility(View.GONE);
        }

        int amountColIndex = cursor.getColumnIndex("amount");
        if(amountColIndex > -1) {
            double amountDouble = cursor.getDouble(amountColIndex);
            // The double amount goes through BigDecimalUtil.getDecimal with a scale argument of 2
            // before it is formatted.
            BigDecimal amountDecimal = BigDecimalUtil.getDecimal(amountDouble,2);
            // Stays null without a currency column, and formatMoney then receives null as the
            // currency.
            String currencyStr = null;
            int currencyIndex = cursor.getColumnIndex("currency");
            if(currencyIndex > -1) {
                // Currency.getInstance throws for a string that is not a known ISO 4217 code; the
                // code read back from it is what gets formatted.
                Currency currency = Currency.getInstance(cursor.getString(currencyIndex));
                currencyStr = currency.getCurrencyCode();
            }

            String amountStr = FormattingUtil.formatMoney(amountDecimal.doubleValue(),currencyStr);
            holder.paymentValue.setText(amountStr);

        }else {
            // A row without an amount column shows "/" instead of a value.
            holder.paymentValue.setText("/");
        }

        // Runs on every bind and replaces the previous handler on the recycled item view.
        setPaymentClick(holder);
    }

    private void setPaymentClick(ViewHolder holder) {
        holder.parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(paymentClickListener != null){
                    // holder.paymentId is read when the click happens, so it is the id from this
                    // holder's most recent bind.
                    paymentClickListener.onClick(holder.paymentId);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Id of the bound row, kept only to report clicks.
         */
        Long paymentId;

        View parentLayout;
        TextView paymentRowIndex;
        TextView paymentNotes;
        TextView paymentValue;
        TextView paymentDate;
        TextView paymentTime;
        ImageView paymentIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.pay_item_parent);
            paymentRowIndex = itemView.findViewById(R.id.pay_item_row_index);
            paymentNotes = itemView.findViewById(R.id.pay_item_notes);
            paymentValue = itemView.findViewById(R.id.pay_item_amount);
            paymentDate = itemView.findViewById(R.id.pay_item_date);
            paymentTime = itemView.findViewById(R.id.pay_item_time);
            paymentIcon = itemView.findViewById(R.id.pay_item_icon);
        }
    }

    public void setPaymentsClickListener(PaymentClickListener listener) {
        this.paymentClickListener = listener;
    }

    public interface PaymentClickListener {
        /**
         * Receives the _id of the clicked payment row.
         */
        void onClick(Long paymentRecordId);
    }
}
