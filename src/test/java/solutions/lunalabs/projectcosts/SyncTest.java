/*
 * Drives the app's synchronization end to end against an in-process SyncServer that is started
 * before and stopped after each test. Each test acts through screens, DAOs or the bound sync
 * adapter, then waits with syncDone until SyncerAdmin reports no sync running. Only then does it
 * compare the server's stored rows with the local ones and with the DAOs' unsynced queries. The
 * tests check that uploads carry this install's appuser and take back the server's srvInsTime
 * stamp, and that downloads take only this appuser's rows, and only once. They also cover deletes,
 * a share link and a server that is down for a while.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solutions.lunalabs.projectcosts.Ui.click;
import static solutions.lunalabs.projectcosts.Ui.context;
import static solutions.lunalabs.projectcosts.Ui.dialog;
import static solutions.lunalabs.projectcosts.Ui.idleUntil;
import static solutions.lunalabs.projectcosts.Ui.syncDone;
import static solutions.lunalabs.projectcosts.Ui.type;

import android.accounts.Account;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.database.sync.SyncService;
import solutions.lunalabs.projectcosts.database.sync.SyncerAdmin;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.Project;
import solutions.lunalabs.projectcosts.util.Handy;
import solutions.lunalabs.syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Reassigned in the offline test, so that stopServer in the after-method stops the server that
     * is running at the end.
     */
    private SyncServer server;

    @Before
    public void startServer() throws Exception {
        server = Ui.startServer();
    }

    @After
    public void stopServer() {
        Ui.stopServer(server);
    }

    private static OverviewActivity startOverview() {
        // setup() runs the activity through create, start and resume with no intent; several tests
        // use it only for what a launch does to the install.
        return Robolectric.buildActivity(OverviewActivity.class).setup().get();
    }

    private static String appuser() {
        // The key that a launch stores; server rows must carry it to count as this install's.
        return Handy.getPreference(context(), "appuser");
    }

    /** Starts a sync as the framework does: through the bound service, on its own thread. */
    private static void runSyncAdapter() throws Exception {
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // The binder calls below run as the system uid, as the framework's calls to a sync adapter
        // would.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // Binding with the sync adapter action gives the service's adapter binder; asInterface on
        // a local binder returns that object, so startSync takes the same path as a framework
        // sync.
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(service.onBind(new Intent("android.content.SyncAdapter")));
        SyncerAdmin admin = new SyncerAdmin(context());
        adapter.startSync(null, OverviewActivity.AUTHORITY, new Account(OverviewActivity.ACCOUNT, OverviewActivity.ACCOUNT_TYPE), new Bundle());
        // This first waits for the sync thread to report a sync as started; without it, syncDone
        // could see "not syncing" before the sync began and return at once.
        idleUntil(admin::isSyncing);
        assertTrue(syncDone());
    }

    /**
     * Pairs alternating arguments into a map, e.g. row("guid", "g", "name", "n") gives {guid=g,
     * name=n}; an odd count throws ArrayIndexOutOfBoundsException on the last key, and a later
     * duplicate key overwrites the earlier one.
     */
    static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return row;
    }

    @Test
    public void screenEditsReachTheServerWithThisInstallsKey() throws Exception {
        OverviewActivity overview = startOverview();
        overview.findViewById(R.id.overview_add_project).performClick();
        View dialog = dialog(overview, "EditProjectDialog");
        type(dialog, R.id.edit_project_name, "Synced");
        click(dialog, R.id.edit_project_ok);
        // Saving in the dialog starts an upload by itself; this waits for it to end before the
        // server is read.
        assertTrue(syncDone());
        Project project = new ProjectDao(overview).findAll().get(0);
        assertEquals(appuser(), server.project(project.getGuid()).get("appuser"));
        // The server stamps each stored row, and the local row must hold that same stamp; the map
        // holds it as an Object, hence the cast through Number.
        assertEquals(((Number) server.project(project.getGuid()).get("srvInsTime")).longValue(), (long) project.getSrvInsTime());
        // An empty unsynced list shows the uploaded row is no longer queued for upload.
        assertTrue(new ProjectDao(overview).findUnsynced().isEmpty());

        ProjectActivity projectScreen = ProjectScreenTest.open(project);
        projectScreen.findViewById(R.id.act_project_add_expense).performClick();
        dialog = dialog(projectScreen, "AddExpense");
        type(dialog, R.id.edit_expense_name, "Tiles");
        type(dialog, R.id.edit_expense_value, "80.00");
        click(dialog, R.id.edit_expense_group_ok);
        assertTrue(syncDone());
        Expense expense = new ExpenseDao(overview).findByProjectGuid(project.getGuid()).get(0);
        assertEquals("Tiles", server.expense(expense.getGuid()).get("name"));
        assertEquals(((Number) server.expense(expense.getGuid()).get("srvInsTime")).longValue(), (long) expense.getSrvInsTime());
        assertTrue(new ExpenseDao(overview).findUnsynced().isEmpty());

        ListView expenses = projectScreen.findViewById(R.id.act_project_exp_list);
        // Makes the ListView create its child views, so that getChildAt(0) exists to be clicked.
        shadowOf(expenses).populateItems();
        expenses.getChildAt(0).performClick();
        // Clicking an expense only records the intent for PaymentsActivity; the test builds that
        // activity from the recorded intent itself.
        PaymentsActivity payments = Robolectric.buildActivity(PaymentsActivity.class, shadowOf(projectScreen).getNextStartedActivity()).setup().get();
        payments.findViewById(R.id.act_payments_add_payment).performClick();
        dialog = dialog(payments, "AddPayment");
        type(dialog, R.id.edit_payment_value, "20.00");
        click(dialog, R.id.edit_payment_ok);
        assertTrue(syncDone());
        Payment payment = new PaymentDao(overview).findByExpenseGuid(expense.getGuid()).get(0);
        // The expenseGuid stored on the server ties the uploaded payment to the expense uploaded
        // before it.
        assertEquals(expense.getGuid(), server.payment(payment.getGuid()).get("expenseGuid"));
        assertTrue(new PaymentDao(overview).findUnsynced().isEmpty());
    }

    @Test
    public void editingASyncedProjectUpdatesItOnTheServer() throws Exception {
        // Ui.project saves the row marked edited, so the first performSync uploads it.
        Project project = Ui.project("Before", 1_700_000_000_000L);
        OverviewActivity overview = startOverview();
        new SyncerAdmin(context()).performSync();
        assertTrue(syncDone());
        long firstStamp = ((Number) server.project(project.getGuid()).get("srvInsTime")).longValue();

        View dialog = OverviewJobsTest.longPressFirstProject(overview);
        type(dialog, R.id.edit_project_name, "After");
        click(dialog, R.id.edit_project_ok);
        assertTrue(syncDone());

        assertEquals("After", server.project(project.getGuid()).get("name"));
        // Each store takes clock = max(clock + 1, now), so a second upload of the row gets a
        // strictly larger stamp, e.g. 1001 or more after 1000.
        assertTrue(((Number) server.project(project.getGuid()).get("srvInsTime")).longValue() > firstStamp);
        assertTrue(new ProjectDao(context()).findUnsynced().isEmpty());
    }

    @Test
    public void rowsSavedAsEditedReadBackAsEdited() {
        Project project = Ui.project("Edited", 1_700_000_000_000L);
        Expense expense = Ui.expense(project, "Edited", 10);
        Payment payment = Ui.payment(expense, 5);

        assertTrue(new ProjectDao(context()).findByGuid(project.getGuid()).getEdited());
        assertTrue(new ExpenseDao(context()).findByGuid(expense.getGuid()).getEdited());
        assertTrue(new PaymentDao(context()).findByGuid(payment.getGuid()).getEdited());
    }

    @Test
    public void syncAdapterDownloadsOtherInstallsRowsOnce() throws Exception {
        startOverview();
        // Waits for any sync the launch started, so that the rows stored below are fetched only by
        // the adapter run.
        assertTrue(syncDone());
        String projectGuid = UUID.randomUUID().toString();
        String expenseGuid = UUID.randomUUID().toString();
        server.store("projects", row("guid", projectGuid, "appuser", appuser(), "name", "Remote", "startTs", 1_700_000_000_000L, "expectedCost", 10.0));
        // Belongs to another appuser, so the server leaves it out of this install's list; the
        // expense and payment below belong to this appuser through their project and expense.
        server.store("projects", row("guid", "foreign", "appuser", "someone else", "name", "Foreign", "startTs", 1L));
        server.store("expenses", row("guid", expenseGuid, "projectGuid", projectGuid, "name", "Remote expense", "fullValue", 40.0, "currency", "EUR", "time", 1L));
        server.store("payments", row("guid", "pay-1", "expenseGuid", expenseGuid, "amount", 15.0, "currency", "EUR", "timeTs", 1L));

        runSyncAdapter();

        Project project = new ProjectDao(context()).findByGuid(projectGuid);
        assertEquals("Remote", project.getName());
        assertNull(new ProjectDao(context()).findByGuid("foreign"));
        assertEquals("Remote expense", new ExpenseDao(context()).findByGuid(expenseGuid).getName());
        assertEquals(15.0, new PaymentDao(context()).findByGuid("pay-1").getAmount(), 0);
        RecyclerView list = startOverview().findViewById(R.id.overview_list);
        // A newly built overview lists only the one downloaded project, not the foreign one.
        assertEquals(1, list.getAdapter().getItemCount());

        // A local change that is not marked edited stays if the rows are not downloaded again.
        project.setName("Renamed here");
        new ProjectDao(context()).update(project);
        runSyncAdapter();
        // Had the second run fetched the project again, its name would read "Remote" rather than
        // the local one.
        assertEquals("Renamed here", new ProjectDao(context()).findByGuid(projectGuid).getName());
    }

    @Test
    public void deletesReachTheServer() throws Exception {
        startOverview();
        Project project = Ui.project("Doomed", 1_700_000_000_000L);
        Expense expense = Ui.expense(project, "Gone", 10);
        // The payment hangs on a second expense, "Paid", so deleting "Gone" below leaves the
        // payment's expense in place.
        Payment payment = Ui.payment(Ui.expense(project, "Paid", 10), 5);
        new SyncerAdmin(context()).performSync();
        assertTrue(syncDone());
        assertNotNull(server.payment(payment.getGuid()));

        new PaymentDao(context()).delete(payment.getGuid());
        new ExpenseDao(context()).delete(expense.getGuid());
        // No performSync call is made here; the server rows are gone after the DAO deletes alone.
        assertTrue(syncDone());
        assertNull(server.payment(payment.getGuid()));
        assertNull(server.expense(expense.getGuid()));
        // The project stays on the server until it is deleted itself.
        assertNotNull(server.project(project.getGuid()));
        new ProjectDao(context()).delete(project.getGuid());
        assertTrue(syncDone());
        assertNull(server.project(project.getGuid()));
    }

    @Test
    public void shareLinkDownloadsTheProject() throws Exception {
        // Owned by "friend", not by this install's appuser, so it can reach this install only
        // through the link.
        server.store("projects", row("guid", "shared-guid", "appuser", "friend", "name", "Friend's house", "startTs", 1_700_000_000_000L));
        // The guid query parameter of the link names the project to fetch.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/projectcosts?guid=shared-guid"));
        OverviewActivity overview = Robolectric.buildActivity(OverviewActivity.class, link).setup().get();

        // The download finishes after setup returns, so the test polls for the row for up to 10 s.
        assertTrue(idleUntil(() -> new ProjectDao(context()).findByGuid("shared-guid") != null));
        assertEquals("Friend's house", new ProjectDao(context()).findByGuid("shared-guid").getName());
        assertEquals(1, ((RecyclerView) overview.findViewById(R.id.overview_list)).getAdapter().getItemCount());
    }

    @Test
    public void unreachableServerFailsQuietlyAndRowsGoUpLater() throws Exception {
        startOverview();
        // The server is stopped before the project is saved, so every upload attempt of it fails.
        server.stop();
        Project project = Ui.project("Offline", 1_700_000_000_000L);
        new SyncerAdmin(context()).performSync();
        // syncDone being true shows the failed sync ends instead of hanging, and the assert below
        // shows the row is still queued.
        assertTrue(syncDone());
        assertFalse(new ProjectDao(context()).findUnsynced().isEmpty());

        // A new, empty server on a new free port, with the host property pointed at it; assigning
        // the field lets the after-method stop this server.
        server = new SyncServer(0).start();
        System.setProperty("projectcosts.host", server.getUrl());
        // This run uploads the row left unsynced by the failed sync.
        runSyncAdapter();
        assertEquals("Offline", server.project(project.getGuid()).get("name"));
        assertTrue(new ProjectDao(context()).findUnsynced().isEmpty());
    }
}
