/*
 * Computes walking distances between consecutive points of a saved route and writes each distance
 * back to the route points table. onHandleIntent reads the points for the "mapId" extra in
 * my_order order, pairs each point with the next one, and asks calculateDistance for the
 * GraphHopper route length. The last point is first paired with the first point and then reset to
 * 0. The routing graph is loaded from external storage on the first distance request and kept in
 * the graphHopper field for the remaining pairs. After all rows are updated, a
 * CALC_DISTANCE_BTW_MARKERS_COMPLETE broadcast tells listeners the distances can be read.
 */
package com.beldario.appid1400.map_module.route;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;

import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.helper.MyPreferencesManager;

import java.io.File;
import java.util.HashMap;

public class CalcRouteService extends IntentService {

    final String tag = "CalcRouteService";
    final String travelMode = "Foot";

    /**
     * Null until loadGraph runs; calculateDistance checks it so the graph is loaded only when the
     * field is still empty.
     */
    GraphHopper graphHopper;

    public CalcRouteService() {
        super("CalcRouteService");
    }

    //Получаем дистанцию между двумя точками
    private String calculateDistance(double from_lat, double from_lng, double to_lat, double to_lng){
        // если первая загрузка, то подгружаем GraphHopper
        if (graphHopper == null) {
            // If loading fails, an empty string is returned, and that string is stored as the
            // point's distance.
            try {
                loadGraph();
            } catch (Exception e) {
                Log.d(tag, "Неудалось подключить карту");
                return "";
            }
        }

        Log.d(tag, "fromLat= " + from_lat);
        Log.d(tag, "fromLon= " + from_lng);
        Log.d(tag, "toLat= " + to_lat);
        Log.d(tag, "toLon= " + to_lng);

        String distance = "";

        try {
            // Bidirectional Dijkstra is requested with turn instructions switched off, because
            // only the total length is used.
            GHRequest req = new GHRequest(from_lat,from_lng, to_lat,to_lng).setAlgorithm("dijkstrabi")
                    .putHint("instructions", false)
                    .putHint("douglas.minprecision", 1);

            //Обращаемся к GraphHopper для расчета дистанции
            GHResponse resp = graphHopper.route(req);
            // GraphHopper reports the distance in metres as a double, so 1234.5 is stored as
            // "1234.5"; a routing exception leaves distance empty.
            distance = String.valueOf(resp.getDistance());

        } catch (Exception e) {
            Log.d(tag, "Ошибка при прокладке маршрута");

        }
        return distance;
    }


    // загружаем навигационный файл с устройства
    private void loadGraph() {
        MyPreferencesManager myPm = new MyPreferencesManager(this);
        // The saved offline map name loses its ".zip" suffix, so "city.zip" becomes "city".
        String mapName = myPm.loadStringPreferences("offline_map_name")
                .replace(".zip", "");

        // try reading graphhopper storage
        graphHopper = new GraphHopper().forMobile();
        graphHopper.setCHShortcuts("fastest");

        File gh;

        if("car".equals(travelMode)) {
            Log.d(tag, "Auto");
            gh = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
        }
        else {
            Log.d(tag, "Foot");
            gh = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + mapName + "-gh/");
        }

        // For the foot mode set in travelMode, the example above gives the graph folder <external
        // storage>/mobotex/city-gh/city.
        gh = new File(gh, mapName);

        graphHopper.load(gh.getAbsolutePath());

        Log.d(tag, "found graph " + graphHopper.getGraph().toString() + ", nodes:" + graphHopper.getGraph().getNodes());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(tag, "Начинаем расчет растояния");
        String mapId = intent.getStringExtra("mapId");

        double fromLat;
        double fromLon;
        double toLat;
        double toLon;

        // Without a mapId extra nothing is read, written or broadcast.
        if (mapId != null) {
            RoutePointsTable routePointsTable = new RoutePointsTable(this);
            SparseArray<HashMap<String, String>> points = routePointsTable.select(new String[]{"name", "id", "latitude", "longitude"},
                    "map_id=?",
                    new String[]{mapId},
                    "my_order ASC");


            for (int i = 0; i < points.size(); i++) {
                HashMap<String, String> fromPoint = points.get(i);
                HashMap<String, String> toPoint;
                // Each point stores the distance to its successor, and the wrap to index 0 closes
                // the loop: with points A, B and C the pairs are A to B, B to C and C to A.
                if (i + 1 < points.size()){
                    toPoint = points.get(i + 1);
                } else {
                    toPoint = points.get(0);
                }

                //GPS данные
                fromLat = Double.valueOf(fromPoint.get("latitude"));
                // Coordinates are parsed from stored strings, so a missing or non-numeric value
                // throws and ends this intent.
                fromLon = Double.valueOf(fromPoint.get("longitude"));
                toLat = Double.valueOf(toPoint.get("latitude"));
                toLon = Double.valueOf(toPoint.get("longitude"));

                //Получаем расстояние
                String distance = calculateDistance(fromLat, fromLon, toLat, toLon);

                //Записываем дистанцию в БД
                ContentValues values = new ContentValues();
                values.put("distance", distance);

                Log.d(tag, "От " + fromPoint.get("name"));
                Log.d(tag, "до " + toPoint.get("name"));
                Log.d(tag, "расстояние равно= " + distance);

                // The distance is written to the starting point's row, matched by its id.
                routePointsTable.update(values, "id=?", new String[]{fromPoint.get("id")});
            }

            // This runs after the loop, so it overwrites the wrap-around value: in the A, B, C
            // example C ends with 0 instead of the distance from C to A. A single point is first
            // routed to itself and then set to 0.
            if (points.size() > 0) {
                //Для последней точки выставляем растояние в 0
                HashMap<String, String> lastPoint = points.get(points.size() - 1);
                ContentValues values = new ContentValues();
                values.put("distance", 0);

                routePointsTable.update(values, "id=?", new String[]{lastPoint.get("id")});
            }

            //Закрываем базу данных
            routePointsTable.closeDatabase();

            //Отправляем броадкаст, что обновление дистанции закончилось
            Intent completeIntent = new Intent("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
            // Sent only after every row is updated and the table is closed, so receivers read the
            // final distances.
            sendBroadcast(completeIntent);
        }

    }
}
