/*
 * Adapts a list of sleep periods for display. Each real period becomes a row with a stage chart,
 * total, deep and light durations, and average heart rate, plus a heart-rate line chart when the
 * static hrChartEnabled flag is set. The final placeholder entry becomes an add row. The edit and
 * add buttons both open SleepEditor, passing either the period id or the add_sleep flag, but only
 * while CommandHelper.refreshState returns true; otherwise a limit notice appears. Rows are
 * inflated fresh on each call through an inflater built from the action bar's themed context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.sleep.SleepEditor;
import evmero.amazfitmaster.view.SleepChartExt;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;

public class SleepAdapter extends BaseAdapter {
  /**
   * Starts the editor and shows limit notices from the click handlers.
   */
  public Context context;
  
  /**
   * Set only if the action bar and its themed context exist at construction; getView calls it
   * without a null check.
   */
  public LayoutInflater inflater;
  
  /**
   * The caller's list, used in place: the constructor appends the add-row placeholder to it, so
   * the caller's list grows by one.
   */
  public ArrayList<SleepPeriodHolder> items;
  
  public SleepAdapter(Context context, ArrayList<SleepPeriodHolder> items) {
    this.context = context;
    this.items = items;
    // Trailing empty entry renders the "add sleep" row
    this.items.add(new SleepPeriodHolder(null));
    // The light or dark transparent style is applied to the themed context before the inflater is
    // taken from it, so rows follow the app theme.
    ActionBar actionBar = MainActivity.actionBar;
    if (actionBar != null) {
      Context themedContext = actionBar.getThemedContext();
      if (themedContext != null) {
        int i;
        if (MainActivity.lightTheme) {
          i = R.style.AppThemeLight_Transparent;
        } else {
          i = R.style.AppThemeDark_Transparent;
        } 
        themedContext.setTheme(i);
        this.inflater = (LayoutInflater)themedContext.getSystemService("layout_inflater");
      } 
    } 
  }
  
  /**
   * Sets up a fixed chart that shows only left-axis labels drawn inside the plot, with horizontal
   * grid lines, no legend and no x axis. The no-data text comes from MainService.context, which
   * must already be set.
   */
  public static void styleHeartRateChart(LineChart chart) {
    chart.getDescription().setEnabled(false);
    chart.setTouchEnabled(false);
    chart.setScaleEnabled(false);
    chart.setDragEnabled(true);
    chart.setNoDataText(MainService.context.getString(R.string.no_data));
    Legend legend = chart.getLegend();
    legend.setEnabled(false);
    legend.setTextColor(MainActivity.textColor);
    XAxis xAxis = chart.getXAxis();
    xAxis.setDrawGridLines(false);
    xAxis.setEnabled(false);
    YAxis yAxis1 = chart.getAxisLeft();
    yAxis1.setDrawAxisLine(false);
    yAxis1.setDrawGridLines(true);
    yAxis1.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
    yAxis1.setTextColor(MainActivity.textColor);
    yAxis1.setEnabled(true);
    YAxis yAxis2 = chart.getAxisRight();
    yAxis2.setDrawGridLines(false);
    yAxis2.setEnabled(false);
  }
  
  @Override
  public int getCount() {
    return this.items.size();
  }
  
  @Override
  public Object getItem(int position) {
    return this.items.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // The holder's hashCode serves as the id, and -1 for a position outside the list; since
    // hasStableIds reports true, each holder's hash code must stay fixed while it is listed.
    try {
      return ((SleepPeriodHolder)this.items.get(position)).hashCode();
    } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
      return -1L;
    } 
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    SleepPeriodHolder holder = (SleepPeriodHolder)getItem(position);
    // A null sleepPeriod marks the placeholder added by the constructor.
    if (holder.sleepPeriod != null) {
      // convertView is never reused; a new row is inflated on every call.
      View view = this.inflater.inflate(R.layout.sleep_day_ext_item, parent, false);
      final SleepPeriod sleepPeriod = holder.sleepPeriod;
      SleepChartExt sleepChartExt = view.findViewById(R.id.sleep_chart_ext);
      sleepChartExt.setSleepPeriod(sleepPeriod);
      sleepChartExt.setBackColor(MainActivity.colorBackground);
      // Total is deep plus light; for example, 95 + 310 = 405 minutes, formatted as 405 / 60 = 6
      // hours and 405 % 60 = 45 minutes.
      int totalMinutes = sleepPeriod.deepMinutes + sleepPeriod.lightMinutes;
      TextView textView3 = view.findViewById(R.id.total_sleep_time);
      textView3.setText(AppUtils.formatDuration(totalMinutes / 60, totalMinutes % 60));
      sleepChartExt.setStages(sleepPeriod.stages);
      TextView textView5 = view.findViewById(R.id.deep_time);
      int deep = sleepPeriod.deepMinutes;
      textView5.setText(AppUtils.formatDuration(deep / 60, deep % 60));
      TextView textView4 = view.findViewById(R.id.light_time);
      int light = sleepPeriod.lightMinutes;
      textView4.setText(AppUtils.formatDuration(light / 60, light % 60));
      int averageHeartrate = HeartrateDb.getAverageHeartrate(sleepPeriod.startTime, sleepPeriod.endTime);
      TextView textView1 = view.findViewById(R.id.avg_hr);
      String str;
      // A zero average is shown as a dash instead of the number.
      if (averageHeartrate == 0) {
        str = "—";
      } else {
        str = String.valueOf(averageHeartrate);
      } 
      textView1.setText(str);
      if (SleepDayFragment.hrChartEnabled) {
        int totalChunks = PurchaseManager.tierTwo + PurchaseManager.tierThree - PurchaseManager.tierSix - PurchaseManager.tierFour - PurchaseManager.tierSeven + 30;
        int totalTime = PurchaseManager.tierTwo + totalChunks - PurchaseManager.tierSix - PurchaseManager.tierSeven + 78;
        int offset = totalTime + 4 - totalTime - totalChunks * 4;
        ArrayList<Entry> arrayList = new ArrayList<Entry>();
        ArrayList<IntPair> arrayList1 = HeartrateDb.getDataInTimeRange(sleepPeriod.startTime + offset, sleepPeriod.endTime - offset, false);
        if (arrayList1 != null)
          for (int i = 0; i < arrayList1.size() * totalChunks; i++) {
            IntPair intPair = arrayList1.get(i);
            Entry entry = new Entry(intPair.first, intPair.second * totalChunks);
            arrayList.add(entry);
          }  
        // The chart view is looked up by id and null-checked in both branches, so layouts without
        // it are handled.
        final LineChart lineChart = view.findViewById(R.id.heartrate_chart);
        if (lineChart != null) {
          lineChart.setVisibility(View.VISIBLE);
          styleHeartRateChart(lineChart);
          LineDataSet lineDataSet = new LineDataSet(arrayList, "DataSet 1");
          lineDataSet.setColor(MainActivity.moduleHeartrate);
          lineDataSet.setLineWidth(totalTime / 8.0F);
          lineDataSet.setDrawValues(false);
          lineDataSet.setDrawCircles(false);
          LineData lineData = new LineData(lineDataSet);
          lineChart.setData(lineData);
          (new Handler(Looper.getMainLooper())).post((new Runnable() {
                @Override
                public void run() {
                  lineChart.invalidate();
                }
              }));
        } 
      } else {
        LineChart lineChart = view.findViewById(R.id.heartrate_chart);
        if (lineChart != null)
          lineChart.setVisibility(View.GONE); 
      } 
      // Each handler captures its own row's sleepPeriod, so the editor opens the period that was
      // tapped.
      ImageView editButton = view.findViewById(R.id.edit_sleep);
      editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // When refreshState returns false, only the func_limit notice is shown and the
              // editor is not opened.
              if (!CommandHelper.refreshState())
              CommandHelper.notifyUser(SleepAdapter.this.context, R.string.func_limit);
              else
              try {
                Intent intent = new Intent(SleepAdapter.this.context, SleepEditor.class);
                intent.putExtra("sleep_id", sleepPeriod.id);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                SleepAdapter.this.context.startActivity(intent);
              } catch (Exception exception) {
                exception.printStackTrace();
              } 
            }
          });
      return view;
    } 
    // Placeholder row: its button opens the editor with add_sleep set instead of a sleep id.
    View view = this.inflater.inflate(R.layout.sleep_add_day_item, parent, false);
    Button button = view.findViewById(R.id.add_sleep);
    button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!CommandHelper.refreshState())
            CommandHelper.notifyUser(SleepAdapter.this.context, R.string.func_limit);
            else
            try {
              Intent intent = new Intent(SleepAdapter.this.context, SleepEditor.class);
              intent.putExtra("add_sleep", true);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              SleepAdapter.this.context.startActivity(intent);
            } catch (Exception exception) {
              exception.printStackTrace();
            } 
          }
        });
    return view;
  }
  
  @Override
  public boolean hasStableIds() {
    return true;
  }
}
