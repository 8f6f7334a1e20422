// Stand-in for the guide's shop: the product list and pages on http://guideapp.example (the main
// menu's "product" row), the delivery types of http://delivery.example and the order form of
// https://shop.example (over TLS, Tls), none of which can be had. Products and delivery types are
// plain files in data/shop/; orders are checked against them, recorded and answered.
package guide.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <ul>
 * <li>GET guideapp.example/api/products/&lt;appId&gt;: data/shop/products-&lt;appId&gt;.json,
 * {"items": [{title, price, special_price, pic_url, item_url}]} (ProductsActivity).</li>
 * <li>GET guideapp.example/api/product/&lt;id&gt;: data/shop/product-&lt;id&gt;.json, {product_id,
 * product_name, product_price, product_special_price, product_pic, product_text,
 * product_parameters: [{title}], product_buttons: [{name, icon, type}]} (ProductPageActivity).</li>
 * <li>GET delivery.example/api/json.php?option=get_delivery_condition&amp;app_id=&lt;appId&gt;:
 * data/shop/delivery-&lt;appId&gt;.json, {"delivery_types": [{type, name, description}]}.</li>
 * <li>POST shop.example/map/api/saveDataFromApp, a form (application/x-www-form-urlencoded) with
 * action=send_offer, app_id, name, telephone, email, the address fields and one
 * &lt;product_id&gt;=&lt;amount&gt; pair per product: recorded and answered 200 {status: "success",
 * message, type: "send_offer"}. Without action=send_offer, an app id, a name, a telephone, an
 * e-mail address with "@", or with no product of data/shop (or an amount that is not a whole number
 * above 0) it is answered 400 {status: "error", message, type} and not recorded.</li>
 * </ul>
 */
public class ShopEndpoints {

    private static final List<List<String>> ORDERS = new CopyOnWriteArrayList<>();

    static void register(GuideServer server) {
        File shop = new File(server.dataDir(), "shop");
        server.route("guideapp.example/api/products/",
                exchange -> ContentEndpoints.fileByLastSegment(exchange, shop, "products-", ".json"));
        server.route("guideapp.example/api/product/",
                exchange -> ContentEndpoints.fileByLastSegment(exchange, shop, "product-", ".json"));
        server.route("delivery.example/api/json.php", exchange -> deliveryTypes(exchange, shop));
        server.route("shop.example/map/api/saveDataFromApp", exchange -> saveOrder(exchange, shop));
    }

    /**
     * The orders recorded since the JVM started (by any server), oldest first; each is its form's
     * fields as "name=value", in the order sent.
     */
    public static List<List<String>> orders() {
        return new ArrayList<>(ORDERS);
    }

    static void deliveryTypes(HttpExchange exchange, File shop) throws IOException {
        Map<String, String> query = GuideServer.query(exchange);
        File file = new File(shop, "delivery-" + query.getOrDefault("app_id", "") + ".json");
        if (!"get_delivery_condition".equals(query.get("option")) || !file.isFile()) {
            GuideServer.sendJson(exchange, 404, Collections.singletonMap("error",
                    "unknown option or app_id: " + exchange.getRequestURI().getRawQuery()));
            return;
        }
        GuideServer.sendFile(exchange, file);
    }

    static void saveOrder(HttpExchange exchange, File shop) throws IOException {
        List<String> fields = new ArrayList<>();
        Map<String, String> form = new LinkedHashMap<>();
        String body = exchange.getRequestMethod().equals("POST")
                ? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : "";
        for (String pair : body.isEmpty() ? new String[0] : body.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.add(name + "=" + value);
            form.putIfAbsent(name, value);
        }
        int products = 0;
        String wrong = null;
        for (Map.Entry<String, String> field : form.entrySet()) {
            if (field.getKey().matches("\\d+") && new File(shop, "product-" + field.getKey() + ".json").isFile()) {
                products++;
                if (!field.getValue().matches("0*[1-9]\\d*")) {
                    wrong = "amount of product " + field.getKey() + ": " + field.getValue();
                }
            }
        }
        if (!"send_offer".equals(form.get("action"))) {
            wrong = "action=send_offer expected";
        } else if (form.getOrDefault("app_id", "").isEmpty() || form.getOrDefault("name", "").isEmpty()
                || form.getOrDefault("telephone", "").isEmpty() || !form.getOrDefault("email", "").contains("@")) {
            wrong = "app_id, name, telephone and email are required";
        } else if (products == 0) {
            wrong = "no product ordered";
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", wrong == null ? "success" : "error");
        answer.put("type", "send_offer");
        if (wrong != null) {
            answer.put("message", wrong);
            GuideServer.sendJson(exchange, 400, answer);
            return;
        }
        ORDERS.add(Collections.unmodifiableList(fields));
        answer.put("message", "Thank you, " + form.get("name") + ": order " + ORDERS.size() + " of "
                + products + " products received.");
        GuideServer.sendJson(exchange, 200, answer);
    }
}
