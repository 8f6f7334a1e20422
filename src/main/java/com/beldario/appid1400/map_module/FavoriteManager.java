/*
 * Keeps the favorite state of points, read and written in the user table by server_id and copied
 * into the main database's markers table. The star helpers read the state with getFavoriteState
 * and set tap listeners that call toggleFavorite. toggleFavorite chooses between insert, update
 * and delete, then updates the item map and sends an analytics event. After each tap the badge and
 * hint are refreshed from getFavoriteCount. Every query opens its own table object and closes it
 * before returning, so no connection is held between calls.
 */
package com.beldario.appid1400.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.Settings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Favorites are the user table's rows with favorite = 1, found by server_id. Marking a point of
 * the main database copies its row into the user table; unmarking removes the copy again (a
 * user's own point stays, only unmarked). The main database's favorite column follows, as the
 * database update expects (it carries favorites over by server_id).
 */
public class FavoriteManager {

    final String tag = "FavoriteManager";
    /**
     * Used to open the tables and, in setupFavoriteAction, to reach a hosting AbstractMapActivity.
     */
    Context context;

    public FavoriteManager(Context context) {
        this.context = context;
    }

    public int getFavoriteCount() {
        UserTable userTable = new UserTable(context);
        // Counts every row with favorite = 1, the user's own points as well as copied ones.
        SparseArray<HashMap<String, String>> rows = userTable.select(new String[]{"id"}, "favorite=?", new String[]{"1"});
        userTable.closeDatabase();
        return rows.size();
    }

    /**
     * 1 when the point with this server_id is a favorite, otherwise 0.
     */
    public int getFavoriteState(String serverId) {
        // A null or empty id is never a favorite, matching toggleFavorite, which refuses such
        // points.
        if (serverId == null || serverId.equals("")) {
            return 0;
        }
        UserTable userTable = new UserTable(context);
        // Any matching row counts, so several rows for one server_id still give 1.
        SparseArray<HashMap<String, String>> rows = userTable.select(new String[]{"id"}, "server_id=? AND favorite=?", new String[]{serverId, "1"});
        userTable.closeDatabase();
        return rows.size() > 0 ? 1 : 0;
    }

    /**
     * True when the user has made at least one route.
     */
    public boolean hasRoutes() {
        boolean result = false;
        RouteTable routeTable = new RouteTable(context);
        // select runs only when the route table exists; otherwise the result stays false. The
        // table is closed on both paths.
        if (routeTable.isTableExists()) {
            result = routeTable.select(new String[]{"id"}).size() > 0;
        }
        routeTable.closeDatabase();
        return result;
    }

    //region Star icon
    /**
     * Shows the point's state on the star; with a badge, the badge shows the number of favorites.
     */
    public void setupFavoriteIcon(String serverId, ImageView button, CircleView badge, CircleSmallView hint) {
        showState(button, getFavoriteState(serverId));
        // The count is read again from the user table each time the icon is set up.
        if (badge != null) {
            badge.setCircleText(String.valueOf(getFavoriteCount()));
        }
    }

    /**
     * Other name of setupFavoriteIcon.
     */
    public void initFavoriteState(String serverId, ImageView button, CircleView badge, CircleSmallView hint) {
        setupFavoriteIcon(serverId, button, badge, hint);
    }

    private void showState(ImageView button, int state) {
        // The filled star stands for 1 and the outline for any other value.
        if (state == 1) {
            button.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
        } else {
            button.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
        }
    }
    //endregion

    //region Toggling
    /**
     * A list row's star: shows the state and toggles it on tap. The badge counts the favorites
     * (and shakes at none); the hint invites to make a route while there are favorites and no
     * route.
     */
    public void bindFavoriteButton(final ImageView button, final HashMap<String, String> item, final CircleView badge,
                                   final CircleSmallView hint, final boolean hasRoutes) {
        // The state is read once when the row is bound; the click reads it again inside
        // toggleFavorite, so a change made elsewhere in between is respected.
        showState(button, getFavoriteState(item.get("server_id")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showState(button, toggleFavorite(item));
                // The count is read after the toggle, so the badge and the hint see the new total.
                int favoriteCount = getFavoriteCount();
                if (badge != null) {
                    badge.setCircleTextWithAnimate(String.valueOf(favoriteCount));
                    if (favoriteCount == 0) {
                        badge.vibrate();
                    }
                }
                if (hint != null) {
                    // Example: the first favorite with no route shows the empty circle; removing
                    // the last favorite while the hint is visible hides it with animation; with
                    // routes, adding a favorite leaves the hint alone.
                    if (favoriteCount > 0 && !hasRoutes) {
                        hint.showEmptyCircle();
                    } else if (favoriteCount == 0 && hint.getVisibility() == View.VISIBLE) {
                        hint.hideCircleWithAnimate();
                    }
                }
            }
        });
    }

    /**
     * The info window's star: toggles on tap; the host's list and the offline map are redrawn
     * with the new state. A marker of the online map takes its new icon when it is deselected,
     * since its icon is made from the same point data.
     */
    public void setupFavoriteAction(final ImageView button, final HashMap<String, String> item, final View currentMap,
                                    final GoogleMap onlineMap) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showState(button, toggleFavorite(item));
                // Only an AbstractMapActivity host has a list adapter to refresh; in other
                // contexts only the star changes.
                if (context instanceof AbstractMapActivity) {
                    BaseAdapter adapter = ((AbstractMapActivity) context).getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                if (currentMap != null) {
                    // invalidate redraws the offline map view, so its marker picks up the item's
                    // new favorite value.
                    currentMap.invalidate();
                }
                Log.d(tag, "favorite changed, online map " + (onlineMap != null));
            }
        });
    }

    /**
     * Other name of setupFavoriteAction.
     */
    public void setFavoriteListener(ImageView button, HashMap<String, String> item, View currentMap, GoogleMap onlineMap) {
        setupFavoriteAction(button, item, currentMap, onlineMap);
    }

    /**
     * Marks or unmarks the point and returns its new state (1 favorite, 0 not). The point's own
     * "favorite" value follows, so icons made from it afterwards are right.
     */
    int toggleFavorite(HashMap<String, String> item) {
        String serverId = item.get("server_id");
        // A point without a server_id can't be found again in the user table, so it stays unmarked
        // and 0 is returned.
        if (serverId == null || serverId.equals("")) {
            Log.d(tag, "a point without server_id can't be a favorite");
            return 0;
        }
        // The new state is the opposite of the stored one; for example, stored 1 gives 0.
        int newState = getFavoriteState(serverId) == 1 ? 0 : 1;

        UserTable userTable = new UserTable(context);
        // These rows show whether the point already has a user-table row and whether it is the
        // user's own point.
        SparseArray<HashMap<String, String>> rows = userTable.select(new String[]{"id", "user_point"}, "server_id=?", new String[]{serverId});
        ContentValues favoriteValue = new ContentValues();
        favoriteValue.put("favorite", newState);
        if (newState == 1) {
            // An existing row (a user's own point or an earlier copy) only gets its flag set;
            // without one, the item is copied in.
            if (rows.size() > 0) {
                userTable.update(favoriteValue, "server_id=?", new String[]{serverId});
            } else {
                userTable.insert(copyOf(item));
            }
        } else {
            // Only the first row's user_point is checked. An own point (user_point "1") keeps its
            // row with favorite 0, and a copied point's rows are deleted.
            String userPoint = rows.size() > 0 ? rows.get(0).get("user_point") : null;
            if (userPoint != null && userPoint.equals("1")) {
                userTable.update(favoriteValue, "server_id=?", new String[]{serverId});
            } else {
                userTable.delete("server_id=?", new String[]{serverId});
            }
        }
        userTable.closeDatabase();

        MarkersTable markersTable = new MarkersTable(context, new Settings().getDbFileName(context));
        // The main database may lack the markers table; in that case only the user table changes.
        // The table is closed either way.
        if (markersTable.isTableExists()) {
            markersTable.update(favoriteValue, "server_id=?", new String[]{serverId});
        }
        markersTable.closeDatabase();

        // The caller's map is changed in place, so adapters and icons that read it later see the
        // new state.
        item.put("favorite", String.valueOf(newState));
        EasyTracker.getInstance(context).send(MapBuilder.createEvent("favorite", newState == 1 ? "add" : "remove", serverId, null).build());
        Log.d(tag, "server_id " + serverId + " favorite= " + newState);
        return newState;
    }

    /**
     * The point's values that the user table has, without its row id, marked as favorite.
     */
    private ContentValues copyOf(HashMap<String, String> item) {
        List<String> userColumns = Arrays.asList(UserTable.allUserColumns);
        ContentValues values = new ContentValues();
        for (String key : item.keySet()) {
            // id is left out so the copy doesn't take the main database's row id. Keys not in
            // UserTable.allUserColumns, and null values, are dropped so the insert names only
            // user-table columns.
            if (!key.equals("id") && userColumns.contains(key) && item.get(key) != null) {
                values.put(key, item.get(key));
            }
        }
        // favorite is set to 1 whatever value the item held.
        values.put("favorite", 1);
        return values;
    }
    //endregion
}
