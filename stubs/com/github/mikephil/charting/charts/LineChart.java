// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Lines through the entries of each data set, with optional circles and values. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0)
                continue;
            Path path = new Path();
            float prevX = 0f, prevY = 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPixel(e.getX());
                float y = yToPixel(e.getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                    path.lineTo(x, prevY);
                    path.lineTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.LINEAR) {
                    path.lineTo(x, y);
                } else {
                    // Every mode other than STEPPED and LINEAR takes this curve, with both control
                    // points at the midpoint x; MPAndroidChart draws CUBIC_BEZIER with control
                    // points set by the data set's cubic intensity.
                    float cx = (prevX + x) / 2f;
                    path.cubicTo(cx, prevY, cx, y, x, y);
                }
                prevX = x;
                prevY = y;
            }
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(dp(set.getLineWidth()));
            mRenderPaint.setColor(set.getColor());
            canvas.drawPath(path, mRenderPaint);

            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                float radius = dp(set.getCircleRadius());
                float holeRadius = dp(set.getCircleHoleRadius());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    float x = xToPixel(e.getX());
                    float y = yToPixel(e.getY());
                    mRenderPaint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(x, y, radius, mRenderPaint);
                    if (holeRadius > 0f && holeRadius < radius) {
                        mRenderPaint.setColor(set.getCircleHoleColor());
                        canvas.drawCircle(x, y, holeRadius, mRenderPaint);
                    }
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        RectF c = contentRect();
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled())
                continue;
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            mTextPaint.setColor(set.getValueTextColor());
            float above = (set.isDrawCirclesEnabled() ? dp(set.getCircleRadius()) : 0f) + dp(4f);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xToPixel(e.getX());
                if (x < c.left || x > c.right)
                    continue;
                String text = set.getValueFormatter().getFormattedValue(e.getY(), e, s, mViewPortHandler);
                if (text != null && text.length() > 0)
                    drawValueText(canvas, text, x, yToPixel(e.getY()) - above, set.getValueTextRotation());
            }
        }
    }

    /** A cross through the selected entry in its data set's highlight colour. */
    @Override
    protected void drawHighlight(Canvas canvas) {
        if (mHighlight == null)
            return;
        ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null)
            return;
        RectF c = contentRect();
        float x = xToPixel(mHighlight.getX());
        float y = yToPixel(mHighlight.getY());
        if (x < c.left || x > c.right)
            return;
        mRenderPaint.setStyle(Paint.Style.STROKE);
        // The stroke width is fixed at 0.5 dp and both lines are always drawn; MPAndroidChart
        // takes the width and whether each line is drawn from the data set's highlight settings.
        mRenderPaint.setStrokeWidth(dp(0.5f));
        mRenderPaint.setColor(set.getHighLightColor());
        canvas.drawLine(x, c.top, x, c.bottom, mRenderPaint);
        canvas.drawLine(c.left, y, c.right, y, mRenderPaint);
    }
}
