package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import evmero.amazfitmaster.MainActivity;
import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The sleep screen: day, week, month and year tabs. appContext is set while the screen is shown;
 * the editor, the settings and the sync check it before calling in.
 */
public class MainPageFragment extends Fragment {
    public static Context appContext;
    public static Snackbar snackbar = null;
    public static ViewPager viewPager;
    public TabLayout tabLayout;

    public MainPageFragment() {}

    /**
     * Redraws every tab that has been created, on the day or range it shows. Main thread only.
     */
    public static void updateSleepChart() {
        if (SleepDayFragment.context != null)
            SleepDayFragment.updateSleepChart(SleepDayFragment.selectedTime + 86400);
        // A tab keeps the start of its last day shown; the next calendar day ends its range.
        Calendar nextDay = Calendar.getInstance();
        if (SleepWeekFragment.appContext != null) {
            nextDay.setTimeInMillis(SleepWeekFragment.selectedTime * 1000L);
            nextDay.add(Calendar.DAY_OF_YEAR, 1);
            SleepWeekFragment.loadWeek((int) (nextDay.getTimeInMillis() / 1000L));
        }
        nextDay.setTimeInMillis(SleepMonthFragment.selectedTimestamp * 1000L);
        nextDay.add(Calendar.DAY_OF_YEAR, 1);
        SleepMonthFragment.updateChart((int) (nextDay.getTimeInMillis() / 1000L));
        SleepYearFragment.updateChart(SleepYearFragment.selectedTime + 86400);
    }

    /**
     * After a sync: the new sleep data is shown in every tab.
     */
    public static void refresh() {
        updateSleepChart();
    }

    public static void refresh(boolean runManually) {
        requestSync(runManually);
    }

    public static void refreshData(boolean runManually) {
        requestSync(runManually);
    }

    /**
     * Pull-to-refresh: asks the band for its data. The tabs are redrawn by refresh() when the sync
     * has ended.
     */
    public static void requestSync(boolean runManually) {
        if (MainService.deviceManager != null)
            MainService.deviceManager.syncManually(runManually);
    }

    /**
     * The sleep of count days, latest first: day i ends at noon of the (i + 1)-th day before to
     * (a local midnight). Each stored, not deleted sleep in [from, to) goes to the day it ends in;
     * a sleep that runs over noon is split between the two days. Null when the database fails.
     */
    public static ArrayList<SleepDay> loadSleepDays(int from, int to, int count) {
        ArrayList<SleepPeriod> sleepPeriods = SleepDatabase.getData(from - 86400, to + 86400);
        if (sleepPeriods == null)
            return null;

        // one day more than asked, for the sleeps that start in the day before the first one
        ArrayList<SleepDay> days = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i <= count; i++) {
            cal.setTimeInMillis(to * 1000L);
            cal.add(Calendar.DAY_OF_YEAR, -1 - i);
            cal.set(Calendar.HOUR_OF_DAY, 12);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            days.add(new SleepDay((int) (cal.getTimeInMillis() / 1000L)));
        }

        for (int k = 0; k < sleepPeriods.size(); k++) {
            SleepPeriod period = sleepPeriods.get(k);
            if (period.deleted != 0)
                continue;

            // the noon after the start ends the day the sleep belongs to (as in splitIntoDays)
            cal.setTimeInMillis(period.startTime * 1000L);
            if (cal.get(Calendar.HOUR_OF_DAY) >= 12)
                cal.add(Calendar.DAY_OF_YEAR, 1);
            cal.set(Calendar.HOUR_OF_DAY, 12);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            int separator = (int) (cal.getTimeInMillis() / 1000L);

            for (int i = 0; i < days.size(); i++) {
                if (days.get(i).endTime == separator) {
                    if (period.endTime > separator)
                        SleepAnalysis.splitIntoDays(days, period, i);
                    else
                        days.get(i).periods.add(period);
                    break;
                }
            }
        }
        days.remove(count);
        return days;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MainService.deviceManager != null)
            MainService.deviceManager.sync();
    }

    /**
     * appContext and snackbar are non-null only while the screen is shown.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appContext = null;
        snackbar = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sleep_fragment, container, false);
        appContext = getActivity().getApplicationContext();

        if (!MainActivity.actionBar.isShowing()) MainActivity.actionBar.show();
        MainActivity.actionBar.setTitle(getString(R.string.sleep));
        MainActivity.actionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleSleep));

        if (MainActivity.statusbarChangeColor)
            MainActivity.drawerLayout.setStatusBarBackgroundColor(MainActivity.moduleSleep);

        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout.setBackgroundDrawable(new ColorDrawable(MainActivity.moduleSleep));
        tabLayout.setTabTextColors(appContext.getResources().getColor(R.color.inactiveTab), Color.WHITE);

        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new SleepDayFragment(), getString(R.string.day));
        adapter.addFragment(new SleepWeekFragment(), getString(R.string.week));
        adapter.addFragment(new SleepMonthFragment(), getString(R.string.month));
        adapter.addFragment(new SleepYearFragment(), getString(R.string.year));

        viewPager = rootView.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(adapter);

        CoordinatorLayout coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_INDEFINITE);
        TextView tvc = snackbar.getView().findViewById(R.id.snackbar_text);
        tvc.setTextColor(Color.WHITE);

        return rootView;
    }
}
