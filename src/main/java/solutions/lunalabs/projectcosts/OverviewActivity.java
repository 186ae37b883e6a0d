/*
 * Shows every project from the content provider in a list, newest start time first, and opens a
 * project on tap or the edit dialog on a long tap or the add button. onCreate prepares shared
 * state before anything else runs: the persisted app-user id, a default currency, a one-time
 * database migration, the sync account, and the first rewarded-video load. onResume reloads the
 * list cursor, asks for an expedited server sync and refreshes the ad icon, and onPause gives the
 * cursor back. The ad callbacks all share the shouldLoadVideo flag, which lets loadRewardedVideoAd
 * send only one load request at a time. Rewards are counted in preferences and reported to the
 * server once ten or more have built up.
 */
package solutions.lunalabs.projectcosts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import solutions.lunalabs.projectcosts.adapters.ProjectsAdapter;
import solutions.lunalabs.projectcosts.database.ExpenseDao;
import solutions.lunalabs.projectcosts.database.PaymentDao;
import solutions.lunalabs.projectcosts.database.ProjectContract;
import solutions.lunalabs.projectcosts.database.ProjectDBAdapter;
import solutions.lunalabs.projectcosts.database.ProjectDao;
import solutions.lunalabs.projectcosts.database.sync.ProjectCostsRequestHandler;
import solutions.lunalabs.projectcosts.database.sync.RewardSync;
import solutions.lunalabs.projectcosts.database.sync.SyncerAdmin;
import solutions.lunalabs.projectcosts.model.Expense;
import solutions.lunalabs.projectcosts.model.Payment;
import solutions.lunalabs.projectcosts.model.Project;
import solutions.lunalabs.projectcosts.model.RewardRequest;
import solutions.lunalabs.projectcosts.model.RewardResponse;
import solutions.lunalabs.projectcosts.util.Handy;

/**
 * The overview activity lists all projects.
 */
public class OverviewActivity extends AbstractProjectActivity implements RewardedVideoAdListener {
    public static final String AUTHORITY = "solutions.lunalabs.projectcosts.ProjEnvironProvider";
    public static final String ACCOUNT = "ProjectCosts";
    public static final String TAG = "ProjCosts.OvervAct";
    public static final String ACCOUNT_TYPE = "solutions.lunalabs.projectcosts.auth";
    /**
     * Static, and set only by createSyncAccount in onCreate; syncWithServer reads it, so it relies
     * on onCreate having run first.
     */
    private static Account mAccount;

    /**
     * Static and created only once, when onCreate finds it null, so later instances of this
     * activity reuse the same queue.
     */
    public static RequestQueue requestQueue;

    private RecyclerView mRecyclerView;
    private ProjectsAdapter mAdapter;

    private RecyclerView.LayoutManager mLayoutManager;
    private FloatingActionButton addProject;

    /**
     * Survives recreation through onSaveInstanceState and onRestoreInstanceState; when true,
     * onRewarded clears it and opens the new-project dialog.
     */
    private boolean startANewProject;

    private RewardedVideoAd mRewardedVideoAd;
    private ImageView showAdMob;
    /**
     * Counts load failures in a row; onRewardedVideoAdFailedToLoad retries while it stays below 5
     * and resets it to 0 on the fifth failure.
     */
    private int adFailCount = 0;
    /**
     * Gate for loadRewardedVideoAd: a load is sent only while this is true, and the method clears
     * it before sending, so repeated calls from onResume or callbacks don't stack requests. The ad
     * callbacks set it back to true once the load or show has progressed.
     */
    private boolean shouldLoadVideo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overview);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Create volley request queue instance
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        // The listener is registered before loadRewardedVideoAd runs at the end of onCreate, so
        // load results from the first request reach this activity.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);

        mRecyclerView = findViewById(R.id.overview_list);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new ProjectsAdapter(this, null);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(new ProjectsAdapter.ProjectClickListener() {
            @Override
            public void onClick(Long projectId, String guid) {
                Intent intent = new Intent(getApplicationContext(), ProjectActivity.class);
                intent.putExtra("CurrentProjectId", projectId);
                intent.putExtra("CurrentProjectGuid", guid);
                startActivity(intent);
            }
        });
        mAdapter.setLongClickListener(new ProjectsAdapter.ProjectLongClickListener() {
            @Override
            public void onClick(Long projectId, String guid) {
                openEditProjectDialog(projectId);
            }
        });

        showAdMob = findViewById(R.id.overview_show_adMob);
        // Hidden until updateAdIcon finds a loaded ad and ads turned on.
        showAdMob.setVisibility(View.GONE);
        showAdMob.setOnClickListener(view -> showAdMobClick());

        addProject = findViewById(R.id.overview_add_project);
        addProject.setOnClickListener(view -> openEditProjectDialog(null));


        findViewById(R.id.settings).setOnClickListener(view -> startActivity(new Intent(getApplicationContext(), SettingsActivity.class)));

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The app-user id is generated once and persisted; later launches read it back. Either way
        // it goes into UserInfo before createSyncAccount and onRewarded read it.
        if (!pref.contains("appuser")) {
            String val = UUID.randomUUID().toString();
            pref.edit().putString("appuser", val).apply();
            UserInfo.getInstance().appuser = val;
        } else {
            UserInfo.getInstance().appuser = Handy.getPreference(this, "appuser");
        }

        if (!pref.contains("default_currency")) {
            try {
                // Currency.getInstance throws for a locale it can't map to a currency, such as a
                // language-only locale; the catch then falls back to en-US, which gives USD.
                String currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
                pref.edit().putString("default_currency", currencyCode).apply();
            }
            catch (Exception e) {
                Log.e(TAG, "onCreate: " + e.getLocalizedMessage(), e);
                String currencyCode = Currency.getInstance(Locale.forLanguageTag("en-US")).getCurrencyCode();
                pref.edit().putString("default_currency", currencyCode).apply();
            }
        }

        // The migration runs before the account is created, and the account only after appuser is
        // set, because createSyncAccount puts appuser in the account bundle.
        checkDbUpdateTo4();
        mAccount = createSyncAccount(this);
        loadRewardedVideoAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String projectGuid = null;

        Intent intent = getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            // Clearing the intent means a deep link is handled only once; a later onStart, for
            // example after returning from another screen, won't download the project again.
            setIntent(null);

            if (uri != null) {
                // The project to fetch comes from the link's guid query parameter; when the link
                // has none, projectGuid stays null and the ad reminder below still runs.
                projectGuid = uri.getQueryParameter("guid");
                SyncerAdmin admin = new SyncerAdmin(this);
                admin.downloadProject(projectGuid, new SyncerAdmin.SyncListener() {
                    @Override
                    public void syncSuccess() {
                        // Requery the list so the downloaded project shows up.
                        loadData();
                    }

                    @Override
                    public void syncFail(Exception error) {}
                });
            }
        }

        if (projectGuid == null) {
            // only show daily ad reminder if valid project is not being opened
            showDilyReminderForAd();
        }
    }

    private void showAdMobClick() {
        // The explanation dialog keeps showing on each tap until the user picks ok or disable,
        // since both set showAdsDialog to false; a plain dismiss leaves it set.
        if (Handy.getBooleanPreference(this, "showAdsDialog", true)) {
            WhyAdsDialog dialog = new WhyAdsDialog();
            dialog.setListener(new WhyAdsDialog.WhyAdsListener() {
                @Override
                public void ok() {
                    showVideo();
                    Handy.setPreference(OverviewActivity.this, "showAdsDialog", false);
                }

                @Override
                public void disableAdsIcon() {
                    Handy.setPreference(OverviewActivity.this, "adsEnabled2", false);
                    Handy.setPreference(OverviewActivity.this, "showAdsDialog", false);
                    // Disabling hides the icon at once through updateAdIcon.
                    updateAdIcon();
                    loadRewardedVideoAd();
                }

                @Override
                public void dismissed() {}
            });
            dialog.show(getSupportFragmentManager(), "WhyAdsDialog");
        }
        else {
            showVideo();
        }
    }

    private void showDilyReminderForAd() {
        // The reminder appears at most once per 10 hours and only while adsEnabled2 is true. The
        // timestamp is written before the dialog is shown, so a dismissed reminder still counts.
        // Example: if the last reminder was at 08:00, opening at 17:59 shows nothing and opening
        // at 18:01 shows it.
        if (Handy.getBooleanPreference(this, "adsEnabled2")) {
            long lastReminder = Handy.getLongPreference(this, "dailyVideoTs");

            if (System.currentTimeMillis() - lastReminder > DateUtils.HOUR_IN_MILLIS * 10) {
                Handy.setPreference(this, "dailyVideoTs", System.currentTimeMillis());
                DailyAdsReminderDialog dialog = new DailyAdsReminderDialog();
                dialog.setListener(new DailyAdsReminderDialog.DecisionListener() {
                    @Override
                    public void ok() {
                        showVideo();
                    }

                    @Override
                    public void buyPro() {
                    }

                    @Override
                    public void dismissed() {}
                });
                dialog.show(getSupportFragmentManager(), "dailyAdsReminderDialog");
            }
        }
    }

    private void showVideo() {
        // When no ad has finished loading yet, the user gets a toast instead of a video.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
        else {
            Toast.makeText(OverviewActivity.this, "Video is not yet loaded! Try again soon.", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadRewardedVideoAd() {
        String adId = getString(R.string.reward_video_id);
        if (shouldLoadVideo) {
            // The flag is cleared before the request so any calls made while it is pending do
            // nothing.
            shouldLoadVideo = false;
            mRewardedVideoAd.loadAd(adId, new AdRequest.Builder().build());
        }
    }

    /**
     * A null id opens the dialog for a new project with no arguments; otherwise the id goes in
     * under ProjectId for editing.
     */
    private void openEditProjectDialog(Long projectId) {
        EditProjectDialog dialog = new EditProjectDialog();

        if (projectId != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("ProjectId", projectId);
            dialog.setArguments(bundle);
        }

        dialog.setCallback(new EditProjectDialog.NewProjectCreatedCallback() {
            @Override
            public void addedProject(Long projectId) {
                // After a save, the project changes are pushed to the server and the list is
                // replaced with a fresh query.
                SyncerAdmin admin = new SyncerAdmin(OverviewActivity.this);
                admin.syncProjects();
                mAdapter.swapCursor(getProjectsCursor());
            }

            @Override
            public void share(String projectGuid) {
            }
        });

        dialog.show(getSupportFragmentManager(), "EditProjectDialog");
    }

    /*
        Activity lifecycle methods
     */
    @Override
    protected void onResume() {
        // The ad object is resumed before the list reloads and the ad icon is checked.
        mRewardedVideoAd.resume(this);
        super.onResume();
        loadData();

        // Asks for a sync on every resume, using the account set up in onCreate.
        OverviewActivity.syncWithServer();

        updateAdIcon();
        // Loads only if no load is pending, as governed by shouldLoadVideo.
        loadRewardedVideoAd();
    }

    /**
     * The ad icon shows while an ad is loaded and ads are on. A missing adsEnabled2 counts as on,
     * as the settings screen shows it; Hide writes false.
     */
    private void updateAdIcon() {
        boolean adsEnabled = Handy.getBooleanPreference(this, "adsEnabled2", true);
        showAdMob.setVisibility(adsEnabled && mRewardedVideoAd.isLoaded() ? View.VISIBLE : View.GONE);
    }

    private Cursor getProjectsCursor() {
        Uri uri = ProjectContract.Project.CONTENT_URI;
        String[] columns = ProjectContract.Project.ALL_COLUMNS;
        // and then query the content resolver and pass the result to the cursor adapter
        return getContentResolver().query(uri, columns, null, null, "startTs DESC");
    }

    private void loadData() {
        if (mAdapter != null) {
            Cursor cursor = getProjectsCursor();

            mAdapter.swapCursor(cursor);
        }
    }

    private void unloadData() {
        if (mAdapter != null) {
            // onPause swaps in null so the adapter no longer holds the query result while the
            // activity is hidden; onResume queries again.
            mAdapter.swapCursor(null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The key check keeps the current value when the bundle was saved without this entry.
        if (savedInstanceState.containsKey("startANewProject")) {
            startANewProject = savedInstanceState.getBoolean("startANewProject");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("startANewProject", startANewProject);
    }

    @Override
    protected void onPause() {
        mRewardedVideoAd.pause(this);
        unloadData();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Upgrade guid and edited columns for existng projects that do not have this functionality yet.
     */
    @SuppressWarnings("deprecation")
    private void checkDbUpdateTo4()
    {
        PaymentDao payDao = new PaymentDao(this);
        //Ensure payment db exists:
        payDao.findById(-1L);
        // The migration body runs only when upgrade_to_4 holds the string "true". It writes
        // "false" with setPreferenceNow before doing any work, so it runs at most once even if a
        // later step throws.
        String upgraded = Handy.getPreference(OverviewActivity.this, "upgrade_to_4");

        if (Boolean.TRUE.toString().equals(upgraded)) {
            Handy.setPreferenceNow(OverviewActivity.this, "upgrade_to_4", Boolean.FALSE.toString());

            ExpenseDao expDao = new ExpenseDao(this);
            ProjectDao projDao = new ProjectDao(this);
            List<Project> projects = projDao.findAllWithoutGuid();

            // Guids are assigned top-down: the project first, then each expense copies the project
            // guid, then each payment copies its expense guid. Every row is marked edited, and the
            // project row is written last.
            for (Project p : projects) {
                p.setGuid(UUID.randomUUID().toString());
                p.setEdited(true);

                List<Expense> expenses = expDao.findByProjectId(p.getId());
                for (Expense e : expenses) {
                    e.setGuid(UUID.randomUUID().toString());
                    e.setProjectGuid(p.getGuid());
                    e.setEdited(true);
                    expDao.updateOld(e);

                    List<Payment> payments = payDao.findByExpenseId(e.getId());
                    for (Payment pay : payments) {
                        pay.setGuid(UUID.randomUUID().toString());
                        pay.setExpenseGuid(e.getGuid());
                        pay.setEdited(true);
                        payDao.update(pay);
                    }
                }

                projDao.update(p);
            }

            ProjectDBAdapter adapter = new ProjectDBAdapter(this);
            SQLiteDatabase db = adapter.getDatabase(this);

            // Removes a payment_temp left by an earlier run; the error raised when the table
            // doesn't exist is ignored.
            try {
                String sql = "DROP TABLE payment_temp;";
                db.execSQL(sql);
            }
            catch (Exception ignored) {}

            try {
                // Only these eight columns are carried over to the new payment table. Because _id
                // is not copied, rows get new ids from AUTOINCREMENT, and payments stay linked to
                // expenses through expense_guid. If any step fails, the later steps in this block
                // are skipped and the error is logged.
                String sql = "CREATE TABLE " + "payment_temp" + " (" + "guid" + ", " +
                        "expense_guid" + ", " + "edited" + ", " + "srv_ins_ts" + ", " +
                        "currency" + ", " + "amount" + ", " + "notes" + ", " + "time_ts" + ");";
                db.execSQL(sql);

                sql = "INSERT INTO " + "payment_temp" + " SELECT guid, expense_guid, edited, " +
                        "srv_ins_ts," + " currency," + " amount, notes, time_ts FROM payment;";
                db.execSQL(sql);

                sql = "DROP TABLE payment;";
                db.execSQL(sql);

                sql = "CREATE TABLE " + "payment" + " (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                        ", " + "guid TEXT, expense_guid TEXT" + ", " + "edited INTEGER" + ", " +
                        "srv_ins_ts NUMERIC" + ", " + "currency TEXT" + ", " + "amount NUMERIC" +
                        ", " + "notes TEXT" + ", " + "time_ts TEXT);";
                db.execSQL(sql);

                sql = "INSERT INTO payment (guid, expense_guid, edited," + " srv_ins_ts, currency" +
                        ", " + "amount, notes, time_ts)" + " SELECT guid, expense_guid, edited" +
                        ", " + "srv_ins_ts," + " currency, amount, notes" + ", " + "time_ts FROM " +
                        "payment_temp;";
                db.execSQL(sql);

                sql = "DROP TABLE payment_temp;";
                db.execSQL(sql);
            } catch (Exception e) {
                Log.e(TAG, "upgradeToVersion5: " + e.getLocalizedMessage(), e);
            }

            try {
                String sql = "DROP TABLE expense_temp;";
                db.execSQL(sql);
            }
            catch (Exception ignored) {}

            try {
                // The expense rebuild runs in one explicit transaction. It keeps _id, copies the
                // old timeTs column into time_ts, and replaces group_id with the group's name.
                db.execSQL("BEGIN TRANSACTION;");
                db.execSQL("ALTER TABLE expense " + "RENAME TO expense_org;");
                db.execSQL("CREATE TABLE expense (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        "name TEXT, notes TEXT, full_value TEXT, currency TEXT, time_ts TEXT, " +
                        "guid TEXT, project_guid TEXT, edited INTEGER, srv_ins_ts NUMERIC, " +
                        "quantity NUMERIC, group_name TEXT);");

                // The LEFT JOIN copies every expense; one whose group_id matches no row in
                // expense_group gets a null group name.
                db.execSQL("INSERT INTO expense (_id, guid, project_guid, edited, srv_ins_ts, " +
                        "name, notes, full_value, currency, time_ts, quantity, group_name) SELECT o._id, " +
                        "o.guid, " + "o.project_guid, o.edited, o.srv_ins_ts, o.name, o.notes, " +
                        "o.full_value, o.currency, o.timeTs, o.quantity, g.name " + "FROM expense_org o " +
                        "LEFT JOIN expense_group g ON o.group_id = g._id;");
                db.execSQL("DROP TABLE expense_org;");
                db.execSQL("COMMIT;");
            } catch (Exception e) {
                Log.e(TAG, "upgradeToVersion5: " + e.getLocalizedMessage(), e);
                // Undoes the rename, so the old expense table stays and later writes commit.
                try {
                    db.execSQL("ROLLBACK;");
                }
                catch (Exception ignored) {}
            }
        }
        else {
            // When the full migration is not due, only projects lacking a guid get one, on every
            // start; their expenses and payments are left as they are.
            ProjectDao projDao = new ProjectDao(this);
            List<Project> projects = projDao.findAllWithoutGuid();
            for (Project p : projects) {
                p.setGuid(UUID.randomUUID().toString());
                p.setEdited(true);
                projDao.update(p);
            }
        }
    }

    /**
     * addAccountExplicitly does not add a second account with the same name and type, but the
     * Account object is returned either way. So each call hands back the same name and type, with
     * appuser stored as account user data.
     */
    public static Account createSyncAccount(Context context) {
        // Create the dummy account
        Account newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);

        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Bundle bundle = new Bundle();
        bundle.putString("appuser", UserInfo.getInstance().appuser);

        accountManager.addAccountExplicitly(newAccount, null, bundle);
        return newAccount;
    }

    /**
     * Manual plus expedited extras request an immediate sync for the provider authority.
     * PaymentsActivity calls this as well, and it uses the static mAccount set here.
     */
    public static void syncWithServer() {
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(mAccount, AUTHORITY, extras);
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Opens the new-project dialog when a new project was waiting on the reward.
        if (startANewProject) {
            startANewProject = false;
            openEditProjectDialog(null);
        }

        shouldLoadVideo = true;
        // Example: a stored count of 9 becomes 10, which triggers a POST reporting 10 points. The
        // counter is reset to 0 only on a successful response, so after a failed request the next
        // reward reports 11.
        long rewardCount = Handy.getLongPreference(this, "rewardCount");
        rewardCount++;
        Handy.setPreference(this, "rewardCount", rewardCount);

        if (rewardCount >= 10) {
            RewardRequest req = new RewardRequest();
            req.setAppId(UserInfo.getInstance().appuser);
            req.setCountOfAddedPoints((int)rewardCount);
            new RewardSync(req, new ProjectCostsRequestHandler.RequestListener<RewardResponse>() {
                @Override
                public void requestErrorHandled(VolleyError error) {
                    Log.e(TAG, "requestErrorHandled: " + error.getLocalizedMessage(), error);
                }

                @Override
                public void success(RewardResponse result) {
                    if (result != null && result.isSuccess()) {
                        Handy.setPreference(OverviewActivity.this, "rewardCount", 0L);
                    }
                }
            }).issueRequest(Request.Method.POST, "");
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        shouldLoadVideo = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        shouldLoadVideo = true;
        // The shown ad is used up, so the icon is hidden until onRewardedVideoAdLoaded reports the
        // next one.
        showAdMob.setVisibility(View.GONE);
        // preload next video
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Failures 1 to 4 retry at once. The fifth resets the count and stops retrying, but the
        // flag stays true, so the next onResume or ad close starts a new load.
        shouldLoadVideo = true;
        adFailCount++;
        if (adFailCount < 5) {
            loadRewardedVideoAd();
        } else {
            // reset
            adFailCount = 0;
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // A finished load is what makes the icon appear, provided ads are on.
        updateAdIcon();
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // This and the other playback callbacks reopen the gate, so the next loadRewardedVideoAd
        // call can fetch a fresh ad.
        shouldLoadVideo = true;
    }

    @Override
    public void onRewardedVideoStarted() {
        shouldLoadVideo = true;
    }

    @Override
    public void onRewardedVideoCompleted() {
        shouldLoadVideo = true;
    }
}
