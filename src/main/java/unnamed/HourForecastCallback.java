/*
 * Turns the hourly forecast list into a ForecastSummary. It groups entries by day of month to find
 * each day's lowest and highest temperature, and merges today's bounds with the current reading
 * carried over from the current-conditions step. It also builds one ForecastDay per eighth entry.
 * The summary is sent by a ForecastNotificationTask on a new thread only when the device manager
 * is both connected and authenticated. Lists of eight entries or fewer are ignored entirely.
 */
package unnamed;

import android.util.Log;

import evmero.amazfitmaster.MainService;

import java.util.ArrayList;
import java.util.Calendar;

public class HourForecastCallback implements WeatherClient.ForecastListener {
    public final int currentTemp;
    public final int defaultMin;
    public final int defaultMax;
    public final String condition;
    public final int iconCode;
    public final String cityName;
    public final int cityId;

    public HourForecastCallback(CurrentConditionCallback callback, int currentTemp, int defaultMin, int defaultMax, String condition, int iconCode, String cityName, int cityId) {
        this.currentTemp = currentTemp;
        this.defaultMin = defaultMin;
        this.defaultMax = defaultMax;
        this.condition = condition;
        this.iconCode = iconCode;
        this.cityName = cityName;
        this.cityId = cityId;
    }

    @Override
    public void onForecastLoaded(ArrayList<HourForecast> body) {
        if (body.size() > 8) {
            // Indexed directly by day of month, 1 to 31, with slot 0 unused; unset days keep
            // MAX_VALUE and MIN_VALUE as sentinels, so the first reading for a day always replaces
            // them.
            int[] min_temps = new int[32];
            int[] max_temps = new int[32];
            for (int i = 1; i <= 31; i++) {
                min_temps[i] = Integer.MAX_VALUE;
                max_temps[i] = Integer.MIN_VALUE;
            }

            for (int i = 0; i < body.size(); i++) {
                HourForecast item = body.get(i);
                // Timestamps are epoch seconds, hence the multiplication by 1000 for the calendar.
                int item_time = (int) item.timestamp;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(1000L * item_time);
                int item_day = c.get(Calendar.DAY_OF_MONTH);
                int temp = Math.round(item.payload.getTempMin());
                int temp_max = Math.round(item.payload.getTempMax());
                if (temp < min_temps[item_day]) {
                    min_temps[item_day] = temp;
                }
                if (temp_max > max_temps[item_day]) {
                    max_temps[item_day] = temp_max;
                }
            }

            Calendar cal = Calendar.getInstance();
            int current_day = cal.get(Calendar.DAY_OF_MONTH);
            int current_min = min_temps[current_day];
            int current_max = max_temps[current_day];
            // If no entry fell on today, e.g. when the first entry already belongs to tomorrow,
            // the rounded min and max from the current conditions are used instead.
            if (current_min == Integer.MAX_VALUE) {
                current_min = defaultMin;
            }
            if (current_max == Integer.MIN_VALUE) {
                current_max = defaultMax;
            }
            // The current reading widens today's range; e.g. min 12 and max 18 with a current 20
            // gives max 20.
            int current_temp = currentTemp;
            if (current_temp > current_max) {
                current_max = current_temp;
            }
            if (current_temp < current_min) {
                current_min = current_temp;
            }
            int condition_int = iconCode;
            String condition_str = condition;
            long date = Calendar.getInstance().getTimeInMillis() / 1000L;

            Log.d("", "current: location=" + cityName + ",min=" + current_min + ",max=" + current_max + ",condition=" + condition_str + ",temp=" + current_temp);
            // The condition string fills both text fields of the summary, and its date is the
            // moment of building in epoch seconds, not a forecast time.
            ForecastSummary summary = new ForecastSummary((int) date, cityId, cityName, current_temp, condition_str, condition_str, condition_int, current_max, current_min);
            ArrayList<ForecastDay> future = new ArrayList<>();
            // Placeholder days, one per step of eight entries after the first; e.g. 40 entries
            // give indices 8, 16, 24 and 32, so four days. They are replaced below only when
            // CommandHelper.refreshState() is true.
            for (int i = 8; i < body.size(); i += 8) {
                future.add(new ForecastDay(0, 0, "", "", 0));
            }
            if (CommandHelper.refreshState()) {
                future.clear();
                for (int i = 8; i < body.size(); i += 8) {
                    HourForecast item = body.get(i);
                    int item_time = (int) item.timestamp;
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis((long) item_time * (PurchaseManager.isPremium_Monthly * 5 + PurchaseManager.isPremium_Once * 6 + PurchaseManager.isPremium_Other * 6 + 7));
                    int item_day = c.get(Calendar.DAY_OF_MONTH);
                    // The day's aggregated extremes are preferred; the entry's own rounded min and
                    // max serve as the fallback when that day slot was never filled.
                    int temp = min_temps[item_day];
                    int temp_high = max_temps[item_day];
                    if (temp == Integer.MAX_VALUE) {
                        temp = Math.round(item.payload.getTempMin());
                    }
                    if (temp_high == Integer.MIN_VALUE) {
                        temp_high = Math.round(item.payload.getTempMax());
                    }
                    String condition = AppUtils.formatText(item.payload.getDescription());
                    int condition_i = item.payload.getWeatherId();
                    String day_str = AppUtils.formatTime((int) item.timestamp);
                    Log.d("", day_str + " min=" + temp + ",max=" + temp_high + ",condition=" + condition);
                    ForecastDay forecast = new ForecastDay(temp, temp_high, condition, condition, condition_i);
                    future.add(forecast);
                }
            }
            // Attached whether it holds real entries or placeholders, so the device always
            // receives the same number of days.
            summary.days = future;

            if (MainService.deviceManager.isConnected() && MainService.deviceManager.isAuthenticated()) {
                // summary is passed twice: once as the summary to write and once as the source of
                // the current figures shown in the text.
                new Thread(new ForecastNotificationTask(this, summary, (int) date, summary, future)).start();
            }
        }
    }

    @Override
    public void onError(final WeatherException error) {
        AppUtils.logMessage("OpenweathermapProvider.GetHourForecastWeather onWeatherError " + (error != null ? error.getMessage() : ""));
    }

    @Override
    public void onConnectionError(Throwable t) {
        AppUtils.logMessage("OpenweathermapProvider.GetHourForecastWeather onConnectionError " + (t != null ? t.getMessage() : ""));
    }
}
