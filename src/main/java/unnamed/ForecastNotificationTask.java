/*
 * Runs on a separate thread started by HourForecastCallback and pushes a weather summary to the
 * connected device. Only if that write succeeds does it rebuild the shared DataUpdater.weatherInfo
 * text and publish it with the given time. The text lists the time, provider, city and current
 * temperature. It then has one line for the current day and one per forecast entry, dated by
 * stepping a calendar one day at a time from the given epoch-seconds time.
 */
package unnamed;

import evmero.amazfitmaster.MainService;
import evmero.amazfitmaster.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ForecastNotificationTask implements Runnable {
    public final HourForecastCallback callback;
    public final ForecastSummary summary;
    public final int time;
    public final ForecastSummary current;
    public final ArrayList days;

    public ForecastNotificationTask(HourForecastCallback callback, ForecastSummary summary, int time, ForecastSummary current, ArrayList days) {
        this.callback = callback;
        this.summary = summary;
        this.time = time;
        this.current = current;
        this.days = days;
    }

    @Override
    public void run() {
        if (MainService.deviceManager.amazfitUtil.writeWeather(summary)) {
            // Cleared first, so the appends below start from an empty report rather than extending
            // the previous one.
            DataUpdater.weatherInfo = "";
            StringBuilder sb = new StringBuilder();
            DataUpdater.weatherInfo = sb.append(DataUpdater.weatherInfo).append(MainService.context.getString(R.string.time)).append(": ").append(AppUtils.formatTime(time)).append("\n").toString();
            DataUpdater.weatherInfo += MainService.context.getString(R.string.weather_provider) + ": OpenWeatherMap" + "\n";
            DataUpdater.weatherInfo += MainService.context.getString(R.string.city) + ": " + callback.cityName + "\n";
            DataUpdater.weatherInfo += MainService.context.getString(R.string.current_temp) + " " + current.temperature + "";

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis((long) time * 1000L);
            String dayStr = AppUtils.formatDate((int) (c.getTimeInMillis() / 1000L));
            DataUpdater.weatherInfo += dayStr + " " + current.highTemperature + "" + current.lowTemperature + "" + current.condition + ")\n";

            for (int i = 0; i < days.size(); i++) {
                // The calendar is advanced before formatting, so the first forecast entry is
                // labelled the day after time; e.g. a time on the 14th gives the 15th, 16th and so
                // on.
                c.add(Calendar.DAY_OF_MONTH, 1);
                ForecastDay day = (ForecastDay) days.get(i);
                dayStr = AppUtils.formatDate((int) (c.getTimeInMillis() / 1000L));
                DataUpdater.weatherInfo += dayStr + " " + day.highTemperature + "" + day.lowTemperature + "" + day.condition + ")\n";
            }
            DataUpdater.publish(time);
        }
    }
}
