// Stand-in for the guide's content pages on http://guideapp.example (the main menu's "news",
// "static", "uslugi", "webview" and "picture" rows): each page is a plain file in data/content/, served
// in the form the app's screen parses.
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * <ul>
 * <li>GET /api/news/&lt;appId&gt;: data/content/news-&lt;appId&gt;.json, a JSON array of
 * {"value": {title, cite, news_image ("" for none), url}} (NewsActivity).</li>
 * <li>GET /api/services/&lt;appId&gt;: data/content/services-&lt;appId&gt;.json, a JSON array of
 * {"value": {title, price (optional), url}} (UslugiActivity).</li>
 * <li>GET /api/page/&lt;id&gt;: data/content/page-&lt;id&gt;.json, {title, text, pic_url (optional)}
 * (StaticPageActivity).</li>
 * <li>GET /portal.html and /portal/&lt;name&gt;: the HTML pages in data/content/ (WebActivity).</li>
 * <li>GET /pictures/&lt;name&gt;: the pictures in data/content/pictures/ (ImageActivity and the
 * pictures the pages name).</li>
 * </ul>
 * A name without a file gets 404 and an error object.
 */
public class ContentEndpoints {

    static void register(GuideServer server) {
        File content = new File(server.dataDir(), "content");
        server.route("guideapp.example/api/news/", exchange -> fileByLastSegment(exchange, content, "news-", ".json"));
        server.route("guideapp.example/api/services/", exchange -> fileByLastSegment(exchange, content, "services-", ".json"));
        server.route("guideapp.example/api/page/", exchange -> fileByLastSegment(exchange, content, "page-", ".json"));
        server.route("guideapp.example/portal.html", exchange -> GuideServer.sendFile(exchange, new File(content, "portal.html")));
        server.route("guideapp.example/portal/", exchange -> fileByLastSegment(exchange, new File(content, "portal"), "", ""));
        server.route("guideapp.example/pictures/", exchange -> fileByLastSegment(exchange, new File(content, "pictures"), "", ""));
    }

    /** Sends dir/&lt;prefix&gt;&lt;last path segment&gt;&lt;suffix&gt;, or a 404. */
    static void fileByLastSegment(HttpExchange exchange, File dir, String prefix, String suffix) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty() || name.startsWith(".")) {
            GuideServer.sendJson(exchange, 404, Collections.singletonMap("error", "not found: " + path));
            return;
        }
        GuideServer.sendFile(exchange, new File(dir, prefix + name + suffix));
    }
}
