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

public class StatsGSensorFragment extends BaseFragment {

    public TextView startButton;
    public TextView stopButton;
    static public Context appContext;
    static public LineChart chart;

    public static void configureChart(LineChart ch) {
        ch.getDescription().g(false);
        ch.setTouchEnabled(true);
        ch.setScaleEnabled(true);
        ch.setDragEnabled(true);
        ch.setNoDataText(appContext.getString(R.string.no_data));
        final Legend legend = ch.getLegend();
        legend.g(false);
        legend.h(MainActivity.textColor);

        XAxis xAxis = ch.getXAxis();
        xAxis.Q(XAxis.a.BOTTOM);
        xAxis.G(false);
        xAxis.h(MainActivity.textColor);

        YAxis yAxisLeft = ch.getAxisLeft();
        yAxisLeft.G(false);
        yAxisLeft.h(MainActivity.textColor);
        yAxisLeft.g(true);

        YAxis yAxisRight = ch.getAxisRight();
        yAxisRight.G(false);
        yAxisRight.g(false);
    }

    public static void setChartData(ArrayList<ChartEntry2> chartData) {
        ChartDataSet set1 = new ChartDataSet(chartData, "DataSet 1");
        set1.S0(MainActivity.moduleHeartrate);
        set1.d1(1.0f);
        set1.u0(false);
        set1.j1(false);

        ChartData2 data = new ChartData2(set1);

        chart.setData(data);

        Handler handler;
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
        appContext = getActivity().getApplicationContext();
        startButton = (TextView) fragmentView.findViewById(R.id.start_button);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        if (!MainService.deviceManager.checkConnection()) {
                            return;
                        }
                        if (MainService.deviceManager.gSensor.isAvailable()) {
                            if (MainService.deviceManager.gSensor.setListenerState(MainService.deviceManager.gSensor.typeSingle, (byte) 25)) {
                                if (MainService.deviceManager.sensorControl.enable()) {
                                    MainService.deviceManager.gSensor.start();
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
        stopButton = (TextView) fragmentView.findViewById(R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        if (!MainService.deviceManager.checkConnection()) {
                            return;
                        }
                        MainService.deviceManager.gSensor.stop();
                        MainService.deviceManager.gSensor.isSensorReady();
                        MainService.deviceManager.sensorControl.disable();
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
        chart = (LineChart) fragmentView.findViewById(R.id.chart1);
        configureChart(chart);
        return fragmentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (MainService.deviceManager.isConnected()) {
            if (MainService.deviceManager.gSensor.running) {
                MainService.deviceManager.gSensor.stop();
                MainService.deviceManager.gSensor.isSensorReady();
            }
        }
    }
}
