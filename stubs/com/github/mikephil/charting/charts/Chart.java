// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every chart view: keeps the data, description, legend, x axis, marker and selection
 * listener it is given and draws them plainly (no animation, no zoom gestures).
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {
    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final XAxis mXAxis = new XAxis();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected String mNoDataText = "No chart data available.";
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected float mExtraTopOffset = 0f;
    protected OnChartValueSelectedListener mSelectionListener;
    protected IMarker mMarker;
    protected Highlight mHighlight;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mMoved;

    public Chart(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** Replaces the data and clears the selection; the caller invalidates. */
    public void setData(T data) {
        mData = data;
        mHighlight = null;
    }

    public T getData() {
        return mData;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    /** Extra space above the chart area, in dp. */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    /** Selects the entry of the given data set whose x is nearest to x. */
    public void highlightValue(float x, int dataSetIndex, boolean callListener) {
        Highlight highlight = null;
        Entry entry = null;
        IDataSet<? extends Entry> set = mData != null ? mData.getDataSetByIndex(dataSetIndex) : null;
        if (set != null) {
            entry = nearestEntry(set, x);
            if (entry != null)
                highlight = new Highlight(entry.getX(), entry.getY(), dataSetIndex);
        }
        mHighlight = highlight;
        if (callListener && mSelectionListener != null) {
            if (highlight == null)
                mSelectionListener.onNothingSelected();
            else
                mSelectionListener.onValueSelected(entry, highlight);
        }
        invalidate();
    }

    protected static Entry nearestEntry(IDataSet<? extends Entry> set, float x) {
        Entry best = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (best == null || Math.abs(e.getX() - x) < Math.abs(best.getX() - x))
                best = e;
        }
        return best;
    }

    protected Entry getEntryForHighlight(Highlight highlight) {
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        return set != null ? nearestEntry(set, highlight.getX()) : null;
    }

    protected boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    protected static float dp(float value) {
        return Utils.convertDpToPixel(value);
    }

    /**
     * The body is empty, so child views added to this chart are never laid out; MPAndroidChart's
     * Chart lays out each child over the chart's full bounds.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasEntries()) {
            if (mNoDataText != null && mNoDataText.length() > 0) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(dp(12f));
                mTextPaint.setColor(Color.rgb(247, 189, 51));
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        drawChart(canvas);
        drawLegend(canvas);
        drawDescription(canvas);
        if (mMarker != null && mHighlight != null) {
            Entry entry = getEntryForHighlight(mHighlight);
            MPPointF pos = entry != null ? getMarkerPosition(entry) : null;
            if (pos != null) {
                mMarker.refreshContent(entry, mHighlight);
                mMarker.draw(canvas, pos.x, pos.y);
            }
        }
    }

    /** Draws the data (and axes) into the view. */
    protected abstract void drawChart(Canvas canvas);

    /** Where the marker of a selected entry goes, in pixels. */
    protected abstract MPPointF getMarkerPosition(Entry entry);

    /** The entry under a tap, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    /** Pans by a drag of dx pixels; returns whether anything moved. */
    protected boolean onDrag(float dx) {
        return false;
    }

    /** Legend rows: one per data set (label and first colour). */
    protected void collectLegendEntries(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    /** Height of the legend with its offsets (0 when it is off), to keep it clear of the chart. */
    protected float getLegendHeight() {
        if (!mLegend.isEnabled())
            return 0f;
        List<String> labels = new ArrayList<>();
        collectLegendEntries(labels, new ArrayList<Integer>());
        if (labels.isEmpty())
            return 0f;
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        float lineHeight = Math.max(Utils.calcTextHeight(mTextPaint, "ABC"), dp(8f));
        int rows = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL ? labels.size() : 1;
        return rows * lineHeight + (rows - 1) * dp(mLegend.getYEntrySpace()) + dp(mLegend.getYOffset()) * 2f;
    }

    protected void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled())
            return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegendEntries(labels, colors);
        if (labels.isEmpty())
            return;

        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        boolean drawForm = mLegend.getForm() != Legend.LegendForm.NONE;
        float formSize = dp(8f);
        float formToText = dp(5f);
        float lineHeight = Math.max(Utils.calcTextHeight(mTextPaint, "ABC"), formSize);
        boolean vertical = mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL;

        float[] widths = new float[labels.size()];
        float totalWidth = 0f;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) != null ? labels.get(i) : "";
            widths[i] = (drawForm ? formSize + formToText : 0f) + mTextPaint.measureText(label);
            totalWidth = vertical ? Math.max(totalWidth, widths[i]) : totalWidth + widths[i] + (i > 0 ? dp(mLegend.getXEntrySpace()) : 0f);
        }
        float totalHeight = vertical ? labels.size() * lineHeight + (labels.size() - 1) * dp(mLegend.getYEntrySpace()) : lineHeight;

        float originX;
        if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT)
            originX = getWidth() - dp(mLegend.getXOffset()) - totalWidth;
        else if (mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER)
            originX = (getWidth() - totalWidth) / 2f;
        else
            originX = dp(mLegend.getXOffset());
        float originY;
        if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP)
            originY = dp(mLegend.getYOffset());
        else if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER)
            originY = (getHeight() - totalHeight) / 2f;
        else
            originY = getHeight() - dp(mLegend.getYOffset()) - totalHeight;

        float x = originX;
        float y = originY;
        for (int i = 0; i < labels.size(); i++) {
            float centerY = y + lineHeight / 2f;
            if (drawForm) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(colors.get(i));
                switch (mLegend.getForm()) {
                    case CIRCLE:
                        canvas.drawCircle(x + formSize / 2f, centerY, formSize / 2f, mRenderPaint);
                        break;
                    case LINE:
                        mRenderPaint.setStrokeWidth(dp(3f));
                        canvas.drawLine(x, centerY, x + formSize, centerY, mRenderPaint);
                        break;
                    case EMPTY:
                        break;
                    default:
                        canvas.drawRect(x, centerY - formSize / 2f, x + formSize, centerY + formSize / 2f, mRenderPaint);
                        break;
                }
            }
            String label = labels.get(i) != null ? labels.get(i) : "";
            canvas.drawText(label, x + (drawForm ? formSize + formToText : 0f), centerY + Utils.calcTextHeight(mTextPaint, "ABC") / 2f, mTextPaint);
            if (vertical)
                y += lineHeight + dp(mLegend.getYEntrySpace());
            else
                x += widths[i] + dp(mLegend.getXEntrySpace());
        }
    }

    protected void drawDescription(Canvas canvas) {
        String text = mDescription.getText();
        if (!mDescription.isEnabled() || text == null || text.length() == 0)
            return;
        mTextPaint.setTextSize(dp(mDescription.getTextSize()));
        mTextPaint.setColor(mDescription.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(text, getWidth() - dp(mDescription.getXOffset()), getHeight() - dp(mDescription.getYOffset()), mTextPaint);
    }

    /** A tap selects the entry under it (or clears the selection); a drag pans where that is on. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mLastX = mDownX;
                mMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - mDownX) > slop || Math.abs(event.getY() - mDownY) > slop)
                    mMoved = true;
                if (mMoved && hasEntries() && onDrag(event.getX() - mLastX))
                    invalidate();
                mLastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    performClick();
                    if (mHighlightPerTapEnabled && hasEntries())
                        selectHighlight(getHighlightByTouchPoint(event.getX(), event.getY()));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the tapped entry; tapping it again, or nothing, clears the selection. */
    protected void selectHighlight(Highlight highlight) {
        if (highlight == null || (mHighlight != null && mHighlight.getX() == highlight.getX()
                && mHighlight.getDataSetIndex() == highlight.getDataSetIndex())) {
            mHighlight = null;
            if (mSelectionListener != null)
                mSelectionListener.onNothingSelected();
        } else {
            mHighlight = highlight;
            if (mSelectionListener != null)
                mSelectionListener.onValueSelected(getEntryForHighlight(highlight), highlight);
        }
        invalidate();
    }

    protected RectF contentRect() {
        return mViewPortHandler.getContentRect();
    }
}
