package unnamed;

/** What to ask the weather for: a city id, or a position (latitude, longitude). */
public class WeatherRequest {

    public Integer cityId;
    public String query;
    public float lat;
    public float lon;

    public WeatherRequest(int cityId) {
        this.cityId = cityId;
    }

    public WeatherRequest(float lat, float lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /** null for a position. */
    public Integer getCityId() {
        return cityId;
    }

    /** A city name to ask by; null unless set. */
    public String getQuery() {
        return query;
    }

    public float getLat() {
        return lat;
    }

    public float getLon() {
        return lon;
    }
}
