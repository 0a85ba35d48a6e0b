/*
 * Stand-in for the two outside services the app reaches, which cannot be had here: the weather
 * proxy (api.php?param=, whose query carries type 1 an IP-lookup key, 2 a forecast, 4 geocoding,
 * 5 the hours of one day) and the IP-location service (me?auth=KEY). It listens on 127.0.0.1 on
 * the port it is given (0: a free one), answers from its own city table (cities.csv beside this
 * file) and computes forecasts from a simple model of season, latitude and hour of day. Proxy
 * bodies are encoded as WeatherUtils.decodeResponse decodes them (URL-safe Base64).
 *
 * Run on its own: java -cp target/classes standin.WeatherStandIn [port]
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves two HTTP contexts on loopback from one instance: construction loads the city rows and the
 * address-prefix rows (lines starting with @) into memory, and stop needs a prior start. Keys
 * issued by a type-1 proxy call live only in the in-memory set that ipLookup checks, so a lookup
 * reports an invalid key until a key is issued, and again after a restart. Forecasts compute the
 * weather at the exact point asked for but take the offset and time zone of the nearest table
 * city, and the model is deterministic: the same point, offset and second give the same values.
 */
public class WeatherStandIn {

    /** One row of the city table. */
    static class City {
        String name, region, country, countryCode, timeZone;
        double latitude, longitude, offset;
    }

    private final List<City> cities = new ArrayList<>();
    private final Map<String, String> addressCities = new LinkedHashMap<>();
    private final Set<String> keys = Collections.synchronizedSet(new HashSet<>());
    private final Gson gson = new Gson();
    private HttpServer server;

    public WeatherStandIn() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                WeatherStandIn.class.getResourceAsStream("cities.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) continue;
                String[] f = line.split(",");
                if (line.startsWith("@")) {
                    addressCities.put(f[0].substring(1), f[1]);
                    continue;
                }
                City city = new City();
                city.name = f[0];
                city.region = f[1];
                city.country = f[2];
                city.countryCode = f[3];
                city.latitude = Double.parseDouble(f[4]);
                city.longitude = Double.parseDouble(f[5]);
                city.offset = Double.parseDouble(f[6]);
                city.timeZone = f[7];
                cities.add(city);
            }
        }
    }

    /** Starts listening on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api.php", this::proxy);
        server.createContext("/me", this::ipLookup);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = new WeatherStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Weather stand-in on http://127.0.0.1:" + port);
    }

    // ---- HTTP

    private static String queryValue(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return "";
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String encode(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The IP-location service: the city of the caller's address, for a key that was issued. */
    private void ipLookup(HttpExchange exchange) throws IOException {
        String key = queryValue(exchange, "auth");
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        City city = null;
        for (Map.Entry<String, String> entry : addressCities.entrySet()) {
            // The loop does not stop at the first hit, so when several prefixes match the caller's
            // address, the last one in the table decides the city.
            if (address.startsWith(entry.getKey())) city = cityNamed(entry.getValue());
        }
        if (!keys.contains(key) || city == null) {
            send(exchange, 200, gson.toJson(Collections.singletonMap("error", keys.contains(key) ? "unknown address" : "invalid key")));
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("ip_address", address);
        body.put("city", city.name);
        body.put("region", city.region);
        body.put("country", city.country);
        body.put("country_code", city.countryCode);
        body.put("latitude", city.latitude);
        body.put("longitude", city.longitude);
        body.put("timezone", city.timeZone);
        send(exchange, 200, gson.toJson(body));
    }

    /** The proxy: decodes param, answers by its type, encodes the body. */
    private void proxy(HttpExchange exchange) throws IOException {
        String query;
        try {
            query = new String(Base64.getUrlDecoder().decode(queryValue(exchange, "param")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "bad param");
            return;
        }
        int at = query.indexOf("&request=");
        String request = at < 0 ? "" : query.substring(at + "&request=".length());
        String head = at < 0 ? query : query.substring(0, at);
        String type = "";
        for (String pair : head.split("&")) {
            if (pair.startsWith("type=")) type = pair.substring(5);
        }
        String body;
        switch (type) {
            case "1":
                String key = UUID.randomUUID().toString().replace("-", "");
                keys.add(key);
                body = key;
                break;
            case "2":
            case "5":
                String[] point = request.substring(request.lastIndexOf('/') + 1).split(",");
                double latitude = Double.parseDouble(point[0]);
                double longitude = Double.parseDouble(point[1]);
                // With no third field the forecast is for the server's current second, so a type-2
                // answer moves with the clock rather than with anything in the request.
                body = point.length > 2
                        ? gson.toJson(dayForecast(latitude, longitude, Long.parseLong(point[2])))
                        : gson.toJson(forecast(latitude, longitude, System.currentTimeMillis() / 1000));
                break;
            case "4":
                body = gson.toJson(geocode(request));
                break;
            default:
                send(exchange, 400, "unknown type");
                return;
        }
        send(exchange, 200, encode(body));
    }

    // ---- Geocoding

    private City cityNamed(String name) {
        for (City city : cities) {
            if (city.name.equalsIgnoreCase(name)) return city;
        }
        return null;
    }

    City nearest(double latitude, double longitude) {
        City best = null;
        double bestDistance = Double.MAX_VALUE;
        for (City city : cities) {
            double dLat = city.latitude - latitude;
            double dLng = (city.longitude - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = city;
            }
        }
        return best;
    }

    /** latlng=: the nearest city; address=: the cities whose names the text starts or names. */
    private Map<String, Object> geocode(String request) {
        List<Object> results = new ArrayList<>();
        String parameters = request.substring(request.indexOf('?') + 1);
        for (String pair : parameters.split("&")) {
            if (pair.startsWith("latlng=")) {
                String[] point = pair.substring(7).split(",");
                results.add(geocodeResult(nearest(Double.parseDouble(point[0]), Double.parseDouble(point[1]))));
            } else if (pair.startsWith("address=")) {
                String text = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8).trim().toLowerCase(Locale.ROOT);
                for (City city : cities) {
                    String name = city.name.toLowerCase(Locale.ROOT);
                    // Only names in the city table can match, by prefix in either direction ("par"
                    // and "paris france" both find a city named Paris), so unlike a full geocoder
                    // a street address or an unlisted place gives ZERO_RESULTS.
                    if (!text.isEmpty() && (name.startsWith(text) || text.startsWith(name))) {
                        results.add(geocodeResult(city));
                    }
                }
            }
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("results", results);
        body.put("status", results.isEmpty() ? "ZERO_RESULTS" : "OK");
        return body;
    }

    private static Map<String, Object> component(String longName, String shortName, String type) {
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("long_name", longName);
        component.put("short_name", shortName);
        component.put("types", List.of(type, "political"));
        return component;
    }

    private static Map<String, Object> geocodeResult(City city) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("formatted_address", city.name + ", " + city.region + ", " + city.country);
        result.put("address_components", List.of(component(city.name, city.name, "locality"),
                component(city.region, city.region, "administrative_area_level_1"),
                component(city.country, city.countryCode, "country")));
        result.put("geometry", Collections.singletonMap("location",
                Map.of("lat", city.latitude, "lng", city.longitude)));
        return result;
    }

    // ---- The forecast model: °F, mph, inches per hour, hPa, epoch seconds

    /** A moment's weather at a place, from its day of year, latitude, local hour and a place seed. */
    Map<String, Object> point(double latitude, double longitude, double offset, long time) {
        double local = time + offset * 3600;
        double hour = (local / 3600) % 24;
        double day = Math.floor(local / 86400);
        double dayOfYear = day % 365.2425;
        double seed = Math.sin(latitude * 12.9898 + longitude * 78.233) * 43758.5453;
        seed -= Math.floor(seed);
        double season = Math.cos(2 * Math.PI * (dayOfYear - 196) / 365.2425) * Math.signum(latitude);
        double temperature = 82 - 0.6 * Math.abs(latitude) + 0.45 * Math.abs(latitude) * season
                + 8 * Math.cos(2 * Math.PI * (hour - 15) / 24) + 4 * Math.sin(day * 0.7 + seed * 6) + 4 * (seed - 0.5);
        double cloud = clamp(0.5 + 0.5 * Math.sin(day * 1.3 + seed * 9 + hour / 8), 0, 1);
        double humidity = clamp(0.45 + 0.4 * cloud + 0.05 * Math.sin(hour / 4), 0, 1);
        double precipitation = cloud > 0.8 ? round((cloud - 0.8) * 0.5, 4) : 0;
        boolean night = hour < 6 || hour >= 19;
        String icon = precipitation > 0 ? (temperature < 34 ? "snow" : "rain")
                : cloud > 0.65 ? "cloudy" : cloud > 0.3 ? (night ? "partly-cloudy-night" : "partly-cloudy-day")
                : (night ? "clear-night" : "clear-day");
        double windSpeed = 3 + 10 * Math.abs(Math.sin(day * 0.9 + seed * 5 + hour / 7));
        Map<String, Object> point = new LinkedHashMap<>();
        point.put("time", time);
        point.put("summary", SUMMARIES.get(icon));
        point.put("icon", icon);
        point.put("temperature", round(temperature, 2));
        point.put("apparentTemperature", round(temperature - (windSpeed - 3) * 0.7 + (humidity - 0.5) * 6, 2));
        point.put("dewPoint", round(temperature - (1 - humidity) * 36, 2));
        point.put("humidity", round(humidity, 2));
        point.put("pressure", round(1013 + 8 * Math.sin(day * 0.5 + latitude / 10), 1));
        point.put("windSpeed", round(windSpeed, 2));
        point.put("windBearing", (int) ((day * 37 + seed * 360 + hour * 5) % 360));
        point.put("cloudCover", round(cloud, 2));
        point.put("precipIntensity", precipitation);
        return point;
    }

    private static final Map<String, String> SUMMARIES = Map.of("clear-day", "Clear", "clear-night", "Clear",
            "partly-cloudy-day", "Partly Cloudy", "partly-cloudy-night", "Partly Cloudy", "cloudy", "Overcast",
            "rain", "Rain", "snow", "Snow");

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /** The day at the place that holds the time: its hours, extremes, sunrise and sunset. */
    private Map<String, Object> day(double latitude, double longitude, double offset, long time, List<Object> hours) {
        long start = (long) (Math.floor((time + offset * 3600) / 86400) * 86400 - offset * 3600);
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE, feelsMax = -Double.MAX_VALUE;
        for (int h = 0; h < 24; h++) {
            Map<String, Object> hour = point(latitude, longitude, offset, start + h * 3600L);
            max = Math.max(max, (double) hour.get("temperature"));
            min = Math.min(min, (double) hour.get("temperature"));
            feelsMax = Math.max(feelsMax, (double) hour.get("apparentTemperature"));
            if (hours != null) hours.add(hour);
        }
        double dayOfYear = Math.floor((time + offset * 3600) / 86400) % 365.2425;
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (dayOfYear - 80) / 365.2425);
        double cosHour = clamp(-Math.tan(Math.toRadians(latitude)) * Math.tan(declination), -1, 1);
        double halfDay = Math.toDegrees(Math.acos(cosHour)) / 15;
        Map<String, Object> day = point(latitude, longitude, offset, start + 12 * 3600L);
        day.put("time", start);
        day.remove("temperature");
        day.remove("apparentTemperature");
        day.put("sunriseTime", start + (long) ((12 - halfDay) * 3600));
        day.put("sunsetTime", start + (long) ((12 + halfDay) * 3600));
        day.put("temperatureMax", round(max, 2));
        day.put("temperatureMin", round(min, 2));
        day.put("apparentTemperatureMax", round(feelsMax, 2));
        return day;
    }

    private Map<String, Object> answer(double latitude, double longitude, City city, Map<String, Object> currently,
                                       List<Object> hours, List<Object> days) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("latitude", latitude);
        body.put("longitude", longitude);
        body.put("timezone", city.timeZone);
        body.put("offset", city.offset);
        body.put("currently", currently);
        body.put("hourly", Map.of("data", hours));
        body.put("daily", Map.of("data", days));
        return body;
    }

    /** type 2: now, the next 48 hours and 8 days. */
    Map<String, Object> forecast(double latitude, double longitude, long now) {
        City city = nearest(latitude, longitude);
        List<Object> hours = new ArrayList<>();
        long hourStart = now - now % 3600;
        for (int h = 0; h < 48; h++) hours.add(point(latitude, longitude, city.offset, hourStart + h * 3600L));
        List<Object> days = new ArrayList<>();
        for (int d = 0; d < 8; d++) days.add(day(latitude, longitude, city.offset, now + d * 86400L, null));
        return answer(latitude, longitude, city, point(latitude, longitude, city.offset, now), hours, days);
    }

    /** type 5: the 24 hours of the day that holds the time. */
    Map<String, Object> dayForecast(double latitude, double longitude, long time) {
        City city = nearest(latitude, longitude);
        List<Object> hours = new ArrayList<>();
        Map<String, Object> day = day(latitude, longitude, city.offset, time, hours);
        return answer(latitude, longitude, city, point(latitude, longitude, city.offset, time), hours, List.of(day));
    }
}
