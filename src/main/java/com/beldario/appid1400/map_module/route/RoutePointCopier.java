/*
 * Copies one point, found by its server_id, into a route as the route's new last stop. copyToRoute
 * first reads the sqlite version from the version table of the database file that Settings names,
 * and does nothing unless that version exceeds 1. It then looks the point up among map markers
 * and, failing that, among user points when that table's version is at least 1. The row it finds
 * is inserted into route_points with map_id and route_id set to the target route and my_order
 * taken from nextOrder.
 */
package com.beldario.appid1400.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.database.VersionTable;
import com.beldario.appid1400.helper.Settings;

import java.util.HashMap;
import java.util.Map;

public class RoutePointCopier {
  Context context;
  final String logTag = "RoutePointSaveHelper";
  
  public RoutePointCopier(Context c){
    this.context = c;
  }
  
  /**
   * Returns 0 for a route with no points, otherwise the highest stored my_order plus one, so
   * orders 0, 1 and 4 give 5; unreadable values count as 0.
   */
  private int nextOrder(String route_map_id){
    int nextOrder = 0;
    
    RoutePointsTable rpt = new RoutePointsTable(context);
    SparseArray<HashMap<String, String>> orders = rpt.select(new String[]{ "my_order" }, "map_id=?", new String[]{ route_map_id });
    rpt.closeDatabase();
    
    int highestOrder = 0;
    if (orders.size() == 0){
      // there are no route point yet
    } else {
      for (int i=0;i < orders.size();i++){
        HashMap<String, String> row = orders.get(i);

        int current = 0;
        try {
          current = Integer.parseInt(row.get("my_order"));
        } catch (Exception e){}
        
        if (current > highestOrder){
          highestOrder = current;
        }
      }
      
      nextOrder = highestOrder + 1;
    }
    
    return nextOrder;
  }

  public void copyToRoute(String search_server_id, String route_map_id){
    Log.d(logTag, "search_server_id= " + search_server_id);
    
    String dbName = (new Settings()).getDbFileName(context);
    VersionTable vt = new VersionTable(context, dbName);
    
    int versionSQLite = 0;
    if (vt.isTableExists()){
      SparseArray<HashMap<String, String>> versions = vt.select(new String[] { "sqlite" });
      // With no version table or no version rows, versionSQLite stays 0 and nothing is copied.
      if (versions != null && versions.size() != 0){
        HashMap<String, String> db = versions.get(0);
        versionSQLite = Integer.valueOf(db.get("sqlite"));
      }
    }
    vt.closeDatabase();    
    
    
    if (versionSQLite > 1) {
      String[] cols = new String[] { "latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "map_id", "author", "gallery_author",
          "gallery", "user_point", "address", "description", "tel_ext", "website", "email", "opening_hours", "descriptionAuthor", "descriptionUrl",
          "ratingPlus", "ratingMinus" };
      
      // Get the contact from the marker data
      MarkersTable mt = new MarkersTable(context, dbName);
      SparseArray<HashMap<String, String>> markers = mt.select(cols, "server_id=?", new String[] { search_server_id });
      mt.closeDatabase();
      
      // Copy the contact to a content values
      if (markers != null && markers.size() > 0) {
        
        // We have the contact
        // The row's HashMap becomes ContentValues with the same keys.
        ContentValues contact = new ContentValues();
        // Only the first match is used when several markers share the server_id.
        for (Map.Entry<String, String> column : markers.get(0).entrySet())
          contact.put(column.getKey(), column.getValue());
        // The map_id read from the marker is overwritten with the target route, and route_id is
        // set to the same value.
        contact.put("map_id", route_map_id);
        contact.put("route_id", contact.getAsString("map_id"));
        
        int nextOrder = nextOrder(route_map_id);
        contact.put("my_order", nextOrder);

        // Save it in the routepoints table
        RoutePointsTable rpt = new RoutePointsTable(context);
        rpt.insert(contact);
        rpt.closeDatabase();
        
      } else {
        // User points are searched only when no marker matched.
        UserTable ut = new UserTable(context);
        
        if (ut.getVersion() >= 1) {
          SparseArray<HashMap<String, String>> result = ut.select(UserTable.allUserColumns, "server_id=?", new String[] { search_server_id });
      
          if (result != null && result.size() > 0){
            // Every column but the user point's id: route_points gives the point its own.
            ContentValues contact = new ContentValues();
            for (Map.Entry<String, String> column : result.get(0).entrySet())
              contact.put(column.getKey(), column.getValue());
            contact.remove("id");
            contact.put("map_id", route_map_id);
            contact.put("route_id", contact.getAsString("map_id"));
            
            int nextOrder = nextOrder(route_map_id);
            contact.put("my_order", nextOrder);
      
            // Save it in the routepoints table
            RoutePointsTable rpt = new RoutePointsTable(context);
            rpt.insert(contact);
            rpt.closeDatabase();
          }
        }
      }
    }
  }
  
}
