// Stand-in for the online address searches the app asks (which can't be had): the guide's own,
// GET /api.php?action=searchAddress&query=<text> (answered from the address list of the database
// the server serves), and two geocoders, Yandex's
// GET geocode-maps.yandex.ru/1.x/?format=json&geocode=<text>&results=<n> and Bing Maps'
// GET dev.virtualearth.net/REST/v1/Locations?o=json&q=<text>&maxResults=<n>, which look the text
// up in the address list data/geocoder-addresses.txt and answer in their service's JSON form.
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The guide's answer: a JSON array of {name, address, latitude, longitude}, the rows of the
 * database's addr_search table (read with the sqlite3 program) whose name or msa_address contains
 * each word of the query (any case); none when the database has no such table.
 * <p>
 * For the geocoders, a query finds the addresses whose "street, locality, country" contains each
 * of its words (any case), in the list's order, at most as many as asked (10 when not said).
 * Yandex's answer: response.GeoObjectCollection.featureMember[].GeoObject {metaDataProperty.GeocoderMetaData
 * {kind, text: "country, locality, street", precision}, name: street, description: "locality,
 * country", Point.pos: "longitude latitude"}. Bing's: resourceSets[0].resources[] {name,
 * point.coordinates: [latitude, longitude], address {addressLine, locality, countryRegion,
 * formattedAddress: "street, locality, country"}}. Without a query both answer 400.
 */
public class AddressSearchEndpoints {

    static final String YANDEX = "geocode-maps.yandex.ru/1.x/";
    static final String BING = "dev.virtualearth.net/REST/v1/Locations";
    static final String DATA_FILE = "geocoder-addresses.txt";

    static void register(GuideServer server) {
        server.action("searchAddress", exchange -> guide(server, exchange));
        server.route(YANDEX, exchange -> yandex(server, exchange));
        server.route(BING, exchange -> bing(server, exchange));
    }

    static void guide(GuideServer server, HttpExchange exchange) throws IOException {
        String[] words = GuideServer.query(exchange).getOrDefault("query", "").trim().toLowerCase(Locale.ROOT).split("[\\s,]+");
        Process sqlite = new ProcessBuilder("sqlite3", "-batch", "-separator", "\t", server.databaseFile().getPath(),
                "SELECT name, msa_address, latitude, longitude FROM addr_search ORDER BY id")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        List<String> rows = new String(sqlite.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        List<Object> found = new ArrayList<>();
        for (String row : rows) {
            String[] address = row.split("\t");
            if (address.length < 4 || words[0].isEmpty()) {
                continue;
            }
            boolean matches = true;
            for (String word : words) {
                matches &= (address[0] + " " + address[1]).toLowerCase(Locale.ROOT).contains(word);
            }
            if (matches) {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("name", address[0]);
                answer.put("address", address[1]);
                answer.put("latitude", address[2]);
                answer.put("longitude", address[3]);
                found.add(answer);
            }
        }
        GuideServer.sendJson(exchange, 200, found);
    }

    /**
     * Any apikey parameter is ignored; the real geocoder refuses requests without a valid key,
     * while this one answers them.
     */
    static void yandex(GuideServer server, HttpExchange exchange) throws IOException {
        Map<String, String> query = GuideServer.query(exchange);
        String text = query.getOrDefault("geocode", "").trim();
        if (text.isEmpty()) {
            GuideServer.sendJson(exchange, 400, badRequest("Missing geocode parameter"));
            return;
        }
        List<String[]> found = find(server, text, limit(query.get("results")));
        List<Object> members = new ArrayList<>();
        for (String[] address : found) {
            Map<String, Object> geocoderMetaData = new LinkedHashMap<>();
            // Every hit reports kind house and precision exact, whereas the real geocoder sets
            // these for each match.
            geocoderMetaData.put("kind", "house");
            geocoderMetaData.put("text", address[2] + ", " + address[1] + ", " + address[0]);
            geocoderMetaData.put("precision", "exact");
            Map<String, Object> geoObject = new LinkedHashMap<>();
            geoObject.put("metaDataProperty", Collections.singletonMap("GeocoderMetaData", geocoderMetaData));
            geoObject.put("name", address[0]);
            geoObject.put("description", address[1] + ", " + address[2]);
            geoObject.put("Point", Collections.singletonMap("pos", address[4] + " " + address[3]));
            members.add(Collections.singletonMap("GeoObject", geoObject));
        }
        Map<String, Object> responseMetaData = new LinkedHashMap<>();
        responseMetaData.put("request", text);
        responseMetaData.put("found", String.valueOf(members.size()));
        responseMetaData.put("results", String.valueOf(limit(query.get("results"))));
        Map<String, Object> collection = new LinkedHashMap<>();
        collection.put("metaDataProperty", Collections.singletonMap("GeocoderResponseMetaData", responseMetaData));
        collection.put("featureMember", members);
        GuideServer.sendJson(exchange, 200,
                Collections.singletonMap("response", Collections.singletonMap("GeoObjectCollection", collection)));
    }

    static void bing(GuideServer server, HttpExchange exchange) throws IOException {
        Map<String, String> query = GuideServer.query(exchange);
        String text = query.getOrDefault("q", "").trim();
        if (text.isEmpty()) {
            GuideServer.sendJson(exchange, 400, badRequest("One or more parameters are not valid."));
            return;
        }
        List<Object> resources = new ArrayList<>();
        // The cap defaults to 10 here and has no upper bound; the service's maxResults defaults to
        // 5 and allows 1 to 20.
        for (String[] address : find(server, text, limit(query.get("maxResults")))) {
            String formatted = address[0] + ", " + address[1] + ", " + address[2];
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("type", "Point");
            point.put("coordinates", Arrays.asList(Double.valueOf(address[3]), Double.valueOf(address[4])));
            Map<String, Object> postal = new LinkedHashMap<>();
            postal.put("addressLine", address[0]);
            postal.put("locality", address[1]);
            postal.put("countryRegion", address[2]);
            postal.put("formattedAddress", formatted);
            Map<String, Object> resource = new LinkedHashMap<>();
            resource.put("name", formatted);
            resource.put("point", point);
            resource.put("address", postal);
            // Confidence is always High here; the service grades each match.
            resource.put("confidence", "High");
            resource.put("entityType", "Address");
            resources.add(resource);
        }
        Map<String, Object> resourceSet = new LinkedHashMap<>();
        resourceSet.put("estimatedTotal", resources.size());
        resourceSet.put("resources", resources);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("statusCode", 200);
        answer.put("statusDescription", "OK");
        answer.put("resourceSets", Collections.singletonList(resourceSet));
        GuideServer.sendJson(exchange, 200, answer);
    }

    /** The addresses of the list that contain every word of the text, at most limit of them. */
    static List<String[]> find(GuideServer server, String text, int limit) throws IOException {
        String[] words = text.toLowerCase(Locale.ROOT).split("[\\s,]+");
        List<String[]> found = new ArrayList<>();
        for (String line : Files.readAllLines(new File(server.dataDir(), DATA_FILE).toPath(), StandardCharsets.UTF_8)) {
            String[] address = line.split("\t");
            if (line.startsWith("#") || address.length < 5 || found.size() >= limit) {
                continue;
            }
            String whole = (address[0] + ", " + address[1] + ", " + address[2]).toLowerCase(Locale.ROOT);
            boolean matches = true;
            for (String word : words) {
                matches &= whole.contains(word);
            }
            if (matches) {
                found.add(address);
            }
        }
        return found;
    }

    static int limit(String value) {
        try {
            return value == null ? 10 : Math.max(1, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return 10;
        }
    }

    static Map<String, Object> badRequest(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("statusCode", 400);
        error.put("error", "Bad Request");
        error.put("message", message);
        return error;
    }
}
