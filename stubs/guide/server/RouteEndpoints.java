// Stand-in for the ready-routes service (http://routes.example and http://api.maps.example, which
// can't be had): GET routes.example/gid/api/getList/lang/<lang>/appId/<appId> lists the ready routes
// of data/routes-<appId>-<lang>.json (or the "en" file when there is none for the language), then
// the routes posted to POST api.maps.example/gid/api/saveNewRouter/lang/<lang>/appId/<appId> (form
// field "json") since this server started.
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A route is a JSON object {title, description, points}, points holding one array of point
 * server_ids per day. An app id without a data file lists only its uploaded routes; an upload
 * without a "json" field, or whose "json" is not such an object, gets 400 and an error object.
 */
public class RouteEndpoints {

    /** Uploaded routes per "appId/lang", oldest first. */
    final Map<String, List<Object>> uploaded = new HashMap<>();
    final GuideServer server;

    RouteEndpoints(GuideServer server) {
        this.server = server;
    }

    static void register(GuideServer server) {
        RouteEndpoints endpoints = new RouteEndpoints(server);
        server.route("routes.example/gid/api/getList/", endpoints::list);
        server.route("api.maps.example/gid/api/saveNewRouter/", endpoints::save);
    }

    /** "lang/en/appId/1400" after the endpoint's name, as a map {lang=en, appId=1400}. */
    static Map<String, String> pathParameters(HttpExchange exchange, String endpoint) {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(path.indexOf(endpoint) + endpoint.length()).split("/");
        Map<String, String> parameters = new HashMap<>();
        for (int i = 1; i + 1 < parts.length; i += 2) {
            parameters.put(parts[i], parts[i + 1]);
        }
        return parameters;
    }

    void list(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = pathParameters(exchange, "getList");
        String appId = parameters.getOrDefault("appId", "");
        String lang = parameters.getOrDefault("lang", "en");
        File file = new File(server.dataDir(), "routes-" + appId + "-" + lang + ".json");
        if (!file.isFile()) {
            file = new File(server.dataDir(), "routes-" + appId + "-en.json");
        }
        List<Object> routes = new ArrayList<>();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                routes.addAll((List<?>) new JSONParser().parse(reader));
            } catch (ParseException e) {
                throw new IOException(file + ": " + e, e);
            }
        }
        synchronized (uploaded) {
            routes.addAll(uploaded.getOrDefault(appId + "/" + lang, Collections.emptyList()));
        }
        GuideServer.sendJson(exchange, 200, routes);
    }

    void save(HttpExchange exchange) throws IOException {
        Map<String, String> parameters = pathParameters(exchange, "saveNewRouter");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String json = GuideServer.parseForm(body).get("json");
        Object route = null;
        try {
            route = json == null ? null : new JSONParser().parse(json);
        } catch (ParseException e) {
            // answered below as a bad request
        }
        if (!(route instanceof Map) || !(((Map<?, ?>) route).get("points") instanceof List)) {
            GuideServer.sendJson(exchange, 400, Collections.singletonMap("error", "json must be a route object with points"));
            return;
        }
        synchronized (uploaded) {
            uploaded.computeIfAbsent(parameters.getOrDefault("appId", "") + "/" + parameters.getOrDefault("lang", "en"),
                    key -> new ArrayList<>()).add(route);
        }
        GuideServer.sendJson(exchange, 200, Collections.singletonMap("status", "success"));
    }
}
