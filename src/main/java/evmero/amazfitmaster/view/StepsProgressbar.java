/*
 * Draws a step-progress gauge: a line along the bottom edge with a half-ring rising from its
 * middle that fills clockwise from the left as progress grows. init reads the screen density and
 * builds the paints, and onSizeChanged lays out the single ProgressTrack child inside the padding.
 * The child works out its geometry from its own size and draws with the outer paints and progress
 * field.
 */
package evmero.amazfitmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;

public class StepsProgressbar extends ViewGroup {

    /**
     * Static, so all instances share it and the most recent init sets it; dpToPx returns 0 until
     * some instance has run init.
     */
    static int densityDpi;

    private RectF bounds = new RectF();
    private ProgressTrack progressTrack;
    private Paint strokePaint;
    private Paint fillPaint;
    private Paint backgroundPaint;

    /**
     * Fraction of the half-ring to fill: 0 draws no wedge, and 1 fills it to the right end and
     * also draws the right-hand line in the steps color.
     */
    private float progress;

    class ProgressTrack extends View {

        private RectF bounds;
        private RectF dotBounds;
        private int trackWidth;
        private int centerY;
        private int leftOffset;
        private int halfWidth;
        private int innerRadius;
        private int outerRadius;

        public ProgressTrack(Context context) {
            super(context);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // dotBounds is set only in onSizeChanged, so nothing is drawn before the first size is
            // known.
            if (!isInEditMode() && dotBounds != null) {
                strokePaint.setColor(MainActivity.moduleSteps);
                canvas.drawLine(0, centerY, leftOffset + dpToPx(1), centerY, strokePaint);

                if (progress < 1) {
                    strokePaint.setColor(MainActivity.colorLine);
                }
                // Keeps the steps color set above only when progress is at least 1.
                canvas.drawLine(leftOffset + trackWidth, centerY, bounds.width(), centerY, strokePaint);

                strokePaint.setColor(MainActivity.colorLine);
                // centerY equals the height, so the circle's center sits on the bottom edge and
                // only its upper half falls inside the view.
                canvas.drawOval(dotBounds, strokePaint);

                RectF rectF = new RectF(leftOffset + halfWidth - outerRadius, centerY - outerRadius, leftOffset + halfWidth + outerRadius, centerY + outerRadius);
                // Pie wedge from the left end (-180 degrees) sweeping clockwise by 180 * progress
                // degrees; progress 0.5 sweeps 90 degrees, up to the top of the ring.
                canvas.drawArc(rectF, -180, 180 * progress, true, fillPaint);

                rectF = new RectF(leftOffset + halfWidth - innerRadius, centerY - innerRadius, leftOffset + halfWidth + innerRadius, centerY + innerRadius);
                // A background-colored half-disc with the smaller radius covers the wedge's
                // center, leaving a filled band about 10dp thick.
                canvas.drawArc(rectF, -180, 180, true, backgroundPaint);
            }
        }

        @Override
        public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
            bounds = new RectF(0, 0, width, height);

            // At 160 dpi and 400 px wide: leftOffset 50, trackWidth 300, ring centered at x 200
            // with outer radius 150 and inner radius 140.
            leftOffset = dpToPx(50);
            trackWidth = width - leftOffset * 2;
            centerY = height;
            halfWidth = trackWidth / 2;
            innerRadius = (trackWidth - dpToPx(20)) / 2;
            outerRadius = trackWidth / 2;
            dotBounds = new RectF(leftOffset + halfWidth - outerRadius + dpToPx(1), centerY - outerRadius + dpToPx(1), leftOffset + halfWidth + outerRadius, centerY + outerRadius);
        }
    }



    public StepsProgressbar(Context context) {
        super(context);
        init();
    }

    public StepsProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (!isInEditMode()) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Must be set before the dpToPx call for the stroke width below.
        densityDpi = metrics.densityDpi;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(MainActivity.moduleSteps);
        fillPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(MainActivity.lightTheme ? getResources().getColor(R.color.colorBackground_ThemeLight) : getResources().getColor(R.color.colorBackground_ThemeDark));
        backgroundPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(MainActivity.colorLine);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(1));

        progressTrack = new ProgressTrack(getContext());
        addView(progressTrack);
    }

    /**
     * Left empty because the child is positioned in onSizeChanged instead.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xPadding = (float)(getPaddingLeft() + getPaddingRight());
        float yPadding = (float)(getPaddingTop() + getPaddingBottom());

        bounds = new RectF(0.0F, 0.0F, (float)w - xPadding, (float)h - yPadding);
        bounds.offsetTo((float)this.getPaddingLeft(), (float)this.getPaddingTop());

        progressTrack.layout((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // The drawing happens in ProgressTrack.onDraw, which reads this field.
        invalidate();
    }

    public static int dpToPx(float dp) {
        // Scales by densityDpi / 160 and truncates, so 50dp at 480 dpi gives 150 px.
        return (int)(dp * ((float)densityDpi / 160.0F));
    }
}
