/*
 * Runs the whole app once under Robolectric and reports what a user would see. It opens the menu,
 * waits for its analytics entry, prints the spinner choices and saves a picture of the screen. It
 * then taps Tune, opens the tuner with the resulting intent while a sine tone plays, grants the
 * microphone and lets the tuner listen for two seconds. Finally it prints the tuner's readings and
 * saves a picture of that screen too. Native graphics mode is what makes the saved pictures hold
 * real pixels.
 */
package hai.lior.instrumenttunerfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Spinner;

import java.io.FileOutputStream;

import analytics.AnalyticsServer;
import hai.lior.instrumenttunerfree.Classes.TuningObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here, as the README says: the menu from the launcher
 * icon, then the tuner from its Tune button with a tone (-Dtone, in Hz) at the microphone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AnalyticsServer analytics = AnalyticsServer.start(80);

        MenuActivity menu = AppDriver.open(MenuActivity.class, null).get();
        AppDriver.runUntilCounted(analytics, "app_entry");

        System.out.println("Menu instrument: " + ((Spinner) menu.findViewById(R.id.uiBaseInstrumentSelection)).getSelectedItem());
        System.out.println("Menu tuning: " + ((TuningObj) ((Spinner) menu.findViewById(R.id.uiBaseNoteSelection)).getSelectedItem()).getDisplayString());
        System.out.println("Analytics stand-in received app_entry " + analytics.count("app_entry") + " time(s)");
        screenshot(menu.getWindow().getDecorView(), "target/menu.png");

        AppDriver.click(menu, "Tune");
        Intent intent = shadowOf(menu).getNextStartedActivity();

        // The tone is set before the tuner opens so that its first buffers already hear it.
        // Without -Dtone it is 110 Hz, which the tuner reads as A2.
        AppDriver.playTone(Double.parseDouble(System.getProperty("tone", "110")));
        ActivityController<MainActivity> controller = AppDriver.open(MainActivity.class, intent);
        MainActivity tuner = controller.get();

        // The user allows the microphone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric doesn't answer a permission request by itself, so after the permission is
        // granted the granted result is delivered by hand.
        tuner.onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Two seconds of real time covers about twenty microphone buffers of 0.1 s each.
        AppDriver.run(2000);

        System.out.println("Tuner title: " + AppDriver.text(tuner, R.id.tuning_title));
        System.out.println("Tuner " + AppDriver.text(tuner, R.id.frequency));
        System.out.println("Tuner notes: " + AppDriver.text(tuner, R.id.prev) + " [" + AppDriver.text(tuner, R.id.cur) + "] " + AppDriver.text(tuner, R.id.next));
        screenshot(tuner.getWindow().getDecorView(), "target/tuner.png");
        System.out.println("Screens written to target/menu.png and target/tuner.png");

        // Pausing ends the recorder thread, which lets the run finish.
        controller.pause().stop().destroy();
        analytics.stop();
    }

    private static void screenshot(View root, String file) throws Exception {
        // The root must already be laid out, since a zero width or height makes createBitmap
        // throw. The target folder must also exist for the output stream to open.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));

        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
