/*
 * Shows the band's battery history for the last 30 days as a line chart and refreshes the live
 * battery state from the band. onCreate sets the shared static appContext, chart and valueText
 * first, because configureChart and setChartData read them. It then plots records from BatteryDb
 * and shows the newest one as text. A background thread reads the battery characteristic when the
 * device manager exists and its connection check passes. The result updates device-manager state,
 * the battery event, the widget and the home texts, and then this dialog's labels and icon on the
 * main looper.
 */
package evmero.amazfitmaster.battery;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.weight.WeightFragment;
import evmero.amazfitmaster.widgets.BatteryWidget;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.BatteryInfo;
import unnamed.BatteryDb;
import unnamed.BatteryRecord;
import unnamed.EventTypes;
import unnamed.HomeFragment;
import unnamed.AppUtils;

public class BatteryPopup extends AppCompatActivity {
    /**
     * These statics are assigned in onCreate; configureChart needs appContext and setChartData
     * needs chart, so both must be set before those calls.
     */
    public static Context appContext;
    public static LineChart chart;
    public static TextView valueText;
    public ArrayList<Entry> chartEntries;

    public static void configureChart(final LineChart mChart) {
        // disable description text
        mChart.getDescription().setEnabled(false);

        // enable touch gestures
        mChart.setTouchEnabled(true);

        // enable scaling and dragging
        mChart.setScaleEnabled(true);
        mChart.setDragEnabled(true);

        // Uses the static appContext, so it must be assigned before this method runs.
        mChart.setNoDataText(appContext.getString(R.string.no_data));

        // The marker layout follows the notification light/dark flag rather than the app theme
        // flag.
        WeightFragment.CustomMarkerView mv = new WeightFragment.CustomMarkerView(appContext,
                MainActivity.lightNotification ? R.layout.battery_light_marker_view_layout : R.layout.battery_dark_marker_view_layout);
        mChart.setMarker(mv);

        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entries hold Unix seconds on x and charge percent on y, so the x value is scaled
                // by 1000L to milliseconds for Date.
                final int timestamp = (int) e.getX();
                final int charge = (int) e.getY();
                final String text = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(timestamp * 1000L)) + " — " + charge + "%";

                // The text is set through the main looper, and only when the value view exists.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (valueText != null) {
                            valueText.setText(text);
                        }
                    }
                });
            }

            @Override
            public void onNothingSelected() {

            }
        });


        Legend l = mChart.getLegend();
        l.setEnabled(false);

        l.setTextColor(MainActivity.textColor);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(MainActivity.textColor);
        // Forces exactly four x-axis labels, evenly spaced across the visible range.
        xAxis.setLabelCount(4, true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            public SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM HH:mm");

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Negative axis positions get an empty label; other values are read as Unix
                // seconds, so 86400 would be formatted as one day after the epoch.
                if (value >= 0) {
                    int timestamp = (int) value;
                    return dateFormat.format(new Date(timestamp * 1000L));
                } else {
                    return "";
                }
            }
        });

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextColor(MainActivity.textColor);
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        // Only the left axis shows charge values.
        rightAxis.setEnabled(false);
    }

    /**
     * Replaces the chart's data with one line built from the given entries and draws on the static
     * chart.
     */
    public static void setChartData(ArrayList<Entry> chartEntries) {
        LineDataSet set1;
        // create a dataset

        set1 = new LineDataSet(chartEntries, "DataSet 1");

        set1.setColor(MainActivity.moduleHeartrate);
        set1.setLineWidth(1f);

        // Per-point value labels and circles are turned off, which keeps a month of dense points
        // readable.
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        LineData data = new LineData();
        data.addDataSet(set1);

        chart.setData(data);

        // The redraw is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int theme;

        if (MainActivity.lightTheme) {
            theme = R.style.AppThemeLight_Dialog;
        } else {
            theme = R.style.AppThemeDark_Dialog;
        }

        setTheme(theme);

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.battery_info));
        setContentView(R.layout.battery_popup);

        // The portrait lock is applied only on SDK levels below 26; on 26 and later the activity
        // follows the device orientation.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        appContext = getApplicationContext();

        chart = findViewById(R.id.chart1);
        valueText = findViewById(R.id.chart_value);

        configureChart(chart);


        // Current time in Unix seconds; the window start subtracts 2,592,000 seconds (30 ×
        // 86,400), so now = 3,000,000 gives minTimestamp = 408,000.
        int now = (int) (Calendar.getInstance().getTimeInMillis() / 1000);
        int minTimestamp = now - 60 * 60 * 24 * 30; // за последний месяц

        ArrayList<BatteryRecord> records;

        records = BatteryDb.getRecords(minTimestamp);

        chartEntries = new ArrayList<>();
        for (int i = 0; i < records.size(); i++) {
            BatteryRecord rec = records.get(i);
            // Each record becomes one chart point: x is its timestamp in seconds and y is its
            // level.
            chartEntries.add(new Entry(rec.timestamp, rec.level));
        }

        setChartData(chartEntries);


        // With no records the value text is set to an empty string.
        String text = "";
        if (records.size() > 0) {
            // The last record in the returned list is the one shown as the current reading.
            BatteryRecord rec = records.get(records.size() - 1);
            // Multiplying by 1000L promotes to long; a seconds value such as 1,700,000,000 times
            // 1000 would overflow an int.
            text = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date(rec.timestamp * 1000L)) + " — " + rec.level + "%";
        }
        if (valueText != null) {
            valueText.setText(text);
        }


        // The device read runs on its own thread, and every view change it makes is posted back to
        // the main looper.
        Thread readBatteryInfo = new Thread(new Runnable() {
            @Override
            public void run() {

                // If there is no device manager or its connection check fails, the thread ends and
                // the chart and last-record text stay as loaded from the database.
                if (MainService.deviceManager != null) {

                    if (!MainService.deviceManager.checkConnection()) {
                        return;
                    }


                    // Reads the battery characteristic and parses it; a null result leaves every
                    // value unchanged.
                    final BatteryInfo info = MainService.deviceManager.amazfitUtil.parseBatteryInfo(MainService.deviceManager.readCharacteristic(MainService.deviceManager.amazfitUtil.batteryChar));

                    if (info != null) {
                        // Stores level and charging state on the device manager, then updates the
                        // battery event and asks the widget to refresh, before any view is
                        // touched.
                        MainService.deviceManager.batteryPercent = info.getLevel();
                        EventTypes.updateBandBatteryLevel(info.getLevel());
                        MainService.deviceManager.charging = info.isCharging();

                        BatteryWidget.requestBatteryUpdate(MainService.context);

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                int level = info.getLevel();
                                Calendar lastCharge = info.getLastCharge();
                                // Whole days since the last charge, truncated: 36 hours gives 1.
                                int days = (int) ((Calendar.getInstance().getTimeInMillis() - lastCharge.getTimeInMillis()) / 1000 / 60 / 60 / 24);

                                HomeFragment.updateTexts();

                                TextView charge_level = findViewById(R.id.charge_level);
                                if (charge_level != null) {
                                    charge_level.setText(String.valueOf(level));
                                }

                                TextView last_charge = findViewById(R.id.last_charge);
                                // A last-charge date falling in 1970 is treated as unknown, so
                                // this label and the day count keep their previous text.
                                if (last_charge != null && lastCharge.get(Calendar.YEAR) != 1970) {
                                    last_charge.setText(AppUtils.formatTimestamp((int) (lastCharge.getTimeInMillis() / 1000)));
                                }

                                TextView days_from_last_charge = findViewById(R.id.days_from_last_charge);
                                if (days_from_last_charge != null && lastCharge.get(Calendar.YEAR) != 1970) {
                                    days_from_last_charge.setText(String.valueOf(days));
                                }

                                ImageView batteryIndicator = findViewById(R.id.battery_indicator);

                                TextView status = findViewById(R.id.status);
                                // Status is hidden first and shown only when charging or full; if
                                // full, the full-charged text wins.
                                status.setVisibility(View.GONE);

                                if (info.isCharging() || info.isFull()) {
                                    status.setVisibility(View.VISIBLE);
                                    status.setText(info.isFull() ? R.string.status_full_charged : R.string.status_charging);
                                }

                                if (batteryIndicator != null) {
                                    int icon;

                                    // Level picks one of five icons: 0–20 → 1, 21–40 → 2, 41–60 →
                                    // 3, 61–80 → 4, 81 and up → 5, so level 55 gives icon 3, with
                                    // a light variant under the light theme.
                                    if (info.isCharging()) {
                                        icon = level < 21 ? (MainActivity.lightTheme ? R.drawable.battery_1_charging_light : R.drawable.battery_1_charging) :
                                               level < 41 ? (MainActivity.lightTheme ? R.drawable.battery_2_charging_light : R.drawable.battery_2_charging) :
                                               level < 61 ? (MainActivity.lightTheme ? R.drawable.battery_3_charging_light : R.drawable.battery_3_charging) :
                                               level < 81 ? (MainActivity.lightTheme ? R.drawable.battery_4_charging_light : R.drawable.battery_4_charging) :
                                                            (MainActivity.lightTheme ? R.drawable.battery_5_charging_light : R.drawable.battery_5_charging);
                                    } else {
                                        icon = level < 21 ? (MainActivity.lightTheme ? R.drawable.battery_1_light : R.drawable.battery_1) :
                                               level < 41 ? (MainActivity.lightTheme ? R.drawable.battery_2_light : R.drawable.battery_2) :
                                               level < 61 ? (MainActivity.lightTheme ? R.drawable.battery_3_light : R.drawable.battery_3) :
                                               level < 81 ? (MainActivity.lightTheme ? R.drawable.battery_4_light : R.drawable.battery_4) :
                                                            (MainActivity.lightTheme ? R.drawable.battery_5_light : R.drawable.battery_5);
                                    }

                                    batteryIndicator.setImageResource(icon);
                                }
                            }
                        });
                    }
                }
            }
        });

        readBatteryInfo.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
