/*
 * Drives the tuner screen under Robolectric with a synthetic microphone tone from AppDriver. It
 * checks the permission flow, and what a heard pitch shows on the note row, the string fields, the
 * dial and the level meter. It also covers best-octave naming, note colours, the hardware-failure
 * alert, and how pause and resume handle the recorder thread and the wake lock. Each test starts
 * from a fresh settings instance and from silence, and ends by pausing the screen.
 */
package hai.lior.instrumenttunerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.os.PowerManager;
import android.widget.TextView;

import hai.lior.instrumenttunerfree.Classes.AppData;
import hai.lior.instrumenttunerfree.Classes.RecorderThread;
import hai.lior.instrumenttunerfree.Views.DialView;
import hai.lior.instrumenttunerfree.Views.MicLevel;
import hai.lior.instrumenttunerfree.Views.NoteView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stays null until a test opens the screen, which the pause after each test checks for.
     */
    private ActivityController<MainActivity> tuner;

    @Before
    public void freshSettings() throws Exception {
        AppDriver.restartAppData();
        // The tone lives in a static field of AppDriver, so without this a previous test's tone
        // would still be playing.
        AppDriver.playTone(0);
    }

    /**
     * Pausing stops the recording thread, so no thread keeps reading into the next test.
     */
    @After
    public void leaveTheTuner() {
        if (tuner != null)
            tuner.pause();
    }

    private void openWithMicrophone() throws Exception {
        // The permission is granted before opening, so the screen starts recording instead of
        // asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tuner = AppDriver.open(MainActivity.class, null);
    }

    private String text(int id) {
        return AppDriver.text(tuner.get(), id);
    }

    private int textColour(int id) {
        return ((TextView) tuner.get().findViewById(id)).getCurrentTextColor();
    }

    private static String lastAlertTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void deniedMicrophoneIsExplainedWithoutAnAskLoop() throws Exception {
        tuner = AppDriver.open(MainActivity.class, null);
        ShadowActivity screen = shadowOf((Activity) tuner.get());
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        tuner.get().onRequestPermissionsResult(MainActivity.PERMISSIONS_REQUEST_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        AppDriver.run(40);
        assertEquals("Your recorder is needed", lastAlertTitle());

        // The first resume after a denial asks nothing and keeps the same last request, while the
        // second resume asks again.
        tuner.pause().resume();
        assertSame(asked, screen.getLastRequestedPermission());
        tuner.pause().resume();
        assertNotSame(asked, screen.getLastRequestedPermission());
    }

    @Test
    public void aToneShowsItsNoteNeedleStringAndLevel() throws Exception {
        // 110 Hz is exactly 24 semitones below 440 Hz, so the note is A2 with zero offset, which
        // shows green and leaves the needle at 0.
        AppDriver.playTone(110);
        openWithMicrophone();
        AppDriver.run(600);

        assertEquals("Frequency: 110.0", text(R.id.frequency));
        assertEquals("G#2 A2 A#2", text(R.id.prev) + " " + text(R.id.cur) + " " + text(R.id.next));
        assertEquals(AppDriver.colour(R.color.green_bright), textColour(R.id.cur));
        // The A2 string of the guitar lights, the others don't
        assertEquals(AppDriver.colour(R.color.dark_text), textColour(1001));
        assertEquals(AppDriver.colour(R.color.white), textColour(1000));
        DialView dial = tuner.get().findViewById(R.id.viewDial);
        assertEquals(0f, (float) AppDriver.field(dial, "rot"), 0f);
        // For the sine with a peak of 8000, the RMS is about 5657, or -15.3 dBFS, so
        // RecorderThread's level is (-15.3 + 60) × 2.5, which is about 111.
        float level = AppDriver.field(tuner.get().findViewById(R.id.viewMicLevel), "range");
        assertTrue(level > 100);

        AppDriver.playTone(0);
        // Silence falls below the RMS floor, so the recorder reports no pitch. The 400 ms wait
        // lets several buffers and redraws go by.
        AppDriver.run(400);
        assertEquals("-", text(R.id.cur));
        assertEquals(-83f, (float) AppDriver.field(dial, "rot"), 0f);
    }

    @Test
    public void bestOctaveDropsTheOctaveDigit() throws Exception {
        // The flag is set through the same shared instance that the screen will use.
        AppData.getInstance(RuntimeEnvironment.getApplication()).setOctaveNormalize(true);
        AppDriver.playTone(110);
        openWithMicrophone();
        AppDriver.run(600);

        assertEquals("G# A A#", text(R.id.prev) + " " + text(R.id.cur) + " " + text(R.id.next));
        assertEquals("A", text(1001));
        // Both E strings light for an E
        AppDriver.playTone(82.41);
        // 82.41 Hz is almost exactly 29 semitones below A4, which rounds to E2. With the octave
        // dropped, both the E2 field and the E4 field count as that note.
        AppDriver.run(400);
        assertEquals(AppDriver.colour(R.color.dark_text), textColour(1000));
        assertEquals(AppDriver.colour(R.color.dark_text), textColour(1005));
    }

    @Test
    public void noteColourFollowsTheOffset() throws Exception {
        openWithMicrophone();
        NoteView notes = tuner.get().findViewById(R.id.viewNotes);

        // Drives NoteView directly with offsets on the recorder's scale of cents divided by ten:
        // 0.6 is 6 cents sharp, -1.3 is 13 cents flat and 1.4 is 14 cents sharp.
        notes.updateComponent("A2", "G#2", "A#2", 0.6f);
        assertEquals(AppDriver.colour(R.color.green_bright), textColour(R.id.cur));
        notes.updateComponent("A2", "G#2", "A#2", -1.3f);
        assertEquals(AppDriver.colour(R.color.red_bright), textColour(R.id.cur));
        notes.updateComponent("A2", "G#2", "A#2", 1.4f);
        assertEquals(AppDriver.colour(R.color.red), textColour(R.id.cur));
        notes.updateComponent("-", "-", "-", 0f);
        assertEquals(AppDriver.colour(R.color.white), textColour(R.id.cur));
    }

    /**
     * A shadow whose buffer-size query fails at every rate, so openRecorder returns null for all
     * five sample rates and run reports error -1.
     */
    @Implements(AudioRecord.class)
    public static class NoRecordingHardware {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @Test
    @Config(shadows = NoRecordingHardware.class)
    public void unsupportedHardwareIsReported() throws Exception {
        openWithMicrophone();
        AppDriver.run(100);

        assertEquals("Hardware not supported", lastAlertTitle());
    }

    @Test
    public void pauseStopsRecorderAndWakeLockAndResumeRestartsThem() throws Exception {
        openWithMicrophone();
        RecorderThread recorder = AppDriver.field(tuner.get(), "thread_recorder");
        // Takes the most recently created wake lock, which is expected to be the tuner's own.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(recorder.isAlive());
        assertTrue(wakeLock.isHeld());

        tuner.pause();
        // Waits up to two seconds for the thread to finish its current 0.1 s read and end.
        recorder.join(2000);
        assertFalse(recorder.isAlive());
        assertFalse(wakeLock.isHeld());

        tuner.resume();
        // A new RecorderThread object is expected, while the same wake lock is expected to be held
        // again.
        RecorderThread restarted = AppDriver.field(tuner.get(), "thread_recorder");
        assertNotNull(restarted);
        assertTrue(restarted.isAlive());
        assertTrue(wakeLock.isHeld());
    }
}
