/*
 * Turns a Button into an offline map download control whose click action follows the mode last
 * passed to setActionType. In delete mode it asks for confirmation and removes the map file tree,
 * startDownload begins a download, and cancel stops the running one. setDownloadAction binds the
 * owner to act on: a RasterMapFragment or SettingsActivity helper, or else an AbstractMapActivity,
 * chosen on each click. After a delete or cancel, the same owner is asked to refresh its download
 * state. vectorDownload picks the vector or raster variant on the settings path only.
 * setActionType must run before the first click, because onClick reads type.
 */
package com.beldario.appid1400.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.StateSet;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.map_module.AbstractMapActivity;
import com.beldario.appid1400.map_module.RasterMapFragment;
import com.beldario.appid1400.preferences.SettingsActivity;

import java.io.File;

public class DownloadButton extends Button {
	final String logTag = "DownloadButton";
	String type;

	public DownloadButton(Context context) {
		super(context);
	}
	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setDownloadAction(final Activity activity, final Object helperActivity, final File file, final EasyTracker easyTracker, final boolean vectorDownload){
		this.setOnClickListener(new OnClickListener() {
			RasterMapFragment mapFragment;
			AbstractMapActivity mapActivity;
			SettingsActivity settingsActivity;
			@Override
			public void onClick(View arg0) {
				// helperActivity is checked before activity, so a fragment or settings helper wins
				// over a map activity host. If none match, delete still shows its dialog and
				// removes the files, but no owner is started, stopped or refreshed.
				if(helperActivity instanceof RasterMapFragment){
					mapFragment=(RasterMapFragment)helperActivity;
				}else if(helperActivity instanceof SettingsActivity){
					settingsActivity=(SettingsActivity)helperActivity;
				}else if(activity instanceof AbstractMapActivity){
					mapActivity=(AbstractMapActivity)activity;
				}
				if(DownloadButton.this.type.equals("delete")){
					AlertDialog.Builder alert=new AlertDialog.Builder(activity);
					// Hidden inside the alert's view until OK is pressed.
					final ProgressBar bar=new ProgressBar(activity);
					bar.setVisibility(View.GONE);
					alert.setMessage(activity.getString(R.string.map_delete_offline_map));
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							bar.setVisibility(View.VISIBLE);
							// The delete runs before the owner refresh, so the refresh sees the
							// files already gone.
							deleteRecursively(file);
							if(mapFragment!=null){
								mapFragment.updateDownloadState();
							}else if(settingsActivity!=null){
								if(vectorDownload){
									settingsActivity.updateVectorButton();
								}else{
									settingsActivity.updateRasterButton();
								}
							}else if(mapActivity!=null){
								mapActivity.checkOfflineMap();
							}
						}
					});
					alert.setView(bar);
					alert.setNegativeButton(activity.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					   // Canceled.
					  }
					});
					alert.show();
				}else if(DownloadButton.this.type.equals("startDownload")){
					if(mapFragment!=null){
						// Only the fragment path sends an analytics event when a download starts.
						easyTracker.send(
								MapBuilder.createEvent("map", "raster", "start download", null).build()
								);
						mapFragment.startDownload();
					}else if(settingsActivity!=null){
						if(vectorDownload){
							settingsActivity.startVectorDownload();
						}else{
							settingsActivity.startRasterDownload();
						}
					}else if(mapActivity!=null){
						mapActivity.startOfflineDownload();
					}
				}else if(DownloadButton.this.type.equals("cancel")){
					// The settings path stops the vector or the raster download. The fragment always
					// stops the raster one.
					if(mapFragment!=null){
						mapFragment.downloadHelper.stopDownload(DownloadHelper.RASTER_MAP);
					}else if(settingsActivity!=null){
						if(vectorDownload){
							settingsActivity.downloadHelper.stopDownload(DownloadHelper.VECTOR_MAP);
						}else{
							settingsActivity.downloadHelper.stopDownload(DownloadHelper.RASTER_MAP);
						}
					}else if(mapActivity!=null){
						mapActivity.stopDownload();
					}
					// The refresh runs after the stop, so the owner reads the state left by the
					// stop.
					if(mapFragment!=null){
						mapFragment.updateDownloadState();
					}else if(settingsActivity!=null){
						if(vectorDownload){
							settingsActivity.updateVectorButton();
						}else{
							settingsActivity.updateRasterButton();
						}
					}else if(mapActivity!=null){
						mapActivity.checkOfflineMap();
					}
				}
			}
		});
	}

	/**
	 * Works depth first, removing children before their directory, since File.delete fails on a
	 * directory that still has entries. A plain file goes straight to delete.
	 */
	void deleteRecursively(File file) {
	    if (file.isDirectory())
	      for (File child : file.listFiles())
	        deleteRecursively(child);
	    file.delete();
	  }
	/**
	 * Sets both the mode and the label. dStatus shows only in the cancel label: 42 gives the
	 * cancel text followed by " (42%)". Any value other than startDownload or cancel gets the
	 * delete label, while onClick acts only on the exact strings delete, startDownload and cancel.
	 */
	public void setActionType(String type, int dStatus){
		this.type=type;
		Log.d(logTag, "setType= "+this.type);
		if(this.type.equals("startDownload")){
			this.setText(this.getResources().getString(R.string.default_download));
		}else if(this.type.equals("cancel")){
			this.setText(this.getResources().getString(R.string.default_cancel)+" ("+dStatus+"%)");
		}else{
			this.setText(this.getResources().getString(R.string.default_delete));
		}
	}
	public void setBackGround(int color){
	    final ColorDrawable defaultColor = new ColorDrawable (color);
	    final ColorDrawable pressedColor = new ColorDrawable (this.getResources().getColor(R.color.LightBlue));
	    final StateListDrawable backgroundDrawable = new StateListDrawable ();

	    // The pressed state is added before WILD_CARD because a StateListDrawable uses the first
	    // entry that matches, and WILD_CARD matches every state.
	    backgroundDrawable.addState (new int[]{android.R.attr.state_pressed}, pressedColor);
	    backgroundDrawable.addState (StateSet.WILD_CARD, defaultColor);


	    // setBackground exists from API 16; older devices get the deprecated setBackgroundDrawable
	    // with the same drawable.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	    this.setBackground(backgroundDrawable);
	    else
	    this.setBackgroundDrawable(backgroundDrawable);
	}
}
