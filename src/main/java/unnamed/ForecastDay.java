package unnamed;

/** One coming day of the forecast sent to the band (degrees Celsius). */
public class ForecastDay {
    public int lowTemperature;
    public int highTemperature;
    public String condition;
    public String description;
    /** The provider's condition id (OpenWeatherMap ids); see DataUpdater.toConditionCode. */
    public int weatherId;
    public int iconId;

    public ForecastDay(int lowTemperature, int highTemperature, String condition, String description, int weatherId) {
        this.lowTemperature = lowTemperature;
        this.highTemperature = highTemperature;
        this.condition = condition;
        this.description = description;
        this.weatherId = weatherId;
    }
}
