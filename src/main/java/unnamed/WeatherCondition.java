/*
 * Holds one current-weather reading: a provider's parser fills it through the setters and callers
 * read it through the getters. Fields keep their Java defaults until set, so an unset humidity,
 * weather id or temperature reads as 0, and an unset city or description reads as null.
 */
package unnamed;

public class WeatherCondition {
    public String city;
    public String description;
    public int weatherId;
    public int humidity;
    public float tempMax;
    public float tempMin;
    public float temp;
    /**
     * The empty constructor leaves every field at its default; since the fields are public, values
     * can also be set directly without the setters.
     */
    public WeatherCondition() {
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public int getHumidity() {
        return humidity;
    }

    public float getTempMax() {
        return tempMax;
    }

    public float getTempMin() {
        return tempMin;
    }

    public float getTemp() {
        return temp;
    }

    public int getWeatherId() {
        return weatherId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCondition(String condition) {
    }

    public void setCountry(String country) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setLatitude(float latitude) {
    }

    public void setLongitude(float longitude) {
    }

    public void setTempMax(float tempMax) {
        this.tempMax = tempMax;
    }

    public void setTempMin(float tempMin) {
        this.tempMin = tempMin;
    }

    public void setTemp(float temp) {
        this.temp = temp;
    }

    public void setWeatherId(int weatherId) {
        this.weatherId = weatherId;
    }
}
