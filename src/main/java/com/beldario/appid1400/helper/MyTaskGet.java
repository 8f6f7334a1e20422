/*
 * Downloads a URL on a background thread and hands the parsed JSON to the screen that asked for
 * it. doInBackground issues an HTTP GET for the first argument, reads the body as text and parses
 * it with json-simple into obj, setting error_type on failure. onPostExecute then hides the loader
 * and calls startMyActivity on the main thread. There the type string picks one screen callback
 * and casts context to that screen's class, so context and type must match. Failures for the
 * StartActivity type are also sent as EasyTracker events.
 */
package com.beldario.appid1400.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.MainActivity;
import com.beldario.appid1400.binder_module.NewBindActivity;
import com.beldario.appid1400.binder_module.RegionBindActivity;
import com.beldario.appid1400.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1400.catalog_module.ProductPageActivity;
import com.beldario.appid1400.catalog_module.ProductsActivity;
import com.beldario.appid1400.flights.FlightsResultActivity;
import com.beldario.appid1400.flights.FlightsSearchActivity;
import com.beldario.appid1400.map_module.MapActivity;
import com.beldario.appid1400.map_module.SearchActivity;
import com.beldario.appid1400.map_module.contact_page.BaseContactPageActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.map_module.route.DownloadRouteActivity;
import com.beldario.appid1400.news_module.NewsActivity;
import com.beldario.appid1400.services_module.UslugiActivity;
import com.beldario.appid1400.start.StartActivity;
import com.beldario.appid1400.text_module.StaticPageActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

//HTTPGET
public class MyTaskGet extends AsyncTask<String, Void, Object>{
    /**
     * Must be the activity class that type names; a mismatch throws ClassCastException in
     * startMyActivity.
     */
    Context context;
    String type;
    String LOG_TAG="MyTask";
    Object obj;
    /**
     * Only the ContactPageActivity dispatch reads this, passing it with the payload.
     */
    int itemPosition=0;

    Logger log = Helper.getMyLog(MyTaskGet.class.getName());
    ProgressBar loader;
    EasyTracker easyTracker;

    /**
     * 0 after success, 1 after a parse error, 2 after an IOException; a ClientProtocolException
     * leaves it at 0. Only the AddressSearchFragment dispatch passes it on.
     */
    int error_type;


    /**
     * The constructors differ only in the loader and position they store; without a loader no
     * progress is shown.
     */
    public MyTaskGet(Context c, String type){
        super();
        context=c;
        this.type=type;
        easyTracker = EasyTracker.getInstance(context);
    }

    public MyTaskGet(Context c, String type, int position, ProgressBar loader){
        this.loader=loader;
        context=c;
        this.type=type;
        this.itemPosition=position;
        easyTracker = EasyTracker.getInstance(context);
    }

    public MyTaskGet(Context c, String type,ProgressBar loader){
        super();
        this.loader=loader;
        context=c;
        this.type=type;
        easyTracker = EasyTracker.getInstance(context);
    }

    @Override
    public Object doInBackground(String... uri) {

        HttpClient httpclient = new DefaultHttpClient();

        // Prepare a request object
        HttpGet httpget = new HttpGet(uri[0]);
        Log.d(LOG_TAG, "parse url= "+ uri[0]);
        // Execute the request


        try {
            HttpResponse response = httpclient.execute(httpget);

            HttpEntity entity = response.getEntity();

            // BufferedHttpEntity reads the whole response into memory before the lines are read.
            BufferedHttpEntity buf = new BufferedHttpEntity(entity);

            InputStream is = buf.getContent();

            // InputStreamReader without a charset decodes with the platform default, which is
            // UTF-8 on Android.
            BufferedReader r = new BufferedReader(new InputStreamReader(is));


            StringBuilder total = new StringBuilder();
            String line;

            while ((line = r.readLine()) != null) {
                // Each line gets a trailing newline, which the JSON parser treats as whitespace.
                total.append(line + "\n");
            }
            is.close();

            String jsonString=total.toString();
            JSONParser json=new JSONParser();

            if(jsonString!=null){
                // json-simple yields a JSONObject, JSONArray, String, Number, Boolean or null,
                // depending on the top-level value.
                obj=json.parse(jsonString);
            }else {
                error_type=1;
                log.info("Error. Object is NULL.");
            }
        } catch (ClientProtocolException e) {
            log.log(Level.SEVERE, "ClientProtocolException",e);
            if(type.equals("StartActivity")) {
                easyTracker.send(MapBuilder.createEvent("start", "main json",
                        "ClientProtocolException", null).build());
            }
        } catch (IOException e) {
            log.log(Level.SEVERE,"IOException", e);
            if(type.equals("StartActivity")){
                easyTracker.send(MapBuilder.createEvent("start", "main json",
                        "IOException", null).build());
            }
            error_type=2;
        }catch (ParseException e) {
            log.log(Level.SEVERE,"ParseException", e);
            if(type.equals("StartActivity")){
                easyTracker.send(MapBuilder.createEvent("start", "main json",
                        "ParseException", null).build());
            }
            error_type=1;
        }

        // After any caught failure obj keeps its initial null, so every callback below must handle
        // a null payload.
        return obj;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Dispatch reads the field obj, which is the same object doInBackground returned as result.
        super.onPostExecute(result);
        Log.d(LOG_TAG, "onPostExecute");
        if(loader!=null)
            loader.setVisibility(View.INVISIBLE);
        startMyActivity();
    }

    @Override
    protected void onPreExecute() {
        // StartActivity and LeftMenuHelper requests never show the loader, though onPostExecute
        // still hides it when one was given.
        if(!type.equals("StartActivity")&&!type.equals("LeftMenuHelper")&&loader!=null) {
            loader.setVisibility(View.VISIBLE);
        }
    }

    private void startMyActivity(){
        Log.d(LOG_TAG,"startMyActivity= "+this.type);

        // Each type is a distinct string, so at most one branch runs; an unknown type finishes
        // with no callback.
        if(type.equals("DownloadRouteActivity")){
            ((DownloadRouteActivity)context).onListLoaded(obj);
        }

        if(type.equals("StaticPageActivity")){
            ((StaticPageActivity)context).showPage(obj);
        }

        if(type.equals("ProductsActivity")) {
            ((ProductsActivity) context).showProducts(obj);
        }

        if(type.equals("ProductPageActivity")) {
            ((ProductPageActivity) context).showProduct(obj);
        }

        if(type.equals("NewsActivity")) {
            ((NewsActivity) context).showNews(obj);
        }

        if(type.equals("BindActivity")) {
            ((NewBindActivity) context).onBindLoaded(obj);
        }

        if(type.equals("UslugiActivity")) {
            ((UslugiActivity) context).showItems(obj);
        }

        if(type.equals("MapActivity")) {
            MapActivity mapActivity = ((MapActivity) context);

        }

        if(type.equals("ContactPageActivity")) {
            ((BaseContactPageActivity)context).setFragmentPayload(obj,itemPosition);
        }

        // The start screen receives data through its controller field rather than through a method
        // of its own.
        if(type.equals("StartActivity")){
            ((StartActivity)context).controller.onDataLoaded(obj);
        }

        if(type.equals("StartActivity_RefreshMap")){
            StartActivity startActivity = ((StartActivity) context);
        }

        // json-simple's JSONObject and JSONArray print as JSON text, so the stored "leftmenu"
        // string can be parsed again; on failure the previous value stays.
        if(type.equals("LeftMenuHelper")){
            MyPreferencesManager myPreferencesManager = new MyPreferencesManager(context);
            if(obj!=null) {
                myPreferencesManager.saveStringPreferences("leftmenu", obj.toString());
            }
        }

        if(type.equals("CartDeliveryTypeActivity")){
            ((CartDeliveryTypeActivity)context).populateDeliveryTypes(obj);
        }

        // This branch passes error_type alongside the payload, so the values 1 and 2 reach the
        // fragment.
        if(type.equals("AddressSearchFragment")){
            ((SearchActivity)context).addressFragment.onAddressResult(obj, error_type);
        }

        // Yandex and Bing results are passed on as JSON text, or null on failure, and nothing is
        // called when addressFragment is null.
        if(type.equals("AddressSearchFragment_Yandex")){
            SearchActivity activity = ((SearchActivity) context);


            if(activity.addressFragment!=null) {
                String response = null;
                if (obj != null) {
                    response = obj.toString();
                }
                activity.addressFragment.onYandexResult(response);

            }

        }

        if(type.equals("AddressSearchFragment_Bing")){
            SearchActivity activity = ((SearchActivity) context);


            if(activity.addressFragment != null) {
                String response = null;
                if (obj != null) {
                    response = obj.toString();
                }
                activity.addressFragment.onBingResult(response);

            }

        }

        if(type.equals("WeatherWidget")){
            ((MainActivity)context).parseWeatherResponse(obj);
        }

        if(type.equals("FlightsSearchActivity_IP")){
            ((FlightsSearchActivity)context).onIpResponse(obj);
        }

        if(type.equals("FlightsSearchActivity_IP_START")){
            ((FlightsSearchActivity)context).onIpSearchResponse(obj);
        }

        if(type.equals("FlightsResultActivity")){
            ((FlightsResultActivity)context).onResultsLoaded(obj);
        }

        // second argument selects the provider: 0 - Yandex, 1 - Bing
        if(type.equals("EasyMapActivity_Yandex")){
            ((EasyMapActivity)context).searchResults.onGeocodeResult(obj == null ? null : obj.toString(),0);
        }

        if(type.equals("EasyMapActivity_Bing")){
            ((EasyMapActivity)context).searchResults.onGeocodeResult(obj == null ? null : obj.toString(),1);
        }

        if(type.equals("RegionBindActivity")){
            ((RegionBindActivity)context).onRegionsLoaded(obj);
        }

    }
}
