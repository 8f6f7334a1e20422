// Stand-in for the two outside servers of the flight screens (which can't be had): the IP lookup
// api.ipify.org (answers the caller's address) and the flight search server api.flights.example
// (checks the signed search request and finds the matching flights in data/flights.json).
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <ul>
 * <li>GET api.ipify.org/?format=json: {"ip":"&lt;the caller's address&gt;"}; without format=json the
 * address as text.</li>
 * <li>POST api.flights.example/v1/flight_search, a JSON body {host, locale, marker, passengers:
 * {adults, children, infants}, segments: [{date, destination, origin}...], trip_class, user_ip,
 * signature}. The signature must be the MD5 (hex) of the data file's token and the values host,
 * locale, marker, adults, children, infants, each segment's date, destination and origin, trip_class
 * and user_ip, joined by ":". Wrong or missing values: 400 {"error"}. Else {"search_id":"&lt;id&gt;"}.</li>
 * <li>GET api.flights.example/v1/flight_search_results?uuid=&lt;id&gt;: the parts found so far, a
 * JSON array. Each part is {search_id, proposals: [one offer], airports: {code: {name}}}; an offer is
 * {price, currency, segments: [{flights: [{operating_carrier, departure, arrival, departure_date,
 * departure_time, arrival_time, duration}]}]}, one segment per segment asked, built from the data
 * file's flights of the same origin, destination and trip_class (every pairing of the way there and
 * back), its price the flights' prices times the seats (adults and children; infants sit on a lap).
 * The first request gets the offers; from the second on the part {search_id} alone follows them:
 * the search is over. An unknown id: 404.</li>
 * </ul>
 */
public class FlightsEndpoints {

    static final String HOST = "api.flights.example";
    final GuideServer server;
    final Map<String, List<Map<String, Object>>> searches = new ConcurrentHashMap<>();
    final Map<String, Integer> polls = new ConcurrentHashMap<>();

    FlightsEndpoints(GuideServer server) {
        this.server = server;
    }

    static void register(GuideServer server) {
        FlightsEndpoints flights = new FlightsEndpoints(server);
        server.route("api.ipify.org/", FlightsEndpoints::ip);
        server.route(HOST + "/v1/flight_search", flights::search);
        server.route(HOST + "/v1/flight_search_results", flights::results);
    }

    static void ip(HttpExchange exchange) throws IOException {
        // The address is that of the socket the request came in on, so a caller on this machine
        // gets a loopback address, unlike ipify, which answers the public address the request
        // reaches it from.
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        if ("json".equals(GuideServer.query(exchange).get("format"))) {
            GuideServer.sendJson(exchange, 200, Collections.singletonMap("ip", address));
        } else {
            GuideServer.send(exchange, 200, "text/plain", address.getBytes(StandardCharsets.UTF_8));
        }
    }

    @SuppressWarnings("unchecked")
    void search(HttpExchange exchange) throws IOException {
        Map<String, Object> data = GuideServer.readJsonObject(new File(server.dataDir(), "flights.json"));
        Map<String, Object> request;
        try {
            Object body = new JSONParser().parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            request = body instanceof Map ? (Map<String, Object>) body : null;
        } catch (ParseException e) {
            request = null;
        }
        if (!"POST".equals(exchange.getRequestMethod()) || request == null) {
            GuideServer.sendJson(exchange, 400, Collections.singletonMap("error", "a JSON body is wanted"));
            return;
        }
        List<String> signed = new ArrayList<>();
        String error = null;
        try {
            Map<String, Object> passengers = (Map<String, Object>) request.get("passengers");
            List<Map<String, Object>> segments = (List<Map<String, Object>>) request.get("segments");
            for (String key : new String[]{"host", "locale", "marker"}) {
                signed.add(text(request, key));
            }
            for (String key : new String[]{"adults", "children", "infants"}) {
                signed.add(String.valueOf(Integer.parseInt(text(passengers, key))));
            }
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
            day.setLenient(false);
            for (Map<String, Object> segment : segments) {
                day.parse(text(segment, "date"));
                signed.add(text(segment, "date"));
                signed.add(text(segment, "destination"));
                signed.add(text(segment, "origin"));
            }
            signed.add(text(request, "trip_class"));
            signed.add(text(request, "user_ip"));
            if (segments.isEmpty() || segments.size() > 2 || Integer.parseInt(text(passengers, "adults")) < 1) {
                error = "one or two segments and at least one adult are wanted";
            } else if (!GuideServer.md5((data.get("token") + ":" + String.join(":", signed))
                    .getBytes(StandardCharsets.UTF_8)).equals(request.get("signature"))) {
                error = "wrong signature";
            } else {
                int seats = Integer.parseInt(text(passengers, "adults")) + Integer.parseInt(text(passengers, "children"));
                String id = UUID.randomUUID().toString();
                searches.put(id, offers(data, segments, text(request, "trip_class"), seats));
                polls.put(id, 0);
                GuideServer.sendJson(exchange, 200, Collections.singletonMap("search_id", id));
                return;
            }
        } catch (RuntimeException | java.text.ParseException e) {
            error = "missing or wrong value: " + e.getMessage();
        }
        GuideServer.sendJson(exchange, 400, Collections.singletonMap("error", error));
    }

    void results(HttpExchange exchange) throws IOException {
        String id = GuideServer.query(exchange).get("uuid");
        List<Map<String, Object>> parts = id == null ? null : searches.get(id);
        if (parts == null) {
            GuideServer.sendJson(exchange, 404, Collections.singletonMap("error", "unknown search: " + id));
            return;
        }
        List<Map<String, Object>> reply = new ArrayList<>(parts);
        if (polls.merge(id, 1, Integer::sum) > 1) {
            reply.add(Collections.singletonMap("search_id", id));
        }
        GuideServer.sendJson(exchange, 200, reply);
    }

    /** One part per offer: every pairing of the matching flights of each segment. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> offers(Map<String, Object> data, List<Map<String, Object>> segments,
                                            String tripClass, int seats) {
        List<List<Map<String, Object>>> pairings = new ArrayList<>();
        pairings.add(new ArrayList<>());
        for (Map<String, Object> segment : segments) {
            List<List<Map<String, Object>>> longer = new ArrayList<>();
            for (Map<String, Object> flight : (List<Map<String, Object>>) data.get("flights")) {
                if (flight.get("origin").equals(segment.get("origin"))
                        && flight.get("destination").equals(segment.get("destination"))
                        && flight.get("trip_class").equals(tripClass)) {
                    for (List<Map<String, Object>> pairing : pairings) {
                        List<Map<String, Object>> more = new ArrayList<>(pairing);
                        more.add(flight);
                        longer.add(more);
                    }
                }
            }
            pairings = longer;
        }
        Map<String, Object> airportNames = (Map<String, Object>) data.get("airports");
        List<Map<String, Object>> parts = new ArrayList<>();
        for (List<Map<String, Object>> pairing : pairings) {
            double price = 0;
            List<Object> ways = new ArrayList<>();
            Map<String, Object> airports = new LinkedHashMap<>();
            for (int s = 0; s < pairing.size(); s++) {
                price += ((Number) pairing.get(s).get("price")).doubleValue();
                List<Object> flights = new ArrayList<>();
                for (Map<String, Object> leg : (List<Map<String, Object>>) pairing.get(s).get("legs")) {
                    Map<String, Object> flight = new LinkedHashMap<>();
                    flight.put("operating_carrier", leg.get("carrier"));
                    flight.put("departure", leg.get("from"));
                    flight.put("arrival", leg.get("to"));
                    flight.put("departure_date", segments.get(s).get("date"));
                    flight.put("departure_time", leg.get("departure"));
                    flight.put("arrival_time", leg.get("arrival"));
                    flight.put("duration", leg.get("duration"));
                    flights.add(flight);
                    for (Object code : new Object[]{leg.get("from"), leg.get("to")}) {
                        airports.put(code.toString(), Collections.singletonMap("name", airportNames.get(code)));
                    }
                }
                ways.add(Collections.singletonMap("flights", flights));
            }
            Map<String, Object> offer = new LinkedHashMap<>();
            double total = price * seats;
            offer.put("price", total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total));
            offer.put("currency", pairing.get(0).get("currency"));
            offer.put("segments", ways);
            Map<String, Object> part = new LinkedHashMap<>();
            part.put("proposals", Collections.singletonList(offer));
            part.put("airports", airports);
            parts.add(part);
        }
        return parts;
    }

    static String text(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value == null) {
            throw new IllegalArgumentException(key);
        }
        return value.toString();
    }
}
