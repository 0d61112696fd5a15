package unnamed;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The weather sent to the band (AmazfitUtil.writeWeather): today's values and the coming days.
 * Temperatures in degrees Celsius, timestamp in seconds.
 */
public class ForecastSummary {
    public int timestamp;
    public int cityId;
    public String cityName;
    public int temperature;
    public String condition;
    public String description;
    /** The provider's condition id (OpenWeatherMap ids); see DataUpdater.toConditionCode. */
    public int weatherId;
    public int iconId;
    public int highTemperature;
    public int lowTemperature;
    /** The phone's time zone id, e.g. "Europe/Moscow". */
    public String timeZoneId;
    /** The band's AQI slot; it shows the current temperature (settings.weatherCurrentTemp). */
    public int aqi;
    public ArrayList<ForecastDay> days = new ArrayList<>();

    public ForecastSummary(int timestamp, int cityId, String cityName, int temperature, String condition, String description, int weatherId, int highTemperature, int lowTemperature) {
        this.timestamp = timestamp;
        this.cityId = cityId;
        this.cityName = cityName;
        this.temperature = temperature;
        this.condition = condition;
        this.description = description;
        this.weatherId = weatherId;
        this.highTemperature = highTemperature;
        this.lowTemperature = lowTemperature;
        this.timeZoneId = TimeZone.getDefault().getID();
        this.aqi = temperature;
    }
}
