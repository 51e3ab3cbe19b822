/*
 * Draws an input-level bar by revealing a left-aligned slice of a fill image whose width follows
 * the latest amplitude. The fill drawable is decoded at construction, and processFinish sizes it
 * from the view. updateComponent clamps and stores the level, then requests a redraw, and onDraw
 * crops the fill to that level.
 */
package hai.lior.instrumenttunerfree.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

import hai.lior.instrumenttunerfree.Classes.BitmapDecodeTask;
import hai.lior.instrumenttunerfree.Interfaces.BitmapTaskResponse;
import hai.lior.instrumenttunerfree.R;

public class MicLevel extends ImageView implements BitmapTaskResponse {

    /**
     * Amplitudes are clamped into 0..150, and 150 shows the full bar.
     */
    private static final int MIN_RANGE = 0, MAX_RANGE = 150 ;
    private int w = 100, h = 200;
    private int initW = 100, initH = 200;
    protected double factorW = 0.97, factorH = 0.65;
    protected int posX = 1, posY = 1;
    private float range = 0;
    private Bitmap fillBitmap = null;
    private Bitmap bitmap = null;
    private Canvas canvas = null;

    public MicLevel(Context context) {
        super(context);
        init(context);
    }

    public MicLevel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MicLevel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        BitmapDecodeTask task = new BitmapDecodeTask(context.getResources(), this);
        task.execute(R.drawable.mic_lvl_fill, w, h);
    }

    @Override
    public void processFinish(int id, Bitmap bitmap) {
        fillBitmap = bitmap;
        onAssetsReady();
    }

    protected void onAssetsReady() {
        initW = Math.max(getWidth(), 10);
        initH = Math.max(getHeight(), 20);
        // The bar takes 97% of the width and 65% of the height: a 300 by 100 view gives w 291, h
        // 65 and offsets 4 and 17.
        w = Math.max((int)(initW * factorW),10);
        h = Math.max((int)(initH * factorH),20);
        posX = (Math.max((int)Math.floor((initW-w)/2), 0));
        posY = (Math.max((int)Math.floor((initH-h)/2), 0));
        // This replaces the stored fill with the scaled copy, so onResume rescales from this copy
        // rather than from the decoded original.
        fillBitmap = Bitmap.createScaledBitmap(fillBitmap, w, h, false);
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(fillBitmap, posX, posY, null);
        setImageBitmap(bitmap);
    }

    public void updateComponent(float amp) {
        if(amp > MAX_RANGE){
            amp = MAX_RANGE;
        }
        if(amp < MIN_RANGE){
            amp = MIN_RANGE;
        }
        range = amp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(bitmap != null && fillBitmap != null){
            bitmap.eraseColor(Color.TRANSPARENT);
            // With w 291 and range 75 the fill is round(145.5) = 146 pixels; clamping to at least
            // 1 keeps createBitmap from receiving a zero width.
            int fillWidth = Math.round(w * (range / MAX_RANGE));
            fillWidth = (fillWidth <= 0)? 1 : (fillWidth >= w) ? w:fillWidth;
            Bitmap bmp = Bitmap.createBitmap(fillBitmap, 0, 0, fillWidth, h);
            // This canvas is the onDraw parameter, which shadows the field, so the slice is drawn
            // straight onto the view at posX, posY.
            canvas.drawBitmap(bmp, posX, posY, null);
        }

    }

    public void onResume() {
        if(fillBitmap != null){
            onAssetsReady();
        }
    }



}
