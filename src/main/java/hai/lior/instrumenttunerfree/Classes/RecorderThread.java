package hai.lior.instrumenttunerfree.Classes;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import hai.lior.instrumenttunerfree.Interfaces.RecorderInterface;

/**
 * Listens to the microphone, works out the level and the pitch of each buffer and tells the
 * handler. Runs while recording is true; once it turns false the recorder is stopped and released.
 */
public class RecorderThread extends Thread {
    // Tried in this order; the first one that the hardware accepts is used
    private static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};
    // Pitch range searched: from below the lowest bass string (B0, 30.9 Hz) to above the highest
    // violin string (E5, 659 Hz)
    private static final double MIN_FREQUENCY = 28, MAX_FREQUENCY = 1400;
    // Below this RMS (on the 16-bit scale) the buffer is taken as silence
    private static final double SILENCE_RMS = 100;
    // A buffer whose best correlation is below this has no pitch
    private static final double MIN_CLARITY = 0.5;
    // The first correlation peak reaching this share of the best one gives the period
    private static final double PEAK_SHARE = 0.9;
    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    // The loop runs while this is true
    public volatile boolean recording = false;

    // Read by the handler after each buffer :
    // Level on MicLevel's 0..150 scale
    public int amp = 0;
    // Heard frequency in Hz, rounded to a tenth
    public double frequency_reg = 0;
    // Offset from the nearest note in cents divided by ten, positive when sharp
    public double diff = 0;
    // Nearest note and the semitones below and above it, "-" when no pitch is heard
    public String noteName = "-", prevNoteName = "-", nextNoteName = "-";

    private RecorderInterface recorderInterface;
    private Handler handler;

    public RecorderThread(RecorderInterface recorderInterface) {
        this.recorderInterface = recorderInterface;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        for (int rate : SAMPLE_RATES) {
            AudioRecord recorder = openRecorder(rate);

            if (recorder != null) {
                record(recorder, rate);
                return;
            }
        }

        // No configuration matches the hardware
        recorderInterface.onRecordedError(-1);
    }

    private static AudioRecord openRecorder(int rate) {
        int minBufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        if (minBufferSize <= 0)
            return null;

        try {
            AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minBufferSize, rate / 10 * 2));

            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                return recorder;

            recorder.release();
        } catch (IllegalArgumentException e) {
            // The rate is refused, try the next one
        }

        return null;
    }

    private void record(AudioRecord recorder, int rate) {
        // A tenth of a second holds more than two periods of the lowest frequency searched
        short[] buffer = new short[rate / 10];

        recorder.startRecording();

        while (recording) {
            int read = recorder.read(buffer, 0, buffer.length);

            if (read > 0) {
                analyse(buffer, read, rate);

                if (handler != null)
                    handler.sendEmptyMessage(0);
            }
        }

        recorder.stop();
        recorder.release();
    }

    private void analyse(short[] samples, int count, int rate) {
        double energy = 0;

        for (int i = 0; i < count; i++)
            energy += (double) samples[i] * samples[i];

        double rms = Math.sqrt(energy / count);

        // -60 dBFS and below is empty, full scale is full
        amp = (int) Math.max(0, (20 * Math.log10(rms / 32768) + 60) * 2.5);

        double frequency = rms < SILENCE_RMS ? 0 : findFrequency(samples, count, rate);

        if (frequency <= 0) {
            noteName = prevNoteName = nextNoteName = "-";
            frequency_reg = 0;
            diff = 0;
            return;
        }

        // Equal-tempered semitones from A4 (440 Hz)
        double semitones = 12 * Math.log(frequency / 440) / Math.log(2);
        int note = (int) Math.round(semitones);

        diff = (semitones - note) * 10;
        frequency_reg = Math.round(frequency * 10) / 10.0;
        noteName = noteName(note);
        prevNoteName = noteName(note - 1);
        nextNoteName = noteName(note + 1);
    }

    // Name of the note this many semitones from A4, e.g. -24 gives "A2"
    private static String noteName(int fromA4) {
        int midi = fromA4 + 69;

        return NOTE_NAMES[midi % 12] + (midi / 12 - 1);
    }

    // Normalised autocorrelation over the searched lags, refined between lags by a parabola
    private static double findFrequency(short[] samples, int count, int rate) {
        int minLag = (int) (rate / MAX_FREQUENCY);
        int maxLag = Math.min((int) (rate / MIN_FREQUENCY), count / 2);
        double[] correlation = new double[maxLag + 2];
        double best = 0;

        for (int lag = minLag - 1; lag <= maxLag + 1; lag++) {
            double product = 0, power = 0;

            for (int i = 0; i + lag < count; i++) {
                product += samples[i] * samples[i + lag];
                power += (double) samples[i] * samples[i] + (double) samples[i + lag] * samples[i + lag];
            }

            correlation[lag] = power > 0 ? 2 * product / power : 0;

            if (lag >= minLag && lag <= maxLag)
                best = Math.max(best, correlation[lag]);
        }

        if (best < MIN_CLARITY)
            return 0;

        for (int lag = minLag; lag <= maxLag; lag++) {
            double before = correlation[lag - 1], at = correlation[lag], after = correlation[lag + 1];

            if (at >= PEAK_SHARE * best && at >= before && at >= after) {
                double curve = before - 2 * at + after;
                double shift = curve == 0 ? 0 : 0.5 * (before - after) / curve;

                return rate / (lag + shift);
            }
        }

        return 0;
    }
}
