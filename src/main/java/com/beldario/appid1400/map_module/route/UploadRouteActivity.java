/*
 * Lets the user publish this app's local route days, with a title and description, to a server.
 * The upload button first checks that at least one route exists and each has a point, then that
 * both fields are filled. Only then does it build a JSON body from the route and route point
 * tables and post it in a background task. The integer codes select the dialog shown by
 * showMessage; uploadRoute returns its own 0 or 1, which onPostExecute turns into the thank-you or
 * network-error dialog. The posted "points" value holds one array of point server ids per route,
 * the same shape DownloadRouteAdapter reads.
 */
package com.beldario.appid1400.map_module.route;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class UploadRouteActivity extends SubActivity {

    final String TAG = "UploadRouteActivity";

    /**
     * Each code selects one message in showMessage; their values only need to differ from each
     * other.
     */
    final int fieldsRequiredCode = 0;
    final int networkErrorCode = 1;
    final int thankYouCode = 2;
    final int emptyDaysCode = 3;

    EditText title;
    EditText description;
    Button uploadRoute;

    /**
     * Read from Settings in onCreate; scopes route selects when the route table's version is above
     * 1.
     */
    String app_id = "";

    /**
     * Returns 0 when response.isSuccessful() is true and 1 otherwise. onPostExecute in sendRoute maps exactly
     * these two values to the thank-you and network-error dialogs. It is called only from
     * doInBackground.
     */
    private int uploadRoute(String json) throws IOException {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormEncodingBuilder()
                .add("json", json)
                .build();
        // The device language is part of the path, e.g. lang/ru on a Russian device.
        String url = "http://api.maps.example/gid/api/saveNewRouter/lang/" + Locale.getDefault().getLanguage() + "/appId/1400";
        // execute() blocks until the server answers, which is why this runs off the main thread.
        Response response = client.newCall(new Request.Builder().url(url).post(formBody).build()).execute();
        response.body();
        if (response.isSuccessful()) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * An unmatched code leaves the message empty. OK closes the form only after the thank-you;
     * the other messages leave it open for another try.
     */
    private void showMessage(int code) {
        String message = "";
        if (code == fieldsRequiredCode) {
            message = getString(R.string.all_fields_required);
        } else if (code == thankYouCode) {
            message = getString(R.string.default_thank_you);
        } else if (code == networkErrorCode) {
            message = getString(R.string.network_error);
        } else if (code == emptyDaysCode) {
            message = getString(R.string.route_has_empty_days);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (code == thankYouCode)
                    finish();
            }
        });
        builder.show();
    }

    /**
     * True only when at least one route exists and each has at least one point; no routes at all
     * gives false, so an empty route set is never uploaded.
     */
    final boolean allRoutesHavePoints() {
        boolean result = false;
        RouteTable routeTable = new RouteTable(this);
        SparseArray<HashMap<String, String>> routeRows = routeTable.getVersion() > 1 ? routeTable.select(new String[] {"id"}, "app_id=?", new String[] { app_id }) : routeTable.select(new String[] {"id"});
        routeTable.closeDatabase();

        if (routeRows.size() > 0) {
            RoutePointsTable routePointsTable = new RoutePointsTable(this);
            for (int i = 0; i < routeRows.size(); i++) {
                String id = routeRows.get(i).get("id");
                SparseArray<HashMap<String, String>> points = routePointsTable.select(new String[] { "id" }, "map_id=?", new String[] { id });
                // Stops at the first empty day: for routes 4 and 7 where 7 has no points, the
                // result is false and the table is closed before returning.
                if (points.size() == 0) {
                    routePointsTable.closeDatabase();
                    return false;
                }
            }
            routePointsTable.closeDatabase();
            result = true;
        }

        return result;
    }

    /**
     * True when the title or the description is empty. Whitespace-only text is not treated as
     * empty.
     */
    final boolean isAnyFieldEmpty() {
        return title.getText().toString().equals("") || description.getText().toString().equals("");
    }

    /**
     * Builds {"title","description","points"} from the form and tables, with one array of server
     * ids per route ordered by my_order, e.g. [["12","9"],["30"]] for two days. The database reads
     * run on the calling thread and only the post runs in the background.
     */
    final void sendRoute() {
        HashMap<String, Object> json = new HashMap<>();
        String title = this.title.getText().toString();
        String description = this.description.getText().toString();

        json.put("title", title);
        json.put("description", description);

        ArrayList<String[]> points = new ArrayList<>();

        RouteTable routeTable = new RouteTable(this);
        SparseArray<HashMap<String, String>> routeRows = routeTable.getVersion() > 1 ? routeTable.select(new String[] {"id"}, "app_id=?", new String[] { app_id }) : routeTable.select(new String[] {"id"});
        routeTable.closeDatabase();
        RoutePointsTable routePointsTable = new RoutePointsTable(this);
        for (int i = 0; i < routeRows.size(); i++) {
            String id = routeRows.get(i).get("id");
            SparseArray<HashMap<String, String>> pointsRows = routePointsTable.select(new String[] {"server_id"}, "map_id=?",new String[] { id }, "my_order ASC");
            String[] pointsArray = new String[pointsRows.size()];
            for (int j = 0; j < pointsRows.size(); j++) {
                pointsArray[j] = pointsRows.get(j).get("server_id");
            }
            points.add(pointsArray);
        }
        json.put("points", points);
        routePointsTable.closeDatabase();

        // Gson writes the ArrayList of String[] as a JSON array of arrays.
        Gson gson = new Gson();

        final String finalJson = gson.toJson(json);

        AsyncTask<Void, Void, Integer> upload = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                try {
                    return uploadRoute(finalJson);
                } catch (IOException e) {
                    return 1;
                }
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
               if (responseCode == 1) {
                   showNetworkError();
               } else if (responseCode == 0){
                   showThankYou();
               }
            }
        };

        upload.execute();

    }

    final void showThankYou() {
        showMessage(thankYouCode);
    }

    final void showNetworkError() {
        showMessage(networkErrorCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records that the upload screen opened.
        easyTracker.send(MapBuilder.createEvent("route activity", "upload", "loads", null).build());

        Settings settings = new Settings();
        app_id = settings.getAppId(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.route_upload, null, false);
        // The form is added to mDrawer before the findViewById calls below that look up its views.
        mDrawer.addView(view, 0);

         TextView ru_description = (TextView)findViewById(R.id.route_upload_ru_description);

        // The extra description is shown only when the device language is Russian.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            ru_description.setVisibility(View.VISIBLE);
        } else {
            ru_description.setVisibility(View.GONE);
        }

        title = (EditText)findViewById(R.id.route_upload_title);
        title.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done hides the keyboard and consumes the action; other actions return false and
                // get default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        description = (EditText)findViewById(R.id.route_upload_description);
        description.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same keyboard handling as the title field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        uploadRoute = (Button)findViewById(R.id.route_upload);
        ColorsManager colorsManager = new ColorsManager(this);
        uploadRoute.setBackgroundColor(colorsManager.getTitleColor());

        uploadRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty days are checked before the fields, so a route with an empty day shows
                // that message even when the fields are blank.
                if (!allRoutesHavePoints()) {
                    showMessage(emptyDaysCode);
                } else {
                    if (isAnyFieldEmpty()) {
                        showMessage(fieldsRequiredCode);
                    } else {
                        easyTracker.send(MapBuilder.createEvent("route activity", "upload", "upload press = " + getPackageName(), null).build());
                        sendRoute();
                    }
                }
            }
        });
    }

    @Override
    public void setActionBarTitle() {

    }
}
