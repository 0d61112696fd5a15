/*
 * Shows step, distance and calorie totals plus a daily bar chart for one period: the calendar
 * month containing a given time, or a 30-day span titled as the last 30 days. Views, chart data
 * and the current timestamp are static, so refreshData works without an instance and returns early
 * until onCreateView has set barChart. Picking a date switches to calendar-month mode and reloads
 * at that day. The mode button flips the mode, and pulling to refresh starts a manual device sync.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.CustomSwipeToRefresh;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class StepsPeriodFragment3 extends Fragment {
  /**
   * Application context set in onCreateView; refreshData reads its strings from it, so it must be
   * set first.
   */
  public static Context appContext;
  
  /**
   * Non-null only between onCreateView and onDestroyView, and refreshData checks it to know the
   * views exist.
   */
  public static BarChart barChart;
  
  public static TextView stepsView;
  
  public static TextView caloriesView;
  
  public static TextView caloriesLabelView;
  
  public static ImageView chooseDateButton;
  
  public static TextView columnTimeView;
  
  /**
   * Bar entries filled by fillDayBuckets on each refresh; the list is cleared first so old bars
   * never mix in.
   */
  public static ArrayList<BarEntry> dataList = new ArrayList<BarEntry>();
  
  /**
   * Millisecond times read by the x-axis formatter, which turns a bar's position into an index
   * here and prints the day of month.
   */
  public static ArrayList<Long> dateList = new ArrayList<Long>();
  
  public static TextView distanceUnitView;
  
  public static TextView distanceView;
  
  /**
   * Seconds since the epoch of the last refresh; the date picker opens on this day.
   */
  public static int currentTimestamp = 0;
  
  public static CustomSwipeToRefresh swipeRefresh;
  
  public static ImageView timeModeButton;
  
  public static TextView titleDateView;
  
  public static void refreshData(int timestamp) {
    // Does nothing before settings exist or while the view is destroyed.
    if (MainService.settings == null || barChart == null)
      return; 
    int time = timestamp;
    if (timestamp == 0)
      time = (int)(Calendar.getInstance().getTimeInMillis() / 1000L); 
    currentTimestamp = time;
    dateList.clear();
    dataList.clear();
    Calendar calendar = Calendar.getInstance();
    // time is in seconds; multiplying by the long 1000L keeps the product from overflowing int.
    calendar.setTimeInMillis(time * 1000L);
    // The calendar moves to the 1st only for the title; fillDayBuckets still receives the
    // unchanged time.
    calendar.set(Calendar.DAY_OF_MONTH, 1);
    Date monthStart = calendar.getTime();
    TextView textView = columnTimeView;
    StringBuilder stringBuilder1 = new StringBuilder();
    stringBuilder1.append(appContext.getString(R.string.column_time));
    stringBuilder1.append(" = ");
    stringBuilder1.append(appContext.getString(R.string.column_time_1_day));
    textView.setText(stringBuilder1.toString());
    // The day count is 30 when useCalendarPeriods is false, or the month's real length otherwise;
    // for example, 31 for a 31-day month, or 28 or 29 for February.
    int i = 30;
    if (StepsFragment.useCalendarPeriods)
      i = calendar.getActualMaximum(Calendar.DAY_OF_MONTH); 
    // The value fillDayBuckets returns, not the day count, is what updateStepViews later receives.
    i = StepsFragment.fillDayBuckets(dateList, dataList, time, i, StepsFragment.PERIOD_MONTH);
    String title;
    if (StepsFragment.useCalendarPeriods) {
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yy");
      calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
      Date monthEnd = calendar.getTime();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(simpleDateFormat.format(monthStart));
      stringBuilder.append(" — ");
      stringBuilder.append(simpleDateFormat.format(monthEnd));
      title = stringBuilder.toString();
    } else {
      title = appContext.getString(R.string.last_30d);
    } 
    titleDateView.setText(title);
    StepsFragment.updateStepViews(i, stepsView, distanceView, distanceUnitView, caloriesView, caloriesLabelView);
    StepsFragment.populateChart(barChart, dataList, true, true);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.steps_period_fragment, container, false);
    appContext = getActivity().getApplicationContext();
    stepsView = view.findViewById(R.id.steps);
    distanceView = view.findViewById(R.id.distance);
    distanceUnitView = view.findViewById(R.id.distance_unit);
    caloriesView = view.findViewById(R.id.calories);
    caloriesLabelView = view.findViewById(R.id.calories_label);
    titleDateView = view.findViewById(R.id.title_date);
    columnTimeView = view.findViewById(R.id.column_time);
    barChart = view.findViewById(R.id.chart1);
    barChart.setTag(Integer.valueOf(1413));
    StepsFragment.styleBarChart(barChart);
    AxisBase axisBase = barChart.getXAxis();
    axisBase.setLabelCount(15);
    axisBase.setValueFormatter(new IAxisValueFormatter() {
          public SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
          
          @Override
          public String getFormattedValue(float value, AxisBase axis) {
            // Positions outside dateList get an empty label; inside it, the float position is
            // truncated to an index.
            if (value >= 0.0F && value < StepsPeriodFragment3.dateList.size())
              return this.dayFormat.format(new Date(((Long)StepsPeriodFragment3.dateList.get((int)value)).longValue())); 
            return "";
          }
        });
    swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
          @Override
          public void onRefresh() {
            // The spinner stops at once and the sync runs without it; with no device manager,
            // nothing is synced.
            StepsPeriodFragment3.swipeRefresh.setRefreshing(false);
            MiBandApi mainServiceSession = MainService.deviceManager;
            if (mainServiceSession != null)
              mainServiceSession.syncManually(true); 
          }
        });
    chooseDateButton = view.findViewById(R.id.choose_date);
    chooseDateButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Choosing another period needs refreshState to return true; otherwise only the
            // pro_month_limit notice is shown.
            if (!CommandHelper.refreshState()) {
              CommandHelper.notifyUser(StepsPeriodFragment3.appContext, R.string.pro_month_limit);
            } else {
              int theme;
              Calendar calendar = Calendar.getInstance();
              // The picker opens on the day of the period now shown.
              calendar.setTimeInMillis(StepsPeriodFragment3.currentTimestamp * 1000L);
              int year = calendar.get(Calendar.YEAR);
              int month = calendar.get(Calendar.MONTH);
              int day = calendar.get(Calendar.DAY_OF_MONTH);
              FragmentActivity activity = StepsPeriodFragment3.this.getActivity();
              if (MainActivity.lightTheme) {
                theme = R.style.AppThemeLightCalendarTheme;
              } else {
                theme = R.style.AppThemeDarkCalendarTheme;
              } 
              DatePickerDialog dialog = new DatePickerDialog(activity, theme, (new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                      Calendar calendar1 = Calendar.getInstance();
                      calendar1.set(Calendar.YEAR, selectedYear);
                      calendar1.set(Calendar.MONTH, selectedMonth);
                      calendar1.set(Calendar.DAY_OF_MONTH, selectedDay);
                      // The chosen day is set to local midnight before its seconds are passed to
                      // refreshData.
                      calendar1.set(Calendar.HOUR_OF_DAY, 0);
                      calendar1.set(Calendar.MINUTE, 0);
                      calendar1.set(Calendar.SECOND, 0);
                      calendar1.set(Calendar.MILLISECOND, 0);
                      // Picking a date always switches to calendar-month mode, so the page shows
                      // that day's month.
                      StepsFragment.useCalendarPeriods = true;
                      StepsPeriodFragment3.refreshData((int)(calendar1.getTimeInMillis() / 1000L));
                    }
                  }),  year, month, day);
              dialog.setCanceledOnTouchOutside(false);
              dialog.setCancelable(false);
              dialog.show();
            } 
          }
        });
    timeModeButton = view.findViewById(R.id.time_mode);
    timeModeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // XOR with true flips between calendar-month and 30-day mode before StepsFragment is
            // asked to refresh all pages.
            StepsFragment.useCalendarPeriods ^= true;
            StepsFragment.refreshAllPages();
          }
        });
    // The first load always uses the current time, not the last chosen timestamp.
    refreshData(0);
    return view;
  }
  
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Only barChart is cleared, which is enough to turn later refreshData calls into no-ops until
    // the view is recreated.
    barChart = null;
  }
}
