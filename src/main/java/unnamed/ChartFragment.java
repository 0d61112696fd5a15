/*
 * Screen that starts and stops sensor streaming on the connected device and draws a three-line
 * chart. onCreateView inflates the layout, stores the application context in a static field, wires
 * the start and stop buttons and styles the chart. The chart and context are static so the static
 * populateChart can draw onto the one chart shown. Both buttons do their device calls on a new
 * thread and swap their enabled states back on the main thread, and destroying the view stops a
 * sensor that is still running.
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

public class ChartFragment extends Fragment {


    /**
     * Static so populateChart can reach the view made by the latest onCreateView; it stays null
     * until then, so populateChart must not run earlier.
     */
    public static LineChart chart;
    /**
     * Set in onCreateView before styleChart runs, because styleChart reads it for the no-data
     * text.
     */
    public static Context appContext;
    public TextView startButton;
    public TextView stopButton;

    /**
     * Only the bottom X axis and the left Y axis show labels, in MainActivity.textColor;
     * description, legend, grid lines and the right axis are off, while touch, scaling and
     * dragging stay on.
     */
    public static void styleChart(LineChart chart) {
        chart.getDescription().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDragEnabled(true);
        chart.setNoDataText(appContext.getString(R.string.no_data));

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        legend.setTextColor(MainActivity.textColor);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setTextColor(MainActivity.textColor);
        yAxisLeft.setEnabled(true);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.setDrawGridLines(false);
        yAxisRight.setEnabled(false);
    }

    /**
     * Builds one line per list, width 1 with no dots or value labels, colored from MainActivity's
     * heartrate, steps and sleep colors, and replaces the chart's data with all three in that
     * order.
     */
    public static void populateChart(ArrayList<Entry> yHeartrate, ArrayList<Entry> yMovement, ArrayList<Entry> ySleep) {
        LineDataSet heartrateSet = new LineDataSet(yHeartrate, "DataSet 1");
        heartrateSet.setColor(MainActivity.moduleHeartrate);
        heartrateSet.setLineWidth(1f);
        heartrateSet.setDrawValues(false);
        heartrateSet.setDrawCircles(false);

        LineDataSet movementSet = new LineDataSet(yMovement, "DataSet 2");
        movementSet.setColor(MainActivity.moduleSteps);
        movementSet.setLineWidth(1f);
        movementSet.setDrawValues(false);
        movementSet.setDrawCircles(false);


        LineDataSet sleepSet = new LineDataSet(ySleep, "DataSet 3");
        sleepSet.setColor(MainActivity.moduleSleep);
        sleepSet.setLineWidth(1f);
        sleepSet.setDrawValues(false);
        sleepSet.setDrawCircles(false);


        LineData data = new LineData();
        data.addDataSet(heartrateSet);
        data.addDataSet(movementSet);
        data.addDataSet(sleepSet);
        chart.setData(data);


        // The redraw is posted to the main looper so it runs on the UI thread whatever thread
        // calls this method.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats_gsensor_fragment, container, false);
        appContext = getActivity().getApplicationContext();

        startButton = view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device calls run on a new thread; the buttons swap only when the connection
                // check, enableNotifications and setListenerState all return true and start() has
                // been called, otherwise nothing visible changes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (!MainService.deviceManager.checkConnection()) return;

                        if (MainService.deviceManager.sensorUtil.enableNotifications()) {
                            SensorUtil sensorUtil = MainService.deviceManager.sensorUtil;
                            if (sensorUtil.setListenerState(sensorUtil.typeTriaxial, (byte) 25)) {
                                MainService.deviceManager.sensorUtil.start();
                                // Views may only be touched on the main thread, so the button
                                // change is posted there.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startButton.setEnabled(false);
                                        stopButton.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            }
        });
        stopButton = view.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the connection check passes, the buttons always swap back, whatever stop
                // and disableNotifications do.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!MainService.deviceManager.checkConnection()) return;
                        MainService.deviceManager.sensorUtil.stop();
                        MainService.deviceManager.sensorUtil.disableNotifications();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                startButton.setEnabled(true);
                                stopButton.setEnabled(false);
                            }
                        });
                    }
                }).start();
            }
        });
        chart = view.findViewById(R.id.chart1);
        styleChart(chart);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops streaming when the screen goes away, but only when connected and the sensor
        // reports running, so an idle sensor gets no extra calls.
        if (MainService.deviceManager.isConnected() && MainService.deviceManager.sensorUtil.running) {
            MainService.deviceManager.sensorUtil.stop();
            MainService.deviceManager.sensorUtil.disableNotifications();
        }
    }
}
