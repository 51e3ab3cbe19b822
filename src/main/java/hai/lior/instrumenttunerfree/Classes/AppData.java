/*
 * Keeps the chosen instrument, tuning and best-octave flag in a private SharedPreferences file
 * named app_data, and builds the instrument and tuning lists from the fixed CATALOGUE table. One
 * shared instance is handed out by getInstance. The saved instrument index picks a CATALOGUE row
 * and the saved tuning index picks an entry within that row, so a tuning index only has meaning
 * for the instrument it was chosen under.
 */
package hai.lior.instrumenttunerfree.Classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The app's settings and instrument catalogue, kept in SharedPreferences so that both screens
 * read the same choice and it survives a restart.
 */
public class AppData {
    // Singleton :
    private static AppData appData;

    // Each row: the instrument's name, then its tunings as "Name:notes", the first being the
    // standard one. Notes are named as RecorderThread names them.
    private static final String[][] CATALOGUE = {
            {"Guitar", "Standard:E2,A2,D3,G3,B3,E4", "Drop D:D2,A2,D3,G3,B3,E4",
                    "Open G:D2,G2,D3,G3,B3,D4", "DADGAD:D2,A2,D3,G3,A3,D4"},
            {"Bass", "Standard:E1,A1,D2,G2", "Drop D:D1,A1,D2,G2", "Five strings:B0,E1,A1,D2,G2"},
            {"Ukulele", "Standard:G4,C4,E4,A4", "Low G:G3,C4,E4,A4", "Baritone:D3,G3,B3,E4"},
            {"Violin", "Standard:G3,D4,A4,E5", "Cross A:A3,E4,A4,E5"},
            {"Cello", "Standard:C2,G2,D3,A3"},
            {"Mandolin", "Standard:G3,D4,A4,E5"},
            {"Banjo", "Open G:G4,D3,G3,B3,D4", "Double C:G4,C3,G3,C4,D4"}
    };

    private SharedPreferences preferences;

    private AppData(Context context) {
        // The application context is used so that the shared instance never keeps the first
        // caller's Activity alive.
        preferences = context.getApplicationContext().getSharedPreferences("app_data", Context.MODE_PRIVATE);
    }

    /**
     * The instance is built on the first call and reused afterwards, and the context passed to any
     * later call is ignored.
     */
    public static AppData getInstance(Context context) {
        if (appData == null)
            appData = new AppData(context);

        return appData;
    }

    // -- Instrument :

    public ArrayList<String> getTuningInstrumentsList() {
        ArrayList<String> names = new ArrayList<String>();

        for (String[] instrument : CATALOGUE)
            names.add(instrument[0]);

        return names;
    }

    public int getInstrumentIndex() {
        // Returns 0, the Guitar row, until an instrument has been saved.
        return preferences.getInt("instrument", 0);
    }

    public String getInstrumentName() {
        return CATALOGUE[getInstrumentIndex()][0];
    }

    public void setInstrument(int index) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new index.
        preferences.edit().putInt("instrument", index).apply();
    }

    // -- Tuning style of the current instrument :

    public ArrayList<TuningObj> getTuningStylesList() {
        ArrayList<TuningObj> tunings = new ArrayList<TuningObj>();
        String[] instrument = CATALOGUE[getInstrumentIndex()];

        // The loop starts at 1 because element 0 is the instrument name, so each tuning's index is
        // one less than its position in the row. For Bass, "Drop D:D1,A1,D2,G2" at i=2 becomes
        // TuningObj(1, "Drop D", [D1, A1, D2, G2]).
        for (int i = 1; i < instrument.length; i++) {
            String[] nameAndNotes = instrument[i].split(":");
            tunings.add(new TuningObj(i - 1, nameAndNotes[0], nameAndNotes[1].split(",")));
        }

        return tunings;
    }

    public int getTuningStyleIndex() {
        return preferences.getInt("tuning_style", 0);
    }

    public TuningObj getTuningStyle() {
        // The saved tuning index must lie within the current instrument's list, or get throws
        // IndexOutOfBoundsException. For Cello, which has a single tuning, only 0 is valid.
        return getTuningStylesList().get(getTuningStyleIndex());
    }

    public void setTuningStyle(int index) {
        preferences.edit().putInt("tuning_style", index).apply();
    }

    // -- Best octave :

    public boolean getOctaveNormalize() {
        return preferences.getBoolean("octave_normalize", false);
    }

    public void setOctaveNormalize(boolean normalize) {
        preferences.edit().putBoolean("octave_normalize", normalize).apply();
    }
}
