/*
 * Test helpers shared by the Robolectric tests: the application context, main-looper idling,
 * starting and stopping the in-process SyncServer, finding dialog views by fragment tag, typing
 * and clicking, and saving project, expense and payment rows marked edited through the DAOs.
 * idleUntil underlies every wait; it alternates sleeps, which let background threads run, with
 * main-looper idles, which deliver their results. startServer must run before a test and
 * stopServer after it, because stopServer puts back the host value that startServer saved.
 */
package solutions.lunalabs.projectcosts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.database.sync.SyncerAdmin;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.Project;
import solutions.lunalabs.syncserver.SyncServer;

/** What the tests do as a user does it, and the rows they start from. */
final class Ui {
    private Ui() {}

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, where Volley and AsyncTask deliver, until done holds (at most 10 s). */
    static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit; the condition is checked before each round, so
        // one that already holds returns at once without idling.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // The condition is checked once more after the last idle, so a result delivered in the
        // final round counts; false means it timed out.
        return done.getAsBoolean();
    }

    /** Starts the stubs/ server and points the app at it, as a fresh process with no request in flight. */
    private static String offlineHost;

    static SyncServer startServer() throws Exception {
        // Static fields keep their values from one test to the next in the same JVM, so the shared
        // request queue and SyncerAdmin's private syncCount are reset here, the latter through
        // reflection.
        OverviewActivity.requestQueue = null;
        Field count = SyncerAdmin.class.getDeclaredField("syncCount");
        count.setAccessible(true);
        count.setInt(null, 0);
        // Port 0 lets the system pick a free port; getUrl then reports the port that was chosen.
        SyncServer server = new SyncServer(0).start();
        // Saves the previous host value so that stopServer can put it back.
        offlineHost = System.getProperty("projectcosts.host");
        System.setProperty("projectcosts.host", server.getUrl());
        return server;
    }

    static void stopServer(SyncServer server) {
        server.stop();
        System.setProperty("projectcosts.host", offlineHost);
    }

    static boolean syncDone() throws InterruptedException {
        // A new SyncerAdmin is built for each check; the result is false if a sync is still
        // reported after 10 s.
        return idleUntil(() -> !new SyncerAdmin(context()).isSyncing());
    }

    static View dialog(FragmentActivity activity, String tag) {
        // Idles first so that a dialog shown by the preceding click is added to the fragment
        // manager; an unknown tag yields a null fragment and a NullPointerException.
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the work the click posted to the main looper before the test reads any results.
        idle();
    }

    static Project project(String name, long startTs) {
        Project p = new Project();
        p.setName(name);
        p.setNotes(name + " notes");
        p.setGuid(UUID.randomUUID().toString());
        p.setStartTs(startTs);
        p.setExpectedCost(500.0);
        // Marked edited, so the next sync uploads the row; the random guid keeps rows apart across
        // calls.
        p.setEdited(true);
        new ProjectDao(context()).save(p);
        return p;
    }

    static Expense expense(Project project, String name, double value) {
        Expense e = new Expense();
        e.setName(name);
        e.setGuid(UUID.randomUUID().toString());
        e.setProjectGuid(project.getGuid());
        e.setGroup("Wood");
        e.setNotes(name + " notes");
        e.setQuantity(2.0);
        // Uses the current wall-clock time, unlike projects, whose start time the caller chooses.
        e.setTime(System.currentTimeMillis());
        e.setFullValue(value);
        e.setCurrency("EUR");
        e.setEdited(true);
        new ExpenseDao(context()).save(e);
        return e;
    }

    static Payment payment(Expense expense, double amount) {
        Payment p = new Payment();
        p.setGuid(UUID.randomUUID().toString());
        p.setExpenseGuid(expense.getGuid());
        p.setAmount(amount);
        p.setCurrency("EUR");
        p.setNotes("paid");
        p.setTimeTs(System.currentTimeMillis());
        p.setEdited(true);
        new PaymentDao(context()).save(p);
        return p;
    }
}
