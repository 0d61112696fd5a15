/*
 * Binds a list of SleepDay objects to list rows, reusing recycled row views and setting every
 * shown field again on each bind. The list is held by reference, so the caller's later changes
 * appear once the view is told the data changed. Sleep minutes come from the day's periods, and
 * the heart rate is looked up for the span those periods cover.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.SleepChartExt;

import java.util.ArrayList;

/**
 * One row per day of the week tab: the date, the day's sleep chart, its total, deep and light
 * sleep and the average heart rate while asleep.
 */
public class SleepDayAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<SleepDay> items;
    public LayoutInflater inflater;

    public SleepDayAdapter(Context context, ArrayList<SleepDay> items) {
        this.context = context;
        this.items = items;
        // rows are inflated with the action bar's themed context when there is one
        ActionBar actionBar = MainActivity.actionBar;
        if (actionBar != null && actionBar.getThemedContext() != null) {
            // Only the parameter is replaced, not this.context. The field keeps the caller's
            // context while the inflater below comes from the themed one.
            context = actionBar.getThemedContext();
            context.setTheme(MainActivity.lightTheme ? R.style.AppThemeLight_Transparent : R.style.AppThemeDark_Transparent);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they follow the row's place in the list rather than the day
        // it shows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is safe to reuse because each bind sets the title visibility, chart,
        // texts and hidden views again below.
        if (view == null)
            view = inflater.inflate(R.layout.sleep_day_ext_item, parent, false);
        SleepDay day = items.get(position);

        TextView title = view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(AppUtils.formatDate(day.endTime));

        SleepChartExt chart = view.findViewById(R.id.sleep_chart_ext);
        chart.setBackColor(MainActivity.colorBackground);
        chart.setSleepDay(day);

        int deep = day.getDeepMinutes();
        int light = day.getLightMinutes();
        // For example, 95 deep plus 250 light minutes gives a total of 345, shown as
        // formatDuration(5, 45).
        int total = deep + light;
        ((TextView) view.findViewById(R.id.total_sleep_time)).setText(AppUtils.formatDuration(total / 60, total % 60));
        ((TextView) view.findViewById(R.id.deep_time)).setText(AppUtils.formatDuration(deep / 60, deep % 60));
        ((TextView) view.findViewById(R.id.light_time)).setText(AppUtils.formatDuration(light / 60, light % 60));

        // average over the time from the first sleep's start to the last one's end
        int averageHeartrate = 0;
        // With periods 23:00–02:00 and 03:00–07:00 the span is 23:00–07:00, gap included. With no
        // periods, or a lookup returning 0, a dash is shown.
        if (day.periods.size() > 0) {
            int start = day.periods.get(0).startTime;
            int end = day.periods.get(0).endTime;
            for (int i = 1; i < day.periods.size(); i++) {
                start = Math.min(start, day.periods.get(i).startTime);
                end = Math.max(end, day.periods.get(i).endTime);
            }
            averageHeartrate = HeartrateDb.getAverageHeartrate(start, end);
        }
        ((TextView) view.findViewById(R.id.avg_hr)).setText(averageHeartrate == 0 ? "—" : String.valueOf(averageHeartrate));

        view.findViewById(R.id.heartrate_chart).setVisibility(View.GONE);
        view.findViewById(R.id.edit_sleep).setVisibility(View.GONE);
        return view;
    }
}
