/*
 * Shows the previous, current and next note names, and colours the current one by how far the
 * pitch is off. init inflates the three labels and reads the octave setting once; updateComponent
 * then refreshes all three together.
 */
package hai.lior.instrumenttunerfree.Views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hai.lior.instrumenttunerfree.Classes.AppData;
import hai.lior.instrumenttunerfree.R;

public class NoteView extends LinearLayout {
    TextView  nextNote, currNote, prevNote;
    protected AppData appData;
    /**
     * When true, labels drop their last character, so "A4" shows as "A"; the value is read from
     * AppData only in init.
     */
    protected boolean bestOctave = false;
    protected Context context;



    public NoteView(Context context) {
        super(context);
        init(context);
    }

    public NoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        View view = inflate(context, R.layout.notes, null);
        addView(view);

        appData = AppData.getInstance(context);
        bestOctave = appData.getOctaveNormalize();

        nextNote = view.findViewById(R.id.next);
        currNote = view.findViewById(R.id.cur);
        prevNote = view.findViewById(R.id.prev);

    }

    public void updateComponent(String curr, String prev, String next, float diff) {
        // If any label or note is null, nothing is updated.
        if(currNote != null && prevNote != null && nextNote != null && curr != null && prev != null && next != null){

            String revisedNote = curr;
            // "-" marks no note and is left whole; an empty string here would make substring
            // throw.
            if(bestOctave && !curr.equals("-")){
                revisedNote = revisedNote.substring(0, revisedNote.length() - 1);
            }
            currNote.setText(revisedNote);

            revisedNote = prev;
            if(bestOctave && !prev.equals("-")){
                revisedNote = revisedNote.substring(0, revisedNote.length() - 1);
            }
            prevNote.setText(revisedNote);

            revisedNote = next;
            if(bestOctave && !next.equals("-")){
                revisedNote = revisedNote.substring(0, revisedNote.length() - 1);
            }
            nextNote.setText(revisedNote);

            int textColor;
            // This uses the same 15x scale as the DialView needle: diff 0.5 gives 7.5
            // (green_bright), 1 gives 15 (red_bright) and 2 gives 30 (red).
            float scaledDiff = diff * 15;
            if(curr.equals("-")) {
                textColor = R.color.white;
            }else if(scaledDiff < 10 && scaledDiff > -10){
                textColor = R.color.green_bright;
            }else if(scaledDiff < 20 && scaledDiff > -20){
                textColor = R.color.red_bright;
            }else {
                textColor = R.color.red;
            }
            currNote.setTextColor(ContextCompat.getColor(context, textColor));

        }
    }
}
