/*
 * Drives the souvenir shop from the home screen: the product list, a product's page, the cart
 * badge, the cart and its totals, then the two checkout screens that send an order to the local
 * GuideServer. Each test starts with shop(), which starts the server and runs the first start so
 * the shop's data is present. addToCart, openCart and deliveryWithAddress then move through the
 * screens in the order the app needs: product page, cart, delivery form, buyer form. The orders
 * the shop receives are read back from ShopEndpoints.orders(). Tests compare the count before and
 * after a send, so orders kept from earlier tests don't matter.
 */
package com.beldario.appid1400.cart_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.catalog_module.ProductPageActivity;
import com.beldario.appid1400.catalog_module.ProductsActivity;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.menu.BasketBadgeView;
import com.beldario.appid1400.start.MainStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import guide.server.GuideServer;
import guide.server.ShopEndpoints;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The souvenir shop's products, their page, the cart and the order sent. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    GuideServer server;
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The first start with the server, then the home screen's "Souvenirs" row. */
    ProductsActivity shop() throws Exception {
        // Started here rather than in a @Before method, so tests that use shop() change the
        // server's routes only after the first start has run.
        server = AppHost.startServer();
        Settings.showCart = -1; // a new app process: the cart setting is read again
        host.launch(MainStart.class);
        // Closes the start screen before MainActivity is launched, so the taps that follow land on
        // the home screen.
        host.current().finish();
        host.launch(MainActivity.class);
        return (ProductsActivity) host.tapText("Souvenirs");
    }

    /** From the product list: the product's page, and its "To cart" button tapped. */
    ProductPageActivity addToCart(String product) {
        host.find(ProductsActivity.class);
        // Tapping the product's title on the list opens its page, and "To cart" on that page puts
        // it in the cart. Callers that add a second product finish the page first, so that
        // product's title is on the screen tapped next.
        ProductPageActivity page = (ProductPageActivity) host.tapText(product);
        host.tapText("To cart");
        return page;
    }

    /** The cart badge of the screen on top tapped: the cart. */
    BusketActivity openCart() {
        // The badge is looked up on whatever screen is on top, so openCart works from the product
        // page as well as from the list.
        badge().performClick();
        return (BusketActivity) host.settle();
    }

    BasketBadgeView badge() {
        return AppHost.findView(host.current().getWindow().getDecorView(), BasketBadgeView.class);
    }

    static String badgeCount(BasketBadgeView badge) {
        // The count is the first TextView inside the badge view.
        return AppHost.findView(badge, TextView.class).getText().toString();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String lastDialog() {
        // Reads the message of the most recent AlertDialog, so it only shows a dialog's text if
        // that dialog was the last one opened.
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    CartDeliveryTypeActivity deliveryWithAddress() {
        // Tapping "Оформить" on the cart opens the delivery form. All five address fields are
        // filled, and the tests that check missing fields then clear one of them.
        CartDeliveryTypeActivity delivery = (CartDeliveryTypeActivity) host.tapText("Оформить");
        type(delivery, R.id.cart_delivery_type_index, "1010");
        type(delivery, R.id.cart_delivery_type_city, "Vienna");
        type(delivery, R.id.cart_delivery_type_street, "Ringstrasse");
        type(delivery, R.id.cart_delivery_type_house, "1");
        type(delivery, R.id.cart_delivery_type_flat, "12");
        return delivery;
    }

    /** The products with prices; a product's page: picture, prices, parameters, description, call, to cart. */
    @Test
    public void productPageShowsTheProductAndPutsItIntoTheCart() throws Exception {
        host.installDialer();
        ProductsActivity products = shop();
        List<String> texts = AppHost.visibleTexts(products);
        assertTrue(texts.contains("Snow globe with the cathedral"));
        assertTrue(texts.contains("350 руб."));
        assertTrue(texts.contains("290 руб."));
        ListView list = products.findViewById(R.id.products_listview);
        View poster = list.getAdapter().getView(1, null, list);
        // Row 1, the poster, shows its price with a space between thousands. Its special-price
        // view is GONE because it has no special price, while the snow globe shows both 350 and
        // 290.
        assertEquals("1 200 руб.", ((TextView) poster.findViewById(R.id.products_listview_price)).getText().toString());
        assertEquals(View.GONE, poster.findViewById(R.id.products_listview_special_price).getVisibility());

        ProductPageActivity page = (ProductPageActivity) host.tapText("Snow globe with the cathedral");
        assertEquals("Snow globe with the cathedral", text(page, R.id.product_page_title));
        assertEquals("350 руб.", text(page, R.id.product_page_price));
        assertEquals("290 руб.", text(page, R.id.product_page_special_price));
        host.tapText("Parameters");
        assertTrue(AppHost.visibleTexts(page).contains("Glass and resin"));
        host.tapText("Description");
        assertFalse(AppHost.visibleTexts(page).contains("Glass and resin"));
        host.tapText("Call");
        Intent call = host.externalIntents.get(host.externalIntents.size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The phone number goes into the tel: URI as written, spaces included.
        assertEquals("tel:+43 1 555 0100", call.getData().toString());

        assertEquals("0", badgeCount(badge()));
        host.tapText("To cart");
        assertEquals("1", badgeCount(badge()));
        host.tapText("To cart");
        // A second "To cart" for the same product shows a notice and leaves the badge at 1, so a
        // product is never in the cart twice.
        assertEquals("Товар уже добавлен в корзину!", lastDialog());
        assertEquals("1", badgeCount(badge()));
    }

    /** Products put into the cart reach the order sent to the shop, with the chosen delivery. */
    @Test
    public void cartIsOrderedWithDeliveryAndBuyerData() throws Exception {
        shop();
        addToCart("Snow globe with the cathedral").finish();
        addToCart("City plan poster");
        BusketActivity cart = openCart();
        assertTrue(AppHost.visibleTexts(cart).contains("City plan poster"));
        // 2 items, total 1550: the snow globe counts at its regular 350 (not the special 290) plus
        // 1200 for the poster.
        assertEquals("Всего заказов - 2 , на сумму - 1550 руб.", text(cart, R.id.busket_total));

        CartDeliveryTypeActivity delivery = deliveryWithAddress();
        assertEquals("Всего заказов - 2 , на сумму - 1550 руб., без учета стоимости доставки",
                text(delivery, R.id.cart_delivery_type_total));
        Spinner types = delivery.findViewById(R.id.cart_delivery_type_spinner);
        assertEquals("Courier", types.getSelectedItem());
        // Selection 2 is the third delivery type; it is sent as "delivery_type=3", and its info
        // text starts with "Collect the order at the shop".
        types.setSelection(2);
        host.settle();
        assertTrue(text(delivery, R.id.cart_delivery_type_delivery_info).startsWith("Collect the order at the shop"));

        CartUserDataActivity buyer = (CartUserDataActivity) host.tapText("Далее");
        type(buyer, R.id.busket_userdata_name, "Anna Berger");
        type(buyer, R.id.busket_userdata_telephone, "+43 1 234 5678");
        type(buyer, R.id.busket_userdata_email, "anna@mail.example");
        // Counted first, because ShopEndpoints.orders() also holds orders sent in earlier tests.
        int sent = ShopEndpoints.orders().size();
        host.tapText("Отправить");
        List<List<String>> orders = ShopEndpoints.orders();
        assertEquals(sent + 1, orders.size());
        // Every field is sent as its own "key=value" string: the delivery choice and the address,
        // then the buyer, the app id and the action, and last one entry per cart product with its
        // amount.
        assertEquals(List.of("delivery_type=3", "index=1010", "city=Vienna", "street=Ringstrasse", "house=1", "flat=12",
                "name=Anna Berger", "telephone=+43 1 234 5678", "email=anna@mail.example", "app_id=1400",
                "action=send_offer", "501=1", "502=1"), orders.get(orders.size() - 1));
    }

    /** A changed amount and a removed product give new totals (prices like "1 200 руб." by their digits). */
    @Test
    public void amountChangeAndRemovalUpdateTheTotals() throws Exception {
        shop();
        addToCart("Snow globe with the cathedral").finish();
        addToCart("City plan poster");
        BusketActivity cart = openCart();
        ListView list = cart.findViewById(R.id.busket_listview);

        list.getAdapter().getView(1, null, list).findViewById(R.id.busket_item_amount).performClick();
        AlertDialog amount = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Введите количество:", shadowOf(amount).getMessage().toString());
        ((EditText) AppHost.findView(amount.getWindow().getDecorView(), EditText.class)).setText("3");
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // Setting row 1, the poster, to 3 gives 1 + 3 = 4 items and 350 + 3 × 1200 = 3950.
        assertEquals("Всего заказов - 4 , на сумму - 3950 руб.", text(cart, R.id.busket_total));
        // a decimal point can't be typed, and an amount left empty stays as it was
        list.getAdapter().getView(1, null, list).findViewById(R.id.busket_item_amount).performClick();
        amount = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText typed = AppHost.findView(amount.getWindow().getDecorView(), EditText.class);
        typed.getText().append("1.5");
        // Appending "1.5" leaves "15": the field takes digits only, so the dot is dropped.
        assertEquals("15", typed.getText().toString());
        typed.getText().clear();
        amount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals("Всего заказов - 4 , на сумму - 3950 руб.", text(cart, R.id.busket_total));

        // Removing row 0, the snow globe, leaves one row with 3 posters: 3 × 1200 = 3600.
        list.getAdapter().getView(0, null, list).findViewById(R.id.busket_item_remove).performClick();
        host.settle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Всего заказов - 3 , на сумму - 3600 руб.", text(cart, R.id.busket_total));
    }

    /** An empty cart is refused with its one notice; missing address or buyer fields hold the order back. */
    @Test
    public void emptyCartAndMissingFieldsAreRefused() throws Exception {
        shop();
        openCart();
        int shown = ShadowAlertDialog.getShownDialogs().size();
        host.tapText("Оформить");
        // The count of shown dialogs rises by exactly one, so an empty cart opens a single notice,
        // and the cart stays on top.
        assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals("Добавьте хотя бы один товар в Корзину!", lastDialog());
        assertTrue(host.current() instanceof BusketActivity);
        host.current().finish();

        addToCart("Mug with the Ring tram");
        openCart();
        CartDeliveryTypeActivity delivery = deliveryWithAddress();
        // Emptying only the flat field is enough to keep the delivery form open and show the
        // fill-in notice.
        type(delivery, R.id.cart_delivery_type_flat, "");
        host.tapText("Далее");
        assertEquals("Please fill in all fields.", lastDialog());
        assertTrue(host.current() instanceof CartDeliveryTypeActivity);
        type(delivery, R.id.cart_delivery_type_flat, "12");
        CartUserDataActivity buyer = (CartUserDataActivity) host.tapText("Далее");

        int sent = ShopEndpoints.orders().size();
        type(buyer, R.id.busket_userdata_name, "Anna Berger");
        type(buyer, R.id.busket_userdata_telephone, "+43 1 234 5678");
        host.tapText("Отправить");
        assertEquals("Please fill in all fields.", lastDialog());
        // With the email missing nothing reaches the shop; the count stays where it was before the
        // send.
        assertEquals(sent, ShopEndpoints.orders().size());
        // sent twice: each order carries the fields once
        type(buyer, R.id.busket_userdata_email, "anna@mail.example");
        host.tapText("Отправить");
        host.tapText("Отправить");
        List<List<String>> orders = ShopEndpoints.orders();
        assertEquals(sent + 2, orders.size());
        assertEquals(orders.get(orders.size() - 2), orders.get(orders.size() - 1));
        // Two sends give two identical orders, each with one "name=" field. This shows the
        // parameters of one send are not added onto those of the next.
        assertEquals(1, orders.get(orders.size() - 1).stream().filter(field -> field.startsWith("name=")).count());
    }

    /** Delivery types with a null among them, then none at all, and a product without a price: the buyer data screen follows. */
    @Test
    public void oddDeliveryTypesAndAPricelessProductReachTheBuyerData() throws Exception {
        shop();
        String mug = new String(Files.readAllBytes(new File(server.dataDir(), "shop/product-503.json").toPath()), StandardCharsets.UTF_8);
        // The route is replaced after the first start, so only later product fetches get the mug
        // without its price "450 руб.". addToCart then puts a priceless product in the cart.
        server.route("guideapp.example/api/product/", exchange -> GuideServer.send(exchange, 200, "application/json",
                mug.replace("450 руб.", "").getBytes(StandardCharsets.UTF_8)));
        addToCart("Mug with the Ring tram");
        server.route("delivery.example/api/json.php", exchange -> GuideServer.send(exchange, 200, "application/json",
                "{\"delivery_types\": [null, {\"type\": 3, \"name\": \"Pickup\", \"description\": \"At the shop\"}]}".getBytes()));
        openCart();
        CartDeliveryTypeActivity delivery = deliveryWithAddress();
        assertEquals("At the shop", text(delivery, R.id.cart_delivery_type_delivery_info));
        assertTrue(host.tapText("Далее") instanceof CartUserDataActivity);
        assertEquals("delivery_type=3", CartUserDataActivity.postParams.get(0).toString());

        server.route("delivery.example/api/json.php", exchange -> GuideServer.send(exchange, 200, "application/json",
                "{\"delivery_types\": []}".getBytes()));
        // The buyer form and the delivery form are both closed so the next "Оформить" opens a new
        // delivery form, which asks the changed route for its types.
        host.current().finish();
        delivery.finish();
        host.settle();
        deliveryWithAddress();
        assertTrue(host.tapText("Далее") instanceof CartUserDataActivity);
        // With no delivery types, no delivery_type parameter is sent and the address comes first:
        // "index=1010".
        assertEquals("index=1010", CartUserDataActivity.postParams.get(0).toString());
    }
}
