/*
 * Fragment that lists the sleep periods for one chosen day. updateSleepChart takes the end of a
 * window in Unix seconds and steps back one calendar day to set selectedTime and the title. It
 * reads periods from SleepDatabase and keeps the undeleted ones that end on that day. The views
 * and the context live in static fields that onCreateView sets, so the static methods do nothing
 * until the fragment has been created. The refresh, chart and date-picker handlers all go back
 * through updateSleepChart.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.R;
import evmero.amazfitmaster.view.CustomSwipeToRefresh;

import java.util.ArrayList;
import java.util.Calendar;

public class SleepDayFragment extends Fragment {
    /**
     * Unix seconds for local midnight at the start of the day being shown.
     */
    public static int selectedTime = 0;
    /**
     * Application context; it stays null until onCreateView runs, and updateSleepChart skips all
     * of its work while it is null.
     */
    public static Context context;
    public static ListView sleepListView;
    public static TextView dateTitleText;
    public static ImageView hrChartButton;
    public static ImageView chooseDateButton;
    public static boolean hrChartEnabled;
    public CustomSwipeToRefresh swipeRefreshLayout;

    public SleepDayFragment() {}

    public static void refreshSleepData() {
        SettingsDatabase.updateSettings();
    }

    /**
     * time is the end of the window, normally the midnight after the day to show. Example: with
     * time at 00:00 of day D+1, selectedTime becomes 00:00 of day D. The query then runs from
     * 12:00 of day D-1 up to time, and only periods ending on day D are listed.
     */
    public static void updateSleepChart(int time) {
        if (context != null) {
            Calendar Request_end_date = Calendar.getInstance();
            // The cast to long comes before the multiply by 1000; an int count of seconds times
            // 1000 would overflow.
            Request_end_date.setTimeInMillis(((long) time) * 1000);
            Request_end_date.add(Calendar.DAY_OF_YEAR, -1);
            selectedTime = (int) (Request_end_date.getTimeInMillis() / 1000);
            Calendar Request_start_date = Calendar.getInstance();
            Calendar startTime = Calendar.getInstance();
            startTime.setTimeInMillis(((long) selectedTime) * 1000);
            // True only when the shown day matches today in both DAY_OF_YEAR and YEAR; in that
            // case the today_brackets text is added to the title.
            boolean now = startTime.get(Calendar.DAY_OF_YEAR) == Request_start_date.get(Calendar.DAY_OF_YEAR) && startTime.get(Calendar.YEAR) == Request_start_date.get(Calendar.YEAR);
            TextView textView = dateTitleText;
            StringBuilder sb = new StringBuilder();
            sb.append(AppUtils.formatDate(selectedTime));
            sb.append(now ? " " + context.getString(R.string.today_brackets) : "");
            textView.setText(sb.toString());
            // 43200 seconds is 12 hours, so the window opens at noon on the day before the shown
            // day and still catches sleep that began the evening before.
            ArrayList<SleepPeriod> sleepPeriods = SleepDatabase.getData((selectedTime - 43200), time);
            // On a null result the method logs and returns early, so the list keeps its previous
            // adapter.
            if (sleepPeriods == null) {
                AppUtils.logDebug("SleepDayFragment.UpdateSleepChart sleepPeriods == null");
                return;
            }
            ArrayList<SleepPeriodHolder> itemsList = new ArrayList<>();
            if (sleepPeriods.size() > 0) {
                // The loop runs from the last element down to index 0, so items are listed in the
                // reverse of the database order.
                int i = sleepPeriods.size() - 1;
                while (i >= 0) {
                    SleepPeriod interval = sleepPeriods.get(i);
                    // Only periods not deleted are listed.
                    if (interval.deleted == 0) {
                        Calendar.getInstance().setTimeInMillis(((long) interval.startTime) * 1000);
                        Calendar timestampEndTime = Calendar.getInstance();
                        timestampEndTime.setTimeInMillis(((long) interval.endTime) * 1000);
                        // Only DAY_OF_YEAR of the period's end is compared with the shown day; the
                        // year is not compared.
                        if (timestampEndTime.get(Calendar.DAY_OF_YEAR) == Request_end_date.get(Calendar.DAY_OF_YEAR)) {
                            itemsList.add(new SleepPeriodHolder(interval));
                        }
                    }
                    i--;
                }
            }
            final SleepAdapter adapter = new SleepAdapter(context, itemsList);
            // The adapter is set through a Handler on the main looper, so the ListView is touched
            // on the UI thread whichever thread calls this method.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    sleepListView.setAdapter(adapter);
                    sleepListView.invalidate();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sleep_period_fragment, container, false);
        // The application context is stored in a static field so that the static updateSleepChart
        // can build strings and adapters.
        context = getActivity().getApplicationContext();
        dateTitleText = rootView.findViewById(R.id.title_date);
        this.swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once. A sync is requested through
                // MainPageFragment.requestSync(true), and the list is not reloaded here.
                SleepDayFragment.this.swipeRefreshLayout.setRefreshing(false);
                MainPageFragment.requestSync(true);
            }
        });
        sleepListView = rootView.findViewById(R.id.list);
        hrChartButton = rootView.findViewById(R.id.hr_chart);
        hrChartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When refreshState is true, the chart flag flips and the same day is redrawn.
                // Adding 86400 seconds (one day) offsets the one-day step back inside
                // updateSleepChart.
                if (CommandHelper.refreshState()) {
                    SleepDayFragment.hrChartEnabled = !SleepDayFragment.hrChartEnabled;
                    SleepDayFragment.updateSleepChart(SleepDayFragment.selectedTime + 86400);
                    return;
                }
                // When refreshState is false, only the func_limit message is shown.
                CommandHelper.notifyUser(SleepDayFragment.context, R.string.func_limit);
            }
        });
        chooseDateButton = rootView.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                // The picker opens on the day currently shown.
                now.setTimeInMillis(((long) SleepDayFragment.selectedTime) * 1000);
                int year = now.get(Calendar.YEAR);
                int month = now.get(Calendar.MONTH);
                int day = now.get(Calendar.DAY_OF_MONTH);
                int theme = MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme;
                DatePickerDialog dialog = new DatePickerDialog(SleepDayFragment.this.getActivity(), theme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        Calendar date = Calendar.getInstance();
                        date.set(Calendar.YEAR, year);
                        date.set(Calendar.MONTH, month);
                        date.set(Calendar.DAY_OF_MONTH, day);
                        date.set(Calendar.HOUR_OF_DAY, 0);
                        date.set(Calendar.MINUTE, 0);
                        date.set(Calendar.SECOND, 0);
                        date.set(Calendar.MILLISECOND, 0);
                        // The picked day is set to local midnight and then moved forward one day,
                        // which is the end-of-window time that updateSleepChart expects.
                        date.add(Calendar.DAY_OF_YEAR, 1);
                        int newSelectedTime = (int) (date.getTimeInMillis() / 1000);
                        // When refreshState is true, any date is loaded.
                        if (CommandHelper.refreshState()) {
                            SleepDayFragment.updateSleepChart(newSelectedTime);
                            return;
                        }
                        Calendar now = Calendar.getInstance();
                        // Otherwise the gap from now back to newSelectedTime is counted in whole
                        // days, truncated. Picking the day seven days before today gives midnight
                        // six days ago, so the gap is 6 and the day loads. Picking eight days back
                        // gives a gap of 7 and shows pro_week_limit. Future dates give a negative
                        // gap and always load.
                        if ((((int) (now.getTimeInMillis() / 1000)) - newSelectedTime) / 24 / 60 / 60 >= 7) {
                            CommandHelper.notifyUser(SleepDayFragment.context, R.string.pro_week_limit);
                        } else {
                            SleepDayFragment.updateSleepChart(newSelectedTime);
                        }
                    }
                }, year, month, day);
                // The dialog ignores the back key and touches outside it, so it closes only
                // through its own buttons.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        // The first load uses the midnight after today, so today's sleep is shown.
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        now.add(Calendar.DAY_OF_YEAR, 1);
        updateSleepChart((int) (now.getTimeInMillis() / 1000));
        return rootView;
    }
}
