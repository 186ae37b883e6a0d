/*
 * Serves as a one-off Robolectric entry point that asserts nothing. start brings up a sync server
 * and publishes its address in a system property. It then builds the launcher activity and pumps
 * the main looper while background work runs. Finally it lays the window out at a fixed size to
 * print its texts and draw a bitmap. printTexts walks the view tree recursively.
 */
package solutions.lunalabs.projectcosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import solutions.lunalabs.syncserver.SyncServer;

/**
 * The README's start command: starts the stubs/ sync server, launches the manifest's launcher
 * activity as a user's tap would, prints the texts the first screen shows and saves a screenshot
 * to target/overview.png. Not part of the test run (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // A port of 0, used when no port property is given, lets the server pick a free port.
        SyncServer server = new SyncServer(Integer.getInteger("port", 0)).start();
        // The property is set before the activity is built, so it is already in place when the app
        // starts.
        System.setProperty("projectcosts.host", server.getUrl());
        System.out.println("Sync server: " + server.getUrl());
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, as the launcher would send it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(OverviewActivity.class, launch).setup().get();
        // Twenty rounds of 100 ms of looper time plus 50 ms of real sleep give work on other
        // threads about a second to finish and post results back to the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view has no size until it is measured; EXACTLY fixes it at 1080 by 1920 to
        // match the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen " + activity.getClass().getSimpleName() + " shows:");
        printTexts(root);
        try {
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/overview.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/overview.png");
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree; views with empty
        // text print nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in their order within the group.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
