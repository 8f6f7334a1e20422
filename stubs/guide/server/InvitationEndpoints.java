// Stand-in for the promotions service (https://api.service.example, which can't be had):
// GET /api.php?action=invitation&lang=<lang>&appId=<id>, answered over TLS (Tls) from
// data/invitation-<appId>-<lang>.json (or the "en" file when there is none for the language).
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The promotions of an app: a JSON object of categories (cars, events, medicine, travels, finance,
 * animals, cinema, tourism, clothes, food, beauty), each an array of {text, server_id, pic_url,
 * phone, name, latitude, longitude, map_id}; "{server}" in a string becomes the server's base URL.
 * An app id without a data file gets 404 and an error object.
 */
public class InvitationEndpoints {

    static void register(GuideServer server) {
        server.action("invitation", exchange -> invitations(server, exchange));
    }

    @SuppressWarnings("unchecked")
    static void invitations(GuideServer server, HttpExchange exchange) throws IOException {
        Map<String, String> query = GuideServer.query(exchange);
        String appId = query.getOrDefault("appId", "");
        File file = new File(server.dataDir(), "invitation-" + appId + "-" + query.getOrDefault("lang", "en") + ".json");
        if (!file.isFile()) {
            file = new File(server.dataDir(), "invitation-" + appId + "-en.json");
        }
        if (!file.isFile()) {
            GuideServer.sendJson(exchange, 404, Collections.singletonMap("error", "unknown appId: " + appId));
            return;
        }
        Map<String, Object> categories = GuideServer.readJsonObject(file);
        for (Object items : categories.values()) {
            for (Map<String, Object> item : (List<Map<String, Object>>) items) {
                for (Map.Entry<String, Object> field : item.entrySet()) {
                    if (field.getValue() instanceof String) {
                        field.setValue(((String) field.getValue()).replace("{server}", server.baseUrl()));
                    }
                }
            }
        }
        GuideServer.sendJson(exchange, 200, categories);
    }
}
