/*
 * Receives the current conditions for a request and chains straight into the forecast fetch for
 * the same request. It rounds the three temperatures, formats the description, and keeps the
 * weather id, city and city id. It then passes all of these to an HourForecastCallback, so one
 * summary is built from both results. Errors are only logged, so a failure here ends the chain.
 */
package unnamed;

public class CurrentConditionCallback implements WeatherClient.CurrentListener {

    public final OpenWeatherMapProvider provider;
    public final WeatherRequest request;

    public CurrentConditionCallback(OpenWeatherMapProvider provider, WeatherRequest request) {
        this.provider = provider;
        this.request = request;
    }

    @Override
    public void onSuccess(final WeatherCondition body) {

        int temp_now = Math.round(body.getTemp());
        int temp_min = Math.round(body.getTempMin());
        int temp_max = Math.round(body.getTempMax());
        final int condition_icon = body.getWeatherId();
        final String condition_code = AppUtils.formatText(body.getDescription());
        final String location = body.getCity();
        // A request without a city id passes 0 on instead.
        final int access_code = request.getCityId() != null ? request.getCityId() : 0;

        provider.client.getForecast(request, new HourForecastCallback(CurrentConditionCallback.this, temp_now, temp_min, temp_max, condition_code, condition_icon, location, access_code));
    }

    @Override
    public void onError(WeatherException error) {
        AppUtils.logMessage("OpenweathermapProvider.GetCurrentCondition onWeatherError " + (error != null ? error.getMessage() : ""));
    }

    @Override
    public void onConnectionError(Throwable t) {
        AppUtils.logMessage("OpenweathermapProvider.GetCurrentCondition onConnectionError " + (t != null ? t.getMessage() : ""));
    }
}
