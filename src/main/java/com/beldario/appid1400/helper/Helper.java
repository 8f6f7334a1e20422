/*
 * Provides device and app utilities: converting dp to pixels from display metrics, classifying the
 * screen by its smallest width in dp, clearing view groups, starting activities or the store page,
 * copying files through channels, and logging to a file. Almost every method is static and takes a
 * Context; dipToPixel instead uses the Context given to the constructor. The logger lives in a
 * static field, so every caller shares the first one created.
 */
package com.beldario.appid1400.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.beldario.appid1400.start.MainStart;
import com.beldario.appid1400.start.StartActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class Helper {

	final String LOG_TAG = "Helper";
	static Logger log;

	Context context;

	public Helper(Context context) {
		this.context = context;
	}

	/**
	 * Scales by display density: 16 dp at density 2.0 gives 32 px.
	 */
	public float dipToPixel(float dip) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * Returns 10 above 720 dp, 7 above 600 dp, and 0 otherwise. Example: 1200×1920 px at density
	 * 2.0 is 600 dp on the smaller side, which is not above 600, so the result is 0.
	 */
	public int checkDeviceType(Activity activity) {

		// Compute screen size
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		float screenWidth  = dm.widthPixels;
		float screenHeight = dm.heightPixels;
		float density		 = dm.density;
		float screenWidth_dp  = screenWidth  / density;
		float screenHeight_dp = screenHeight / density;
		// Taking the smaller side makes the result the same in either orientation.
		float smallestWidth   = Math.min(screenWidth_dp, screenHeight_dp);

		// Android phones (small sw<600 dp)
		// Android tablets (large sw≥600 dp, xlarge sw≥720 dp)
		               
		if (smallestWidth > 720) {
		    // xlarge tablet
			return 10;
		} else if (smallestWidth > 600) {
			// large tablet
			return 7;
		} else {
			// phone
		}
		return 0;
	}
	
	public static float dipToPixels(Context context, float dipValue) {
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}
	
    public static void cleanView(ViewGroup view){
    	// Does nothing for a null or empty group. Any exception during removal is printed and
    	// swallowed.
    	if (view != null && view.getChildCount() > 0) {
			try {
				view.removeViews(0, view.getChildCount());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }
    
	public static void restartActivity(Context context){
		Intent intent= new Intent(context, StartActivity.class);
		context.startActivity(intent);
	}

	public static void restartApp(Context context){
		Intent intent= new Intent(context, MainStart.class);
		context.startActivity(intent);
	}

	/**
	 * The package counts as installed unless getPackageInfo throws NameNotFoundException.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}

	/**
	 * Opens the store page of the package: the market app when one is installed, otherwise the
	 * same page in the browser.
	 */
	public static void launchMarket(Context context, String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		// Starting an activity from a non-Activity context needs NEW_TASK. The same intent, flag
		// included, is reused for the web fallback.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If nothing handles the web address either, the second ActivityNotFoundException
			// reaches the caller.
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}
	
	public static void copyFile(File from, File to) throws IOException {
		if (!to.exists()){
			to.createNewFile();
		}
	    FileChannel src = null;
	    FileChannel dst = null;
	    try {
	        src = new FileInputStream(from).getChannel();
	        // Opening the output stream truncates existing content, so the copy replaces the file
	        // rather than appending to it.
	        dst = new FileOutputStream(to).getChannel();
	        dst.transferFrom(src, 0, src.size());
	    }
	    finally {
	        if (src != null) {
	            src.close();
	        }
	        if (dst != null) {
	            dst.close();
	        }
	    }
	}

	/**
	 * The context is cast to Activity, so passing any other kind of Context throws
	 * ClassCastException.
	 */
	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	
	/**
	 * The first call creates and caches the logger. Later calls return it whatever classname they
	 * pass, so everything logs under the first caller's name.
	 */
	public static Logger getMyLog(String classname){

		if (log != null) {
			return log;
		}

		log = Logger.getLogger(classname);

		try {
			// Writes mobotex/log.txt on external storage, limited to 1,000,000 bytes in one file.
			// Without the append flag the file is rewritten when the handler opens.
			FileHandler fh = new FileHandler(Environment.getExternalStorageDirectory() + "/mobotex/log.txt", 1000000, 1);
			fh.setFormatter(new SimpleFormatter());
			log.addHandler(fh);
		} catch (SecurityException e) {
			log.log(Level.SEVERE, "SecurityException", e);
		} catch (IOException e) {
			log.log(Level.SEVERE, "IOException", e);
		}
		return log;
	}
	
}
