/*
 * An empty Activity subclass with no members or behavior of its own.
 */
package hai.lior.instrumenttunerfree;

import android.app.Activity;

public class _MainActivity extends Activity {
}
