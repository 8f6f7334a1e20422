/*
 * Installs a fresh main SQLite database and then restores user state on top of it. As an
 * IntentService, onHandleIntent runs on a worker thread. It first tries to copy a downloaded
 * main.sqlite from the external "mobotex" folder into the app's database directory. If that file
 * is missing or unreadable and the main menu table is absent, it copies a language-specific
 * main.sqlite from assets. Afterwards it deletes downloaded .sqlite files, stores the new hash,
 * carries favorites from the user table into the new markers table, sets the map type preference
 * to 2, and opens NotificationSettingsActivity. Each stage reports an analytics event through the
 * shared tracker.
 */
package com.beldario.appid1400.start;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.database.MarkersTable;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;

public class CopyDatabaseService extends IntentService {

	public CopyDatabaseService() {
		super("CopyDatabaseService");
	}

	final String logTag = "CopyDatabaseService";

	/**
	 * newHash, dbFileName and mainDbFileName are set in onHandleIntent before the other methods
	 * read them.
	 */
	String newHash = "";
	String dbFileName = "";
	String mainDbFileName = "";

	/**
	 * Copies in 1024-byte chunks and returns true only if every read, write and close succeeded.
	 * Any IOException yields false.
	 */
	private boolean copyFile(File from, File to) {

		boolean result = false;

		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
			result = true;
		} catch (IOException e) {
		}

		return result;
	}

	private void openNotificationSettings() {

		// A service has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required. From Honeycomb
		// on, FLAG_ACTIVITY_CLEAR_TASK also drops any activities already in that task, so the
		// settings screen becomes the only one.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			startActivity(new Intent(CopyDatabaseService.this,
					NotificationSettingsActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK));
		} else {
			startActivity(new Intent(CopyDatabaseService.this,
					NotificationSettingsActivity.class).setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK));
		}

	}

	EasyTracker tracker;

	/**
	 * Both tracker and dbFileName must already be set by onHandleIntent, because the output path
	 * and the events depend on them.
	 */
	public void copyDatabaseFromAssets() {

		try {

			// The database directory is found through the path of user_db.sqlite, so the new file
			// lands beside it.
			File currentDb = getDatabasePath("user_db.sqlite");

			final String dbPathFile = currentDb.getParent();

			final String language = Locale.getDefault().getLanguage();

			// Only these nine languages have their own asset folder. For example, "de" reads
			// "de/main.sqlite", while "uk" or "en" falls back to "en/main.sqlite".
			final String mainSqliteFilePrefix = (!language.equals("ru")
					&& !language.equals("de") && !language.equals("fr")
					&& !language.equals("es") && !language.equals("pt")
					&& !language.equals("it") && !language.equals("ja")
					&& !language.equals("zh") && !language.equals("ko")) ? "en/"
					: Locale.getDefault().getLanguage() + "/";

			final InputStream assetDb = this.getAssets().open(
					mainSqliteFilePrefix + "main.sqlite");

			final String outputFileName = dbPathFile + "/" + dbFileName;

			tracker.send(MapBuilder.createEvent("start", "db updater",
					"copy database to " + outputFileName, null).build());

			Log.d(logTag, "outputFileName= " + outputFileName);

			OutputStream outputDb = new FileOutputStream(outputFileName);

			byte[] buffer = new byte[1024];
			int length;

			while ((length = assetDb.read(buffer)) > 0) {
				outputDb.write(buffer, 0, length);
			}

			outputDb.flush();
			outputDb.close();
			assetDb.close();

		} catch (IOException e) {
			// A failed asset copy is only reported; the caller detects the outcome by checking the
			// table again.
			tracker.send(MapBuilder.createEvent("start", "db updater",
					"copy database IOException", null).build());
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	protected void onHandleIntent(Intent startIntent) {

		Log.d(logTag, "onStartCommand");

		// Without an intent, the hash from an earlier run (initially empty) is kept.
		if (startIntent != null)
			newHash = startIntent.getStringExtra("newHash");

		tracker = EasyTracker.getInstance(CopyDatabaseService.this);

		MyPreferencesManager pref = new MyPreferencesManager(
				CopyDatabaseService.this);

		tracker.send(MapBuilder.createEvent("start", "db updater", "service is started",
				null).build());

		dbFileName = new Settings().getDbFileNameIfDbNotExisting(this);
		// Both fields get the same name from the same Settings call.
		mainDbFileName = new Settings().getDbFileNameIfDbNotExisting(this);

		File fromFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/mobotex/main.sqlite");

		// закрываем БД
		new UserTable(CopyDatabaseService.this).closeDatabase();

		File currentDb = getDatabasePath("user_db.sqlite");

		final String dbPathFile = currentDb.getParent();

		File toFile = new File(dbPathFile + "/" + dbFileName);

		// если существует проверяемый sqlite файл
		if (fromFile.exists() && fromFile.canRead()) {

			// The copy overwrites toFile whole; the user database was closed just before.
			if (copyFile(fromFile, toFile)) {
				// Копирование выполнено
				tracker.send(MapBuilder.createEvent("start", "db updater",
						"service copy complete", null).build());
				Log.d(logTag, "Копирование выполнено");
			} else {
				// Ошибка копирования
				Log.d(logTag, "Ошибка копирования");
				tracker.send(MapBuilder.createEvent("start", "db updater",
						"service copy file error", null).build());
			}

		} else {

			Log.d(logTag, "Копирование скаченной БД невозможно");

			tracker.send(MapBuilder.createEvent("start", "db updater",
					"service copy impossible", null).build());

			if (!fromFile.exists()) {
				tracker.send(MapBuilder.createEvent("start", "db updater",
						"service copy impossible - from isn't exist!",
						null).build());
			} else if (!fromFile.canRead()) {
				tracker.send(MapBuilder.createEvent("start", "db updater",
						"service copy impossible - from can't read!",
						null).build());
			} else if (!toFile.canWrite()) {
				tracker.send(MapBuilder.createEvent("start", "db updater",
						"service copy impossible - dbPathFile can't write!",
						null).build());
			}

			// This check only runs when no downloaded file was usable. An existing table means the
			// current main database is kept as is.
			MainMenu mainMenu = new MainMenu(this, mainDbFileName);

			if (mainMenu.isTableExists()) { // table exist

				tracker.send(MapBuilder.createEvent("start", "db updater",
						"service copy impossible, table exist",
						null).build());


			} else {

				// копируем БД из assets
				copyDatabaseFromAssets();

				// After a successful asset install, the early return skips the cleanup, hash save,
				// favorite restore and map type preference below.
				if (mainMenu.isTableExists()) { // copy complete

					tracker.send(MapBuilder.createEvent("start", "db updater",
							"service copy impossible, copied",
							null).build());

					mainMenu.closeDatabase();

					openNotificationSettings();

					return;

				} else {

					tracker.send(MapBuilder.createEvent("start", "db updater",
							"service copy impossible, table isn't exist",
							null).build());


				}

			}

			mainMenu.closeDatabase();

		}

		// удаляем sqlite файлы из папки загрузки
		File dir = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/mobotex");
		// listFiles returns null when the folder is absent or unreadable, hence the null check.
		File[] files = dir.listFiles();
		if (files != null && files.length > 0) {
			for (File file : files) {
				if (file.getName().endsWith(".sqlite")) {
					file.delete();
				}
			}
		}

		Log.d(logTag, "Выполнили удаление старых файлов");

		// The hash is stored under "sqlite_hash_" plus the app id, the same key MainStart reads.
		// The update flag is cleared only when a non-empty hash came with the intent.
		if (newHash != null && !newHash.equals("")) {
			pref.saveStringPreferences("sqlite_hash_" + new Settings().getAppId(CopyDatabaseService.this), newHash);
			pref.saveIntPreferences("is_db_need_update", 0);
		}

		// обновляем отметки о ранее выбранном в избранное, при обновлении новой
		// БД
		UserTable ut = new UserTable(CopyDatabaseService.this);
		// Favorites live in the user database, while the new main database arrives with no
		// favorite marks. Each user row with favorite=1 is therefore matched by server_id against
		// the new markers.
		SparseArray<HashMap<String, String>> userTable = ut
				.select(new String[] { "server_id" }, "favorite=?",
						new String[] { "1" });
		ut.closeDatabase();

		MarkersTable mt = new MarkersTable(CopyDatabaseService.this, mainDbFileName);

		for (int i = 0; i < userTable.size(); i++) {

			String serverId = userTable.get(i).get("server_id");

			SparseArray<HashMap<String, String>> markerTable = mt.select(
					new String[] { "id" },
					"server_id=?", new String[] { serverId });

			// Markers missing from the new database are skipped, so favorites for them are not
			// carried over.
			if (markerTable.size() > 0) {

				Log.d(logTag, "Обновили точку " + serverId);

				ContentValues cv = new ContentValues();
				cv.put("favorite", "1");
				mt.update(cv, "server_id=?",
						new String[] { serverId });
			}

		}

		mt.closeDatabase();

		// запускаем основную активити только после завершения копирования и
		// удаления
		pref.saveIntPreferences("map_setting_type_user", 2);

		Log.d(logTag, "Запустили MainActivity");

		// The next screen opens only after the copy, cleanup and favorite restore have finished.
		openNotificationSettings();

	}

}
