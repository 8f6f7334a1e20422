// Stand-in for the weather service api.worldweatheronline.com (which can't be had): its forecast
// request GET /free/v2/weather.ashx?q=<lat>,<lon>&num_of_days=<n>&format=json, answered from the
// places in data/weather.json (the place nearest to the asked point, within half a degree).
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The forecast: {"data":{"current_condition":[{"temp_C","temp_F"}],"weather":[{"maxtempC",
 * "mintempC","maxtempF","mintempF"} per day]}}, as many days as num_of_days asks (at most those in
 * the data file). A query that is no "lat,lon" or finds no place gets {"data":{"error":[{"msg"}]}}.
 */
public class WeatherEndpoints {

    static final String PATH = "api.worldweatheronline.com/free/v2/weather.ashx";
    /** How far (in degrees of latitude and of longitude) a place may be from the asked point. */
    static final double NEAR = 0.5;

    static void register(GuideServer server) {
        server.route(PATH, exchange -> forecast(server, exchange));
    }

    @SuppressWarnings("unchecked")
    static void forecast(GuideServer server, HttpExchange exchange) throws IOException {
        // The public weather service turns away a request that lacks a valid key parameter, but
        // this stub never reads key and answers every request.
        Map<String, String> query = GuideServer.query(exchange);
        Map<String, Object> place = null;
        // The public service also finds places by city name, postcode and other query forms. Here
        // only two comma-separated numbers can find a place, and any other q gets the error reply.
        String[] point = query.getOrDefault("q", "").split(",");
        if (point.length == 2) {
            try {
                place = nearest(server, Double.parseDouble(point[0].trim()), Double.parseDouble(point[1].trim()));
            } catch (NumberFormatException e) {
                place = null;
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (place == null) {
            data.put("error", Collections.singletonList(Collections.singletonMap("msg",
                    "Unable to find any matching weather location to the query submitted!")));
        } else {
            // The public service's current_condition also carries wind, humidity, a description
            // and more. This stub fills in only the two temperatures, and each forecast day below
            // holds only its four.
            Map<String, Object> current = new LinkedHashMap<>();
            long tempC = ((Number) place.get("temp_C")).longValue();
            current.put("temp_C", String.valueOf(tempC));
            current.put("temp_F", String.valueOf(fahrenheit(tempC)));
            data.put("current_condition", Collections.singletonList(current));
            List<Map<String, Object>> days = (List<Map<String, Object>>) place.get("days");
            int wanted = days.size();
            try {
                wanted = Math.min(wanted, Integer.parseInt(query.getOrDefault("num_of_days", "")));
            } catch (NumberFormatException e) {
                wanted = Math.min(wanted, 1);
            }
            List<Map<String, Object>> weather = new ArrayList<>();
            for (Map<String, Object> day : days.subList(0, Math.max(0, wanted))) {
                Map<String, Object> out = new LinkedHashMap<>();
                long max = ((Number) day.get("maxtempC")).longValue();
                long min = ((Number) day.get("mintempC")).longValue();
                out.put("maxtempC", String.valueOf(max));
                out.put("maxtempF", String.valueOf(fahrenheit(max)));
                out.put("mintempC", String.valueOf(min));
                out.put("mintempF", String.valueOf(fahrenheit(min)));
                weather.add(out);
            }
            data.put("weather", weather);
        }
        GuideServer.sendJson(exchange, 200, Collections.singletonMap("data", data));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> nearest(GuideServer server, double latitude, double longitude) throws IOException {
        Map<String, Object> file = GuideServer.readJsonObject(new File(server.dataDir(), "weather.json"));
        Map<String, Object> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, Object> place : (List<Map<String, Object>>) file.get("places")) {
            double dLat = Math.abs(((Number) place.get("latitude")).doubleValue() - latitude);
            double dLon = Math.abs(((Number) place.get("longitude")).doubleValue() - longitude);
            if (dLat <= NEAR && dLon <= NEAR && dLat + dLon < bestDistance) {
                best = place;
                bestDistance = dLat + dLon;
            }
        }
        return best;
    }

    static long fahrenheit(long celsius) {
        return Math.round(celsius * 9 / 5.0 + 32);
    }
}
