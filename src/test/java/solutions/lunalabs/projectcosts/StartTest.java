/*
 * Checks, under Robolectric, that launching the app from its launcher intent sets up the install
 * and shows saved projects. The launch stores an appuser key and a default currency in the default
 * shared preferences and registers exactly one account of the app's account type. Two projects
 * saved beforehand are listed with the later start time first.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.model.Project;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsStoresKeyAndListsProjectsNewestFirst() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ProjectDao dao = new ProjectDao(context);
        // The two start times, 1000 and 2000 ms, fix the expected order: "Newer" (2000) must be at
        // adapter position 0 and "Older" (1000) after it.
        dao.save(project("Older", 1000L));
        dao.save(project("Newer", 2000L));

        // A null intent here means the package declares no launcher activity, so the assertNotNull
        // below checks the manifest entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        OverviewActivity activity = (OverviewActivity) Robolectric.buildActivity(OverviewActivity.class, launch).setup().get();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        assertNotNull(pref.getString("appuser", null));
        assertNotNull(pref.getString("default_currency", null));
        assertEquals(1, AccountManager.get(activity).getAccountsByType(OverviewActivity.ACCOUNT_TYPE).length);

        RecyclerView list = activity.findViewById(R.id.overview_list);
        // A RecyclerView creates its view holders only once it is measured and laid out; without
        // these two calls findViewHolderForAdapterPosition(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.project_item_name);
        assertEquals("Newer", first.getText().toString());
    }

    /**
     * Builds an unsaved project with a random guid and zero expected cost; unlike Ui.project it
     * sets no notes or edited flag and leaves saving to the caller.
     */
    static Project project(String name, long startTs) {
        Project p = new Project();
        p.setName(name);
        p.setGuid(java.util.UUID.randomUUID().toString());
        p.setStartTs(startTs);
        p.setExpectedCost(0.0);
        return p;
    }
}
