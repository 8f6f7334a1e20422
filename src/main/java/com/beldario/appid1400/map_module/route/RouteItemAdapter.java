/*
 * Lists routes and shows, for each one, the number of its stored points, their summed distance in
 * kilometres, and rough driving and walking times. getView queries the route points table per row
 * with map_id equal to the route's id and totals the distances. It passes the formatted total to
 * updateTimes, which writes into the time views getView has just looked up for that same row.
 */
package com.beldario.appid1400.map_module.route;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteItemAdapter extends BaseAdapter {
  Context context;
  SparseArray<HashMap<String, String>> routes;
  
  TextView nameView;
  TextView distanceView;
  TextView footTimeView;
  TextView carTimeView;
  TextView pointsCounterView;
  
  public RouteItemAdapter(Context c, SparseArray<HashMap<String, String>> routes){
    this.context = c;
    this.routes = routes;
  }

  /**
   * Turns a kilometre string into h:mm at 40 km/h by car and 5 km/h on foot, so 12.5 gives 0:18
   * and 2:30; zero or unparseable input shows -:--. Commas are replaced because the caller's
   * DecimalFormat may use a locale comma as separator.
   */
  private void updateTimes(String distance){
    String min = "-:--";
    String foot = "-:--";
    
    double distanceDouble = 0;

    try{
      distanceDouble = Double.parseDouble(distance.replace(",", "."));
    } catch (Exception e){}
    
    if (distanceDouble != 0){
      
      double avaregeCarSpeed = 40; // km/h
      double avaregeFootSpeed = 5; // km/h
      double totalTime = (distanceDouble / avaregeCarSpeed) * 60; // minuts
      double totalTimeFoot = (distanceDouble / avaregeFootSpeed) * 60; // minuts

      // The cast applies to totalTime before the division, so both parts use whole minutes and
      // fractions of a minute are dropped.
      int hours = (int) totalTime / 60;
      int minutes = (int) totalTime % 60; // calculate the remaining mins

      int hours_foot = (int) totalTimeFoot / 60;
      int minutes_foot = (int) totalTimeFoot % 60; // calculate the remaining mins

      min = String.format("%d:%02d", hours, minutes);
      foot = String.format("%d:%02d", hours_foot, minutes_foot);
    }
    
    if (carTimeView != null){
      carTimeView.setText(min);
    }
    
    if (footTimeView != null){
      footTimeView.setText(foot);
    }
  }
  

  @Override
  public int getCount() {
    return routes.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (convertView == null){
      convertView = vi.inflate(R.layout.route_item, parent, false);
    }

    HashMap<String, String> route = routes.get(position);
    if (route != null){
      this.nameView = (TextView) convertView.findViewById(R.id.route_item_name);
      nameView.setText(route.get("name"));
      
      // These fields must be set before updateTimes runs, because it writes into them rather than
      // taking the views as arguments.
      carTimeView = (TextView) convertView.findViewById(R.id.route_item_car_time);
      footTimeView = (TextView) convertView.findViewById(R.id.route_item_foot_time);
      
      RoutePointsTable rpt = new RoutePointsTable(context);
      // When the table does not exist, the counter, distance and time views keep whatever text
      // they already had.
      if (rpt.isTableExists()){
        SparseArray<HashMap<String, String>> markers = rpt.select(new String[]{"id", "distance"}, "map_id=?", new String[]{ route.get("id") });
        rpt.closeDatabase();
        
        pointsCounterView = (TextView) convertView.findViewById(R.id.route_item_points_counter);
        
        if (markers != null){
          this.pointsCounterView = (TextView) convertView.findViewById(R.id.route_item_points_counter);
          pointsCounterView.setText(markers.size() + "");
          
          // Distances are summed as metres and divided by 1000 for display; the total keeps
          // whatever was added before the first unreadable value.
          Double distance = 0.0;
          for (int i=0;i < markers.size(); i++){
            HashMap<String, String> markerData = markers.get(i);
            try{
              distance = Double.parseDouble(markerData.get("distance")) +  distance;
            } catch (Exception e){
              // stop summing at the first unreadable distance
              break;
            }
          }
          
          this.distanceView = (TextView) convertView.findViewById(R.id.route_item_distance);
          
          DecimalFormat df = new DecimalFormat("#.##");
          String distString = df.format(distance / 1000);
          updateTimes(distString);
          this.distanceView.setText(distString + " km");
          
          
        } else {
          pointsCounterView.setText("0");
        } 
      } else {
        rpt.closeDatabase();
      }
      
    }

    return convertView;
  }

}
