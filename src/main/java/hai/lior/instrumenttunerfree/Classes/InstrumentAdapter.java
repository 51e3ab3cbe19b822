package hai.lior.instrumenttunerfree.Classes;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Adapter of the instrument spinner: one row per instrument name.
 */
public class InstrumentAdapter extends ArrayAdapter<String> {
    public InstrumentAdapter(Context context, List<String> instruments) {
        super(context, android.R.layout.simple_spinner_item, instruments);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
