/*
 * Starts a SyncerAdmin sync on a background thread, then polls isSyncing every 100 ms and returns
 * once the sync ends or about 10 seconds have passed, whichever comes first.
 */
package solutions.lunalabs.projectcosts.database.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.ref.WeakReference;

public class KeyChangeAsync extends AsyncTask<Void, Void, Void> {
    /**
     * A weak reference, so the task does not keep the context alive; if it has been collected,
     * get() passes null to SyncerAdmin.
     */
    private WeakReference<Context> contextRef;

    public KeyChangeAsync(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public static final String TAG = "KeyChangedAsync";
    @Override
    protected Void doInBackground(Void... voids) {
        SyncerAdmin syncer = new SyncerAdmin(contextRef.get());
        syncer.performSync();
        long start = System.currentTimeMillis();
        while(syncer.isSyncing()){
            Log.i(TAG, "onClick: sleeping ...");
            try {
                // An interrupt is only logged and the loop goes on polling.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Log.e(TAG, "onClick: ", e);
            }
            // After more than 10000 ms the task stops waiting, whether or not the sync has
            // finished.
            if(System.currentTimeMillis()-start>10000) break;
        }
        return null;
    }
}
