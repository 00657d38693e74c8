// Stand-in for the weather data service (http://www.weather-data.example/): answers from a JSON data file.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Data file: {"places": [{"province", "city", "county" (may be empty), "lat", "lng", "keypoint",
 * "weather": {observe, air, index, forecast_1h, forecast_24h, rise}}]}.
 * GET /all?province&city[&county]: that place's "weather" (a county with no entry gives status 404
 * in the body, so the app retries with the city; an unknown city gives HTTP 404).
 * GET /forecast?lat&lng and /realtime?lat&lng: built from the nearest place within 200 km, else HTTP 404.
 */
public class WeatherServer extends Dispatcher {

    private static final double MAX_KM = 200;

    private final List<JsonObject> places = new ArrayList<>();

    public WeatherServer(File dataFile) {
        if (dataFile == null) {
            return;
        }
        try {
            JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : root.getAsJsonArray("places")) {
                places.add(e.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        try {
            switch (url.encodedPath()) {
                case "/all":
                    return all(url.queryParameter("province"), url.queryParameter("city"), url.queryParameter("county"));
                case "/forecast":
                case "/realtime":
                    JsonObject place = nearest(Double.parseDouble(url.queryParameter("lat")),
                            Double.parseDouble(url.queryParameter("lng")));
                    if (place == null) {
                        return error(404, 404, "no place near " + url.queryParameter("lat") + "," + url.queryParameter("lng"));
                    }
                    return json(200, "/forecast".equals(url.encodedPath()) ? forecast(place) : realtime(place));
                default:
                    return error(404, 404, "unknown path");
            }
        } catch (NullPointerException | NumberFormatException e) {
            return error(400, 400, "bad parameters");
        }
    }

    private MockResponse all(String province, String city, String county) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : places) {
            if (same(str(p, "province"), province) && same(str(p, "city"), city)) {
                found.add(p);
            }
        }
        if (found.isEmpty()) {
            return error(404, 404, "unknown place " + province + " " + city);
        }
        boolean byCounty = county != null && !county.isEmpty();
        for (JsonObject p : found) {
            if (byCounty ? same(str(p, "county"), county) : str(p, "county").isEmpty()) {
                return weather(p);
            }
        }
        return byCounty ? error(200, 404, "no data for " + county) : weather(found.get(0));
    }

    private static MockResponse weather(JsonObject place) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("message", "OK");
        answer.add("data", place.getAsJsonObject("weather"));
        return json(200, answer);
    }

    private JsonObject forecast(JsonObject place) {
        JsonObject w = place.getAsJsonObject("weather");
        JsonArray hourTemps = new JsonArray();
        JsonArray hourWeather = new JsonArray();
        JsonArray hours = array(w, "forecast_1h");
        // Entry 0 is the current hour and entry 0 of forecast_24h is yesterday, as in /all.
        for (int i = 1; i < hours.size(); i++) {
            JsonObject h = hours.get(i).getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("value", num(str(h, "degree")));
            t.addProperty("datetime", str(h, "update_time"));
            hourTemps.add(t);
            hourWeather.add(str(h, "weather"));
        }
        JsonArray dayTemps = new JsonArray();
        JsonArray skycon = new JsonArray();
        JsonArray days = array(w, "forecast_24h");
        for (int i = 1; i < days.size(); i++) {
            JsonObject d = days.get(i).getAsJsonObject();
            JsonObject t = new JsonObject();
            t.addProperty("date", str(d, "time"));
            t.addProperty("max", num(str(d, "max_degree")));
            t.addProperty("min", num(str(d, "min_degree")));
            dayTemps.add(t);
            JsonObject s = new JsonObject();
            s.addProperty("value", str(d, "day_weather_code"));
            s.addProperty("weather", str(d, "day_weather"));
            skycon.add(s);
        }
        JsonArray astro = new JsonArray();
        for (JsonElement e : array(w, "rise")) {
            JsonObject r = e.getAsJsonObject();
            JsonObject a = new JsonObject();
            a.addProperty("date", str(r, "time"));
            a.add("sunrise", time(str(r, "sunrise")));
            a.add("sunset", time(str(r, "sunset")));
            astro.add(a);
        }
        JsonObject hourly = new JsonObject();
        hourly.add("temperature", hourTemps);
        hourly.add("weather", hourWeather);
        JsonObject daily = new JsonObject();
        daily.add("temperature", dayTemps);
        daily.add("skycon", skycon);
        daily.add("astro", astro);
        JsonObject result = new JsonObject();
        result.addProperty("forecast_keypoint", str(place, "keypoint"));
        result.add("hourly", hourly);
        result.add("daily", daily);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.addProperty("server_time", System.currentTimeMillis() / 1000);
        answer.add("result", result);
        return answer;
    }

    private JsonObject realtime(JsonObject place) {
        JsonObject w = place.getAsJsonObject("weather");
        JsonObject observe = object(w, "observe");
        JsonObject air = object(w, "air");
        JsonObject result = new JsonObject();
        result.addProperty("status", "ok");
        result.addProperty("temperature", num(str(observe, "degree")));
        result.addProperty("skycon", str(observe, "weather_code"));
        result.addProperty("weather", str(observe, "weather"));
        result.addProperty("humidity", num(str(observe, "humidity")));
        result.addProperty("aqi", num(str(air, "aqi")));
        result.addProperty("pm25", num(str(air, "pm2_5")));
        for (String k : new String[]{"pm10", "o3", "so2", "no2", "co"}) {
            result.addProperty(k, num(str(air, k)));
        }
        JsonObject uv = new JsonObject();
        uv.addProperty("desc", str(object(object(w, "index"), "ultraviolet"), "info"));
        result.add("ultraviolet", uv);
        JsonObject wind = new JsonObject();
        // Direction codes 0-8 turn clockwise from north in steps of 45 degrees.
        wind.addProperty("direction", num(str(observe, "wind_direction")) * 45 % 360);
        wind.addProperty("wind_power", str(observe, "wind_power"));
        wind.addProperty("wind_direction_name", str(observe, "wind_direction_name"));
        result.add("wind", wind);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.add("result", result);
        return answer;
    }

    private JsonObject nearest(double lat, double lng) {
        JsonObject best = null;
        double bestKm = MAX_KM;
        for (JsonObject p : places) {
            double dLat = Math.toRadians(p.get("lat").getAsDouble() - lat);
            double dLng = Math.toRadians(p.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
            double km = 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
            if (km <= bestKm) {
                best = p;
                bestKm = km;
            }
        }
        return best;
    }

    /** Names match with or without their administrative suffix (省, 市, 自治区, 区, 县 ...). */
    static boolean same(String a, String b) {
        return b != null && bare(a).equals(bare(b));
    }

    private static String bare(String name) {
        String n = name.trim();
        for (String suffix : new String[]{"特别行政区", "维吾尔自治区", "壮族自治区", "回族自治区", "自治区", "自治州", "自治县",
                "地区", "省", "市", "区", "县", "盟"}) {
            if (n.length() > suffix.length() + 1 && n.endsWith(suffix)) {
                return n.substring(0, n.length() - suffix.length());
            }
        }
        return n;
    }

    private static JsonObject time(String t) {
        JsonObject o = new JsonObject();
        o.addProperty("time", t);
        return o;
    }

    private static JsonObject object(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static JsonArray array(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static MockResponse error(int http, int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return json(http, o);
    }

    private static MockResponse json(int http, JsonObject body) {
        return new MockResponse().setResponseCode(http)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
}
