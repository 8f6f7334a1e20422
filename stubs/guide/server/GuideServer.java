// Stand-in for the guide's server (the app's own content server, which can't be had): one small
// program on the JDK's com.sun.net.httpserver. It serves the main JSON and the main database of
// the sample city from the plain files in data/ beside it. The app's URLs stay as they are; the
// JVM setting -Djdk.net.hosts.file=src/test/resources/hosts points their host names at 127.0.0.1.
package guide.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The guide's server on 127.0.0.1:&lt;port&gt; (80 for the app's URLs, which carry no port).
 * <p>
 * Requests go to a handler by path: first "&lt;host&gt;&lt;path&gt;" (e.g.
 * "api.example/map/api/saveDataFromApp"), then "&lt;path&gt;", then the longest prefix entry that
 * ends in "/" (host-specific first). An endpoint is added with {@link #route(String, HttpHandler)};
 * "/api.php" dispatches on its "action" parameter, added with {@link #action(String, HttpHandler)}.
 * The static helpers ({@link #query}, {@link #sendJson}, {@link #send}, {@link #sendFile}) keep
 * a handler to a few lines.
 * <p>
 * Served now:
 * <ul>
 * <li>GET /api.php?action=getMainMenu&amp;lang=&lt;lang&gt;&amp;appId=&lt;id&gt; (on
 * api.guideapp.example and api.mt.appserver.example alike): data/main-&lt;id&gt;-&lt;lang&gt;.json
 * (or the "en" file when there is none for the language), with "{server}" in its strings replaced
 * by {@link #baseUrl()}, and sqlite_url, sqlite_hash (MD5, hex) and sqlite_size (bytes) of the
 * database served; offline map sizes come from the map files in data/maps/ when they are there;
 * then the values set with {@link #put(String, Object)}.</li>
 * <li>GET {@value #DB_PATH}: the database file (read into memory when the server starts and on
 * {@link #replaceDatabase(File)}, so the bytes and their hash always match).</li>
 * <li>GET /files/&lt;name&gt; and /maps/&lt;name&gt;: the files in data/files/ and data/maps/.</li>
 * </ul>
 */
public class GuideServer {

    /** The host of the app's content URLs; the URLs this server hands out use it too. */
    public static final String HOST = "api.guideapp.example";
    /** Where the main database is served. */
    public static final String DB_PATH = "/db/main1400.sqlite";

    private final HttpServer http;
    /** The same routes over TLS, on 443 when http is on 80 (Tls). */
    private final HttpServer https;
    private final ExecutorService executor;
    private final int port;
    private final File dataDir;
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();
    private final Map<String, HttpHandler> actions = new ConcurrentHashMap<>();
    private final Map<String, Object> overrides = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private volatile File dbFile;
    private volatile byte[] dbBytes;
    private volatile String dbHash;

    private GuideServer(int port, File dbFile, File dataDir) throws IOException {
        this.dataDir = dataDir;
        loadDatabase(dbFile);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(System.getProperty("guide.server.address", "127.0.0.1")), port), 0);
        this.port = http.getAddress().getPort();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "guide-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        https = Tls.listen(http.getAddress().getAddress(), port == 80 ? 443 : 0, dataDir, executor, this::dispatch);

        route("/api.php", this::apiPhp);
        action("getMainMenu", this::mainJson);
        route(DB_PATH, exchange -> send(exchange, 200, "application/octet-stream", dbBytes));
        route("/files/", exchange -> sendFromDir(exchange, new File(dataDir, "files"), "/files/"));
        route("/maps/", exchange -> sendFromDir(exchange, new File(dataDir, "maps"), "/maps/"));
        InvitationEndpoints.register(this);
        OfflineMapEndpoints.register(this);
        WeatherEndpoints.register(this);
        AddressSearchEndpoints.register(this);
        AddCompanyEndpoints.register(this);
        ContactEndpoints.register(this);
        RouteEndpoints.register(this);
        FlightsEndpoints.register(this);
        RegionEndpoints.register(this);
        ContentEndpoints.register(this);
        ShopEndpoints.register(this);
    }

    /** Starts the server on 127.0.0.1:port (0 picks a free port) with the data files beside this class. */
    public static GuideServer start(int port, File dbFile) throws IOException {
        return start(port, dbFile, defaultDataDir());
    }

    /** Starts the server on 127.0.0.1:port serving dbFile and the data files in dataDir. */
    public static GuideServer start(int port, File dbFile, File dataDir) throws IOException {
        GuideServer server = new GuideServer(port, dbFile, dataDir);
        server.http.start();
        return server;
    }

    /** Stops the server at once and frees its port. */
    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return port;
    }

    /** "http://api.guideapp.example", with ":port" when the port is not 80. */
    public String baseUrl() {
        return "http://" + HOST + (port == 80 ? "" : ":" + port);
    }

    public File dataDir() {
        return dataDir;
    }

    /** Serves another database file from now on; the main JSON's hash and size follow it. */
    public void replaceDatabase(File newDbFile) throws IOException {
        loadDatabase(newDbFile);
    }

    /** Reads the database file again (after it was changed in place). */
    public void reloadDatabase() throws IOException {
        loadDatabase(dbFile);
    }

    public File databaseFile() {
        return dbFile;
    }

    /** MD5 (lower-case hex, as md5sum prints it) of the database served. */
    public String databaseHash() {
        return dbHash;
    }

    /** Byte length of the database served. */
    public long databaseSize() {
        return dbBytes.length;
    }

    /** Sets a key of the main JSON (over the data file and the computed keys); null leaves the key out. */
    public void put(String key, Object value) {
        overrides.put(key, value);
    }

    /** Drops every value set with {@link #put(String, Object)}. */
    public void clearOverrides() {
        overrides.clear();
    }

    /** Adds or replaces the handler of a path ("/x"), a host's path ("host/x") or a prefix ("/x/"). */
    public void route(String path, HttpHandler handler) {
        routes.put(path, handler);
    }

    /** Adds or replaces the handler of /api.php?action=name. */
    public void action(String name, HttpHandler handler) {
        actions.put(name, handler);
    }

    /** The requests seen so far, as "GET host/path?query", oldest first. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void clearRequests() {
        requests.clear();
    }

    /** The main JSON for an app id and language, or null when there is no data file for the app id. */
    public Map<String, Object> mainJson(String appId, String lang) throws IOException {
        File file = new File(dataDir, "main-" + appId + "-" + lang + ".json");
        if (!file.isFile()) {
            file = new File(dataDir, "main-" + appId + "-en.json");
        }
        if (!file.isFile()) {
            return null;
        }
        Map<String, Object> main = readJsonObject(file);
        for (Map.Entry<String, Object> entry : main.entrySet()) {
            if (entry.getValue() instanceof String) {
                entry.setValue(((String) entry.getValue()).replace("{server}", baseUrl()));
            }
        }
        main.put("sqlite_url", baseUrl() + DB_PATH);
        main.put("sqlite_hash", dbHash);
        main.put("sqlite_size", String.valueOf(dbBytes.length));
        File maps = new File(dataDir, "maps");
        putFileSize(main, "offline_map_file_size", new File(maps, fileName(main.get("offline_map_url"), "")));
        putFileSize(main, "offline_map_file_size_v2", new File(maps, fileName(main.get("offline_map_url"), "-v2.zip")));
        putFileSize(main, "offline_map_file_size_mbtiles", new File(maps, fileName(main.get("offline_map_url_mbtiles"), "")));
        synchronized (overrides) {
            for (Map.Entry<String, Object> entry : overrides.entrySet()) {
                if (entry.getValue() == null) {
                    main.remove(entry.getKey());
                } else {
                    main.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return main;
    }

    private void apiPhp(HttpExchange exchange) throws IOException {
        String action = query(exchange).get("action");
        HttpHandler handler = action == null ? null : actions.get(action);
        if (handler == null) {
            sendJson(exchange, 404, error("unknown action: " + action));
        } else {
            handler.handle(exchange);
        }
    }

    private void mainJson(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String lang = query.getOrDefault("lang", "en");
        Map<String, Object> main = mainJson(query.getOrDefault("appId", ""), lang.isEmpty() ? "en" : lang);
        if (main == null) {
            sendJson(exchange, 404, error("unknown appId: " + query.get("appId")));
        } else {
            sendJson(exchange, 200, main);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = host(exchange);
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
            HttpHandler handler = routes.get(host + path);
            if (handler == null) {
                handler = routes.get(path);
            }
            if (handler == null) {
                handler = longestPrefix(host + path);
            }
            if (handler == null) {
                handler = longestPrefix(path);
            }
            if (handler == null) {
                sendJson(exchange, 404, error("not found: " + path));
            } else {
                handler.handle(exchange);
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("guide server: " + exchange.getRequestURI() + ": " + e);
            throw e;
        } finally {
            exchange.close();
        }
    }

    private HttpHandler longestPrefix(String path) {
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private void loadDatabase(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String hash = md5(bytes);
        synchronized (this) {
            dbFile = file;
            dbBytes = bytes;
            dbHash = hash;
        }
    }

    private static void putFileSize(Map<String, Object> main, String key, File file) {
        if (file.isFile()) {
            main.put(key, String.valueOf(file.length()));
        }
    }

    /** The last path segment of a URL; a ".zip" in it becomes zipSuffix when that is not empty. */
    private static String fileName(Object url, String zipSuffix) {
        String name = url == null ? "" : url.toString();
        name = name.substring(name.lastIndexOf('/') + 1);
        return zipSuffix.isEmpty() ? name : name.replace(".zip", zipSuffix);
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("status", "error");
        error.put("message", message);
        return error;
    }

    // ---- helpers for handlers ----

    /** The host the request was sent to, without a port. */
    public static String host(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            return "";
        }
        int colon = host.lastIndexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    /** The query parameters of the request (UTF-8 decoded; the first value of a repeated name). */
    public static Map<String, String> query(HttpExchange exchange) {
        return parseForm(exchange.getRequestURI().getRawQuery());
    }

    /** Parses "a=1&amp;b=2" (a query or a form body) into a map. */
    public static Map<String, String> parseForm(String raw) {
        Map<String, String> values = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return values;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            values.putIfAbsent(name, value);
        }
        return values;
    }

    /** Sends a JSON value (a Map, a List, a String, a number...) as UTF-8. */
    public static void sendJson(HttpExchange exchange, int code, Object json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8",
                JSONValue.toJSONString(json).getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a body with its length (none for HEAD). */
    public static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Sends a file, or a 404 when it is not there. */
    public static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            sendJson(exchange, 404, error("not found: " + exchange.getRequestURI().getPath()));
            return;
        }
        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
    }

    private static void sendFromDir(HttpExchange exchange, File dir, String prefix) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(prefix.length());
        File file = new File(dir, name);
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            sendJson(exchange, 404, error("not found: " + exchange.getRequestURI().getPath()));
            return;
        }
        sendFile(exchange, file);
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (name.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".zip")) {
            return "application/zip";
        }
        return "application/octet-stream";
    }

    /** Reads a data file holding one JSON object, keeping its key order. */
    public static Map<String, Object> readJsonObject(File file) throws IOException {
        ContainerFactory ordered = new ContainerFactory() {
            @Override
            public Map createObjectContainer() {
                return new LinkedHashMap<>();
            }

            @Override
            public List creatArrayContainer() {
                return new ArrayList<>();
            }
        };
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object value = new JSONParser().parse(reader, ordered);
            if (!(value instanceof Map)) {
                throw new IOException(file + ": not a JSON object");
            }
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) value;
            return map;
        } catch (ParseException e) {
            throw new IOException(file + ": " + e, e);
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The data folder: system property guide.server.data; else stubs/guide/server/data of the
     * project these classes were built in (classes in &lt;project&gt;/&lt;build dir&gt;/classes);
     * else stubs/guide/server/data under the working directory.
     */
    public static File defaultDataDir() {
        String property = System.getProperty("guide.server.data");
        if (property != null && !property.isEmpty()) {
            return new File(property);
        }
        try {
            File classes = new File(GuideServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            File project = classes.getParentFile() == null ? null : classes.getParentFile().getParentFile();
            if (project != null) {
                File dir = new File(project, "stubs/guide/server/data");
                if (dir.isDirectory()) {
                    return dir;
                }
            }
        } catch (URISyntaxException | RuntimeException e) {
            // fall through to the working directory
        }
        return new File(System.getProperty("user.dir"), "stubs/guide/server/data");
    }

    /**
     * For manual use: GuideServer [port [database file [data folder]]]. The port defaults to 80, the
     * database to system property guide.server.db, else target/assets/en/main.sqlite (which the
     * build makes from db/main.sql).
     */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String db = args.length > 1 ? args[1] : System.getProperty("guide.server.db", "target/assets/en/main.sqlite");
        File dataDir = args.length > 2 ? new File(args[2]) : defaultDataDir();
        GuideServer server = start(port, new File(db), dataDir);
        System.out.println("Guide server on 127.0.0.1:" + server.port() + " (" + server.baseUrl() + ")");
        System.out.println("database " + db + ": " + server.databaseSize() + " bytes, md5 " + server.databaseHash());
        System.out.println("data " + dataDir);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
