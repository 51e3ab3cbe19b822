/*
 * Shows one label per string of the selected tuning and highlights each string whose note matches
 * the detected one closely enough. init builds the labels from the tuning held by AppData.
 * updateComponent compares the current note against every string and sets each label active or
 * inactive through setNoteDisplay.
 */
package hai.lior.instrumenttunerfree.Views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import hai.lior.instrumenttunerfree.Classes.AppData;
import hai.lior.instrumenttunerfree.Classes.CustomTextField;
import hai.lior.instrumenttunerfree.Classes.TuningObj;
import hai.lior.instrumenttunerfree.R;

public class StringsView extends LinearLayout {
    CustomTextField[] views;
    private int numStrings = 1;
    TuningObj tuning;
    String[] strings;
    protected AppData appData;
    /**
     * init overwrites this with the stored setting; when true, notes are compared and shown
     * without their last character.
     */
    protected boolean bestOctave = true;
    protected Context context;

    public StringsView(Context context) {
        super(context);
        init(context);
    }

    public StringsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StringsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        LinearLayout view = (LinearLayout)  inflate(context, R.layout.strings, null);
        addView(view);
        appData = AppData.getInstance(context);
        bestOctave = appData.getOctaveNormalize();
        tuning = appData.getTuningStyle();
        // The tuning is read only once, so a later tuning change shows only after a new init.
        strings = tuning.strings;
        numStrings = strings.length;
        views = new CustomTextField[numStrings];
        // Each label gets an equal weight, for example 1/6 for six strings.
        float stretch = (float)1/numStrings;
        for(int i = 0; i < numStrings; i++){
            CustomTextField stringView = (CustomTextField) inflate(context, R.layout.single_string, null);
            // Ids start at 1000 and follow the string index.
            stringView.setId(i + 1000);
            stringView.setLayoutParams(new TableLayout.LayoutParams( LayoutParams.WRAP_CONTENT,  LayoutParams.WRAP_CONTENT, stretch ));
            String note = strings[i];
            if(bestOctave){
                note = note.substring(0, note.length() - 1);
            }
            stringView.setText(note);
            views[i] = stringView;
            view.addView(stringView);
        }
    }

    public void updateComponent(String curr, float diff) {
        float scaledDiff = diff * 15;
        if(strings != null && curr != null){
            String revisedNote = curr;
            // With this setting on, "-" becomes an empty string and matches no string; an empty
            // curr would make substring throw.
            if(bestOctave){
                revisedNote = revisedNote.substring(0, revisedNote.length() - 1);
            }
            if(revisedNote != null){
                for(int i = 0; i < strings.length; i++){
                    String compareTo = strings[i];
                    if(bestOctave){
                        compareTo = compareTo.substring(0, compareTo.length() - 1);
                    }
                    // A match needs a scaled difference within 25, which is a diff under about
                    // 1.67. Every other label is reset, so an earlier highlight clears. With
                    // octaves stripped, two strings that share a letter both light up.
                    if(revisedNote.equals(compareTo) && scaledDiff < 25 && scaledDiff > -25){
                        setNoteDisplay(i, true);
                    }else{
                        setNoteDisplay(i, false);
                    }
                }
            }
        }
    }
    /**
     * i must be a valid index into views; this swaps the text colour and background drawable
     * between active and idle.
     */
    protected void setNoteDisplay(int i, boolean toActive){
        int textColor, bg;
        if(toActive){
            textColor = R.color.dark_text;
            bg = R.drawable.note_bg_active;
        }else{
            textColor = R.color.white;
            bg = R.drawable.note_bg;
        }
        if (views[i] != null){
            views[i].setTextColor(ContextCompat.getColor(context, textColor));
            views[i].setBackgroundResource(bg);
        }


    }
}
