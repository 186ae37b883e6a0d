/*
 * Stores expense groups through the content resolver at the expense group content URI, mapping
 * name, notes and project_id to and from ExpenseGroup objects. update inserts a group that has no
 * id or rewrites the row with its id. updateAllProjects works on groups by name across projects:
 * with no id it saves one copy per project id from ProjectDao, and with an id it renames every
 * group that has the old name. All reads go through the private query method, which logs failures
 * and returns the rows it mapped.
 */
package solutions.lunalabs.projectcosts.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import solutions.lunalabs.projectcosts.model.ExpenseGroup;

public class ExpenseGroupDao {

    private static Logger logger = LoggerFactory.getLogger(ExpenseGroupDao.class);

	private Context context;

    public ExpenseGroupDao(Context context) {
		this.context = context;
	}
	
	/**
	 * Inserts a row and writes the id parsed from the returned URI back into the entity.
	 */
	public void save(ExpenseGroup entity) {
		ContentValues values = getValues(entity);
        Uri uri = context.getContentResolver().insert(ProjectContract.ExpenseGroup.CONTENT_URI, values);
        long newId = ContentUris.parseId(uri);
        entity.setId(newId);
    }

	/**
	 * With no id, the entity itself is not saved and gets no id; instead a fresh copy is saved for
	 * each project, so projects 1, 2 and 3 give three rows with the same name and notes. With an
	 * id, project_id is left unchanged on every row touched.
	 */
	public void updateAllProjects(ExpenseGroup entity) {
		if (entity == null) return;
		if (entity.getId() == null) {
            ProjectDao projectDao = new ProjectDao(context);
            long[] ids = projectDao.findAllIds();
            if (ids != null) {
                for (long projectID : ids) {
                    ExpenseGroup eg = new ExpenseGroup();
                    eg.setName(entity.getName());
                    eg.setNotes(entity.getNotes());
                    eg.setProjectId(projectID);
                    save(eg);
                }
            }
        } else {
		    // The current name must be read before the update because rows are matched by that
		    // name, not by id, so groups named alike in every project are renamed together.
		    String oldName = findById(entity.getId()).getName();

    		ContentValues values = new ContentValues();
            values.put("name", entity.getName());
            values.put("notes", entity.getNotes());
            String name = "" + oldName;
            String where = "name = ?";
            String[] selectionArgs = {name};

            int rowsUpdated = context.getContentResolver().update(ProjectContract.ExpenseGroup.CONTENT_URI, values, where, selectionArgs);
            logger.trace("Number of updated expension group rows: {}", rowsUpdated);
        }
	}

	/**
	 * Inserts when the id is null; otherwise rewrites name, notes and project_id on the single row
	 * with that _id.
	 */
	public void update(ExpenseGroup entity) {
		if (entity == null) return;
		if (entity.getId() == null) {
			logger.trace("Expension group has no ID so we will save new one");
			save(entity);
		} else {
		    ContentValues values = getValues(entity);
            String id = "" + entity.getId();
            String where = "_id = ?";
            String[] selectionArgs = {id};

            int rowsUpdated = context.getContentResolver().update(ProjectContract.ExpenseGroup.CONTENT_URI, values, where, selectionArgs);
            logger.trace("Number of updated expension group rows (should be one): {}", rowsUpdated);
        }
	}


    public List<ExpenseGroup> findAll() {
        Uri uri = ProjectContract.ExpenseGroup.CONTENT_URI;
        String sortOrder = "name";
        return query(uri, ProjectContract.ExpenseGroup.ALL_COLUMNS, null, null, sortOrder);
    }

    public List<ExpenseGroup> findAllForProject(long projectID) {
        Uri uri = ProjectContract.ExpenseGroup.CONTENT_URI;
        String where = "project_id = ?";
        String[] whereArgs = {"" + projectID};
        String sortOrder = "name";
        return query(uri, ProjectContract.ExpenseGroup.ALL_COLUMNS, where, whereArgs, sortOrder);
    }

    /**
     * Returns null unless exactly one row matches; the sort order makes no difference for a single
     * row.
     */
    public ExpenseGroup findById(long id) {
        Uri uri = ProjectContract.ExpenseGroup.CONTENT_URI;
        String where = "_id = ?";
        String[] whereArgs = {"" + id};
        String sortOrder = "name";
        List<ExpenseGroup> expenseGroups = query(uri, ProjectContract.ExpenseGroup.ALL_COLUMNS, where, whereArgs, sortOrder);
        if (expenseGroups.size() == 1) {
            return expenseGroups.get(0);
        }
        return null;
    }

    /**
     * Reads _id, name, notes and project_id from each row, and every caller here passes
     * ALL_COLUMNS as the projection. Any exception is logged and the rows mapped so far are
     * returned, so the result is never null.
     */
    private List<ExpenseGroup> query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ExpenseGroup> expenses = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ExpenseGroup e = new ExpenseGroup();
                    e.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    e.setName(cursor.getString(cursor.getColumnIndex("name")));
                    e.setNotes(cursor.getString(cursor.getColumnIndex("notes")));
                    e.setProjectId(cursor.getLong(cursor.getColumnIndex("project_id")));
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
	 * The id is never written, so update keeps the row's existing _id.
	 */
	private ContentValues getValues(ExpenseGroup entity) {
		ContentValues values = new ContentValues();
        values.put("name", entity.getName());
        values.put("notes", entity.getNotes());
        values.put("project_id", entity.getProjectId());
		return values;
	}

}
