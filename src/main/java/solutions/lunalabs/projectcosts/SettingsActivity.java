/*
 * Preference screen built from header resources, shown in two panes on extra-large screens, with
 * an up arrow in the action bar. isValidFragment allows the headers to open only three fragment
 * classes. The static keys are preference and extra names for use by other classes.
 */
package solutions.lunalabs.projectcosts;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.preference.PreferenceFragmentCompat;

import java.util.List;

import solutions.lunalabs.projectcosts.fragments.settings.DataSyncPreferenceFragment;
import solutions.lunalabs.projectcosts.fragments.settings.GeneralPreferenceFragment;

public class SettingsActivity extends AppCompatPreferenceActivity {
    public static final String ADS_ENABLED = "adsEnabled2";
    public static final String CALLER = "caller";

    public static final String APP_USER = "appuser";
    public static final String CURRENCY = "default_currency";
    public static final String UPGRADE_TO_4 = "upgrade_to_4";

    /**
     * True when the screen size class is XLARGE or larger; the mask keeps only the size bits of
     * screenLayout.
     */
    private static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Any fragment name other than these three is rejected.
        return (PreferenceFragmentCompat.class.getName().equals(fragmentName))
                || (GeneralPreferenceFragment.class.getName().equals(fragmentName))
                || (DataSyncPreferenceFragment.class.getName().equals(fragmentName));
    }
}
