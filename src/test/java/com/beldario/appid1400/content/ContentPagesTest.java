/*
 * Opens the home screen's content rows (news, services, static pages, a web page, a picture) and
 * the picture grid, and checks what each screen shows and where a tap leads. home() starts the
 * server and runs the first start, so the menu and the content come from the server. The WebView
 * test stands in for the system WebView with pageStarts and pageEnds, calling the screen's
 * WebViewClient in the order a real load would. The overlay is checked after each step.
 */
package com.beldario.appid1400.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1400.AppHost;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.images.ImageActivity;
import com.beldario.appid1400.images.ImagesGridViewActivity;
import com.beldario.appid1400.map_module.MapGalleryActivity;
import com.beldario.appid1400.news_module.NewsActivity;
import com.beldario.appid1400.services_module.UslugiActivity;
import com.beldario.appid1400.start.MainStart;
import com.beldario.appid1400.text_module.StaticPageActivity;
import com.beldario.appid1400.web_module.WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import guide.server.GuideServer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** News, services, static and web pages, pictures, from the home screen's rows. */
@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {

    GuideServer server;
    final AppHost host = new AppHost();

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The first start with the server, then the home screen (MainActivity). */
    MainActivity home() throws Exception {
        server = AppHost.startServer();
        host.launch(MainStart.class);
        host.current().finish();
        // MainActivity is launched after the start screen is closed, so tapText acts on the home
        // screen's rows.
        return (MainActivity) host.launch(MainActivity.class);
    }

    static String title(Activity screen) {
        // Reads the action bar title, so it needs a screen that has an action bar.
        return screen.getActionBar().getTitle().toString();
    }

    /** The news row lists the server's news (dot, title, cite, picture); a row opens its page. */
    @Test
    public void newsRowListsTheNewsAndARowOpensItsPage() throws Exception {
        home();
        NewsActivity news = (NewsActivity) host.tapText("News");
        assertEquals("News", title(news));
        List<String> texts = AppHost.visibleTexts(news);
        assertTrue(texts.contains("Christmas market opens on the Town Hall square"));
        assertTrue(texts.contains("From 16 November the stalls are open daily from 10:00 to 22:00."));
        ListView list = news.findViewById(R.id.news_listview);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Tram line 2 runs on a new timetable", ((TextView) row.findViewById(R.id.news_listview_title)).getText().toString());
        // Row 2 has no picture: its image view is GONE, but its dot icon still has a background
        // drawable.
        assertEquals(View.GONE, row.findViewById(R.id.news_listview_image).getVisibility());
        assertNotNull(row.findViewById(R.id.news_listview_icon).getBackground());
        // findViewById on the activity returns the first row's picture, which has loaded.
        assertNotNull(((ImageView) news.findViewById(R.id.news_listview_image)).getDrawable());

        StaticPageActivity page = (StaticPageActivity) host.tapRow(news.getWindow().getDecorView(), 1);
        assertEquals("Summer night concert in the palace gardens",
                ((TextView) page.findViewById(R.id.static_title)).getText().toString());
    }

    /** The services row lists the services with their prices; a row opens its page. */
    @Test
    public void servicesRowListsPricesAndARowOpensItsPage() throws Exception {
        home();
        UslugiActivity services = (UslugiActivity) host.tapText("Services");
        List<String> texts = AppHost.visibleTexts(services);
        assertTrue(texts.contains("Guided walk through the old town"));
        assertTrue(texts.contains("25 EUR"));
        assertTrue(texts.contains("from 40 EUR"));
        assertTrue(texts.contains("Luggage storage at the main station"));

        StaticPageActivity page = (StaticPageActivity) host.tapRow(services.getWindow().getDecorView(), 1);
        assertEquals("Airport transfer", ((TextView) page.findViewById(R.id.static_title)).getText().toString());
        // this page has no picture: its view takes no room
        assertEquals(View.GONE, page.findViewById(R.id.static_image).getVisibility());
    }

    /** A "static" row shows the page's title, text and picture. */
    @Test
    public void staticRowShowsTitleTextAndPicture() throws Exception {
        home();
        StaticPageActivity page = (StaticPageActivity) host.tapText("About the city");
        assertEquals("About the city", title(page));
        assertEquals("About the city", ((TextView) page.findViewById(R.id.static_title)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.static_text)).getText().toString().startsWith("Vienna lies on the Danube."));
        assertNotNull(((ImageView) page.findViewById(R.id.static_image)).getDrawable());
    }

    /** The system WebView's part: it starts the page asked for last and tells the view's client. */
    static WebViewClient pageStarts(WebView view) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        // The URL passed is the one the view was last asked to load, so this call must follow a
        // loadUrl or a shouldOverrideUrlLoading.
        client.onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
        return client;
    }

    /** The system WebView's part: it fetches the page and tells the client it finished, or failed. */
    static void pageEnds(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        // The page is really fetched over the network. An IOException, such as an unknown host,
        // becomes onReceivedError instead of onPageFinished.
        try (InputStream page = new URL(url).openStream()) {
            page.readAllBytes();
            shadowOf(view).getWebViewClient().onPageFinished(view, url);
        } catch (java.io.IOException e) {
            shadowOf(view).getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, e.toString(), url);
        }
    }

    /** The page loads in the WebView under a progress overlay that goes; links stay inside. */
    @Test
    public void webRowLoadsThePageAndLinksStayInside() throws Exception {
        home();
        WebActivity web = (WebActivity) host.tapText("City portal");
        WebView view = web.findViewById(R.id.web_webView);
        assertEquals("http://guideapp.example/portal.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());
        // the side menu stays with the page
        assertNotNull(web.findViewById(R.id.left_drawer));

        WebViewClient client = pageStarts(view);
        // The progress overlay is a ProgressBar added inside the WebView when the page starts; a
        // child count of 0 means it has been removed.
        assertNotNull(AppHost.findView(view, ProgressBar.class));
        pageEnds(view);
        assertEquals(0, view.getChildCount());
        assertTrue(server.requests().contains("GET guideapp.example/portal.html"));

        // a tapped link: the client loads it in the same view, no other app gets it
        assertTrue(client.shouldOverrideUrlLoading(view, "http://guideapp.example/portal/events.html"));
        // The link's URL becomes the view's last loaded URL, so pageStarts and pageEnds below act
        // on it.
        assertEquals("http://guideapp.example/portal/events.html", shadowOf(view).getLastLoadedUrl());
        host.settle();
        assertTrue(host.externalIntents.isEmpty());
        // a redirect starts a page again before the first one finished: no overlay stays
        pageStarts(view);
        // Two starts before one end must still leave no ProgressBar. Each start must not add a
        // second overlay that a single end would leave behind.
        pageStarts(view);
        pageEnds(view);
        assertEquals(0, view.getChildCount());
        // a page that can't be had takes the overlay down too
        client.shouldOverrideUrlLoading(view, "http://nowhere.example/");
        pageStarts(view);
        pageEnds(view);
        assertEquals(0, view.getChildCount());
    }

    /** A "picture" row shows the picture, zoomable; a row without a url shows the last one again. */
    @Test
    public void pictureRowShowsThePictureAndAnEmptyRowTheLastOne() throws Exception {
        MainActivity home = home();
        ImageActivity picture = (ImageActivity) host.tapText("City plan");
        ImageView image = picture.findViewById(R.id.image_image);
        assertNotNull(image.getDrawable());
        // MATRIX scale type lets the picture be zoomed; the progress bar is GONE once the picture
        // has loaded.
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertEquals(View.GONE, picture.findViewById(R.id.image_progress_bar).getVisibility());
        picture.finish();

        // Constructing an IntentChooser starts the screen for the given type. An empty url for
        // "picture" opens a new ImageActivity that shows the last loaded picture again.
        new IntentChooser(home, "picture", "", "City plan");
        ImageActivity again = (ImageActivity) host.settle();
        assertTrue(again != picture);
        assertNotNull(((ImageView) again.findViewById(R.id.image_image)).getDrawable());
    }

    /** The picture grid shows a cell a picture; a cell opens the gallery at that picture. */
    @Test
    public void gridCellOpensTheGalleryAtThatPicture() throws Exception {
        home();
        String[] urls = {"http://guideapp.example/pictures/plan.png", "http://guideapp.example/pictures/market.png",
                "http://guideapp.example/pictures/concert.png"};
        // Authors, names and licenses run parallel to the urls, entry i for picture i.
        String[] authors = {"City Guide team", "Anna Berger", "Anna Berger"};
        Intent intent = new Intent(host.app, ImagesGridViewActivity.class)
                .putExtra("pics_urls", urls).putExtra("pics_authors", authors)
                .putExtra("pics_names", new String[]{"Plan", "Market", "Concert"})
                .putExtra("pics_licenses", new String[]{"CC BY-SA 4.0", "CC BY 4.0", "CC BY 4.0"});
        ImagesGridViewActivity grid = (ImagesGridViewActivity) host.launch(intent);
        GridView cells = grid.findViewById(R.id.images_grid_activity_grid);
        assertEquals(3, cells.getAdapter().getCount());
        assertNotNull(grid.findViewById(R.id.left_drawer));

        cells.getAdapter().getView(2, null, cells).performClick();
        MapGalleryActivity gallery = (MapGalleryActivity) host.settle();
        // The tapped cell's index is passed as "pic_position", together with the same urls array,
        // and the pager opens at that index.
        assertEquals(2, gallery.getIntent().getIntExtra("pic_position", -1));
        assertEquals(urls[2], gallery.getIntent().getStringArrayExtra("pics_urls")[2]);
        assertEquals(2, ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.map_gallery_pager)).getCurrentItem());

        // a grid given its urls alone opens the gallery too
        grid = (ImagesGridViewActivity) host.launch(new Intent(host.app, ImagesGridViewActivity.class).putExtra("pics_urls", urls));
        cells = grid.findViewById(R.id.images_grid_activity_grid);
        cells.getAdapter().getView(1, null, cells).performClick();
        MapGalleryActivity again = (MapGalleryActivity) host.settle();
        assertTrue(again != gallery);
        assertEquals(1, again.getIntent().getIntExtra("pic_position", -1));
    }
}
