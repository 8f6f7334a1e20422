// Stand-in for the list of the guide's regions and linked apps ("apps relations"), served by the
// guide's server at /appsRelations/api/getList/module/<module>/v/<version>/ on each of its hosts
// (mt.regions.example, mt.appserver.example...), from data/regions.json.
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /appsRelations/api/getList/...?lang=&lt;lang&gt;: a JSON array of the regions, each {id, name,
 * package, coordinate_1, coordinate_2, coordinate_3, coordinate_4} (its box: west and south edges,
 * then east and north edges, in degrees); the name in the language asked, else in English.
 */
public class RegionEndpoints {

    static final String PATH = "/appsRelations/api/getList/";

    static void register(GuideServer server) {
        server.route(PATH, exchange -> list(server, exchange));
    }

    @SuppressWarnings("unchecked")
    static void list(GuideServer server, HttpExchange exchange) throws IOException {
        String lang = GuideServer.query(exchange).getOrDefault("lang", "en");
        Map<String, Object> data = GuideServer.readJsonObject(new File(server.dataDir(), "regions.json"));
        List<Object> regions = new ArrayList<>();
        for (Map<String, Object> region : (List<Map<String, Object>>) data.get("regions")) {
            Map<String, Object> names = (Map<String, Object>) region.get("name");
            Map<String, Object> out = new LinkedHashMap<>(region);
            out.put("name", names.getOrDefault(lang, names.get("en")));
            regions.add(out);
        }
        GuideServer.sendJson(exchange, 200, regions);
    }
}
