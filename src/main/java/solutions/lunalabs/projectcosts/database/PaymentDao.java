/*
 * Reads and writes payment rows through the Android content resolver, using the Payment URI and
 * column names from ProjectContract. Every read goes through query, which turns cursor rows into
 * Payment objects, and every write builds its ContentValues in getValues. update matches an
 * incoming payment to a local row by guid before choosing between update and insert. The two sum
 * methods total or list the payments of one expense guid, and delete passes the guid to
 * SyncerAdmin before removing the row.
 */
package solutions.lunalabs.projectcosts.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.database.sync.SyncerAdmin;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.util.BigDecimalUtil;

public class PaymentDao {
	/**
	 * Two loggers are in use: this SLF4J logger reports only failures inside query, while TAG
	 * labels the android.util.Log messages written by update.
	 */
	private static Logger logger = LoggerFactory.getLogger(PaymentDao.class);
	private static final String TAG = "ProjCosts." + PaymentDao.class.getSimpleName();
	
	/**
	 * Every read and write goes through this context's content resolver, so the DAO holds no
	 * database handle of its own.
	 */
	private Context context;
	
	public PaymentDao(Context context){
		this.context = context;
	}

	/**
	 * Inserts the payment as a new row and writes the id parsed from the last segment of the
	 * returned URI back into the object, so a later update call targets that row.
	 */
	public void save(Payment payment) {
		ContentValues values = getValues(payment);
		Uri uri = context.getContentResolver().insert(ProjectContract.Payment.CONTENT_URI, values);
		long id = ContentUris.parseId(uri);
		payment.setId(id);
	}	
	
	/**
	 * Writes a payment whose guid may already exist locally. A local row with the same guid lends
	 * its id, so the call updates that row instead of inserting a second copy. An exception during
	 * the lookup leaves the payment's own id as it was. A payment still without an id after that
	 * step is inserted through save.
	 */
	public void update(Payment payment) {
		if(payment == null){
			return;
		}
		try {
			//check if maybe we have a local entry for it
			Payment lclEntity = findByGuid(payment.getGuid());
			if(lclEntity != null){
				payment.setId(lclEntity.getId());
			}
		} catch (Exception e) {
			
		}
		if (payment.getId() == null) {
			Log.i(TAG, "update: Payment has no ID so we will save new one");
			save(payment);
		} else {
			Log.i(TAG, "update: Payment has ID so we will update existing one");
			
			ContentValues values = getValues(payment);
			// The id is bound as a string to the _ID placeholder, and the new values replace every
			// column except _id.
			String[] args = new String[]{""+payment.getId()};
			
			int numOfUpdates = context.getContentResolver().update(ProjectContract.Payment.CONTENT_URI, values, ProjectContract.Payment._ID + " = ?", args);

			Log.i(TAG, "update: Number of updated expense rows (should be one): "+numOfUpdates);
		}
	}
	
	/**
	 * The same as {@link #findByGuid(String)} but operates on local id.
	 * 
	 * @param id
	 * @return matching Payment or null
	 */
	public Payment findById(long id) {
		String[] args = new String[]{""+id};
		List<Payment> payments = query(ProjectContract.Payment.CONTENT_URI, ProjectContract.Payment.ALL_COLUMNS, ProjectContract.Payment._ID + " = ?", args, null);
		// Exactly one row must match; zero rows, several rows or a failed query, which yields an
		// empty list, all give null.
		if(payments.size() == 1){
			return payments.get(0);
		}
		return null;
	}

	/**
	 * Find matching local Payment by guid
	 * 
	 * @param guid
	 * @return matching Payment or null
	 */
	public Payment findByGuid(String guid) {
		String[] args = new String[]{guid};
		List<Payment> payments = query(ProjectContract.Payment.CONTENT_URI, ProjectContract.Payment.ALL_COLUMNS, ProjectContract.Payment.GUID + " = ?", args, null);
		// As in findById, only a single match is returned, so two local rows sharing a guid make
		// this return null.
		if(payments.size() == 1){
			return payments.get(0);
		}
		return null;
	}

	/**
	 * Find all payments for a constant expense id.
	 * 
	 * @param expenseId
	 * @return
	 */
	@Deprecated
	public List<Payment> findByExpenseId(Long expenseId) {
		// The selection names the expense_id column directly, and a null projection asks the
		// provider for all of its columns.
		String[] args = new String[]{""+expenseId};
		return query(ProjectContract.Payment.CONTENT_URI, null, "expense_id = ?", args, null);
	}
	
	/**
	 * Find all payments for an expense guid.
	 * 
	 * @param expenseGuid
	 * @return
	 */
	public List<Payment> findByExpenseGuid(String expenseGuid) {
		String[] args = new String[]{expenseGuid};
		return query(ProjectContract.Payment.CONTENT_URI, ProjectContract.Payment.ALL_COLUMNS, ProjectContract.Payment.EXPENSE_GUID + " = ?", args, null);
	}
	
	public List<Payment> findUnsynced() {
			// Selects payments with srv_ins_ts null or 0, plus payments flagged as edited. No
			// arguments are bound because the condition has no placeholders.
			StringBuilder selection = new StringBuilder();
			selection.append(ProjectContract.Payment.SRV_INS_TS);
			selection.append(" is null");
			selection.append(" OR ");
			selection.append("srv_ins_ts");
			selection.append(" = 0");
			selection.append(" OR edited = '1'");
			
			return query(ProjectContract.Payment.CONTENT_URI, ProjectContract.Payment.ALL_COLUMNS, selection.toString() , null, null);
	}

	/**
	 * Sum amounts of all payments for one expense.
	 * 
	 * @param expenseGuid
	 * @return
	 */
	public Double sumByExpenseGuid(String expenseGuid) {
		String[] args = new String[]{expenseGuid};
		List<Payment> payments = query(ProjectContract.Payment.CONTENT_URI, ProjectContract.Payment.ALL_COLUMNS, ProjectContract.Payment.EXPENSE_GUID + " = ?", args, null);
		// The sum starts at 0, so an expense guid with no payments, or whose query fails, sums to
		// 0.0; for amounts 10.5 and 4.25 the loop returns 14.75.
		Double sum = 0D;
		for (Payment p : payments) {
			if(p == null || p.getAmount() == null){
				continue;
			}
			sum += p.getAmount();
		}
		
		return sum;
	}
	
	/**
	 * Sum amounts of all payments for one expense but produce a table.
	 * @param expenseGuid 
	 */
	public String sumTextByExpenseGuid(String expenseGuid) {
		String[] args = new String[]{expenseGuid};
		List<Payment> payments = query(ProjectContract.Payment.CONTENT_URI, ProjectContract.Payment.ALL_COLUMNS, ProjectContract.Payment.EXPENSE_GUID + " = ?", args, null);
		String text = null; //so that we inform user that there are no payments
		for (Payment p : payments) {
			if(p == null || p.getAmount() == null){
				continue;
			}
			
			// The first counted payment starts the text and each later one is preceded by a
			// newline, so the text never ends in a newline. If no payment has an amount, null is
			// returned.
			if (text == null) {
				text = "";
			} else {
				text += "\n";
			}
			
			String notesStr = p.getNotes() == null ? "" : p.getNotes().trim();
			// Notes longer than 20 characters are cut to their first 16, trimmed, plus " ...". A
			// 25-character note becomes 16 characters and the ellipsis, while a 20-character note
			// is kept whole.
			if (notesStr.length() > 20) {
				notesStr = notesStr.substring(0, 16).trim() + " ...";
			}
			text += notesStr;
			// Each line reads notes, amount and currency separated by single spaces; the amount
			// goes through BigDecimalUtil.getDecimal with 2 as its second argument.
			text += " " + BigDecimalUtil.getDecimal(p.getAmount(), 2).toString();
			text += " " + p.getCurrency();
		}

		return text;
	}

	/**
	 * Maps each cursor row to a Payment by column name; currency is the only column read
	 * conditionally. Any exception from the cursor or from parsing is logged, and the payments
	 * read so far are returned, so callers get a list rather than null.
	 */
	private List<Payment> query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<Payment> payments = new ArrayList<Payment>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
			if(cursor != null && cursor.moveToFirst()){
				do {
					Payment entity = new Payment();
					entity.setId(cursor.getLong(cursor.getColumnIndex(ProjectContract.Payment._ID)));
					entity.setGuid(cursor.getString(cursor.getColumnIndex(ProjectContract.Payment.GUID)));
					entity.setExpenseGuid(cursor.getString(cursor.getColumnIndex(ProjectContract.Payment.EXPENSE_GUID)));
					// Only a stored 1 counts as edited; any other value, including 0, is read as
					// false.
					entity.setEdited(cursor.getInt(cursor.getColumnIndex(ProjectContract.Payment.EDITED)) == 1);
					entity.setSrvInsTime(cursor.getLong(cursor.getColumnIndex(ProjectContract.Payment.SRV_INS_TS)));
					
					entity.setNotes(cursor.getString(cursor.getColumnIndex(ProjectContract.Payment.NOTES)));
					// time_ts is a TEXT column, so it is read as a string and parsed as a long. A
					// non-numeric value throws NumberFormatException, which ends the loop through
					// the catch below.
					String tsStr = cursor.getString(cursor.getColumnIndex(ProjectContract.Payment.TIME_TS));
					if (tsStr != null) {
						entity.setTimeTs(Long.parseLong(tsStr));
					} else {
						entity.setTimeTs(null);
					}
					//amount is stored as NUMERIC and currency as TEXT
					entity.setAmount(cursor.getDouble(cursor.getColumnIndex(ProjectContract.Payment.AMOUNT)));
					// getColumnIndex returns -1 when the projection lacks the column, and then the
					// currency stays unset.
					int idx = cursor.getColumnIndex(ProjectContract.Payment.CURRENCY);
					if(idx > -1)
						entity.setCurrency(cursor.getString(idx));
					
					payments.add(entity);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		} finally{
			// The cursor is closed on every path, including after an exception.
			if(cursor != null){
				cursor.close();
			}
		}
		
		return payments;
	}

	/**
	 * Holds every payment column except _id, so inserts let the AUTOINCREMENT key pick the id and
	 * updates never change it.
	 */
	private ContentValues getValues(Payment payment) {
		ContentValues values = new ContentValues();
		values.put(ProjectContract.Payment.GUID, payment.getGuid());
		values.put(ProjectContract.Payment.EXPENSE_GUID, payment.getExpenseGuid());
		values.put(ProjectContract.Payment.EDITED, payment.getEdited());
		values.put(ProjectContract.Payment.SRV_INS_TS, payment.getSrvInsTime());
		values.put(ProjectContract.Payment.CURRENCY, payment.getCurrency());
		values.put(ProjectContract.Payment.AMOUNT, payment.getAmount());
		values.put(ProjectContract.Payment.TIME_TS, payment.getTimeTs());
		values.put(ProjectContract.Payment.NOTES, payment.getNotes());
		return values;
	}

	/**
	 * SyncerAdmin.deletePayment receives the guid before the local row is removed. The return
	 * value is the number of rows deleted, which is 0 when no row has this guid.
	 */
	public int delete(String guid) {
		new SyncerAdmin(context).deletePayment(guid);
		
		String[] args = new String[]{guid};
		return context.getContentResolver().delete(ProjectContract.Payment.CONTENT_URI, ProjectContract.Payment.GUID + " = ?", args);
	}

	/**
	 * Deletes all payments of one expense guid and returns how many were removed; unlike delete,
	 * it makes no SyncerAdmin call.
	 */
	public int deleteForExpense(String expenseGuid) {
		String[] args = new String[]{expenseGuid};
		return context.getContentResolver().delete(ProjectContract.Payment.CONTENT_URI, ProjectContract.Payment.EXPENSE_GUID + " = ?", args);
	}
}
