/*
 * A dialog fragment that creates a payment for an expense, edits an existing one, or deletes it.
 * onCreateView reads the arguments: a payment id switches to edit mode, which loads the record,
 * prefills the fields and shows the delete button, while a missing expense id stops view creation
 * with an exception. The OK handler parses the amount and builds a fresh Payment, reusing the
 * stored guid or a new random UUID. It saves that through PaymentDao.update, notifies the listener
 * and dismisses. The inflated view is shared state: the currency and date helpers look their
 * widgets up through it after onCreateView has run.
 */
package solutions.lunalabs.projectcosts;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.adapters.CurrencyArrayAdapter;
import solutions.lunalabs.projectcosts.comparators.CurrencyComaprator;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.util.Handy;

public class EditPaymentDialog extends DialogFragment
{

    private static Logger logger = LoggerFactory.getLogger(EditPaymentDialog.class);

    /**
     * Argument key; when present the dialog edits that payment instead of creating a new one.
     */
    public static final String PAYMENT_ID = "PaymentId";

    /**
     * Required argument key, read together with EXPENSE_GUID; the guid is what gets stored on the
     * saved payment.
     */
    public static final String EXPENSE_ID = "ExpenseId";
    public static final String EXPENSE_GUID = "ExpenseGuid";

    /**
     * Root view set in onCreateView; getSelectedCurrency and getPaymentTime find their widgets
     * through it, so they only work after inflation.
     */
    private View view;

    /**
     * Optional callback, set through setListener before showing; every notification is skipped
     * when it is null.
     */
    private PaymentEditedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        final Bundle bundle = getArguments();
        view = inflater.inflate(R.layout.dialog_edit_payment, container);

        final Payment payment;
        // Edit mode: the payment is loaded once here, both to prefill the fields and to give the
        // delete button the guid it removes.
        if (bundle != null && bundle.containsKey(PAYMENT_ID))
        {
            long paymentId = bundle.getLong(PAYMENT_ID);

            final PaymentDao dao = new PaymentDao(getActivity());
            payment = dao.findById(paymentId);

            view.findViewById(R.id.edit_payment_delete).setVisibility(View.VISIBLE);
            // Delete removes the record by guid and then reports null as the id, so the listener
            // learns that no payment remains to select.
            view.findViewById(R.id.edit_payment_delete).setOnClickListener(e -> {
                dao.delete(payment.getGuid());
                if (listener != null)
                {
                    listener.paymentEdited(null);
                }

                dismiss();
            });
        }
        else
        {
            payment = null;
            view.findViewById(R.id.edit_payment_delete).setVisibility(View.GONE);
        }

        Long expenseId = null;
        String expenseGuid;
        // Without the expense id key no view is built and the fragment fails with
        // IllegalArgumentException.
        if (bundle != null && bundle.containsKey(EXPENSE_ID))
        {
            expenseId = bundle.getLong(EXPENSE_ID);
            expenseGuid = bundle.getString(EXPENSE_GUID);
        }
        else
        {
            throw new IllegalArgumentException("Expense ID should be set!");
        }

        view.findViewById(R.id.edit_payment_ok).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final TextView paymentNotes = view.findViewById(R.id.edit_payment_notes);
                final TextView paymentValue = view.findViewById(R.id.edit_payment_value);
                // An empty amount makes OK do nothing, and the dialog stays open.
                if (paymentValue.getText().length() > 0)
                {
                    try
                    {
                        // parseMoney reads the leading number with the "#0.00" format, so "12.5"
                        // gives 12.5 and "12.5abc" also gives 12.5. Text with no leading number
                        // throws and is handled by the catch below.
                        Double value = FormattingUtil.parseMoney(paymentValue.getText().toString());

                        final Bundle bundle = getArguments();
                        final PaymentDao dao = new PaymentDao(getActivity());

                        Payment newPayment = new Payment();

                        Long paymentId = null;
                        // The payment is looked up again at save time only to carry its guid over
                        // to the new object.
                        if (bundle != null && bundle.containsKey(PAYMENT_ID))
                        {
                            paymentId = bundle.getLong(PAYMENT_ID);
                            Payment oldPayment = dao.findById(paymentId);
                            // Keeping the stored guid makes update act on the existing record; a
                            // new payment gets a random UUID instead.
                            newPayment.setGuid(oldPayment.getGuid());
                        }
                        else
                        {
                            newPayment.setGuid(UUID.randomUUID().toString());
                        }

                        // paymentId stays null for a new payment, and the listener later receives
                        // whatever getId returns after update.
                        newPayment.setId(paymentId);
                        newPayment.setEdited(true);
                        newPayment.setExpenseGuid(expenseGuid);
                        newPayment.setNotes(paymentNotes.getText().toString().trim());
                        newPayment.setAmount(value);
                        newPayment.setCurrency(getSelectedCurrency());
                        // getPaymentTime returns -1 when the date text can't be parsed, and that
                        // value is stored as is.
                        newPayment.setTimeTs(getPaymentTime());

                        dao.update(newPayment);

                        if (listener != null)
                        {
                            listener.paymentEdited(newPayment.getId());
                        }
                        dismiss();
                    }
                    catch (Exception e)
                    {
                        // Parse and database failures are only logged; the dialog stays open and
                        // the user sees no message.
                        logger.error(e.getLocalizedMessage(), e);
                    }
                }

            }
        });


        final TextView paymentNotes = view.findViewById(R.id.edit_payment_notes);
        final TextView paymentValue = view.findViewById(R.id.edit_payment_value);
        // Limits typing to digits and the locale's decimal separator.
        FormattingUtil.setupNumberInputType(paymentValue);
        final TextView paymentTime = view.findViewById(R.id.edit_payment_time_day);

        // After inflation the field is empty, so it defaults to today; for an existing payment it
        // is overwritten further down.
        if (paymentTime.getText().length() == 0)
        {
            paymentTime.setText(FormattingUtil.dateToString(new Date()));
        }

        // The picker opens at the date currently shown; if that text doesn't parse, the error is
        // logged and no picker appears.
        paymentTime.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
                {
                    public void onDateSet(DatePicker datePicker, int year, int month,
                                          int day)
                    {
                        // DatePicker and GregorianCalendar both count months from 0, so month
                        // passes through unchanged; the result is midnight of the picked day.
                        GregorianCalendar pickedDay = new GregorianCalendar(year, month, day);
                        paymentTime.setText(FormattingUtil.dateToString(pickedDay.getTime()));
                    }
                };

                try
                {
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTime(FormattingUtil.stringToDate(paymentTime.getText().toString()));
                    DatePickerDialog dpd = new DatePickerDialog(getActivity(), dateSetListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    dpd.show();
                }
                catch (Exception e)
                {
                    logger.error(e.getLocalizedMessage(), e);
                }
            }
        });

        // Fields are filled after the listeners are attached; the currency spinner is built here
        // in both branches.
        if (payment != null)
        {
            paymentNotes.setText(payment.getNotes());
            paymentTime.setText(FormattingUtil.dateToString(new Date(payment.getTimeTs())));
            paymentValue.setText(FormattingUtil.formatMoney(payment.getAmount()));

            loadCurrencies(payment.getCurrency());
        }
        else
        {
            // A new payment starts with the "default_currency" preference; loadCurrencies turns a
            // null or empty value into USD.
            String currency = Handy.getPreference(getContext(), "default_currency");
            loadCurrencies(currency);
        }

        return view;
    }

    /**
     * Fills the spinner with every currency the JVM knows, sorted by CurrencyComaprator, and
     * preselects the given code. A non-empty code that isn't a valid ISO 4217 code makes
     * Currency.getInstance throw IllegalArgumentException.
     */
    private void loadCurrencies(String code)
    {
        Currency selected = Currency.getInstance(code == null || code.isEmpty() ? "USD" : code);
        final Currency[] array = Currency.getAvailableCurrencies().toArray(new Currency[]{});
        Arrays.sort(array, new CurrencyComaprator());

        final Spinner spinner = view.findViewById(R.id.edit_payment_choose_currency);
        final CurrencyArrayAdapter adapter =
                new CurrencyArrayAdapter(getActivity(), array);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener()
                {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Keeps the adapter's selected position in step with the spinner.
                        adapter.setSelectedItem(position);
                    }

                    public void onNothingSelected(AdapterView<?> parent)
                    {
                    }
                });

        // The initial choice is set only after the adapter and listener are in place.
        spinner.setSelection(adapter.getPosition(selected));

    }

    /**
     * Returns the spinner's chosen currency code. When the spinner has no adapter yet, it falls
     * back to the currency of the default locale, and Currency.getInstance throws for a locale
     * without a supported country.
     */
    private String getSelectedCurrency()
    {
        Spinner spinner = view.findViewById(R.id.edit_payment_choose_currency);
        if (spinner.getAdapter() != null)
        {
            CurrencyArrayAdapter adapter = (CurrencyArrayAdapter) spinner.getAdapter();
            Currency selected = adapter.getItem(spinner.getSelectedItemPosition());

            return selected.getCurrencyCode();
        }

        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }

    /**
     * Parses the date field in the short date style into epoch milliseconds, which is midnight in
     * the default time zone. It returns -1 if parsing fails.
     */
    private long getPaymentTime()
    {
        long timestamp = -1;
        try
        {
            final TextView paymentTime = view.findViewById(R.id.edit_payment_time_day);

            Date date = FormattingUtil.stringToDate(paymentTime.getText().toString());
            timestamp = date.getTime();
        }
        catch (Exception e)
        {
            logger.error(e.getLocalizedMessage(), e);
        }

        return timestamp;
    }


    /**
     * Runs on every close, including after OK and delete, so the listener sees paymentEdited first
     * and then dismissed.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (listener != null)
        {
            listener.dismissed();
        }

        super.onDismiss(dialog);
    }

    public void setListener(PaymentEditedListener listener)
    {
        this.listener = listener;
    }

    /**
     * Contract for the host: paymentEdited receives the saved payment's id, or null after a
     * delete; dismissed follows every close.
     */
    public interface PaymentEditedListener
    {
        void paymentEdited(Long paymentId);

        void dismissed();
    }

}
