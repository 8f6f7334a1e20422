/*
 * Shows a dialog with a number picker (1 to 31) for how many user routes, one per day, should
 * exist. On OK it reads the current user routes from RouteTable, scoped by app id when the table
 * version is above 1. It then appends new "Day N" rows to reach the picked count, or asks for
 * confirmation before deleting surplus routes and their points. The picker listener writes
 * dayCount and the OK handler reads it. Every OK path ends by dismissing the dialog, closing the
 * table and asking a RouteActivity host to reload its routes.
 */
package com.beldario.appid1400.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.database.RouteTable;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;

import java.util.HashMap;

public class RouteDaysDialog {
	final String logTag = "ShowCreateRoutesDialog";
	Activity activity;
	/**
	 * Starts at 1 to match the picker's minimum, so pressing OK without moving the wheel asks for
	 * one day.
	 */
	int dayCount = 1;
	/**
	 * Columns read for each user route; id is what the deletion path uses to remove a route and
	 * its points.
	 */
	final String[] columns = new String[] {"name", "type", "id"};
	/**
	 * Read once in the constructor; it scopes selects and inserts whenever the route table version
	 * is above 1.
	 */
	String appId = "";
	public RouteDaysDialog(Activity activity){
		this.activity = activity;
		Settings settings = new Settings();
		appId = settings.getAppId(activity);
	}
	/**
	 * Only a RouteActivity host is refreshed; other activities get no reload after the dialog
	 * changes the table.
	 */
	final void notifyRoutesChanged(){
		if(this.activity instanceof RouteActivity){
			RouteActivity routeActivity = (RouteActivity)this.activity;
			routeActivity.reloadRoutes();
		}
	}
	public void showDialog(){
		final Dialog dialog = new Dialog(activity);
		dialog.setTitle(activity.getString(R.string.enter_number_routes));
		dialog.setContentView(R.layout.route_dialog);
		Button ok = (Button) dialog.findViewById(R.id.route_dialog_ok);
		Button cancel = (Button) dialog.findViewById(R.id.route_dialog_cancel);
		NumberPicker picker = (NumberPicker)dialog.findViewById(R.id.route_dialog_picker);
		// Allows 1 to 31 days; with wrapping off the wheel stops at both ends instead of jumping
		// from 31 back to 1.
		picker.setMaxValue(31);
		picker.setMinValue(1);
		picker.setWrapSelectorWheel(false);
		picker.setOnValueChangedListener(new OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				RouteDaysDialog.this.dayCount = newVal;
				
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			// Kept as a listener field rather than a local so the confirm handler below can
			// reassign it between deletions.
			SparseArray<HashMap<String, String>> routes;
			@Override
			public void onClick(View view) {
				if(RouteDaysDialog.this.activity instanceof SubActivity){
					((SubActivity)RouteDaysDialog.this.activity).easyTracker.send(
							MapBuilder.createEvent("route activity", "routes list", "picker ok press", null)
							.build()
							);
				}
				final RouteTable table = new RouteTable(RouteDaysDialog.this.activity);
				// Tables above version 1 get app_id written on insert, so their routes are
				// filtered by it; older tables are filtered by type alone.
				if(table.getVersion()>1){
					this.routes = table.select(RouteDaysDialog.this.columns, "type=? AND app_id=?",new String[] {"user", RouteDaysDialog.this.appId});
				}else{
					this.routes = table.select(RouteDaysDialog.this.columns, "type=?",new String[] {"user"});
				}
				// Only user routes count. With 2 existing and a pick of 5, remain is 3 and rows
				// named Day 3, Day 4 and Day 5 are appended. An equal count matches no branch and
				// only closes the dialog.
				if(this.routes.size()>0 && this.routes.size()<RouteDaysDialog.this.dayCount){
					int remain = RouteDaysDialog.this.dayCount - this.routes.size();
					for(int c = 0; c<remain; c++){
						ContentValues cv = new ContentValues();
						cv.put("name", "Day "+(this.routes.size()+c+1));
						cv.put("type", "user");
						if(table.getVersion()>1){
							cv.put("app_id", RouteDaysDialog.this.appId);
						}
						table.insert(cv);
					}
				}else if(this.routes.size()>0 && this.routes.size()>RouteDaysDialog.this.dayCount){
					AlertDialog.Builder alert = new AlertDialog.Builder(RouteDaysDialog.this.activity);
					alert.setMessage("The new number of days is less than the current one. Remove "+(this.routes.size() - RouteDaysDialog.this.dayCount) + " days?");
					alert.setPositiveButton(RouteDaysDialog.this.activity.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertDialog, int whichButton) {
							// Remove surplus days from the end of the list, together with their points
							int removeCount = routes.size() - dayCount;
							for(int i = 0; i<removeCount; i++){
								// Looks up the entry keyed size()-1. The fresh select at the end
								// of each pass shrinks the array, so the next pass takes the new
								// last entry. With 5 routes and a pick of 3, two passes remove the
								// entries keyed 4 and then 3.
								String id = routes.get(routes.size()-1).get("id");
								Log.d(RouteDaysDialog.this.logTag, "Route id= "+id);
								table.delete("id=?", new String[] {id});
								// Each removed route also loses its rows in the points table,
								// matched by map_id.
								RoutePointsTable pointsTable = new RoutePointsTable(RouteDaysDialog.this.activity);
								pointsTable.delete("map_id=?", new String[] {id});
								pointsTable.closeDatabase();
								if(table.getVersion()>1){
									routes = table.select(RouteDaysDialog.this.columns, "type=? AND app_id=?",new String[] {"user", RouteDaysDialog.this.appId});
								}else{
									routes = table.select(RouteDaysDialog.this.columns, "type=?",new String[] {"user"});
								}
							}
							dialog.dismiss();
							table.closeDatabase();
							notifyRoutesChanged();
						}
					  });

					alert.setNegativeButton(RouteDaysDialog.this.activity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface alertDialog, int whichButton) {
						   dialog.dismiss();
						   table.closeDatabase();
						   notifyRoutesChanged();
					   }
					});
					alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
					   public void onCancel(DialogInterface alertDialog) {
						   dialog.dismiss();
						   table.closeDatabase();
						   notifyRoutesChanged();
					   }
					});
					alert.show();
					// Returns before the shared cleanup below because the table must stay open
					// until one of the alert handlers runs. Each handler dismisses the dialog,
					// closes the table and reloads.
					return;
				}else if(this.routes.size()==0){
					// With no user routes yet, the whole run Day 1 to Day N is created.
					for(int c = 0; c<RouteDaysDialog.this.dayCount; c++){
						ContentValues cv = new ContentValues();
						cv.put("name", "Day "+(c+1));
						cv.put("type", "user");
						if(table.getVersion()>1){
							cv.put("app_id", RouteDaysDialog.this.appId);
						}
						table.insert(cv);
					}
				}
				dialog.dismiss();
				table.closeDatabase();
				notifyRoutesChanged();
			}
		});
		// Cancel only dismisses, since the route table is opened only inside the OK handler.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
