/*
 * Runs the app's sync on each call of the Android sync adapter framework. Each run restores the
 * app user from preferences and hands all work to a fresh SyncerAdmin, which downloads and uploads
 * projects, expenses and payments. The account, extras, authority, provider and SyncResult passed
 * to a run are not consulted.
 */
package solutions.lunalabs.projectcosts.database.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import solutions.lunalabs.projectcosts.UserInfo;
import solutions.lunalabs.projectcosts.util.Handy;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    private static String TAG = "ProjCostsSyncAdapter";

    public static final String LAST_SYNC = "lastSync";

    // Define a variable to contain a content resolver instance
    private ContentResolver contentResolver;

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        contentResolver = context.getContentResolver();
    }

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        contentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String authority,
                              ContentProviderClient provider, SyncResult result) {
        // The app user must be on the shared UserInfo before SyncerAdmin starts, because the
        // per-user last-sync preference keys, the list request paths and the uploaded projects all
        // read it there. Results arrive later through SyncerAdmin's listener callbacks, and the
        // SyncResult is never filled in.
        String appuser = Handy.getPreference(getContext(), "appuser");
        UserInfo.getInstance().appuser = appuser;
        SyncerAdmin syncerAdmin = new SyncerAdmin(getContext());
        syncerAdmin.performSync();
    }

}
