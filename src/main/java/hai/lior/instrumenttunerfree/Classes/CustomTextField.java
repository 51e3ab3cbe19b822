package hai.lior.instrumenttunerfree.Classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One string's field in StringsView, the root of layout single_string.
 */
public class CustomTextField extends TextView {
    public CustomTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
