/*
 * Draws a horizontal scale of equal colored segments, one per ChartEntry, with limits printed at
 * segment boundaries, a ringed marker placed by the current value with its label beneath, and a
 * legend of colored dots and labels below. setEntries must run before measuring, because it fixes
 * the spacing and the total height that onMeasure reports; onSizeChanged then splits the width by
 * the entry count. setUnit, setValue and enableConversion only store state that onDraw reads.
 */
package evmero.amazfitmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import evmero.amazfitmaster.MainActivity;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ChartEntry;

public class WeightParam extends View {

    static int densityDpi;

    private RectF bounds = new RectF();

    private int textSize;

    private double value;
    private float width;
    private float height;
    private float rowHeight;
    private float itemWidth;
    private float barHeight;
    private float barTop;
    private float labelGap;
    private float radius;
    private float labelOffset;
    private float listTop;
    private float listHeight;
    private float dotRadius;
    private float textIndent;
    private float textBaseline;
    private int count;
    private String unit;
    private boolean convertUnits;

    private Paint textPaint;
    private Paint fillPaint;
    private Paint linePaint;

    private ArrayList<ChartEntry> entries;

    public WeightParam(Context context) {
        super(context);
        init();
    }

    public WeightParam(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setEntries(ArrayList<ChartEntry> entries) {
        this.entries = entries;

        // count also sets itemWidth, but only when onSizeChanged runs.
        count = entries.size();

        barTop = dpToPx(20);
        labelGap = dpToPx(15);
        radius = dpToPx(8);
        labelOffset = dpToPx(10);
        barHeight = dpToPx(8);
        rowHeight = dpToPx(16);
        dotRadius = dpToPx(6);
        textIndent = dpToPx(6);
        textBaseline = dotRadius / 2;

        listHeight = rowHeight * count;

        // The list starts below the bar, the value label and a gap; at 160 dpi this is 20 + 8 + 10
        // + 10 + 15 = 63 px, and four entries make the height 63 + 4 * 16 = 127 px.
        listTop = barTop + barHeight + labelOffset + textSize + labelGap;
        height = listTop + listHeight;
    }

    /**
     * Affects only the printed numbers; the marker is placed from the raw value and limits.
     */
    public void enableConversion() {
        convertUnits = true;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(double value) {
        this.value = value;
    }

    private void init() {
        if (!isInEditMode()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        densityDpi = metrics.densityDpi;

        textSize = dpToPx(10);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(MainActivity.lightTheme ? Color.BLACK : Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint();
        linePaint.setColor(MainActivity.colorLine);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(1);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode() && entries != null && entries.size() > 0) {
            int color = 0;
            int itemIndex = -1;
            float minWeight = 0;

            // Reset because the legend loop in the previous draw leaves the alignment at LEFT.
            textPaint.setTextAlign(Paint.Align.CENTER);

            // Numeric width used for every segment: half the first limit when there are two
            // entries, otherwise the gap between the first two limits.
            double step = entries.size() == 2 ? (double)entries.get(0).limit / 2 : entries.get(1).limit - entries.get(0).limit;

            for (int i = 0; i < count; i++) {
                ChartEntry entry = entries.get(i);

                // Picks the first entry whose limit exceeds value; the last entry takes any value
                // not caught earlier, with an upper bound one step above the previous limit.
                // minWeight holds that upper bound.
                if (itemIndex == -1) {
                    if (i == count - 1) {
                        itemIndex = i;
                        minWeight = (float)(entries.get(i - 1).limit + step);
                        color = entry.color;
                    } else if (value < entry.limit) {
                        itemIndex = i;
                        minWeight = (float)entry.limit;
                        color = entry.color;
                    }
                }

                float left = itemWidth * i;

                // Set on each pass because the marker outline below leaves fillPaint in STROKE
                // mode.
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(entry.color);
                canvas.drawRect(left,
                        barTop,
                        left + itemWidth,
                        barTop + barHeight,
                        fillPaint);

                if (i != count - 1) {
                    double w = convertUnits ? AppUtils.convertWeight((float)entry.limit) : entry.limit;
                    // Whole numbers print with no decimals and others with one, so 72.36 prints as
                    // 72.4; the comma replacement covers locales whose decimal separator is a
                    // comma.
                    String s = w == (int) w ? String.valueOf((int)w) : String.format("%.1f", w).replace(",", ".");
                    canvas.drawText(s + " " + unit, left + itemWidth, barTop - labelOffset, textPaint);
                }
            }

            // Place the marker proportionally inside the segment the value falls into
            minWeight -= step;
            // With limits 18.5, 25, 30 and a fourth entry, step is 6.5; value 22 stops at index 1
            // with lower bound 18.5, so offset = (22 - 18.5) / 6.5 * itemWidth + itemWidth, about
            // 1.54 segments. Value 35 lands in the last segment: (35 - 30) / 6.5 + 3 segments.
            float offset = (float)((float)(value - minWeight) / step * itemWidth);
            offset += itemIndex * itemWidth;

            // Keeps the marker at least two radii from each end, so values outside the scale still
            // show at its edge.
            if (offset < radius * 2) {
                offset = radius * 2;
            }
            if (offset > width - radius * 2) {
                offset = width - radius * 2;
            }

            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.WHITE);
            canvas.drawCircle(offset,
                    barTop + barHeight / 2,
                    radius,
                    fillPaint);

            fillPaint.setStyle(Paint.Style.STROKE);
            fillPaint.setStrokeWidth(dpToPx(3));
            // The ring takes the color of the segment the value fell into.
            fillPaint.setColor(color);
            canvas.drawCircle(offset,
                    barTop + barHeight / 2,
                    radius,
                    fillPaint);

            double w = convertUnits ? AppUtils.convertWeight((float)value) : value;
            String s = w == (int)w ? String.valueOf((int)w) : String.format("%.1f", w).replace(",", ".");
            canvas.drawText(s + " " + unit, offset, barTop + barHeight + labelOffset + textSize, textPaint);

            for (int i = 0; i < count; i++) {
                ChartEntry entry = entries.get(i);

                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(entry.color);
                // Each dot is centered on its row's top line, and the label's baseline sits half a
                // dot radius lower.
                float top = listTop + rowHeight * i;
                canvas.drawCircle(dotRadius,
                        top,
                        dotRadius,
                        fillPaint);

                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(entry.label, dotRadius * 2 + textIndent, top + textBaseline, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize =  MeasureSpec.getSize(heightMeasureSpec);

        // The width is the spec size whatever its mode; the height is 0 until setEntries has run.
        setMeasuredDimension(desiredWidth, (int)height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        float xPadding = (float)(getPaddingLeft() + getPaddingRight());
        float yPadding = (float)(getPaddingTop() + getPaddingBottom());

        bounds = new RectF(0.0F, 0.0F, (float)w - xPadding, (float)h - yPadding);
        bounds.offsetTo((float)this.getPaddingLeft(), (float)this.getPaddingTop());

        width = bounds.width();
        // 300 px over 4 entries gives 75 px segments.
        itemWidth = width / count;
    }

    public static int dpToPx(float dp) {
        // Scales by densityDpi / 160 and truncates, so 6dp at 240 dpi gives 9 px.
        return (int)(dp * ((float)densityDpi / 160.0F));
    }
}
