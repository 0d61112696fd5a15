package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;

public class ChartFragment extends BaseFragment {


    public static LineChart chart;
    public static Context appContext;
    public TextView startButton;
    public TextView stopButton;

    public static void styleChart(LineChart chart) {
        chart.getDescription().g(false);
        chart.setTouchEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDragEnabled(true);
        chart.setNoDataText(appContext.getString(R.string.no_data));

        Legend legend = chart.getLegend();
        legend.g(false);
        legend.h(MainActivity.textColor);

        XAxis xAxis = chart.getXAxis();
        xAxis.Q(XAxis.XAxisPosition.BOTTOM);
        xAxis.G(false);
        xAxis.h(MainActivity.textColor);

        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.G(false);
        yAxisLeft.h(MainActivity.textColor);
        yAxisLeft.g(true);

        YAxis yAxisRight = chart.getAxisRight();
        yAxisRight.G(false);
        yAxisRight.g(false);
    }

    public static void populateChart(ArrayList<Entry> yHeartrate, ArrayList<Entry> yMovement, ArrayList<Entry> ySleep) {
        LineDataSet heartrateSet = new LineDataSet(yHeartrate, "DataSet 1");
        heartrateSet.S0(MainActivity.moduleHeartrate);
        heartrateSet.d1(1f);
        heartrateSet.u0(false);
        heartrateSet.j1(false);

        LineDataSet movementSet = new LineDataSet(yMovement, "DataSet 2");
        movementSet.S0(MainActivity.moduleSteps);
        movementSet.d1(1f);
        movementSet.u0(false);
        movementSet.j1(false);


        LineDataSet sleepSet = new LineDataSet(ySleep, "DataSet 3");
        sleepSet.S0(MainActivity.moduleSleep);
        sleepSet.d1(1f);
        sleepSet.u0(false);
        sleepSet.j1(false);


        du<ILineDataSet> data = new LineData();
        data.a(heartrateSet);
        data.a(movementSet);
        data.a(sleepSet);
        chart.setData(data);


        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                chart.invalidate();
            }
        });
    }


    @Override
    public View o0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stats_gsensor_fragment, container, false);
        appContext = n().getApplicationContext();

        startButton = view.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (!MainService.deviceManager.isReady()) return;

                        if (MainService.deviceManager.sensorUtil.enable()) {
                            SensorUtil sensorUtil = MainService.deviceManager.sensorUtil;
                            if (sensorUtil.setListenerState(sensorUtil.typeTriaxial, (byte) 25)) {
                                MainService.deviceManager.sensorUtil.start();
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
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!MainService.deviceManager.isReady()) return;
                        MainService.deviceManager.sensorUtil.stop();
                        MainService.deviceManager.sensorUtil.disable();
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
    public void r0() {
        super.r0();
        if (MainService.deviceManager.isConnected() && MainService.deviceManager.sensorUtil.running) {
            MainService.deviceManager.sensorUtil.stop();
            MainService.deviceManager.sensorUtil.disable();
        }
    }
}
