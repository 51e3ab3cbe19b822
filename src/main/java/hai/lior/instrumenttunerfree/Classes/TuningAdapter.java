/*
 * Spinner adapter for TuningObj items that shows each tuning's display string, both in the closed
 * spinner and in its drop-down, instead of ArrayAdapter's default toString text.
 */
package hai.lior.instrumenttunerfree.Classes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the tuning spinner: each row reads the tuning's display string.
 */
public class TuningAdapter extends ArrayAdapter<TuningObj> {
    public TuningAdapter(Context context, List<TuningObj> tunings) {
        super(context, android.R.layout.simple_spinner_item, tunings);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showDisplayString(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showDisplayString(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The platform's simple spinner layouts have a TextView as their root, so the cast holds. The
     * text that super sets is replaced on every bind, recycled rows included.
     */
    private View showDisplayString(View row, int position) {
        ((TextView) row).setText(getItem(position).getDisplayString());
        return row;
    }
}
