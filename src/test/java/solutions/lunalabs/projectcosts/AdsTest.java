/*
 * Robolectric tests of the ad icon and the dialogs on the overview screen. Each test steers the
 * app through preferences read and written by Handy: rewardCount, adsEnabled2 and dailyVideoTs.
 * They check five things. The first tap explains ads. Each OK adds one reward. Hiding ads turns
 * them off and hides the icon. The daily reminder keeps a ten-hour gap. The tenth reward is
 * reported to a local SyncServer, after which the count goes back to zero.
 */
package solutions.lunalabs.projectcosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static solutions.lunalabs.projectcosts.Ui.click;
import static solutions.lunalabs.projectcosts.Ui.context;
import static solutions.lunalabs.projectcosts.Ui.dialog;
import static solutions.lunalabs.projectcosts.Ui.idle;
import static solutions.lunalabs.projectcosts.Ui.idleUntil;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import solutions.lunalabs.projectcosts.util.Handy;
import solutions.lunalabs.syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * setup() runs create, start and resume, so views exist and resume-time checks have already
     * run when this returns.
     */
    private static OverviewActivity start() {
        return Robolectric.buildActivity(OverviewActivity.class).setup().get();
    }

    /**
     * Reads the long preference rewardCount from the app context shared by all the tests.
     */
    private static long rewards() {
        return Handy.getLongPreference(context(), "rewardCount");
    }

    @Test
    public void firstTapExplainsThenWatchingCountsRewards() {
        OverviewActivity overview = start();
        View adIcon = overview.findViewById(R.id.overview_show_adMob);
        assertEquals(View.VISIBLE, adIcon.getVisibility());

        adIcon.performClick();
        // The first tap opens WhyAdsDialog. Confirming with OK counts the first reward.
        click(dialog(overview, "WhyAdsDialog"), R.id.why_commercials_ok);
        assertEquals(1, rewards());

        adIcon.performClick();
        // A second tap opens no dialog, so once the main looper is idle, no fragment with that tag
        // exists and the count becomes 2.
        idle();
        assertNull(overview.getSupportFragmentManager().findFragmentByTag("WhyAdsDialog"));
        assertEquals(2, rewards());
    }

    @Test
    public void hideTurnsAdsOffAndHidesTheIconUntilAdsAreEnabledAgain() {
        Handy.setPreference(context(), "adsEnabled2", true);
        // Stamping dailyVideoTs with the current time keeps the daily reminder from opening, since
        // the third test shows it stays away inside the ten-hour window.
        Handy.setPreference(context(), "dailyVideoTs", System.currentTimeMillis());
        ActivityController<OverviewActivity> controller = Robolectric.buildActivity(OverviewActivity.class).setup();
        View adIcon = controller.get().findViewById(R.id.overview_show_adMob);
        adIcon.performClick();
        click(dialog(controller.get(), "WhyAdsDialog"), R.id.why_commercials_disable);
        idle();

        assertFalse(Handy.getBooleanPreference(context(), "adsEnabled2"));
        assertEquals(0, rewards());
        // Disabling ads adds no reward and hides the icon on this screen.
        assertEquals(View.GONE, adIcon.getVisibility());
        // A fresh start also hides the icon.
        assertEquals(View.GONE, start().findViewById(R.id.overview_show_adMob).getVisibility());

        Handy.setPreference(context(), "adsEnabled2", true);
        // Pausing and resuming alone brings the icon back. The activity is not recreated, so
        // visibility is read again on resume.
        controller.pause().resume();
        assertEquals(View.VISIBLE, adIcon.getVisibility());
    }

    @Test
    public void dailyReminderShowsOnceIn10HoursAndPlaysTheAd() {
        Handy.setPreference(context(), "adsEnabled2", true);
        OverviewActivity overview = start();
        // With ads enabled and no dailyVideoTs stored, the reminder opens on the first start.
        View reminder = dialog(overview, "dailyAdsReminderDialog");
        click(reminder, R.id.daily_ads_ok);
        assertEquals(1, rewards());

        // A second start right after the OK shows no reminder.
        OverviewActivity again = start();
        idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dailyAdsReminderDialog"));
        // 11 × 3,600,000 ms is 39,600,000 ms, which is eleven hours. That is past the ten-hour
        // gap, so the next start shows the reminder again.
        Handy.setPreference(context(), "dailyVideoTs", System.currentTimeMillis() - 11 * 3600_000L);
        OverviewActivity later = start();
        idle();
        assertNotNull(later.getSupportFragmentManager().findFragmentByTag("dailyAdsReminderDialog"));
    }

    @Test
    public void tenthRewardIsReportedAndTheCountReset() throws Exception {
        SyncServer server = Ui.startServer();
        try {
            // Starting at 9 means the single OK below makes the tenth reward.
            Handy.setPreference(context(), "rewardCount", 9L);
            OverviewActivity overview = start();
            overview.findViewById(R.id.overview_show_adMob).performClick();
            click(dialog(overview, "WhyAdsDialog"), R.id.why_commercials_ok);

            // The report runs asynchronously. idleUntil keeps running the looper until the count
            // is back at 0, and returns false if it never gets there.
            assertTrue(idleUntil(() -> rewards() == 0));
            Map<String, Object> report = server.rewards().get(0);
            // The report carries the count of 10 and uses the stored appuser preference as the
            // appId.
            assertEquals(10, report.get("countOfAddedPoints"));
            assertEquals(Handy.getPreference(context(), "appuser"), report.get("appId"));
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running
            // for later tests.
            Ui.stopServer(server);
        }
    }
}
