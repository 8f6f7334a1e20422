/*
 * Lists the routes offered for download, fetching them as JSON from a web API each time the screen
 * resumes. onCreate inserts the route_download layout into the drawer container, finds the list
 * and progress bar, and adds an explanatory header on Russian-language devices. onResume starts a
 * MyTaskGet request built from the device language and app id. onListLoaded turns a non-null
 * result into a DownloadRouteAdapter on the list.
 */
package com.beldario.appid1400.map_module.route;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;

import java.util.Locale;
import org.json.simple.JSONArray;

public class DownloadRouteActivity extends SubActivity {
    final String tag = "DownloadRouteActivity";

    ListView routeList;
    ProgressBar progressBar;


    /**Выполняем запрос на получение списка маршрутов**/
    private void downloadRouteList() {

        // The URL carries the device language code, e.g. "en", and this app's id.
        String url = "http://routes.example/gid/api/getList/lang/" +
                        Locale.getDefault().getLanguage() + "/appId/" + new Settings().getAppId(this);

        // The progress bar found in onCreate is passed to the task, so this relies on onCreate
        // having run first.
        MyTaskGet task = new MyTaskGet(this, tag, progressBar);
        task.execute(new String[] { url });
    }

    //Если загрузить не удалось
    private void showEmptyState() {

    }


    public void onListLoaded(Object result) {
        if (result != null) {
            // A non-null result is cast to a JSONArray, so a result of any other type throws
            // ClassCastException here.
            JSONArray array = (JSONArray) result;
            DownloadRouteAdapter adapter = new DownloadRouteAdapter(this, array, easyTracker);
            routeList.setAdapter(adapter);

        } else {
            showEmptyState();
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Отправляем событие открытия списка загрузки
        easyTracker.send(MapBuilder.createEvent("route activity", "download", "download list", null).build());

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        //Parse the layout
        View view = inflater.inflate(R.layout.route_download, null, false);
        //Add view to the drawer container
        mDrawer.addView(view, 0);

        // findViewById finds the list only because the inflated layout was attached to the drawer
        // just before.
        routeList = (ListView) findViewById(R.id.route_download_list);


        // Пояснение над списком для русской локали
        Locale mLocale = Locale.getDefault();
        if (mLocale.getLanguage().equals("ru")) {
            TextView top = new TextView(this);
            int tvPadding = (int) new Helper(this).dipToPixel(16.0F);
            top.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
            top.setTextColor(getResources().getColor(R.color.Black));
            top.setText("Здесь представлен список Путеводителей доступных для скачивания. После загрузки, Вы сможете отредактировать маршрут," +
                    " добавив новые дни или точки.");

            // The header is added in onCreate, before onListLoaded sets an adapter, which older
            // Android versions require for addHeaderView.
            routeList.addHeaderView(top);
        }

        progressBar = (ProgressBar) findViewById(R.id.route_download_progressBar);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Each resume downloads the list again and replaces the adapter, so the list shows the
        // server's current state after returning to the screen.
        downloadRouteList();
    }

    @Override
    public void setActionBarTitle() {

    }



}
