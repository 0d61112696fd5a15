// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves: only the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The data sets a chart shows. */
public class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> mDataSets = new ArrayList<>();

    public ChartData() {
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets.addAll(Arrays.asList(dataSets));
    }

    public void addDataSet(T dataSet) {
        if (dataSet != null)
            mDataSets.add(dataSet);
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return index >= 0 && index < mDataSets.size() ? mDataSets.get(index) : null;
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : mDataSets)
            count += set.getEntryCount();
        return count;
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets)
            set.setDrawValues(enabled);
    }

    public void setValueTextColor(int color) {
        for (T set : mDataSets)
            set.setValueTextColor(color);
    }

    /** Text size in dp. */
    public void setValueTextSize(float size) {
        for (T set : mDataSets)
            set.setValueTextSize(size);
    }

    /**
     * MPAndroidChart caches these extremes and refreshes them only in notifyDataChanged or when a
     * set is added. This stub rescans every set on each call, here and in the next three methods,
     * so newly appended entries count at once.
     */
    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets)
            if (set.getEntryCount() > 0)
                min = Math.min(min, set.getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets)
            if (set.getEntryCount() > 0)
                max = Math.max(max, set.getYMax());
        return max;
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : mDataSets)
            if (set.getEntryCount() > 0)
                min = Math.min(min, set.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : mDataSets)
            if (set.getEntryCount() > 0)
                max = Math.max(max, set.getXMax());
        return max;
    }
}
