/*
 * A ContentProvider that maps four URIs under ProjectContract.AUTHORITY (Project, Expense,
 * ExpenseGroup and Payment) to the tables project, expense, expense_group and payment in the
 * database that ProjectDBAdapter opens. Each operation matches the URI, picks the table and runs
 * the SQLite call with the caller's selection and arguments as given. It then calls notifyChange
 * on the URI, so cursors that query registered on it are told to refresh. Unknown URIs throw in
 * query, getType and insert, but in delete and update they return 0.
 */
package solutions.lunalabs.projectcosts.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class ProjectProvider extends ContentProvider {

    /**
     * Match codes that uriMatcher returns for the four registered paths.
     */
    private static final int PROJECT = 1;
    private static final int EXPENSE = 2;
    private static final int EXPENSE_GROUP = 3;
    private static final int PAYMENT = 4;
    private static final UriMatcher uriMatcher;

    static {
        // Only the bare paths are registered, so a URI with an appended id such as Project/7
        // matches nothing.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ProjectContract.AUTHORITY, "Project", PROJECT);
        uriMatcher.addURI(ProjectContract.AUTHORITY, "Expense", EXPENSE);
        uriMatcher.addURI(ProjectContract.AUTHORITY, "ExpenseGroup", EXPENSE_GROUP);
        uriMatcher.addURI(ProjectContract.AUTHORITY, "Payment", PAYMENT);
    }

    /**
     * Created in onCreate and used by every operation to get the database for the current context.
     */
    private ProjectDBAdapter projectDb;

    @Override
    public boolean onCreate() {
        projectDb = new ProjectDBAdapter(getContext());
        // Returning true tells Android the provider has loaded.
        return true;

    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case PROJECT:
                sqLiteQueryBuilder.setTables("project");
                break;
            case EXPENSE:
                sqLiteQueryBuilder.setTables("expense");
                break;
            case EXPENSE_GROUP:
                sqLiteQueryBuilder.setTables("expense_group");
                break;
            case PAYMENT:
                sqLiteQueryBuilder.setTables("payment");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // An empty sort string becomes null, so the query gets no ORDER BY clause.
        if (TextUtils.isEmpty(sortOrder)) {
            sortOrder = null;
        }
        // groupBy and having are always null, so only plain filtered reads are possible through
        // this provider.
        Cursor cursor = sqLiteQueryBuilder.query(projectDb.getDatabase(getContext()), projection,
                selection, selectionArgs, null, null, sortOrder);
        if (getContext() != null) {
            // Registers the cursor for change notices on this URI, which insert, update and delete
            // send.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;

    }

    @Override
    public String getType(Uri uri) {
        // Every registered URI is a collection, so each type is a vnd.android.cursor.dir type.
        switch (uriMatcher.match(uri)) {
            case PROJECT:
                return "vnd.android.cursor.dir/vnd.lunalabs.project";
            case EXPENSE:
                return "vnd.android.cursor.dir/vnd.lunalabs.expense";
            case EXPENSE_GROUP:
                return "vnd.android.cursor.dir/vnd.lunalabs.expensegroup";
            case PAYMENT:
                return "vnd.android.cursor.dir/vnd.lunalabs.payment";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table;
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case PROJECT:
                table = "project";
                break;
            case EXPENSE:
                table = "expense";
                break;
            case EXPENSE_GROUP:
                table = "expense_group";
                break;
            case PAYMENT:
                table = "payment";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The insert works on a copy, and a null map becomes an empty ContentValues.
        values = values != null ? new ContentValues(values) : new ContentValues();
        // insertOrThrow reports a failed insert by throwing SQLException rather than by returning
        // -1.
        long id = projectDb.getDatabase(getContext()).insertOrThrow(table, null, values);
        if (id > 0) {
            // The row id is appended to the collection URI, e.g. id 7 gives .../Project/7, which
            // ProjectDao.save parses back into the id.
            Uri lastUri = ContentUris.withAppendedId(uri, id);
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(lastUri, null);
            }
            return lastUri;
        }
        // Reached only when the returned row id is not positive.
        throw new SQLException("We should not get to this part of code, ever, period ... " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int deletedCount = 0;
        SQLiteDatabase sqLiteDatabase = projectDb.getDatabase(getContext());

        // An unmatched URI leaves deletedCount at 0.
        switch (uriMatcher.match(uri)) {
            case PROJECT:
                deletedCount = sqLiteDatabase.delete("project", selection, selectionArgs);
                break;
            case EXPENSE:
                deletedCount = sqLiteDatabase.delete("expense", selection, selectionArgs);
                break;
            case EXPENSE_GROUP:
                deletedCount = sqLiteDatabase.delete("expense_group", selection, selectionArgs);
                break;
            case PAYMENT:
                deletedCount = sqLiteDatabase.delete("payment", selection, selectionArgs);
                break;
            default:
                break;
        }

        // Observers are notified even when no row was deleted or the URI did not match.
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return deletedCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int updatedCount = 0;
        SQLiteDatabase sqLiteDatabase = projectDb.getDatabase(getContext());

        // As in delete, an unmatched URI returns 0 instead of throwing.
        switch (uriMatcher.match(uri)) {
            case PROJECT:
                updatedCount = sqLiteDatabase.update("project", values, selection, selectionArgs);
                break;
            case EXPENSE:
                updatedCount = sqLiteDatabase.update("expense", values, selection, selectionArgs);
                break;
            case EXPENSE_GROUP:
                updatedCount = sqLiteDatabase.update("expense_group", values, selection, selectionArgs);
                break;
            case PAYMENT:
                updatedCount = sqLiteDatabase.update("payment", values, selection, selectionArgs);
                break;
            default:
                break;
        }

        // The notice goes to the collection URI as given, with no row id appended.
        if (getContext() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return updatedCount;
    }
}
