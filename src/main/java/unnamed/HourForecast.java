package unnamed;

/**
 * The payload starts as an empty WeatherCondition and the timestamp starts at 0 until the caller
 * sets them.
 */
public class HourForecast {

    public WeatherCondition payload = new WeatherCondition();

    public long timestamp = 0L;

}
