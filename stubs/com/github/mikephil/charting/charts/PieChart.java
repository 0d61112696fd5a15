// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Slices of the first data set over maxAngle degrees from rotationAngle (0 = 3 o'clock,
 * clockwise). With setInLeftBottomCorner the centre sits in the bottom left corner, moved right
 * by positionX pixels, so that a quarter pie fills the view. A tap selects a slice (it moves out).
 */
public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    /**
     * This flag is only stored, and a drag never turns this pie because onDrag is not overridden;
     * MPAndroidChart rotates the pie by drag when rotation is enabled, which it is by default.
     */
    private boolean mRotationEnabled = true;
    private boolean mDrawEntryLabels = true;
    private float mMaxAngle = 360f;
    private float mRotationAngle = 270f;
    private float mPositionX = 0f;
    private boolean mInLeftBottomCorner = false;

    private float mCenterX, mCenterY, mRadius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Values are drawn as per cent of the total. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    /** Hole radius in per cent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
    }

    /** Radius of the half-transparent ring around the hole, in per cent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    /** The angle all slices share together (360 = a full pie). */
    public void setMaxAngle(float maxAngle) {
        mMaxAngle = Math.max(90f, Math.min(360f, maxAngle));
    }

    /** Where the first slice starts, in degrees. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /** Horizontal offset of the centre from the left edge, in pixels (with setInLeftBottomCorner). */
    public void setPositionX(float x) {
        mPositionX = x;
    }

    public void setInLeftBottomCorner(boolean enabled) {
        mInLeftBottomCorner = enabled;
    }

    private float total(IPieDataSet set) {
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++)
            total += Math.abs(set.getEntryForIndex(i).getValue());
        return total;
    }

    private int selectedIndex() {
        return mHighlight != null ? (int) mHighlight.getX() : -1;
    }

    @Override
    protected void drawChart(Canvas canvas) {
        IPieDataSet set = mData.getDataSet();
        RectF c = contentRect();
        c.set(0f, 0f, getWidth(), getHeight());
        float shift = dp(set.getSelectionShift());
        if (mInLeftBottomCorner) {
            mCenterX = c.left + mPositionX;
            mCenterY = c.bottom;
            mRadius = Math.min(c.width() - mPositionX, c.height()) - shift;
        } else {
            mCenterX = c.centerX();
            mCenterY = c.centerY();
            mRadius = Math.min(c.width(), c.height()) / 2f - shift;
        }
        float total = total(set);
        if (mRadius <= 0f || total == 0f)
            return;

        mRenderPaint.setStyle(Paint.Style.FILL);
        float spaceAngle = (float) Math.toDegrees(dp(set.getSliceSpace()) / mRadius);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * mMaxAngle;
            if (sweep > 0f) {
                float r = mRadius + (i == selectedIndex() ? shift : 0f);
                float space = Math.min(spaceAngle, sweep / 2f);
                mRenderPaint.setColor(set.getColor(i));
                canvas.drawArc(oval(r), angle + space / 2f, sweep - space, true, mRenderPaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            if (mTransparentCircleRadiusPercent > mHoleRadiusPercent) {
                mRenderPaint.setColor(mHoleColor);
                mRenderPaint.setAlpha(100);
                canvas.drawArc(oval(mRadius * mTransparentCircleRadiusPercent / 100f), mRotationAngle, mMaxAngle, true, mRenderPaint);
            }
            mRenderPaint.setColor(mHoleColor);
            canvas.drawArc(oval(mRadius * mHoleRadiusPercent / 100f), mRotationAngle, mMaxAngle, true, mRenderPaint);
        }

        if (!set.isDrawValuesEnabled() && !mDrawEntryLabels)
            return;
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float textHeight = Utils.calcTextHeight(mTextPaint, "8");
        angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / total * mMaxAngle;
            MPPointF pos = labelPosition(angle + sweep / 2f);
            angle += sweep;
            if (sweep == 0f)
                continue;
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? e.getValue() / total * 100f : e.getValue();
                String text = set.getValueFormatter().getFormattedValue(value, e, 0, mViewPortHandler);
                if (text != null && text.length() > 0)
                    canvas.drawText(text, pos.x, pos.y + textHeight / 2f, mTextPaint);
            }
            // Entry labels are drawn with the value text size and colour; MPAndroidChart draws
            // entry labels with their own paint, which is white by default.
            if (mDrawEntryLabels && e.getLabel() != null)
                canvas.drawText(e.getLabel(), pos.x, pos.y + textHeight * 2f, mTextPaint);
        }
    }

    private RectF oval(float r) {
        return new RectF(mCenterX - r, mCenterY - r, mCenterX + r, mCenterY + r);
    }

    private MPPointF labelPosition(float angle) {
        float r = mDrawHole ? mRadius * (1f + mHoleRadiusPercent / 100f) / 2f : mRadius * 0.7f;
        double radians = Math.toRadians(angle);
        return new MPPointF(mCenterX + r * (float) Math.cos(radians), mCenterY + r * (float) Math.sin(radians));
    }

    /** One legend row per slice. */
    @Override
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        IPieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            labels.add(set.getEntryForIndex(i).getLabel());
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected Entry getEntryForHighlight(Highlight highlight) {
        IPieDataSet set = mData.getDataSet();
        int index = (int) highlight.getX();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }

    @Override
    protected MPPointF getMarkerPosition(Entry entry) {
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * mMaxAngle;
            if (set.getEntryForIndex(i) == entry)
                return labelPosition(angle + sweep / 2f);
            angle += sweep;
        }
        return null;
    }

    /** The slice under the tap: its index is the highlight's x. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        IPieDataSet set = mData.getDataSet();
        float total = total(set);
        double distance = Math.hypot(x - mCenterX, y - mCenterY);
        if (total == 0f || mRadius <= 0f || distance > mRadius + dp(set.getSelectionShift())
                || (mDrawHole && distance < mRadius * mHoleRadiusPercent / 100f))
            return null;
        float angle = (float) Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX)) - mRotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        if (angle > mMaxAngle)
            return null;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            start += Math.abs(e.getValue()) / total * mMaxAngle;
            if (angle <= start)
                return new Highlight(i, e.getValue(), 0);
        }
        return null;
    }
}
