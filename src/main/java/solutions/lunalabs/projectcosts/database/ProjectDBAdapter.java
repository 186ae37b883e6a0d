/*
 * Defines the SQLite schema for projects, expense groups, expenses and payments, and manages the
 * database file that holds it. ProjectDbHelper creates the tables on first open and brings older
 * files up to DB_VERSION one ALTER TABLE step at a time. The adapter opens the database lazily
 * through the helper, caches the handle and turns on foreign keys. exportDatabse copies the
 * database file to external storage.
 */
package solutions.lunalabs.projectcosts.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;

import solutions.lunalabs.projectcosts.util.Handy;

public class ProjectDBAdapter {

	public static final String TAG = "ProjectCosts.DB";

	public static final String PROJECT_DB_NAME = "project.sqlite";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, which then
	 * needs a matching step or the open fails.
	 */
	public static final int DB_VERSION = 5;

	protected static final String PROJECT_TABLE_CREATE = "CREATE TABLE project (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"guid TEXT, " +
			"edited INTEGER, " +
			"srv_ins_ts NUMERIC, " +
			"name TEXT, " +
			"notes TEXT, " +
			"status TEXT, " +
			"expected_cost NUMERIC, " +
			"lat NUMERIC, " +
			"lon NUMERIC, " +
			"startTs TEXT, " +
			"endTs TEXT" +
			");";
	
	/**
	 * The cascade deletes a project's groups along with the project, but only on connections where
	 * getDatabase has turned foreign keys on.
	 */
	protected static final String EXPENSE_GROUP_TABLE_CREATE = "CREATE TABLE expense_group (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"name TEXT, " +
			"notes TEXT, " +
			"project_id NUMERIC REFERENCES project (_id) ON DELETE CASCADE" +
			");";

	protected static final String EXPENSE_TABLE_CREATE = "CREATE TABLE expense (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"name TEXT, " + 
			"notes TEXT, " + 
			"full_value TEXT, " + 
			"currency TEXT, " + 
			"time_ts TEXT, " +
			"guid TEXT, " +
			"project_guid TEXT, " +
			"edited INTEGER, " +
			"srv_ins_ts NUMERIC, " +
			"quantity NUMERIC, " + //since DB_VERSION = 5
			"group_name TEXT" +
			");";
	

	/**
	 * Payments link to their expense only through the expense_guid text, with no foreign key, so
	 * the database itself does not remove the payments of a deleted expense.
	 */
	protected static final String PAYMENT_TABLE_CREATE = "CREATE TABLE payment (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
			"guid TEXT, " +
			"expense_guid TEXT, " +
			"edited INTEGER, " +
			"srv_ins_ts NUMERIC, " +
			"currency TEXT, " +
			"amount NUMERIC, " +
			"notes TEXT, " +
			"time_ts TEXT" +
			");";

	protected class ProjectDbHelper extends SQLiteOpenHelper {
		/**
		 * Held weakly so the helper does not keep the context alive; onUpgrade uses it only for
		 * the preference write after the version 4 step.
		 */
		private WeakReference<Context> contextRef;

		public ProjectDbHelper(Context context, String name, int version) {
			super(context, name, null, version);
			
			this.contextRef = new WeakReference<Context>(context);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Dropping first matters because onUpgrade also calls onCreate on an existing version
			// 1 file, whose old tables would otherwise make CREATE TABLE fail.
			dropAllTables(db);

			db.execSQL(PROJECT_TABLE_CREATE);
			db.execSQL(EXPENSE_GROUP_TABLE_CREATE);
			db.execSQL(EXPENSE_TABLE_CREATE);
			db.execSQL(PAYMENT_TABLE_CREATE);
		}

		private void dropAllTables(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS expense_group");
			db.execSQL("DROP TABLE IF EXISTS expense");
			db.execSQL("DROP TABLE IF EXISTS project");
			db.execSQL("DROP TABLE IF EXISTS payment");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
			//updating from version 1 is the same as creating a database:
			if (oldV < 2) {
				onCreate(db);
				// Fresh tables already have every column, so oldV jumps to DB_VERSION and the
				// ALTER steps below are skipped; running them would try to add columns that
				// already exist.
				oldV = DB_VERSION;
			}
			//later versions only add columns via ALTER TABLE:
			if(oldV == 2) {
				upgradeToVersion3(db);
				oldV ++;
			} 
			// The steps run in sequence, each raising oldV by one. Starting from 3, versions 4 and
			// then 5 are applied and oldV ends at 5, so no exception is thrown.
			if(oldV == 3) {
				upgradeToVersion4(db);
				oldV ++;
				
				//remember that the upgrade to version 4 was performed:
				Handy.setPreferenceNow(contextRef.get(), "upgrade_to_4", Boolean.TRUE.toString());
			}
			if(oldV == 4) {
				upgradeToVersion5(db);
				oldV ++;
			}
			// Any version still below DB_VERSION has no step here and fails the open instead of
			// running on an old schema.
			if(oldV < DB_VERSION) {
				throw new IllegalStateException("DATABASE UPDATE WAS NOT HANDLED!");
			}
		}

		private void upgradeToVersion3(SQLiteDatabase db) {
			db.execSQL(addColumnToTable("project", "expected_cost", "NUMERIC"));			
		}
		
		private void upgradeToVersion4(SQLiteDatabase db) {	
			db.execSQL(addColumnToTable("project", "guid", "TEXT"));
			
			db.execSQL(addColumnToTable("project", "edited", "INTEGER"));
			db.execSQL(addColumnToTable("project", "srv_ins_ts", "NUMERIC"));
			
			db.execSQL(addColumnToTable("expense", "guid", "TEXT"));
			db.execSQL(addColumnToTable("expense", "project_guid", "TEXT"));
			db.execSQL(addColumnToTable("expense", "edited", "INTEGER"));
			db.execSQL(addColumnToTable("expense", "srv_ins_ts", "NUMERIC"));
			db.execSQL(addColumnToTable("expense", "group_name", "TEXT"));
			
			db.execSQL(addColumnToTable("payment", "guid", "TEXT"));
			db.execSQL(addColumnToTable("payment", "edited", "INTEGER"));
			db.execSQL(addColumnToTable("payment", "srv_ins_ts", "NUMERIC"));
			db.execSQL(addColumnToTable("payment", "expense_guid", "TEXT"));
		}

		/**
		 * Table, column and type are concatenated unquoted, so they must be plain identifiers and
		 * type names like the literals passed here.
		 */
		private String addColumnToTable(String table, String column, String type) {
			return "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";";
		}
		
		private void upgradeToVersion5(SQLiteDatabase db) {	
			db.execSQL(addColumnToTable("expense", "quantity", "NUMERIC"));
		}
	}

	private ProjectDbHelper dbHelper;
	private SQLiteDatabase sqliteDb;

	public ProjectDBAdapter(Context context) {
		// Creating the helper does not open the file; that happens on the first getDatabase call.
		this.dbHelper = new ProjectDbHelper(context, PROJECT_DB_NAME, DB_VERSION);
	}

	public SQLiteDatabase getDatabase(Context ctx) throws SQLiteException {
		if (sqliteDb == null || !sqliteDb.isOpen()) {
			try {
				sqliteDb = dbHelper.getWritableDatabase();
				sqliteDb.execSQL("PRAGMA foreign_keys=ON;");
				sqliteDb.execSQL("PRAGMA encoding=utf16;");
			} catch (SQLiteException e) {
				Log.e(getClass().getCanonicalName(), e.getLocalizedMessage(), e);
				sqliteDb = dbHelper.getReadableDatabase();
			}
		}
		return sqliteDb;
	}

	/**
	 * The handle stays in the field after closing; the next getDatabase call sees it closed and
	 * opens a new one.
	 */
	public void close() {
		if (sqliteDb != null) {
			sqliteDb.close();
		}
	}

	/**
	 * Copies the database file byte for byte to the external storage root; with the prefix old_,
	 * the copy is named old_project.sqlitebackup.sqlite. Failures, including unwritable storage or
	 * a missing file, are only logged.
	 */
	public static void exportDatabse(Context context, String fileNamePrefix) {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if (sd.canWrite()) {
				String currentDBPath = "//data//" + context.getPackageName() + "//databases//" + ProjectDBAdapter.PROJECT_DB_NAME;
				String backupDBPath = fileNamePrefix + ProjectDBAdapter.PROJECT_DB_NAME + "backup.sqlite";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				if (currentDB.exists()) {
					try (FileChannel src = new FileInputStream(currentDB).getChannel();
						 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
						// Transfers src.size() bytes starting at position 0; try-with-resources
						// closes both channels afterwards, even if the transfer throws.
						dst.transferFrom(src, 0, src.size());
					}
				} else {
					Log.e(TAG, "exportDatabse: No database with this name!");
				}
			} else {
				Log.e(TAG, "exportDatabse: Cannot write to SD");
			}
		} catch (Exception e) {
			Log.e(TAG, "exportDatabse: ", e);
		}
	}
}
