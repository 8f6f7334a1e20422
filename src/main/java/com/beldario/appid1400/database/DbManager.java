/*
 * Base SQLiteOpenHelper for every table helper: a subclass names its table and CREATE statement,
 * and this class opens the file writable in the constructor, makes sure the table exists, and then
 * runs queries, inserts, updates and deletes against that one table through the shared db handle.
 * Several helpers may open the same file, user_db.sqlite, each with its own handle and lock.
 * Transactions run as beginTransaction, setTransactionSuccessful, endTransaction on the same
 * helper. closeDatabase nulls the handle and initDatabase reopens it; the query methods need it
 * open.
 */
package com.beldario.appid1400.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class DbManager extends SQLiteOpenHelper{

	String LOG_TAG = "DbManager";
	 /**
	  * Each instance owns its own lock, so it orders inserts only within one helper, not across
	  * helpers sharing a file.
	  */
	 private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
	 private final Lock readLock = readWriteLock.readLock();
	 private final Lock writeLock = readWriteLock.writeLock();
	/**
	 * Writable handle opened in the constructor; null after closeDatabase until initDatabase runs.
	 */
	SQLiteDatabase db = null;
	Context context;

    /**
     * Compared in onCreate, where only user_db.sqlite gets tables created.
     */
    String dbName = "";


    public  DbManager(Context context, String dbName, int version){

		super(context, dbName, null, version);

        this.dbName = dbName;

		Log.d(LOG_TAG,"constructor called");

		this.context = context;

		// Opening may fire onCreate or onUpgrade while the subclass is still being constructed, so
		// subclass fields such as ALL_COLUMNS are not yet set and getTableName and getCreateTable
		// must not read them.
		db = this.getWritableDatabase();
		// A helper that is not the first opener of user_db.sqlite gets no onCreate; build its table here.
		createTableIfNotExists();

	}

	public DbManager(Context context, String dbName) {

		this(context, dbName, DbManager.MY_DB_VER);

	}

    /**
     * Version used by the two-argument constructor; helpers on "user_db.sqlite" pass USER_DB_VERSION. SQLite
     * keeps user_version per file, so only the first helper that opens a file at a higher version
     * gets onCreate or onUpgrade. Tables of the other helpers rely on createTableIfNotExists.
     */
    static final int MY_DB_VER = 1;


	public void beginTransaction() {
		if (db!=null) db.beginTransaction();
	}

    public void closeDatabase() {
		if (db != null) {

			Log.d(LOG_TAG, "Закрыли DB");
			db.close();
			db = null;
		}
	}

	/**
	 * Copies the locale's main.sqlite asset next to user_db.sqlite, overwriting any main.sqlite
	 * already there; e.g. language de reads de/main.sqlite, while nl is not in the list and falls
	 * back to en/main.sqlite.
	 */
	public void copyDatabaseFromAsset() {

		try {

			//Копируем DB из assets в папку баз данных приложения

			File dbFile = context.getDatabasePath("user_db.sqlite");
			String filePath = dbFile.getParent();
			String language = java.util.Locale.getDefault().getLanguage();
			String folder = "en/";
			if (language.equals("ru")||language.equals("de")||language.equals("fr")||language.equals("es")||
					language.equals("pt")||language.equals("it")||language.equals("ja")||language.equals("zh")||language.equals("ko")){
				folder = Locale.getDefault().getLanguage()+"/";
			} else {
				folder = "en/";
			}

			InputStream inputStream = context.getAssets().open(folder+"main.sqlite");

			String outputFileName;

			outputFileName = filePath + "/" + "main.sqlite";

			Log.d(LOG_TAG, "outputFileName= " + outputFileName);

			OutputStream outputStream = new FileOutputStream(outputFileName);

			byte[] buffer = new byte[1024];

			int length;
			// read returns -1 at end of stream, which ends the loop; data moves in 1 KB chunks.
			while ((length = inputStream.read(buffer))>0) {
				outputStream.write(buffer, 0, length);
			}

			outputStream.flush();
			outputStream.close();
			inputStream.close();


		} catch (IOException e) {
		}

	}

	/**
	 * Runs the CREATE statement without an existence check; true only means execSQL returned
	 * without throwing.
	 */
	public boolean createTable() {
		boolean result = false;

		if (db==null) {
			Log.d(LOG_TAG,"DB IS NULL!!!!");
			return result;
		}

		db.execSQL(getCreateTable());

		//Если дошли сюда, значит таблица с таким именем была
		//успешно создана.
		result = true;
		return result;

	}

	/**
	 * Looks the table name up in sqlite_master and calls onCreate only when no row comes back.
	 */
	public void createTableIfNotExists() {

		//Проверяем есть ли таблица с именем getTableName() в системной
		//таблице sqlite_master
		Cursor cur = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+getTableName()+"'", null);
		if (cur!=null) {
			if (cur.getCount() > 0) {
				cur.close();
				return;
			}
			cur.close();
		}
		onCreate(db);

	}

	public int delete() {

		// A null selection deletes every row; the count removed is returned.
		return delete(null, null);

	}

	public int delete(String selection, String[] selectionArgs) {
		return db.delete(getTableName(), selection, selectionArgs);
	}

	public void endTransaction() {
		if (db!=null) db.endTransaction();
	}

	public abstract String getCreateTable();

	/**
	 * Used by onUpgrade before onCreate; IF EXISTS keeps it from failing on a missing table.
	 */
	public String getDropTable() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * Opens a separate in-memory database so the library version is read without touching db.
	 */
	public String getSqliteVersion() {
	      SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(":memory:", null);
	      Cursor cur = db.rawQuery("select sqlite_version() AS sqlite_version", null);
	      String sqlite_version = "";
	      while(cur.moveToNext()){
	        sqlite_version += cur.getString(0);
	      }
	      cur.close();
	      return sqlite_version;
	}

	public abstract String getTableName();

	public int getVersion() {
		return db.getVersion();
	}

	public boolean inTransaction() {
		if (db==null) return false;
		return db.inTransaction();
	}

	public void initDatabase() {

		if (db == null) {
			// Создание базы данных
			db = this.getWritableDatabase();
		}

	}

	public long insert(ContentValues cv) {

		return insert(cv, null);

	}

	/**
	 * Returns the new rowid or -1; the second argument is the nullColumnHack given to
	 * SQLiteDatabase.insert, and the lock is released in finally even when an exception is caught.
	 */
	public long insert(ContentValues cv, String string) {

        readLock.lock();

		try {

            return db.insert(getTableName(), string, cv);

		} catch (SQLiteException e) {

			Log.d(LOG_TAG, "SQLiteException= " + e);

		} catch (Exception e) {

			Log.d(LOG_TAG, "Exception= " + e);

		} finally {

			readLock.unlock();

		}

		return -1;

	}

	/**
	 * Unlike isTableExistsWithoutCreating, a missing table is handed to onCreate before false is
	 * returned, so a later call may return true.
	 */
	public boolean isTableExists() {

		Cursor cur = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+getTableName()+"'", null);
		if (cur!=null) {
			if (cur.getCount() > 0) {
				cur.close();
				return true;
			}
			cur.close();
		}
		onCreate(db);
		return false;
	}

	private boolean isTableExistsWithoutCreating(SQLiteDatabase db) {

		boolean result = false;
		if (db==null) return result;
		Cursor cur = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+getTableName()+"'", null);
		if (cur==null) return result;
		if (cur.getCount() > 0) {
			result = true;
		}
		cur.close();

		return result;
	}

	public boolean isTableExistsWithoutCreating() {

		return isTableExistsWithoutCreating(db);

	}

	/**
	 * Only user_db.sqlite tables are created; helpers on other files rely on those files already
	 * holding their tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

        if (dbName.equals("user_db.sqlite")) {
            db.execSQL(getCreateTable());
        }

	}

	/**
	 * Drops this helper's table and recreates it empty, so its rows are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int old, int newver) {

		Log.d(LOG_TAG, "onUpgrade() called. Old version = " + old + ", new version = " + newver);
		db.execSQL(getDropTable());
		onCreate(db);

	}

	public SparseArray<HashMap<String, String>> select(String[] columns) {

		return select(columns, null, null, null, null, null, null);

	}

	public SparseArray<HashMap<String, String>> select(String[] columns,
			String selection) {

		return select(columns, null, null, null, null, selection, null);

	}

	public SparseArray<HashMap<String, String>> select(String[] columns,
			String selection, String[] selectionArgs) {

		return select(columns, selection, selectionArgs, null, null, null, null);

	}

	public SparseArray<HashMap<String, String>> select(String[] columns,
			String selection, String[] selectionArgs, String orderBy) {

		return select(columns, selection, selectionArgs, null, null, orderBy, null);

	}

	/**
	 * Returns rows keyed 0, 1, 2 in cursor order, each a map from column name to string value;
	 * e.g. two matching rows with columns {name} give keys 0 and 1. No match yields an empty
	 * SparseArray, not null.
	 */
	public SparseArray<HashMap<String, String>> select(String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {

		SparseArray<HashMap<String, String>> sArray = new SparseArray<HashMap<String, String>>();

		Cursor cur = db.query(getTableName(), columns, selection,
				selectionArgs, null, null, orderBy, limit);

		if (cur != null) {

			int index = 0;

			if (cur.moveToFirst()) {

				do {

					HashMap<String, String> oStrings = new HashMap<String, String>();

					for (int j = 0; j < columns.length; j++) {

						oStrings.put(columns[j], cur.getString(cur
								.getColumnIndex(columns[j])));

					}

					sArray.put(index, oStrings);
					index++;

				} while (cur.moveToNext());

			}

			cur.close();

		}

		return sArray;

	}

	public Cursor selectCursor(String[] columns) {

		return selectCursor(columns, null);

	}

	/**
	 * The caller owns the returned cursor and has to close it.
	 */
	public Cursor selectCursor(String[] columns, String orderBy) {

        return db.query(getTableName(), columns, null, null, null,
				null, orderBy, null);

	}

	public void setTransactionSuccessful() {

		if (db != null)
			db.setTransactionSuccessful();

	}

	public void setVersion(int version) {

		db.setVersion(version);

	}

    /**
     * Exceptions are logged and dropped, and the affected-row count is not returned.
     */
    public void update(ContentValues values, String whereClause, String[] whereArgs) {

        try {

            db.update(getTableName(), values, whereClause, whereArgs);


		} catch (Exception e) {

			Log.d(LOG_TAG, "Exception= " + e);

		}

	}

}
