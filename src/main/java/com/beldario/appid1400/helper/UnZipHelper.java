/*
 * Extracts a zip archive on a background AsyncTask into the folder that holds it, then deletes the
 * archive. It reports percent progress to optional views and, on the UI thread, has the map
 * activity recheck its offline map and refresh a visible vector list. unzipEntry writes one entry
 * at a time. resolveEntryFile keeps every target path inside the output folder, and createDir
 * makes missing folders.
 */
package com.beldario.appid1400.helper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.map_module.AbstractMapActivity;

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

import org.apache.commons.io.IOUtils;

public class UnZipHelper {
	static final String LOG_TAG = "UnZipHelper";
	static Logger log = Helper.getMyLog(AbstractMapActivity.class.getName());

	/**
	 * Called only after an exists() check. A false result from mkdirs becomes a RuntimeException,
	 * which the task's generic catch logs before stopping.
	 */
	private static void createDir(File dir) {
		if (!dir.mkdirs()) {
			throw new RuntimeException("Can not create dir " + dir);
		}
	}

	/**
	 * Compares canonical paths, so names containing ".." cannot land outside outputDir. Example:
	 * outputDir /data/maps with name ../x resolves to /data/x, which lacks the prefix /data/maps/,
	 * so it throws. The trailing separator keeps /data/maps2 from passing as inside /data/maps.
	 */
	private static File resolveEntryFile(String outputDir, String name) throws IOException {
		File file = new File(outputDir, name);
		String basePath = new File(outputDir == null ? "." : outputDir).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(basePrefix)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return file;
	}

	static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir) throws IOException {

		if (entry.isDirectory()) {
			File dir = resolveEntryFile(outputDir, entry.getName());
			if (!dir.exists()) {
				createDir(dir);
			}
			return;
		}

		// Parent folders are made on demand, because an archive need not list a directory entry
		// before the files inside it.
		File outputFile = resolveEntryFile(outputDir, entry.getName());
		if (!outputFile.getParentFile().exists()) {
			createDir(outputFile.getParentFile());
		}

		BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
		BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

		try {
			IOUtils.copy(inputStream, outputStream);
		} finally {
			outputStream.close();
			inputStream.close();
		}
	}

	/*
	 * Unzips the file in the background into its own folder and deletes it afterwards.
	 */
	public void unzipFile(final AbstractMapActivity activity, File zipFile,
			final ProgressBar progressBar, final TextView textProgress, final EasyTracker easyTracker) {

		AsyncTask<File, Integer, Void> task = new AsyncTask<File, Integer, Void>() {
			@Override
			protected Void doInBackground(File... params) {
				Log.d(LOG_TAG, "Start unzip");

				// The archive's own folder is the output dir. Any exception stops the loop and
				// returns early, so the archive is kept and later entries are skipped.
				// onPostExecute still runs.
				try (ZipFile zipfile = new ZipFile(params[0])) {
					log.info("zipFolder.size()= " + zipfile.size());
					int size = zipfile.size();
					Enumeration<? extends ZipEntry> entries = zipfile.entries();
					int unzippedEntries = 0;
					while (entries.hasMoreElements()) {
						unzipEntry(zipfile, entries.nextElement(), params[0].getParent());

						++unzippedEntries;
						// This is an integer percent: after 3 of 8 entries it is 300 / 8 = 37. An
						// empty archive never enters the loop, so size is never a zero divisor.
						publishProgress(unzippedEntries * 100 / size);
					}
				} catch (IOException ioException) {
					log.log(Level.SEVERE, "IOException", ioException);
					return null;
				} catch (Exception exception) {
					log.log(Level.SEVERE, "Exception", exception);
					return null;
				}

				params[0].delete();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				Log.d(LOG_TAG, "Finished unzip");

				easyTracker.send(MapBuilder.createEvent("map", "vector", "unzip through activity finished", null)
						.build());
				activity.checkOfflineMap();
				if (activity.vectorMapFragment != null && activity.vectorMapFragment.isVisible())
					activity.vectorMapFragment.refreshList();
			}

			@Override
			protected void onProgressUpdate(Integer... progress) {

				if (progressBar != null && textProgress != null) {
					progressBar.setProgress(progress[0]);
					textProgress.setText(progress[0] + "%");
				}
			}

		};

		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
		// this unzip run beside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, zipFile);
		} else {
			task.execute(zipFile);
		}

	}

}
