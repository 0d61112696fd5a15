/*
 * Builds and refreshes the home dashboard. onCreateView inflates the layout and stores each widget
 * in a static field. It wires taps that either swap another fragment into content_main or open the
 * battery popup, then draws the first state. The static update methods read shared state from
 * MainService (deviceManager, settings, storage, context), write into those static views and skip
 * any view that is still null, so they can be called from outside the fragment. updateSteps
 * recomputes the step-derived values on the device manager, asks the Steps, Calories, Distance and
 * Goal widget classes to refresh, and posts updateTexts to the main thread. Every tap handler and
 * the pull-to-refresh first end the process when MainService.context is null.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.battery.BatteryPopup;
import evmero.amazfitmaster.view.CustomSwipeToRefresh;
import evmero.amazfitmaster.view.SleepChartHome;
import evmero.amazfitmaster.view.StepsProgressbar;
import evmero.amazfitmaster.weight.WeightFragment;
import evmero.amazfitmaster.widgets.CaloriesWidget;
import evmero.amazfitmaster.widgets.DistanceWidget;
import evmero.amazfitmaster.widgets.GoalWidget;
import evmero.amazfitmaster.widgets.SleepWidget;
import evmero.amazfitmaster.widgets.StepsWidget;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fragment keeps no per-instance state. Each view reference is static, so each new
 * onCreateView replaces the previous references, and the static updaters write into the most
 * recently inflated layout.
 */
public class HomeFragment extends Fragment {

    /**
     * Application context taken in onCreateView. styleHeartRateChart reads a string from it and
     * the battery tap starts an activity with it, so both need onCreateView to have run first.
     */
    public static Context appContext;

    /**
     * This field and the view fields below stay null until onCreateView assigns them, which is why
     * the static updaters check most of them before use.
     */
    public static TextView lastHeartRate;

    public static TextView daySteps;

    public static TextView goal;

    public static TextView goalCompletePercent;

    public static TextView batteryLevel;

    public static RelativeLayout distanceBlock;

    // Values of the settings' home block mode
    public static int distanceMode = 1;

    public static TextView distance;

    public static TextView distanceUnit;

    public static RelativeLayout caloriesBlock;

    /**
     * Compared with settings.customHomeBlock in updateTexts. A setting that matches none of the
     * three modes leaves the visibility of all three blocks unchanged and fills none of them.
     */
    public static int calorieMode = 0;

    public static TextView calories;

    public static TextView caloriesLabel;

    public static RelativeLayout weightBlock;

    public static int weightMode = 2;

    public static TextView weight;

    public static TextView weightLabel;

    public static TextView sleepTime;

    public static TextView syncTitle;

    public static ImageView batteryIndicator;

    public static StepsProgressbar stepsProgressbar;

    public static SleepChartHome sleepChart;

    public static BarChart heartrateChart;

    public static ImageView bluetoothButton;

    public static CustomSwipeToRefresh swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)      {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.home_fragment, container, false);

        // Must be assigned before styleHeartRateChart runs near the end of this method, since that
        // call reads the no-data string through it.
        appContext = getActivity().getApplicationContext();

        MainActivity.actionBar.hide();

        if(MainActivity.statusbarChangeColor) {
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.colorBackground);
        }

        lastHeartRate = view.findViewById(R.id.last_hr);

        daySteps = view.findViewById(R.id.day_steps);

        goal = view.findViewById(R.id.goal);

        goalCompletePercent = view.findViewById(R.id.goal_complete_percent);

        batteryLevel = view.findViewById(R.id.battery_level);

        distanceBlock = view.findViewById(R.id.distance_block);

        distance = view.findViewById(R.id.distance);

        distanceUnit = view.findViewById(R.id.distance_unit);

        caloriesBlock = view.findViewById(R.id.calories_block);

        calories = view.findViewById(R.id.calories);

        caloriesLabel = view.findViewById(R.id.calories_label);

        weightBlock = view.findViewById(R.id.weight_block);

        weight = view.findViewById(R.id.weight);

        weightLabel = view.findViewById(R.id.weight_label);

        stepsProgressbar = view.findViewById(R.id.steps_progressbar);

        sleepChart = view.findViewById(R.id.sleep_chart);

        sleepTime = view.findViewById(R.id.sleep_time);

        syncTitle = view.findViewById(R.id.sync_title);

        batteryIndicator = view.findViewById(R.id.battery_indicator);

        heartrateChart = view.findViewById(R.id.heartrate_chart);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        // Pull-to-refresh does not wait for the sync. The spinner is stopped at once, and
        // syncManually(true) is requested only when a device manager exists, so without one the
        // gesture has no other effect.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A null service context is handled by ending the whole process instead of acting
                // on missing state; every tap handler below repeats this check.
                if (MainService.context == null) {

                    System.exit(0);

                }

                swipeRefreshLayout.setRefreshing(false);

                if (MainService.deviceManager != null) {

                    MainService.deviceManager.syncManually(true);

                }


            }
        });

        // These views may be absent from the layout, so each listener is attached only when its
        // view was found; a layout without hr_block simply has no tap target there.
        RelativeLayout hrBlock = view.findViewById(R.id.hr_block);

        if(hrBlock != null) {

            hrBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    // Each navigation tap follows the same order: create the fragment by
                    // reflection, replace content_main, commit, then record the matching
                    // navigation item and call showAdvertIfDue. Any exception, for instance from
                    // newInstance or from a null fragment manager, is only printed and the current
                    // screen stays.
                    try {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                        Class fragment_class = HeartrateFragment.class;

                        Fragment fragment = (Fragment) fragment_class.newInstance();

                        ft.replace(R.id.content_main, fragment);

                        // commitAllowingStateLoss lets the swap go through even after the activity
                        // has saved its state, where commit would throw; the swap can then be lost
                        // if that state is restored.
                        ft.commitAllowingStateLoss();

                        // Keeps the activity's selected navigation item in step with the fragment
                        // just shown.
                        MainActivity.selectedItemId = R.id.action_heartrate;

                        MainActivity.showAdvertIfDue();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            });

        }

        RelativeLayout sleepBlock = view.findViewById(R.id.sleep_block);

        if(sleepBlock != null) {

            sleepBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    try {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                        // The sleep block opens MainPageFragment and marks action_sleep as the
                        // selected item.
                        Class fragment_class = MainPageFragment.class;

                        Fragment fragment = (Fragment) fragment_class.newInstance();

                        ft.replace(R.id.content_main, fragment);

                        ft.commitAllowingStateLoss();

                        MainActivity.selectedItemId = R.id.action_sleep;

                        MainActivity.showAdvertIfDue();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            });

        }

        RelativeLayout batteryBlock = view.findViewById(R.id.battery_block);

        if(batteryBlock != null) {

            batteryBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    try {

                        // The popup is started from the application context, not the activity,
                        // which Android only allows with FLAG_ACTIVITY_NEW_TASK.
                        Intent popupIntent = new Intent(appContext, BatteryPopup.class);

                        popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        appContext.startActivity(popupIntent);

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            });

        }

        // The distance block, the calories block and the steps progress bar all lead to
        // StepsFragment with action_steps selected; the weight block leads to WeightFragment.
        if(distanceBlock != null) {

            distanceBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    try {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                        Class fragment_class = StepsFragment.class;

                        Fragment fragment = (Fragment) fragment_class.newInstance();

                        ft.replace(R.id.content_main, fragment);

                        ft.commitAllowingStateLoss();

                        MainActivity.selectedItemId = R.id.action_steps;

                        MainActivity.showAdvertIfDue();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            });

        }

        if(weightBlock != null) {

            weightBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    try {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                        Class fragment_class = WeightFragment.class;

                        Fragment fragment = (Fragment) fragment_class.newInstance();

                        ft.replace(R.id.content_main, fragment);

                        ft.commitAllowingStateLoss();

                        MainActivity.selectedItemId = R.id.action_weight;

                        MainActivity.showAdvertIfDue();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            });

        }

        if(caloriesBlock != null) {

            caloriesBlock.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    try {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                        Class fragment_class = StepsFragment.class;

                        Fragment fragment = (Fragment) fragment_class.newInstance();

                        ft.replace(R.id.content_main, fragment);

                        ft.commitAllowingStateLoss();

                        MainActivity.selectedItemId = R.id.action_steps;

                        MainActivity.showAdvertIfDue();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            });

        }

        ImageView menuButton = view.findViewById(R.id.menu_button);

        if(menuButton != null) {

            // Icon color follows the theme: black on the light theme, white otherwise.
            menuButton.setImageResource(MainActivity.lightTheme ?
                    R.drawable.ic_menu_black_24dp : R.drawable.ic_menu_white_24dp);

            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    MainActivity.drawerLayout.openDrawer(8388611);


                }

            });

        }

        bluetoothButton = view.findViewById(R.id.bluetooth_button);

        // Provisional icon only; updateBluetoothIcon near the end of this method replaces it
        // according to the adapter state.
        bluetoothButton.setImageResource(MainActivity.lightTheme ?
                R.drawable.ic_bluetooth_black_24dp : R.drawable.ic_bluetooth_white_24dp);

        if(bluetoothButton != null) {

            bluetoothButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    // Bluetooth taps are handed to the device manager; without one the tap does
                    // nothing beyond the context check.
                    if(MainService.deviceManager != null) {

                        MainService.deviceManager.onBluetoothClick();

                    }

                }

            });

        }

        if(stepsProgressbar != null) {

            stepsProgressbar.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {

                    if (MainService.context == null) {

                        System.exit(0);

                    }

                    try {

                        FragmentTransaction ft = getFragmentManager().beginTransaction();

                        Class fragment_class = StepsFragment.class;

                        Fragment fragment = (Fragment) fragment_class.newInstance();

                        ft.replace(R.id.content_main, fragment);

                        ft.commitAllowingStateLoss();

                        MainActivity.selectedItemId = R.id.action_steps;

                        MainActivity.showAdvertIfDue();

                    } catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            });

        }

        // The chart is styled before any data is set, then charts and texts are filled from the
        // current state so the screen shows values at once, and the Bluetooth icon is chosen last.
        styleHeartRateChart(heartrateChart);

        updateHeartRateChart();

        updateSleepChart();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // A device without a Bluetooth adapter gets null here and is shown as switched off.
        int state = adapter != null ? adapter.getState() : BluetoothAdapter.STATE_OFF;

        updateBluetoothIcon(state);

        updateTexts();

        return view;

    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, including the first display after onCreateView, telling the device
        // manager the home screen is visible.
        if(MainService.deviceManager != null) {

            MainService.deviceManager.onHomeResume();

        }

    }

    /**
     * Static so any bar chart can be styled, but it reads appContext and so needs an earlier
     * onCreateView. Touch, description, legend and all axes are turned off, leaving only the bars
     * and their value labels, and the hidden left axis is pinned at 0 so bar heights stay
     * proportional to the values.
     */
    public static void styleHeartRateChart(BarChart chart) {

        chart.getDescription().setEnabled(false);

        chart.setTouchEnabled(false);

        chart.setExtraTopOffset(0.0f);

        chart.setNoDataText(appContext.getString(R.string.no_data));

        Legend l = chart.getLegend();

        l.setEnabled(false);

        l.setTextColor(MainActivity.lightTheme?Color.BLACK:Color.WHITE);

        XAxis xAxis = chart.getXAxis();

        xAxis.setDrawAxisLine(false);

        xAxis.setEnabled(false);

        YAxis yAxis = chart.getAxisLeft();

        yAxis.setDrawGridLines(false);

        yAxis.setAxisMinimum(0.0f);

        yAxis.setEnabled(false);

        YAxis yAxis2 = chart.getAxisRight();

        yAxis2.setDrawGridLines(false);

        yAxis2.setEnabled(false);

    }

    /**
     * Writes to deviceManager and settings without null checks, so both must exist. Calories use
     * the last stored weight or its default, and goalPercent is truncated and not capped: 7,560
     * steps against a 10,000 goal gives 75, and 12,000 gives 120.
     */
    public static void updateSteps(int steps) {

        MainService.deviceManager.steps = steps;

        MainService.deviceManager.dayCalories = AppUtils.stepsToCalories(steps,
                WeightDB.getLastWeightOrDefault());

        MainService.deviceManager.goalPercent = (int) (((float)steps / (float)MainService.settings.stepsGoal)*100);

        // These widget refresh requests use the service context and run directly on the calling
        // thread.
        StepsWidget.requestStepsUpdate(MainService.context);

        CaloriesWidget.requestCaloriesUpdate(MainService.context);

        DistanceWidget.requestDistanceUpdate(MainService.context);

        GoalWidget.requestGoalUpdate(MainService.context);

        // The fragment texts are changed through a handler on the main looper because views may
        // only be touched on the UI thread, which lets this method be called from a background
        // thread.
        android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());

        Runnable myRunnable = new Runnable() {

            @Override
            public void run() {

                // StepsFragment's summary is refreshed in the same posted task, just before the
                // home texts.
                StepsFragment.updateSummary();

                updateTexts();

            }

        };

        mainHandler.post(myRunnable);

    }

    /**
     * STATE_ON gets the normal icon, STATE_OFF the disabled one, and any other value, such as
     * STATE_TURNING_ON or STATE_TURNING_OFF, the connecting icon. Returns early while the button
     * has not been inflated.
     */
    public static void updateBluetoothIcon(int state) {

        if(bluetoothButton == null) return;

        switch (state) {

            case BluetoothAdapter.STATE_ON:

                bluetoothButton.setImageResource(MainActivity.lightTheme ?
                        R.drawable.ic_bluetooth_black_24dp :
                        R.drawable.ic_bluetooth_white_24dp);

                break;

            case BluetoothAdapter.STATE_OFF:

                bluetoothButton.setImageResource(MainActivity.lightTheme ?
                        R.drawable.ic_bluetooth_disabled_black_24dp :
                        R.drawable.ic_bluetooth_disabled_white_24dp);

                break;

            default:

                bluetoothButton.setImageResource(MainActivity.lightTheme ?
                        R.drawable.ic_bluetooth_connecting_black_24dp :
                        R.drawable.ic_bluetooth_connecting_white_24dp);

        }

    }

    /**
     * Rebuilds the heart-rate bars from scratch on each call, and returns without touching the
     * chart when the view, storage or settings is missing.
     */
    public static void updateHeartRateChart() {

        if(heartrateChart == null) {

            return;

        }

        if(MainService.storage == null) {

            return;

        }

        if(MainService.settings == null) {

            return;

        }

        // Current time in whole seconds, the form passed to the HeartrateFragment builders.
        int timestamp = (int)(Calendar.getInstance().getTimeInMillis()/ 1000);

        ArrayList<Long> times = new ArrayList<>();

        ArrayList<BarEntry> dayStats = new ArrayList<>();

        // hrChartPeriod selects the builder. 0 passes 20 and 1 to buildMinuteStats, and 1 passes
        // 60 and 4. 2 and 3 pass 6 and 12 to buildHourStats, and any other value passes 24. The
        // builders fill times and dayStats in place.
        if(MainService.settings.hrChartPeriod == 0) {

            HeartrateFragment.buildMinuteStats(times, dayStats, timestamp,
                    20, 1, HeartrateFragment.currentPeriod, false);

        } else if(MainService.settings.hrChartPeriod == 1) {

            HeartrateFragment.buildMinuteStats(times, dayStats, timestamp,
                    60, 4, HeartrateFragment.currentPeriod, false);

        } else {

            HeartrateFragment.buildHourStats(times, dayStats, timestamp,
                    MainService.settings.hrChartPeriod == 2 ? 6 :
                            MainService.settings.hrChartPeriod == 3 ? 12 : 24,
                    1, HeartrateFragment.periodHour, false);

        }

        HeartrateFragment.ValueShadedBarDataSet set = new HeartrateFragment.ValueShadedBarDataSet(dayStats, "DataSet 1");

        // barColor is assigned as a field of ValueShadedBarDataSet, not through a chart setter,
        // and takes the heart-rate module color.
        set.barColor = MainActivity.moduleHeartrate;

        set.setDrawValues(true);

        set.setValueTextColor(MainActivity.lightTheme? Color.BLACK : Color.WHITE);

        // Value labels are turned by -90 degrees so they run vertically along the bars.
        set.setValueTextRotation(-90);

        set.setValueFormatter(new IValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Zero bars get an empty label, and other values are truncated to whole numbers:
                // 72.0 prints "72" and 0.0 prints nothing.
                return value != 0 ? String.format("%d", (int)value) : "";
            }

        });

        BarData data = new BarData(set);

        data.setValueTextSize(10.0f);

        // Bar width is in x-axis value units, so 0.65 leaves a gap between bars placed one unit
        // apart.
        data.setBarWidth(0.65f);

        heartrateChart.setData(data);

        // invalidate makes the chart redraw with the data just set.
        heartrateChart.invalidate();

    }

    /**
     * Checks storage and context, but checks the chart view separately, so the sleep text can
     * still update when only sleepTime is inflated.
     */
    public static void updateSleepChart() {

        if (MainService.storage == null) {

            return;

        }

        if(MainService.context == null) {

            Log.d("MBM", "HomeFragment.UpdateSleepChart MainService.mContext == null");

            return;

        }

        SleepPeriod sleepPeriod = null;

        // The last sleep is read only when a device manager exists. A non-null period therefore
        // implies a manager, which the writes to deviceManager below rely on.
        if(MainService.deviceManager != null)

            sleepPeriod = SleepDatabase.getLastSleep(true);

        if(sleepChart != null) {

            sleepChart.setSleepPeriod(sleepPeriod);

            sleepChart.invalidate();

        }

        String msgHours;

        if(sleepPeriod == null) {

            msgHours = MainService.context.getString(R.string.no);

        } else {

            // Only deep and light minutes count towards the total. For example, 310 deep plus 120
            // light gives 430 minutes, which is 7 hours and 10 minutes.
            int sleepHours = (sleepPeriod.deepMinutes + sleepPeriod.lightMinutes) / 60;

            int sleepMinutes = (sleepPeriod.deepMinutes + sleepPeriod.lightMinutes) % 60;

            msgHours = String.format(MainService.context.getString(R.string.time_hm), sleepHours, sleepMinutes);

            // Hours and minutes are stored on the device manager before the sleep widget is asked
            // to refresh. With no sleep period, both the stored values and the widget are left as
            // they were.
            MainService.deviceManager.sleepHours = sleepHours;

            MainService.deviceManager.sleepMinutes = sleepMinutes;

            SleepWidget.requestSleepUpdate(MainService.context);

        }

        if(sleepTime != null) {

            sleepTime.setText(msgHours);

        }


    }

    /**
     * Repaints every home text and icon from deviceManager and settings. settings is used without
     * a null check, so it must exist whenever deviceManager does, and any view still null is
     * skipped.
     */
    public static void updateTexts() {

        if(MainService.deviceManager == null) {

            return;

        }

        if(MainService.context == null) {

            Log.d("MBM", "HomeFragment.UpdateText MainService.mContext == null");

            return;

        }

        if(lastHeartRate != null) {

            int last = MainService.deviceManager.heartRate;

            // A heart rate of 0 is treated as having no reading yet and shows a dash.
            if(last == 0) {

                lastHeartRate.setText("—");

            } else {

                lastHeartRate.setText(String.valueOf(last));

            }

        }

        if(daySteps != null) {

            daySteps.setText(AppUtils.formatSteps(MainService.deviceManager.steps));

        }

        if(goal != null) {

            // The goal is shown in whole thousands by integer division, so a goal of 8,500 becomes
            // "8K".
            goal.setText(String.valueOf(MainService.settings.stepsGoal/1000) + "K");

        }

        int steps = MainService.deviceManager.steps;

        // The percentage is truncated to an int. The text shows it uncapped (12,000 of 10,000
        // shows 120), while the bar gets it capped at 100.
        int progress = (int)(((float)steps / (float)MainService.settings.stepsGoal)*100);

        if(goalCompletePercent != null) {

            goalCompletePercent.setText(String.valueOf(progress));

        }

        progress = Math.min((int)(100), progress);

        if(stepsProgressbar != null) {

            // setProgress takes a fraction, so 75 becomes 0.75.
            stepsProgressbar.setProgress((float)progress / (float)100);

        }

        String distanceText;

        String distanceUnitText;

        // Only the block chosen by customHomeBlock is made visible and filled, and the other two
        // are hidden.
        if(MainService.settings.customHomeBlock == distanceMode) {

            if(distanceBlock != null) {

                distanceBlock.setVisibility(View.VISIBLE);

            }

            if(weightBlock != null) {

                weightBlock.setVisibility(View.GONE);

            }

            if(caloriesBlock != null) {

                caloriesBlock.setVisibility(View.GONE);

            }

            // Distance is estimated from the step count and the user's height, not read from the
            // device.
            int meters = AppUtils.stepsToMeters(MainService.deviceManager.steps, MainService.settings.userInfoHeight);

            // distanceUnit 0 is metric: under 1,000 m shows whole meters, and from 1,000 m shows
            // kilometers with one decimal, so 1,530 m shows "1.5" km. Any other value gives miles
            // with two decimals.
            if(MainService.settings.distanceUnit == 0){

                if(meters>=1000) {

                    float km = meters / 1000.0f;

                    //kilometers
                    distanceText = String.format("%.1f", km).replace(",", ".");

                    distanceUnitText = MainService.context.getString(R.string.unit_km);

                } else {

                    //meters
                    distanceText = String.valueOf(meters);

                    distanceUnitText = MainService.context.getString(R.string.unit_m);

                }

            } else {

                float miles = AppUtils.metersToMiles(meters);

                // String.format uses the default locale, which may write a decimal comma; the
                // replace turns it into a dot, as in the kilometer case.
                distanceText = String.format("%.2f", miles).replace(",", ".");

                distanceUnitText = MainService.context.getString(R.string.unit_mi);

            }

            if (distance != null) {

                distance.setText(distanceText);

            }

            if (distanceUnit != null) {

                distanceUnit.setText(distanceUnitText);

            }

        } else if(MainService.settings.customHomeBlock == calorieMode) {

            if(distanceBlock != null) {

                distanceBlock.setVisibility(View.GONE);

            }

            if(weightBlock != null) {

                weightBlock.setVisibility(View.GONE);

            }

            if(caloriesBlock != null) {

                caloriesBlock.setVisibility(View.VISIBLE);

            }

            int calories = AppUtils.stepsToCalories(MainService.deviceManager.steps,
                    WeightDB.getLastWeightOrDefault());

            if(HomeFragment.calories != null) {

                // A value of five or more digits (10,000 or more) hides the label next to it:
                // 12345 hides it and 9999 shows it.
                if(String.valueOf(calories).length() > 4) {

                    caloriesLabel.setVisibility(View.GONE);

                } else {

                    caloriesLabel.setVisibility(View.VISIBLE);

                }

                HomeFragment.calories.setText(String.valueOf(calories));

            }

        } else if(MainService.settings.customHomeBlock == weightMode) {

            if(distanceBlock != null) {

                distanceBlock.setVisibility(View.GONE);

            }

            if(weightBlock != null) {

                weightBlock.setVisibility(View.VISIBLE);

            }

            if(caloriesBlock != null) {

                caloriesBlock.setVisibility(View.GONE);

            }

            if(weight!=null) {

                String units = MainService.context.getString(R.string.kg);

                // The distance unit setting also drives the weight unit. 1 switches to pounds for
                // both label and value, and any other value stays in kilograms.
                if(MainService.settings.distanceUnit == 1) {

                    units = MainService.context.getString(R.string.lbs);

                }

                weightLabel.setText(units);

                float weightVal = (float)WeightDB.getLastWeightOrDefault();

                if(MainService.settings.distanceUnit == 1) {

                    weightVal = AppUtils.kgToLbs(weightVal);

                }

                // Truncates to two decimals instead of rounding, so 72.456 becomes 72.45.
                // String.valueOf on a Double always prints a decimal part, so 72 shows as "72.0".
                Double weightDouble = Math.floor(weightVal * 100) / 100;

                HomeFragment.weight.setText(String.valueOf(weightDouble));

            }

        }

        // A battery percent of 0 shows a dash, but the indicator below still picks the lowest icon
        // for it.
        int batteryLevel = MainService.deviceManager.batteryPercent;

        if(HomeFragment.batteryLevel != null) {

            HomeFragment.batteryLevel.setText(
                    batteryLevel != 0 ? String.valueOf(batteryLevel) : "—");

        }

        if(batteryIndicator != null) {

            // Icon levels go in steps of twenty: 0–20, 21–40, 41–60, 61–80 and 81 or more, so 55
            // picks level 3. Charging only switches to the charging variant of the same level.
            if(MainService.deviceManager.charging) {

                if (batteryLevel < 21) {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_1_charging_light : R.drawable.battery_1_charging);

                } else if (batteryLevel < 41) {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_2_charging_light : R.drawable.battery_2_charging);

                } else if (batteryLevel < 61) {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_3_charging_light : R.drawable.battery_3_charging);

                } else if (batteryLevel < 81) {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_4_charging_light : R.drawable.battery_4_charging);

                } else {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_5_charging_light : R.drawable.battery_5_charging);

                }

            } else {

                if (batteryLevel < 21) {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_1_light : R.drawable.battery_1);

                } else if (batteryLevel < 41) {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_2_light : R.drawable.battery_2);

                } else if (batteryLevel < 61) {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_3_light : R.drawable.battery_3);

                } else if (batteryLevel < 81) {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_4_light : R.drawable.battery_4);

                } else {

                    batteryIndicator.setImageResource(MainActivity.lightTheme ?
                            R.drawable.battery_5_light : R.drawable.battery_5);

                }

            }

        }

        if(syncTitle != null) {

            // While a sync runs, the title says so in the normal text color. Otherwise it shows
            // the last sync in the label color, or a no-sync message when lastSyncTime is 0.
            if(MainService.deviceManager.syncInProgress) {

                syncTitle.setTextColor(MainActivity.textColor);

                syncTitle.setText(MainService.context.getString(R.string.sync));

            } else {

                if(MainService.settings.lastSyncTime != 0) {

                    Calendar last = Calendar.getInstance();

                    // lastSyncTime is in seconds, and the long literal makes the conversion to
                    // milliseconds use long arithmetic so it cannot overflow an int.
                    last.setTimeInMillis(MainService.settings.lastSyncTime * 1000L);

                    String sync = null;

                    Calendar now = Calendar.getInstance();

                    // Today's sync shows only the time, older ones the date too
                    if(last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                            && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {

                        // Converted back to whole seconds, the form passed to AppUtils.formatTime
                        // and formatDateTime here.
                        sync = AppUtils.formatTime((int) (last.getTimeInMillis() / 1000));

                    } else{

                        sync = AppUtils.formatDateTime((int) (last.getTimeInMillis() / 1000));

                    }

                    syncTitle.setTextColor(MainActivity.labelColor);

                    // The formatted time or date is inserted into the sync_time format string.
                    syncTitle.setText(String.format(MainService.context.getString(R.string.sync_time), sync));

                } else {

                    syncTitle.setTextColor(MainActivity.labelColor);

                    syncTitle.setText(MainService.context.getString(R.string.no_sync));

                }

            }

        }

    }

}
