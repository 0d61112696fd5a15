// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart with an x axis and left and right y axes. The visible x range is the whole data unless
 * setScaleMinima narrows it; then moveViewTo and dragging move it.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected boolean mScaleEnabled = true;
    protected boolean mPinchZoomEnabled = false;
    protected boolean mDragEnabled = true;
    protected boolean mHighlightPerDragEnabled = true;
    protected boolean mDoubleTapToZoomEnabled = true;
    protected float mScaleX = 1f;
    protected float mViewLeft = Float.NaN;

    /** Ranges of the last layout: x of the whole data, y of the left axis. */
    protected float mXMin, mXMax, mYMin, mYMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        mHighlightPerDragEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Shows the whole data again. */
    public void fitScreen() {
        mScaleX = 1f;
        mViewLeft = Float.NaN;
        invalidate();
    }

    /** Zooms in so that at most 1/scaleX of the x range is visible. */
    public void setScaleMinima(float scaleX, float scaleY) {
        // scaleY is ignored here; MPAndroidChart also sets the minimum y scale.
        mScaleX = Math.max(mScaleX, scaleX);
        invalidate();
    }

    /** Moves the left edge of the visible range to xValue (as far as the data reaches). */
    public void moveViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        // yValue and axis are ignored here; MPAndroidChart also centres the view on yValue of the
        // given axis.
        mViewLeft = xValue;
        invalidate();
    }

    /** Room added left of the lowest and right of the highest x. */
    protected float getXPadding() {
        return 0f;
    }

    protected void calcRanges() {
        float pad = getXPadding();
        mXMin = mData.getXMin() - pad;
        mXMax = mData.getXMax() + pad;
        if (mXMax - mXMin <= 0f) {
            mXMin -= 1f;
            mXMax += 1f;
        }
        float min = mAxisLeft.isAxisMinCustom() ? mAxisLeft.getAxisMinimum() : mData.getYMin();
        float max = mData.getYMax();
        float range = Math.abs(max - min);
        if (range == 0f) {
            max += 1f;
            if (!mAxisLeft.isAxisMinCustom())
                min -= 1f;
            range = Math.abs(max - min);
        }
        if (!mAxisLeft.isAxisMinCustom())
            min -= range * 0.1f;
        max += range * 0.1f;
        mYMin = min;
        mYMax = Math.max(max, min + 1e-6f);
    }

    protected float getVisibleXRange() {
        return (mXMax - mXMin) / mScaleX;
    }

    protected float getLowestVisibleX() {
        float left = Float.isNaN(mViewLeft) ? mXMin : mViewLeft;
        return Math.max(mXMin, Math.min(left, mXMax - getVisibleXRange()));
    }

    protected float xToPixel(float x) {
        RectF c = contentRect();
        return c.left + (x - getLowestVisibleX()) / getVisibleXRange() * c.width();
    }

    protected float pixelToX(float px) {
        RectF c = contentRect();
        return getLowestVisibleX() + (px - c.left) / c.width() * getVisibleXRange();
    }

    protected float yToPixel(float y) {
        RectF c = contentRect();
        return c.bottom - (y - mYMin) / (mYMax - mYMin) * c.height();
    }

    @Override
    protected boolean onDrag(float dx) {
        if (!mDragEnabled || mScaleX <= 1f || contentRect().width() <= 0f)
            return false;
        mViewLeft = getLowestVisibleX() - dx / contentRect().width() * getVisibleXRange();
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    /** Label positions between min and max: count of them when forced, else round steps. */
    protected static List<Float> axisPositions(float min, float max, AxisBase axis, boolean wholeSteps) {
        List<Float> positions = new ArrayList<>();
        int count = axis.getLabelCount();
        double range = max - min;
        if (count <= 0 || !(range > 0) || Double.isInfinite(range))
            return positions;
        if (axis.isForceLabelsEnabled()) {
            double step = range / (count - 1);
            for (int i = 0; i < count; i++)
                positions.add((float) (min + i * step));
            return positions;
        }
        double interval = roundToNextSignificant(range / count);
        if (wholeSteps && interval < 1)
            interval = 1;
        double magnitude = Math.pow(10, (int) Math.log10(interval));
        if ((int) (interval / magnitude) > 5)
            interval = Math.floor(10 * magnitude);
        double first = Math.ceil(min / interval) * interval;
        double last = Math.floor(max / interval) * interval;
        for (double f = first; f <= last + interval * 1e-6; f += interval)
            positions.add((float) f);
        return positions;
    }

    private static double roundToNextSignificant(double number) {
        if (number == 0 || Double.isInfinite(number) || Double.isNaN(number))
            return 0;
        float d = (float) Math.ceil((float) Math.log10(number < 0 ? -number : number));
        int pw = 1 - (int) d;
        float magnitude = (float) Math.pow(10, pw);
        long shifted = Math.round(number * magnitude);
        return shifted / magnitude;
    }

    private float maxLabelWidth(YAxis axis, List<Float> positions) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float pos : positions) {
            String label = axis.getValueFormatter().getFormattedValue(pos, axis);
            if (label != null)
                width = Math.max(width, mTextPaint.measureText(label));
        }
        return width;
    }

    private boolean drawsOutsideLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled() && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calcRanges();
        List<Float> yPositions = axisPositions(mYMin, mYMax, mAxisLeft, false);

        float left = 0f, right = 0f, top = dp(mExtraTopOffset), bottom = 0f;
        if (drawsOutsideLabels(mAxisLeft))
            left += maxLabelWidth(mAxisLeft, yPositions) + dp(mAxisLeft.getXOffset()) * 2f;
        if (drawsOutsideLabels(mAxisRight))
            right += maxLabelWidth(mAxisRight, yPositions) + dp(mAxisRight.getXOffset()) * 2f;
        XAxis.XAxisPosition xPos = mXAxis.getPosition();
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            float labelHeight = Utils.calcTextHeight(mTextPaint, "Q") + dp(mXAxis.getYOffset());
            if (xPos == XAxis.XAxisPosition.BOTTOM || xPos == XAxis.XAxisPosition.BOTH_SIDED)
                bottom += labelHeight;
            if (xPos == XAxis.XAxisPosition.TOP || xPos == XAxis.XAxisPosition.BOTH_SIDED)
                top += labelHeight;
        }
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP)
                top += getLegendHeight();
            else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM)
                bottom += getLegendHeight();
        }
        float minOffset = dp(15f);
        RectF c = contentRect();
        c.set(Math.max(minOffset, left), Math.max(minOffset, top), getWidth() - Math.max(minOffset, right), getHeight() - Math.max(minOffset, bottom));
        if (c.width() <= 0 || c.height() <= 0)
            return;

        float lowX = getLowestVisibleX();
        List<Float> xPositions = axisPositions(lowX, lowX + getVisibleXRange(), mXAxis, isXAxisWholeSteps());

        Paint line = mRenderPaint;
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            line.setColor(mXAxis.getGridColor());
            for (float pos : xPositions)
                canvas.drawLine(xToPixel(pos), c.top, xToPixel(pos), c.bottom, line);
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (axis.isEnabled() && axis.isDrawGridLinesEnabled()) {
                line.setColor(axis.getGridColor());
                for (float pos : yPositions)
                    canvas.drawLine(c.left, yToPixel(pos), c.right, yToPixel(pos), line);
            }
        }

        int save = canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        canvas.restoreToCount(save);

        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(dp(1f));
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            line.setColor(mXAxis.getAxisLineColor());
            if (xPos != XAxis.XAxisPosition.TOP && xPos != XAxis.XAxisPosition.TOP_INSIDE)
                canvas.drawLine(c.left, c.bottom, c.right, c.bottom, line);
            if (xPos == XAxis.XAxisPosition.TOP || xPos == XAxis.XAxisPosition.TOP_INSIDE || xPos == XAxis.XAxisPosition.BOTH_SIDED)
                canvas.drawLine(c.left, c.top, c.right, c.top, line);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            line.setColor(mAxisLeft.getAxisLineColor());
            canvas.drawLine(c.left, c.top, c.left, c.bottom, line);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            line.setColor(mAxisRight.getAxisLineColor());
            canvas.drawLine(c.right, c.top, c.right, c.bottom, line);
        }

        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float textHeight = Utils.calcTextHeight(mTextPaint, "Q");
            for (float pos : xPositions) {
                String label = mXAxis.getValueFormatter().getFormattedValue(pos, mXAxis);
                if (label == null || label.length() == 0)
                    continue;
                float px = xToPixel(pos);
                if (xPos == XAxis.XAxisPosition.BOTTOM || xPos == XAxis.XAxisPosition.BOTH_SIDED)
                    canvas.drawText(label, px, c.bottom + dp(mXAxis.getYOffset()) + textHeight, mTextPaint);
                if (xPos == XAxis.XAxisPosition.TOP || xPos == XAxis.XAxisPosition.BOTH_SIDED)
                    canvas.drawText(label, px, c.top - dp(mXAxis.getYOffset()), mTextPaint);
                if (xPos == XAxis.XAxisPosition.BOTTOM_INSIDE)
                    canvas.drawText(label, px, c.bottom - dp(mXAxis.getYOffset()), mTextPaint);
                if (xPos == XAxis.XAxisPosition.TOP_INSIDE)
                    canvas.drawText(label, px, c.top + dp(mXAxis.getYOffset()) + textHeight, mTextPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled() || !axis.isDrawLabelsEnabled())
                continue;
            boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
            boolean isLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
            mTextPaint.setTextSize(dp(axis.getTextSize()));
            mTextPaint.setColor(axis.getTextColor());
            mTextPaint.setTextAlign(isLeft != inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = isLeft ? (inside ? c.left + dp(axis.getXOffset()) : c.left - dp(axis.getXOffset()))
                    : (inside ? c.right - dp(axis.getXOffset()) : c.right + dp(axis.getXOffset()));
            float half = Utils.calcTextHeight(mTextPaint, "8") / 2f;
            for (float pos : yPositions) {
                String label = axis.getValueFormatter().getFormattedValue(pos, axis);
                if (label != null && label.length() > 0)
                    canvas.drawText(label, x, yToPixel(pos) + half, mTextPaint);
            }
        }

        drawValues(canvas);
        drawHighlight(canvas);
    }

    /** Whether x labels fall on whole numbers only (bars). */
    protected boolean isXAxisWholeSteps() {
        return false;
    }

    protected abstract void drawData(Canvas canvas);

    protected abstract void drawValues(Canvas canvas);

    /**
     * Draws nothing here; in MPAndroidChart the renderers mark the highlighted entries.
     */
    protected void drawHighlight(Canvas canvas) {
    }

    /** Draws text centred above (x, y), or turned by rotation degrees and starting at (x, y). */
    protected void drawValueText(Canvas canvas, String text, float x, float y, float rotation) {
        if (rotation == 0f) {
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, x, y, mTextPaint);
            return;
        }
        int save = canvas.save();
        canvas.translate(x, y);
        canvas.rotate(rotation);
        mTextPaint.setTextAlign(rotation < 0f ? Paint.Align.LEFT : Paint.Align.RIGHT);
        canvas.drawText(text, 0f, Utils.calcTextHeight(mTextPaint, "8") / 2f, mTextPaint);
        canvas.restoreToCount(save);
    }

    @Override
    protected MPPointF getMarkerPosition(Entry entry) {
        return new MPPointF(xToPixel(entry.getX()), yToPixel(entry.getY()));
    }

    /** The entry nearest to the tap: nearest x in each data set, then the nearest of those. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        if (!contentRect().contains(x, y))
            return null;
        float value = pixelToX(x);
        Highlight best = null;
        // No distance limit applies here; MPAndroidChart drops highlights farther away than its
        // maximum highlight distance, 500 dp by default.
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            Entry e = nearestEntry(mData.getDataSetByIndex(i), value);
            if (e == null)
                continue;
            double distance = Math.hypot(xToPixel(e.getX()) - x, yToPixel(e.getY()) - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new Highlight(e.getX(), e.getY(), i);
            }
        }
        return best;
    }
}
