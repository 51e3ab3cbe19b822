/*
 * Checks that opening the menu makes the app report exactly one app_entry event to a local
 * analytics server listening on port 80.
 */
package hai.lior.instrumenttunerfree;

import static org.junit.Assert.assertEquals;

import analytics.AnalyticsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void openingTheMenuPostsAppEntryToTheAnalyticsServer() throws Exception {
        // stubs/hosts points the analytics host at this machine
        AnalyticsServer analytics = AnalyticsServer.start(80);
        try {
            AppDriver.open(MenuActivity.class, null);
            // Keeps the app running for up to five seconds until the event arrives, so that a slow
            // post isn't read as a count of zero.
            AppDriver.runUntilCounted(analytics, "app_entry");

            assertEquals(1, analytics.count("app_entry"));
        } finally {
            analytics.stop();
        }
    }
}
