/*
 * Checks what a running RecorderThread publishes in its public fields after each
 * AppDriver.playTone call: the nearest note with its neighbours, the fitted frequency, the offset
 * and the level. The thread starts with recording set true and an error callback that fails the
 * test. The fields are read after a fixed 350 ms wait, and the test ends the thread by clearing
 * recording and joining.
 */
package hai.lior.instrumenttunerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import hai.lior.instrumenttunerfree.Classes.RecorderThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecorderThreadTest {

    @Test
    public void namesTheNearestNoteWithItsNeighboursOffsetAndLevel() throws Exception {
        // Starts from input 0, which the end of the test expects to read as "- - -" with level 0.
        AppDriver.playTone(0);
        RecorderThread recorder = new RecorderThread(error -> fail("recorder error " + error));
        recorder.recording = true;
        recorder.start();

        // Frequency, then the notes below, at and above it, across the catalogue's range
        Object[][] tones = {
                {41.2, "D#1 E1 F1"}, {82.41, "D#2 E2 F2"}, {110.0, "G#2 A2 A#2"},
                {196.0, "F#3 G3 G#3"}, {261.63, "B3 C4 C#4"}, {659.26, "D#5 E5 F5"}};
        for (Object[] tone : tones) {
            AppDriver.playTone((double) tone[0]);
            // The fields are read without any handshake, so this wait is all that lets the thread
            // catch up with the new tone.
            Thread.sleep(350);
            assertEquals(tone[1], recorder.prevNoteName + " " + recorder.noteName + " " + recorder.nextNoteName);
            assertEquals((double) tone[0], recorder.frequency_reg, 0.2);
            assertEquals(0, recorder.diff, 0.2);
            assertEquals(113, recorder.amp, 2);
        }

        // 31 cents sharp of A2
        AppDriver.playTone(112);
        Thread.sleep(350);
        assertEquals("A2", recorder.noteName);
        // 1200 × log2(112 / 110) ≈ 31.2 cents, and the test expects a diff of 3.12, so diff is
        // read here in tens of cents.
        assertEquals(3.12, recorder.diff, 0.2);

        AppDriver.playTone(0);
        Thread.sleep(350);
        assertEquals("- - -", recorder.prevNoteName + " " + recorder.noteName + " " + recorder.nextNoteName);
        assertEquals(0, recorder.amp);

        recorder.recording = false;
        // Waits at most 2 s for the loop to stop and does not check that it has.
        recorder.join(2000);
    }
}
