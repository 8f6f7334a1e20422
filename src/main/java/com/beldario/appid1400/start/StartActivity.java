/*
 * Launch screen that decides how the app reaches its main flow. onCreate first checks that the
 * system DownloadManager is enabled; if it is not, a dialog offers its settings or closing the
 * app. Otherwise two paths race: a 1.5 second timer launches at once when a database hash is
 * stored and no update is flagged, and the main JSON request hands its result to
 * MainJsonRequestListener or MyTaskGet. The dialog listeners, through StartFlowController, then
 * call startDbDownload or launchMainActivity. A failed download falls back to prepareDatabase, and
 * the launched flag makes every path start the next screen at most once.
 */
package com.beldario.appid1400.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.MainMenu;
import com.beldario.appid1400.database.UserTable;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.DownloadHelper;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.invitation.NotificationSettingsActivity;
import com.beldario.appid1400.network.start.MainJsonRequest;
import com.beldario.appid1400.network.start.MainJsonService;
import com.octo.android.robospice.SpiceManager;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import retrofit.client.Response;

/**
 * Стартовое окно. Отображает лоадингбар
 */
public class StartActivity extends Activity {
    final String tag = "StartActivity";
    Logger log = Helper.getMyLog(StartActivity.class.getName());
    // элемент экрана - лоадингбар
    ProgressBar progressBar;
    // элемент экрана - лоадингбар загрузки базы данных
    ProgressBar dbProgressBar;
    // элемент экрана - текст-статус загрузки базы данных
    TextView dbProgressText;
    // текст-статус запуска
    private TextView launchStatus;
    /**
     * Set by startDbDownload and cleared by the receiver itself on a failed download; while
     * non-null, launchMainActivity and onDestroy unregister it.
     */
    public StartDownloadReceiver downloadReceiver;
    /**
     * Progress thread from DownloadHelper.showProgress; onResume starts a new one when this is
     * null or no longer alive.
     */
    Thread downloadThread;

    EasyTracker analytics ;
    MyPreferencesManager preferences ;
    public StartFlowController controller;
    /**
     * Targets NotificationSettingsActivity and is started with FLAG_ACTIVITY_NO_HISTORY by
     * launchMainActivity.
     */
    Intent mainIntent ;
    // хелпер для скачивания базы данных
    DownloadHelper downloadHelper ;
    // хеш базы, передаваемый ресиверу загрузки
    String sqliteHash;
    // ключ хеша базы данных для текущего приложения
    protected String hashKey = "";
    public boolean ready = false;
    int counter =0;
    /**
     * Expected database size, read by DbDownloadListener and compared with the external file
     * length in prepareDatabase; while it is 0, no non-empty file can match.
     */
    float dbSize = 0;
    protected String appId = "";
    /**
     * Set true by the first launchMainActivity call; every later call does nothing.
     */
    boolean launched = false;
    
    /**
     * Started only on the pre-Lollipop branch of requestMainJson.
     */
    protected SpiceManager spiceManager = new SpiceManager(MainJsonService.class);
    JSONArray tracker;
    
    /**
     * Returns null when the response is null, its body is null or unreadable, or the body is not
     * valid JSON; otherwise it returns whatever json-simple produced, so callers must check the
     * type.
     */
    final Object parseResponse(Response response) {
        Object result = null;
        if(response != null) {
            String body = null;
            try {
                body = new com.beldario.appid1400.network.Helper().getMyBodyString(response);
                if (body == null) {
                    Log.d("StartActivity", "Body is null");
                    return result;
                }
            } catch (IOException ex) {
                Log.d("StartActivity", "IOException");
                return result;
            }
            JSONParser boparser = new JSONParser();
            try {
                result = boparser.parse(body);
            } catch (ParseException e) {
            }
        }
        return result;
    }

    // открывает настройки менеджера загрузок для его активации
    final void openDownloadManagerSettings()
    {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            startActivity(intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    /**
     * Проверяет, включен ли DownloadManager в системе
     *
     * @return boolean - результат проверки
     */
    private boolean isDownloadManagerEnabled() {
        // Any state other than the three disabled ones counts as enabled, including the default
        // state.
        int status = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        return status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    /**
     * Таймер ожидания ответа от сервера
     */
    private void startReceiveDataTimer() {
        launchStatus.setText(R.string.start_begin_receive_data);
        // The Handler is created on the thread that calls this, the UI thread from onCreate, so
        // the check runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    int dbUpdateNeed = preferences.loadIntPreferences("is_db_need_update");
                    log.info("Is DB need update = " + dbUpdateNeed);
                    if(!(preferences.loadStringPreferences(hashKey).equals("")) && dbUpdateNeed == 0) {
                        Log.d(tag, "Launch by timer");
                    	launchMainActivity();
                    }                	
            }
        }, 1500);
    }

    /**
     * Загружает основной json с информацией
     */
    private void requestMainJson() {
        analytics.send(MapBuilder.createEvent("start",
                "main json",
                "start download",
                null)
                .build());
        // Before Lollipop RoboSpice fetches the JSON and caches it under the key main_json; from
        // Lollipop on, MyTaskGet fetches the center menu URL instead.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // The manager must be started before execute is called.
            spiceManager.start(this);
            // кеш ответа хранится неделю
            spiceManager.execute(new MainJsonRequest(appId), "main_json", 604800000L, new MainJsonRequestListener(this));
        } else {
            MyTaskGet myTask = new MyTaskGet(this, "StartActivity");
            myTask.execute(new Settings().getCenterMenuUrl(this));
        }
    }

    final void cancelRequests () {
        spiceManager.shouldStop();
    }

    /**
     * Progress is set to full and map_setting_type_user is stored as 2 before the next screen
     * starts; the activity then finishes.
     */
    public void launchMainActivity() {
    	if (!launched){
    		launched = true;
    		progressBar.setProgress(100);
            preferences.saveIntPreferences("map_setting_type_user", 2);
            Log.d(tag, "Start MainActivity");
            // setFlags replaces any flags already on the shared intent.
            startActivity(mainIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY));
            // The field is not cleared here, so onDestroy tries to unregister again and relies on
            // its IllegalArgumentException catch.
            if (downloadReceiver != null) {
            	unregisterReceiver(downloadReceiver);
            }

    		finish();
    	}
    }

    /**
     * Инициализирует ресивер для загрузки базы и загружает базу
     *
     * @param size float - размер скачиваемого файла
     * @param url String - адрес скачиваемой базы (хеш-сумма берется из sqliteHash)
     */
    protected void startDbDownload(float size, String url) {
        downloadReceiver = new StartDownloadReceiver(analytics, this, downloadHelper, preferences);
        if(sqliteHash != null) {
            downloadReceiver.setHash(sqliteHash);
        }
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        actionFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, actionFilter);
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = connManager.getActiveNetworkInfo();
        // скачивание базы
        if (i != null && i.isConnected() && i.isAvailable()) {
            Log.d(tag, "startDownloadingDatabase");
            analytics.send(MapBuilder.createEvent("start", "db updater",
                    "start download", null).build());
            downloadHelper.startDownloadSQLite(analytics, size, url);
            dbProgressBar.setVisibility(View.VISIBLE);
            dbProgressText.setVisibility(View.VISIBLE);
            downloadThread = downloadHelper.showProgress(dbProgressBar, dbProgressText, null, DownloadHelper.DB);
        } else {
            // One analytics event goes out per failed condition; a null network info sends only
            // the first.
            if (i == null) {
                analytics.send(MapBuilder.createEvent("start", "db updater",
                        "start download, connection failed, i==null", null).build());
            }
            if (i != null && !i.isConnected()) {
                analytics.send(MapBuilder.createEvent("start", "db updater",
                        "start download, connection failed, i.isConnected==false", null).build());
            }
            if (i != null && !i.isAvailable()) {
                analytics.send(MapBuilder.createEvent("start", "db updater",
                        "start download, connection failed, i.isAvailable==false", null).build());
            }
            // при отсутствии сети
            // предпринимается попытка запустить существующую базу
            prepareDatabase();
        }
    }

    /**
     * Проверяет и подготавливает базу данных для дальнейшего использования
     */
    protected void prepareDatabase() {
    	analytics.send(MapBuilder.createEvent("start", "installation db error",
                "loads", null).build());
    	Settings set = new Settings();
   	    MainMenu mainMenu = new MainMenu(this, set.getDbFileName(this));
   	 
    	if(mainMenu.isTableExists()){
    		analytics.send(MapBuilder.createEvent("start", "installation db error",
                    "db exist", null).build());
            // Only the id column is read; the rows serve to test that the table is not empty.
            SparseArray<HashMap<String, String>> listRowHashMap = mainMenu.select(new String[]{"id"});
            mainMenu.closeDatabase();
            if(listRowHashMap.size() > 0) {
                if(!this.launched) {
                    launchMainActivity();
                }
            }
    	} else {
            analytics.send(MapBuilder.createEvent("start", "installation db error",
                    "db isn't exist", null).build());
            File db = new File( Environment.getExternalStorageDirectory().getPath() + "/mobotex/main.sqlite");
            // The file must be non-empty and its length must equal dbSize exactly; a file of 500
            // bytes with dbSize 0 or 499 is skipped.
            if(db.length() != 0 && db.length() == dbSize) {
                analytics.send(MapBuilder.createEvent("start", "installation db error",
                        "db file exist", null).build());
                UserTable userTable = new UserTable(this);
                userTable.closeDatabase();
                // The target is the directory that holds user_db.sqlite; copyFileToDirectory keeps
                // the name main.sqlite and overwrites any existing file.
                String path =  this.getDatabasePath("user_db.sqlite").getParent();
                File db_user = new File(path);
                try {
                    FileUtils.copyFileToDirectory(db, db_user);
                    analytics.send(MapBuilder.createEvent("start", "installation db error",
                            "db file exist copy complete", null).build());
                    Log.d(tag, "Копирование выполнено");
                    launchMainActivity();
                    mainMenu.closeDatabase();
                    return;
                } catch (IOException e) {
                    Log.d(tag, "Ошибка копирования");
                    analytics.send(MapBuilder.createEvent("start", "installation db error",
                            "db file exist copy error", null).build());
                }
            }
            mainMenu.copyDatabaseFromAsset();
        	if (mainMenu.isTableExists()) {
                analytics.send(MapBuilder.createEvent("start", "installation db error",
                        "db exist, copied", null).build());
                launchMainActivity();
                mainMenu.closeDatabase();
                return;
            } else {
                analytics.send(MapBuilder.createEvent("start", "installation db error",
                        "db isn't exist, copied fail", null).build());
                final AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setMessage(this.getResources().getString(R.string.installation_error));
                build.setPositiveButton(this.getResources().getString(R.string.start_close_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Retrying finishes this activity and starts a fresh StartActivity, so the whole
                // flow reruns from onCreate.
                build.setNegativeButton(this.getResources().getString(R.string.default_try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        startActivity(new Intent(StartActivity.this, StartActivity.class));
                    }
                });
                // Posting to runOnUiThread shows the dialog on the UI thread whichever thread
                // calls prepareDatabase.
                StartActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        build.show();
                    }
                });
            }
    	}
    	// Reached only by paths that did not return early.
    	mainMenu.closeDatabase();
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.info("User language is " + Locale.getDefault().getLanguage());

        analytics = EasyTracker.getInstance(this);
        analytics.send(MapBuilder.createEvent("start", "loads counter",
                "loads", null).build());

        preferences = new MyPreferencesManager(this);

        mainIntent = new Intent(this, NotificationSettingsActivity.class);

        downloadHelper = new DownloadHelper(this);
        Settings settings = new Settings();
        appId = settings.getAppId(this);
        hashKey = "sqlite_hash_" + appId;

        setContentView(R.layout.start);

        progressBar = (ProgressBar)findViewById(R.id.start_progressBar);    
        dbProgressBar = (ProgressBar)findViewById(R.id.start_progressBarDb);   
        dbProgressText = (TextView) findViewById(R.id.start_progressBarDb_int);    
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.start_main_layout);
        ColorsManager colorsManager = new ColorsManager(this);

        int color = colorsManager.getTitleColor();
        // A title color of 0 keeps the layout's own background.
        if (color != 0)
        {
            layout.setBackgroundColor(color);
        }
        TextView start_adaptiv_text = (TextView)findViewById(R.id.start_text);
        start_adaptiv_text.setText(this.getString(R.string.app_name));

        launchStatus = (TextView)findViewById(R.id.start_launchstatus);

        controller = new StartFlowController(this, analytics);

        // This check gates the whole flow; the dialog cannot be cancelled, and both buttons finish
        // the activity, so neither the timer nor the JSON request starts.
        if (!isDownloadManagerEnabled()) {
            analytics.send(MapBuilder.createEvent("start", "download manager",
                    "not active", null).build());
            AlertDialog.Builder adb =new AlertDialog.Builder(this);
            adb.setMessage("Download Manager not active. Activate?");
            adb.setPositiveButton(this.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    analytics.send(MapBuilder.createEvent("start", "download manager",
                            "try active", null).build());
                    openDownloadManagerSettings();
                    finish();
                }
            });
            adb.setNegativeButton(this.getString(R.string.start_close_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    analytics.send(MapBuilder.createEvent("start", "download manager",
                            "close app", null).build());
                    finish();
                }
            });
            adb.setCancelable(false);
            adb.show();
        } else {
            // The timer is started before the request, so a stored, current database can launch
            // the app without waiting for the server.
            startReceiveDataTimer();
            requestMainJson();
        }
    }
    
    @Override
    public void onDestroy() {
    	Log.d(tag, "onDestroy");
    	// The receiver may have unregistered itself already.
    	if (downloadReceiver != null) {
    		try {
    			unregisterReceiver(downloadReceiver);
    		} catch (IllegalArgumentException e) {
    		}
    	}
    	super.onDestroy();
    }
    @Override
    public void onResume() {
    	super.onResume(); 
    	Log.d(tag, "on Resume");
        // The check reduces to: no thread yet, or the previous one has ended.
        if(downloadThread == null ||(downloadThread!=null && !downloadThread.isAlive())) {
            downloadThread = downloadHelper.showProgress(dbProgressBar, dbProgressText, null, DownloadHelper.DB);
        }
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
}
