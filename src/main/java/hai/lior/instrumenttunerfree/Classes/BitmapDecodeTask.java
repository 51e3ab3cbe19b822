package hai.lior.instrumenttunerfree.Classes;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import hai.lior.instrumenttunerfree.Interfaces.BitmapTaskResponse;

/**
 * Decodes a drawable in the background, sampled down toward the asked size, and hands it to
 * the response on the UI thread. Executed with (resource id, width, height).
 */
public class BitmapDecodeTask extends AsyncTask<Integer, Void, Bitmap> {
    private Resources resources;
    private BitmapTaskResponse response;
    private int resId;

    public BitmapDecodeTask(Resources resources, BitmapTaskResponse response) {
        this.resources = resources;
        this.response = response;
    }

    @Override
    protected Bitmap doInBackground(Integer... params) {
        resId = params[0];

        // Read the size only, then halve it while it stays at least the asked size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= params[1]
                && options.outHeight / (options.inSampleSize * 2) >= params[2]) {
            options.inSampleSize *= 2;
        }

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        response.processFinish(resId, bitmap);
    }
}
