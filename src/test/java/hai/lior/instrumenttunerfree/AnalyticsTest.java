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
            for (int waited = 0; waited < 5000 && analytics.count("app_entry") == 0; waited += 100)
                AppDriver.run(100);

            assertEquals(1, analytics.count("app_entry"));
        } finally {
            analytics.stop();
        }
    }
}
