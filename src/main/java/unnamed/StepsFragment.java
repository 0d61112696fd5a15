/*
 * Steps screen with five period tabs, plus static helpers that the tab fragments share. The
 * fill*Buckets methods split a window around a reference timestamp into consecutive buckets and
 * query StepsDB for each bucket. They append bar entries and bucket start times in milliseconds to
 * the caller's lists and return the step total. styleBarChart and populateChart then style and
 * feed a BarChart. Shared state lives in static fields: views and appContext are set in
 * onCreateView, and two flags choose the window mode and the label mode. refreshAllPages redraws
 * every tab on the main thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.steps.StepsSettingsActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;

public class StepsFragment extends Fragment
{

    /**
     * Built in onCreateView and kept static so that other code can set its text and show it.
     */
    public static Snackbar snackbar = null;
    public static ViewPager viewPager;
    /**
     * These summary views are assigned in onCreateView and stay null until then. updateSummary
     * skips any view that is still null.
     */
    public static TextView dayStepsView;
    public static TextView goalView;
    public static TextView goalPercentView;
    public static ProgressBar goalProgressBar;
    /**
     * Application context captured in onCreateView. styleBarChart, updateStepViews and the
     * settings launch read it, so they need the view to have been created first.
     */
    public static Context appContext;
    /**
     * When true, windows snap to calendar boundaries and refreshAllPages uses each tab's selected
     * time. When false, windows roll back from the reference time.
     */
    public static boolean useCalendarPeriods = false;
    /**
     * Flipped by tapping a chart whose tag is 14. styleBarChart enables the left axis only while
     * this is true.
     */
    public static boolean showValuesAsPercent = false;
    /**
     * Compared against the barsType argument of the fill methods. Only PERIOD_DAY and PERIOD_WEEK
     * change how a window starts.
     */
    public static int PERIOD_HOUR = 0;
    public static int PERIOD_DAY = 1;
    public static int PERIOD_WEEK = 2;
    public static int PERIOD_MONTH = 3;
    public TabLayout tabLayout;

    /**
     * Buckets by calendar month, and here countHours counts months. Each bucket starts at local
     * midnight on the 1st and spans that month's actual number of days. Example in rolling mode,
     * with timestampFrom in mid-March and countHours 12: from moves back 11 months to April of the
     * previous year and snaps to the 1st at 00:00. The loop then yields 12 buckets, April through
     * March.
     */
    public static int fillMonthBuckets(ArrayList<Long> lineEntriesDates, ArrayList<BarEntry> values, int timestampFrom, int countHours) {
        int totalSteps = 0;
        int currentStartTimestamp;
        int currentEndTimestamp;

        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        // Timestamps are seconds. Multiplying by 1000L widens the value to long before the
        // product, so the milliseconds fit.
        from.setTimeInMillis(timestampFrom * 1000L);

        // Calendar mode starts from January of the reference year and counts months forward from
        // there.
        if (useCalendarPeriods)
            from.set(Calendar.MONTH, Calendar.JANUARY);
        else
            from.add(Calendar.MONTH, -countHours + 1);

        from.set(Calendar.DAY_OF_MONTH, 1);

        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        currentStartTimestamp = (int) (from.getTimeInMillis() / 1000L); //Start time


        to.setTimeInMillis(currentStartTimestamp * 1000L);

        for (int i = 0; i < countHours; i++) {
            int countDaysInCurrentMonth = from.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The day count is read from the current month on each pass, because from advances one
            // month per iteration.
            currentEndTimestamp = currentStartTimestamp + (countDaysInCurrentMonth * 60 * 60 * 24);

            int steps = StepsDB.getStepsInTimeRange(currentStartTimestamp, currentEndTimestamp);
            lineEntriesDates.add(currentStartTimestamp * 1000L);
            // The x index is the list's current size, so entries added to a non-empty list
            // continue its numbering.
            values.add(new BarEntry(values.size(), steps));
            totalSteps += steps;

            from.add(Calendar.MONTH, 1);
            currentStartTimestamp = (int) (from.getTimeInMillis() / 1000L);
        }

        to.setTimeInMillis(currentStartTimestamp * 1000L);
        return totalSteps;
    }

    /**
     * Buckets of bucketsSize hours covering countHours hours. bucketsSize must be non-zero, or the
     * alignment modulo throws, and any remainder of countHours / bucketsSize is dropped. Example
     * in rolling mode at 14:37 with countHours 24 and bucketsSize 3: going back 23 hours gives
     * 15:37 the previous day. 15 is already a multiple of 3, so the minutes are cleared to 15:00
     * and 8 three-hour buckets follow.
     */
    public static int fillHourBuckets(ArrayList<Long> lineEntriesDates, ArrayList<BarEntry> values, int timestampFrom, int countHours, int bucketsSize, int barsType) {
        int startTime;
        int totalSteps = 0;
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        from.setTimeInMillis(timestampFrom * 1000L);

        // Calendar mode starts at midnight, on the Monday of the current week when barsType is
        // PERIOD_WEEK and on the reference day otherwise.
        if (useCalendarPeriods) {
            if (barsType == PERIOD_WEEK)
                from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);

            from.set(Calendar.HOUR_OF_DAY, 0);
        } else {
            from.add(Calendar.HOUR_OF_DAY, -countHours + 1);

            // For a week window the rolling start moves forward one day and back to midnight, so
            // whole days are covered. With countHours 168 on a Wednesday at 14:00, 167 hours back
            // is the previous Wednesday at 15:00. That becomes Thursday 00:00, so the window
            // covers Thursday through today.
            if (barsType == PERIOD_WEEK) {
                from.add(Calendar.DAY_OF_WEEK, 1);
                from.set(Calendar.HOUR_OF_DAY, 0);
            }
        }

        // Steps backwards one hour at a time until the start hour is a multiple of bucketsSize, so
        // buckets line up with clock boundaries such as 0, 3 and 6.
        while (from.get(Calendar.HOUR_OF_DAY) % bucketsSize != 0) {
            from.add(Calendar.HOUR_OF_DAY, -1);
        }

        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        startTime = (int) (from.getTimeInMillis() / 1000L);
        to.setTimeInMillis(startTime * 1000L);

        // Each bucket advances by a fixed number of seconds from the aligned start.
        for (int i = 0; i < countHours / bucketsSize; i++) {
            int steps = StepsDB.getStepsInTimeRange(startTime, startTime + bucketsSize * 60 * 60);

            lineEntriesDates.add(startTime * 1000L);
            values.add(new BarEntry(values.size(), steps));
            totalSteps += steps;

            startTime += bucketsSize * 60 * 60;
        }

        to.setTimeInMillis(startTime * 1000L);
        return totalSteps;
    }

    /**
     * Buckets of one day each, and here countHours counts days. Calendar mode starts on the Monday
     * of the current week for PERIOD_WEEK and on the 1st of the month for any other barsType.
     * Rolling mode goes back countHours - 1 days, so the last bucket is the reference day; for
     * example, countHours 7 on a Sunday gives Monday through Sunday.
     */
    public static int fillDayBuckets(ArrayList<Long> lineEntriesDates, ArrayList<BarEntry> values, int timestampFrom, int countHours, int barsType) {
        int startTime;
        int totalSteps = 0;
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        from.setTimeInMillis(timestampFrom * 1000L);

        if (useCalendarPeriods) {
            if (barsType == PERIOD_WEEK)
                from.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            else
                from.set(Calendar.DAY_OF_MONTH, 1);
        } else {
            from.add(Calendar.DAY_OF_MONTH, -countHours + 1);
        }

        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        startTime = (int) (from.getTimeInMillis() / 1000L); //Start time
        to.setTimeInMillis(startTime * 1000L);

        // Each bucket is a fixed 86400 seconds, counted on from the first midnight.
        for (int i = 0; i < countHours; i++) {
            int steps = StepsDB.getStepsInTimeRange(startTime, startTime + 60 * 60 * 24);

            lineEntriesDates.add(startTime * 1000L);
            values.add(new BarEntry(values.size(), steps));
            totalSteps += steps;

            startTime += 60 * 60 * 24;
        }

        to.setTimeInMillis(startTime * 1000L);
        return totalSteps;
    }

    /**
     * Buckets of bucketsSize minutes covering countHours minutes. Any remainder of the division is
     * dropped, and bucketsSize must be non-zero. Example in rolling mode with a barType other than
     * PERIOD_DAY, at 14:37:20 with countHours 60 and bucketsSize 5: going back 59 minutes gives
     * 13:38. Alignment moves this forward to 13:40, the seconds are cleared, and 12 five-minute
     * buckets run to 14:40.
     */
    public static int fillMinuteBuckets(ArrayList<Long> lineEntriesDates, ArrayList<BarEntry> values, int timestampFrom, int countHours, int bucketsSize, int barType) {
        int startTime;
        int totalSteps = 0;
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();

        from.setTimeInMillis(timestampFrom * 1000L);

        // Calendar mode starts at the top of the current hour, or at midnight of the reference day
        // for PERIOD_DAY.
        if (useCalendarPeriods) {
            if (barType == PERIOD_DAY)
                from.set(Calendar.HOUR_OF_DAY, 0);

            from.set(Calendar.MINUTE, 0);
        } else {
            // For PERIOD_DAY the rolling start is first snapped to the hour. If stepping back
            // leaves a partial hour, the start is pushed on to the next full hour. With countHours
            // 1440 at 14:37 this gives 14:00, then 14:01 yesterday, then 15:00 yesterday.
            if (barType == PERIOD_DAY)
                from.set(Calendar.MINUTE, 0);

            from.add(Calendar.MINUTE, -countHours + 1);

            if (barType == PERIOD_DAY && from.get(Calendar.MINUTE) > 0) {
                from.add(Calendar.HOUR_OF_DAY, 1);
                from.set(Calendar.MINUTE, 0);
            }
        }

        // Unlike the hour version, this aligns forward, to the next minute that is a multiple of
        // bucketsSize.
        while (from.get(Calendar.MINUTE) % bucketsSize != 0) {
            from.add(Calendar.MINUTE, 1);
        }

        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        startTime = (int) (from.getTimeInMillis() / 1000L);
        to.setTimeInMillis(startTime * 1000L);

        for (int i = 0; i < countHours / bucketsSize; i++) {
            int steps = StepsDB.getStepsInTimeRange(startTime, startTime + bucketsSize * 60);

            lineEntriesDates.add(startTime * 1000L);
            values.add(new BarEntry(values.size(), steps));
            totalSteps += steps;

            startTime += bucketsSize * 60;
        }

        to.setTimeInMillis(startTime * 1000L);
        return totalSteps;
    }


    /**
     * Applies the shared chart look: no description or legend, no highlighting, zoom or drag, an x
     * axis at the bottom, no grid lines and a hidden right axis. Touch stays on only for the
     * percent toggle. The chart's tag must hold an Integer, and appContext must already be set.
     */
    public static void styleBarChart(final BarChart mChart)
    {
        //Setup graph
        mChart.getDescription().setEnabled(false);

        mChart.setHighlightPerDragEnabled(false);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setHighlightPerTapEnabled(false);

        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);

        mChart.setDragEnabled(false);
        mChart.setTouchEnabled(true);

        mChart.setExtraTopOffset(0f);
        mChart.setNoDataText(appContext.getString(R.string.no_data));

        //Toggle % toggle
        final boolean isTouchToggle = ((Integer) mChart.getTag()).intValue() == 14;
        // Only a chart tagged 14 toggles showValuesAsPercent. It does so when the finger lifts,
        // then redraws every tab.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (isTouchToggle && motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    showValuesAsPercent = !showValuesAsPercent;
                    StepsFragment.refreshAllPages();
                }
                // Returning false leaves the event unconsumed, so the chart still receives it.
                return false;
            }
        });

        Legend leg = mChart.getLegend();
        leg.setEnabled(false);
        leg.setTextColor(Color.WHITE);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(MainActivity.textColor);
        xAxis.setAxisLineColor(MainActivity.colorLine);
        xAxis.setDrawAxisLine(true);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setAxisLineColor(MainActivity.colorLine);
        // Rounds axis values to whole numbers and blanks the zero label, so the baseline shows no
        // number.
        leftAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String newVal = String.valueOf(Math.round(value));
                return newVal.equals("0") ? "" : newVal;
            }
        });

        leftAxis.setTextColor(MainActivity.textColor);

        leftAxis.setEnabled(StepsFragment.showValuesAsPercent);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setEnabled(false);
    }

    public static void refresh() {
        StepsFragment.refreshAllPages();
    }

    /**
     * Posts the redraw to the main looper, so this can be called from any thread. In rolling mode
     * every tab is redrawn for the current time. In calendar mode each tab keeps its own selected
     * time. StepsPeriodFragment2 takes no time in either mode.
     */
    public static void refreshAllPages() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //Always update chart no matter what
                if (!StepsFragment.useCalendarPeriods) {
                    int timestampNow = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
                    StepsPeriodFragment2.updateChart();
                    StepsPeriodFragment.updateView(timestampNow);
                    StepsPeriodFragment4.reloadData(timestampNow);
                    StepsPeriodFragment3.refreshData(timestampNow);
                    StepsPeriodFragment5.loadYearData(timestampNow);
                } else {
                    StepsPeriodFragment2.updateChart();
                    StepsPeriodFragment.updateView(StepsPeriodFragment.selectedTime);
                    StepsPeriodFragment4.reloadData(StepsPeriodFragment4.selectedTime);
                    StepsPeriodFragment3.refreshData(StepsPeriodFragment3.currentTimestamp);
                    StepsPeriodFragment5.loadYearData(StepsPeriodFragment5.selectedDate);
                }
            }
        });
    }

    /**
     * Wraps the entries in one bar data set, coloured with the steps module colour, and sets it on
     * the chart. A null chart returns at once. When showValues is true, numbers are drawn over the
     * bars and the left axis is hidden; otherwise the left axis is shown.
     */
    public static void populateChart(BarChart mChart, ArrayList<BarEntry> values, boolean showAngledLabels, boolean showValues) {
        if (mChart == null)
            return;

        int maxSteps = 0;

        mChart.getAxisLeft().setEnabled(!showValues);

        //Make BarGraph
        BarDataSet set1 = new BarDataSet(values, "DataSet 1");
        set1.setColor(MainActivity.moduleSteps);

        set1.setDrawValues(showValues); //Draw text over bar
        set1.setValueTextColor(MainActivity.textColor);
        if (showAngledLabels)
            set1.setValueTextRotation(-90f);

        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int streamIndex, ViewPortHandler vph) {
                return value == 0f ? "" : String.format("", (int) value);
            }
        });

        BarData data = new BarData(set1);

        data.setValueTextSize(10f); //Text size

        // Rotated labels need room above the tallest bar. The highest value is measured as text at
        // 10 dp, and its width becomes its height after the -90 degree rotation. 40% of that
        // height is added as top offset, so a maximum of 12345 sets the offset from a five-digit
        // width.
        if (showAngledLabels) {
            //Find highest label for adjusting angle text draws on
            Rect textRect2 = new Rect(); //Size of text label

            for (int i = 0; i < values.size(); i++) {
                int val = (int) values.get(i).getY();
                if (val > maxSteps)
                    maxSteps = val;
            }

            // When every bar is zero, the left axis labels are switched off.
            mChart.getAxisLeft().setDrawLabels(maxSteps != 0);
            String textLabel = String.valueOf(maxSteps);
            Paint paint = new Paint();
            paint.setTextSize(Utils.convertDpToPixel(10f));
            paint.getTextBounds(textLabel, 0, textLabel.length(), textRect2);
            float textHeight = Utils.calcTextHeight(paint, "1");
            FSize labelTransform = Utils.getSizeOfRotatedRectangleByDegrees((float) textRect2.width(), textHeight, -90f);

            mChart.setExtraTopOffset(labelTransform.height * 0.4f);
        }

        mChart.setData(data);
        mChart.invalidate();
    }

    /**
     * Shows today's steps and the goal from MainService. It returns at once unless both
     * deviceManager and settings exist, and it updates each view only if that view is present.
     */
    public static void updateSummary() {
        if (MainService.deviceManager == null || MainService.settings == null)
            return;

        if (dayStepsView != null)
            dayStepsView.setText(AppUtils.formatNumber(MainService.deviceManager.steps));
        if (goalView != null)
            goalView.setText(AppUtils.formatNumber(MainService.settings.stepsGoal) + " " + appContext.getString(R.string.steps_count));

        // Divides as floats and then truncates: 7500 steps toward a goal of 10000 gives 75. 13000
        // steps shows 130 in the text, while the progress bar is capped at 100. A goal of 0 makes
        // the ratio infinite, so the text shows Integer.MAX_VALUE and the bar shows 100. With 0
        // steps and a goal of 0, NaN casts to 0.
        int percent = (int) ((float) MainService.deviceManager.steps / (float) MainService.settings.stepsGoal * 100f);

        if (goalPercentView != null)
            goalPercentView.setText(String.valueOf(percent));
        if (goalProgressBar != null)
            goalProgressBar.setProgress(Math.min(100, percent));
    }

    /**
     * Converts a step total into distance, using the user's height and distance unit, and into
     * calories, using the last recorded weight. Results go into whichever views are non-null.
     * MainService.settings must be set, because it is read without a null check.
     */
    public static void updateStepViews(int totalSteps, TextView stepsCountView, TextView distanceView, TextView distanceLabelView, TextView caloriesView, TextView caloriesLabelView) {
        String stepsText = AppUtils.formatNumber(totalSteps);

        if (stepsCountView != null)
            stepsCountView.setText(stepsText);

        int distanceMeters = AppUtils.stepsToMeters(totalSteps, MainService.settings.userInfoHeight);

        //If distance is less than 1km, then display in meters
        String distanceUnits;
        String distanceText;
        // Unit 0 selects metric. Below 1000 the distance stays in whole metres, and from 1000 it
        // switches to kilometres. Any other unit converts to miles.
        if (MainService.settings.distanceUnit == 0) {
            if (distanceMeters >= 1000) {
                // Commas are replaced with dots, so a locale that uses a decimal comma still shows
                // a dot.
                distanceText = String.format("", (float) distanceMeters / 1000f).replace(",", ".");
                distanceUnits = appContext.getString(R.string.unit_km);
            } else {
                distanceText = String.valueOf(distanceMeters);
                distanceUnits = appContext.getString(R.string.unit_m);
            }
        } else {
            float distanceMiles = AppUtils.metersToMiles(distanceMeters);
            distanceText = String.format("", distanceMiles).replace(",", ".");
            distanceUnits = appContext.getString(R.string.unit_mi);
        }

        if (distanceView != null)
            distanceView.setText(distanceText);
        if (distanceLabelView != null)
            distanceLabelView.setText(distanceUnits);

        int calories = AppUtils.stepsToCalories(totalSteps, WeightDB.getLastWeightOrDefault());

        if (caloriesView != null) {
            // Five or more digits (10000 and up) hide the calories label to leave room for the
            // number. caloriesLabelView must be non-null whenever caloriesView is.
            if (String.valueOf(calories).length() > 4) {
                caloriesLabelView.setVisibility(View.GONE);
            } else {
                caloriesLabelView.setVisibility(View.VISIBLE);
            }

            caloriesView.setText(String.valueOf(calories));
        }
    }

    /**
     * Hides the settings action each time the menu is prepared.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem item1 = menu.findItem(R.id.toolbar_action_settings);
        item1.setVisible(false);
    }

    /**
     * Each time the screen resumes, asks the device manager to sync, if a manager exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MainService.deviceManager != null)
            MainService.deviceManager.sync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the options menu callbacks of this fragment to be called.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.toolbar_menu_steps, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.steps_fragment, container, false);
        // Must be set before the code below and the static helpers read appContext.
        appContext = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing()) MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.steps));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleSteps));

        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleSteps);

        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleSteps));
        tabLayout.setTabTextColors(appContext.getResources().getColor(R.color.inactiveTab), Color.WHITE);

        //Viewpager stuff
        TabPagerAdapter adapter = new TabPagerAdapter
                (getChildFragmentManager());

        // Tab order is Hour, Day, Week, Month, Year. These map to StepsPeriodFragment2,
        // StepsPeriodFragment, StepsPeriodFragment4, StepsPeriodFragment3 and
        // StepsPeriodFragment5, the same fragments refreshAllPages redraws.
        Fragment tabFragment = new StepsPeriodFragment2();
        adapter.addFragment(tabFragment, getString(R.string.hour));
        tabFragment = new StepsPeriodFragment();
        adapter.addFragment(tabFragment, getString(R.string.day));
        tabFragment = new StepsPeriodFragment4();
        adapter.addFragment(tabFragment, getString(R.string.week));
        tabFragment = new StepsPeriodFragment3();
        adapter.addFragment(tabFragment, getString(R.string.month));
        tabFragment = new StepsPeriodFragment5();
        adapter.addFragment(tabFragment, getString(R.string.year));

        // Set up the ViewPager with the sections adapter.
        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);


        CoordinatorLayout coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);

        // The snackbar is built once here, empty and indefinite, with white text.
        snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        TextView tvc = snackbar.getView().findViewById(R.id.snackbar_text);
        tvc.setTextColor(Color.WHITE);

        //Set summary data
        dayStepsView = rootView.findViewById(R.id.day_steps);
        goalView = rootView.findViewById(R.id.goal);
        goalPercentView = rootView.findViewById(R.id.goal_complete_percent);
        goalProgressBar = rootView.findViewById(R.id.goal_progressbar);

        // Runs after the summary views are assigned, so the summary appears as soon as the view is
        // created.
        StepsFragment.updateSummary();

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.toolbar_action_settings) {
            Intent launchNewIntent = new Intent(appContext, StepsSettingsActivity.class);
            // Needed because the activity is started from the application context rather than from
            // an activity.
            launchNewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(launchNewIntent);


            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
