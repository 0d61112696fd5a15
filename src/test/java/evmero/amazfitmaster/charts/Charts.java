package evmero.amazfitmaster.charts;

import android.content.ContentValues;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import unnamed.StepsDB;

/** Test helpers of this package: step rows and what a chart was given. */
class Charts {
    static void addSteps(int time, int steps) {
        ContentValues row = new ContentValues();
        row.put("time", time);
        row.put("intensity", 10);
        row.put("steps", steps);
        row.put("category", 1);
        StepsDB.mDB.insert(StepsDB.tableName, null, row);
    }

    /** The y values of the chart's data set. */
    static float[] values(Chart<?> chart, int set) {
        IDataSet<?> data = chart.getData().getDataSetByIndex(set);
        float[] ys = new float[data.getEntryCount()];
        for (int i = 0; i < ys.length; i++)
            ys[i] = data.getEntryForIndex(i).getY();
        return ys;
    }

    static float[] bars(Chart<?> chart) {
        return values(chart, 0);
    }

    static float sum(float[] ys) {
        float s = 0;
        for (float y : ys)
            s += y;
        return s;
    }
}
