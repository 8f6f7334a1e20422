/*
 * Lets the user pick a region. onCreate asks for the region list, through a cached RoboSpice
 * request below Lollipop or through MyTaskGet with the device language otherwise. onRegionsLoaded
 * fills the list and preselects the region whose bounding box contains the current location. When
 * no list arrives, it falls back to regions chosen before that still have both a database and a
 * JSON file on disk. Choosing a region saves its id as APP_ID, adds it to the "region_click_id"
 * set, optionally saves its name and opens StartActivity. mapManager follows the activity's pause,
 * resume and stop.
 */
package com.beldario.appid1400.binder_module;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.map_module.LocationMapManager;
import com.beldario.appid1400.network.Helper;
import com.beldario.appid1400.network.city_changer.CityChangerRequest;
import com.beldario.appid1400.network.city_changer.CityChangerService;
import com.beldario.appid1400.start.StartActivity;
import com.octo.android.robospice.SpiceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import retrofit.client.Response;

public class RegionBindActivity extends SubActivity {

    /**
     * Started in onCreate and released with shouldStop in onDestroy.
     */
    protected SpiceManager spiceManager = new SpiceManager(CityChangerService.class);
    LocationMapManager mapManager;
    ListView listView;
    ProgressBar progressBar;
    final String tag = "RegionBindActivity";

    /**
     * Returns null when the body cannot be read, is null or fails to parse. Otherwise it returns
     * whatever JSONParser produces, such as a JSONArray for a list.
     */
    Object parseResponse(Response response) {


        String str = null;
        try {
            str = Helper.getBodyString(response);
            if (str == null) return null;

        } catch (IOException e) {
            return null;
        }

        Object jsonObject = null;
        JSONParser jsonParser = new JSONParser();
        try {
            jsonObject = jsonParser.parse(str);
        } catch (ParseException e) {
        }
        return jsonObject;
    }


    /**
     * Offers only regions chosen earlier whose database and saved JSON both exist. The order
     * follows the iteration of the stored set, which the code does not fix.
     */
    void loadRegionList() {

        Set<String> set = myPreferencesManager.loadStringSet("region_click_id");
        ArrayList<String> downloadedRegions = new ArrayList<String>();

        if (set != null) {
            for (String itemId : set) {
                Log.d(tag, "itemId= " + itemId);
                Log.d(tag, "Is id have db= " + hasDatabase(itemId));
                Log.d(tag, "Is id have save json= " + hasJsonFile(itemId));

                //Only db and json needed
                if (hasDatabase(itemId) && hasJsonFile(itemId)) {
                    downloadedRegions.add(itemId);
                }
            }
        }
        displayRegions(downloadedRegions);

    }

    /**
     * Local-list clicks pass a null title, which keeps any name saved earlier for that id. That
     * key is what RegionListAdapter reads. Adding an id already in the set leaves it unchanged.
     */
    void selectRegion(String itemId, String title) {


        easyTracker.send(MapBuilder.createEvent("region", "item click", "ID = " + itemId, null).build());

        MyPreferencesManager preferences = new MyPreferencesManager(this);

        if (title != null) {

            String itemKey = "region_bind_activity_name_" + itemId;

            preferences.saveStringPreferences(itemKey, title);

        }
        preferences.saveStringPreferences("APP_ID", itemId);
        Set keywords = preferences.loadStringSet("region_click_id");
        if (keywords == null) {
            keywords = new HashSet();
        }


        keywords.add(itemId);


        preferences.saveStringSet("region_click_id", keywords);
        startActivity(new Intent(this, StartActivity.class));


    }


    /**
     * The row position indexes the same list the adapter was built from, so the click maps
     * straight to a region id.
     */
    private void displayRegions(final ArrayList<String> list) {
        RegionListAdapter adapter = new RegionListAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                String itemId = list.get(i);
                selectRegion(itemId, null);
            }
        });
    }


    /**
     * Checks <external storage>/mapdata/data/main_json_<id>. For example, id 35 gives
     * ".../mapdata/data/main_json_35".
     */
    private boolean hasJsonFile(String regionId) {
        String _main_folder = Environment.getExternalStorageDirectory().getPath() + "/mapdata/data";
        String old_main_json_file_name = _main_folder + "/main_json_" + regionId;
        File f = new File(old_main_json_file_name);
        return f.exists();

    }

    /**
     * The path of user_db.sqlite is used only to find the app's database folder, where
     * main<id>.sqlite is checked. For example, id 12 gives main12.sqlite.
     */
    private boolean hasDatabase(String appId) {
        File databasePath = getDatabasePath("user_db.sqlite");
        String databaseName = "main" + appId + ".sqlite";
        if (databasePath != null) {

            String databaseFolder = databasePath.getParent();

            File database = new File(databaseFolder + "/" + databaseName);

            if (database.exists()) return true;
        }
        return false;

    }


    public void onRegionsLoaded(Object object) {
        // A null result shows the local list. The cast below then yields null, so nothing else
        // runs. A non-null object must be a JSONArray.
        if (object == null) loadRegionList();


        final JSONArray jsonArray = (JSONArray) object;
        if (jsonArray != null) {
            // Row 0 stays selected when the location is unknown or no box matches. The first
            // matching box wins.
            int checkedItem = 0;
            Location myLocation = mapManager.getLocation();
            if (myLocation != null) {
                for (int i = 0; i < jsonArray.size(); i++) {

                    JSONObject item = (JSONObject) jsonArray.get(i);
                    if (item == null) continue;
                    Object obj1;
                    Object obj2;
                    Object obj3;
                    Object obj4;
                    obj1 = item.get("coordinate_1");
                    obj2 = item.get("coordinate_2");
                    obj3 = item.get("coordinate_3");
                    obj4 = item.get("coordinate_4");

                    // Regions lacking any of the four coordinates cannot be matched and are
                    // skipped.
                    if ((obj1 == null) || (obj2 == null) || (obj3 == null) || (obj4 == null))
                        continue;

                    double left; //left=1
                    double bottom; //bottom=2


                    double right; //right=3
                    double top; //top=4

                    left = Double.valueOf(obj1.toString()).doubleValue();
                    bottom = Double.valueOf(obj2.toString()).doubleValue();
                    right = Double.valueOf(obj3.toString()).doubleValue();
                    top = Double.valueOf(obj4.toString()).doubleValue();
                    double my_lat = myLocation.getLatitude();
                    double my_lng = myLocation.getLongitude();

                    // Bounds are strict. For example, box left 30, bottom 50, right 31, top 51
                    // matches latitude 50.5, longitude 30.2, but not a point exactly on an edge.
                    if ((left < my_lng) && (right > my_lng)) {
                        if ((bottom < my_lat) && (top > my_lat)) {
                            checkedItem = i;
                            break;
                        }
                    }


                }
            }
            // setSelection scrolls the list so the preselected row is visible.
            SelectableListAdapter adapter = new SelectableListAdapter(this, jsonArray, checkedItem);
            listView.setAdapter(adapter);
            listView.setSelection(checkedItem);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                    // A row without "id" is ignored; one with "id" must also carry "name", because
                    // its toString is called.
                    JSONObject item = (JSONObject) jsonArray.get(i);
                    Log.d("RegionBindActivity", "item= " + item);
                    if (item == null) return;
                    Object appIdObject = item.get("id");
                    if (appIdObject == null) return;

                    String itemId = appIdObject.toString();
                    selectRegion(itemId, item.get("name").toString());
                }
            });
        }

    }


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);


        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.standart_listview, null, false);

        // mDrawer comes from SubActivity; the list layout is inserted as its first child.
        mDrawer.addView(layout, 0);

        listView = (ListView) findViewById(R.id.standart_listview_listview);
        progressBar = (ProgressBar) findViewById(R.id.standart_listview_loader);
        // Supplies the location read in onRegionsLoaded. Until a fix exists that location is null,
        // and no row is preselected.
        this.mapManager = new LocationMapManager(this, "");


        this.spiceManager.start(this);
        Log.d("RegionBindActivity", "Start download");
        progressBar.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CityChangerRequest request = new CityChangerRequest();
            // The result is cached under "city_changer" for 604800000 ms, which is 7 × 24 × 3600 ×
            // 1000, that is seven days.
            this.spiceManager.execute(request, "city_changer", 604800000L, new RegionBindCallback(this));
        } else {


            MyTaskGet myTaskGet = new MyTaskGet(this, tag, progressBar);

            String lang = Locale.getDefault().getLanguage();
            // The device language code is appended, for example "...?lang=ru".
            String url_string = "http://mt.regions.example/appsRelations/api/getList/module/35561/v/1/?lang=" + lang;

            myTaskGet.execute(url_string);
        }


    }

    public void onDestroy() {
        super.onDestroy();
        this.spiceManager.shouldStop();
    }

    public void onPause() {
        super.onPause();
        if (this.mapManager != null)
            this.mapManager.pause();
    }

    public void onResume() {
        super.onResume();
        if (this.mapManager != null)
            this.mapManager.resume();
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
        if (this.mapManager != null)
            this.mapManager.stop();
    }

    public void setActionBarTitle() {
    }


}
