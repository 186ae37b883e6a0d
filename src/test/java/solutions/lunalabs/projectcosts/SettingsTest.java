/*
 * Walks from the overview's settings button down to GeneralPreferenceFragment and checks what
 * preference changes do elsewhere in the app. A chosen default currency must be preselected in the
 * expense and payment dialogs. An appuser key change must be confirmed or cancelled in a VERIFY
 * dialog. Only the last test starts a SyncServer. It is kept in a field so that the @After hook
 * can stop it even when an assertion fails.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solutions.lunalabs.projectcosts.Ui.context;
import static solutions.lunalabs.projectcosts.Ui.dialog;
import static solutions.lunalabs.projectcosts.Ui.idle;
import static solutions.lunalabs.projectcosts.Ui.idleUntil;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Currency;

import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.fragments.settings.GeneralPreferenceFragment;
import solutions.lunalabs.projectcosts.model.Project;
import solutions.lunalabs.projectcosts.util.Handy;
import solutions.lunalabs.syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SyncServer server;

    @After
    public void stopServer() {
        // The field stays null in the tests that start no server.
        if (server != null) Ui.stopServer(server);
    }

    /** Overview's settings button, then the General header, as a user taps them. */
    private static GeneralPreferenceFragment openGeneral() {
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class).setup().get();
        overview.findViewById(R.id.settings).performClick();
        // The settings activity is built from the intent the settings button recorded.
        SettingsActivity headers = Robolectric.buildActivity(SettingsActivity.class, shadowOf(overview).getNextStartedActivity()).setup().get();
        assertNotNull(headers.getSupportActionBar());
        ListView list = headers.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        // Exactly one header is expected, so item 0 is General.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        // Idling runs the fragment transaction started by the click before the fragment list is
        // searched.
        idle();
        for (Fragment fragment : headers.getFragmentManager().getFragments()) {
            if (fragment instanceof GeneralPreferenceFragment) return (GeneralPreferenceFragment) fragment;
        }
        throw new AssertionError("GeneralPreferenceFragment not shown");
    }

    /** What the preference's own dialog does with what the user typed or chose. */
    private static void choose(androidx.preference.Preference preference, String value) {
        // callChangeListener lets the fragment's listener veto the value, and the value is stored
        // only when the listener returns true. Any preference that is not a ListPreference is
        // treated as an EditTextPreference.
        if (preference.callChangeListener(value)) {
            if (preference instanceof ListPreference) ((ListPreference) preference).setValue(value);
            else ((EditTextPreference) preference).setText(value);
        }
        idle();
    }

    private static View verifyDialog(GeneralPreferenceFragment fragment) {
        // A key change puts up a DialogFragment tagged VERIFY in the fragment's child manager; its
        // view holds the ok and cancel buttons.
        return ((DialogFragment) fragment.getChildFragmentManager().findFragmentByTag("VERIFY")).getView();
    }

    @Test
    public void defaultCurrencyChosenInSettingsStartsNewExpensesAndPayments() {
        GeneralPreferenceFragment general = openGeneral();
        assertNotNull(general.findPreference("appuser"));
        // The General screen is expected to hold the appuser preference and a switch keyed
        // adsEnabled2.
        assertTrue(general.findPreference("adsEnabled2") instanceof SwitchPreference);
        ListPreference currency = general.findPreference("default_currency");
        choose(currency, "JPY");
        // The list preference's summary shows the chosen currency code.
        assertEquals("JPY", currency.getSummary().toString());

        Project project = Ui.project("House", 1_700_000_000_000L);
        ProjectActivity projectScreen = ProjectScreenTest.open(project);
        projectScreen.findViewById(R.id.act_project_add_expense).performClick();
        Spinner expenseCurrency = dialog(projectScreen, "AddExpense").findViewById(R.id.edit_expense_choose_currency);
        // The currency spinner holds java.util.Currency items and must start on the chosen
        // default.
        assertEquals("JPY", ((Currency) expenseCurrency.getSelectedItem()).getCurrencyCode());

        // The expense gives the project screen a row to tap on the way to the payments screen.
        Ui.expense(project, "Bricks", 10);
        PaymentsActivity payments = PaymentsTest.openFromProjectScreen(project);
        payments.findViewById(R.id.act_payments_add_payment).performClick();
        Spinner paymentCurrency = dialog(payments, "AddPayment").findViewById(R.id.edit_payment_choose_currency);
        assertEquals("JPY", ((Currency) paymentCurrency.getSelectedItem()).getCurrencyCode());
    }

    @Test
    public void cancellingKeyChangeKeepsTheKey() {
        GeneralPreferenceFragment general = openGeneral();
        // The key in effect before the change, to compare against after cancelling.
        String key = Handy.getPreference(context(), "appuser");
        choose(general.findPreference("appuser"), "someone-else");
        verifyDialog(general).findViewById(R.id.verify_key_cancel).performClick();
        idle();

        assertEquals(key, Handy.getPreference(context(), "appuser"));
        // After a cancel, neither the stored preference nor the UserInfo singleton may change.
        assertEquals(key, UserInfo.getInstance().appuser);
    }

    @Test
    public void confirmedKeyChangeSyncsStoresKeyAndDownloadsItsProjects() throws Exception {
        server = Ui.startServer();
        // The server already holds a project stored under the key shared-key, which the local user
        // will switch to.
        server.store("projects", SyncTest.row("guid", "theirs", "appuser", "shared-key", "name", "Their house", "startTs", 1_700_000_000_000L));
        GeneralPreferenceFragment general = openGeneral();
        // This project is created locally before the switch, so it only reaches the server if the
        // key change also uploads.
        Project mine = Ui.project("Mine", 1_600_000_000_000L);
        choose(general.findPreference("appuser"), "shared-key");
        verifyDialog(general).findViewById(R.id.verify_key_ok).performClick();

        // The download runs while the looper is idled, so idleUntil keeps idling until the project
        // from the server is found; the assertion needs it to report that the project arrived.
        assertTrue(idleUntil(() -> new ProjectDao(context()).findByGuid("theirs") != null));
        assertEquals("shared-key", Handy.getPreference(context(), "appuser"));
        assertEquals("shared-key", UserInfo.getInstance().appuser);
        // The local project is on the server under its own guid, so the switch synced in both
        // directions.
        assertEquals("Mine", server.project(mine.getGuid()).get("name"));
    }
}
