/*
 * A clickable, centered text button whose width is the given view width minus a margin, styled
 * from resources and showing a default label until update replaces the text.
 */
package hai.lior.instrumenttunerfree.Classes;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import hai.lior.instrumenttunerfree.R;

public class ListsView extends TextView {
    public ListsView(Context context) {
        super(context);
    }

    public void initVars(int viewWidth, int viewHeight, int margin) {
        // Only the width loses the margin, so 300 wide with a 20 margin gives 280, while the
        // height is used as given.
        viewWidth -= margin;

        // Set measurments :
        setHeight(viewHeight);
        setWidth(viewWidth);

        // Set properties :
        setTextAppearance(getContext(), R.style.lists_view_btn);
        setBackgroundResource(R.drawable.lists_view_btn);
        setGravity(Gravity.CENTER);
        setText("Guitars: Common");
        setClickable(true);
    }

    public void update(String txt) {
        setText(txt);
    }
}
