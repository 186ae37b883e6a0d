/*
 * Confirms a key change: tapping OK runs a KeyChangeAsync task with a loader shown, then stores
 * the key and value from the fragment arguments as a preference, sets the value as the current app
 * user, recreates the hosting activity and starts a sync. The caller must pass arguments under KEY
 * and VALUE; without arguments OK does nothing. Cancel only dismisses.
 */
package solutions.lunalabs.projectcosts;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import solutions.lunalabs.projectcosts.database.sync.KeyChangeAsync;
import solutions.lunalabs.projectcosts.database.sync.SyncerAdmin;
import solutions.lunalabs.projectcosts.util.Handy;

public class VerifyKeyChangeDialog extends DialogFragment {
    public static final String TAG = "VerifyKeyDialog";
    /**
     * Argument names read back in onPostExecute: KEY names the preference to write and VALUE is
     * the new value, also used as the app user.
     */
    public static final String KEY = "key";
    public static final String VALUE = "value";

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_verify_key, container);
        view.findViewById(R.id.verify_key_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle data = getArguments();
                if (data != null) {
                    // executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run alongside
                    // other AsyncTasks instead of queuing behind them on the default serial
                    // executor.
                    new KeyChangeAsync(getActivity()) {

                        @Override
                        protected void onPreExecute() {
                            view.findViewById(R.id.verify_key_loader).setVisibility(View.VISIBLE);
                            super.onPreExecute();
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            view.findViewById(R.id.verify_key_loader).setVisibility(View.GONE);
                            String key = data.getString(KEY);
                            String value = data.getString(VALUE);
                            // The activity is looked up again after the background work because
                            // the fragment may have been detached in the meantime; if it is null
                            // nothing is saved and only a toast is shown.
                            final Activity currentActivity = VerifyKeyChangeDialog.this.getActivity();
                            if (currentActivity != null) {
                                Log.i("KeyChangedAsync", "onPostExecute: activity is: " + currentActivity);
                                Log.i("KeyChangedAsync", "onPostExecute: key for preferences: " + key);
                                // The preference and the UserInfo singleton get the new value
                                // before recreate is called, so both already hold it when the
                                // activity is rebuilt; the sync and the dismiss come after.
                                Handy.setPreferenceNow(currentActivity, key, value);
                                UserInfo userInfo = UserInfo.getInstance();
                                userInfo.appuser = value;
                                currentActivity.recreate();
                                SyncerAdmin syncerAdmin = new SyncerAdmin(VerifyKeyChangeDialog.this.getActivity());
                                syncerAdmin.performSync();
                                VerifyKeyChangeDialog.this.dismiss();
                            } else
                                try {
                                    Toast.makeText(view.getContext(), "Something went wrong with updating key, please try again.", Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                }
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        view.findViewById(R.id.verify_key_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
