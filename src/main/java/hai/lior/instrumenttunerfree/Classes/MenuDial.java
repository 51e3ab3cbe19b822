package hai.lior.instrumenttunerfree.Classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hai.lior.instrumenttunerfree.R;

public class MenuDial extends LinearLayout {
    // General dial's view width + height
    private int viewWidth, viewHeight;

    // The final dial's width and height (after scaling)
    private int dialWidth, dialHeight;

    // The dial image's width (a tenth of the dial's width) and height (3 widths)
    private int unitWidth, unitHeight;

    // Cache margin
    private int margin = 0;

    // Std id
    private int curId = 7777000;

    // Current angle of the dial
    private float rotation = 0;

    // ImageView for the dial
    private ImageView dial_image;

    // Constructor :
    public MenuDial(Context context) {
        super(context);
    }

    // Init' vars
    public void initVars(int viewWidth, int viewHeight, int margin) {
        // Cache size info
        this.viewWidth = viewWidth;
        this.dialWidth = viewWidth;

        this.viewHeight = viewHeight;
        this.dialHeight = viewHeight;

        this.margin = margin;

        // Apply margin :
        dialWidth -= margin;
        // The dial is twice as wide as it is tall. Example: width 600, margin 40 gives 560 x 280.
        dialHeight = dialWidth / 2;

        // Cehck that the output fits :
        if (dialHeight > viewHeight) {

            dialHeight = viewHeight;
            dialWidth = viewHeight * 2;

        }

        // Dial bitmap
        Bitmap b = BitmapFactory.decodeResource(getResources(),
                R.drawable.dial2);

        // Min space unit :
        unitWidth = dialWidth / 10;
        // The needle image is a tenth of the dial's width and three times that tall. Example: 560
        // gives 56 x 168.
        unitHeight = unitWidth * 3;

        // New bitmap to work with
        Bitmap workingBitmap = Bitmap.createBitmap(unitWidth, unitHeight,
                Bitmap.Config.ARGB_8888);

        // Get x+y ratio :
        float xRatio = (float) unitWidth / (float) b.getWidth();
        float yRatio = (float) unitHeight / (float) b.getHeight();

        // Get half x and y
        float halfX = (float) (unitWidth) / (float) 2;
        float halfY = (float) (unitHeight) / (float) 2;

        // Scale down to fit the dial :
        dial_image = new ImageView(getContext());

        // Scale by (unitWidth/b.getWidth()) + set the view to around the middle
        // of the dial
        Matrix scaleMatrix = new Matrix();
        // Scales about the working bitmap's centre. The source is drawn centred on that same
        // point, so after scaling it fills the unit bitmap.
        scaleMatrix.setScale(xRatio, yRatio, halfX, halfY);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(workingBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(b, halfX - b.getWidth() / 2, halfY - b.getHeight() / 2,
                paint);
        // From here b refers to the scaled bitmap, which is the one shown and measured below.
        b = workingBitmap;

        // ImageView set bitmap
        dial_image.setImageBitmap(b);

        // Layout params of the image
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // Indent left
        llp.leftMargin = (dialWidth / 2) - (int) (b.getWidth() * 0.5f);


        // Apply llp
        dial_image.setLayoutParams(llp);

        // Add view:
        addView(dial_image);

        // Start rotation loop :
        rotateDial(80, 1);
    }

    /**
     * Always +1 or -1. Flipping it alternates the target between -80 and 80 degrees.
     */
    protected int currentRot = 1;

    protected void onRotationEnd() {
        // Swap rotation's side
        currentRot *= -1;

        // Rotate dial 80 degrees to sides
        rotateDial(80 * currentRot, 1000);
    }

    protected void rotateDial(float newRot, int gap) {
        // Pivots at the needle's horizontal centre, 15% down from its top. Example: 56x168 gives
        // (28, 25).
        RotateAnimation rotateAnim = new RotateAnimation(rotation, newRot,
                unitWidth / 2, (int) (unitHeight * 0.15));

        rotateAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        // Set the gap of the rotation (Time to complete the rotation)
        rotateAnim.setDuration(gap);

        // Presist the angle :
        rotateAnim.setFillEnabled(true);

        // Keep status :
        rotateAnim.setFillAfter(true);

        // new rotation listener :
        rotateAnim.setAnimationListener(new RotateAnimation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                // Repeat animation :
                onRotationEnd();
            }

            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Apply animation
        dial_image.startAnimation(rotateAnim);

        // Save the new angle:
        rotation = newRot;
    }
}
