// Stand-in for the guide's contact service (http://mt.example, which can't be had):
// POST /contactUs/api/contactSender, the "add your company" form. It records each form it takes
// and answers.
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The form (application/x-www-form-urlencoded: name, email, app_id, lang) is recorded and answered
 * 200 {"status": "success", "message": ...}. A form without a name, an e-mail address with an "@"
 * or an app id is answered 400 {"status": "error", "message": ...} and not recorded; so is a GET.
 */
public class AddCompanyEndpoints {

    private static final List<Map<String, String>> RECEIVED = new CopyOnWriteArrayList<>();

    static void register(GuideServer server) {
        server.route("mt.example/contactUs/api/contactSender", AddCompanyEndpoints::contactSender);
    }

    /** The forms recorded since the JVM started (by any server), oldest first. */
    public static List<Map<String, String>> received() {
        return new ArrayList<>(RECEIVED);
    }

    static void contactSender(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        if (!exchange.getRequestMethod().equals("POST")) {
            answer.put("status", "error");
            answer.put("message", "POST expected");
            GuideServer.sendJson(exchange, 400, answer);
            return;
        }
        Map<String, String> form = GuideServer.parseForm(
                new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String name = form.getOrDefault("name", "");
        String email = form.getOrDefault("email", "");
        if (name.isEmpty() || !email.contains("@") || form.getOrDefault("app_id", "").isEmpty()) {
            answer.put("status", "error");
            answer.put("message", "name, email and app_id are required");
            GuideServer.sendJson(exchange, 400, answer);
            return;
        }
        RECEIVED.add(form);
        answer.put("status", "success");
        answer.put("message", "Thank you, " + name + ": the details go to " + email + ".");
        GuideServer.sendJson(exchange, 200, answer);
    }
}
