/*
 * Exercises the menu screen under Robolectric. It checks that settings saved in AppData are shown
 * after a fresh start, how each choice in the instrument and tuning spinners is stored, and that
 * the chosen tuning reaches the tuner's title and string fields. It also covers the best-octave
 * buttons and their colours, page switching with the buttons and with Back, and the developer page
 * intent. The last checks are the interstitial shown on Tune with its cool-down, and the banner's
 * placement and teardown. Each test rebuilds the AppData instance so that no setting carries over
 * from another test.
 */
package hai.lior.instrumenttunerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import hai.lior.instrumenttunerfree.Classes.AdmobWrap;
import hai.lior.instrumenttunerfree.Classes.AppData;
import hai.lior.instrumenttunerfree.Classes.MenuDial;
import hai.lior.instrumenttunerfree.Classes.TuningObj;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * This is the same instance the menu gets from getInstance, as long as no test resets it again
     * after opening.
     */
    private AppData appData;

    @Before
    public void freshSettings() throws Exception {
        AppDriver.restartAppData();
        appData = AppData.getInstance(RuntimeEnvironment.getApplication());
    }

    private static Spinner spinner(MenuActivity menu, int id) {
        return menu.findViewById(id);
    }

    private static int colour(MenuActivity menu, int id) {
        // Assumes the view's background is a plain colour drawable; any other kind throws
        // ClassCastException.
        return ((ColorDrawable) menu.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void opensWithTheDialBannerAndChoicesSavedBeforeARestart() throws Exception {
        // Index 1 is Bass, and its tuning 2 is the third entry after the name, Five strings.
        appData.setInstrument(1);
        appData.setTuningStyle(2);
        appData.setOctaveNormalize(true);
        // The choices are kept over a restart
        AppDriver.restartAppData();

        // The rebuilt AppData reads the saved values back from SharedPreferences.
        MenuActivity menu = AppDriver.open(MenuActivity.class, null).get();

        assertTrue(((FrameLayout) menu.findViewById(R.id.frame_layout)).getChildAt(0) instanceof MenuDial);
        assertTrue(((RelativeLayout) menu.findViewById(R.id.ad_view_parent)).getChildAt(0).isShown());
        assertEquals("Bass", spinner(menu, R.id.uiBaseInstrumentSelection).getSelectedItem());
        assertEquals("Five strings: B0,E1,A1,D2,G2",
                ((TuningObj) spinner(menu, R.id.uiBaseNoteSelection).getSelectedItem()).getDisplayString());
        assertEquals(AppDriver.colour(R.color.green_dull), colour(menu, R.id.best_octave_enable));
        assertEquals(AppDriver.colour(R.color.disable_gray), colour(menu, R.id.best_octave_disable));
    }

    @Test
    public void choosingAnInstrumentResetsAndRefillsTheTunings() throws Exception {
        // Tuning 1 is saved while the instrument stays Guitar, so the test can show that opening
        // the menu doesn't reset it.
        appData.setTuningStyle(1);
        MenuActivity menu = AppDriver.open(MenuActivity.class, null).get();
        // The layout-time callbacks change nothing
        assertEquals(0, appData.getInstrumentIndex());
        assertEquals(1, appData.getTuningStyleIndex());

        // Choosing Bass saves index 1 and resets the tuning to 0, because Guitar's tuning indexes
        // don't carry over, and the list refills with Bass's three tunings.
        spinner(menu, R.id.uiBaseInstrumentSelection).setSelection(1);
        AppDriver.run(100);

        assertEquals(1, appData.getInstrumentIndex());
        assertEquals(0, appData.getTuningStyleIndex());
        Spinner tunings = spinner(menu, R.id.uiBaseNoteSelection);
        assertEquals(3, tunings.getCount());
        assertEquals("Standard: E1,A1,D2,G2", ((TextView) tunings.getSelectedView()).getText().toString());
    }

    @Test
    public void choosingATuningSetsTheTunersTitleAndStrings() throws Exception {
        MenuActivity menu = AppDriver.open(MenuActivity.class, null).get();
        // Guitar's tuning 1 is Drop D, with notes D2,A2,D3,G3,B3,E4, so the tuner's first string
        // field, id 1000, reads D2 and its sixth, id 1005, reads E4.
        spinner(menu, R.id.uiBaseNoteSelection).setSelection(1);
        AppDriver.run(100);
        assertEquals(1, appData.getTuningStyleIndex());

        AppDriver.click(menu, "Tune");
        // The intent that the Tune click started is replayed to open the tuner as the menu would.
        ActivityController<MainActivity> tuner = AppDriver.open(MainActivity.class, shadowOf(menu).getNextStartedActivity());

        assertEquals("Guitar: Drop D", AppDriver.text(tuner.get(), R.id.tuning_title));
        assertEquals("D2", AppDriver.text(tuner.get(), 1000));
        assertEquals("E4", AppDriver.text(tuner.get(), 1005));
    }

    @Test
    public void bestOctaveButtonsRecolourAndSave() throws Exception {
        MenuActivity menu = AppDriver.open(MenuActivity.class, null).get();
        // Enable and Disable live on the options page, so that page is opened first.
        AppDriver.click(menu, "Options");

        AppDriver.click(menu, "Enable");
        assertTrue(appData.getOctaveNormalize());
        assertEquals(AppDriver.colour(R.color.green_dull), colour(menu, R.id.best_octave_enable));
        assertEquals(AppDriver.colour(R.color.green_bright), colour(menu, R.id.best_octave_enable_strip));
        assertEquals(AppDriver.colour(R.color.disable_gray), colour(menu, R.id.best_octave_disable));
        assertEquals(AppDriver.colour(R.color.disable_gray_dark), colour(menu, R.id.best_octave_disable_strip));

        AppDriver.click(menu, "Disable");
        assertFalse(appData.getOctaveNormalize());
        assertEquals(AppDriver.colour(R.color.red_dull), colour(menu, R.id.best_octave_disable));
        assertEquals(AppDriver.colour(R.color.red_bright), colour(menu, R.id.best_octave_disable_strip));
        assertEquals(AppDriver.colour(R.color.disable_gray), colour(menu, R.id.best_octave_enable));
    }

    @Test
    public void pagesOpenAndReturnWithTheButtonAndBack() throws Exception {
        MenuActivity menu = AppDriver.open(MenuActivity.class, null).get();
        View buttons = menu.findViewById(R.id.buttons_page);

        AppDriver.click(menu, "Options");
        assertTrue(menu.findViewById(R.id.options_page).isShown());
        assertFalse(buttons.isShown());
        AppDriver.click(menu, "Return");
        assertTrue(buttons.isShown());

        AppDriver.click(menu, "Manual");
        assertTrue(menu.findViewById(R.id.manual_page).isShown());
        assertFalse(buttons.isShown());
        // The first Back leaves the manual page without finishing the menu; a second Back, pressed
        // from the button page, finishes it.
        pressBack(menu);
        assertTrue(buttons.isShown());
        assertFalse(menu.isFinishing());

        pressBack(menu);
        assertTrue(menu.isFinishing());
    }

    private static void pressBack(MenuActivity menu) {
        // Both key down and key up are sent, since Back is acted on at key up after a matching key
        // down.
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void logoOpensTheDevelopersStorePage() throws Exception {
        MenuActivity menu = AppDriver.open(MenuActivity.class, null).get();
        // The logo's label is Developer, and tapping it must start a view intent rather than an
        // in-app screen.
        AppDriver.click(menu, "Developer");

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"), intent.getData());
    }

    @Test
    public void tuneStartsTheTunerAndTheInterstitialKeepsItsCoolDown() throws Exception {
        MenuActivity menu = AppDriver.open(MenuActivity.class, null).get();
        // The ad object and the app's own listener are read out of the wrapper, so the listener
        // below can count openings and still pass closings on to the app.
        InterstitialAd interstitial = AppDriver.field(menu.admobAds, "interstitialAd");
        AdListener listener = AppDriver.field(menu.admobAds, "interstitialListener");
        int[] shown = {0};
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                shown[0]++;
            }

            @Override
            public void onAdClosed() {
                // Forwarding the close lets the app load its next interstitial, which the isLoaded
                // check below relies on.
                listener.onAdClosed();
            }
        });

        AppDriver.click(menu, "Tune");
        // Tune starts the tuner for a result, and the result coming back is the point at which the
        // menu decides whether to show another interstitial.
        ShadowActivity.IntentForResult started = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, shown[0]);
        // Closed, so a new one is loaded
        assertTrue(interstitial.isLoaded());

        // A result that comes right after the first ad shows no ad, because the cool-down hasn't
        // passed yet.
        shadowOf(menu).receiveResult(started.intent, MainActivity.RESULT_CANCELED, null);
        assertEquals(1, shown[0]);

        // Moving the emulated clock 61 seconds forward and idling the looper lets the cool-down
        // end, so the next result shows a second ad.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(menu).receiveResult(started.intent, MainActivity.RESULT_CANCELED, null);
        assertEquals(2, shown[0]);
    }

    @Test
    public void bannerIsBuiltLoadedAndFollowsTheScreen() throws Exception {
        ActivityController<MenuActivity> controller = AppDriver.open(MenuActivity.class, null);
        RelativeLayout parent = controller.get().findViewById(R.id.ad_view_parent);
        AdView banner = (AdView) parent.getChildAt(0);
        // The banner reads "Ad" while the screen lives and is blank again after destroy.
        assertEquals("Ad", banner.getText().toString());
        // A strip pinned to the bottom of its parent, not covering it
        assertTrue(banner.getHeight() > 0 && banner.getHeight() < parent.getHeight());
        assertEquals(parent.getHeight(), banner.getBottom());

        // Destroying the screen is expected to tear the banner down, which clears its text.
        controller.pause().stop().destroy();
        assertEquals("", banner.getText().toString());
    }
}
