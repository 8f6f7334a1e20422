// Stand-in for the guide server's point endpoints used by the contact pages (the app's own server,
// which can't be had): a point's more-info and the saveDataFromApp posts (rating, review, photo),
// from data/more-info.json; votes, reviews and photos are kept while the server runs.
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <ul>
 * <li>GET {@value #MORE_INFO_PATH}&lt;server_id&gt; (the points' more_info_url): {id, rating_plus,
 * rating_minus, gallery: [{picture_url, author, authorLink, picLink, pictureLicense}]} from the
 * point's entry in data/more-info.json ("{server}" replaced by the server's base URL), with the
 * votes and photos received added; an unknown point gets a 404 error object.</li>
 * <li>POST /map/api/saveDataFromApp on api.example, mt.example and mt.mapserver.example, a form or
 * multipart form with "type" and "server_id" of a point of the data file: "rating" (add=1 or -1),
 * "review" (name and review, both non-empty) or "photo" (an "image" file part). The answer is
 * {status: "success" or "error", message, type}.</li>
 * <li>GET {@value #PHOTO_PATH}&lt;n&gt;.jpg: the n-th photo received.</li>
 * </ul>
 */
public class ContactEndpoints {

    static final String MORE_INFO_PATH = "/map/api/moreInfo/";
    static final String PHOTO_PATH = "/map/api/photo/";
    private static final Map<GuideServer, ContactEndpoints> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    private final GuideServer server;
    /** server_id to {up votes, down votes} received. */
    private final Map<String, int[]> votes = new ConcurrentHashMap<>();
    private final List<Map<String, String>> reviews = new CopyOnWriteArrayList<>();
    private final List<byte[]> photos = new CopyOnWriteArrayList<>();
    /** server_id to the numbers of its photos received. */
    private final Map<String, List<Integer>> photosOf = new ConcurrentHashMap<>();

    private ContactEndpoints(GuideServer server) {
        this.server = server;
    }

    public static void register(GuideServer server) {
        ContactEndpoints endpoints = new ContactEndpoints(server);
        BY_SERVER.put(server, endpoints);
        server.route(GuideServer.HOST + MORE_INFO_PATH, endpoints::moreInfo);
        server.route(GuideServer.HOST + PHOTO_PATH, endpoints::photo);
        for (String host : new String[]{"api.example", "mt.example", "mt.mapserver.example"}) {
            server.route(host + "/map/api/saveDataFromApp", endpoints::saveData);
        }
    }

    /** The endpoints' state on that server. */
    public static ContactEndpoints of(GuideServer server) {
        return BY_SERVER.get(server);
    }

    /** The reviews received, oldest first: server_id, name, review. */
    public List<Map<String, String>> reviews() {
        return new ArrayList<>(reviews);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> point(String serverId) throws IOException {
        Map<String, Object> points = GuideServer.readJsonObject(new File(server.dataDir(), "more-info.json"));
        return serverId == null ? null : (Map<String, Object>) points.get(serverId);
    }

    @SuppressWarnings("unchecked")
    private void moreInfo(HttpExchange exchange) throws IOException {
        String serverId = exchange.getRequestURI().getPath().substring(MORE_INFO_PATH.length());
        Map<String, Object> point = point(serverId);
        if (point == null) {
            GuideServer.sendJson(exchange, 404, answer("error", "unknown object " + serverId, "more_info"));
            return;
        }
        int[] received = votes.getOrDefault(serverId, new int[2]);
        List<Object> gallery = new ArrayList<>();
        for (Object picture : (List<Object>) point.get("gallery")) {
            Map<String, Object> entry = new LinkedHashMap<>((Map<String, Object>) picture);
            for (Map.Entry<String, Object> value : entry.entrySet()) {
                value.setValue(value.getValue().toString().replace("{server}", server.baseUrl()));
            }
            gallery.add(entry);
        }
        for (int number : photosOf.getOrDefault(serverId, Collections.emptyList())) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("picture_url", server.baseUrl() + PHOTO_PATH + number + ".jpg");
            for (String key : new String[]{"author", "authorLink", "picLink", "pictureLicense"}) {
                entry.put(key, "");
            }
            gallery.add(entry);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", serverId);
        info.put("rating_plus", ((Number) point.get("rating_plus")).intValue() + received[0]);
        info.put("rating_minus", ((Number) point.get("rating_minus")).intValue() + received[1]);
        info.put("gallery", gallery);
        GuideServer.sendJson(exchange, 200, info);
    }

    private void photo(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PHOTO_PATH.length());
        int number = name.matches("\\d+\\.jpg") ? Integer.parseInt(name.substring(0, name.length() - 4)) : -1;
        if (number < 0 || number >= photos.size()) {
            GuideServer.sendJson(exchange, 404, answer("error", "no photo " + name, "photo"));
        } else {
            GuideServer.send(exchange, 200, "image/jpeg", photos.get(number));
        }
    }

    private void saveData(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> parts = contentType.startsWith("multipart/form-data")
                ? multipart(body, contentType) : formParts(new String(body, StandardCharsets.UTF_8));
        String type = text(parts, "type");
        String serverId = text(parts, "server_id");
        String error = null;
        if (point(serverId) == null) {
            error = "unknown object " + serverId;
        } else if (type.equals("rating")) {
            String add = text(parts, "add");
            if (add.equals("1") || add.equals("-1")) {
                votes.computeIfAbsent(serverId, id -> new int[2])[add.equals("1") ? 0 : 1]++;
            } else {
                error = "add must be 1 or -1";
            }
        } else if (type.equals("review")) {
            if (text(parts, "name").trim().isEmpty() || text(parts, "review").trim().isEmpty()) {
                error = "name and review are required";
            } else {
                Map<String, String> review = new LinkedHashMap<>();
                review.put("server_id", serverId);
                review.put("name", text(parts, "name"));
                review.put("review", text(parts, "review"));
                reviews.add(review);
            }
        } else if (type.equals("photo")) {
            byte[] image = parts.get("image");
            if (image == null || image.length == 0) {
                error = "no image";
            } else {
                synchronized (photos) {
                    photos.add(image);
                    photosOf.computeIfAbsent(serverId, id -> new CopyOnWriteArrayList<>()).add(photos.size() - 1);
                }
            }
        } else {
            error = "unknown type " + type;
        }
        GuideServer.sendJson(exchange, 200, error == null ? answer("success", type + " saved", type) : answer("error", error, type));
    }

    private static Map<String, Object> answer(String status, String message, String type) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        answer.put("type", type);
        return answer;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    private static Map<String, byte[]> formParts(String form) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : GuideServer.parseForm(form).entrySet()) {
            parts.put(field.getKey(), field.getValue().getBytes(StandardCharsets.UTF_8));
        }
        return parts;
    }

    /** The parts of a multipart/form-data body by their names. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            return parts;
        }
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter has no line break before it; pretend one.
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length + 2;
            int content = indexOf(data, headersEnd, headers);
            int next = content < 0 ? -1 : indexOf(data, delimiter, content);
            if (next < 0) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"")
                    .matcher(new String(data, headers, content - headers, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(data, content + headersEnd.length, next));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }
}
