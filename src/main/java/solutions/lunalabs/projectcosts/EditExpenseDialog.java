/*
 * Shows a dialog for creating or editing one expense of a project and saves it through the expense
 * DAO. onCreateView inflates the layout and loads the stored expense when an expense id is passed.
 * It then wires the delete, OK and date handlers and fills the fields and the group and currency
 * spinners through loadGroups and loadCurrencies. On OK the form is read back through
 * getExpenseTime, getSelectedGroup and getSelectedCurrency, the expense is written, and for a new
 * expense marked fully paid a matching payment is written too. The host hears of saves, deletions
 * and dismissal through the ExpenseEditedListener given to setListener.
 */
package solutions.lunalabs.projectcosts;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.adapters.CurrencyArrayAdapter;
import solutions.lunalabs.projectcosts.adapters.ExpenseGroupArrayAdapter;
import solutions.lunalabs.projectcosts.comparators.CurrencyComaprator;
import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.ExpenseGroupDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.ExpenseGroup;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.util.Handy;

public class EditExpenseDialog extends DialogFragment {
	
	/**
	 * Argument keys: a PROJECT_ID must be present, while EXPENSE_ID switches the dialog into edit
	 * mode.
	 */
	public static final String PROJECT_ID = "ProjectId";
    public static final String PROJECT_GUID = "ProjectGuid";
	public static final String EXPENSE_ID = "ExpenseId";
    public static final String EXPENSE_GUID = "ExpenseGuid";

	private static Logger logger = LoggerFactory.getLogger(EditExpenseDialog.class);

	/**
	 * Optional callback target; every call through it is null-checked, so a dialog without one
	 * still saves and closes.
	 */
	private ExpenseEditedListener listener;
	/**
	 * Inflated root, kept so the helpers and click handlers can look up form widgets after
	 * onCreateView returns.
	 */
	private View view;

	/**
	 * expenseEdited receives the saved expense's id, or null after a deletion; dismissed is called
	 * from onDismiss.
	 */
	public interface ExpenseEditedListener {
		void dismissed();
		void expenseEdited(Long expenseId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        Bundle args = getArguments();

        view = inflater.inflate(R.layout.dialog_edit_expense, container);
        Expense expense = null;

		// Edit mode: the stored expense is loaded up front so the form can be prefilled further
		// down.
		if (args != null && args.containsKey(EXPENSE_ID)) {
            Long expenseId = args.getLong(EXPENSE_ID);
            final ExpenseDao expenseDao = new ExpenseDao(getActivity());
            expense = expenseDao.findById(expenseId);

            // The fully-paid option is offered only for new expenses; disabling the box here also
            // stops the OK handler from creating a payment, since that handler checks isEnabled.
            CheckBox fullyPaid = view.findViewById(R.id.edit_expense_fully_paid);
            fullyPaid.setEnabled(false);
            view.findViewById(R.id.edit_expense_fully_paid_row).setVisibility(View.GONE);


            view.findViewById(R.id.edit_expense_group_delete).setVisibility(View.VISIBLE);
            final Expense finalExpense = expense;
            // Delete removes the expense by GUID, reports null as the id to the listener, then
            // closes the dialog.
            view.findViewById(R.id.edit_expense_group_delete).setOnClickListener(v -> {
                expenseDao.delete(finalExpense.getGuid());
                if (listener != null) {
                    listener.expenseEdited(null);
                }
                EditExpenseDialog.this.dismiss();
            });
        } else {
            view.findViewById(R.id.edit_expense_group_delete).setVisibility(View.GONE);
        }

        String projectGuid;
        Long projectId;

		// Without a project id there is nothing to attach the expense to, so onCreateView throws
		// instead of returning a view.
		if (args != null && args.containsKey(PROJECT_ID)) {
            projectGuid = args.getString(PROJECT_GUID);
			projectId = args.getLong(PROJECT_ID);

			view.findViewById(R.id.edit_expense_group_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final EditText nameET = view.findViewById(R.id.edit_expense_name);
					final EditText quantityET = view.findViewById(R.id.edit_expense_quantity);
					final EditText notesET = view.findViewById(R.id.edit_expense_notes);
					final CheckBox fullyPaid = view.findViewById(R.id.edit_expense_fully_paid);
					final EditText valueET = view.findViewById(R.id.edit_expense_value);
					
					// An empty or whitespace-only name stops the save with a toast and leaves the
					// dialog open.
					if (nameET.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.nameNotSet), Toast.LENGTH_LONG).show();
                        return;
                    }

					// The value stays null when the field is empty or fails to parse; a parse
					// failure is only logged, so the expense is still saved with no full value.
					Double value = null;
					
					if(valueET.getText().length() > 0) {
						String str = valueET.getText().toString();
						try {
						     value = FormattingUtil.parseMoney(str);
						}catch(Exception e) {
							logger.error(e.getLocalizedMessage(), e);
						}
					}
					
					final Bundle args = getArguments();
					
					final ExpenseDao expenseDao = new ExpenseDao(getActivity());
					
					Expense expense = null;
					Long expenseId = null;
					
					// The expense is looked up again at click time rather than reusing the one
					// loaded when the view was built.
					if (args != null && args.containsKey(EXPENSE_ID)) {
						expenseId = args.getLong(EXPENSE_ID);
						expense = expenseDao.findById(expenseId);
					}

					// A fresh Expense is built from the form each time; an existing expense
					// contributes only its id and GUID so the update targets the same record,
					// while a new one gets a random UUID.
					Expense newExpense = new Expense();
					
					if (expense != null) {
						newExpense.setId(expenseId);
                        newExpense.setGuid(expense.getGuid());
                    }
					else {
                        newExpense.setGuid(UUID.randomUUID().toString());
                    }

                    newExpense.setProjectGuid(projectGuid);

					newExpense.setName(nameET.getText().toString().trim());
                    newExpense.setEdited(true);

					// If parsing the quantity throws, 0.0 is stored instead of rejecting the save.
					try {
						Double quantity = FormattingUtil.parseMoney(quantityET.getText().toString().trim());
                        newExpense.setQuantity(quantity);
					}
					catch(Exception e) {
						newExpense.setQuantity(0.0);
                    }

					newExpense.setNotes(notesET.getText().toString().trim());
					// getExpenseTime returns -1 when the date text cannot be parsed, and that
					// value is stored as-is.
					newExpense.setTime(getExpenseTime());
					newExpense.setGroup(getSelectedGroup());
					newExpense.setFullValue(value);
					newExpense.setCurrency(getSelectedCurrency());

					expenseDao.update(newExpense);
					
					// A payment is recorded only for a new expense with the box ticked. It copies
					// the expense's full value, currency and time, so an expense of 120.00 EUR
					// gets a payment of 120.00 EUR on the same day, linked by the expense GUID.
					if (fullyPaid.isEnabled() && fullyPaid.isChecked()) {
						Payment payment = new Payment();
						payment.setExpenseGuid(newExpense.getGuid());
						payment.setGuid(UUID.randomUUID().toString());
						payment.setEdited(true);
						payment.setAmount(newExpense.getFullValue());
                        payment.setCurrency(newExpense.getCurrency());
						payment.setTimeTs(newExpense.getTime());
                        payment.setNotes(getString(R.string.fullyPaid));

                        final PaymentDao paymentDao = new PaymentDao(getActivity());

                        paymentDao.update(payment);
					}
					
					if (EditExpenseDialog.this.listener != null) {
						EditExpenseDialog.this.listener.expenseEdited(newExpense.getId());
                    }

                    EditExpenseDialog.this.dismiss();
				}
			});
		}
        else {
            throw new IllegalArgumentException("Project ID should be set!");
        }
		
		final TextView nameTV = view.findViewById(R.id.edit_expense_name);
		final TextView quantityTV = view.findViewById(R.id.edit_expense_quantity);
		final TextView dateTV = view.findViewById(R.id.edit_expense_time_day);

		// Defaults the date to today when the layout gives no text; edit mode overwrites it
		// further down with the stored time.
		if (dateTV.getText().length() == 0) {
            dateTV.setText(FormattingUtil.dateToString(new Date()));
        }

		dateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// DatePicker and GregorianCalendar both count months from 0 for January, so the
				// picked values pass straight through.
				DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
						dateTV.setText(FormattingUtil.dateToString(cal.getTime()));
					}
				};
				
				// The picker opens on the date currently shown; if that text cannot be parsed the
				// error is logged and no picker appears.
				try {
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime(FormattingUtil.stringToDate(dateTV.getText().toString()));
					
					DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateListener,
							cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH), 
							cal.get(Calendar.DAY_OF_MONTH));

					datePickerDialog.show();
					
				}catch (Exception e) {
					logger.error(e.getLocalizedMessage(), e);
				}
			}
		});
		
		final TextView notesTV = view.findViewById(R.id.edit_expense_notes);
		final CheckBox fullyPaid = view.findViewById(R.id.edit_expense_fully_paid);
		final TextView valueET = view.findViewById(R.id.edit_expense_value);

		FormattingUtil.setupNumberInputType(valueET);
		
		if (expense != null) {
            nameTV.setText(expense.getName());
			// Quantity is shown by string concatenation of the Double (2 appears as "2.0"), not
			// through the money formatter used for the value.
			quantityTV.setText("" + expense.getQuantity());
			notesTV.setText(expense.getNotes());
			dateTV.setText(FormattingUtil.dateToString(new Date(expense.getTime())));
			valueET.setText(FormattingUtil.formatMoney(expense.getFullValue()));
			// Edit mode preselects the stored group and currency; a new expense gets no group
			// preselection and the currency from the default_currency preference.
			loadGroups(expense.getGroup(), projectId);
			loadCurrencies(expense.getCurrency());
		}
		else {
			loadGroups(null, projectId);
			loadCurrencies(Handy.getPreference(getContext(), "default_currency"));
        }
		
		return view;
	}
	
	/**
	 * Fills the group spinner with the project's groups and selects the one named group. If no
	 * group has that name, one is created in the project and appended, so the stored name can
	 * still be shown.
	 */
	private void loadGroups(final String group, final long projectId) {
		final ExpenseGroupDao dao = new ExpenseGroupDao(getActivity());
		
		final List<ExpenseGroup> groupsList = dao.findAllForProject(projectId);

		final Spinner groupSpinner = view.findViewById(R.id.edit_expense_choose_group);
		final ExpenseGroupArrayAdapter groupArrayAdapter = new ExpenseGroupArrayAdapter(getActivity(), groupsList);

		groupSpinner.setAdapter(groupArrayAdapter);
		
		// Keeps the adapter's own selected index in step with the spinner's selection.
		groupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				groupArrayAdapter.setSelectedItem(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		if (group != null) {
			ExpenseGroup expenseGroup = null;
			// The name match is exact and case-sensitive; with duplicate names the last match
			// wins, because the loop does not break.
			for (ExpenseGroup currentGroup : groupsList) {
				if (group.equals(currentGroup.getName())) {
					expenseGroup = currentGroup;
				}
			}
			
			if (expenseGroup != null) {
				final int position = groupArrayAdapter.getPosition(expenseGroup);
				groupSpinner.setSelection(position);
			}
			else {
				// The expense refers to a group that does not exist yet, so create it
				expenseGroup = new ExpenseGroup();
				expenseGroup.setName(group);
				expenseGroup.setProjectId(projectId);
				dao.update(expenseGroup);
				// The new group is added to the list the adapter was built on before its position
				// is looked up.
				groupsList.add(expenseGroup);
				
				final int position = groupArrayAdapter.getPosition(expenseGroup);
				groupSpinner.setSelection(position);
			}
		}
	}

	/**
	 * Fills the currency spinner with every currency Currency.getAvailableCurrencies reports,
	 * sorted by CurrencyComaprator, and selects the one whose code equals currencyStr. A null or
	 * empty code falls back to USD; an unknown code leaves the spinner on its default item.
	 */
	private void loadCurrencies(String currencyStr) {
        if(currencyStr == null || currencyStr.isEmpty())
            currencyStr = "USD";

		Currency currency = null;

		final Set<Currency> currencies = Currency.getAvailableCurrencies();
		for(Currency cur : currencies) {
			if (cur.getCurrencyCode() != null && cur.getCurrencyCode().equals(currencyStr)) {
				currency = cur;
				break;
			}
		}

		// The match above is found in the unsorted set, but its position is taken from the
		// adapter, so sorting does not affect the selection.
		final Currency[] currencysList = currencies.toArray(new Currency[0]);
		Arrays.sort(currencysList, new CurrencyComaprator());

		final Spinner currencySpinner = view.findViewById(R.id.edit_expense_choose_currency);
		final CurrencyArrayAdapter currencyArrayAdapter = new CurrencyArrayAdapter(getActivity(), currencysList);

		currencySpinner.setAdapter(currencyArrayAdapter);

		currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {
				currencyArrayAdapter.setSelectedItem(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});

		if (currency != null) {
            int position = currencyArrayAdapter.getPosition(currency);
            currencySpinner.setSelection(position);
		}
	}

	/**
	 * Returns the code of the selected currency; the default locale's currency is used only when
	 * no adapter has been set.
	 */
	private String getSelectedCurrency() {
		final Spinner currencySpinner = view.findViewById(R.id.edit_expense_choose_currency);
		String currency = null;

		if(currencySpinner.getAdapter() != null) {
			final CurrencyArrayAdapter currencyArrayAdapter = (CurrencyArrayAdapter) currencySpinner.getAdapter();
			final Currency selectedCurrency = currencyArrayAdapter.getItem(currencySpinner.getSelectedItemPosition());
			currency = selectedCurrency.getCurrencyCode();
		}
		else {
			final Currency defaultCurrency = Currency.getInstance(Locale.getDefault());
			currency = defaultCurrency.getCurrencyCode();
		}
		
		return currency;
	}

	/**
	 * Expenses store their group by name, not by id. A project without groups gives null.
	 */
	private String getSelectedGroup() {
		// Expenses store their group by name, not by id. A project without groups gives null.
		final Spinner groupSpinner = view.findViewById(R.id.edit_expense_choose_group);
		
		final ExpenseGroup selectedGroup = (ExpenseGroup) groupSpinner.getSelectedItem();
		
		return selectedGroup != null ? selectedGroup.getName() : null;
	}
	
	/**
	 * Converts the shown date text to epoch milliseconds through FormattingUtil.stringToDate, or
	 * returns -1 when that throws.
	 */
	private long getExpenseTime() {
		
		long result = -1;
		
		final TextView dateTV = view.findViewById(R.id.edit_expense_time_day);
		try {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTime(FormattingUtil.stringToDate(dateTV.getText().toString()));	
			result = cal.getTime().getTime();
		}catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}
		
		return result;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.listener != null) {
            this.listener.dismissed();
        }

		super.onDismiss(dialog);
	}
	
	public void setListener(ExpenseEditedListener hl) {
		this.listener = hl;
	}
}
