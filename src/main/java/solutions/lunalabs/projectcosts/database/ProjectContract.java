/*
 * Gathers the constants that content-resolver calls need: one authority, and for each of the four
 * entities its content URI, MIME types, table name and column names. The authority is read at
 * class load from a class in another package. Every CONTENT_URI is built on AUTHORITY_URI, so both
 * must be initialized first. PaymentDao builds its selections and projections from the Payment
 * constants.
 */
package solutions.lunalabs.projectcosts.database;

import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

/**
 * Constants for ContentProvider.
 */
public class ProjectContract {
	
	/**
	 * Authority read from the ProjectContentProviderAuthority class, or empty if it cannot be loaded.
	 */
	public static final String AUTHORITY = initAuthority();
	
    /**
     * Static fields initialize in textual order, so AUTHORITY must stay declared above this line
     * or the URI would be built from a null authority.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * Constants for Project entity
	 */
	public static final class Project implements ProjectColumns {
		/**
		 * The dir type describes a set of projects and the item type a single one, following
		 * Android's cursor MIME convention.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lunalabs.project";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lunalabs.project";
        /**
         * Resolves to the authority URI with Project appended; SEGMENT repeats that path, and
         * PERSISTENT_NAME matches the table name created in ProjectDBAdapter.
         */
        public static final Uri    CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "Project");
        
        public static final String PERSISTENT_NAME = "project";
        public static final String SEGMENT = "Project";
        
        /**
         * Projection naming every project column, including _ID inherited from BaseColumns.
         */
        public static String[] ALL_COLUMNS = {_ID, NAME, NOTES, START_TS, END_TS, STATUS, LAT, LON, EXPECTED_COST, GUID, EDITED, SRV_INS_TS};

        private Project() {
        }
	}
	
	/**
	 * Constants columns for Project entity
	 */
	protected interface ProjectColumns extends BaseColumns {
		
		public static final String NAME = "name";

		public static final String NOTES = "notes";
		
		public static final String EXPECTED_COST = "expected_cost";
		
		public static final String STATUS = "status";

		/**
		 * The start and end column names are in camel case, matching the project table definition.
		 */
		public static final String START_TS = "startTs";
		
		public static final String END_TS = "endTs";
		
		public static final String LAT = "lat";
		
		public static final String LON = "lon";
		
		public static final String GUID = "guid";
		
		public static final String EDITED = "edited";
		
		public static final String SRV_INS_TS = "srv_ins_ts";
	}
	
	public static final class ExpenseGroup implements ExpenseGroupColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lunalabs.expensegroup";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lunalabs.expensegroup";
        public static final Uri    CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "ExpenseGroup");
        
        public static final String PERSISTENT_NAME = "expense_group";
        public static final String SEGMENT = "ExpenseGroup";
        
        /**
         * Lists only the expense_group columns; PROJECT_ID holds the project _id, which the table
         * references with cascading delete.
         */
        public static String[] ALL_COLUMNS = {_ID, NAME, NOTES, PROJECT_ID};

        private ExpenseGroup() {
        }
	}
	
	protected interface ExpenseGroupColumns extends BaseColumns {
		
		public static final String NAME = "name";

		public static final String NOTES = "notes";

		public static final String PROJECT_ID = "project_id";
	}

	public static final class Expense implements ExpenseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lunalabs.expense";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lunalabs.expense";
        public static final Uri    CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "Expense");

        public static final String PERSISTENT_NAME = "expense";
        public static final String SEGMENT = "Expense";
        
        /**
         * Projection naming all twelve columns of the expense table.
         */
        public static String[] ALL_COLUMNS = {_ID, NAME, NOTES, FULL_VALUE, CURRENCY, TIME_TS, GUID, PROJECT_GUID, EDITED, SRV_INS_TS, GROUP, QUANTITY};
        
		private Expense() {
		}
	}
	
	protected interface ExpenseColumns extends BaseColumns {
		public static final String NAME = "name";
		
		public static final String NOTES = "notes";
		
		public static final String FULL_VALUE = "full_value";

		public static final String CURRENCY = "currency";

		public static final String TIME_TS = "time_ts";
		
		public static final String GUID = "guid";
		
		public static final String PROJECT_GUID = "project_guid";
		
		public static final String EDITED = "edited";
		
		public static final String SRV_INS_TS = "srv_ins_ts";
		
		/**
		 * The constant GROUP maps to the column group_name, not to a column called group.
		 */
		public static final String GROUP = "group_name";
		
		public static final String QUANTITY = "quantity";
	}
	
	public static final class Payment implements PaymentColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.lunalabs.payment";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.lunalabs.payment";
        public static final Uri    CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "Payment");

        public static final String PERSISTENT_NAME = "payment";
        public static final String SEGMENT = "Payment";
        
        /**
         * Matches the nine columns of the payment table and is the projection PaymentDao passes to
         * every query except findByExpenseId.
         */
        public static String[] ALL_COLUMNS = {_ID, CURRENCY, AMOUNT, TIME_TS, NOTES, GUID, EDITED, SRV_INS_TS, EXPENSE_GUID};
        
		private Payment() {
		}
	}
	
	protected interface PaymentColumns extends BaseColumns {
		
		public static final String CURRENCY = "currency";
		
		public static final String AMOUNT = "amount";
		
		public static final String NOTES = "notes";
		
		public static final String TIME_TS = "time_ts";

		public static final String GUID = "guid";
		
		public static final String EXPENSE_GUID = "expense_guid";
		
		public static final String EDITED = "edited";
		
		public static final String SRV_INS_TS = "srv_ins_ts";
	}
	
	/**
	 * We use reflection to obtain constant declared in library project.
	 */
	private static String initAuthority() {
		String authority = "";
		try {
			// The provider class is looked up by name at run time, so a missing class or field
			// raises an exception here instead of failing the build.
			Class<?> clazz = ProjectContract.class.getClassLoader().loadClass("solutions.lunalabs.provider.ProjectContentProviderAuthority");
			
			authority = clazz.getDeclaredField("CONTENT_AUTHORITY").get(null).toString(); //No object for us because these are constants
		} catch (Exception e) {
			// Any exception is logged and the empty default is returned, so the exception does not
			// escape the static initializer.
			Log.e(Project.class.getCanonicalName(), e.getLocalizedMessage(), e);
		}
		
		return authority;
	}
}
