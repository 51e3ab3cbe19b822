/*
 * Callback contract for handing a decoded bitmap back together with its asset id.
 */
package hai.lior.instrumenttunerfree.Interfaces;

import android.graphics.Bitmap;

public interface BitmapTaskResponse {
    void processFinish(int assetID, Bitmap result);
}
