/*
 * Extracts a map archive from <external storage>/mobotex/<mapFileName>.zip into that same mobotex
 * folder, then deletes the archive and records an analytics event. onStartCommand does all the
 * work on the thread that calls it. It passes each entry to extractEntry, which resolves the entry
 * path against the root through resolveEntry and creates folders as needed. Any exception ends the
 * command early and leaves the archive in place, and every path returns START_NOT_STICKY.
 */
package com.beldario.appid1400.map_module;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.beldario.appid1400.helper.Helper;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipService extends Service {
	String mapFileName = "";
	EasyTracker analytics;
	Logger logger = Helper.getMyLog(UnZipService.class.getName());
	final String tag ="UnZipService"; 
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(tag,"Start Service");
		analytics = EasyTracker.getInstance(this);
		// The extra names the archive without its ".zip" suffix, e.g. "city" opens
		// mobotex/city.zip.
		mapFileName = intent.getStringExtra("mapFileName");
		File file = new File(Environment.getExternalStorageDirectory()
							+ "/mobotex/" + mapFileName + ".zip");

		Log.d(tag,"Start unzip");
		try {
			ZipFile zipFile = new ZipFile(file);
			int fileSize = zipFile.size();
			int percentExtracted = 0;
			try {
				for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();) {
					ZipEntry entry = entries.nextElement();
					// file.getParent() is the mobotex folder, so entries unpack beside the
					// archive.
					extractEntry(zipFile, entry, file.getParent());
					percentExtracted += 100/fileSize;				
				}
			} finally {
				zipFile.close();
			}
		} catch(IOException ioe) {
            logger.log(Level.SEVERE, "IOException", ioe);
            return Service.START_NOT_STICKY;
		}catch(Exception e) {
            logger.log(Level.SEVERE, "Exception", e);
            return Service.START_NOT_STICKY;
		}
		// Reached only after every entry is extracted; the archive is then removed and the service
		// stopped for this startId.
		file.delete();
        Log.d(tag,"Unzip finished");
		analytics.send(MapBuilder.createEvent("map", "vector", "unzip through service finished", null).build());
		stopSelf(startId);
		return Service.START_NOT_STICKY;
	}

	/**
	 * mkdirs returns false when it creates nothing, and that becomes a RuntimeException, which the
	 * generic catch in onStartCommand receives. Callers check exists first, so an existing folder
	 * is not reported as a failure.
	 */
	private static void makeDirectory(File dir) {
		  if(!dir.mkdirs()) {
		     throw new RuntimeException("Can not create dir " + dir);
		  }
	}

	/**
	 * Canonical paths resolve "..", so under root /sdcard/mobotex an entry named "../x" becomes
	 * /sdcard/x and is rejected. Appending the separator stops a sibling such as /sdcard/mobotex2
	 * from passing the prefix test, while the root itself is allowed.
	 */
	private static File resolveEntry(String rootPath, ZipEntry entry) throws IOException {
		  File root = new File(rootPath).getCanonicalFile();
		  File target = new File(root, entry.getName()).getCanonicalFile();
		  if(!target.equals(root) && !target.getPath().startsWith(root.getPath() + File.separator)) {
		     throw new IOException("Entry is outside of the target dir: " + entry.getName());
		  }
		  return target;
	}

	/**
	 * Directory entries only create their folder. File entries first create a missing parent
	 * folder, then copy the entry's bytes, and both streams are closed in finally even when the
	 * copy throws.
	 */
	private static void extractEntry(ZipFile zipFile, ZipEntry entry, String rootPath) throws IOException {
		  if(entry.isDirectory()) {
		     File newDir = resolveEntry(rootPath, entry);
		     if(!newDir.exists()) {
		         makeDirectory(newDir);
		     }
		  } else {
		     File targetFile = resolveEntry(rootPath, entry);
		     if(!targetFile.getParentFile().exists()) {
		         makeDirectory(targetFile.getParentFile());
		     }
		     BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));
		     BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
		     try {
		         IOUtils.copy(bis, bos);
		     } finally {
		    	 bos.close();
		    	 bis.close();
		     }
		  }
	}

}
