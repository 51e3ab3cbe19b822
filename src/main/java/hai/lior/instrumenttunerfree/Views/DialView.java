/*
 * Shows a tuning needle image that rotates by how far the detected pitch is off. The constructors
 * start decoding the dial drawable, passing this view as the callback. processFinish then adds an
 * ImageView, and initAfterProcess sizes the image from the view's current size. updateComponent
 * animates from the angle kept in rot to a new one, and onResume re-sizes the image once a bitmap
 * is stored.
 */
package hai.lior.instrumenttunerfree.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hai.lior.instrumenttunerfree.Classes.BitmapDecodeTask;
import hai.lior.instrumenttunerfree.Interfaces.BitmapTaskResponse;
import hai.lior.instrumenttunerfree.R;

public class DialView extends LinearLayout implements BitmapTaskResponse {
    private ImageView dial_image = null;
    private Bitmap storedBitmap = null;
    private int w = 120, h = 360;
    private int initW = 120, initH = 360;
    private int posX = 0, posY = 0;
    private float rot = 0;

    public DialView(Context context) {
        super(context);
        init(context);
    }

    public DialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public DialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        BitmapDecodeTask task = new BitmapDecodeTask(getResources(), this);
        task.execute(R.drawable.dial, w, h);
    }

    @Override
    public void processFinish(int id, Bitmap bitmap) {
        storedBitmap = bitmap;
        // dial_image is created only here, so updateComponent ignores any call made before the
        // bitmap arrives.
        dial_image = new ImageView(getContext());
        addView(dial_image);
        initAfterProcess(storedBitmap);
    }

    protected void initAfterProcess(Bitmap bitmap) {
        // The minimums keep sizes positive before layout; at 12 by 36 the image becomes 1 by 3
        // pixels.
        initW = Math.max(getWidth(), 12);
        initH = Math.max(getHeight(), 36);
        // The needle is one eighth of the width and three times as tall: a 480 by 600 view gives w
        // 60 and h 180.
        w = (int) Math.floor(initW / 8);
        h = (int) Math.floor(w * 3);
        posX = (int) Math.max(Math.floor((initW - w) / 2), 0);
        posY = (int) Math.max(Math.floor((initH - h) / 2), 0);


        Bitmap scaledBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        float ratioX = w / (float) bitmap.getWidth();
        float ratioY = h / (float) bitmap.getHeight();
        float middleX = w / 2f;
        float middleY = h / 2f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre, with the source drawn centred on that point, stretches the
        // whole dial to exactly w by h.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        dial_image.setImageBitmap(scaledBitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // In that 600-high view the image sits 411 from the top, leaving a 5% gap below, and is
        // centred at left margin 210.
        params.topMargin = initH - ((int) (h * 1.05));
        params.leftMargin = (initW / 2) - (w / 2);
        dial_image.setLayoutParams(params);

    }

    public void updateComponent(float diff, String note) {
        if (dial_image != null) {
            // A diff of 1 tilts the needle 15 degrees; anything within 2.5 degrees (diff under
            // about 0.17) is shown as centred.
            float scaledDiff = diff * 15;
            if (scaledDiff < 2.5 && scaledDiff > -2.5) {
                scaledDiff = 0;
            }
            // no note detected: park the needle at its resting angle
            if(note.equals("-")){
                scaledDiff = -83;
            }
            int animTime = scaledDiff == -83 ? 400:200;
            // The pivot is the horizontal centre, five sixths of the way down the image.
            // Fill-after holds the end angle, which rot records so the next move starts from it.
            RotateAnimation rotate = new RotateAnimation(rot, scaledDiff, w / 2, (int) (h / 1.2));
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setDuration(animTime);
            rotate.setFillEnabled(true);
            rotate.setFillAfter(true);
            dial_image.startAnimation(rotate);
            rot = scaledDiff;
        }
    }

    public void onResume() {
        if (storedBitmap != null) {
            initAfterProcess(storedBitmap);
        }
    }

}
