// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Bars from y = 0 to each entry's y; stacked entries in segments; values drawn over the bars. */
public class BarChart extends BarLineChartBase<BarData> {
    protected boolean mHighlightFullBarEnabled = false;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        mHighlightFullBarEnabled = enabled;
    }

    @Override
    protected float getXPadding() {
        // Half a bar width is always added on each side here; MPAndroidChart does so only after
        // setFitBars(true).
        return mData.getBarWidth() / 2f;
    }

    @Override
    protected boolean isXAxisWholeSteps() {
        // x labels always fall on whole steps here; MPAndroidChart's BarChart does that only when
        // axis granularity is set.
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = mData.getBarWidth() / 2f;
        mRenderPaint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : mData.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float left = xToPixel(e.getX() - half);
                float right = xToPixel(e.getX() + half);
                if (e.isStacked()) {
                    float base = 0f;
                    float[] vals = e.getYVals();
                    // Negative segments continue from the running sum here; MPAndroidChart stacks
                    // negatives downward from zero, apart from the positive ones.
                    for (int k = 0; k < vals.length; k++) {
                        mRenderPaint.setColor(set.getColor(k));
                        canvas.drawRect(left, yToPixel(base + vals[k]), right, yToPixel(base), mRenderPaint);
                        base += vals[k];
                    }
                } else {
                    mRenderPaint.setColor(set.getColor(i));
                    canvas.drawRect(left, yToPixel(Math.max(e.getY(), 0f)), right, yToPixel(Math.min(e.getY(), 0f)), mRenderPaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IBarDataSet set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled())
                continue;
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x = xToPixel(e.getX());
                if (x < contentRect().left || x > contentRect().right)
                    continue;
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler);
                if (text != null && text.length() > 0)
                    drawValueText(canvas, text, x, yToPixel(Math.max(e.getY(), 0f)) - dp(4.5f), set.getValueTextRotation());
            }
        }
    }

    /** Only a tap on a bar's width selects it. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight highlight = super.getHighlightByTouchPoint(x, y);
        if (highlight != null && Math.abs(pixelToX(x) - highlight.getX()) > mData.getBarWidth() / 2f)
            return null;
        return highlight;
    }
}
