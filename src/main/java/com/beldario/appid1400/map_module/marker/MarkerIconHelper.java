/*
 * Builds the map marker image for one row of point data. getMarkerIcon picks the style from the
 * class of the Context given to the constructor. A RouteMapActivity gets numbered order circles,
 * the favourite map screens get route-name circles, and any other context gets favourite,
 * recommended or plain pins. The two circle styles read RoutePointsTable and RouteTable and fall
 * back to pins when nothing matches. Circles are drawn by createTextIcon in the ColorsManager
 * title colour, and getMarkerBitmap turns any result into a Bitmap.
 */
package com.beldario.appid1400.map_module.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.map_module.FavoriteMapActivity;
import com.beldario.appid1400.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1400.map_module.route.RouteMapActivity;

import java.util.HashMap;

public class MarkerIconHelper {

    final String TAG = "MarkerIconHelper";
    ColorsManager colorsManager;
    Context context;

    public MarkerIconHelper(Context context) {
        this.context = context;
        colorsManager = new ColorsManager(context);
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is painted into a new
     * ARGB_8888 bitmap of its intrinsic size, so a drawable without a positive intrinsic width and
     * height makes createBitmap throw.
     */
    private Bitmap toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    private Drawable loadDrawable(int drawablePath) {
        return context.getResources().getDrawable(drawablePath);
    }

    // The icon is square: both sides use the width
    private Drawable createTextIcon(String text, int width, int height) {
        // A null label becomes empty, giving a plain circle.
        if (text == null) {
            text = "";
        }

        Bitmap bitmap = null;
        float widthF = Helper.dipToPixels(context, width);
        float heightF = Helper.dipToPixels(context, width);
        float pxF = Helper.dipToPixels(context, 3);

        int widthF_int = (int) widthF;
        int heightF_int = (int) heightF;
        bitmap = Bitmap.createBitmap(widthF_int, heightF_int, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorsManager.getTitleColor());
        paint.setStyle(Paint.Style.FILL);
        // Example: with a converted width of 72, the circle is centred at (36, 36) with radius 36,
        // filling the square.
        canvas.drawCircle(widthF_int / 2f, widthF_int / 2f, widthF_int / 2f, paint);
        paint.setColor(Color.WHITE);

        paint.setAntiAlias(true);
        // Text size 18 is in pixels and is not converted the way the circle size is.
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);

        // The baseline sits the converted 3 below the centre; with a width of 72 and pxF of 6 it
        // is y = 42.
        float yPos = heightF_int / 2f + ((int) pxF);

        canvas.drawText(text, widthF_int / 2f, yPos, paint);

        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Each flag counts only when its value parses to exactly 1; missing or non-numeric values
     * count as 0. Favourite wins over recommended, so favorite "1" with recommended "1" gives the
     * favourite pin.
     */
    private Drawable getPointIcon(HashMap<String, String> data) {

        Drawable iconDrawable = null;

        Object object_favorite = data.get("favorite");
        int favoriteCondition = 0;
        if (object_favorite != null) {
            try {
                favoriteCondition = Integer.parseInt(object_favorite.toString());
            } catch (Exception e){
                favoriteCondition = 0;
            }
        }

        Object object_recommended = data.get("recommended");
        int recomendedCondition = 0;
        if (object_recommended != null) {
            try {
                recomendedCondition = Integer.parseInt(object_recommended.toString());
            } catch (Exception e){
                recomendedCondition = 0;
            }
        }

        if (favoriteCondition == 1) {
            iconDrawable = loadDrawable(R.drawable.ic_map_point_favorite);
        } else if (recomendedCondition == 1) {
            iconDrawable = loadDrawable(R.drawable.icon_map_recommended);
        } else {
            iconDrawable = loadDrawable(R.drawable.ic_map_point);
        }

        return iconDrawable;
    }

    /**
     * Looks up the route point by server_id, then its route by map_id. The icon shows the route
     * name upper-cased. It falls back to the favorite or plain pin when server_id is absent or no
     * route point or route matches.
     */
    private Drawable getRouteIcon(HashMap<String, String> data) {
        Drawable iconDrawable = null;
        Object object_favorite = data.get("favorite");

        int favoriteCondition = 0;
        if (object_favorite != null) {
            try {
                favoriteCondition = Integer.parseInt(object_favorite.toString());
            } catch (Exception e){
                favoriteCondition = 0;
            }
        }

        Object object_srv_id = data.get("server_id");

        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        // The table is created first so that the select below has a table to read.
        routePointsTable.createTableIfNotExists();
        SparseArray<HashMap<String, String>> routePoints;
        if (object_srv_id != null) {
            routePoints = routePointsTable.select(new String[] {"map_id"}, "server_id=?", new String[] {object_srv_id.toString()});
            routePointsTable.closeDatabase();
            if (routePoints.size() > 0) {
                // Only the first matching route point is used, and its map_id is looked up as the
                // route's id.
                HashMap<String, String> routePoint = routePoints.get(0);
                RouteTable routeTable = new RouteTable(context);
                SparseArray<HashMap<String, String>> route;
                route = routeTable.select(new String[] {"name"}, "id=?", new String[] {routePoint.get("map_id")});

                routeTable.closeDatabase();

                if (route.size() > 0) {
                    // Example: a route named "north loop" labels its marker "NORTH LOOP" in a
                    // 36-wide circle.
                    iconDrawable = createTextIcon(route.get(0).get("name").toUpperCase(), 36, 26);
                }
            }
        }

        // Reached when server_id is missing or either lookup found nothing. Unlike getPointIcon,
        // recommended is not checked here.
        if (iconDrawable == null) {
            if (favoriteCondition == 1) {
                iconDrawable = loadDrawable(R.drawable.ic_map_point_favorite);
            } else {
                iconDrawable = loadDrawable(R.drawable.ic_map_point);
            }
        }

        return iconDrawable;
    }

    private Drawable getRouteOrderIcon(HashMap<String, String> data) {
        Drawable iconDrawable = null;
        Object object_favorite = data.get("favorite");

        int favoriteCondition = 0;
        if (object_favorite != null) {
            try {
                favoriteCondition = Integer.parseInt(object_favorite.toString());
            } catch (Exception e){
                favoriteCondition = 0;
            }
        }

        Object object_srv_id = data.get("server_id");
        Object object_map_id = data.get("map_id");

        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        SparseArray<HashMap<String, String>> routePoints;

        // The point must match both its server id and its map id, so the same place on two routes
        // can show a different number on each.
        if (object_srv_id != null && object_map_id != null) {
            routePoints = routePointsTable.select(new String[] {"my_order"}, "server_id=? AND map_id=?", new String[] {object_srv_id.toString(), object_map_id.toString()});

            if (routePoints.size() > 0) {
                Log.d(TAG, "My order= " + routePoints.get(0).get("my_order"));

                int orderI = 0;

                try {
                    // my_order is zero-based, so a stored 0 shows "1"; a value that does not parse
                    // also shows "1".
                    orderI = Integer.parseInt(routePoints.get(0).get("my_order"));
                } catch (Exception e) {
                    orderI = 0;
                }

                orderI++;

                iconDrawable = createTextIcon(orderI + "", 26, 26);
            }
        }

        routePointsTable.closeDatabase();

        if (iconDrawable == null) {
            if (favoriteCondition == 1) {
                iconDrawable = loadDrawable(R.drawable.ic_map_point_favorite);
            } else {
                iconDrawable = loadDrawable(R.drawable.ic_map_point);
            }
        }
        return iconDrawable;
    }

    public Drawable getMarkerIcon(HashMap<String, String> data) {

        Drawable iconDrawable = null;

        // RouteMapActivity is tested first, so a context matching it never reaches the favourite
        // checks.
        if (context instanceof RouteMapActivity) {
            iconDrawable = getRouteOrderIcon(data);
        } else if (context instanceof FavoriteRouteMapActivity || context instanceof FavoriteMapActivity) {
            iconDrawable = getRouteIcon(data);
        } else {
            iconDrawable = getPointIcon(data);
        }

        return iconDrawable;
    }

    /**
     * Other name of getMarkerIcon, used by the raster map to give a marker its icon back.
     */
    public Drawable createMarkerDrawable(HashMap<String, String> data) {
        return getMarkerIcon(data);
    }

    /**
     * Converts whichever drawable getMarkerIcon picks; a pin that is a BitmapDrawable comes back
     * as its own resource bitmap.
     */
    public Bitmap getMarkerBitmap(HashMap<String, String> data) {
        return toBitmap(getMarkerIcon(data));
    }
}
