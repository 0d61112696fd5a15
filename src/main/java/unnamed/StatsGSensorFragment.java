/*
 * Screen with Start and Stop buttons that drive sensorUtil on the connected device, and a single
 * line chart that plots the entries handed to setChartData. Each click runs its device calls on a
 * new thread, then swaps which button is enabled through the main looper. The chart and
 * application context live in static fields set by onCreateView, so the static setChartData and
 * configureChart can use them. onPause stops a running stream.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class StatsGSensorFragment extends Fragment {

    public TextView startButton;
    public TextView stopButton;
    /**
     * Static so the static configureChart can load the no-data string; it stays null until
     * onCreateView assigns it.
     */
    static public Context appContext;
    /**
     * Shared by all instances and holds the chart of the most recently created view, which is the
     * one setChartData updates.
     */
    static public LineChart chart;

    /**
     * Needs appContext already set, because the no-data text is read from it. With the legend, the
     * right axis and all grid lines off, only the bottom x axis and the left y axis show labels.
     */
    public static void configureChart(LineChart ch) {
        ch.getDescription().setEnabled(false);
        ch.setTouchEnabled(true);
        ch.setScaleEnabled(true);
        ch.setDragEnabled(true);
        ch.setNoDataText(appContext.getString(R.string.no_data));
        final Legend legend = ch.getLegend();
        legend.setEnabled(false);
        legend.setTextColor(MainActivity.textColor);

        XAxis xAxis = ch.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);

        YAxis yAxisLeft = ch.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setTextColor(MainActivity.textColor);
        yAxisLeft.setEnabled(true);

        YAxis yAxisRight = ch.getAxisRight();
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setEnabled(false);
    }

    /**
     * Replaces whatever the chart showed with one thin line built from chartData, with no point
     * circles or value text; chart must already be set by onCreateView.
     */
    public static void setChartData(ArrayList<Entry> chartData) {
        LineDataSet set1 = new LineDataSet(chartData, "DataSet 1");
        set1.setColor(MainActivity.moduleHeartrate);
        set1.setLineWidth(1.0f);
        set1.setDrawValues(false);
        set1.setDrawCircles(false);

        LineData data = new LineData(set1);

        chart.setData(data);

        Handler handler;
        // The redraw is posted to the main looper, so invalidate runs on the UI thread whichever
        // thread called setChartData.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                chart.invalidate();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.stats_gsensor_fragment, container, false);
        // Must come before configureChart below, which reads appContext.
        appContext = getActivity().getApplicationContext();
        startButton = fragmentView.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Device calls run off the UI thread; the click handler returns at once, and the
                // buttons change later through a posted runnable.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        // If the device is not connected, nothing is attempted and both buttons
                        // keep their state.
                        if (!MainService.deviceManager.checkConnection()) {
                            return;
                        }
                        // Each step must return true before the next runs: enable notifications,
                        // set the listener state with typeSingle and 25, enable notifications
                        // again, then start. A false at any step leaves the buttons as they are.
                        if (MainService.deviceManager.sensorUtil.enableNotifications()) {
                            if (MainService.deviceManager.sensorUtil.setListenerState(MainService.deviceManager.sensorUtil.typeSingle, (byte) 25)) {
                                if (MainService.deviceManager.sensorUtil.enableNotifications()) {
                                    MainService.deviceManager.sensorUtil.start();
                                    Handler handler;
                                    handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        public void run() {
                                            startButton.setEnabled(false);
                                            stopButton.setEnabled(true);
                                        }
                                    });
                                }
                            }
                        }
                    }
                });
                t.start();
            }
        });
        stopButton = fragmentView.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        if (!MainService.deviceManager.checkConnection()) {
                            return;
                        }
                        // Unlike the start path, return values are ignored here, so the buttons
                        // flip back whenever the device was connected.
                        MainService.deviceManager.sensorUtil.stop();
                        MainService.deviceManager.sensorUtil.disableNotifications();
                        MainService.deviceManager.sensorUtil.disableNotifications();
                        Handler handler;
                        handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            public void run() {
                                startButton.setEnabled(true);
                                stopButton.setEnabled(false);
                            }
                        });
                    }
                });
                t.start();
            }
        });
        // Kept statically so setChartData can reach it; it is configured before the view is
        // returned.
        chart = fragmentView.findViewById(R.id.chart1);
        configureChart(chart);
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping happens only when the device is connected and sensorUtil reports running;
        // otherwise pausing leaves the device alone.
        if (MainService.deviceManager.isConnected()) {
            if (MainService.deviceManager.sensorUtil.running) {
                MainService.deviceManager.sensorUtil.stop();
                MainService.deviceManager.sensorUtil.disableNotifications();
            }
        }
    }
}
