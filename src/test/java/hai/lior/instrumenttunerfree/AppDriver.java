package hai.lior.instrumenttunerfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import analytics.AnalyticsServer;
import hai.lior.instrumenttunerfree.Classes.AppData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * What the launcher and the tests do as a user or the host would: open a screen, tap a labelled
 * button, let the app run, play a tone into the microphone.
 */
final class AppDriver {
    // What the microphone hears, in Hz; 0 is silence
    private static volatile double tone = 0;

    private AppDriver() {
    }

    // Starts a screen and lets it lay out. Frames follow the clock, as on a display, so that the
    // menu's endless dial animation leaves time for the rest.
    static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        run(100);
        return controller;
    }

    // Taps the shown view whose text is exactly this label
    static void click(Activity activity, String label) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);

        for (View view : found) {
            if (view.isShown() && label.contentEquals(((TextView) view).getText())) {
                view.performClick();
                return;
            }
        }

        throw new AssertionError("no button " + label);
    }

    // Runs the main looper for about this long, while the app's own threads keep working
    static void run(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // Runs until the analytics server has counted this name, for at most five seconds
    static void runUntilCounted(AnalyticsServer analytics, String name) throws InterruptedException {
        for (int waited = 0; waited < 5000 && analytics.count(name) == 0; waited += 100)
            run(100);
    }

    // The text that a screen's view with this id shows
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // A colour resource's value
    static int colour(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    // From now on the microphone hears a steady sine of this frequency (0: silence), in real time
    static void playTone(double frequency) {
        tone = frequency;
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private double phase = 0;

            @Override
            public int readInShortArray(short[] buffer, int offset, int count, boolean blocking) {
                int rate = record.getSampleRate();

                for (int i = 0; i < count; i++, phase += 2 * Math.PI * tone / rate)
                    buffer[offset + i] = (short) (8000 * Math.sin(phase));

                try {
                    Thread.sleep(count * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }

                return count;
            }
        });
    }

    // A fresh start of the app's process: the settings singleton is read anew
    static void restartAppData() throws ReflectiveOperationException {
        Field instance = AppData.class.getDeclaredField("appData");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    // Private state that only the screen shows
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
