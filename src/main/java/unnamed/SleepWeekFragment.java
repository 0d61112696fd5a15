/*
 * Shows a list of seven days of sleep data ending on a chosen day. onCreateView binds the views
 * into static fields, wires swipe-to-refresh and a date picker, and loads the week that ends
 * today. The date picker is offered only in pro mode and loads the week ending on the picked day.
 * loadWeek takes the exclusive end in seconds, sets the title, fetches the days from
 * MainPageFragment and posts a new adapter to the main thread.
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

public class SleepWeekFragment extends Fragment {
    /**
     * Static so that the static loadWeek can reach the context and views. Each new view replaces
     * these references, and onCreateView must set them before loadWeek runs.
     */
    public static Context appContext;
    public CustomSwipeToRefresh swipeRefresh;
    public static TextView dateTitle;
    public static ListView listView;
    public static ImageView chooseDateButton;
    /**
     * Seconds of the last day shown. loadWeek writes it, and the date picker reads it as its
     * starting date.
     */
    public static int selectedTime;


    // Shows the seven days that end at the given time (in seconds).
    public static void loadWeek(final int from) {


        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(from * 1000L);


        // Steps back seven calendar days. With from at 00:00 of the day after D, sleepFrom becomes
        // 00:00 of D-6.
        selected.add(Calendar.DAY_OF_YEAR, -7);

        int sleepFrom = (int) (selected.getTimeInMillis() / 1000L);

        Calendar lastDay = Calendar.getInstance();
        lastDay.setTimeInMillis(from * 1000L);
        // One day back gives 00:00 of D, so the title reads D-6 to D, seven days in all.
        lastDay.add(Calendar.DAY_OF_YEAR, -1);
        int sleepTo = selectedTime = (int) (lastDay.getTimeInMillis() / 1000L);

        dateTitle.setText(AppUtils.formatDateRange( sleepFrom, sleepTo));

        // Data is requested up to from itself rather than up to sleepTo, so day D's data is
        // included.
        final ArrayList<SleepDay> sleepDays = MainPageFragment.loadSleepDays(sleepFrom, from, 7);

        // The title is already updated at this point. On a null result it shows the new range
        // while the list keeps its old adapter.
        if (sleepDays == null) {
            AppUtils.log("SleepWeekFragment.UpdateSleepChart sleepPeriods == null");
            return;
        }

        for (int i = 0; i < sleepDays.size(); i++) {
            sleepDays.get(i).position = i;
        }

        final SleepDayAdapter adapter = new SleepDayAdapter(appContext, sleepDays);


        // The adapter is swapped through the main looper, so the list view is changed only on the
        // UI thread, whatever thread called loadWeek.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(adapter);
                listView.invalidate();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.sleep_period_fragment, container, false);

        appContext = getActivity().getApplicationContext();

        dateTitle = v.findViewById(R.id.title_date);

        swipeRefresh = v.findViewById(R.id.swipe_refresh_layout);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once instead of waiting for the refresh to finish.
                swipeRefresh.setRefreshing(false);
                MainPageFragment.refreshData(true);
            }
        });


        listView = v.findViewById(R.id.list);

        ImageView chartView = v.findViewById(R.id.hr_chart);
        chartView.setVisibility(View.GONE);

        chooseDateButton = v.findViewById(R.id.choose_date);
        chooseDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Outside pro mode only the current week is shown, and the user gets the
                // week-limit message.
                boolean proMode = CommandHelper.refreshState();

                if (!proMode) {
                    CommandHelper.notifyUser(appContext, R.string.pro_week_limit);
                    return;
                }

                Calendar selected = Calendar.getInstance();
                // Opens the picker on the last day currently shown.
                selected.setTimeInMillis(selectedTime * 1000L);

                int nYear = selected.get(Calendar.YEAR);
                int nMonth = selected.get(Calendar.MONTH);
                int nDay = selected.get(Calendar.DAY_OF_MONTH);

                int dialogTheme = MainActivity.lightTheme ? R.style.AppThemeLightCalendarTheme : R.style.AppThemeDarkCalendarTheme;

                DatePickerDialog dateDialog = new DatePickerDialog(getActivity(),
                        dialogTheme, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int nYear, int nMonth, int nDay) {


                        Calendar selectedCalendar = Calendar.getInstance();
                        selectedCalendar.set(Calendar.YEAR, nYear);
                        selectedCalendar.set(Calendar.MONTH, nMonth);
                        selectedCalendar.set(Calendar.DAY_OF_MONTH, nDay);
                        selectedCalendar.set(Calendar.HOUR_OF_DAY, 0);
                        selectedCalendar.set(Calendar.MINUTE, 0);
                        selectedCalendar.set(Calendar.SECOND, 0);
                        selectedCalendar.set(Calendar.MILLISECOND, 0);

                        // Turns the picked day D into 00:00 of D+1, the exclusive end loadWeek
                        // expects, so D becomes the last day listed.
                        selectedCalendar.add(Calendar.DAY_OF_YEAR, 1);

                        int now = (int) (selectedCalendar.getTimeInMillis() / 1000L);

                        loadWeek(now);


                    }
                }, nYear, nMonth, nDay);

                // The dialog can be closed only through its own buttons.
                dateDialog.setCanceledOnTouchOutside(false);
                dateDialog.setCancelable(false);
                dateDialog.show();
            }
        });

        // Initial load: 00:00 tomorrow is the end point, so the first week shown ends with today.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        cal.add(Calendar.DAY_OF_YEAR, 1);


        int now = (int) (cal.getTimeInMillis() / 1000L);
        loadWeek(now);

        return v;
    }


}
