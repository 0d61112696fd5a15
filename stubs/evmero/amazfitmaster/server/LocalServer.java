// Stand-in for the OpenWeatherMap API (data/2.5: weather, find, forecast) and the app's update server (am_last_version.php), which can't be had: a local HTTP server on 127.0.0.1 answering from its own data.
package evmero.amazfitmaster.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the requests the app makes, at BASE + the file part of the real address (point the app at it with
 * DataUpdater.serverAddress = server.getBaseUrl()):
 * <ul>
 * <li>weather?id=CITY | weather?lat=..&amp;lon=.. (nearest city): current weather;</li>
 * <li>find?q=NAME[,COUNTRY]&amp;type=like|accurate: cities whose name starts with (like) or is NAME;</li>
 * <li>forecast?id= | ?q= | ?lat=&amp;lon=: 40 three-hour steps (5 days) from the next step on;</li>
 * <li>am_last_version.php: the latest version number of the app, one line.</li>
 * </ul>
 * units=metric (default, degrees Celsius) or imperial (Fahrenheit). The weather is computed from each city's
 * climate (yearly mean and swing, daily swing, humidity, wetness), the time of year and day, and a day-to-day
 * change drawn from the city id and the day, so it differs by city, time and day but repeats for the same time.
 * Run alone: java -cp target/classes evmero.amazfitmaster.server.LocalServer [port]
 */
public class LocalServer {

    /** One city the server knows, with the climate its weather is computed from. */
    public static class City {
        public final int id;
        public final String name;
        public final String country;
        public final double lat;
        public final double lon;
        /** Offset of local (standard) time from UTC, seconds. */
        public final int timezone;
        /** Yearly mean temperature, its seasonal and daily half swings (degrees Celsius). */
        public final double meanTemp;
        public final double seasonSwing;
        public final double daySwing;
        /** Mean relative humidity (%). */
        public final int humidity;
        /** Share of time with clouds or rain, 0..1. */
        public final double wetness;

        public City(int id, String name, String country, double lat, double lon, int timezone, double meanTemp,
                    double seasonSwing, double daySwing, int humidity, double wetness) {
            this.id = id;
            this.name = name;
            this.country = country;
            this.lat = lat;
            this.lon = lon;
            this.timezone = timezone;
            this.meanTemp = meanTemp;
            this.seasonSwing = seasonSwing;
            this.daySwing = daySwing;
            this.humidity = humidity;
            this.wetness = wetness;
        }
    }

    /** Weather at one place and time (metric). */
    public static class Sample {
        public long dt;
        public double temp;
        public int humidity;
        public int pressure;
        public double windSpeed;
        public int clouds;
        public int conditionId;
    }

    public final List<City> cities = new ArrayList<>();
    /** Latest version number of the app (am_last_version.php); the app offers an update above 76. */
    public volatile int lastVersion = 76;
    /** Seconds since the epoch the server takes as now; 0: the clock. */
    public volatile long time = 0;

    private HttpServer server;
    private ExecutorService executor;

    /** With the default cities. */
    public LocalServer() {
        addCity(new City(524901, "Moscow", "RU", 55.7522, 37.6156, 10800, 5.8, 13.5, 4.0, 77, 0.55));
        addCity(new City(498817, "Saint Petersburg", "RU", 59.9386, 30.3141, 10800, 5.8, 12.0, 3.5, 78, 0.6));
        addCity(new City(703448, "Kyiv", "UA", 50.4547, 30.5238, 7200, 8.4, 12.0, 4.5, 73, 0.5));
        addCity(new City(2643743, "London", "GB", 51.5085, -0.1257, 0, 11.3, 6.5, 4.0, 75, 0.6));
        addCity(new City(2950159, "Berlin", "DE", 52.5244, 13.4105, 3600, 10.0, 9.5, 4.5, 73, 0.5));
        addCity(new City(2988507, "Paris", "FR", 48.8534, 2.3488, 3600, 12.3, 8.0, 4.5, 72, 0.5));
        addCity(new City(5128581, "New York", "US", 40.7143, -74.006, -18000, 12.9, 12.0, 4.5, 63, 0.45));
        addCity(new City(1850147, "Tokyo", "JP", 35.6895, 139.6917, 32400, 15.8, 10.5, 4.0, 64, 0.45));
        addCity(new City(2147714, "Sydney", "AU", -33.8679, 151.2073, 36000, 18.4, 4.5, 4.0, 65, 0.35));
    }

    public void addCity(City city) {
        cities.add(city);
    }

    /** Starts on 127.0.0.1 (port 0: any free one). */
    public LocalServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The address to set as DataUpdater.serverAddress, e.g. "http://127.0.0.1:8080/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        LocalServer s = new LocalServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving weather and update check at " + s.getBaseUrl());
    }

    // ------------------------------------------------------------------ requests

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String file = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
        // Any units value other than imperial, including a missing one, gives degrees Celsius
        // here. The OpenWeatherMap API instead gives Kelvin (standard units) when units is left
        // out.
        boolean metric = !"imperial".equals(q.get("units"));
        // No appid key is read or checked, so every request is answered. The OpenWeatherMap API
        // rejects requests without a valid API key with a 401.
        long now = time != 0 ? time : System.currentTimeMillis() / 1000L;
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        if (file.equals("am_last_version.php")) {
            type = "text/plain; charset=utf-8";
            body = lastVersion + "\n";
        } else if (file.equals("weather") || file.equals("forecast")) {
            City city = findCity(q);
            if (city == null) {
                status = 404;
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
            } else if (file.equals("weather")) {
                body = currentJson(city, now, metric);
            } else {
                body = forecastJson(city, now, metric);
            }
        } else if (file.equals("find")) {
            String name = q.get("q");
            if (name == null || name.trim().isEmpty()) {
                status = 400;
                body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}";
            } else {
                body = findJson(name, !"accurate".equals(q.get("type")), now, metric);
            }
        } else {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }

    /** By id, by name (q) or the nearest to lat/lon; null when none fits. */
    private City findCity(Map<String, String> q) {
        try {
            if (q.containsKey("id")) {
                int id = Integer.parseInt(q.get("id").trim());
                for (City c : cities) if (c.id == id) return c;
                return null;
            }
            if (q.containsKey("q")) {
                List<City> found = matchCities(q.get("q"), false);
                return found.isEmpty() ? null : found.get(0);
            }
            // The answer is the nearest known city, however far away the point is, whereas
            // OpenWeatherMap answers for the coordinates themselves.
            if (q.containsKey("lat") && q.containsKey("lon")) {
                double lat = Double.parseDouble(q.get("lat"));
                double lon = Double.parseDouble(q.get("lon"));
                City best = null;
                double bestDistance = Double.MAX_VALUE;
                for (City c : cities) {
                    double d = distanceKm(lat, lon, c.lat, c.lon);
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = c;
                    }
                }
                return best;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    /** "name" or "name,country"; like: names starting with it, else equal to it (case ignored). */
    private List<City> matchCities(String query, boolean like) {
        String name = query.trim().toLowerCase(Locale.ROOT);
        String country = null;
        int comma = name.indexOf(',');
        if (comma >= 0) {
            country = name.substring(comma + 1).trim();
            name = name.substring(0, comma).trim();
        }
        List<City> found = new ArrayList<>();
        for (City c : cities) {
            String n = c.name.toLowerCase(Locale.ROOT);
            boolean match = like ? n.startsWith(name) : n.equals(name);
            if (match && (country == null || country.isEmpty() || c.country.toLowerCase(Locale.ROOT).equals(country)))
                found.add(c);
        }
        return found;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ weather model

    /** A value in [0, 1) drawn from the numbers given (the same numbers give the same value). */
    private static double unit(long a, long b, long c) {
        long h = a * 0x9E3779B97F4A7C15L + b * 0xC2B2AE3D27D4EB4FL + c * 0x165667B19E3779F9L;
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    /** The day-to-day change of the city's temperature at time t (degrees, about -4..4), smooth over the day. */
    private static double anomaly(City city, long t) {
        double day = t / 86400.0;
        long d0 = (long) Math.floor(day);
        double f = day - d0;
        double a0 = unit(city.id, d0, 1) * 8 - 4;
        double a1 = unit(city.id, d0 + 1, 1) * 8 - 4;
        return a0 + (a1 - a0) * f;
    }

    /** The weather of the city at time t (seconds, UTC). */
    public Sample sample(City city, long t) {
        long local = t + city.timezone;
        double dayOfYear = (local / 86400.0) % 365.2425;
        double hour = (local % 86400) / 3600.0;
        // Coldest in mid-January in the north, mid-July in the south; warmest at 15:00.
        double season = -Math.cos(2 * Math.PI * (dayOfYear - 15) / 365.2425) * (city.lat >= 0 ? 1 : -1);
        double anomaly = anomaly(city, t);
        double temp = city.meanTemp + city.seasonSwing * season + city.daySwing * Math.cos(2 * Math.PI * (hour - 15) / 24) + anomaly;

        // Sky per 3-hour step: cloudier and wetter on cool-anomaly days.
        long step = t / 10800;
        double r = unit(city.id, step, 2);
        double wet = Math.min(0.95, Math.max(0.05, city.wetness - anomaly * 0.05));
        int id;
        int clouds;
        if (r < wet * 0.12) {
            id = temp <= 0 ? 601 : (temp > 18 ? 211 : 501);
            clouds = 100;
        } else if (r < wet * 0.4) {
            id = temp <= 0 ? 600 : (temp <= 2 ? 615 : (r < wet * 0.2 ? 300 : 500));
            clouds = 90;
        } else if (r < wet * 0.7) {
            id = 804;
            clouds = 90 + (int) (unit(city.id, step, 3) * 10);
        } else if (r < wet) {
            id = 803;
            clouds = 51 + (int) (unit(city.id, step, 3) * 33);
        } else {
            double s = unit(city.id, step, 4);
            boolean night = hour < 6 || hour >= 21;
            if (night && city.humidity > 70 && s < 0.08) {
                id = 741;
                clouds = 20;
            } else if (s < 0.45) {
                id = 800;
                clouds = 0;
            } else if (s < 0.75) {
                id = 801;
                clouds = 11 + (int) (s * 14);
            } else {
                id = 802;
                clouds = 25 + (int) (s * 25);
            }
        }
        Sample w = new Sample();
        w.dt = t;
        w.temp = temp;
        w.conditionId = id;
        w.clouds = clouds;
        int humidity = city.humidity + (id < 700 ? 15 : (id == 741 ? 20 : (id >= 803 ? 5 : -8)))
                - (int) Math.round(city.daySwing * Math.cos(2 * Math.PI * (hour - 15) / 24) * 2);
        w.humidity = Math.max(15, Math.min(100, humidity));
        w.pressure = (int) Math.round(1013 - (wet - city.wetness) * 60 - (id < 700 ? 8 : 0) + (unit(city.id, step, 5) * 4 - 2));
        w.windSpeed = Math.round((1 + unit(city.id, step, 6) * 4 + (id < 700 ? 3 : 0)) * 10) / 10.0;
        return w;
    }

    private static String[] describe(int id) {
        // Descriptions are always English because no lang parameter is read. The OpenWeatherMap
        // API translates them when lang is given.
        switch (id) {
            case 211: return new String[]{"Thunderstorm", "thunderstorm", "11"};
            case 300: return new String[]{"Drizzle", "light intensity drizzle", "09"};
            case 500: return new String[]{"Rain", "light rain", "10"};
            case 501: return new String[]{"Rain", "moderate rain", "10"};
            case 600: return new String[]{"Snow", "light snow", "13"};
            case 601: return new String[]{"Snow", "snow", "13"};
            case 615: return new String[]{"Snow", "light rain and snow", "13"};
            case 741: return new String[]{"Fog", "fog", "50"};
            case 801: return new String[]{"Clouds", "few clouds", "02"};
            case 802: return new String[]{"Clouds", "scattered clouds", "03"};
            case 803: return new String[]{"Clouds", "broken clouds", "04"};
            case 804: return new String[]{"Clouds", "overcast clouds", "04"};
            default: return new String[]{"Clear", "clear sky", "01"};
        }
    }

    // ------------------------------------------------------------------ JSON

    private static String num(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String str(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format(Locale.ROOT, "\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static String temp(double celsius, boolean metric) {
        return num(metric ? celsius : celsius * 9 / 5 + 32);
    }

    private static String coordJson(City c) {
        return "{\"lon\":" + c.lon + ",\"lat\":" + c.lat + "}";
    }

    private static String weatherArray(Sample w, City c) {
        String[] d = describe(w.conditionId);
        double hour = ((w.dt + c.timezone) % 86400) / 3600.0;
        String icon = d[2] + (hour >= 6 && hour < 18 ? "d" : "n");
        return "[{\"id\":" + w.conditionId + ",\"main\":" + str(d[0]) + ",\"description\":" + str(d[1]) + ",\"icon\":" + str(icon) + "}]";
    }

    /** main.* of one sample; temp_min/temp_max spread by spread degrees around temp. */
    private static String mainJson(Sample w, double spread, boolean metric) {
        return "{\"temp\":" + temp(w.temp, metric) + ",\"feels_like\":" + temp(w.temp - w.windSpeed * 0.7, metric)
                + ",\"temp_min\":" + temp(w.temp - spread, metric) + ",\"temp_max\":" + temp(w.temp + spread, metric)
                + ",\"pressure\":" + w.pressure + ",\"humidity\":" + w.humidity + "}";
    }

    private static String windJson(Sample w, boolean metric) {
        return "{\"speed\":" + num(metric ? w.windSpeed : w.windSpeed * 2.23694) + ",\"deg\":" + ((w.dt / 10800 * 37) % 360) + "}";
    }

    private String currentJson(City c, long now, boolean metric) {
        Sample w = sample(c, now);
        long dayStart = (now + c.timezone) / 86400 * 86400 - c.timezone;
        return "{\"coord\":" + coordJson(c) + ",\"weather\":" + weatherArray(w, c) + ",\"base\":\"stations\",\"main\":" + mainJson(w, 1.0, metric)
                + ",\"visibility\":" + (w.conditionId == 741 ? 800 : 10000) + ",\"wind\":" + windJson(w, metric)
                + ",\"clouds\":{\"all\":" + w.clouds + "},\"dt\":" + now
                + ",\"sys\":{\"country\":" + str(c.country) + ",\"sunrise\":" + (dayStart + 6 * 3600) + ",\"sunset\":" + (dayStart + 18 * 3600) + "}"
                + ",\"timezone\":" + c.timezone + ",\"id\":" + c.id + ",\"name\":" + str(c.name) + ",\"cod\":200}";
    }

    private String forecastJson(City c, long now, boolean metric) {
        long first = (now / 10800 + 1) * 10800;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder list = new StringBuilder();
        // The answer always has 40 steps and ignores any cnt parameter. The OpenWeatherMap
        // forecast uses cnt to limit how many timestamps it returns.
        for (int i = 0; i < 40; i++) {
            long t = first + i * 10800L;
            Sample w = sample(c, t);
            if (i > 0) list.append(',');
            list.append("{\"dt\":").append(t).append(",\"main\":").append(mainJson(w, 0.3, metric))
                    .append(",\"weather\":").append(weatherArray(w, c))
                    .append(",\"clouds\":{\"all\":").append(w.clouds).append("},\"wind\":").append(windJson(w, metric))
                    .append(",\"dt_txt\":").append(str(f.format(new Date(t * 1000L)))).append('}');
        }
        return "{\"cod\":\"200\",\"message\":0,\"cnt\":40,\"list\":[" + list + "],\"city\":{\"id\":" + c.id + ",\"name\":" + str(c.name)
                + ",\"coord\":" + coordJson(c) + ",\"country\":" + str(c.country) + ",\"timezone\":" + c.timezone + "}}";
    }

    private String findJson(String query, boolean like, long now, boolean metric) {
        // The search covers only the cities added to this server (nine by default), not
        // OpenWeatherMap's worldwide city list, so other names give an empty list with count 0.
        List<City> found = matchCities(query, like);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < found.size(); i++) {
            City c = found.get(i);
            Sample w = sample(c, now);
            if (i > 0) list.append(',');
            list.append("{\"id\":").append(c.id).append(",\"name\":").append(str(c.name)).append(",\"coord\":").append(coordJson(c))
                    .append(",\"main\":").append(mainJson(w, 1.0, metric)).append(",\"dt\":").append(now)
                    .append(",\"wind\":").append(windJson(w, metric))
                    .append(",\"sys\":{\"country\":").append(str(c.country)).append("}")
                    .append(",\"clouds\":{\"all\":").append(w.clouds).append("},\"weather\":").append(weatherArray(w, c)).append('}');
        }
        return "{\"message\":" + str(like ? "like" : "accurate") + ",\"cod\":\"200\",\"count\":" + found.size() + ",\"list\":[" + list + "]}";
    }
}
