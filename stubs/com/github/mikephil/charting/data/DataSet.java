// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with the colours and value text it is drawn with. Entries may be
 * appended from another thread while the chart draws (live sensor data), so reads go by index.
 */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    /** Used when no formatter is set: whole numbers without decimals, others with one. */
    public static final IValueFormatter DEFAULT_FORMATTER = new IValueFormatter() {
        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(Math.round(value * 10f) / 10f);
        }
    };

    protected List<T> mValues;
    private final String label;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 17f;
    private float valueTextRotation = 0f;
    private IValueFormatter valueFormatter;

    public DataSet(List<T> values, String label) {
        this.mValues = values != null ? values : new ArrayList<T>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    @Override
    public int getEntryCount() {
        return mValues.size();
    }

    @Override
    public T getEntryForIndex(int index) {
        return mValues.get(index);
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors)
            this.colors.add(color);
    }

    @Override
    public int getColor() {
        return colors.get(0);
    }

    @Override
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    @Override
    public List<Integer> getColors() {
        return colors;
    }

    /**
     * MPAndroidChart computes the set's extremes once in calcMinMax and updates them only through
     * its add and notify methods. This stub rescans every entry on each call, here and in the
     * three methods below.
     */
    @Override
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < mValues.size(); i++)
            min = Math.min(min, mValues.get(i).getY());
        return min;
    }

    @Override
    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < mValues.size(); i++)
            max = Math.max(max, mValues.get(i).getY());
        return max;
    }

    @Override
    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (int i = 0; i < mValues.size(); i++)
            min = Math.min(min, mValues.get(i).getX());
        return min;
    }

    @Override
    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (int i = 0; i < mValues.size(); i++)
            max = Math.max(max, mValues.get(i).getX());
        return max;
    }

    @Override
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    @Override
    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    /**
     * MPAndroidChart converts this size from dp to pixels when it is set. This stub stores it
     * unconverted, so getValueTextSize returns dp.
     */
    @Override
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextRotation(float degrees) {
        valueTextRotation = degrees;
    }

    @Override
    public float getValueTextRotation() {
        return valueTextRotation;
    }

    @Override
    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        return valueFormatter != null ? valueFormatter : DEFAULT_FORMATTER;
    }
}
