package solutions.lunalabs.projectcosts.fragments.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragment;

/**
 * Settings page for data sync. SettingsActivity accepts it; no data-sync preference exists yet.
 */
public class DataSyncPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
