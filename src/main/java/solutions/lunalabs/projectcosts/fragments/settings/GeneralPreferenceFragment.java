package solutions.lunalabs.projectcosts.fragments.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;

import solutions.lunalabs.projectcosts.R;
import solutions.lunalabs.projectcosts.SettingsActivity;
import solutions.lunalabs.projectcosts.UserInfo;
import solutions.lunalabs.projectcosts.VerifyKeyChangeDialog;

/**
 * Settings screen for the general preferences. Each bound preference shows its current value as
 * its summary, and the summary is refreshed on every change.
 */
public class GeneralPreferenceFragment extends PreferenceFragment {

    /**
     * This listener returns true, so the new value is stored, except for an "appuser" change that
     * opens the verify dialog: that dialog stores the new key on OK, and Cancel keeps the old one.
     */
    private Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;

                // findIndexOfValue returns -1 for a value that is not among the entry values. In
                // that case the summary is cleared instead of indexing out of range.
                int index = listPreference.findIndexOfValue(stringValue);

                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null
                );

            } else if ("appuser".equals(preference.getKey())
                    && !stringValue.equals(UserInfo.getInstance().appuser)) { // only allow to change user id if different
                // The tag lookup keeps a second verify dialog from stacking on one that is already
                // open.
                if (getChildFragmentManager().findFragmentByTag("VERIFY") == null) {
                    VerifyKeyChangeDialog fragment = new VerifyKeyChangeDialog();
                    Bundle args = new Bundle();
                    args.putString("key", preference.getKey());
                    args.putString("value", stringValue);
                    fragment.setArguments(args);
                    fragment.show(getChildFragmentManager(), "VERIFY");
                }
                return false;
            } else {
                // Other preferences show the raw string, so boolean ones show "true" or "false".
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.pref_general);
        setHasOptionsMenu(true);

        // The bind fires the listener at once. If the stored "appuser" differs from UserInfo's
        // appuser, the verify dialog opens as soon as the screen is created.
        bindPreferenceSummaryToValue(findPreference("appuser"));
        bindPreferenceSummaryToValue(findPreference("default_currency"));

        // A missing boolean is read as true here, while missing strings are read as "".
        bindBooleanPreferenceSummaryToValue(findPreference("adsEnabled2"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up navigation starts a new SettingsActivity rather than returning to an earlier one.
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private void bindBooleanPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(
                        preference.getContext()).getBoolean(preference.getKey(), true));
    }

    private void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(
                        preference.getContext()).getString(preference.getKey(), ""));
    }
}
