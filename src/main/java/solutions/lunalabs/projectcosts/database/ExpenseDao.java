/*
 * Reads and writes expense rows through the content resolver at the expense content URI,
 * converting between Expense objects and ContentValues. Writes go through getValues and then
 * either save or update. update first resolves the row id from the guid, so an expense that is
 * already stored is updated in place instead of being inserted again. Every list lookup except
 * findByProjectId uses the private query method, which maps each cursor row to an Expense and
 * skips columns the cursor lacks. Deletion removes the expense rows and then their payments
 * through PaymentDao, and delete by guid also notifies SyncerAdmin first.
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
import solutions.lunalabs.projectcosts.model.Expense;

public class ExpenseDao {

    public static final String TAG = "ProjCosts.ExpDao";
    private static Logger logger = LoggerFactory.getLogger(ExpenseDao.class);

	/**
	 * Used for every content resolver call and the only state the DAO holds, so an instance can be
	 * created wherever it is needed, as this class does with PaymentDao.
	 */
	private Context context;

    public ExpenseDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Inserts a new row and writes the id taken from the last path segment of the returned URI
	 * back into the entity, so a later call to update targets that row.
	 */
	public void save(Expense entity) {
		ContentValues values = getValues(entity);
        Uri uri = context.getContentResolver().insert(ProjectContract.Expense.CONTENT_URI, values);
        long newId = ContentUris.parseId(uri);
        entity.setId(newId);
    }

	public void update(Expense entity) {
		if (entity == null) return;

		/*
		 * Safety mechanism that prevents multiple copies of expense with same guid.
		 */
		try {
			// findIdByGuid returns -1 when no row has this guid, so only a real match replaces the
			// entity's id. For example, an entity with id 5 whose guid is stored at row 7 ends up
			// updating row 7.
			long id = findIdByGuid(entity.getGuid());
			if (id >= 0) {
				entity.setId(id);
			}
		} catch (Exception e) {
			Log.e(TAG, "update: "+ e.getLocalizedMessage(), e);
		}

		// A null id here means neither the caller nor the guid lookup supplied a row, so the
		// expense is inserted.
		if (entity.getId() == null) {
			logger.trace("Expense has no ID so we will save new one");
			save(entity);
		} else {

			ContentValues values = getValues(entity);
            String idExpense = "" + entity.getId();
            String where = "_id = ?";
            String[] selectionArgs = {idExpense};
            // Rewrites every column from getValues on the row whose _id matches; the row count is
            // only logged, never checked.
            int rowsUpdated = context.getContentResolver().update(ProjectContract.Expense.CONTENT_URI, values, where, selectionArgs);
            logger.trace("Number of updated expense rows (should be one): {}", rowsUpdated);
        }
	}

    /**
     * Writes the same fields as getValues except that the time goes to the timeTs column instead
     * of time_ts. Unlike update, it never falls back to an insert or a guid lookup.
     */
    @Deprecated
	public void updateOld(Expense entity) {
		ContentValues values = new ContentValues();
		values.put("guid", entity.getGuid());
		values.put("project_guid", entity.getProjectGuid());
		values.put("edited", entity.getEdited());
		values.put("srv_ins_ts", entity.getSrvInsTime());
		values.put("name", entity.getName());
		values.put("quantity", entity.getQuantity());
		values.put("notes", entity.getNotes());
		values.put("group_name", entity.getGroup());
		values.put("timeTs", entity.getTime());
		values.put("full_value", entity.getFullValue());
		values.put("currency", entity.getCurrency());
        String idExpense = "" + entity.getId();
        String where = "_id = ?";
        String[] selectionArgs = {idExpense};
        int rowsUpdated = context.getContentResolver().update(ProjectContract.Expense.CONTENT_URI, values, where, selectionArgs);
        logger.trace("Number of updated expense rows (should be one): {}", rowsUpdated);
	}

	/**
	 * Returns null unless exactly one row has this _id, which includes the case where query failed
	 * and returned an empty list.
	 */
	public Expense findById(long id) {
        Uri uri = ProjectContract.Expense.CONTENT_URI;
        String idExpense = "" + id;
        String where = "_id = ?";
        String[] selectionArgs = {idExpense};
		List<Expense> queryResult = query(uri, where, selectionArgs, null);
		if (queryResult.size() == 1) {
			return queryResult.get(0);
		}
		return null;
	}

	/**
	 * Queries only the _id column and returns the first matching id, or -1 when nothing matches or
	 * the query throws.
	 */
	public long findIdByGuid(String guid) {
		Uri uri = ProjectContract.Expense.CONTENT_URI;
        String where = "guid = ?";
        String[] selectionArgs = {guid};
		long id = -1;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {"_id"}, where, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

	/**
	 * Returns the first row with this guid, or null when there is none; if several rows share the
	 * guid, the order of the result decides which one is returned.
	 */
	public Expense findByGuid(String guid) {
	    Uri uri = ProjectContract.Expense.CONTENT_URI;
        String where = "guid = ?";
        String[] whereArgs = {guid};
		List<Expense> expense = query(uri, where, whereArgs, null);
		if (expense.size() > 0) {
			return expense.get(0);
		}
		return null;
	}

    @Deprecated
	public List<Expense> findByProjectId(Long projectId) {
        Uri uri = ProjectContract.Expense.CONTENT_URI;
        String where = "project_id = ?";
        String[] whereArgs = {""+projectId};
        List<Expense> expenses = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, where, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Expense e = new Expense();
                    e.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    int guidIntex = cursor.getColumnIndex("guid");
                    if (guidIntex > -1) {
                        e.setGuid(cursor.getString(guidIntex));
                    }
                    int projectGuidIndex = cursor.getColumnIndex("project_guid");
                    if (projectGuidIndex > -1) {
                        e.setProjectGuid(cursor.getString(projectGuidIndex));
                    }
                    int editedIndex = cursor.getColumnIndex("edited");
                    if (editedIndex > -1) {
                        e.setEdited(cursor.getInt(editedIndex) == 1);
                    }
                    int srvInsTsIndex = cursor.getColumnIndex("srv_ins_ts");
                    if (srvInsTsIndex > -1) {
                        e.setSrvInsTime(cursor.getLong(srvInsTsIndex));
                    }
                    int nameIndex = cursor.getColumnIndex("name");
                    if (nameIndex > -1) {
                        e.setName(cursor.getString(nameIndex));
                    }
                    int quantityIndex = cursor.getColumnIndex("quantity");
                    if (quantityIndex > -1) {
                        e.setQuantity(cursor.getDouble(quantityIndex));
                    }
                    int notesIndex = cursor.getColumnIndex("notes");
                    if (notesIndex > -1) {
                        e.setNotes(cursor.getString(notesIndex));
                    }
                    int timeTsIndex = cursor.getColumnIndex("timeTs");
                    if (timeTsIndex > -1) {
                        String timeStr = cursor.getString(timeTsIndex);
                        if (timeStr != null) {
                            e.setTime(Long.parseLong(timeStr));
                        } else {
                            e.setTime(null);
                        }
                    }
                    int groupIndex = cursor.getColumnIndex("group_name");
                    if (groupIndex > -1) {
                        e.setGroup(cursor.getString(groupIndex));
                    }
                    int fullValueIndex = cursor.getColumnIndex("full_value");
                    if (fullValueIndex > -1) {
                        e.setFullValue(cursor.getDouble(fullValueIndex));
                    }
                    int currencyIndex = cursor.getColumnIndex("currency");
                    if (currencyIndex > -1) {
                        e.setCurrency(cursor.getString(currencyIndex));
                    }

                    expenses.add(e);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            logger.error(ex.getLocalizedMessage(), ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return expenses;

	}

	/**
	 * Returns an empty list, never null, when no expense belongs to the project.
	 */
	public List<Expense> findByProjectGuid(String projectGuid) {
        Uri uri = ProjectContract.Expense.CONTENT_URI;
        String where = "project_guid = ?";
        String[] whereArgs = {projectGuid};
        return query(uri, where, whereArgs, null);
	}

	/**
	 * An expense counts as unsynced when its server insert timestamp is missing or zero, or when
	 * it was edited locally; the filter has no placeholders, so no selection arguments are passed.
	 */
	public List<Expense> findUnsynced() {
        Uri uri = ProjectContract.Expense.CONTENT_URI;
		String where = "srv_ins_ts is null OR srv_ins_ts = 0" +
		        " OR edited = '1'";
        return query(uri, where, null, null);

	}
	
	/**
	 * Each row becomes a new Expense, and every column other than _id is set only when the cursor
	 * has it, since getColumnIndex returns -1 for a missing column. Any exception is logged and
	 * the rows mapped so far are returned, so callers may get a short list but never null.
	 */
	private List<Expense> query(Uri uri, String where, String[] selectionArgs, String sortOrder) {
		List<Expense> expenses = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, where, selectionArgs, sortOrder);
			if (cursor != null &&  cursor.moveToFirst()) {
				do {
					Expense e = new Expense();
					e.setId(cursor.getLong(cursor.getColumnIndex("_id")));
					int guidIntex = cursor.getColumnIndex("guid");
					if (guidIntex > -1) {
						e.setGuid(cursor.getString(guidIntex));
					}
					int projectGuidIndex = cursor.getColumnIndex("project_guid");
					if (projectGuidIndex > -1) {
						e.setProjectGuid(cursor.getString(projectGuidIndex));
					}
					int editedIndex = cursor.getColumnIndex("edited");
					if (editedIndex > -1) {
						// edited is stored as 1 or 0; null and 0 give false.
						e.setEdited(cursor.getInt(editedIndex) == 1);
					}
					int srvInsTsIndex = cursor.getColumnIndex("srv_ins_ts");
					if (srvInsTsIndex > -1) {
						e.setSrvInsTime(cursor.getLong(srvInsTsIndex));
					}
					int nameIndex = cursor.getColumnIndex("name");
					if (nameIndex > -1) {
						e.setName(cursor.getString(nameIndex));
					}
					int quantityIndex = cursor.getColumnIndex("quantity");
					if (quantityIndex > -1) {
						e.setQuantity(cursor.getDouble(quantityIndex));
					}
					int notesIndex = cursor.getColumnIndex("notes");
					if (notesIndex > -1) {
						e.setNotes(cursor.getString(notesIndex));
					}
					// The time may be stored under timeTs or time_ts, and both are checked; when
					// both exist, the value from time_ts wins. A non-numeric value makes
					// Long.parseLong throw, which ends the loop through the catch below.
					int timeTsIndex = cursor.getColumnIndex("timeTs");
					if (timeTsIndex > -1) {
						String timeStr = cursor.getString(timeTsIndex);
						if (timeStr != null) {
							e.setTime(Long.parseLong(timeStr));
						} else {
							e.setTime(null);
						}
					}
					timeTsIndex = cursor.getColumnIndex("time_ts");
					if (timeTsIndex > -1) {
						String timeStr = cursor.getString(timeTsIndex);
						if (timeStr != null) {
							e.setTime(Long.parseLong(timeStr));
						} else {
							e.setTime(null);
						}
					}
					int groupIndex = cursor.getColumnIndex("group_name");
					if (groupIndex > -1) {
						e.setGroup(cursor.getString(groupIndex));
					}
                    int fullValueIndex = cursor.getColumnIndex("full_value");
                    if (fullValueIndex > -1) {
                        e.setFullValue(cursor.getDouble(fullValueIndex));
                    }
                    int currencyIndex = cursor.getColumnIndex("currency");
                    if (currencyIndex > -1) {
                        e.setCurrency(cursor.getString(currencyIndex));
                    }

                    expenses.add(e);
				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage(), ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return expenses;
		
	}

	/**
	 * Builds the values for insert and update from every field except the id; the time is written
	 * to time_ts, the column query checks last.
	 */
	private ContentValues getValues(Expense entity) {
		ContentValues values = new ContentValues();
		values.put("guid", entity.getGuid());
		values.put("project_guid", entity.getProjectGuid());
		values.put("edited", entity.getEdited());
		values.put("srv_ins_ts", entity.getSrvInsTime());
		values.put("name", entity.getName());
		values.put("quantity", entity.getQuantity());
		values.put("notes", entity.getNotes());
		values.put("group_name", entity.getGroup());
		values.put("time_ts", entity.getTime());
        values.put("full_value", entity.getFullValue());
        values.put("currency", entity.getCurrency());
		return values;
	}
	
	/**
	 * Notifies SyncerAdmin before any rows go, then removes the expense rows and the payments for
	 * the guid. The result adds both counts, so one expense with three payments returns 4.
	 */
	public int delete(String guid) {
	    SyncerAdmin syncerAdmin = new SyncerAdmin(context);
	    syncerAdmin.deleteExpense(guid);

        String whereArgs = "guid = ?";
		String[] args = { guid };
        int expensesDeleted = context.getContentResolver().delete(ProjectContract.Expense.CONTENT_URI, whereArgs, args);

        PaymentDao paymentDao = new PaymentDao(context);
        int paymentsDeleted = paymentDao.deleteForExpense(guid);

        return expensesDeleted + paymentsDeleted;
	}
	
	/**
	 * Loads the project's expenses first because payments are deleted by expense guid, which only
	 * the expense rows hold. The returned total counts the deleted payments and the deleted
	 * expense rows together.
	 */
	public int deleteForProjectGuid(String projectGuid) {
        Uri uri = ProjectContract.Expense.CONTENT_URI;
        String where = "project_guid = ?";
        String[] whereArgs = {projectGuid};
        int deleted = 0;
        List<Expense> expenses = query(uri, where, whereArgs, null);
        PaymentDao paymentDao = new PaymentDao(context);
        if (expenses != null && !expenses.isEmpty()) {
            for (Expense expense : expenses) {
                deleted += paymentDao.deleteForExpense(expense.getGuid());
            }
        }
        String deleteWhereArgs = "project_guid = ?";
        String[] args = { projectGuid };
        int rowsDeleted = context.getContentResolver().delete(ProjectContract.Expense.CONTENT_URI, deleteWhereArgs, args);
        deleted += rowsDeleted;
        return deleted;
	}

}
